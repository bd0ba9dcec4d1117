/*
 * An empty Service whose onBind returns null, so binding clients get no interface; starting it
 * runs only the platform's default lifecycle.
 */
package com.allelin.xkay.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that tells of newly appointed orders, flagged by new_appointed in the "config"
 * preferences. Logout stops it; nothing in this build starts it, and it does no work of its own yet.
 */
public class NewAppointedService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
