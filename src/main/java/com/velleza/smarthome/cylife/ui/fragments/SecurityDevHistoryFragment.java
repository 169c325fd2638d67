/*
 * Shows the trigger or alert history of one security device, passed in the fragment arguments,
 * with a header giving its name, location, icon, arming status and whether it is alarming.
 * onCreateView binds the views, fills the header from DeviceMgr, wires the cancel-alarm button,
 * builds the list with a divider decoration and an adapter, registers the fragment as a
 * SecurityMgr alarm listener and then runs refreshTask for the first load. refreshTask picks the
 * lock-alert or the sensor-trigger query by device type and converts lock records, so one adapter
 * shows both kinds. SDK callbacks hand all view work to mainHandler, and the alarm-listener
 * methods toggle the alarm indicator and reload the list on a new trigger. The listener is removed
 * again in onDestroyView.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.msg.AlarmClearMsg;
import com.quavarel.mobile.sdk.msg.AlarmTriggerMsg;
import com.quavarel.mobile.sdk.msg.AllAlarmClearMsg;
import com.quavarel.mobile.sdk.security.LockRecord;
import com.quavarel.mobile.sdk.security.SecurityDevInfo;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.quavarel.mobile.sdk.security.SensorDevTriggerRecord;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DeviceUtils;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smarthome.cylife.util.DrawableUtil;
import com.velleza.smarthome.cylife.util.TimeFormatter;
import com.velleza.smarthome.cylife.widgets.ActiveRoundBg;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a SecurityMgr alarm listener from the end of onCreateView until onDestroyView, so its
 * callbacks only fire while the views exist.
 */
public class SecurityDevHistoryFragment extends BaseSmartHomeFragment implements SecurityMgr.SecurityAlarmListener {
    private RecyclerView recordsView;
    private Button cancelAlarmButton;
    private ActiveRoundBg activeBackground;
    private ImageView deviceIcon;
    private TextView locationText, nameText, statusText;

