/*
 * Hands a number to the system dialer; ACTION_DIAL only fills it in, so no call permission is
 * needed.
 */
package com.allelin.xkay.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtil {

    /**
     * Opens the dialer with the number, ready to call.
     */
    public static void callPhone(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
