/*
 * Declares a service with only an onBind that returns null, giving binders no interface; a start
 * runs just the default Service lifecycle.
 */
package com.allelin.xkay.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that reports the operator's position, flagged by position_report in the "config"
 * preferences. Logout stops it; nothing in this build starts it, and it does no work of its own yet.
 */
public class PositionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
