package com.callalin.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class NXDateUtil {
    private NXDateUtil() {
    }

    /**
     * Adds hours to a date written in the pattern and writes it back in the same pattern; the
     * shift is plain arithmetic, read and written in UTC. A null date means now (in UTC), and an
     * unreadable one comes back unchanged.
     */
    public static String changeHour(String date, String pattern, int hours) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (date != null) {
            try {
                calendar.setTime(format.parse(date));
            } catch (ParseException e) {
                return date;
            }
        }
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return format.format(calendar.getTime());
    }

    /** The date in the device's time zone. */
    public static String formattedDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String getCurrentTimeFormat(String pattern) {
        return formattedDate(new Date(), pattern);
    }

    public static String getCurrentTimeWithTimeZoneFormat(String pattern, String timeZoneId) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date());
    }
}
