package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device_Use_Statistic_Group;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.HttpCallback;

import java.util.Locale;

import retrofit2.Call;

/**
 * Usage statistics of the current robot: its place in the usage ranking and its total use time (from the
 * ranking report {@link RankingAllActivity} shows in full, which a button opens).
 */
public class RankingPersonalActivity extends BaseActivity {

    private TextView rankText;
    private TextView useTimeText;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_manage);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        toolbarTitle.setText(R.string.label_data_statistics);

        int padding = DensityUtils.dp2px(activity, 16);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);
        rankText = new TextView(activity);
        rankText.setTextSize(28);
        content.addView(rankText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        useTimeText = new TextView(activity);
        useTimeText.setTextSize(18);
        content.addView(useTimeText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button allButton = new Button(activity);
        allButton.setText(R.string.label_ranking);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityWithTransition(new Intent(activity, RankingAllActivity.class));
            }
        });
        content.addView(allButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup) findViewById(R.id.container)).addView(content);

        loadStatisticData();
    }

    private void loadStatisticData() {
        rankText.setText(R.string.on_loading);
        helper.execute(Api.Get_Device_Use_Statistic_Report, new ApiAction() {
            @Override
            public Call createCall(Api api, Class service, HttpCallback callback) {
                callback.init(false, Device_Use_Statistic_Group.class);
                return manager.request(api.name(), false, "", service, callback);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                rankText.setText(R.string.tips_operate_failed);
            }

            @Override
            public void onResult(Object result, boolean success) {
                Device_Use_Statistic_Group.GroupListBean.DeviceUseStatisticBean mine = success
                        ? findCurrentDevice((Device_Use_Statistic_Group) result) : null;
                if (mine == null) {
                    rankText.setText(success ? "-" : getString(R.string.tips_operate_failed));
                    useTimeText.setText("");
                    return;
                }
                rankText.setText(String.valueOf(mine.getIndex()));
                useTimeText.setText(formatUseTime(mine.getUseAllTime_Str()));
            }
        });
    }

    private static Device_Use_Statistic_Group.GroupListBean.DeviceUseStatisticBean findCurrentDevice(Device_Use_Statistic_Group group) {
        String serialNumber = VellezaConfig.getCurrentSerialNumber();
        if (group == null || group.getGroupList() == null || serialNumber == null) {
            return null;
        }
        for (Device_Use_Statistic_Group.GroupListBean list : group.getGroupList()) {
            if (list == null || list.getDevice_Use_Statistic() == null) {
                continue;
            }
            for (Device_Use_Statistic_Group.GroupListBean.DeviceUseStatisticBean bean : list.getDevice_Use_Statistic()) {
                if (bean != null && serialNumber.equals(bean.getSerialnumber())) {
                    return bean;
                }
            }
        }
        return null;
    }

    /** Seconds as hours, minutes or seconds, as the full ranking shows them. */
    private static String formatUseTime(String seconds) {
        double t;
        try {
            t = Double.parseDouble(seconds);
        } catch (Exception e) {
            return "";
        }
        if (t > 3600) {
            return String.format(Locale.getDefault(), "%.1fH", t / 3600.0);
        } else if (t > 60) {
            return String.format(Locale.getDefault(), "%.1fM", t / 60.0);
        }
        return String.format(Locale.getDefault(), "%.1fS", t);
    }
}