    private SecurityDevInfo securityDevInfo;
    private BaseQuickAdapter<SensorDevTriggerRecord, BaseViewHolder> recordAdapter;
    /**
     * Reloads the record list for the current device. It returns without doing anything if
     * securityDevInfo has not been set or DeviceMgr does not know the device. recordAdapter must
     * exist before a success callback arrives, which onCreateView ensures by creating it before
     * the first run.
     */
    private Runnable refreshTask = new Runnable() {
        // Belongs to this single Runnable and is shared by both query branches and every run. The
        // loading subtitle therefore appears only for the first query, and later reloads started
        // by alarm triggers update the list without it.
        private boolean firstCall = true;

        @Override
        public void run() {
            if (securityDevInfo == null)
                return;
            final Device device = DeviceMgr.getDeviceById(securityDevInfo.getDevId());
            if (device == null)
                return;
            // Smart locks keep alert records in a separate SDK list, so the query is chosen by
            // device type; the cancel button makes the same split.
            if (device.getType() == DeviceType.SMART_LOCK) {
                SecurityMgr.queryLockAlertRecordList(securityDevInfo.getDevId(), new DataCallback<List<LockRecord>>() {
                    @Override
                    public void onStart() {
                        if (firstCall) {
                            firstCall = false;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pageHost.setSubtitle(activity.getString(R.string.cy_loading));
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final int errorCode, final String errorMessage) {
                        // The shown message is looked up in ErrorMessages by error code and put in
                        // the title, with an empty argument array; the errorMessage parameter is
                        // not used.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode, new String[]{}), new int[]{});
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final List<LockRecord> lockRecords) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // Lock records are shown in the list as trigger records
                                List<SensorDevTriggerRecord> records = new ArrayList<>();
                                // Each LockRecord becomes a trigger record carrying this device's
                                // id, the record's create time as send time and the device's
                                // location. The lock record type is copied into the type field,
                                // which bindRecord shows in place of the device name when it is
                                // not empty.
                                for (LockRecord record : lockRecords) {
                                    SensorDevTriggerRecord sensorDevTriggerRecord = new SensorDevTriggerRecord();
                                    sensorDevTriggerRecord.setDevId(securityDevInfo.getDevId());
                                    sensorDevTriggerRecord.setSendTime(record.getCreateTime());
                                    // device is the instance looked up when this run started, so
                                    // its location is the one known at query time.
                                    sensorDevTriggerRecord.setLocation(device.getLocation().getLocateValue());
                                    sensorDevTriggerRecord.type = record.getType();
                                    records.add(sensorDevTriggerRecord);
                                }
                                // setNewData replaces the whole list rather than appending, so
                                // each reload shows exactly the latest query result.
                                recordAdapter.setNewData(records);
                            }
                        });

                    }
                });
            } else {
                SecurityMgr.querySensorDevTriggerRecordList(securityDevInfo.getDevId(), new DataCallback<List<SensorDevTriggerRecord>>() {
                    @Override
                    public void onStart() {
                        if (firstCall) {
                            firstCall = false;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pageHost.setSubtitle(activity.getString(R.string.cy_loading));
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final int errorCode, final String errorMessage) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode, new String[]{}), new int[]{});
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final List<SensorDevTriggerRecord> sensorDevTriggerRecords) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // The SDK list is handed to the adapter as it is, with no
                                // conversion.
                                recordAdapter.setNewData(sensorDevTriggerRecords);
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * When the fragment is shown again, the shared title bar is set back up for this page. Slot 2
     * is hidden and slot 0 is made visible (0 equals View.VISIBLE) as a back button. pageHost is
     * checked because this can be called before it is available.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pageHost != null) {
            pageHost.setTitleRes(R.string.cy_dev_trigger_records);
            pageHost.setPosition(2, View.GONE);
            pageHost.setPosition(0, 0);
            pageHost.setClickListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the listener before super tears the view down keeps alarm callbacks from
        // posting work that touches views that no longer exist.
        SecurityMgr.removeListener(this);
        super.onDestroyView();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_security_history, null);
        recordsView = (RecyclerView) rootView.findViewById(R.id.rv_records);
        cancelAlarmButton = (Button) rootView.findViewById(R.id.btn_cancel_alarm);
        activeBackground = (ActiveRoundBg) rootView.findViewById(R.id.arb_active);
        deviceIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
        locationText = (TextView) rootView.findViewById(R.id.tv_dev_location);
        nameText = (TextView) rootView.findViewById(R.id.tv_dev_name);
        statusText = (TextView) rootView.findViewById(R.id.tv_dev_status);
        // A 5dp corner radius converted to pixels for the button background.
        int roundRadius = DimenUtil.dpToPx(activity, 5);
        // Builds a state-list background with 5dp corners from two state and color pairs, one for
        // the pressed state and one for the negated (not pressed) state.
        cancelAlarmButton.setBackgroundDrawable(DrawableUtil.createShapeStateList(Color.TRANSPARENT, new float[]{roundRadius}, new int[][]{{android.R.attr.state_pressed}, {0xffb30e15}}, new int[][]{{-android.R.attr.state_pressed}, {0xfff00f18}}));
        pageHost.setFragmentData(this, cancelAlarmButton);
        // getArguments() must be non-null here, or this line throws; a missing "SecurityDevice"
        // entry leaves securityDevInfo null, and the header and refreshTask then skip their work.
        securityDevInfo = (SecurityDevInfo) getArguments().getSerializable("SecurityDevice");
        if (securityDevInfo != null) {
            // The initial alarm indicator comes from the passed-in info; later changes arrive
            // through the listener methods.
            updateAlarmState(securityDevInfo);
            final Device device = DeviceMgr.getDeviceById(securityDevInfo.getDevId());
            if (device != null) {
                // The header text and the button click handler are set only when DeviceMgr knows
                // the device; otherwise the cancel button does nothing when tapped.
                nameText.setText(activity.getText(R.string.cy_device_name_) + device.getName());
                locationText.setText(activity.getText(R.string.cy_device_location_) + device.getLocation().getLocateValue());
                deviceIcon.setImageResource(DeviceUtils.getDeviceIcon(device.getType(), null, DumbDevice.SwitchStatus.ON));
                cancelAlarmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback is wrapped by InnerClassHelper together with this fragment
                        // before being handed to SecurityMgr. Every branch posts its view changes
                        // to mainHandler.
                        StatusCallback callback = InnerClassHelper.createProxyInnerClassInstance(SecurityDevHistoryFragment.this, new StatusCallback() {
                            @Override
                            public void onSuccess() {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageHost.setSubtitle(activity.getString(R.string.cy_submitting));
                                    }
                                });
                            }

                            @Override
                            public void onError(final int errorCode, final String errorMessage) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode, new String[]{}), new int[]{});
                                    }
                                });
                            }

                            @Override
                            public void onFinish() {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        activeBackground.setRunning(false);
                                        cancelAlarmButton.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                        // The clear call is picked by device type, matching the split used by
                        // refreshTask.
                        if (device.getType() == DeviceType.SMART_LOCK) {
                            SecurityMgr.clearLockAlarm(device.getId(), callback);
                        } else {
                            SecurityMgr.clearSensorDevAlarm(device.getId(), callback);
                        }
                    }
                });
            }
        }
        // The arming status is read once at view creation, and none of the listener methods
        // refresh it.
        statusText.setText(activity.getString(R.string.cy_device_status_) + activity.getText(SecurityMgr.isSecurityOpen() ? R.string.cy_status_open : R.string.cy_status_close));
        recordsView.setLayoutManager(new LinearLayoutManager(activity));
        recordsView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int dividerHeight = 0, dividerInset;
            private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // A dividerHeight of zero marks the decoration as not yet set up, so the sizes and
                // color are computed on the first offsets call. The inset is four times the
                // height: at 3px per dp, the height is 3px and the inset 12px.
                if (dividerHeight == 0) {
                    dividerHeight = DimenUtil.dpToPx(activity, 1);
                    dividerInset = dividerHeight << 2;
                    dividerPaint.setColor(0xffcccccc);
                }
                // Only adapter position 0 gets space above it, so the list starts with a single
                // top line and every item then reserves one line below itself.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? dividerHeight : 0;
                outRect.bottom = dividerHeight;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Lines start after the left padding plus the inset and run to the right padding
                // edge.
                int childCount = parent.getChildCount(), left = parent.getPaddingLeft() + dividerInset, right = parent.getWidth() - parent.getPaddingRight();
                // Draws a bottom line for every attached child except the last one.
                for (int i = 0; i < childCount - 1; i++) {
                    View view = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(view);
                    c.drawRect(left, view.getBottom(), right, view.getBottom() + dividerHeight, dividerPaint);
                    // The top line is drawn only while adapter position 0 is attached, into the
                    // space reserved above it by getItemOffsets.
                    if (position == 0) {
                        c.drawRect(left, view.getTop() - dividerHeight, right, view.getTop(), dividerPaint);
                    }
                }
            }
        });
        recordAdapter = new BaseQuickAdapter<SensorDevTriggerRecord, BaseViewHolder>(R.layout.cy_rv_item_dev_trigger_record) {
            // Cached from the first bound record. Every record in the list carries this fragment's
            // device id, so one lookup serves all rows.
            Device device;

            @Override
            protected void convert(BaseViewHolder baseViewHolder, SensorDevTriggerRecord sensorDevTriggerRecord) {
                bindRecord(baseViewHolder, sensorDevTriggerRecord);
            }

            protected void bindRecord(BaseViewHolder baseViewHolder, SensorDevTriggerRecord sensorDevTriggerRecord) {
                if (device == null)
                    device = DeviceMgr.getDeviceById(sensorDevTriggerRecord.getDevId());
                // A non-empty type, set only for converted lock records, is shown instead of the
                // device name.
                baseViewHolder.setText(R.id.tv_dev_name, TextUtils.isEmpty(sensorDevTriggerRecord.type) ? device.getName() : sensorDevTriggerRecord.type);
                // The send time is turned into milliseconds for TimeFormatter; a record with a
                // null send time would throw here.
                baseViewHolder.setText(R.id.tv_trigger_time, TimeFormatter.formatTime(activity, sensorDevTriggerRecord.getSendTime().getTime(), true));
            }
        };
        // Registered before the first load, so a trigger arriving during that load still starts a
        // reload.
        SecurityMgr.addSecurityAlarmListener(this);
        recordAdapter.bindToRecyclerView(recordsView);
        // First load; it runs on the calling thread, and its callbacks post their view updates to
        // mainHandler.
        refreshTask.run();
        return rootView;
    }

    /**
     * Brings the alarm indicator in line with the given info: a running background and a visible
     * cancel button while alarming, both off otherwise.
     */
    private void updateAlarmState(SecurityDevInfo securityDevInfo) {
        if (securityDevInfo.isAlarm()) {
            activeBackground.setRunning(true);
            cancelAlarmButton.setVisibility(View.VISIBLE);
        } else {
            activeBackground.setRunning(false);
            cancelAlarmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAlarmClear(AlarmClearMsg alarmClearMsg) {
        // The alarm id of the clear message is compared with this device's id, and only a match
        // turns the indicator off.
        if (alarmClearMsg.getAlarmId().equals(securityDevInfo.getDevId())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activeBackground.setRunning(false);
                    cancelAlarmButton.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onAllAlarmClear(AllAlarmClearMsg allAlarmClearMsg) {
        // Clearing all alarms turns the indicator off for every device, so no id check is made.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activeBackground.setRunning(false);
                cancelAlarmButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAlarmTrigger(AlarmTriggerMsg alarmTriggerMsg) {
        // The trigger's alarm id is looked up in SecurityMgr.devAlarmRecord to find the device it
        // belongs to. On a match, the records are reloaded and the alarm indicator is switched on.
        // refreshTask.run is called on the listener's thread, while its view work is posted.
        if (SecurityMgr.devAlarmRecord.get(alarmTriggerMsg.getAlarmId()).getDevId().equals(securityDevInfo.getDevId())) {
            refreshTask.run();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activeBackground.setRunning(true);
                    cancelAlarmButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
