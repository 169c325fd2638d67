/*
 * Edits one daily reminder. The caller passes an SHX520AlarmClockEntity and an operation code, and
 * the hour wheel, minute wheel and remark field are filled from the entity. Saving writes them
 * back into the same entity and returns it with RESULT_OK. The toolbar's default buttons are
 * swapped for a Cancel text on the left and a Save text on the right; cancelling returns
 * RESULT_CANCELED with no data.
 */
package com.velleza.smartrobot.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.SHX520Alarmclock;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;

import java.util.Arrays;

public class EditDailyRemindersActivity extends BaseActivity {

    private WheelPicker hourPicker, minutePicker;
    private EditText remarkEdit;
    private SHX520Alarmclock.SHX520AlarmClockEntity alarmEntity;
    /**
     * Holds the operation code copied from the "Operate" extra (default 0); it is passed back
     * unchanged in the result.
     */
    private int operate;

    private TextView saveButton;
    private TextView cancelButton;

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(operate == 1 ? R.string.add_daily_reminders : R.string.edit_daily_reminders);

        // The default buttons are removed from their own parents, and those parents receive the
        // new text views at the end of this method.
        ViewGroup parent = (ViewGroup) leftButton.getParent();
        ViewGroup parent1 = (ViewGroup) rightButton.getParent();
        parent.removeView(leftButton);
        parent1.removeView(rightButton);

        saveButton = new TextView(this);
        saveButton.setText(R.string.save);
        saveButton.setTextSize(16);
        saveButton.setTextColor(0xffffffff);
        saveButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        saveButton.setLayoutParams(relativeLayoutParams);
        saveButton.setClickable(true);
        // The save listener sits on rightRippleView, the container of the right slot, not on
        // saveButton itself.
        rightRippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark = remarkEdit.getText().toString().trim();
                // A blank or whitespace-only remark blocks saving.
                if (TextUtils.isEmpty(remark)) {
                    ToastUtils.showToast(activity, R.string.tips_daily_reminders_not_be_null);
                    return;
                }
                alarmEntity.setRemork(remark);
                // Picker positions equal the hour and minute because both ranges start at 0; for
                // example, position 7 shows "07" and stores 7.
                alarmEntity.setH(hourPicker.getCurrentItemPosition());
                alarmEntity.setS(minutePicker.getCurrentItemPosition());
                Intent intent = new Intent(activity, DailyRemindersActivity.class);
                intent.putExtra("CurDailyReminders", alarmEntity);
                intent.putExtra("Operate", operate);
                // The result carries the edited entity and the unchanged operate value.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        cancelButton = new TextView(this);
        cancelButton.setText(R.string.cancel);
        cancelButton.setTextSize(16);
        cancelButton.setTextColor(0xffffffff);
        cancelButton.setGravity(Gravity.CENTER);
        relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelButton.setLayoutParams(relativeLayoutParams);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        parent1.addView(saveButton);
        parent.addView(cancelButton);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_daily_reminders);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        immersionBar.keyboardEnable(true).init();

        hourPicker = (WheelPicker) ViewUtils.findView(this, R.id.hour);
        minutePicker = (WheelPicker) ViewUtils.findView(this, R.id.min);
        remarkEdit = (EditText) ViewUtils.findView(this, R.id.et_remark);

        Intent intent = getIntent();
        // The caller must supply CurDailyReminders, because its H, S and remark fill the pickers
        // and the field below.
        alarmEntity = (SHX520Alarmclock.SHX520AlarmClockEntity) intent.getSerializableExtra("CurDailyReminders");
        operate = intent.getIntExtra("Operate", 0);

        hourPicker.setData(Arrays.asList(getRange(0, 23)));
        minutePicker.setData(Arrays.asList(getRange(0, 59)));
        // The stored hour and minute must lie in 0–23 and 0–59 to match the list positions.
        hourPicker.setSelectedItemPosition(alarmEntity.getH());
        minutePicker.setSelectedItemPosition(alarmEntity.getS());
        remarkEdit.setText(alarmEntity.getRemork());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //生成begin到end的数字字符串，小于10的补零
    private String[] getRange(int begin, int end) {
        // Example: getRange(0, 23) gives 24 entries, "00" through "23", and getRange(0, 59) gives
        // "00" through "59".
        String[] values = new String[end - begin + 1];
        int index = 0;
        for (int i = begin; i <= end; i++) {
            if (i < 10) {
                values[index] = "0" + i;
            } else if (i >= 10) {
                values[index] = String.valueOf(i);
            }
            index++;
        }
        return values;
    }

}
