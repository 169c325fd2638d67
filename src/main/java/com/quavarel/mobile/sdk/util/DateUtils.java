package com.quavarel.mobile.sdk.util;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.data.ShareMsgDao;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化和解析.
 * <p/>
 * 消息时间(send_time/create_time)统一为17位的"yyyyMMddHHmmssSSS", 服务器返回的"yyyy-MM-dd HH:mm:ss"会先规范化.
 * <br/>格式样式: 1 = "yyyy-MM-dd HH:mm", 4 = "yyyy-MM-dd"(日志文件名), 104 = 17位消息时间, 其他 = "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

    private static final String MSG_TIME_PATTERN = "yyyyMMddHHmmssSSS";
    private static final String LOG_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String MONTH_DAY_PATTERN = "MM-dd";

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 当前时间的某个字段
     * @param field Calendar的字段, 如{@link Calendar#YEAR}
     */
    public static int getCalendarField(int field) {
        return Calendar.getInstance().get(field);
    }

    /**
     * 当前时间, 用于日志行, 如"2018-01-02 03:04:05.678"
     */
    public static String formatNow() {
        return format(new Date(), LOG_TIME_PATTERN);
    }

    /**
     * 按样式格式化当前时间
     */
    public static String formatNowByStyle(int style) {
        return formatByStyle(new Date(), style);
    }

    /**
     * 按样式格式化时间, date为null时返回""
     */
    public static String formatByStyle(Date date, int style) {
        if (date == null) {
            return "";
        }
        return format(date, patternOf(style));
    }

    /**
     * 按样式解析时间, 解析失败时返回null
     */
    public static Date parseByStyle(String time, int style) {
        return parseWithPattern(time, patternOf(style));
    }

    /**
     * 按格式解析时间, 解析失败时返回null
     */
    public static Date parseWithPattern(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 解析消息时间, 无法解析时为1970-01-01 00:00:00(GMT)
     */
    public static Date parseDate(String time) {
        return new Date(toMillis(time));
    }

    /**
     * 消息时间转换为毫秒数, 为空或无法解析时返回0
     */
    public static long toMillis(String time) {
        Date date = parseWithPattern(normalize(time), MSG_TIME_PATTERN);
        return date == null ? 0 : date.getTime();
    }

    /**
     * 若干天前的此刻, 格式为17位消息时间
     */
    public static String daysAgoString(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return format(calendar.getTime(), MSG_TIME_PATTERN);
    }

    /**
     * 最后消息时间: 当前用户本地保存的最后一条消息的发送时间与传入的时间中最晚的一个.
     * @return 17位消息时间, 都没有时返回""
     */
    public static String latestDate(String... times) {
        UserInfo user = UserManager.getCurrentUser();
        String latest = normalize(ShareMsgDao.getInstance().getLatestSendTime(user.getHomeId(), user.getMobile()));
        for (String time : times) {
            String t = normalize(time);
            if (t.compareTo(latest) > 0) {
                latest = t;
            }
        }
        return latest;
    }

    /**
     * 相对今天的日期: 今天(R.string.today), 昨天(R.string.yesterday)或"MM-dd", date为null时返回""
     */
    public static String formatRelativeDay(Date date) {
        if (date == null) {
            return "";
        }
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        if (isSameDay(day, today)) {
            return ResourceHelper.getString2(R.string.today);
        }
        today.add(Calendar.DATE, -1);
        if (isSameDay(day, today)) {
            return ResourceHelper.getString2(R.string.yesterday);
        }
        return format(date, MONTH_DAY_PATTERN);
    }

    private static boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    private static String patternOf(int style) {
        switch (style) {
            case 1:
                return "yyyy-MM-dd HH:mm";
            case 4:
                return "yyyy-MM-dd";
            case 104:
                return MSG_TIME_PATTERN;
            default:
                return DEFAULT_PATTERN;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 去掉时间中的横线、空格和冒号, 并把14位或16位的时间补齐到17位
     */
    private static String normalize(String time) {
        if (time == null) {
            return "";
        }
        String t = time.replace("-", "").replace(" ", "").replace(":", "");
        if (t.length() == 14) {
            t = t + "000";
        } else if (t.length() == 16) {
            t = t + "0";
        }
        return t;
    }
}
