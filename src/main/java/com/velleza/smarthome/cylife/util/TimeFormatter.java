/*
 * Turns a millisecond timestamp into a localized label. Within the past hour it says "now" or
 * gives minutes ago; otherwise it fills a string template whose [Time], [A_P], [Week], [Month],
 * [Day] and [Year] tokens are replaced according to how far the date lies from today.
 * shortDescribe picks abbreviated or full week and month names, and clock times use 12-hour values
 * plus a day-period word.
 */
package com.velleza.smarthome.cylife.util;

import android.content.Context;
import android.text.TextUtils;

import com.velleza.smarthome.cylife.R;

import java.util.Calendar;

public class TimeFormatter {

  public static String formatTime(Context context, long time, boolean shortDescribe) {
    // Both arrays are indexed directly, weeks by DAY_OF_WEEK - 1 (Sunday first) and months by
    // MONTH (January = 0), so they need at least 7 and 12 entries.
    String weeks[] = context.getResources().getStringArray(shortDescribe ? R.array.weeks_abbreviation : R.array.weeks);
    String months[] = context.getResources().getStringArray(shortDescribe ? R.array.months_abbreviation : R.array.months);
    Calendar nowCal = Calendar.getInstance();
    Calendar timeCal = Calendar.getInstance();
    timeCal.setTimeInMillis(time);
    long diff = nowCal.getTimeInMillis() - time;
    // Future times (negative diff) and anything over one hour old take this branch: 90 minutes ago
    // gives 5,400,000, above 3,600,000.
    if (diff < 0 || diff > 60 * 60 * 1000) {
      String tPlaceholder = context.getString(R.string.format_date_time);
      String TPlaceholder = context.getString(R.string.format_year_date_time);
      String TdPlaceholder = context.getString(R.string.format_month_date_time);
      String TdWPlaceholder = context.getString(R.string.format_week_date_time);
      String ap = "";
      int hour = timeCal.get(Calendar.HOUR_OF_DAY);
      // Periods: 0–5 early morning, 6–11 morning, 12 noon, 13–17 afternoon, 18–23 night.
      if (hour >= 0 && hour < 6) {
        ap = context.getString(R.string.format_early_morning);
      } else if (hour >= 6 && hour < 12) {
        ap = context.getString(R.string.format_morning);
      } else if (hour == 12) {
        ap = context.getString(R.string.format_noon);
      } else if (hour > 12 && hour < 18) {
        ap = context.getString(R.string.format_afternoon);
      } else if (hour >= 18) {
        ap = context.getString(R.string.format_night);
      }
      // If the chosen resource string is empty, morning is used before 12 and afternoon from 12
      // on.
      if (TextUtils.isEmpty(ap))
        ap = context.getString(hour < 12 ? R.string.format_morning : R.string.format_afternoon);
      // 12-hour conversion: 13 becomes 1, 0 becomes 12, and 12 goes to 0 and back to 12.
      if (hour >= 12) {
        hour -= 12;
      }
      if (hour == 0)
        hour = 12;
      boolean sameYear = nowCal.get(Calendar.YEAR) == timeCal.get(Calendar.YEAR);
      int timeMon = timeCal.get(Calendar.MONTH);
      String t = String.format("%02d:%02d", hour, timeCal.get(Calendar.MINUTE));
      int timeDay = timeCal.get(Calendar.DAY_OF_MONTH);
      int nMon = nowCal.get(Calendar.MONTH);
      if (sameYear) {
        if (nMon == timeMon) {
          // Same month only, so 0 is today, 1 is yesterday, and a later day this month is negative
          // and falls to default.
          int dDay = nowCal.get(Calendar.DAY_OF_MONTH) - timeCal.get(Calendar.DAY_OF_MONTH);
          switch (dDay) {
            case 0:
              return tPlaceholder.replace("[Time]", t).replace("[A_P]", ap);
            case 1:
              return TdWPlaceholder.replace("[Week]", context.getString(R.string.yesterday)).replace("[Time]", t).replace("[A_P]", ap);
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
              // For two to six days back, the weekday name is used only when both dates share
              // WEEK_OF_MONTH under the default locale's week rules.
              int w = timeCal.get(Calendar.WEEK_OF_MONTH);
              int nw = nowCal.get(Calendar.WEEK_OF_MONTH);
              if (w == nw) {
                int dinw = timeCal.get(Calendar.DAY_OF_WEEK);
                return TdWPlaceholder.replace("[Week]", weeks[dinw - 1]).replace("[Time]", t).replace("[A_P]", ap);
              } else
                return TdPlaceholder.replace("[Month]", months[timeMon]).replace("[Day]", String.valueOf(timeDay)).replace("[Time]", t).replace("[A_P]", ap);
            default:
              return TdPlaceholder.replace("[Month]", months[timeMon]).replace("[Day]", String.valueOf(timeDay)).replace("[Time]", t).replace("[A_P]", ap);
          }
        } else {
          // Yesterday across a month boundary, such as the 31st viewed on the 1st, gets a
          // month-day label here, not "yesterday".
          return TdPlaceholder.replace("[Month]", months[timeMon]).replace("[Day]", String.valueOf(timeDay)).replace("[Time]", t).replace("[A_P]", ap);
        }
      } else {
        // A different calendar year adds the year, even for late last night viewed just after
        // midnight on January 1.
        return TPlaceholder.replace("[Year]", String.valueOf(timeCal.get(Calendar.YEAR)))
            .replace("[Month]", months[timeMon]).replace("[Day]", String.valueOf(timeDay)).replace("[Time]", t).replace("[A_P]", ap);
      }
    } else {
      // Up to 60,000 ms inclusive counts as now.
      if (diff <= 60 * 1000) {
        return context.getString(R.string.format_now);
      } else {
        String ts = context.getString(R.string.format_minute_ago);
        // Integer division floors: 119 seconds gives 1 minute; the template needs a specifier that
        // accepts a long, such as %d.
        return String.format(ts, diff / (60 * 1000));
      }
    }
  }
}
