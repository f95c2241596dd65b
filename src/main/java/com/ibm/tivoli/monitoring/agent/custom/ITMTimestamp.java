/*
 * Formats a point in time as a 16-digit string: year minus 1900 (3 digits), then month, day, hour,
 * minute and second (2 digits each), then milliseconds (3 digits). Every entry point turns its
 * input into a Calendar in the default time zone and passes it to fromCalendar. A null input
 * stands for the current time.
 */
package com.ibm.tivoli.monitoring.agent.custom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class ITMTimestamp
{

    private static final String Copyright = "Licensed Materials - Property of IBM.  5724-C04 (C) Copyright IBM Corporation 2011.  All Rights Reserved. " + " US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    protected String getCopyright()
    {
        return Copyright;
    }

    private ITMTimestamp()
    {
    }

    public static String fromCalendar(Calendar time)
    {
        if (time == null)
            time = Calendar.getInstance();
        // Example: 2011-03-05 07:08:09.042 gives "111"+"03"+"05"+"07"+"08"+"09"+"042", that is
        // "1110305070809042"; the month adds 1 because Calendar months start at 0.
        String year = right(time.get(Calendar.YEAR) - 1900, 3);
        String month = right(time.get(Calendar.MONTH) + 1, 2);
        String day = right(time.get(Calendar.DAY_OF_MONTH), 2);
        String hours = right(time.get(Calendar.HOUR_OF_DAY), 2);
        String minutes = right(time.get(Calendar.MINUTE), 2);
        String seconds = right(time.get(Calendar.SECOND), 2);
        String milliseconds = right(time.get(Calendar.MILLISECOND), 3);
        return (new StringBuffer()).append(year).append(month).append(day).append(hours).append(minutes).append(seconds).append(milliseconds).toString();
    }

    public static String fromLong(long time)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return fromCalendar(cal);
    }

    public static String fromDate(Date time)
    {
        if (time == null)
            time = new Date();
        return fromLong(time.getTime());
    }

    /**
     * Left-pads with zeros to the given length, or keeps only the last length characters when the
     * number is longer, e.g. right(5, 2) is "05" and right(99, 3) is "099".
     */
    private static String right(int source, int length)
    {
        String s = Integer.toString(source);
        if (s.length() != length)
        {
            s = (new StringBuffer()).append("000000000000").append(s).toString();
            s = s.substring(s.length() - length);
        }
        return s;
    }

    public static String fromXMLDateTime(String time)
        throws ParseException
    {
        // The pattern has no fraction or zone, so the text is read in the default time zone, and
        // parse ignores any text after the seconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        if (time != null)
            cal.setTime(dateFormat.parse(time));
        return fromCalendar(cal);
    }

    public static String fromString(String time, String pattern)
        throws ParseException
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Calendar cal = Calendar.getInstance();
        if (time != null)
            cal.setTime(dateFormat.parse(time));
        return fromCalendar(cal);
    }

}
