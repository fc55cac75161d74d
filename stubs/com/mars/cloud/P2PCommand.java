/*
 * Stand-in for the camera vendor's P2P command structures; only STimeDay is used. Its bytes, as
 * P2PTunnel writes them into "time_buffer": year (2 bytes, little-endian), month, day, weekday,
 * hour, minute, second.
 */
package com.mars.cloud;

import java.util.Calendar;
import java.util.TimeZone;

public class P2PCommand {
    public static class STimeDay {
        public short year;
        public byte month, day, wday, hour, minute, second;

        public STimeDay(byte[] data) {
            year = (short) ((data[0] & 0xFF) | (data[1] & 0xFF) << 8);
            month = data[2];
            day = data[3];
            wday = data[4];
            hour = data[5];
            minute = data[6];
            second = data[7];
        }

        /** The bytes of the wall-clock time in millis, with its fields read as UTC. */
        public static byte[] parseContent(long millis) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(millis);
            int year = c.get(Calendar.YEAR);
            return new byte[]{(byte) year, (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1),
                    (byte) c.get(Calendar.DAY_OF_MONTH), (byte) (c.get(Calendar.DAY_OF_WEEK) - 1),
                    (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
        }

        /** false reads the fields as local time, true as UTC. */
        public long getTimeInMillis(boolean utc) {
            Calendar c = Calendar.getInstance(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
            c.clear();
            c.set(year, month - 1, day, hour, minute, second);
            return c.getTimeInMillis();
        }

        public long getTimeInMillisAddhour(int hours, boolean utc) {
            return getTimeInMillis(utc) + hours * 60L * 60 * 1000;
        }
    }
}
