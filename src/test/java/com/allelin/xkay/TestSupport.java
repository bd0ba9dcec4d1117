/*
 * Lets the tests drive the main looper while background work against the backend completes. The
 * static block holds back every test until the backend accepts connections, waitFor polls a
 * condition, click taps a view and flushes the main looper, and login sets up an operator both on
 * the device and in memory.
 */
package com.allelin.xkay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.allelin.xkay.app.AppContext;
import com.allelin.xkay.core.bean.Vender;
import com.allelin.xkay.utils.Util;

import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests, which run against the backend stand-in that the build starts.
 */
public class TestSupport {

    /** The operator of stubs/backend.properties that the tests log in as. */
    public static final String PHONE = "13800000001";

    static {
        // Runs once, when a test first touches this class, so no test starts before a connection
        // to the backend succeeds; if none ever does, waitFor fails at its deadline.
        waitFor(() -> {
            try (Socket socket = new Socket("localhost", 18089)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Runs the main looper until the condition holds, while worker threads talk to the backend. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 30 seconds after the call. Each round checks the condition before the
        // deadline, so a condition that turns true in the last idle still passes.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling first runs whatever worker threads have posted back, so the condition sees
            // their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The short sleep gives worker threads time to reply and post to the main looper
                // before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void click(View view) {
        view.performClick();
        // Idling after the click runs whatever the click posted, such as fragment changes or
        // dialog shows, before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the dialog shown last. */
    public static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be a framework or a support AlertDialog; any other type fails the
        // cast.
        if (dialog instanceof android.app.AlertDialog) {
            click(((android.app.AlertDialog) dialog).getButton(which));
        } else {
            click(((android.support.v7.app.AlertDialog) dialog).getButton(which));
        }
    }

    /** The operator as LoginActivity leaves it: kept on the device and held by AppContext. */
    public static Vender login(String name, String phone) {
        // Points start at 10, the base from which the sign-in and work tests expect 12.
        Vender vender = new Vender(name, phone, 10);
        Util.setVender(AppContext.getInstance(), vender);
        AppContext.getInstance().setOperator(vender);
        return vender;
    }
}
