/*
 * Holds the time of day and repeat rule for a timer scene trigger and renders them as localized
 * text. A new instance starts at 12:00, repeating every day.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;

import java.io.Serializable;

/**
 * 定时器场景需要的时间类
 */
public class TriggerTime implements Serializable {

    /** 小时 */
    private int hour = 12;

    /** 分钟 */
    private int minute = 0;

    /** 重复模式 */
    private RepeatMode repeatMode = RepeatMode.EVERYDAY;

    public int getHour() {
        return hour;
    }

    /**
     * The hour is stored as given, with no range check.
     */
    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * The minute is stored as given, with no range check.
     */
    public void setMinute(int minute) {
        this.minute = minute;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * 获取描述信息，包含时间和重复模式。
     */
    public String getDescription() {
        String repeatDesc = "";

        // A repeat mode outside the three listed cases leaves the repeat text empty.
        switch (repeatMode) {
        case EVERYDAY:
            repeatDesc = ResourceHelper.getString2(R.string.cy_everyday);
            break;
        case ONLY_WORKDAY:
            repeatDesc = ResourceHelper.getString2(R.string.cy_only_work_days);
            break;
        case ONLY_HOLIDAY:
            repeatDesc = ResourceHelper.getString2(R.string.cy_only_weekends);
            break;
        default:
            break;
        }

        // The format resource receives the hour, the minute and the repeat text, in that order.
        return String.format(ResourceHelper.getString2(R.string.cy_format_timer_trigger), hour, minute, repeatDesc);
    }

    public enum RepeatMode {
        /** 每天重复 */
        EVERYDAY,
        /** 仅工作日 */
        ONLY_WORKDAY,
        /** 仅休息日 */
        ONLY_HOLIDAY
    }
}
