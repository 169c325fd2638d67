/*
 * Stand-in for CollapsibleTextView (com.timqi.collapsibletextview:library; not served by any
 * registry here). Written from this app's caller: a TextView showing setFullString()'s (or setText()'s) text cut to
 * a few lines with a coloured "Show all" suffix; a tap expands it (with a "Hide" suffix) and a
 * second tap collapses it again. Text that fits is shown as it is.
 */
package com.timqi.collapsibletextview;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CollapsibleTextView extends TextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 2;
    private static final String COLLAPSED_SUFFIX = "Show all";
    private static final String EXPANDED_SUFFIX = "Hide";
    private static final String ELLIPSIS = "\u2026 ";

    private String fullString = "";
    private boolean expanded;
    private int suffixColor = 0xFF3F8CE8;
    private int laidOutWidth = -1;
    private boolean laidOutExpanded;
    private boolean composing;

    public CollapsibleTextView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setFullString(String text) {
        setText(text);
        requestLayout();
    }

    /** Text set as a TextView's is the full string too. */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!composing) {
            fullString = text == null ? "" : text.toString();
            expanded = false;
            laidOutWidth = -1;
        }
        super.setText(text, type);
    }

    public String getFullString() {
        return fullString;
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        laidOutWidth = -1;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width > 0 && (width != laidOutWidth || expanded != laidOutExpanded)) {
            laidOutWidth = width;
            laidOutExpanded = expanded;
            CharSequence shown = compose(width);
            if (!TextUtils.equals(shown, getText())) {
                composing = true;
                setText(shown);
                composing = false;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private CharSequence compose(int width) {
        StaticLayout full = layout(fullString, width);
        if (full.getLineCount() <= COLLAPSED_LINES) {
            return fullString;
        }
        if (expanded) {
            return withSuffix(fullString + " ", EXPANDED_SUFFIX);
        }
        // the longest head of the text that fits, with the suffix, in COLLAPSED_LINES
        int end = full.getLineEnd(COLLAPSED_LINES - 1);
        while (end > 0) {
            CharSequence candidate = withSuffix(fullString.substring(0, end).trim() + ELLIPSIS, COLLAPSED_SUFFIX);
            if (layout(candidate, width).getLineCount() <= COLLAPSED_LINES) {
                return candidate;
            }
            end--;
        }
        return withSuffix(ELLIPSIS, COLLAPSED_SUFFIX);
    }

    private CharSequence withSuffix(String text, String suffix) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int start = sb.length();
        sb.append(suffix);
        sb.setSpan(new ForegroundColorSpan(suffixColor), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private StaticLayout layout(CharSequence text, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
    }
}
