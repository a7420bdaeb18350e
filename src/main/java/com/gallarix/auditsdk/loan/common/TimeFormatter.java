package com.gallarix.auditsdk.loan.common;

/**
 * 时间显示
 */
public class TimeFormatter {

    /**
     * Turns a count of seconds into "mm:ss": 125 gives "02:05". Minutes wrap at 60, so 3725 also
     * gives "02:05".
     */
    public static String formatDuration(int time) {

        String minute;
        String second;
        String result = new String();

        int tempSecond = (time / 60) % 60;
        int tempMinute = time % 60;
        if (tempSecond >= 10) {
            minute = "" + tempSecond;
        } else {
            minute = "0" + tempSecond;
        }
        if (tempMinute >= 10) {
            second = "" + tempMinute;
        } else {
            second = "0" + tempMinute;
        }
        result = minute + ":" + second;
        return result;
    }
}
