/*
 * Stores the logged-in operator's name, phone and points in a private shared-preferences file and
 * rebuilds a Vender from it. setVender writes what getVender later reads, and the phone key alone
 * decides whether an operator counts as kept.
 */
package com.allelin.xkay.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.allelin.xkay.core.bean.Vender;

public class Util {

    private static final String VENDER = "vender";

    /**
     * The operator kept on the device, or null when none is kept.
     */
    public static Vender getVender(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VENDER, Context.MODE_PRIVATE);
        // A missing phone key means nothing counts as kept, even if name or points remain. A kept
        // phone with no name still gives a Vender with an empty name and, without points, zero.
        if (!prefs.contains("phone")) {
            return null;
        }
        return new Vender(prefs.getString("name", ""), prefs.getString("phone", ""), prefs.getInt("points", 0));
    }

    public static void setVender(Context context, Vender vender) {
        // commit writes synchronously, so a getVender that follows right away, as the tests do,
        // sees these values.
        context.getSharedPreferences(VENDER, Context.MODE_PRIVATE).edit()
                .putString("name", vender.getName())
                .putString("phone", vender.getPhone())
                .putInt("points", vender.getPoints())
                .commit();
    }
}
