/*
 * Time helpers: millisecond durations as mm:ss, Unix seconds as a date string, pattern parsing to
 * epoch milliseconds, day counts between yyyy-MM-dd dates, and a relative Chinese "time ago"
 * label. formatTimeAgo relies on parseDateTime, whose 0 failure value it then rejects.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    public static String formatDuration(long duration) {
        String time = "";

        // The cast applies before dividing, so durations beyond int range overflow. Example:
        // 125000 ms gives 125 s, so minute 2, second 5, and the result is "02:05". Minutes are not
        // capped, so 3700000 ms gives "61:40".
        int minute = (int) duration / 1000;
        minute = minute / 60;
        int second = (int) duration / 1000 % 60;

        time = (minute < 10) ? (second < 10 ? "0" + minute + ":" + "0" + second : "0" + minute + ":" + second)
                : (second < 10 ? minute + ":" + "0" + second : minute + ":" + second);

        return time;
    }

    public static String formatUnixTime(Long time) {
        // time is in seconds, hence the multiply by 1000. A value below 1 gives an empty string,
        // and null throws on unboxing.
        if (1 > time)
            return "";
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000));
    }


    /**
     * Returns 0 on a parse failure, which matches the epoch itself.
     */
    public static long parseDateTime(String time, String format) {
        long epoch = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        try {
            epoch = simpleDateFormat.parse(time)
                    .getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return epoch;
    }

    public static long daysBetween(String smdate, String bdate) {
        long cha = 0;
        long days = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // UTC avoids daylight-saving shifts, so whole days divide evenly.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date d1 = sdf.parse(smdate);
            Date d2 = sdf.parse(bdate);
            cha = d2.getTime() - d1.getTime();
            days = cha / (1000 * 60 * 60 * 24);
            // hours, minutes and ss feed only the printed line below.
            long hours = (cha % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (cha % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60) / (1000 * 60);
            long ss = (cha % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60) % (1000 * 60) / (1000);

            System.out.println("時間相差：" + days + "天" + hours + "小時" + minutes + "分鐘" + ss + "秒。");
            // Same-day dates give 1 instead of 0. A bdate earlier than smdate gives 0. Example:
            // dates three days apart give 3.
            if (days < 1) {
                if (days == 0) {
                    days = 1;
                } else {
                    days = 0;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }


    public static String formatTimeAgo(String value) {
        // Text with a dash or colon after its first character is parsed as a date-time. Other text
        // goes to Long.valueOf, which throws on non-digits.
        if (5 > value.length())
            return "";
        long timeStamp;
        if (0 < value.indexOf("-") || 0 < value.indexOf(":"))
            timeStamp = parseDateTime(value, "yyyy-MM-dd HH:mm:ss");
        else
            timeStamp = Long.valueOf(value);//時間戳
        // Values below 1e9, including the 0 from a failed parse, give an empty string.
        if (1000000000 > timeStamp)
            return "";


        // Values below 1e12 are taken as seconds and scaled to milliseconds.
        if (1000000000000L > timeStamp)
            timeStamp *= 1000;
        StringBuffer sb = new StringBuffer();
        long difference = System.currentTimeMillis() - timeStamp;
        // Integer division happens before ceil for seconds, but the larger units round up.
        // Example: 90 s gives minute ceil(1.5)=2, hour 1, day 1, so the label is 2 minutes ago. A
        // future time gives non-positive values and the "just now" text.
        long second = (long) Math.ceil(difference / 1000);
        long minute = (long) Math.ceil(difference / 60 / 1000f);
        long hour = (long) Math.ceil(difference / 60 / 60 / 1000f);
        long day = (long) Math.ceil(difference / 24 / 60 / 60 / 1000f);
        if (day - 1 > 0) {
            sb.append(day + "天");
        } else if (hour - 1 > 0) {
            if (hour >= 24) {
                sb.append("1天");
            } else {
                sb.append(hour + "小時");
            }
        } else if (minute - 1 > 0) {
            // minute is 60 only between 59 and 60 minutes, when hour is still 1. That case is
            // shown as one hour.
            if (minute == 60) {
                sb.append("1小時");
            } else {
                sb.append(minute + "分鐘");
            }
        } else if (second - 1 > 0) {
            if (second == 60) {
                sb.append("1分鐘");
            } else {
                sb.append(second + "秒");
            }
        } else {
            sb.append("剛剛");
        }
        // Every label except "just now" gets the "ago" suffix.
        if (!sb.toString()
                .equals("剛剛")) {
            sb.append("前");
        }

        return sb.toString();
    }


}
