/*
 * Builds the default bottom menu. setup creates a full-screen popup whose transparent frame holds
 * a bottom-aligned RecyclerView of buttons, and wires row clicks, backdrop dismissal and
 * separators through helper classes that keep a reference back to this host. Those helpers read
 * the backdropDrawable and popupWindow fields, so setup must run before getPopupWindow or
 * animateBackground is used. Showing the popup fades the backdrop in through animateBackground.
 */
package com.velleza.smarthome.cylife.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DimenUtil;

import java.util.Arrays;

class DefaultMenuHost implements BottomMenu.MenuHost {

    /**
     * Fade length in milliseconds, read at the end of setup; it is 0 until then.
     */
    private int animDuration;
    /**
     * Backdrop colour behind the list; AlphaUpdateListener animates its alpha and
     * MenuPopupWindow.dismiss resets it to transparent.
     */
    ColorDrawable backgroundDrawable;
    PopupWindow popupWindow;

    final BottomMenu base;

    DefaultMenuHost(BottomMenu base) {
        this.base = base;
    }

    // background with a normal and a pressed state
    StateListDrawable createBackground(int shape, int solidColor, int pressedColor,
                                       int strokeWidth, int strokeColor, float... corndradius) {
        // Index 0 is the normal state and index 1 the pressed state; both share shape, corners and
        // stroke.
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable[] states = new GradientDrawable[2];
        for (int i = 0; i < states.length; i++) {
            states[i] = new GradientDrawable();
            ((GradientDrawable) states[i]).setShape(shape);
            // Radii apply only for one value (uniform) or eight (x/y pairs from top-left
            // clockwise); any other count leaves square corners.
            if(corndradius != null && corndradius.length > 0) {
                if (corndradius.length == 1) {
                    ((GradientDrawable) states[i]).setCornerRadius(corndradius[0]);
                } else if(corndradius.length == 8){
                    ((GradientDrawable) states[i]).setCornerRadii(corndradius);
                }
            }
            int color = (i == 0 ? solidColor : pressedColor);
            ((GradientDrawable) states[i]).setColor(color);
            if (strokeWidth > 0) {
                ((GradientDrawable) states[i]).setStroke(strokeWidth, strokeColor);
            }
        }
        // States are matched in the order added, so the pressed entry must precede the plain
        // enabled one or it would never win; the empty set catches disabled views.
        stateListDrawable.addState(new int[] {
                android.R.attr.state_pressed, android.R.attr.state_enabled
        }, states[1]);
        stateListDrawable.addState(new int[] {
                android.R.attr.state_enabled
        }, states[0]);
        stateListDrawable.addState(new int[] {}, states[0]);
        return stateListDrawable;
    }

    /**
     * Each call starts a new animator, so alpha climbs from 0 to 0xCF when in is true and falls
     * back otherwise.
     */
    void animateBackground(boolean in) {
        //弹窗动画
        ValueAnimator bgDimBehindAnimator = ValueAnimator.ofFloat(in ? new float[] {0, 1}
                : new float[] {1, 0});
        bgDimBehindAnimator.setDuration(animDuration);
        bgDimBehindAnimator.addUpdateListener(new AlphaUpdateListener(this));
        bgDimBehindAnimator.setInterpolator(new AccelerateInterpolator());// just with alpha
        bgDimBehindAnimator.start();
    }

    @Override
    public void setup(Context context, int defaultStyle, CharSequence[] texts, int[] colors,
                      BottomMenu.OnMenuItemClickListener listener) {
        // The full-screen frame is the dim backdrop; a tap on it outside the list dismisses the
        // popup.
        FrameLayout content = new FrameLayout(context);
        content.setOnClickListener(new DismissClickListener(this));
        final RecyclerView list = new RecyclerView(context);
        LayoutParams lp =
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        // One 5dp value goes to the bottom, left and right margins; the top margin stays 0.
        lp.bottomMargin = lp.leftMargin = lp.rightMargin = DimenUtil.dpToPx(context, 5);
        list.setLayoutParams(lp);

        content.addView(list);

        list.setItemAnimator(new DefaultItemAnimator());
        list.setLayoutManager(new LinearLayoutManager(context));

        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setVerticalScrollBarEnabled(false);

        int dividerHeight = DimenUtil.dpToPx(context, 1);
        list.addItemDecoration(new SeparatorDecoration(this, dividerHeight, texts));

        int padding = DimenUtil.dpToPx(context, 16);
        final BaseQuickAdapter<CharSequence, BaseViewHolder> adapter =
                new MenuItemAdapter(this,0, context, padding, colors, dividerHeight);
        adapter.bindToRecyclerView(list);
        // One row per text in the given order; colors needs an entry for every row because
        // bindItem indexes it by position.
        adapter.setNewData(Arrays.asList(texts));

        adapter.setOnItemClickListener(new ItemClickForwarder(this, listener));

        // Starts transparent so the first fade-in begins from no dim.
        backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
        content.setBackgroundDrawable(backgroundDrawable);
        // MenuPopupWindow hooks show and dismiss to fade the backdrop in and reset it.
        popupWindow = new MenuPopupWindow(this, content, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        popupWindow.update();

        animDuration = context.getResources().getInteger(R.integer.popup_anim_duration);

    }

    @Override
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }
}
