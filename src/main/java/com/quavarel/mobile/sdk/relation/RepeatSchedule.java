/*
 * Holds a daily trigger time and one of the three RT_ repeat types, and converts them to and from
 * a six-field text of the form "minute hour * * * key". The string constructor parses that text
 * through the inner CronExpression and maps its last field onto an RT_ constant, while
 * toCronString builds a CronExpression from the current fields and prints it. The defaults are
 * 18:00 with RT_EVERY_DAY, and any text the parser rejects leaves those defaults in place.
 */
package com.quavarel.mobile.sdk.relation;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.log.AppLog;

/**
 * 重复计划
 */
public class RepeatSchedule {

    private int hour = 18;
    private int minute = 0;
    // 重复类型
    private int repeatType = 0;

    /**
     * 每天
     */
    public static final int RT_EVERY_DAY = 0;
    public static final int RT_WORK_DAY = 1;
    public static final int RT_HOLIDAY = 2;

    // 重复类型的显示文字
    public static String[] REPEAT_LABELS = {"每天", "仅工作日", "仅节假日"};

    /**
     * Labels, keys and the RT_ constants share one index, so REPEAT_KEYS[RT_WORK_DAY] is
     * "workday"; reordering one array without the others breaks the mapping in both directions.
     */
    public static String[] REPEAT_KEYS = {"everyday", "workday", "holiday"};

    public RepeatSchedule() {

    }

    /**
     * Example: "30 7 * * * workday" gives 07:30 with RT_WORK_DAY. An unknown key falls back to
     * RT_EVERY_DAY, and hour and minute take whatever the parser kept, which is 18 and 0 when it
     * rejected the text.
     */
    public RepeatSchedule(String cronExpression) {
        CronExpression cron = new CronExpression(cronExpression);
        if (REPEAT_KEYS[RT_EVERY_DAY].equals(cron.repeatName)) {
            repeatType = RT_EVERY_DAY;
        } else if (REPEAT_KEYS[RT_WORK_DAY].equals(cron.repeatName)) {
            repeatType = RT_WORK_DAY;
        } else if (REPEAT_KEYS[RT_HOLIDAY].equals(cron.repeatName)) {
            repeatType = RT_HOLIDAY;
        } else {
            repeatType = RT_EVERY_DAY;
        }
        hour = cron.hour;
        minute = cron.minute;
    }

    public String getRepeatName() {
        // Any type outside 0..2, which setRepeatType allows, yields "unknow". That name matches no
        // key, so reading the produced string back gives RT_EVERY_DAY.
        if (repeatType < RT_EVERY_DAY || repeatType > RT_HOLIDAY) {
            return "unknow";
        } else {
            return REPEAT_KEYS[repeatType];
        }
    }

    public int getRepeatType() {
        return repeatType;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String toCronString() {
        CronExpression cron = new CronExpression(hour, minute, getRepeatName());
        return cron.toString();
    }

    /**
     * Only minute, hour and the repeat key vary; the three middle fields are always "*".
     */
    class CronExpression {
        public int minute = 0;
        public int hour = 18;
        private final String dayOfMonth = "*";
        private final String month = "*";
        private final String weekday = "*";
        public String repeatName = REPEAT_KEYS[RT_EVERY_DAY];

        CronExpression(int hour, int minute, String repeatName) {
            this.hour = hour;
            this.minute = minute;
            this.repeatName = repeatName;
        }

        CronExpression(String cronexp) {
            // Empty text, or text with list, range or step markers, is ignored, so 18, 0 and the
            // every-day key remain. The "-" check also rules out negative numbers.
            if (TextUtils.isEmpty(cronexp) || cronexp.contains(",") || cronexp.contains("-") || cronexp.contains("/")) {
                //doNOthing
            } else {
                String[] splits = cronexp.split(" ");
                // Anything other than exactly six space-separated fields is ignored, and fields 2
                // to 4 are never read.
                if (splits.length == 6) {
                    try {
                        // Fields are assigned one at a time, so if the hour fails to parse, the
                        // minute already read stays while hour and repeatName keep their defaults.
                        minute = Integer.parseInt(splits[0]);
                        hour = Integer.parseInt(splits[1]);
                        repeatName = splits[5];
                    } catch (Exception e) {
                        AppLog.error("com.elife.mobile.ui.newscene.Crontab", "String转int失败：" + e);
                    }

                }
            }
        }

        @Override
        public String toString() {
            return minute + " " + hour + " " + dayOfMonth + " " + month + " " + weekday + " " + repeatName;
        }
    }
}
