/*
 * Keeps the app-wide instance, set in onCreate, and the operator in memory only, so a new process
 * starts logged out.
 */
package com.allelin.xkay.app;

import android.app.Application;

import com.allelin.xkay.core.bean.Vender;

/**
 * The application. It holds the logged-in operator, null while logged out.
 */
public class AppContext extends Application {

    private static AppContext instance;

    private Vender operator;

    /**
     * Null until the platform runs onCreate, which happens before any activity starts.
     */
    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public Vender getOperator() {
        return operator;
    }

    public void setOperator(Vender operator) {
        this.operator = operator;
    }
}
