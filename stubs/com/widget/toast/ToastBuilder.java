/*
 * Stand-in for an unknown toast wrapper library (seen obfuscated as com.b.a.b; not served by any
 * registry). Builds a text view the caller can style (getView(), the text has id
 * android.R.id.message) and shows it through android.widget.Toast, on the main thread.
 */
package com.widget.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastBuilder {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final TextView view;
    private int duration;
    private boolean gravitySet;
    private int gravity;
    private int xOffset;
    private int yOffset;

    private ToastBuilder(Context context, CharSequence text, int duration) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.duration = duration;
        float density = context.getResources().getDisplayMetrics().density;
        int h = (int) (16 * density);
        int v = (int) (8 * density);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(20 * density);
        view = new TextView(this.context);
        view.setId(android.R.id.message);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(h, v, h, v);
        view.setBackground(bg);
    }

    public static ToastBuilder makeText(Context context, CharSequence text, int duration) {
        return new ToastBuilder(context, text, duration);
    }

    public static ToastBuilder makeText(Context context, int resId, int duration) {
        return new ToastBuilder(context, context.getText(resId), duration);
    }

    /** The toast's view: a TextView, id android.R.id.message. */
    public View getView() {
        return view;
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        this.gravitySet = true;
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    /** Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showNow();
                }
            });
        }
    }

    private void showNow() {
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        if (gravitySet) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }
}
