/*
 * Date, time and number helpers: per-thread date formatters, day counts relative to today, amount
 * formatting, reordering dotted dates, and random ID generation. daysFromToday depends on
 * DisplayUtils for today's date and for the day arithmetic.
 */
package sg.com.m1.m1eload.utils;

import android.annotation.SuppressLint;

import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
public final class DateUtils {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance. initialValue
     * creates it on that thread's first get().
     */
    public static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @SuppressWarnings("unused")
        protected SimpleDateFormat createDateTimeFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createDateTimeFormat();
        }
    };

    public static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @SuppressWarnings("unused")
        protected SimpleDateFormat createDateFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat();
        }
    };

    public static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>() {
        @SuppressWarnings("unused")
        protected SimpleDateFormat createTimeFormat() {
            return new SimpleDateFormat("HH:mm:ss");
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createTimeFormat();
        }
    };



    /**
     * Parses the argument and today's date with the same yyyy-MM-dd pattern, then returns today
     * minus that date in whole days. A date three days ago gives 3, and tomorrow gives -1.
     */
    public static int daysFromToday(String dateString)
    {
        int days = 0;
        Date dateStart=null;
        Date dateEnd=null;
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
        try {
            dateStart = myFmt.parse(dateString);
            dateEnd = myFmt.parse(DisplayUtils.getTodayDate());
        } catch (ParseException e) {
              e.printStackTrace();
        }
        days = DisplayUtils.daysBetween(dateStart,dateEnd);
        return days;
    }

    /**
     * Format amount
     *
     * @param amount
     *          The amount to be formatted
     * @return The formatted amount
     */

    public static String formatAmount(double amount) {
        // NumberFormat for Locale.CHINA uses "." as the decimal point, "," for grouping and at
        // most three fraction digits, so the output can only contain the "." checked below.
        NumberFormat nf = NumberFormat.getInstance(Locale.CHINA);
        String value = "";
         value = nf.format(amount);

        // Integral values have no "." and pass through unchanged, for example 12.0 gives "12". For
        // 12.5 the fraction ".5" has length 2, so a 0 is appended, giving "12.50". For 1234.567
        // the result stays "1,234.567".
        if (value.contains(".")) {
            int intIndex = value.indexOf(".");
            String stringCheckDigit = value.substring(intIndex,
                    value.length()); // .99
            boolean blnHasDecimalDigit = false;
            // This loop only sets the flag when the fraction part has at least one character after
            // the dot.
            for (int i = 0; i < stringCheckDigit.length(); i++) {
                if (i != 0) {
                    blnHasDecimalDigit = true;
                }
            }
            if (blnHasDecimalDigit) {
                if (stringCheckDigit.length() <= 2) {
                    value = value.substring(0, value.length()) + "0";
                } else {
                    value = value.substring(0, value.length());
                }
            } else {
                value = value.substring(0, value.indexOf("."));
            }
        }
        return value;
    }
    /**
     * Format the current time as a String according to the given Format
     * pattern. If it fails null will be returned.
     *
     * @param pattern
     *          the format pattern
     * @return the formatted current time, or null
     */
    public static String formatCurrentTime(final String pattern) {
        // An invalid pattern throws inside the try, is caught, and the method returns null.
        String formattedTime = null;
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            final Calendar calendar = new GregorianCalendar();
            formattedTime = sdf.format(calendar.getTime());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return formattedTime;
    }
    private static final long MILLISECOND = 1000;


    /**
     * Evaluates whether specified number of seconds has elapsed based on the
     * difference between milliseconds parameter and current time in milliseconds.
     *
     * @param previousTimeInMilliseconds
     *          time in milliseconds to compare with current time
     * @return true if one second has elapsed else false
     */
    public static boolean hasSecondElapsed(final long previousTimeInMilliseconds) {
        // Math.abs makes a timestamp one second or more in the future count as elapsed as well.
        final long currentTime = System.currentTimeMillis();
        final long diffTime = Math.abs(currentTime - previousTimeInMilliseconds);

        return diffTime >= MILLISECOND;
    }
    /**
     * Reverses the three dot-separated parts of the first 10 characters and joins them with "/".
     * The rest of the string is added after a space. For example "aa.bb.cccc hh:mm" becomes
     * "cccc/bb/aa  hh:mm", with two spaces, because the remainder keeps its own leading space. The
     * input needs at least 10 characters and two dots within them.
     */
    public static String reformatDottedDate(String dated)
    {
        String d = dated.substring(0,10);
        String[] tokens = d.split("\\.");

        dated = tokens[2]+"/"+tokens[1]+"/"+tokens[0] + " "+dated.substring(10, dated.length());
        return dated;
    }

    /**
     * A random UUID string followed by a four-character suffix. If the suffix is null, string
     * concatenation appends "null".
     */
    public static String generateUniqueId() {
        return UUID.randomUUID().toString() + generateRandomSuffix();
    }

    public static String generateRandomSuffix() {
        String suffix = null;
        try {
            // If the SHA1PRNG algorithm is unavailable, the exception is caught and the method
            // returns null.
            SecureRandom gen = SecureRandom.getInstance("SHA1PRNG");
            int id = gen.nextInt(10000);
            suffix = "" + id;
            int realLen = suffix.length();

            // nextInt(10000) gives 0 to 9999, and shorter values are left-padded to four digits,
            // for example 42 becomes "0042".
            if (realLen < 4) {
                int count = 4 - realLen;
                for (int i = 1; i <= count; i++) {
                    suffix = "" + 0 + suffix;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return suffix;
    }
}
