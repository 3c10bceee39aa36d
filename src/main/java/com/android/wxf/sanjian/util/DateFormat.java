/*
 * Converts between epoch milliseconds and date text, builds relative-time labels such as "3分钟前",
 * breaks durations into day, hour, minute and second parts, and derives an age in years and
 * months. Most methods create a fresh SimpleDateFormat per call in the default locale and time
 * zone, so the same millis can print differently on devices in different zones. The parse methods
 * feed parseTimestampToString, and getAge alone uses the three shared static formatters declared
 * near the end.
 */
package com.android.wxf.sanjian.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormat {


    /**
     * yyyy年MM月dd日
     */
    public static final String YEAR_MOUTH_DAY="yyyy年MM月dd日";
    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms in one day.
     */
    public static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    private static final long SECOND_MILLIS = 1000L;

    /**
     * 详细时间显示格式
     */
    private static final String DETAIL_TIME="yyyy-MM-dd HH:mm:ss";

    /**
     * 获取yyyy-mm-dd格式的时间 如2012-08-15
     */
    public static String getDateYYYYMMDD(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(time));
    }

    /**
     * 获取yyyyMMdd格式的时间 如20120815
     */
    public static String getDateYYYYMMDD2(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(new Date(time));
    }

    /**
     * 获取yyyy-mm-dd hh:mm:ss格式的时间 如2012-08-15 12:56:36
     */
    public static String getDateYYYYMMDDhhmmss(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(time));
    }

    /**
     * 获取yyyy-mm格式的时间 如2012-08
     */
    public static String getDateYYYYMM(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(new Date(time));
    }

    /**
     * 获取yyyy-mm-dd hh:mm格式的时间 如2012-08-15 12:56
     */
    public static String getDateYYYYMMDDhhmm(long time, int interval) {
        // The int interval is widened to long before multiplying, so the shift cannot overflow;
        // e.g. interval 30 adds 1,800,000 ms, and a negative interval moves the time backwards.
        long interval_time = interval * MINUTE_MILLIS;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(time + interval_time));
    }

    /**
     * 获取yyyyMMddHHmmss格式的时间 如20120815125636
     */
    public static String getDateyyyyMMddHHmmss(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date(time));
    }

    /**
     * 获取yyyyMMddHHmmssSSS格式的时间 如20120815125636888
     */
    public static String getDateYYYYMMDDhhmmssSSS(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return sdf.format(new Date(time));
    }

    /**
     * Joins the date part of day with caller-supplied time text, e.g. "2012-08-15" + " " + "12:56"
     * gives "2012-08-15 12:56"; hhmm is not checked.
     */
    public static String getDateYYYYMMDDhhmm(long day, String hhmm) {
        String times = getDateYYYYMMDD(day);
        times = times + " " + hhmm;
        return times;
    }

    public static String getDatehhmm(String dateStr) {
        // Null or strings of at most 10 characters come back unchanged.
        if (dateStr == null || dateStr.length() <= 10) {
            return dateStr;
        }
        // Keeps everything from index 10, so "2016-09-26 12:00:00" yields " 12:00:00", with the
        // leading space and the seconds.
        return dateStr.substring(10);
    }

    /**
     * 获取时间戳
     */
    public static long getDateTimeMillis(String timeStr) {
        // Stays 0 when parsing fails, so callers can't tell an unparsable string from the epoch
        // itself.
        long time = 0;
        //例如：timeStr=2016-09-26 12:00:00
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 注意月份是MM
        Date date = null;
        try {
            date = sdf.parse(timeStr);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
    /**
     * Produces the same yyyy-MM-dd text as getDateYYYYMMDD.
     */
    public static String getDataMMdd(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(new Date(time));
    }
    /**
     * 将时间字符串转换为相对时间描述，如 3分钟前
     */
    public static String getDateTimeMillis2(String timeStr) {
        long time = 0;
        //例如：timeStr=2016-09-26 12:00:00
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 注意月份是MM
        Date date;
        try {
            date = sdf.parse(timeStr);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // After a failed parse time is still 0, which parseTimestampToString turns into "不久前".
        return parseTimestampToString( time);
    }

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**** 按指定格式获取系统时间 ****/
    public String getNowTime(String dateformat) {
        Date now = new Date();
        // 可以方便地修改日期格式
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateformat);
        return dateFormat.format(now);
    }

    /**
     * createTime is subtracted directly from currentTimeMillis, so it must be in milliseconds.
     */
    public static String parseTimestampToString(long createTime) {
        long nowL=System.currentTimeMillis();
        Log.d("TimeUtils","当前系统时间戳 毫秒数=="+nowL);
        Log.d("TimeUtils","返回的时间戳秒数=="+createTime);
            // 0 is treated as unknown rather than as the epoch, giving "不久前".
            if (createTime == 0) {
                return "不久前";
            }
            long during1 = nowL - createTime;
        Log.d("TimeUtils","距离当前时间毫秒数=="+during1);
        // Whole minutes, rounded toward zero; a time in the future or under a minute old gives 0
        // or less and so "刚刚".
        long during2=during1/1000/60;
        Log.d("TimeUtils", "距离现在间隔时间 分钟数==" + during2);
        if (during2 <= 0) {
                return "刚刚";
            }
        if (during2 < 60) {
            return during2 + "分钟前";
        }
        // Each step divides the previous unit and rounds down: 4,320 minutes becomes 72 hours,
        // then 3 days, giving "3天前".
        during2 = during2 / 60;
        if (during2 < 24) {
            return during2 + "小时前";
        }
        during2 = during2 / 24;
        if (during2 < 30) {
            return during2 + "天前";
        }
        // A month is counted as 30 days and a year as 12 such months, so 400 days gives 13 months
        // and then "1年前".
        during2 = during2 / 30;
        if (during2 < 12) {
            return during2 + "月前";
        }
        during2 = during2 / 12;
        return during2 + "年前";
    }

    /**
     * A malformed pattern makes the SimpleDateFormat constructor throw IllegalArgumentException,
     * which dateToString catches.
     */
    private static SimpleDateFormat getDateFormat(String pattern) throws RuntimeException {
        return new SimpleDateFormat(pattern);
    }

    /**
     * 日期转换成字符串
     *
     * @param date
     * @param format
     * @return str
     */
    public static String dateToString(Date date, String format) {
        // Stays null for a null date or a pattern that fails to build.
        String strDate = null;
        try {
            if (date != null) {
                strDate = getDateFormat(format).format(date);
            }
        } catch (Exception e) {

        }
        return strDate;
    }

    /**
     * 计算两段时间之间的时间差,返回时间差
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static long getTimeSpace(String startTime, String endTime) {
        // Both strings must be decimal longs; any parse failure returns 0, the same value as two
        // equal times, and an end before the start gives a negative result.
        long timeSpace = 0L;
        try {
            long newStartTime = Long.parseLong(startTime);
            long newEndTime = Long.parseLong(endTime);
            timeSpace = (newEndTime - newStartTime);
        } catch (Exception e) {

        }
        return timeSpace;


    }

    /**
     * 获取时间戳毫秒数转换为时间字符串
     *
     * @param ms
     * @return
     */
    public static String formatTime(Long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        // 86,400,000 still fits in an Integer; the products below are computed as long because
        // day, hour and minute are Long.
        Integer dd = hh * 24;

        Long day = ms / dd;
        Long hour = (ms - day * dd) / hh;
        Long minute = (ms - day * dd - hour * hh) / mi;
        Long second = (ms - day * dd - hour * hh - minute * mi) / ss;

        StringBuffer sb = new StringBuffer();
        // Zero units are left out: 90,061,000 ms gives "1天1小时1分1秒", 3,600,000 gives "1小时", and
        // anything under one second gives "".
        if (day > 0) {
            sb.append(day + "天");
        }
        if (hour > 0) {
            sb.append(hour + "小时");
        }
        if (minute > 0) {
            sb.append(minute + "分");
        }
        if (second > 0) {
            sb.append(second + "秒");
        }
        return sb.toString();
    }

    /*
     * 只显示最大的时间单位
     * */
    public static String formatTime2(Long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        Long day = ms / dd;
        Long hour = (ms - day * dd) / hh;
        Long minute = (ms - day * dd - hour * hh) / mi;
        Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        // Returns only the largest non-zero unit, so 90,061,000 ms gives "1天"; under one second
        // falls through to "0秒".
        if (day > 0) {
            return day + "天";
        }
        if (hour > 0) {
            return hour + "小时";
        }
        if (minute > 0) {
            return minute + "分";
        }
        return second + "秒";
    }

    /**
     * Shared by getAge only; they hold the default time zone from when the class was loaded.
     */
    private static SimpleDateFormat formatY = new SimpleDateFormat("yyyy");
    private static SimpleDateFormat formatM = new SimpleDateFormat("MM");
    private static SimpleDateFormat formatD = new SimpleDateFormat("dd");

    /**
     * 根据出生日期得到年龄  xxx周岁xxx个月
     */
    public static String getAge(Date birthDate) {
        // A null birth date yields "0岁", unlike the "周岁" suffix of every other result.
        if (birthDate == null) {
            return "0岁";
        }
        Calendar mycalendar = Calendar.getInstance();// 获得系统当前时间
        String Year = formatY.format(birthDate);
        int mCurrentYear = mycalendar.get(Calendar.YEAR);// 获得当前年份
        String Month = formatM.format(birthDate);
        int mCurrentMonth = mycalendar.get(Calendar.MONTH) + 1;// 获得当前月份
        // 月份从0-11，+1
        int age = mCurrentYear - Integer.parseInt(Year);
        int month = mCurrentMonth - Integer.parseInt(Month);
        // With birth month 5 and current month 3 the month is -2, so age drops to 9 and, since
        // month ≤ 0, the result is "9周岁" without a month count.
        if (month < 0) {
            age--;
        }
        // A birth date in a later year than now gives "0周岁".
        if (age < 0) {
            return "0周岁";
        }
        if (month <= 0)
            return age + "周岁";
        else
            return age + "周岁" + month + "个月";

    }
}
