package com.elvodor.IxdadexConnectivityLibrary.OHQ.utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/*
 * Utility for OCL Calendar 
 */
public class TimeUtil {

    /**
     * Digit count of the yyyyMMddHHmmss form: four year digits plus five two-digit fields.
     */
    private static final int UNIQUE_DATE_LENGTH = 14;
    private final static String TAG = DebugLog.getLogTag(TimeUtil.class);

    /**
     * Method for creating Unix time from Date Object
     *
     * @param date Date Object
     * @return Unix Time
     */
    public static long getUnixTimeWithDate( Date date ) {

        if( null == date ) {
            DebugLog.d( TAG, "getUnixTimeWithDate() Date Error" );
            return 0;
        }

        long value = date.getTime();
        // Drops the sub-second part, so 1234567 ms becomes 1234000. A negative value moves toward
        // zero, so -1500 becomes -1000.
        value = value - value%1000;

        return value;
    }

    /**
     * Method for creating Unix time from Calendar Object
     *
     * @param calendar Calendar Object
     * @return Unix Time
     */
    public static long getUnixTimeWithCalendar( Calendar calendar ) {

        // Null gives 0, which callers cannot tell apart from the epoch itself.
        if( null == calendar ) {
            return 0;
        }

        long value = calendar.getTimeInMillis();
        value = value - value%1000;

        return value;
    }

    /**
     * Method for creating Calendar Object from Long Object of time
     *
     * @param longValue Long value of time. yyyyMMddHHmmss
     * @return Calendar Object
     */
    public static Calendar getCalendarDateWithLong( Long longValue ) {

        return getCalendarDateWithLong( longValue, null );
    }

    /**
     * Method for creating Calendar Object from Long Object of time
     *
     * @param longValue Long value of time. yyyyMMddHHmmss
     * @param timeZoneStirng String value of Time Zone
     * @return Calendar Object
     */
    public static Calendar getCalendarDateWithLong( Long longValue, String timeZoneStirng ) {

        // Long.toString drops leading zeros, so the length check below accepts only years 1000 and
        // later. Any other digit count returns null.
        if( null == longValue || 0 > longValue ) {
            DebugLog.d( TAG, "getCalendarDateWithLong() longValue Error" );
            return null;
        }

        String stringValue = longValue.toString();

        //Check Date Length
        if( UNIQUE_DATE_LENGTH != stringValue.length() ) {
            DebugLog.d( TAG, "getCalendarDateWithLong() longValue Format Error" );
            return null;
        }

        // The instance starts at the current time, and set() below leaves MILLISECOND as it was.
        // getUnixTimeWithCalendar truncation hides this leftover.
        Calendar    calendar;
        // An unknown zone ID makes TimeZone.getTimeZone fall back to GMT without any error.
        if( null == timeZoneStirng || timeZoneStirng.isEmpty() ) {
            calendar = Calendar.getInstance( TimeZone.getDefault() );
        } else {
            calendar = Calendar.getInstance( TimeZone.getTimeZone( timeZoneStirng ) );
        }
        // Calendar months are zero-based, hence the minus one. A lenient calendar rolls fields
        // over instead of rejecting them, so month 13 becomes January of the next year.
        calendar.set(   Integer.valueOf( stringValue.substring( 0, 4 ) ),
                        Integer.valueOf( stringValue.substring( 4, 6 ) ) - 1,
                        Integer.valueOf( stringValue.substring( 6, 8 ) ),
                        Integer.valueOf( stringValue.substring( 8,10 ) ),
                        Integer.valueOf( stringValue.substring(10,12 ) ),
                        Integer.valueOf( stringValue.substring(12,14 ) ) );

        return calendar;
    }

    /**
     * Method for creating Calendar Object from Unix time
     *
     * @param unixTime Unix time
     * @param timeZoneString Time Zone (null:Default Time Zone)
     * @return Calendar Object
     */
    public static Calendar getCalendarWithUnixTime( long unixTime, String timeZoneString ) {

        // Zero is accepted and gives the epoch. Only negative values are rejected.
        if( 0 > unixTime ) {
            DebugLog.d( TAG, "getCalendarWithUnixTime() longValue Error" );
            return null;
        }

        Calendar    calendar;
        if( null == timeZoneString || timeZoneString.isEmpty() ) {
            calendar = Calendar.getInstance( TimeZone.getDefault() );
        } else {
            calendar = Calendar.getInstance( TimeZone.getTimeZone( timeZoneString ) );
        }
        calendar.setTimeInMillis( unixTime );

        return calendar;
    }

    /**
     * Method for creating Date Object from Calendar Object
     *
     * @param calendar Calendar Object
     * @return Date Object
     */
    public static Date getDateWithCalendar( Calendar calendar ) {

        if( null == calendar ) {
            DebugLog.d( TAG, "getDateWithCalendar() InputData Error" );
            return null;
        }

        return calendar.getTime();
    }

