/*
 * Shared base of the app's activities, adding one accessor to AppCompatActivity that anonymous
 * inner classes use as their Context.
 */
package com.allelin.xkay.ui.base;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * The activity itself, for the dialogs and toasts that inner classes build on it.
     */
    public Activity getActivity() {
        return this;
    }
}
