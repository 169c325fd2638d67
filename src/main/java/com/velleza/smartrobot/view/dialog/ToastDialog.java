/*
 * Shows a tinted snackbar-style message over an activity that hides itself after three seconds
 * unless that is suppressed. show animates the bar in and posts a delayed message to a Handler.
 * When the message arrives, the OnHideListener is told and the animated dismiss runs; the end of
 * the exit animation clears any pending message before closing the window. mIndeterminate is the
 * shared flag that stops a show from scheduling a second timer. The back key dismisses the toast,
 * then calls an OnKeyDownListener or, without one, finishes a LoginActivity or sends the user to
 * the home screen.
 */
package com.velleza.smartrobot.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.LoginActivity;

public class ToastDialog extends Dialog {

    Activity activity;
    String text;

    float textSize = 14;
    OnHideListener onHideListener;
    int backgroundSnackBar = Color.parseColor("#333333");
    int backgroundButton = Color.parseColor("#1E88E5");
    private TextView mMessageTv;
    private EditText mInput;
    private boolean mIndeterminate = false;
    private int mTimer = 1500;
    /**
     * When false, touch events go to the underlying activity instead of the dialog.
     */
    private boolean mTouch = false;
    View view;
    String buttonText;
    View.OnClickListener onClickListener;

    public ToastDialog(Activity context, String message) {
        super(context, R.style.test);
        this.activity = context;
        this.text = message;
    }

    public ToastDialog(Activity context, String message, String buttonText, View.OnClickListener onClickListener) {
        super(context, R.style.test);
        this.activity = context;
        this.text = message;
        this.buttonText = buttonText;
        this.onClickListener = onClickListener;
    }

    public ToastDialog setInput(EditText input) {
        this.mInput = input;
        return this;
    }

    public ToastDialog setTouch(boolean touch) {
        this.mTouch = touch;
        return this;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_toast);

        setCanceledOnTouchOutside(false);

        mMessageTv = (TextView) findViewById(R.id.text);
        mMessageTv.setText(text);
        Drawable drawable;
        // Context.getDrawable exists from Lollipop on; older versions use the Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = activity.getDrawable(R.drawable.toast_frame);
        } else {
            drawable = activity.getResources().getDrawable(R.drawable.toast_frame);
        }
        // SRC_IN keeps the frame's shape and paints it in the R.color.red color resource.
        drawable.setColorFilter(activity.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);

        view = findViewById(R.id.snackbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwarding to the activity lets the screen behind keep responding while the message is
        // visible.
        return (mTouch) ? super.onTouchEvent(event) : activity.dispatchTouchEvent(event);
    }

    public void setMessage(String message) {
        this.text = message;
        Log.e("ToastDialog","setMessage "+message);
        // setMessage may be called before onCreate, so the lookup is retried here. If the view is
        // still missing, the null check skips it and onCreate applies the stored text later.
        if (mMessageTv == null) {
            mMessageTv = (TextView) findViewById(R.id.text);
        }
        if(mMessageTv!=null){mMessageTv.setText(text);}

    }

    @Override
    public void show() {
        super.show();
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.toast_enter));
        // Schedules the auto-hide only once. Calling setIndeterminate(true) before show suppresses
        // it, and the flag is cleared again when dismiss completes.
        if (!mIndeterminate) {
            mIndeterminate = true;
            // The delay is a fixed 3000 ms; message 0 is handled by handler below.
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    public void dismiss() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.toast_exit);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (handler != null) {
                    // Drops a pending auto-hide so it cannot dismiss a later showing.
                    handler.removeMessages(0);
                }
                mIndeterminate = false;
                // Calls Dialog.dismiss directly, because this class's dismiss only starts the
                // animation.
                ToastDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Created when the dialog is constructed, so its messages are handled on that thread's looper.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The hide listener fires only on timeout, before the exit animation, and not
                    // on other dismiss paths.
                    if (onHideListener != null) {
                        onHideListener.onHide();
                    }
                    ToastDialog.this.dismiss();
                    mIndeterminate = false;
                    break;
                default:
                    break;
            }
            // Returning false lets Handler also run its own handleMessage, which does nothing
            // because it is not overridden.
            return false;
        }
    });

    /**
     * Left empty, so the back key acts only through onKeyDown.
     */
    @Override
    public void onBackPressed() {

    }

    private OnKeyDownListener mKeyDownListener;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            // A listener replaces the default follow-up; EditDialog uses this to close itself
            // along with the toast.
            if (mKeyDownListener != null) {
                mKeyDownListener.onKeydown();
            } else {
                if (activity instanceof LoginActivity) {
                    activity.finish();
                } else {
                    // Without a listener, and outside LoginActivity, back launches the home screen
                    // with FLAG_ACTIVITY_CLEAR_TOP set on the intent.
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    home.addCategory(Intent.CATEGORY_HOME);
                    activity.startActivity(home);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setMessageTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Setting this to true before show stops the auto-hide timer from being scheduled.
     */
    public void setIndeterminate(boolean indeterminate) {
        this.mIndeterminate = indeterminate;
    }

    public boolean isIndeterminate() {
        return mIndeterminate;
    }

    public void setDismissTimer(int timer) {
        this.mTimer = timer;
    }

    public int getDismissTimer() {
        return mTimer;
    }


    public ToastDialog setOnhideListener(OnHideListener listener) {
        this.onHideListener = listener;
        return this;

    }

    public interface OnHideListener {
        void onHide();
    }

    public void setOnKeyDownListener(OnKeyDownListener keyDownListener) {
        this.mKeyDownListener = keyDownListener;
    }

    public interface OnKeyDownListener {
        void onKeydown();
    }


}