    /**
     * Method for creating Calendar Object from Invariant time String
     *
     * @param invariantTime   Invariant time
     * @param timeZoneString Time Zone ID (null or empty => default time zone)
     * @return Calendar Object
     */
    public static Calendar getDateWithLongValueAndTimeZone( String invariantTime, String timeZoneString ) {

        if( null == invariantTime || invariantTime.isEmpty() ) {
            DebugLog.d( TAG, "getDateWithLongValueAndTimeZone() parameter error" );
            return null;
        }

        Calendar calendar = null;
        try {
            // A non-numeric string throws NumberFormatException here, and the method returns null
            // instead.
            calendar = getCalendarDateWithLong( Long.valueOf( invariantTime ), timeZoneString );
        } catch( NumberFormatException ignore ) {
            DebugLog.d( TAG, "getDateWithLongValueAndTimeZone() String parameter cannot parse Long." );
        }

        return calendar;
    }

    /**
     * Method for converting Invariant time to Unix time
     *
     * @param invariantTime Invariant time
     * @param timeZoneString Time Zone ID (null or empty => default time zone)
     * @return Unix time
     */
    public static long getUnixTimeWithLongWithTimeZone( Long invariantTime, String timeZoneString) {

        // Every failure returns 0, the same value as the epoch.
        if( null == invariantTime || 0 > invariantTime ) {
            DebugLog.d( TAG, "getUnixTimeWithLongWithTimeZone() parameter error" );
            return 0;
        }

        Calendar calendar = getCalendarDateWithLong( invariantTime, timeZoneString );
        if (null == calendar) {
            DebugLog.d( TAG, "getUnixTimeWithLongWithTimeZone() date is null" );
            return 0 ;
        }

        return getUnixTimeWithCalendar( calendar );
    }

    /**
     * Uses the default zone. Fourteen digits always fit in a long.
     */
    public static long getNowTimeAtOriginalTimeFormat() {

        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMddHHmmss", Locale.getDefault() );
        return Long.parseLong( dateFormat.format( new Date( System.currentTimeMillis())));
    }

    public static long getTimeAtOriginalTimeFormatWithCalendar( Calendar calendar ) {

        // Formats in the default zone, not the calendar's, so the digits give local wall-clock
        // time for the calendar's instant. The calendar must be non-null.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMddHHmmss", Locale.getDefault() );
        Date date = TimeUtil.getDateWithCalendar( calendar );
        return Long.parseLong( dateFormat.format( date ) );
    }

    public static long getTimeAtOriginalTimeFormatWithCalendarUtc( Calendar calendar ) {

        TimeZone utc = TimeZone.getTimeZone("GMT");
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMddHHmmss", Locale.getDefault() );
        dateFormat.setTimeZone(utc);
        Date date = TimeUtil.getDateWithCalendar( calendar );
        return Long.parseLong( dateFormat.format( date ) );
    }

    public static long getTimeAtOriginalTimeFormatWithLong( Long longValue, int offsetSecond ) {

        return getTimeAtOriginalTimeFormatWithLong( longValue, offsetSecond, Calendar.SECOND);
    }

    /**
     * calendarElement25 is a Calendar field constant such as Calendar.SECOND. Parsing and
     * reformatting both use the default zone, so only the added amount changes the result.
     */
    public static long getTimeAtOriginalTimeFormatWithLong(Long longValue, int timeValue, int calendarElement25) {
        Calendar calendar = getCalendarDateWithLong( longValue );
        if ( null == calendar ) {
            DebugLog.e( TAG, "getTimeAtOriginalTimeFormatWithLong() date is null" );
            return 0;
        }

        calendar.add( calendarElement25, timeValue );

        return TimeUtil.getTimeAtOriginalTimeFormatWithCalendar( calendar );
    }

    public static void clearTimeFromCalendar( Calendar calendar ) {

        // Both HOUR_OF_DAY and HOUR are cleared so that neither can restore the hour. The date
        // fields are kept.
        calendar.clear( Calendar.HOUR_OF_DAY );
        calendar.clear( Calendar.HOUR );
        calendar.clear( Calendar.MINUTE );
        calendar.clear( Calendar.SECOND );
        calendar.clear( Calendar.MILLISECOND );
    }

    /**
     * Get the offset of measurementDate of LongValue preferentially
     * @param measuredOffsetSecond Measured offset seccond
     * @param measuredTime Measurement data date time in long value(yyyyMMddHHmmss format)
     * @return Offset second
     */
    public static int getOffsetSecondFromLong(long measuredOffsetSecond, long measuredTime ) {
        // An unparsable measuredTime makes this 0, so the result is then minus the offset.
        // measuredOffsetSecond is divided by 1000, for example 5000 gives 5.
        long onlineSecond= TimeUtil.getUnixTimeWithCalendar(TimeUtil.getCalendarDateWithLong(measuredTime))/1000L;
        // The cast to int keeps only the low 32 bits of the difference.
        return (int)(onlineSecond-(measuredOffsetSecond/1000L));
    }
}
