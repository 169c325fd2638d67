/*
 * Shows short toasts built by ToastBuilder and skips any request whose context is an Activity that
 * is finishing or, on API 17 and above, destroyed. makeStyledToast restyles the builder's default
 * view and its message TextView. That view's id is found once by reflection and cached in
 * messageViewId. makeCenteredToast adds a fixed look on top of makeStyledToast, and both
 * showCenteredToast overloads go through it; the resource-id overload resolves the string first.
 */
package com.velleza.smartrobot.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.widget.toast.ToastBuilder;
import com.velleza.smartrobot.R;

/**
 * Toast提示工具类
 */
public class ToastUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Holds the platform's internal message view id after the first successful reflective lookup.
     * If the lookup throws, it stays null and the next styled toast tries again.
     */
    private static Integer messageViewId = null;

    /**
     * 文本提示
     *
     * @param context Context
     * @param msg     提示文案
     */
    public static void showToast(Context context, String msg) {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            // && binds tighter than ||, so isFinishing is checked on every API level. isDestroyed,
            // added in API 17, is only called from API 17 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()
                    || activity.isFinishing()) {
                return;
            }
        }
        ToastBuilder.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()
                    || activity.isFinishing()) {
                return;
            }
        }
        ToastBuilder.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 自定义Toast样式、颜色
     *
     * @param context   Context
     * @param msg       提示文案
     * @param textColor 文案颜色
     * @param textSize  文本大小
     * @param bg        背景drawable
     * @return Toast对象
     */
    public static ToastBuilder makeStyledToast(Context context, CharSequence msg, int textColor, int textSize, Drawable bg) {
        ToastBuilder toast = ToastBuilder.makeText(context, msg, Toast.LENGTH_SHORT);
        View view = toast.getView();
        // A null background keeps the builder's default one.
        if (bg != null) {
            view.setBackgroundDrawable(bg);
        }
        if (messageViewId == null) {
            try {
                messageViewId = Class.forName("com.android.internal.R$id").getField("message").getInt(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Any failure here is caught and printed, such as a failed id lookup or a view with no
            // TextView under that id. The toast is then returned with default text styling.
            TextView v = ((TextView) view.findViewById(messageViewId));
            v.setGravity(Gravity.CENTER);
            // The color is applied only together with a positive size, so passing 0 leaves both
            // size and color at their defaults.
            if (textSize > 0) {
                v.setTextSize(textSize);
                v.setTextColor(textColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return toast;
    }

    /**
     * 自定义居中提示
     *
     * @param context Context
     * @param msg     提示文案
     * @return Toast对象
     */
    public static ToastBuilder makeCenteredToast(Context context, CharSequence msg) {
        ToastBuilder toast = makeStyledToast(context, msg, Color.WHITE, 20,
                context.getResources().getDrawable(R.drawable.shape_round_corners_rangle_black));
        // Horizontal padding is the full 16dp and vertical padding is half of it. If 16dp converts
        // to 48 px, the view gets 48 left and right and 24 top and bottom.
        int padding = DensityUtils.dpToPx(context, 16.0F);
        toast.getView().setPadding(padding, padding / 2, padding, padding / 2);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    /**
     *  居中显示提示
     *
     * @param context Context
     * @param msg 提示文案
     */
    public static void showCenteredToast(Context context, CharSequence msg) {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()
                    || activity.isFinishing()) {
                return;
            }
        }
        ToastBuilder toast = makeCenteredToast(context, msg);
        toast.show();
    }
    public static void showCenteredToast(Context context, int resId) {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()
                    || activity.isFinishing()) {
                return;
            }
        }
        // The string is resolved here, and the CharSequence overload repeats the Activity check
        // before building the toast.
        showCenteredToast(context, context.getString(resId));
    }


}
