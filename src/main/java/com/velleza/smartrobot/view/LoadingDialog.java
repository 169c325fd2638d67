package com.velleza.smartrobot.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.utils.DensityUtils;

/**
 * 加载中对话框：转动的圆点与一行提示文字（默认“加载中”），返回键可取消
 */
public class LoadingDialog extends Dialog {
    private final SpinKitView loadingView;
    private final TextView infoView;

    public LoadingDialog(Context context) {
        super(context, R.style.DialogStyle);
        int padding = DensityUtils.dpToPx(context, 20f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        root.setMinimumWidth(DensityUtils.dpToPx(context, 120f));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(DensityUtils.dpToPx(context, 8f));
        root.setBackgroundDrawable(background);

        loadingView = new SpinKitView(context);
        int size = DensityUtils.dpToPx(context, 40f);
        root.addView(loadingView, new LinearLayout.LayoutParams(size, size));

        infoView = new TextView(context);
        infoView.setTextColor(Color.WHITE);
        infoView.setTextSize(14);
        infoView.setText(R.string.on_loading);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        infoParams.topMargin = DensityUtils.dpToPx(context, 12f);
        root.addView(infoView, infoParams);

        setContentView(root);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setInfo(int resId) {
        infoView.setText(resId);
    }

    /** 停止转动 */
    public void cancelAnim() {
        Sprite sprite = loadingView.getIndeterminateDrawable();
        if (sprite != null) {
            sprite.stop();
        }
    }
}
