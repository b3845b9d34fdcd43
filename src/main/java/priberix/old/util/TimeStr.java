/*
 * Every method builds its own SimpleDateFormat with the US locale. Digits therefore don't depend
 * on the device locale, and no formatter is shared between threads.
 */
package priberix.old.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shortens the API's "yyyy-MM-dd HH:mm:ss" times for display. A time in another form is shown as
 * it is.
 */
public class TimeStr {
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    /**
     * "2013-05-01 18:30:00" gives "2013-05-01 18:30".
     */
    public static String getFullTime(String time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * "2013-05-01 18:30:00" gives "05-01 18:30".
     */
    public static String getTime(String time) {
        return format(time, "MM-dd HH:mm");
    }

    /**
     * Formats in the device's default time zone, in the same full form that the shortening methods
     * parse.
     */
    public static String getJavaFullTime(long millis) {
        return new SimpleDateFormat(FULL, Locale.US).format(new Date(millis));
    }

    private static String format(String time, String pattern) {
        try {
            // parse reads from the start and may ignore trailing text, so only input without a
            // parsable full-time prefix comes back unchanged.
            return new SimpleDateFormat(pattern, Locale.US).format(new SimpleDateFormat(FULL, Locale.US).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
