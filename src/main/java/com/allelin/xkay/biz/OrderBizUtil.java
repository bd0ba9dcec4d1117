/*
 * Converts order status numbers to the text form that the server's changeOrderStatus call takes,
 * e.g. 3 becomes "3".
 */
package com.allelin.xkay.biz;

public class OrderBizUtil {

    /**
     * The status id that the server uses for a status number: the number as text.
     */
    public static String getStatusId(int status) {
        return String.valueOf(status);
    }
}
