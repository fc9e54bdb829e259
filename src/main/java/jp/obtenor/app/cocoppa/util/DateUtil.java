/*
 * Turns server date strings into display text, along with a few related calendar helpers. The
 * shared static SimpleDateFormat instances are not thread-safe, so every parse runs inside a block
 * synchronized on the formatter it uses. formatRelativeTime and formatDate first try "yyyy/MM/dd
 * HH:mm", fall back to "yyyy-MM-dd HH:mm:ss", and return "" when both fail. The other methods
 * format Unix seconds, split a yyyy-MM-dd birthday into a Birthday, test whether 13 years have
 * passed since a date, and build a default start calendar.
 */
package jp.obtenor.app.cocoppa.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.Birthday;

public class DateUtil {
    /**
     * These formatters are shared by all callers; each use must hold the formatter's own lock.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private static final SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The empty first and last entries let month numbers 1 to 12 index the array directly, so
     * getMonthName(0) returns "".
     */
    private static final String[] monthNames = { "", "Jan.", "Feb.", "Mar.", "Apr.", "May", "June", "July", "Aug.", "Sep.", "Oct.", "Nov.", "Dec.", "" };

    public static final String formatRelativeTime(String text)
    {
        if (StringUtil.isBlank(text)) {
            return "";
        }

        Date date;
        Date now;
        synchronized(dateTimeFormat) {
            try {
                // Setting the zone changes the shared formatter, so formatDate, which sets no
                // zone, parses with whatever zone the formatter currently holds.
                dateTimeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                date = dateTimeFormat.parse(text);
                now = new Date();
            } catch (ParseException e) {
                Logger.logWarning(e);
                // The ISO lock is taken while the dateTimeFormat lock is held, and formatDate
                // nests the locks in the same order.
                synchronized (isoDateTimeFormat) {
                    try {
                        isoDateTimeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                        date = isoDateTimeFormat.parse(text);
                        now = new Date();
                    } catch (ParseException e1) {
                        Logger.logWarning(e1);
                        return "";
                    }
                }
            }
        }

        String returnStr = null;
        // A negative difference means the date lies in the future, and the coming_soon text is
        // shown instead.
        long time = now.getTime() - date.getTime();
        if (time < 0) {
            final Calendar current = Calendar.getInstance();
            current.setTime(date);
            returnStr = MyApplication.getContext().getResources().getString(R.string.coming_soon);
        } else if (time < 1 * 60 * 1000) {
            long sec = time / 1000;
            returnStr = sec + MyApplication.getContext().getResources().getString(R.string.sec_ago);
        } else if (time < 60 * 60 * 1000) {
            long min = time / (60 * 1000);
            returnStr = min + MyApplication.getContext().getResources().getString(R.string.min_ago);
        } else if (time < 24 * 60 * 60 * 1000) {
            long hour = time / (60 * 60 * 1000);
            returnStr = hour + MyApplication.getContext().getResources().getString(R.string.hour_ago);
        } else {
            // From one day onward, a calendar date is shown instead of elapsed time, and the year
            // is added only when it is earlier than the current year.
            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            final Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(now);

            // The Japanese form appends year, month and day, each followed by its escaped suffix
            // character. The English form gives "Mar. 5" for the current year, and adds ". " and
            // the year for earlier years.
            if (UserPrefs.isJapanese()) {
                StringBuffer buf = new StringBuffer();
                int calYear = cal.get(Calendar.YEAR);
                if (calYear < nowCal.get(Calendar.YEAR)) {
                    buf.append(calYear).append("\u5e74");
                }
                buf.append(cal.get(Calendar.MONTH) + 1);
                buf.append("\u6708");
                buf.append(cal.get(Calendar.DAY_OF_MONTH));
                buf.append("\u65e5");
                returnStr = buf.toString();
            } else {
                StringBuffer buf = new StringBuffer();
                buf.append(getMonthName(cal.get(Calendar.MONTH) + 1));
                buf.append(" ");
                buf.append(cal.get(Calendar.DAY_OF_MONTH));
                int calYear = cal.get(Calendar.YEAR);
                if (calYear < nowCal.get(Calendar.YEAR)) {
                    buf.append(". ").append(calYear);
                }
                returnStr = buf.toString();
            }
        }

        return returnStr;
    }

