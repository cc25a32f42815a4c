/*
 * Formats millisecond timestamps and parses date strings with a pattern supplied by the caller,
 * building a new SimpleDateFormat for each call in the default locale and time zone.
 */
package cn.bratania.sports.plank.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String getTime(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * 按 pattern 解析日期，返回毫秒；解析失败返回 0
     */
    public static long getDateFromStr(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // 0 is the same value as the epoch itself, so callers cannot tell a parse failure from
            // that instant.
            return 0;
        }
    }
}
