/*
 * Lets the user pick a start time and an end time of day on two hour-and-minute wheels, and
 * accepts the pair only when the start is not later than the end. The caller seeds the wheels with
 * setTime before the first show and registers an accept listener. It then reads the chosen values
 * through the getters, which the accept button updates before calling that listener. onCreate
 * places the picker panel just below a content area of the caller's height. show fades the content
 * in and slides the panel up; dismiss fades it and slides it away before the window actually
 * closes.
 */
package com.velleza.smartrobot.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.view.DateTimePicker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SettingCurriculumTimeDialog extends Dialog {

    private Context mContext;

    private View dialog;
    private View contentView;

    private String dialogName;
    private TextView dialog_name;
    private Button btn_cancel;
    private Button btn_accept;

    /**
     * Panel height and slide distance, set in onCreate to 3/5 of height.
     */
    private int dialogTranslationY;

    private int height;
    private int width;

    /**
     * Start and end time in hours and minutes. setTime fills them before display, and each accept
     * tap overwrites them from the wheels, even when the range is rejected.
     */
    private int startH;
    private int startM;
    private int endH;
    private int endM;

    private View.OnClickListener mOnAcceptButtonClickListener;


    public SettingCurriculumTimeDialog(Context context, int width, int height, String dialogName) {
        super(context, android.R.style.Theme_Translucent);
        this.mContext = context;
        this.width = width;
        this.height = height;
        this.dialogName = dialogName;
    }

    /**
     * Affects the wheels only if called before onCreate, because wheel positions are applied there
     * once.
     */
    public void setTime(int startH, int startM, int endH, int endM) {
        this.startH = startH;
        this.startM = startM;
        this.endH = endH;
        this.endM = endM;
    }

    public int getStartH() {
        return startH;
    }

    public int getStartM() {
        return startM;
    }

    public int getEndH() {
        return endH;
    }

    public int getEndM() {
        return endM;
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener onClickListener) {
        this.mOnAcceptButtonClickListener = onClickListener;
    }

    /**
     * The hour and minute values are used directly as wheel positions. The picker is created first
     * if it has not been.
     */
    private void setWheelView(DateTimePicker item, int hour, int min) {
        if (!item.isCreated()) {
            item.create();
        }
        item.hour.setSelectedItemPosition(hour);
        item.min.setSelectedItemPosition(min);
    }

    private void initDateTimePicker(DateTimePicker item) {

        item.setShowDate(false);

        item.hour.setSelectedItemTextColor(0xff56708c);
        item.hour.setItemTextColor(0xffb9b9e0);

        // A cyclic wheel wraps from its last item back to its first, and 7 items are visible at a
        // time.
        item.hour.setCyclic(true);
        item.hour.setVisibleItemCount(7);


        item.min.setSelectedItemTextColor(0xff56708c);
        item.min.setItemTextColor(0xffb9b9e0);
        item.min.setCyclic(true);
        item.min.setVisibleItemCount(7);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        contentView = View.inflate(mContext, R.layout.dialog_setting_curriculum_time, null);
        // The content is sized to exactly the width and height passed to the constructor.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
        setContentView(contentView, lp);

        setCanceledOnTouchOutside(true);

        dialog = findViewById(R.id.dialog);
        dialog_name = (TextView) contentView.findViewById(R.id.dialog_name);
        dialog_name.setText(dialogName);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog.getLayoutParams();
        // Example: a height of 1000 gives a panel 600 tall whose top starts at 1000, just below
        // the content. show later moves it up by 600 so it spans 400 to 1000.
        dialogTranslationY = height * 3 / 5;
        params.height = dialogTranslationY;
        params.topMargin = height;


        ViewGroup datetime_picker1 = (ViewGroup) findViewById(R.id.start_time);
        datetime_picker1.setId(com.velleza.robot.mandi.R.id.layout_date_time_picker);


        final DateTimePicker start_time = DateTimePicker.init(datetime_picker1);

        ViewGroup datetime_picker2 = (ViewGroup) findViewById(R.id.end_time);
        datetime_picker2.setId(com.velleza.robot.mandi.R.id.layout_date_time_picker);

        final DateTimePicker end_time = DateTimePicker.init(datetime_picker2);

        initDateTimePicker(start_time);
        initDateTimePicker(end_time);

        setWheelView(start_time, startH, startM);
        setWheelView(end_time, endH, endM);

        btn_accept = (Button) findViewById(R.id.btn_accept);
        btn_cancel = (Button) findViewById(com.velleza.robot.mandi.R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                startH = start_time.getCurHour();
                startM = start_time.getCurMin();
                endH = end_time.getCurHour();
                endM = end_time.getCurMin();

                // Times are compared as minutes since midnight. For example, 9:30 is 570 and 8:45
                // is 525, so that pair is rejected; equal times pass.
                int start_minute = startH * 60 + startM;
                int end_minute = endH * 60 + endM;
                if (start_minute > end_minute) {
                    // The dialog stays open so the user can adjust the wheels.
                    ToastUtils.showToast(mContext, R.string.tips_invalid_duration);
                } else {
                    if (mOnAcceptButtonClickListener != null) {
                        // Runs before dismiss, while the getters already hold the accepted values.
                        mOnAcceptButtonClickListener.onClick(v);
                    }
                    dismiss();
                }
            }
        });

    }

    @Override
    public void show(){
        super.show();
        AnimatorSet animSet = new AnimatorSet();
        // The 100 ms fade runs first, then the 200 ms slide. The single-value translation animates
        // from the panel's current translation to -dialogTranslationY.
        animSet.playSequentially(ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f).setDuration(100), ObjectAnimator.ofFloat(dialog, "translationY", -dialogTranslationY).setDuration(200));
        animSet.start();
    }


    /**
     * Skips the animated dismiss override and closes the window.
     */
    private void dismiss1(){
        super.dismiss();
    }
    @Override
    public void dismiss() {
        AnimatorSet animSet = new AnimatorSet();

        ObjectAnimator trans1 = ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f).setDuration(100);
        // Single target value: the panel moves from its current translation to +dialogTranslationY
        // while the content fades, and both run at the same time.
        ObjectAnimator trans2 = ObjectAnimator.ofFloat(dialog, "translationY", dialogTranslationY).setDuration(200);
        animSet.playTogether(trans2, trans1);

        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The window is removed only after both animations have finished.
                dismiss1();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSet.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
