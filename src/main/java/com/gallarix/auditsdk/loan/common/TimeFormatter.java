/*
 * Formats a number of seconds as zero-padded "mm:ss". Minutes wrap at 60, so hours are dropped.
 */
package com.gallarix.auditsdk.loan.common;

/**
 * 时间显示
 */
public class TimeFormatter {

    public static String formatDuration(int time) {

        String minute;
        String second;

        // For example, 3725 gives minutes (62) % 60 = 2 and seconds 5, producing "02:05".
        int minutes = (time / 60) % 60;
        int seconds = time % 60;
        if (minutes >= 10) {
            minute = "" + minutes;
        } else {
            minute = "0" + minutes;
        }
        if (seconds >= 10) {
            second = "" + seconds;
        } else {
            second = "0" + seconds;
        }
        return minute + ":" + second;
    }
}
