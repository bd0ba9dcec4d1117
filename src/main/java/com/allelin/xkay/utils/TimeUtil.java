/*
 * Takes the server's clock from the Date header of a plain request to APP_SERVER_URL, falling back
 * to the device clock.
 */
package com.allelin.xkay.utils;

import java.net.URL;
import java.net.URLConnection;

public class TimeUtil {

    /**
     * The time in ms that the server reports in its Date header, or the device clock when that
     * can't be had (on the main thread, the network is refused).
     */
    public static long getNetTime() {
        try {
            URLConnection conn = new URL(Constant.APP_SERVER_URL).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            // getDate connects on its own and gives 0 when the reply has no Date header, hence the
            // check below.
            long date = conn.getDate();
            if (date > 0) {
                return date;
            }
        } catch (Exception e) {
            // No answer, or the main thread, where the network is refused: the device clock.
        }
        return System.currentTimeMillis();
    }
}