    public static final String formatDate(String text)
    {
        if (StringUtil.isBlank(text)) {
            return "";
        }

        Date date;
        synchronized(dateTimeFormat) {
            try {
                date = dateTimeFormat.parse(text);
            } catch (ParseException e) {
                Logger.logError(e);
                synchronized (isoDateTimeFormat) {
                    try {
                        date = isoDateTimeFormat.parse(text);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                        return "";
                    }
                }
            }
        }
        String returnStr = null;
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar months are zero-based, hence the +1 before the year, month and day are passed
        // to the date_format string.
        returnStr = MyApplication.getContext().getString(R.string.date_format,cal.get(Calendar.YEAR),  cal.get(Calendar.MONTH) + 1,cal.get(Calendar.DAY_OF_MONTH));

        return returnStr;
    }

    public static final String getMonthName(int month) {
        return monthNames[month];
    }

    public static String formatUnixTime(String unixTime){
        String result = "";
        try {
            Calendar calendar = Calendar.getInstance();
            // The input is in seconds, so it is multiplied by 1000. Only the minute is
            // zero-padded: hour 9 and minute 7 give "9:07", and two spaces separate the date from
            // the time.
            calendar.setTimeInMillis(Long.parseLong(unixTime) * 1000);
            int tmpMinute = calendar.get(Calendar.MINUTE);
            String minute = tmpMinute < 10 ? "0" + tmpMinute : Integer.toString(tmpMinute);
            result = calendar.get(Calendar.YEAR) + "/" +
                    (calendar.get(Calendar.MONTH) + 1) + "/" +
                    calendar.get(Calendar.DATE) + "  " +
                    calendar.get(Calendar.HOUR_OF_DAY) + ":" +
                    minute;
        } catch (Exception e) {

        }

        // Any failure, such as null or non-numeric text, is swallowed and returns "".
        return result;
    }

	/**
	 * Returns true if the given date plus 13 years is still in the future.
	 */
	public static boolean isPast(int year, int month, int day) {
        final Calendar calendar = Calendar.getInstance();
        // The month is zero-based, hence month - 1, and the time of day stays at the current time.
        // The result is true when fewer than 13 years have passed since the given date.
        calendar.set(year + 13, month - 1, day);
		
        final long birth = calendar.getTimeInMillis();
        final long current = System.currentTimeMillis();
		final long diff = current - birth;
		
        return (diff < 0) ? true : false;
	}

    public static Birthday parseBirthday(String birthdayStr) {
        Birthday result = new Birthday();
        // "0000-00-00" yields a Birthday with all fields zero, while text that cannot be parsed
        // makes the method return null.
        if ("0000-00-00".equals(birthdayStr)) {
            result.year = 0;
            result.month = 0;
            result.day = 0;
        } else {
            Date date = null;
            Calendar calendar = Calendar.getInstance();

            synchronized(dateFormat) {
                try {
                    date = dateFormat.parse(birthdayStr);
                } catch (ParseException e) {
                    Logger.logError(e);
                } 
            }
            if (date != null) {
                calendar.setTime(date);
                result.year = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based, so 1 is added to store 1 to 12.
                result.month = calendar.get(Calendar.MONTH) + 1;
                result.day = calendar.get(Calendar.DAY_OF_MONTH);
            } else {
                result = null;
            }
        }

        return result;
    }

    /**
     * Returns January 1st of the year fourteen years before the current one.
     */
    public static Calendar getDefaultStartDate() {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -14);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }
}
