/*
 * Formats durations as text.
 */
package com.allelin.xkay.utils;

public class MathUtil {

    /**
     * A duration as hours and minutes, such as 1小时30分钟 for 5400000 ms.
     */
    public static String getTimeDes(long ms) {
        long minutes = ms / 60000;
        String des = minutes >= 60 ? minutes / 60 + "小时" : "";
        // Minutes are truncated: 3600000 ms gives 1小时 and 59999 ms gives 0分钟.
        return minutes % 60 != 0 || des.isEmpty() ? des + minutes % 60 + "分钟" : des;
    }
}
