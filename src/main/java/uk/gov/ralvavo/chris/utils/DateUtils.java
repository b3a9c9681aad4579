package uk.gov.ralvavo.chris.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

    private static final String GATEWAY_TIMESTAMP_1 = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String GATEWAY_TIMESTAMP_2 = "yyyy-MM-dd'T'HH:mm:ss:SSS";
    private static final String GATEWAY_TIMESTAMP_3 = "yyyy-MM-dd'T'HH:mm:ss.SS";
    private static final String GATEWAY_TIMESTAMP_4 = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String GATEWAY_TIMESTAMP_5 = "yyyy-MM-dd HH:mm:ss:SSS";
    private static final String GATEWAY_TIMESTAMP_6 = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String GATEWAY_TIMESTAMP_7 = "yyyy-MM-dd HH:mm:ss";
    private static final String GATEWAY_TIMESTAMP_8 = "yyyyMMdd HH:mm:ss";

    public static final String TAXYEAR_DATE_FORMAT = "yyyy";
    public static final String XSD_DATE_FORMAT = "yyyy-MM-dd";
    public static final String XSD_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /**
     * parseGatewayDate tries these patterns in this order and keeps the first that parses. In the
     * strict pass a pattern only matches input of its exact length once quotes are removed, so
     * each entry claims a distinct shape; in the lenient pass order decides the winner.
     */
    public static final String[] dateFormats = new String[] { GATEWAY_TIMESTAMP_1, GATEWAY_TIMESTAMP_2, GATEWAY_TIMESTAMP_3, GATEWAY_TIMESTAMP_4, GATEWAY_TIMESTAMP_5, GATEWAY_TIMESTAMP_6, GATEWAY_TIMESTAMP_7, GATEWAY_TIMESTAMP_8,
            XSD_DATE_FORMAT };

    public DateUtils() {
        super();
    }

    public static final Date getEndOfTaxYearDate(Date date) {
        Calendar taxDate = Calendar.getInstance();
        taxDate.setTime(date);

        // A date after 5 April belongs to the tax year ending next year: 6 April 2010 gives 5 April
        // 2011, while 5 April 2010 gives 5 April 2010.
        if (taxDate.get(Calendar.MONTH) > Calendar.APRIL || (taxDate.get(Calendar.MONTH) == Calendar.APRIL && taxDate.get(Calendar.DAY_OF_MONTH) > 5)) {
            taxDate.add(Calendar.YEAR, 1);
        }

        // Only day, month and year are set, so the result keeps the current time of day and time
        // zone.
        Calendar endOfThisTaxYear = Calendar.getInstance();
        endOfThisTaxYear.set(Calendar.DAY_OF_MONTH, 5);
        endOfThisTaxYear.set(Calendar.MONTH, Calendar.APRIL);
        endOfThisTaxYear.set(Calendar.YEAR, taxDate.get(Calendar.YEAR));

        return endOfThisTaxYear.getTime();
    }

    /**
     * Same rule as getEndOfTaxYearDate, but only the year of the end date is returned, e.g. 2011
     * for 6 April 2010.
     */
    public static final int getEndOfTaxYear(Date date) {
        Calendar taxDate = Calendar.getInstance();
        taxDate.setTime(date);

        if (taxDate.get(Calendar.MONTH) > Calendar.APRIL || (taxDate.get(Calendar.MONTH) == Calendar.APRIL && taxDate.get(Calendar.DAY_OF_MONTH) > 5)) {
            taxDate.add(Calendar.YEAR, 1);
        }

        Calendar endOfThisTaxYear = Calendar.getInstance();
        endOfThisTaxYear.set(Calendar.DAY_OF_MONTH, 5);
        endOfThisTaxYear.set(Calendar.MONTH, Calendar.APRIL);
        endOfThisTaxYear.set(Calendar.YEAR, taxDate.get(Calendar.YEAR));

        return endOfThisTaxYear.get(Calendar.YEAR);
    }

    /**
     * month is zero-based as in Calendar.MONTH (0 = January). The time of day is taken from the
     * current clock.
     */
    public static final Calendar getSpecifiedCalendar(int day, int month, int year) {
        Calendar messageReceivedCal = Calendar.getInstance();
        messageReceivedCal.set(Calendar.DAY_OF_MONTH, day);
        messageReceivedCal.set(Calendar.MONTH, month);
        messageReceivedCal.set(Calendar.YEAR, year);

        return messageReceivedCal;
    }

    public static final Date getSpecifiedDate(int day, int month, int year) {
        Calendar cal = getSpecifiedCalendar(day, month, year);
        return cal.getTime();
    }

    /**
     * Formats a date into a string using the format specified.
     * 
     * @param dateFormat
     *            The format to return
     * @param dateToBeFormatted
     *            The date to be formatted
     * @return The formatted date
     * @throws DateUtilsException
     *             This exception is thrown when the date could not be formatted or if the supplied parameters are null
     */
    public static final String formatDate(String dateFormat, Date dateToBeFormatted) throws DateUtilsException {
        if (dateFormat == null || dateToBeFormatted == null) {
            throw new DateUtilsException("The values supplied are incorrect [dateFormat = " + dateFormat + "], [dateToBeFormatted = " + dateToBeFormatted + "]");
        }
        DateFormat df = getFormatter(dateFormat);
        return df.format(dateToBeFormatted);
    }

    /**
     * A new formatter is built on every call because SimpleDateFormat holds mutable state and must
     * not be shared between threads.
     */
    private static final DateFormat getFormatter(String format) {
        DateFormat df = new SimpleDateFormat(format);
        df.setCalendar(new GregorianCalendar());
        return df;
    }

    public static final String formatGatewayTimestamp(Date dateToBeFormatted) throws DateUtilsException {
        return formatDate(GATEWAY_TIMESTAMP_1, dateToBeFormatted);
    }

    public static class DateUtilsException extends Exception {

        private static final long serialVersionUID = 1L;

        public DateUtilsException(String message) {
            super(message, null);
        }
    }

    /**
     * Quote characters are stripped because a quoted literal such as 'T' takes one character in
     * the input. "yyyy-MM-dd'T'HH:mm:ss" is 21 characters, stripped 19, matching
     * "2010-04-05T10:15:30". Returns true only when the lengths are equal.
     */
    private static boolean validateLength(String date, String format) {
        boolean failedParse = false;

        StringBuffer strippedFormat = new StringBuffer(format);

        int position = 0;

        while ((position = strippedFormat.indexOf("'")) != -1) {
            strippedFormat.deleteCharAt(position);
        }

        if (date.length() < strippedFormat.length()) {
            return false;
        }
        if (date.length() > strippedFormat.length()) {
            return false;
        }
        return !failedParse;
    }

    /**
     * Parses a Date using the format supplied.
     * 
     * @param source
     *            The date to be parsed
     * @param format
     *            The pattern to use for parsing
     * @return The parsed date
     * @throws DateUtilsException
     *             This exception is thrown when the supplied values are null or if the date could not be parsed
     */
    public static Date parseDate(String source, String format) throws DateUtilsException {
        return parseDate(source, format, false);
    }

    /**
     * Parses a Date using the format supplied.
     * 
     * @param source
     *            The date to be parsed
     * @param format
     *            The pattern to use for parsing
     * @return The parsed date
     * @throws DateUtilsException
     *             This exception is thrown when the supplied values are null or if the date could not be parsed
     */
    public static Date parseDate(String source, String format, boolean lenient) throws DateUtilsException {

        // Null, empty or all-blank source or format is rejected with DateUtilsException.
        if (source != null && source.trim().length() != 0 && format != null && format.trim().length() != 0) {

            // Validate that the length of the date string matches the date
            // format
            if (!lenient && !validateLength(source, format)) {
                throw new DateUtilsException("Date string could not be parsed.  Date: " + source + ", Format: " + format);
            }

            try {
                DateFormat sdf = getFormatter(format);
                // Non-lenient parsing rejects out-of-range fields, such as hour 25. Lenient
                // parsing rolls them into the next unit.
                sdf.setLenient(lenient);
                return sdf.parse(source);
            } catch (ParseException e) {
                throw new DateUtilsException("Date string could not be parsed.  Date: " + source + ", Format: " + format);

            }
        } else {
            throw new DateUtilsException("Source or format string was null.  " + "Date to be formated : " + source + ".  Format to use " + format);
        }
    }

    /**
     * Parses a Date that has been returned from the gateway in any date format
     * 
     * @param dateTime
     *            The date to be parsed
     * @return The parsed date
     * @throws DateUtilsException
     *             This exception is thrown when the supplied values are null or if the date could not be parsed
     */
    public static Date parseGatewayDate(String dateTime) throws DateUtilsException {

        boolean valid = false;
        Date parsedDate = null;

        if (dateTime != null && dateTime.trim().length() != 0) {

            // First pass, strict: exact length and valid field values.
            for (String currDateFormat : dateFormats) {
                try {
                    parsedDate = parseDate(dateTime, currDateFormat);
                    valid = true;
                    break;
                } catch (DateUtilsException e) {
                    // do nothing (continue to next date format)
                }
            }

            if (!valid) {
                // Attempt to fix invalid dates falling within the gap when
                // clocks go forward
                for (String currDateFormat : dateFormats) {
                    try {
                        // Lenient parsing also skips the length check, so the first pattern that
                        // parses any prefix of the input wins.
                        parsedDate = parseDate(dateTime, currDateFormat, true);
                        valid = true;
                        break;
                    } catch (DateUtilsException e) {
                        // do nothing (continue to next date format)
                    }
                }
                if (valid) {
                    // A lenient result is kept only if it falls on the last Sunday of March. A
                    // wall-clock time inside the skipped hour fails strict parsing in the default
                    // time zone and is shifted forward here.
                    if (isFirstDayOfBritishSummerTime(parsedDate)) {
                        valid = true;
                    } else {
                        valid = false;
                    }
                }
            }

            if (valid) {
                return parsedDate;
            }

            throw new DateUtilsException("Could not parse the date string  (" + dateTime + ") provided using any " + "of the following formats "
                + Arrays.toString(dateFormats));

        } else {
            throw new DateUtilsException("Date string to be formated was null");
        }
    }

    /**
     * Check: clock goes forward on last Sunday of March (can be 25th-31st)
     * 
     * <pre>
     * 1. Check month (must be March, 2 index)
     * 2. Check if day is on last row of calendar (between 25-31)
     * 3. Check if is Sunday
     * </pre>
     * 
     * @param date
     *            The date to check
     * @return true if the date is the last Sunday of March
     */
    public static boolean isFirstDayOfBritishSummerTime(Date date) {

        // Uses the default time zone. March has 31 days, so a Sunday on the 25th or later is always
        // the last Sunday.
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        int month = cal.get(Calendar.MONTH);

        return (month == Calendar.MARCH && dayOfMonth >= 25 && dayOfWeek == Calendar.SUNDAY);
    }

    /**
     * Null in gives null out, the same as toSqlDate.
     */
    public static java.sql.Date createSQLDate(Date date) {
        if (date == null) {
            return null;
        }

        return new java.sql.Date(date.getTime());
    }

    public static Timestamp createTimeStamp(Date date) {
        if (date == null) {
            return null;
        }
        return new Timestamp(date.getTime());
    }

    public static Calendar toCalendar(Date d) {
        if (d == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return cal;
    }

    public static Date toDate(Calendar c) {
        if (c == null) {
            return null;
        }
        return c.getTime();
    }

    public static java.sql.Date toSqlDate(Date d) {
        if (d == null) {
            return null;
        }
        return new java.sql.Date(d.getTime());
    }

    /**
     * A null string returns null, but an empty or blank string throws, because parseGatewayDate
     * rejects it.
     */
    public static Calendar stringToCalendar(String d) throws DateUtilsException {
        if (d == null) {
            return null;
        }

        Date gatewayDate;

        try {
            gatewayDate = parseGatewayDate(d);
        } catch (DateUtilsException e) {
            throw new DateUtilsException("Could not be parse Date string : " + d + " " + e);
        }

        return DateUtils.toCalendar(gatewayDate);
    }

    /**
     * Utility method that adds/subtracts number of days from given date
     */
    public static Date addSubtractDays(Date d, int days) throws DateUtilsException {
        if (d == null) {
            return null;
        }

        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);

            // Moving one calendar day per step keeps the wall-clock time across daylight-saving
            // changes. The loop runs |days| times.
            if (days > 0) {
                for (int i = 0; i < days; i++) {
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
            }

            if (days < 0) {
                for (int i = 0; i > days; i--) {
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                }
            }
            return cal.getTime();

        } catch (Exception e) {
            throw new DateUtilsException("Problem with adding/subtracting days service. " + e);
        }
}

    /**
     * Util method that resets time to zero hours,minutes,seconds
     * @param date
     * @return Date with time reset to zero
     */
    public static Date resetTime(Date date) {
        // date must not be null, because toCalendar returns null for it. The result is midnight in
        // the default time zone.
        Calendar calendar = DateUtils.toCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
