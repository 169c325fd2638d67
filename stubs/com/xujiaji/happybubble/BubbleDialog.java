/*
 * Stand-in for HappyBubble's BubbleDialog (com.github.xujiaji:happy-bubble; not served by any
 * registry here). Written from this app's callers: a dialog whose window is a BubbleLayout holding
 * the content view, placed above or below the clicked view with its look (arrow) pointing at it.
 */
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class BubbleDialog extends Dialog {

    /** Where the bubble goes, relative to the clicked view. */
    public enum Position {
        TOP,
        BOTTOM
    }

    private BubbleLayout bubbleLayout;
    private View contentView;
    private View clickedView;
    private Position position = Position.TOP;
    private boolean calBar;
    private boolean transparentBackground;
    private int relativeOffset;
    private int layoutWidth;
    private int layoutHeight;
    private int layoutMargin;

    public BubbleDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setCanceledOnTouchOutside(true);
    }

    public BubbleDialog addContentView(View view) {
        contentView = view;
        return this;
    }

    public BubbleDialog setClickedView(View view) {
        clickedView = view;
        return this;
    }

    /** Keeps the bubble below the status bar. */
    public BubbleDialog calBar(boolean cal) {
        calBar = cal;
        return this;
    }

    /** Extra distance (px) between the clicked view and the bubble; negative brings it closer. */
    public BubbleDialog setRelativeOffset(int offset) {
        relativeOffset = offset;
        return this;
    }

    /** No dimming behind the bubble. */
    public BubbleDialog setTransParentBackground() {
        transparentBackground = true;
        return this;
    }

    public BubbleDialog setBubbleLayout(BubbleLayout layout) {
        bubbleLayout = layout;
        return this;
    }

    public BubbleDialog setPosition(Position position) {
        this.position = position == null ? Position.TOP : position;
        return this;
    }

    /**
     * @param width  window width in px (0: wrap the content)
     * @param height window height in px (0: wrap the content)
     * @param margin least distance (px) from the screen edges
     */
    public BubbleDialog setLayout(int width, int height, int margin) {
        layoutWidth = width;
        layoutHeight = height;
        layoutMargin = margin;
        return this;
    }

    @Override
    public void show() {
        if (bubbleLayout == null) {
            bubbleLayout = new BubbleLayout(getContext());
        }
        bubbleLayout.setLook(position == Position.TOP ? BubbleLayout.Look.BOTTOM : BubbleLayout.Look.TOP);
        if (contentView != null && contentView.getParent() != bubbleLayout) {
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            bubbleLayout.removeAllViews();
            bubbleLayout.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (bubbleLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) bubbleLayout.getParent()).removeView(bubbleLayout);
        }
        setContentView(bubbleLayout);
        place();
        super.show();
    }

    private void place() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // x/y below are screen coordinates
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (transparentBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        int widthSpec = layoutWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(layoutWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(Math.max(0, screenW - 2 * layoutMargin), View.MeasureSpec.AT_MOST);
        int heightSpec = layoutHeight > 0
                ? View.MeasureSpec.makeMeasureSpec(layoutHeight, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(screenH, View.MeasureSpec.AT_MOST);
        bubbleLayout.measure(widthSpec, heightSpec);
        int bubbleW = bubbleLayout.getMeasuredWidth();
        int bubbleH = bubbleLayout.getMeasuredHeight();

        int x = (screenW - bubbleW) / 2;
        int y = (screenH - bubbleH) / 2;
        if (clickedView != null) {
            int[] loc = new int[2];
            clickedView.getLocationOnScreen(loc);
            int centerX = loc[0] + clickedView.getWidth() / 2;
            x = centerX - bubbleW / 2;
            if (position == Position.TOP) {
                y = loc[1] - bubbleH - relativeOffset;
            } else {
                y = loc[1] + clickedView.getHeight() + relativeOffset;
            }
            x = Math.max(layoutMargin, Math.min(x, screenW - bubbleW - layoutMargin));
            // point the look at the clicked view's centre
            bubbleLayout.setLookPosition(centerX - x - bubbleLayout.getLookWidth() / 2);
        }
        if (calBar) {
            y = Math.max(y, statusBarHeight());
        }

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.x = x;
        lp.y = y;
        lp.width = layoutWidth > 0 ? layoutWidth : bubbleW;
        lp.height = layoutHeight > 0 ? layoutHeight : bubbleH;
        if (!transparentBackground) {
            lp.dimAmount = 0.4f;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            lp.setFitInsetsTypes(0);
        }
        window.setAttributes(lp);
    }

    private int statusBarHeight() {
        int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : getContext().getResources().getDimensionPixelSize(id);
    }
}
