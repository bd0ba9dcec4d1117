/*
 * Launches the main screen under Robolectric and walks its view tree depth-first, printing each
 * visible text in layout order. The walk stops at any view that is not visible, so text in
 * invisible or gone branches is never printed, even when a child is itself visible.
 */
package com.allelin.xkay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allelin.xkay.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app in its host (README): starts the launcher MainActivity under Robolectric, with the real
 * AppContext, and prints the texts that the screen shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        // setup drives create, start and resume, so fragments added during those steps are already
        // in the tree when it is printed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(main.getWindow().getDecorView());
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        // Children are visited in index order, which gives the printed order of the texts.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
