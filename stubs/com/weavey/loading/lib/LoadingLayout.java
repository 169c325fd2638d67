/*
 * Stand-in for LoadingLayout (com.lai.weavey:loadinglayout; not served by any registry here).
 * Written from this app's callers: a FrameLayout around the content (its XML children) that shows
 * one state at a time: the content, an "empty" page, an "error" page with a retry button that calls
 * the OnReloadListener, or a loading spinner.
 */
package com.weavey.loading.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout {

    public static final int SUCCESS = 0;
    public static final int EMPTY = 1;
    public static final int ERROR = 2;
    public static final int LOADING = 4;

    private int status = SUCCESS;
    private OnReloadListener onReloadListener;

    // state pages, built on first use and kept as the last children
    private LinearLayout emptyPage;
    private ImageView emptyImage;
    private LinearLayout errorPage;
    private ImageView errorImage;
    private FrameLayout loadingPage;
    private int emptyImageRes;
    private int errorImageRes;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param status SUCCESS (content), EMPTY, ERROR or LOADING */
    public void setStatus(int status) {
        this.status = status;
        View empty = status == EMPTY ? emptyPage() : emptyPage;
        View error = status == ERROR ? errorPage() : errorPage;
        View loading = status == LOADING ? loadingPage() : loadingPage;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible;
            if (child == empty) {
                visible = status == EMPTY;
            } else if (child == error) {
                visible = status == ERROR;
            } else if (child == loading) {
                visible = status == LOADING;
            } else {
                visible = status == SUCCESS;
            }
            child.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setEmptyImageRes(int drawableRes) {
        emptyImageRes = drawableRes;
        if (emptyImage != null) {
            emptyImage.setImageResource(drawableRes);
        }
    }

    public void setErrorImageRes(int drawableRes) {
        errorImageRes = drawableRes;
        if (errorImage != null) {
            errorImage.setImageResource(drawableRes);
        }
    }

    public void setOnReloadListener(OnReloadListener listener) {
        onReloadListener = listener;
    }

    private LinearLayout emptyPage() {
        if (emptyPage == null) {
            emptyPage = page();
            emptyImage = new ImageView(getContext());
            if (emptyImageRes != 0) {
                emptyImage.setImageResource(emptyImageRes);
            }
            emptyPage.addView(emptyImage, new LinearLayout.LayoutParams(-2, -2));
            emptyPage.addView(label("No data"));
            addView(emptyPage, new LayoutParams(-1, -1));
        }
        return emptyPage;
    }

    private LinearLayout errorPage() {
        if (errorPage == null) {
            errorPage = page();
            errorImage = new ImageView(getContext());
            if (errorImageRes != 0) {
                errorImage.setImageResource(errorImageRes);
            }
            errorPage.addView(errorImage, new LinearLayout.LayoutParams(-2, -2));
            errorPage.addView(label("Failed to load"));
            Button retry = new Button(getContext());
            retry.setText("Retry");
            retry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onReloadListener != null) {
                        onReloadListener.onReload(v);
                    }
                }
            });
            errorPage.addView(retry, new LinearLayout.LayoutParams(-2, -2));
            addView(errorPage, new LayoutParams(-1, -1));
        }
        return errorPage;
    }

    private FrameLayout loadingPage() {
        if (loadingPage == null) {
            loadingPage = new FrameLayout(getContext());
            loadingPage.setClickable(true);
            ProgressBar bar = new ProgressBar(getContext());
            bar.setIndeterminate(true);
            loadingPage.addView(bar, new LayoutParams(-2, -2, Gravity.CENTER));
            addView(loadingPage, new LayoutParams(-1, -1));
        }
        return loadingPage;
    }

    private LinearLayout page() {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setClickable(true);  // the hidden content below gets no touches
        return page;
    }

    private TextView label(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /** Called when the user taps retry on the error page. */
    public interface OnReloadListener {
        void onReload(View v);
    }
}
