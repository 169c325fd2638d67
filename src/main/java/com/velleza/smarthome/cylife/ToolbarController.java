/*
 * Lets fragments drive the host Activity's toolbar and shared UI through one abstract object.
 * Subclasses supply title and fragment display, while the base class keeps the Activity, a per-id
 * click listener registry, and helpers that resolve string resources and build AlertDialogs
 * against that Activity. The Activity must be set first, through setActivity or create, because
 * goBack, the resource helpers and the dialog builders all dereference it. Many hooks here do
 * nothing by default, so a subclass overrides only what its toolbar supports.
 */
package com.velleza.smarthome.cylife;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;
import com.velleza.smarthome.cylife.util.PlaceholderHelper;

/***
 * 用于Fragment中更新Activity的Toolbar的显示.
 */
public abstract class ToolbarController {
    /*package*/ Activity activity;

    /**
     * activity需要实现这个接口来提供ToolbarController.
     */
    public interface ToolbarControllerGetter {
        ToolbarController getToolbarController();
    }

    /**
     * Returns 0 unless a subclass overrides it with a layout resource id.
     */
    public int getLayoutId() {
        return 0;
    }

    /**
     * Throws a RuntimeException for any Activity that does not implement ToolbarControllerGetter,
     * and in that case leaves the previous activity field unchanged.
     */
    public void setActivity(Activity activity) {
        if (!ToolbarControllerGetter.class.isInstance(activity)) {
            throw new RuntimeException("activity must implements ToolbarController.ToolbarControllerGetter!!!");
        }
        this.activity = activity;
    }

    public void refresh() {
    }

    /**
     * Builds a controller whose title and fragment methods do nothing, so callers get a working
     * object for goBack, string lookup and dialogs without a real toolbar.
     */
    public static ToolbarController create(final Activity activity) {
        ToolbarController toolbarController = new ToolbarController() {
            @Override
            public void showFragment(int drawer, BaseSmartHomeFragment fragment) {
            }

            @Override
            public void setTitleArgs(@Nullable CharSequence subtitle, int... titleRes) {
            }

            @Override
            public void setTitle(CharSequence title) {
            }
        };

        // set directly: the given activity does not have to implement ToolbarControllerGetter
        toolbarController.activity = activity;
        return toolbarController;
    }

    /**
     * Keyed by view id; it starts with room for three entries and grows as needed.
     */
    private SparseArray<View.OnClickListener> clickListeners = new SparseArray<>(3);

    /**
     * A second call with the same id replaces the earlier listener.
     */
    public void setClickListener(int id, View.OnClickListener clickListener) {
        clickListeners.put(id, clickListener);
    }

    /**
     * Yields null when nothing was registered for the id.
     */
    public View.OnClickListener getClickListener(int id) {
        return clickListeners.get(id, null);
    }

    public abstract void setTitle(CharSequence title);

    public abstract void setTitleArgs(@Nullable CharSequence subtitle, int... titleRes);

    public void setSubtitleFlags(@Nullable CharSequence subtitle, boolean showFragment, boolean setTrack) {
    }

    public PlaceholderHelper.Placeholder getNavigationItem(int position) {
        return null;
    }

    /**
     * Shorthand that passes true for both flags of setSubtitleFlags.
     */
    public void setSubtitle(@Nullable CharSequence subtitle) {
        setSubtitleFlags(subtitle, true, true);
    }

    public void goBack() {
        activity.onBackPressed();
    }

    /**
     * Resolves only the title resource; the argument ids go to setTitleArgs unresolved, so the
     * subclass decides how to turn them into text.
     */
    public final void setTitleResArgs(int titleRes, int... titleArgResIds) {
        setTitleArgs(activity.getString(titleRes), titleArgResIds);
    }

    public void setTitleRes(int titleRes) {
        setTitle(activity.getString(titleRes));
    }

    /**
     * 显示fragment.
     */
    public abstract void showFragment(int position, BaseSmartHomeFragment fragment);

    public void setMenuItem(int menuItem, CharSequence title, Drawable icon) {
    }

