/*
 * Drives the Me tab inside a freshly built MainActivity, logged in or out through
 * TestSupport.login, and checks what the tab shows, the screens its rows start, and what sign-in,
 * login and logout do with the backend. The operator is held in two places that the tests expect
 * to agree: the preferences read by Util.getVender, and AppContext. tapAndGetStartedScreen
 * consumes the next started intent, so each tap is matched with the screen it opened.
 */
package com.allelin.xkay.ui.sub;

import static com.allelin.xkay.TestSupport.PHONE;
import static com.allelin.xkay.TestSupport.click;
import static com.allelin.xkay.TestSupport.clickDialog;
import static com.allelin.xkay.TestSupport.login;
import static com.allelin.xkay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allelin.xkay.R;
import com.allelin.xkay.app.AppContext;
import com.allelin.xkay.ui.MainActivity;
import com.allelin.xkay.ui.order.more.MeMoreActivity;
import com.allelin.xkay.ui.order.more.ModifyPasswordActivity;
import com.allelin.xkay.ui.order.more.PersonalInfoActivity;
import com.allelin.xkay.ui.order.more.PointsActivity;
import com.allelin.xkay.ui.order.more.SuggestionActivity;
import com.allelin.xkay.ui.service.NewAppointedService;
import com.allelin.xkay.ui.service.PositionService;
import com.allelin.xkay.ui.user.LoginActivity;
import com.allelin.xkay.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The Me tab as MainActivity shows it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SubMeFragmentTest {

    private MainActivity main;

    private void openMe() {
        // Each call builds a new activity, so a login made just before takes effect in the tab's
        // first layout.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.id_tab_me));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private String tapAndGetStartedScreen(int id) {
        click(main.findViewById(id));
        // A tap that starts nothing makes this throw instead of returning a name.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutShowsTheLoginPromptOnly() {
        openMe();
        assertEquals("立即登录", text(R.id.id_btn_login));
        assertEquals(View.GONE, visibility(R.id.id_lay_hasLogin));
        assertEquals(View.GONE, visibility(R.id.id_btn_sign));
        assertEquals(View.GONE, visibility(R.id.id_btn_tell_friends));
    }

    @Test
    public void loggedInShowsTheOperatorAndThePanel() {
        login("张师傅", PHONE);
        openMe();
        // The login button shows the operator's name followed by a fixed success text.
        assertEquals("张师傅登录成功", text(R.id.id_btn_login));
        assertEquals(View.VISIBLE, visibility(R.id.id_lay_hasLogin));
        assertEquals(View.VISIBLE, visibility(R.id.id_btn_sign));
        assertEquals(View.VISIBLE, visibility(R.id.id_btn_tell_friends));
    }

    private LoginActivity tryLogin(Intent intent, String phone, String password) {
        // The intent decides how LoginActivity starts: one test passes the intent that
        // MainActivity asked for, the others an empty one.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.id_et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.id_et_password)).setText(password);
        click(login.findViewById(R.id.id_btn_login_submit));
        return login;
    }

    @Test
    public void loginOpensLoginActivityAndItsResultShowsTheLoggedInState() {
        openMe();
        // Tapping the login row starts LoginActivity for a result instead of logging in on the
        // spot.
        click(main.findViewById(R.id.id_lay_login));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

        LoginActivity login = tryLogin(started.intent, PHONE, "123456");
        // LoginActivity finishes only after the backend accepts the password.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("张师傅", Util.getVender(main).getName());
        // The phone is also kept under login_phone in the config preferences.
        assertEquals(PHONE, main.getSharedPreferences("config", 0).getString("login_phone", null));

        // The login result is handed to MainActivity by hand, because Robolectric does not pass
        // results between activities.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The tab shows the logged-in state once that result has been processed.
        waitFor(() -> text(R.id.id_btn_login).equals("张师傅登录成功"));
        assertEquals(View.VISIBLE, visibility(R.id.id_lay_hasLogin));
    }

    @Test
    public void loginRefusesAWrongPasswordOrAnEmptyFieldAndStays() {
        LoginActivity login = tryLogin(new Intent(), PHONE, "wrong");
        // A wrong password is reported by the backend, so the test waits for the toast.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        login = tryLogin(new Intent(), PHONE, "");
        // An empty field is refused before any request, so its toast is already there.
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Neither attempt set an operator.
        assertNull(AppContext.getInstance().getOperator());
    }

    @Test
    public void signInAddsPointsFromTheBackend() {
        login("张师傅", PHONE);
        openMe();
        click(main.findViewById(R.id.id_btn_sign));
        // Sign-in adds 2 to login's 10, and the tab shows 12 once the backend replies.
        waitFor(() -> text(R.id.id_tv_points_des).equals("12分"));
        // The points popup is the latest popup window, and its content view is the single TextView
        // that AddPointsPopupWindow builds.
        TextView popup = (TextView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("+2积分", popup.getText().toString());
        // The new total is kept on the device and in AppContext alike.
        assertEquals(12, Util.getVender(main).getPoints());
        assertEquals(12, AppContext.getInstance().getOperator().getPoints());
    }

    @Test
    public void signInKeepsTheBackendsPointsWhenTheTabIsLeftBeforeItsReply() {
        // For this operator the reply carries a total of 2, so the kept 10 is replaced, not added
        // to.
        login("李师傅", "13800000002");
        openMe();
        // performClick without idling, so the sign-in request is still pending when the tab
        // changes.
        main.findViewById(R.id.id_btn_sign).performClick();
        main.findViewById(R.id.id_tab_order).performClick();
        // Runs the tab switch now, so the Me fragment is gone before the reply arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        // The reply still reaches the kept operator after its fragment is gone.
        waitFor(() -> Util.getVender(main).getPoints() == 2);
        assertEquals(2, AppContext.getInstance().getOperator().getPoints());
    }

    @Test
    public void signInFailureToastsTheReason() {
        // A phone for which the backend has no operator.
        login("无名", "13899999999");
        openMe();
        click(main.findViewById(R.id.id_btn_sign));
        waitFor(() -> "服务人员不存在".equals(ShadowToast.getTextOfLatestToast()));
        // When sign-in fails, the points text stays empty.
        assertEquals("", text(R.id.id_tv_points_des));
    }

    @Test
    public void personalInfoPointsAndSuggestionsOpenOnlyWhenLoggedIn() {
        int[] rows = {R.id.id_btn_personal_info, R.id.id_btn_points, R.id.id_btn_suggestion_feedback};
        openMe();
        for (int row : rows) {
            // Logged out, each of the three rows opens the login screen instead.
            assertEquals(LoginActivity.class.getName(), tapAndGetStartedScreen(row));
        }
        login("张师傅", PHONE);
        // A new activity is built so that the tab reads the login.
        openMe();
        assertEquals(PersonalInfoActivity.class.getName(), tapAndGetStartedScreen(rows[0]));
        assertEquals(PointsActivity.class.getName(), tapAndGetStartedScreen(rows[1]));
        assertEquals(SuggestionActivity.class.getName(), tapAndGetStartedScreen(rows[2]));
    }

    @Test
    public void tellFriendsSharesTheDownloadLink() {
        login("张师傅", PHONE);
        openMe();
        click(main.findViewById(R.id.id_btn_tell_friends));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the shared text is checked: the backend's download path after a
        // full-width colon.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("：http://localhost:18089/download/xkay.apk"));
    }

    @Test
    public void updateSaysTheVersionIsTheLatest() {
        openMe();
        click(main.findViewById(R.id.id_btn_apk_update));
        // The toast is there right after the click's idle, with no waitFor.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOpensMeMoreActivity() {
        openMe();
        assertEquals(MeMoreActivity.class.getName(), tapAndGetStartedScreen(R.id.id_btn_more));
    }

    @Test
    public void modifyPasswordNeedsAnOperatorWithAName() {
        // An operator with an empty name counts as logged out for this row, which gives a toast
        // and starts no screen.
        login("", PHONE);
        openMe();
        click(main.findViewById(R.id.id_btn_modify_password));
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Logged in again without rebuilding the activity, so this row reads the current operator
        // when it is tapped.
        login("张师傅", PHONE);
        assertEquals(ModifyPasswordActivity.class.getName(), tapAndGetStartedScreen(R.id.id_btn_modify_password));
    }

    @Test
    public void logoutClearsTheOperatorStopsTheServicesAndFinishes() {
        login("张师傅", PHONE);
        openMe();
        click(main.findViewById(R.id.id_btn_logout));
        // Logout asks for confirmation first.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(main::isFinishing);

        assertNull(AppContext.getInstance().getOperator());
        // The position service is stopped first, then the appointment service.
        assertEquals(PositionService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals(NewAppointedService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        SharedPreferences config = main.getSharedPreferences("config", 0);
        // Both service switches are turned off; the true defaults make a missing key fail the
        // check.
        assertFalse(config.getBoolean("position_report", true));
        assertFalse(config.getBoolean("new_appointed", true));
        // The saved login details are set to empty strings rather than removed; the null defaults
        // make a removed key fail the check.
        assertEquals("", config.getString("login_phone", null));
        assertEquals("", config.getString("login_password", null));
    }
}
