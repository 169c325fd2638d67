package com.velleza.smartrobot.utils;

import android.content.Context;
import android.util.TypedValue;

import com.velleza.smarthome.cylife.util.DimenUtil;

/**
 * dp/sp 与 px 的换算：dp 换算即智能家居模块的 {@link DimenUtil#dpToPx(Context, float)}。
 */
public class DensityUtils extends DimenUtil {

    /** 同 {@link #dpToPx(Context, float)}（本应用多处以此名调用） */
    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
