/*
 * Date and duration helpers built on local midnight: getDate truncates a timestamp to 00:00 in the
 * default time zone, and the day, week and date-list methods are built on it. The formatting
 * methods split a millisecond duration into hours, minutes, seconds or hundredths. They render the
 * parts either as clock text or with Chinese unit suffixes. getDateString compares a timestamp
 * with the current time to choose relative or absolute wording. All members are static and no
 * state is kept between calls.
 */
package cn.bratania.sports.plank.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DateUtil {
    public static final long TEN_SENCOND = 10 * 1000;
    public static final long ONE_MINUTE = 60 * 1000;
    /**
     * A fixed 24 hours; the day arithmetic below steps back or forward by this amount rather than
     * by calendar days.
     */
    public static final long ONE_DAY = 24 * 60 * ONE_MINUTE;

    public static final long COUNT_DOWN_MAX_COUNT = 7 * 60 * ONE_MINUTE;

    public static final long COUNT_DOWN_D = 15 * 1000;
    public static final long COUNT_DOWN_INTERVAL = 10;

    /**
     * Clears hour, minute, second and millisecond in the default time zone, so 14:30:05 on a day
     * becomes 00:00:00 of that same day.
     */
    public static long getDate(long dateTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTime);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 找到今天的零时刻
     */
    public static long getCurDate() {
        return getDate(System.currentTimeMillis());
    }

    @SuppressLint("SimpleDateFormat")
    public static String dateToString(long date) {
        return dateToString(date, "yyyy-MM-dd");
    }

    public static String dateToString(long date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(date));
    }

    /**
     * Builds up to size midnights ending today, oldest first because each earlier day is inserted
     * at the front; size 3 gives [today minus 2 days, today minus 1 day, today], and size 0 gives
     * an empty list.
     */
    public static List<Long> getDates(int size) {
        List<Long> dates = new LinkedList<Long>();
        long curDate = getCurDate();
        for (int i = 0; i < size; i++) {
            long date = curDate - i * ONE_DAY;
            // Stops before adding a timestamp earlier than the epoch.
            if (date < 0)
                break;
            dates.add(0, date);
        }
        return dates;
    }

    @SuppressLint("DefaultLocale")
    public static String longToTimeMSs(long time) {
        // Example: 83456 ms gives m=1, s=23, hundredths=45, so "01:23.45"; minutes are not wrapped
        // at 60.
        int m = (int) (time / ONE_MINUTE);
        int s = (int) ((time % ONE_MINUTE) / 1000);
        int hundredths = (int) ((time % 1000) / 10);
        return String.format("%02d:%02d.%02d", m, s, hundredths);
    }

    public static String longToTimeHM(long time) {
        String t = "";
        int h = (int) (time / 3600000);
        int m = (int) ((time % 3600000) / ONE_MINUTE);
        int s = (int) ((time % ONE_MINUTE) / 1000);
        // Below one hour the text shows minutes and seconds; from one hour on, seconds are
        // dropped, so 3725000 ms gives "01时02分".
        if (h < 1)
            t = String.format("%02d分%02d秒", m, s);
        else
            t = String.format("%02d时%02d分", h, m);
        return t;
    }

    public static String longToTimeMS(long time) {
        int m = (int) (time / ONE_MINUTE);
        int s = (int) ((time % ONE_MINUTE) / 1000);
        return String.format("%02d:%02d", m, s);
    }

    public static String longToTimeString(long time) {
        String t = "";
        int m = (int) (time / ONE_MINUTE);
        int s = (int) ((time % ONE_MINUTE) / 1000);
        // 90000 ms gives "1分30秒", 45000 ms gives "45秒", a whole 120000 ms gives "2分钟", and
        // anything under one second gives "0秒".
        if (m != 0)
            t += m + "分";
        if (s != 0
                ) {
            t += s + "秒";
        } else {
            if (m == 0) {
                t = "0秒";
            } else {
                t += "钟";
            }
        }
        return t;
    }

    public static String longToTimeStringHMS(long time) {
        String t = "";
        // Hours are not wrapped at 24; 3725000 ms gives h=1, m=2, s=5, so "01:02:05".
        int h = (int) (time / ONE_MINUTE / 60);
        int m = (int) (time / ONE_MINUTE % 60);
        int s = (int) ((time % ONE_MINUTE) / 1000);
        if (h < 10) {
            t += "0" + h + ":";
        } else {
            t += h + ":";
        }
        if (m < 10) {
            t += "0" + m + ":";
        } else {
            t += m + ":";
        }
        if (s < 10) {
            t += "0" + s;
        } else {
            t += s;
        }
        return t;
    }

    /**
     * 得到一天的起始日期。
     */
    public static Date getDay(Date date) {
        return new Date(getDate(date.getTime()));
    }

    /**
     * 得到一天的起始日期。
     */
    public static Date getNextDay(Date date) {
        // Adds a fixed 24 hours before truncating, so the result is the following midnight.
        return new Date(getDate(date.getTime() + ONE_DAY));
    }

    /**
     * 得到一天的起始日期。
     */
    public static Date getPreDay(Date date) {
        return new Date(getDate(date.getTime() - ONE_DAY));
    }

    /**
     * 判断是不是同一天。
     */
    public static boolean isSameDay(Date date1, Date date2) {
        // Two dates match when they truncate to the same local midnight, whatever their time of
        // day.
        return getDay(date1).getTime() == getDay(date2).getTime();
    }

    public static Date getMonthAgo() {
        // Goes back 29 days, so this day together with today spans 30 calendar days.
        return new Date(DateUtil.getCurDate() - ONE_DAY * 29);
    }

    /**
     * 取周的起始日期
     */
    public static Date getWeekStart() {
        Calendar calendar = Calendar.getInstance();
        // Moves to the Sunday of the current week as the default Calendar defines the week,
        // keeping the current time of day; isInThisWeek truncates it to midnight before comparing.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return calendar.getTime();
    }

    public static boolean isInThisWeek(Date date) {
        return date.getTime() >= getDay(getWeekStart()).getTime();
    }

    public static String getDateString(long time) {
        String pT = DateUtil.dateToString(time, "yyyy-MM-dd");
        String cT = DateUtil.dateToString(System.currentTimeMillis(), "yyyy-MM-dd");
        String[] pts = pT.split("-");
        String[] cts = cT.split("-");

        // Relative wording is tried only when year and month both match, so a time on the last day
        // of the previous month falls through to the absolute date.
        if (pts[0].equals(cts[0]) && pts[1].equals(cts[1])) {
            long diffSeconds = System.currentTimeMillis() / 1000 - time / 1000;
            String suffix;
            if (pts[2].equals(cts[2])) {
                // A negative difference means the time lies in the future, so the sign is flipped
                // and the suffix changes; 150 seconds in the past gives "2分钟前".
                if (diffSeconds < 0) {
                    suffix = "后";
                    diffSeconds = -diffSeconds;
                } else {
                    suffix = "前";
                }
                return diffSeconds < 60 ? (diffSeconds + "秒" + suffix) : (diffSeconds < 3600 ? (diffSeconds / 60 + "分钟" + suffix) : diffSeconds / 3600 + "小时" + suffix);
            } else {
                // Day-of-month differences of 1 or 2 map to yesterday and the day before; any
                // other difference falls through to the absolute date.
                if (Integer.parseInt(cts[2]) - Integer.parseInt(pts[2]) == 1) {
                    return "昨天";
                } else if (Integer.parseInt(cts[2]) - Integer.parseInt(pts[2]) == 2) {
                    return "前天";
                }
            }
        }

        // The year is shown only when it differs from the current year.
        return (!pts[0].equals(cts[0]) ? dateToString(time, "yyyy年MM月dd日")
                : dateToString(time, "MM月dd日"));
    }
}
