/*
 * Turns a millisecond timestamp into a Chinese relative label (just now, minutes, hours, days or
 * months ago), or a yyyy-MM-dd date for future times and anything roughly a year or more old.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public static String formatRelativeTime(long timestamp) {
        long now = System.currentTimeMillis();
        long diff = now - timestamp;

        if (diff < 0) {
            // 未来时间，直接返回日期
            return dateFormat.format(timestamp);
        }

        long seconds = diff / 1000;
        // Anything up to and including 60 seconds counts as just now, so 61 s is the first
        // one-minute label.
        if (seconds <= 60) {
            return "刚刚";
        }

        long minutes = seconds / 60;
        if (minutes < 60) {
            // In this branch diff is under an hour, so the remainder leaves it unchanged and the
            // result equals minutes; for example, 150000 ms gives 2.
            return (int) (diff % (1000 * 60 * 60) / (1000 * 60)) + "分钟前";
        }

        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }

        long days = hours / 24;
        if (days < 30) {
            return days + "天前";
        }

        // Months are 30-day blocks: 59 days gives 1 month, and from 360 days, where months reaches
        // 12, the date is shown instead.
        long months = days / 30;
        if (months < 12) {
            return months + "个月前";
        }

        // 其余情况显示日期

        if (timestamp > 0) {
            try {
                return dateFormat.format(timestamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dateFormat.format(timestamp);
    }

}
