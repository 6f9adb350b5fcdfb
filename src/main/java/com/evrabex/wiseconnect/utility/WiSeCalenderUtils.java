/*
 * Converts between Calendar objects or Unix milliseconds and a compact count of minutes (or
 * seconds) measured from a fixed offset of 1451606400 seconds, and renders times as text. The
 * minute converters divide milliseconds by 1000, subtract that offset, then divide by 60. The
 * inverse converters multiply by 60, add the offset back and multiply by 1000, so a round trip
 * keeps only whole minutes. The string helpers use SimpleDateFormat patterns or read the
 * Calendar's 12-hour fields directly.
 */
package com.evrabex.wiseconnect.utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p/>
 * WiSe Calendar utility class applies to handle all the calendar utilities required for WiSe.
 *
 */
public class WiSeCalenderUtils {

    /**
     * Rebuilds a 0–23 hour from the 12-hour HOUR field (0–11) and AM_PM; for example 3 pm gives
     * HOUR 3 on the PM branch, so 3 + 12 = 15, and midnight gives 0.
     */
    public static int get24FormattedHour(Calendar calendar) {

        int hour = calendar.get(Calendar.HOUR);

        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            return hour;
        } else {
            return hour + 12;
        }
    }

    public static int getMinutes(Calendar calendar) {
        return calendar.get(Calendar.MINUTE);
    }

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    public static int getDay(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Takes today's date from a fresh Calendar in the default time zone and applies the given hour
     * (HOUR_OF_DAY, 0–23) and minute. Seconds are zeroed, and leftover milliseconds are dropped by
     * the integer division by 1000.
     */
    public static long getWiSeEpochTimeInMinuetsFromTime(int hour, int minutes) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);

        long timeInMillies = calendar.getTimeInMillis();

        //Subtract 01-01-2016
        timeInMillies = timeInMillies / 1000;
        // Shifts the seconds count onto the offset; the division by 60 then truncates to whole
        // minutes, e.g. 1451606460 seconds becomes 60, then 1 minute.
        timeInMillies = timeInMillies - 1451606400;
        timeInMillies = timeInMillies / 60;

        return timeInMillies;
    }

    /**
     * Same arithmetic for a raw millisecond timestamp: 1451606520000 ms gives 1451606520 s, which
     * is 120 s past the offset, so 2 minutes.
     */
    public static long getWiSeEpochTime(long timeInMilliseconds) {

        timeInMilliseconds = timeInMilliseconds / 1000;
        timeInMilliseconds = timeInMilliseconds - 1451606400;
        timeInMilliseconds = timeInMilliseconds / 60;

        return timeInMilliseconds;

    }

    /**
     * Keeps second precision: milliseconds divided by 1000 minus the offset, with no division by
     * 60.
     */
    public static long getWiSeEpochTimeInSeconds(long timeInMilliseconds) {
        timeInMilliseconds = timeInMilliseconds / 1000;
        timeInMilliseconds = timeInMilliseconds - 1451606400;
        return timeInMilliseconds;
    }

    /**
     * Sets SECOND to 0 on the caller's own Calendar, so the object passed in stays changed after
     * the call.
     */
    public static long getWiSeEpochTimeInMinuetsFromTime(Calendar calendar) {

        //force to set the seconds as 00
        calendar.set(Calendar.SECOND, 0);

        long timeInMillies = calendar.getTimeInMillis();

        //Subtract 01-01-2016
        timeInMillies = timeInMillies / 1000;
        timeInMillies = timeInMillies - 1451606400;
        timeInMillies = timeInMillies / 60;

        return timeInMillies;
    }

    /**
     * Inverse of getWiSeEpochTime: 1 minute gives (60 + 1451606400) * 1000 = 1451606460000 ms,
     * always a whole-minute boundary.
     */
    public static long getTimeInMillisFromWiSeEpochTime(long time) {

        time = time * 60;
        time = time + 1451606400;
        time = time * 1000;
        return time;
    }

    /**
     * Same inverse arithmetic, with the result wrapped in a new Calendar in the default time zone
     * and locale.
     */
    public static Calendar getCalendarFromWiSeEpochTime(long time) {

        time = time * 60;
        time = time + 1451606400;
        time = time * 1000;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * Returns the same value as getTimeInMillisFromWiSeEpochTime and also logs it through
     * Logger.d.
     */
    public static long getLongMsFromWiSeEpochTime(long time){

        time = time * 60;
        time = time + 1451606400;
        time = time * 1000;

        Logger.d("WiSeCalenderUtils","Converted time in ms :"+time);
        return time;

    }

    /**
     * Each formatter in these helpers is built per call and renders in the default time zone and
     * locale; here HH is a 24-hour clock.
     */
    public static String getEpochToDateWithTime(long epochTime) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // the format of your date
        String formattedDate = sdf.format(new Date(epochTime));
        return formattedDate;
    }

    public static String getEpochToDate(long epochTime) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // the format of your date
        String formattedDate = sdf.format(new Date(epochTime));
        return formattedDate;
    }

    public static String getDayMonthWiSeDate(long epochTime) {
        DateFormat sdf = new SimpleDateFormat("EEE MMM dd yyyy"); // the format of your date
        String formattedDate = sdf.format(new Date(epochTime));
        return formattedDate;
    }

    public static String getEpochTo24HourTime(long epochTime) {
        DateFormat sdf = new SimpleDateFormat("HH:mm"); // the format of your date
        String formattedDate = sdf.format(new Date(epochTime));
        return formattedDate;
    }

    /**
     * hh yields 01–12, and a appends the locale's AM/PM marker.
     */
    public static String getEpochTo12HourTime(long epochTime) {
        DateFormat sdf = new SimpleDateFormat("hh:mm a"); // the format of your date
        String formattedDate = sdf.format(new Date(epochTime));
        return formattedDate;
    }

    public static String getEpochToDateWithTime12hr(long epochTime) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a"); // the format of your date
        String formattedDate = sdf.format(new Date(epochTime));
        return formattedDate;
    }

    /**
     * Joins the fields with plain concatenation and no zero padding; 3:45 pm gives HOUR 3, MINUTE
     * 45 and the suffix pm, so the result is 3:45pm.
     */
    public static String get12HourTime(Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR);
        int minutes = calendar.get(Calendar.MINUTE);
        String meridium;

        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            meridium = "am";
        } else {
            meridium = "pm";
        }
        return hour+":"+minutes+meridium;
    }

    /**
     * Adds 12 to the hour on the PM branch but still appends am or pm; 3:45 pm becomes 15:45pm.
     */
    public static String get24HourTime(Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR);
        int minutes = calendar.get(Calendar.MINUTE);
        String meridium;

        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            meridium = "am";
            if(hour == 24){
                hour = 0;
            }
        } else {
            meridium = "pm";
            hour = hour + 12;
            if(hour == 24){
                hour = 0;
            }
        }
        return hour+":"+minutes+meridium;
    }

}
