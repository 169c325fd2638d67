package com.velleza.smartrobot.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期时间滚轮：在给定的容器里横向排出 年、月、日（{@link #date}）与 时、分（{@link #hour}、{@link #min}）滚轮。
 * 默认选中当前时间；可限制可选的最大日期（setMaxYear/Month/Day，月份从 1 开始）。
 */
public class DateTimePicker {

    public final DateWheels date;
    public final WheelPicker hour;
    public final WheelPicker min;

    private final ViewGroup container;
    private boolean created;
    private boolean showDate = true;
    private boolean showTime = true;
    private int maxYear;
    private int maxMonth;
    private int maxDay;

    /** 年月日三个滚轮 */
    public class DateWheels {
        public final WheelPicker year;
        public final WheelPicker month;
        public final WheelPicker day;
        private int yearStart = 1900;
        private int yearEnd = Calendar.getInstance().get(Calendar.YEAR) + 50;

        DateWheels(Context context) {
            year = new WheelPicker(context);
            month = new WheelPicker(context);
            day = new WheelPicker(context);
        }

        public void setYearEnd(int yearEnd) {
            int selected = getCurYear();
            this.yearEnd = yearEnd;
            year.setData(numbers(yearStart, yearEnd, false));
            selectYear(selected);
            refreshDays();
        }

        int getCurYear() {
            return yearStart + year.getCurrentItemPosition();
        }

        void selectYear(int value) {
            year.setSelectedItemPosition(Math.max(0, Math.min(value, yearEnd) - yearStart));
        }
    }

    private DateTimePicker(ViewGroup container) {
        this.container = container;
        Context context = container.getContext();
        date = new DateWheels(context);
        hour = new WheelPicker(context);
        min = new WheelPicker(context);
        WheelPicker.OnItemSelectedListener refresher = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                refreshDays();
            }
        };
        date.year.setOnItemSelectedListener(refresher);
        date.month.setOnItemSelectedListener(refresher);
    }

    /** 在容器中建好滚轮 */
    public static DateTimePicker init(ViewGroup container) {
        DateTimePicker picker = new DateTimePicker(container);
        picker.create();
        return picker;
    }

    public boolean isCreated() {
        return created;
    }

    /** 把滚轮放进容器、填好数据并选中当前时间 */
    public void create() {
        container.removeAllViews();
        WheelPicker[] wheels = {date.year, date.month, date.day, hour, min};
        for (WheelPicker wheel : wheels) {
            if (container instanceof LinearLayout) {
                container.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            } else {
                container.addView(wheel);
            }
        }
        date.year.setData(numbers(date.yearStart, date.yearEnd, false));
        hour.setData(numbers(0, 23, true));
        min.setData(numbers(0, 59, true));
        created = true;
        setDate(new Date());
        applyVisibility();
    }

    public DateTimePicker setShowDate(boolean showDate) {
        this.showDate = showDate;
        applyVisibility();
        return this;
    }

    public DateTimePicker setShowTime(boolean showTime) {
        this.showTime = showTime;
        applyVisibility();
        return this;
    }

    public DateTimePicker setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        refreshDays();
        return this;
    }

    public DateTimePicker setMaxMonth(int maxMonth) {
        this.maxMonth = maxMonth;
        refreshDays();
        return this;
    }

    public DateTimePicker setMaxDay(int maxDay) {
        this.maxDay = maxDay;
        refreshDays();
        return this;
    }

    public void setDate(Date value) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        date.selectYear(calendar.get(Calendar.YEAR));
        refreshDays();
        date.month.setSelectedItemPosition(calendar.get(Calendar.MONTH));
        refreshDays();
        date.day.setSelectedItemPosition(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        hour.setSelectedItemPosition(calendar.get(Calendar.HOUR_OF_DAY));
        min.setSelectedItemPosition(calendar.get(Calendar.MINUTE));
    }

    /** 当前所选的日期时间（秒为 0） */
    public Date getCurDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date.getCurYear(), date.month.getCurrentItemPosition(),
                date.day.getCurrentItemPosition() + 1, getCurHour(), getCurMin(), 0);
        return calendar.getTime();
    }

    public int getCurHour() {
        return hour.getCurrentItemPosition();
    }

    public int getCurMin() {
        return min.getCurrentItemPosition();
    }

    private void applyVisibility() {
        int dateVisibility = showDate ? View.VISIBLE : View.GONE;
        int timeVisibility = showTime ? View.VISIBLE : View.GONE;
        date.year.setVisibility(dateVisibility);
        date.month.setVisibility(dateVisibility);
        date.day.setVisibility(dateVisibility);
        hour.setVisibility(timeVisibility);
        min.setVisibility(timeVisibility);
    }

    /** 按所选年月与最大日期重排月、日滚轮的数据，超出时选中可选的最后一项 */
    private void refreshDays() {
        if (!created) {
            return;
        }
        int year = date.getCurYear();
        if (maxYear > 0 && year > maxYear) {
            date.selectYear(maxYear);
            year = maxYear;
        }
        boolean atMaxYear = maxYear > 0 && year == maxYear;
        int months = atMaxYear && maxMonth > 0 ? maxMonth : 12;
        int month = Math.min(date.month.getCurrentItemPosition(), months - 1);
        if (date.month.getData().size() != months) {
            date.month.setData(numbers(1, months, true));
        }
        date.month.setSelectedItemPosition(month);

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (atMaxYear && maxMonth > 0 && month == maxMonth - 1 && maxDay > 0) {
            days = Math.min(days, maxDay);
        }
        int day = Math.min(date.day.getCurrentItemPosition(), days - 1);
        if (date.day.getData().size() != days) {
            date.day.setData(numbers(1, days, true));
        }
        date.day.setSelectedItemPosition(day);
    }

    private static List<String> numbers(int from, int to, boolean twoDigits) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(twoDigits ? String.format("%02d", i) : String.valueOf(i));
        }
        return list;
    }
}