    /**
     * A value of -1 for either id means "none": setMenuItem receives null for it instead of a
     * resource lookup being made.
     */
    public void setMenuItemRes(int menuItem, int titleRes, int iconRes) {
        setMenuItem(menuItem, titleRes == -1 ? null : activity.getString(titleRes),
                iconRes == -1 ? null : activity.getResources().getDrawable(iconRes));
    }

    public void setPosition(int fragmentId, int position) {

    }

    public void setFragment(Fragment nextFragment) {
        // empty
    }

    public void setFragmentData(@Nullable Fragment fragment, @Nullable Object data) {

    }

    /**
     * 默认实现直接执行runnable.
     *
     * @param fragment
     * @param permissionRequestCode 请求授权时用到的code
     * @param runnable              要执行的操作
     * @param permissions           想要检查的permission数组
     */
    public void runWhenGranted(BaseSmartHomeFragment fragment, int permissionRequestCode, Runnable runnable, String... permissions) {
        // Runs on the calling thread with no permission check; the request code and permissions
        // are not used here.
        runnable.run();
    }

    /**
     * An empty or null title or description is skipped. The same listener receives both item taps
     * and button taps, so it must tell them apart by the which argument.
     */
    public AlertDialog createSingleChoiceDialog(@Nullable CharSequence title, @Nullable CharSequence description,
                                                @Nullable CharSequence[] items,
                                                int checkedItem,
                                                @Nullable DialogInterface.OnClickListener listener, @Nullable CharSequence... buttons) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (!TextUtils.isEmpty(description)) builder.setMessage(description);
        builder.setSingleChoiceItems(items, checkedItem, listener);
        // Buttons map by count: one becomes positive; two become negative then positive; three
        // become negative, neutral, positive. With four or more, no case matches and no button is
        // added.
        if (buttons != null && buttons.length > 0) {
            switch (buttons.length) {
                case 1:
                    builder.setPositiveButton(buttons[0], listener);
                    break;
                case 2:
                    builder.setNegativeButton(buttons[0], listener);
                    builder.setPositiveButton(buttons[1], listener);
                    break;
                case 3:
                    builder.setNegativeButton(buttons[0], listener);
                    builder.setNeutralButton(buttons[1], listener);
                    builder.setPositiveButton(buttons[2], listener);
                    break;
            }
        }
        return builder.create();
    }

    /**
     * Uses the same button mapping as the single-choice variant; the optional view is set before
     * the message, and any of view, title or description may be absent.
     */
    public AlertDialog createDialog(View view, CharSequence title, CharSequence description, DialogInterface.OnClickListener listener, CharSequence... buttons) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (view != null) builder.setView(view);
        if (!TextUtils.isEmpty(description)) builder.setMessage(description);
        if (buttons != null && buttons.length > 0) {
            switch (buttons.length) {
                case 1:
                    builder.setPositiveButton(buttons[0], listener);
                    break;
                case 2:
                    builder.setNegativeButton(buttons[0], listener);
                    builder.setPositiveButton(buttons[1], listener);
                    break;
                case 3:
                    builder.setNegativeButton(buttons[0], listener);
                    builder.setNeutralButton(buttons[1], listener);
                    builder.setPositiveButton(buttons[2], listener);
                    break;
            }
        }
        return builder.create();
    }

    /**
     * Each id is resolved with getString in order, so two ids give a negative then a positive
     * button; a null or empty id array leaves buttons null and the dialog gets no buttons.
     */
    public AlertDialog createDialogWithRes(View view, CharSequence title, CharSequence description, DialogInterface.OnClickListener listener, int... buttonResIds) {
        CharSequence[] buttons = null;
        if (buttonResIds != null && buttonResIds.length > 0) {
            buttons = new CharSequence[buttonResIds.length];
        }
        if (buttons != null) for (int i = 0; i < buttons.length; i++)
            buttons[i] = activity.getString(buttonResIds[i]);
        return createDialog(view, title, description, listener, buttons);
    }
}
