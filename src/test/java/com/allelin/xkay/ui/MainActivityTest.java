/*
 * Checks MainActivity's bottom tabs and the order entries they show. openTab builds the activity
 * lazily, taps a tab and returns the fragment that then fills the content frame. assertEntries
 * taps the entries in order, pairs each with the screen class at the same index and checks the
 * type extra on each started intent. The order tab and the business tab share entry ids and start
 * the same screens; they differ in the add entry and in the type extra, which is empty for the
 * order tab and "1" for the business tab.
 */
package com.allelin.xkay.ui;

import static com.allelin.xkay.TestSupport.click;
import static com.allelin.xkay.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.allelin.xkay.R;
import com.allelin.xkay.app.AppContext;
import com.allelin.xkay.ui.order.add.AddNewOrderActivity;
import com.allelin.xkay.ui.order.doing.OrderDoingActivity;
import com.allelin.xkay.ui.order.done.OrderDoneActivity;
import com.allelin.xkay.ui.order.wait.OrderWaitActivity;
import com.allelin.xkay.ui.sub.SubMeFragment;
import com.allelin.xkay.ui.sub.SubOrderFragment;
import com.allelin.xkay.ui.sub.SubOrderShangyeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Shared by openTab and the tests; a test that builds the activity itself assigns it here so
     * that openTab reuses that instance.
     */
    private MainActivity main;

    private Object openTab(int tab) {
        // Only the first call builds the activity, so a login made before it is already in effect
        // when the tabs first draw.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        click(main.findViewById(tab));
        // Read after click has idled the looper, so the work the tap posted has already run.
        return main.getSupportFragmentManager().findFragmentById(R.id.id_fl_content);
    }

    /** Taps each entry and checks the screen it opens and the type it hands on. */
    private void assertEntries(String type, int[] entries, Class<?>... screens) {
        for (int i = 0; i < entries.length; i++) {
            click(main.findViewById(entries[i]));
            // getNextStartedActivity consumes the intent, so each tap is matched with the screen
            // it started; a tap that starts nothing makes the next line throw.
            Intent intent = shadowOf(main).getNextStartedActivity();
            // screens must be as long as entries and in the same order.
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(type, intent.getStringExtra("type"));
        }
    }

    @Test
    public void startShowsTheThreeTabsAndTappingOneShowsIt() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Confirms that Robolectric created the app's AppContext as the application, which the
        // other tests reach through AppContext.getInstance.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_fl_content) instanceof SubOrderFragment);
        assertEquals("订单", ((TextView) main.findViewById(R.id.id_tab_order)).getText().toString());
        assertEquals("商业订单", ((TextView) main.findViewById(R.id.id_tab_shangye)).getText().toString());
        assertEquals("我的", ((TextView) main.findViewById(R.id.id_tab_me)).getText().toString());

        assertTrue(openTab(R.id.id_tab_shangye) instanceof SubOrderShangyeFragment);
        assertTrue(main.findViewById(R.id.id_tab_shangye).isSelected());
        assertTrue(openTab(R.id.id_tab_me) instanceof SubMeFragment);
        assertTrue(openTab(R.id.id_tab_order) instanceof SubOrderFragment);
    }

    @Test
    public void loggedOutOrderTabsHideTheEntriesAndShowTheLoginPromptUntilLoggedIn() {
        // Kept as a controller so the same activity can later be paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        for (int tab : new int[]{R.id.id_tab_order, R.id.id_tab_shangye}) {
            // Clearing the operator each round undoes the previous round's login, so both tabs
            // start logged out.
            AppContext.getInstance().setOperator(null);
            openTab(tab);
            assertEquals(View.INVISIBLE, main.findViewById(R.id.id_ll_hasData).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.id_ll_notlogin).getVisibility());

            login("张师傅", "13800000001");
            // The test expects the layout to switch after a pause and resume of the same activity,
            // not on login alone.
            controller.pause().resume();
            assertEquals(View.VISIBLE, main.findViewById(R.id.id_ll_hasData).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.id_ll_notlogin).getVisibility());
        }
    }

    @Test
    public void loggedInOrderTabShowsTheEntries() {
        login("张师傅", "13800000001");
        // Login happens before openTab builds the activity, so the entries show from the first
        // layout, with no resume.
        openTab(R.id.id_tab_order);
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_ll_hasData).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.id_ll_notlogin).getVisibility());
    }

    @Test
    public void orderTabEntriesOpenTheirScreensWithTypeEmpty() {
        openTab(R.id.id_tab_order);
        // The order tab has four entries, including adding a new order, and each is started with
        // an empty type.
        assertEntries("", new int[]{R.id.id_add_tables, R.id.id_ll_waitdo_order, R.id.id_ll_doing_order,
                R.id.id_ll_tabledone}, AddNewOrderActivity.class, OrderWaitActivity.class,
                OrderDoingActivity.class, OrderDoneActivity.class);
    }

    @Test
    public void businessTabEntriesOpenTheSameScreensWithType1() {
        openTab(R.id.id_tab_shangye);
        // The business tab has no add entry, so only three entries are tapped, and each carries
        // type "1".
        assertNull(main.findViewById(R.id.id_add_tables));
        assertEntries("1", new int[]{R.id.id_ll_waitdo_order, R.id.id_ll_doing_order, R.id.id_ll_tabledone},
                OrderWaitActivity.class, OrderDoingActivity.class, OrderDoneActivity.class);
    }
}
