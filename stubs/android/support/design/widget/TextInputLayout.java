// Stand-in for the Design Support Library's TextInputLayout (com.android.support:design, not served on Maven
// Central). A vertical LinearLayout around one EditText: getEditText() returns that EditText, and an
// android:hint given on the layout is passed on to the EditText (shown as its hint).
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    private EditText mEditText;
    private CharSequence mHint;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
        mHint = a.getText(0);
        a.recycle();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (mEditText == null && child instanceof EditText) {
            mEditText = (EditText) child;
            if (!TextUtils.isEmpty(mHint) && TextUtils.isEmpty(mEditText.getHint())) {
                mEditText.setHint(mHint);
            }
        }
    }

    private boolean mHintEnabled = true;

    /** Whether the layout's hint is shown (on its EditText). */
    public boolean isHintEnabled() {
        return mHintEnabled;
    }

    public void setHintEnabled(boolean enabled) {
        mHintEnabled = enabled;
        if (mEditText != null && !TextUtils.isEmpty(mHint)) {
            mEditText.setHint(enabled ? mHint : null);
        }
    }

    /** The EditText inside this layout, or null. */
    public EditText getEditText() {
        return mEditText;
    }
}
