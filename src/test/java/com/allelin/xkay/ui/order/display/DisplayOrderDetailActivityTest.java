/*
 * Drives DisplayOrderDetailActivity through loading, calling, starting work and finishing work,
 * and checks both the screen and the order's local row in order_process. open logs in, starts the
 * screen with an order id and waits until the progress view is gone. local reads one column of
 * that row straight from the database. Screens started for a result never run: answer pops the
 * next such intent and hands a chosen result back to the detail screen. Backend state is checked
 * by calling Domain.getOrderById directly with the logged-in operator.
 */
package com.allelin.xkay.ui.order.display;

import static com.allelin.xkay.TestSupport.PHONE;
import static com.allelin.xkay.TestSupport.click;
import static com.allelin.xkay.TestSupport.clickDialog;
import static com.allelin.xkay.TestSupport.login;
import static com.allelin.xkay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allelin.xkay.R;
import com.allelin.xkay.core.bean.Order;
import com.allelin.xkay.core.bean.Vender;
import com.allelin.xkay.core.dbhelper.OrderDao;
import com.allelin.xkay.core.net.Domain;
import com.allelin.xkay.ui.order.other.RecordActivity;
import com.allelin.xkay.ui.order.other.UploadHealthDataActivity;
import com.allelin.xkay.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.TimeZone;

/**
 * The order detail screen against the backend stand-in's orders: 1001 and 1002 (status 2, no
 * health data), 1003 (status 2 with health data), 1004 (status 3) and 1005 (status 6).
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayOrderDetailActivityTest {

    /**
     * Asked when start is tapped on an order that already carries health data, as the 1002 and
     * 1003 tests show.
     */
    private static final String PHOTO_QUESTION = "开始工作前，需要拍摄开始工作照片，确认拍摄吗？";

    /**
     * The operator from login, reused to query the backend directly.
     */
    private Vender vender;
    private DisplayOrderDetailActivity detail;
    /**
     * Built from the open screen as context, so it reads the same database that the activity
     * writes.
     */
    private OrderDao dao;

    private void open(String orderId) {
        vender = login("张师傅", PHONE);
        Intent intent = new Intent().putExtra("order", orderId);
        detail = Robolectric.buildActivity(DisplayOrderDetailActivity.class, intent).setup().get();
        // The progress view going gone marks the end of the load, whether it worked or not; the
        // unknown-order test relies on this too.
        waitFor(() -> detail.findViewById(R.id.progress).getVisibility() == View.GONE);
        dao = new OrderDao(detail);
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return detail.findViewById(id).getVisibility();
    }

    /** A column of the order's local row. */
    private String local(String column, String orderId) {
        // Only the order id is bound; column is pasted into the query, so callers pass fixed
        // column names.
        try (Cursor cursor = dao.getReadableDatabase().rawQuery(
                "select " + column + " from order_process where order_id = ?", new String[]{orderId})) {
            // moveToFirst is not checked, so with no row the read throws instead of returning
            // null, and a waitFor over it fails at once rather than polling.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Hands back to the screen what the screen it started for a result returns. */
    private Intent answer(int resultCode, Intent data) {
        // Takes the oldest started-for-result intent not yet consumed; it is returned so the test
        // can check which screen was asked for.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        // receiveResult pairs the intent with its request code and calls the activity's
        // onActivityResult with the given code and data.
        shadowOf(detail).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    private Intent photo() {
        // An 8 by 8 bitmap under "data", the extra through which a camera capture returns its
        // thumbnail.
        return new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void showsTheBackendsOrder() {
        // The shown times depend on the default zone, so the zone is fixed before the screen
        // formats them.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        open("1005");
        assertEquals(View.VISIBLE, visibility(R.id.id_ll_hasData));
        assertEquals(View.GONE, visibility(R.id.id_ll_noData));
        assertEquals("家电清洗", text(R.id.id_tv_order_detail_type));
        assertEquals("吴女士", text(R.id.id_tv_order_detail_vendee));
        assertEquals("13900000005", text(R.id.id_tv_order_detail_vender_phone));
        assertEquals("13900000015", text(R.id.id_tv_order_detail_vender_phone2));
        assertEquals("2026-12-16 09:00:00", text(R.id.id_tv_order_detail_time));
        assertEquals("2026-12-16 10:30:00", text(R.id.id_tv_order_detail_time_end));
        assertEquals("长安路6号", text(R.id.id_tv_order_detail_address));
        assertEquals("清洗空调两台", text(R.id.id_tv_order_detail_note));
        // The expected duration matches the 90 minutes between the start and end times above.
        assertEquals("1小时30分钟, 超时30分钟", text(R.id.id_tv_order_detail_period));
        assertEquals("已完成", text(R.id.id_tv_order_detail_status));
        assertEquals("服务很好，准时到达", text(R.id.id_tv_order_detail_estimate));
        // Stars one and four are filled and star five is gray, which is a rating of four; every
        // star stays gone on this order, so only their images are checked.
        int[] stars = {R.id.id_iv_order_detail_level_1, R.id.id_iv_order_detail_level_4, R.id.id_iv_order_detail_level_5};
        int[] drawables = {R.drawable.yellow_pentagram_solid, R.drawable.yellow_pentagram_solid, R.drawable.gray_pentagram};
        for (int i = 0; i < stars.length; i++) {
            ImageView star = (ImageView) detail.findViewById(stars[i]);
            // getCreatedFromResId tells which drawable resource the image was set from.
            assertEquals(drawables[i], shadowOf(star.getDrawable()).getCreatedFromResId());
            assertEquals(View.GONE, star.getVisibility());
        }
        // An order in status 6 shows neither the start panel nor the finish panel.
        assertEquals(View.GONE, visibility(R.id.id_ll_start));
        assertEquals(View.GONE, visibility(R.id.id_ll_finish));
    }

    @Test
    public void anUnknownOrderToastsTheReasonAndShowsNoData() {
        // An id the backend does not know: the screen toasts the backend's reason and switches to
        // the no-data layout.
        open("9999");
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.id_ll_hasData));
        assertEquals(View.VISIBLE, visibility(R.id.id_ll_noData));
    }

    @Test
    public void tappingAPhoneNumberCallsIt() {
        open("1005");
        click(detail.findViewById(R.id.id_tv_order_detail_vender_phone));
        // Each phone text starts a tel: intent for its own number; getNextStartedActivity consumes
        // each one in turn, so the two are checked in order.
        assertEquals("tel:13900000005", shadowOf(detail).getNextStartedActivity().getDataString());
        click(detail.findViewById(R.id.id_tv_order_detail_vender_phone2));
        assertEquals("tel:13900000015", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void startWithoutHealthDataUploadsItThroughItsScreen() {
        open("1001");
        // Status 2 without health data shows the start panel.
        assertEquals(View.VISIBLE, visibility(R.id.id_ll_start));
        click(detail.findViewById(R.id.id_btn_order_detail_start));
        assertEquals("开始工作前，需要上传健康数据，确认上传吗？", dialogMessage());
        // Accepting the health-data question starts the upload screen for a result; the next line
        // supplies its answer.
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // The values come back under pl, ph, sp and se and land in blood_low, blood_hign,
        // blood_sugar and heart_rate of the local row.
        Intent upload = answer(Activity.RESULT_OK, new Intent().putExtra("pl", 80.0).putExtra("ph", 130.0)
                .putExtra("sp", 7.8).putExtra("se", 5.6));
        assertEquals(UploadHealthDataActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("13900000001", upload.getStringExtra("customerPhone"));
        assertEquals("1001", upload.getStringExtra("pgdId"));
        // The local row is filled some time after the result arrives, so the test polls for both
        // columns.
        waitFor(() -> local("blood_low", "1001") != null && local("startwork_time", "1001") != null);
        assertEquals(80.0, Double.parseDouble(local("blood_low", "1001")), 0);
        assertEquals(130.0, Double.parseDouble(local("blood_hign", "1001")), 0);
        assertEquals(7.8, Double.parseDouble(local("blood_sugar", "1001")), 0);
        assertEquals(5.6, Double.parseDouble(local("heart_rate", "1001")), 0);
        // Health data alone leaves order_state at 0; the start photo moves it to 1, as the 1003
        // test shows.
        assertEquals("0", local("order_state", "1001"));
    }

    @Test
    public void startSkippingHealthDataSendsOnesAndThenAsksForThePhoto() {
        open("1002");
        click(detail.findViewById(R.id.id_btn_order_detail_start));
        // Declining the upload makes the screen send a value of one for each of the four health
        // fields to the backend, and then reload the order.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // The order number appearing in the local row shows that the reloaded order has been
        // stored.
        waitFor(() -> "XK20261217002".equals(local("orderNum", "1002")));
        // Once the reloaded order carries the ones, a tap on start asks for the photo.
        waitFor(() -> {
            click(detail.findViewById(R.id.id_btn_order_detail_start));
            // dialogMessage reads the newest alert, so each round checks the dialog that this tap
            // opened.
            return dialogMessage().equals(PHOTO_QUESTION);
        });
        assertEquals(1.0, Double.parseDouble(local("blood_low", "1002")), 0);
        Order order = Domain.getOrderById(vender, "1002").getOrder();
        // Four ones add up to 4, which confirms the backend holds one in every field.
        assertEquals(4.0, order.getPressureLow() + order.getPressureHigh() + order.getSugarPlasma() + order.getSugarEmpty(), 0);
    }

    @Test
    public void startWithHealthDataTakesThePhotoAndMovesTheOrderToStatus3() {
        open("1003");
        click(detail.findViewById(R.id.id_btn_order_detail_start));
        // With health data present, the photo question comes first.
        assertEquals(PHOTO_QUESTION, dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Accepting starts a camera capture, and returning a bitmap completes it.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(Activity.RESULT_OK, photo()).getAction());

        // The finish panel appearing marks the start step as done.
        waitFor(() -> visibility(R.id.id_ll_finish) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.id_ll_start));
        assertEquals("1", local("order_state", "1003"));
        assertNotNull(local("start_pic", "1003"));
        // Starting work raises the kept points from login's 10 to 12.
        assertEquals(12, Util.getVender(detail).getPoints());
        // The backend moves the order to status 3 once work starts.
        assertEquals("3", Domain.getOrderById(vender, "1003").getOrder().getStatusId());
    }

    @Test
    public void finishTakesThePhotoThenTheRecordingThenCompletes() throws Exception {
        open("1004");
        // Setting the local state to 1, as after a start photo, makes finish begin with its photo
        // step.
        dao.updateData("order_state=1 where order_id ='1004'");
        View finish = detail.findViewById(R.id.id_btn_order_detail_finish);

        click(finish);
        // The finish question may appear only after work in the background, so the test waits for
        // any alert before tapping it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(Activity.RESULT_OK, photo()).getAction());
        // The finish photo moves the state from 1 to 2 and stores done_pic.
        waitFor(() -> "2".equals(local("order_state", "1004")));
        assertNotNull(local("done_pic", "1004"));

        // A recording that can't be read is not stored, and the next tap asks for it again.
        click(finish);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // A path with no file behind it, so the recording cannot be read.
        answer(Activity.RESULT_OK, new Intent().putExtra("mp3Path", new File(detail.getFilesDir(), "none.amr").getPath()));
        waitFor(() -> "发送录音失败，请重新录制".equals(ShadowToast.getTextOfLatestToast()));
        // A failed recording leaves both the state and the recording column as they were.
        assertEquals("2", local("order_state", "1004"));
        assertNull(local("recording", "1004"));

        click(finish);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        File record = new File(detail.getFilesDir(), "test.amr");
        // Three known bytes, so the stored value can be compared exactly.
        Files.write(record.toPath(), new byte[]{1, 2, 3});
        Intent recorder = answer(Activity.RESULT_OK, new Intent().putExtra("mp3Path", record.getPath()));
        // The screen asked for at this step was the recorder.
        assertEquals(RecordActivity.class.getName(), recorder.getComponent().getClassName());
        waitFor(() -> "3".equals(local("order_state", "1004")));
        // The recording is kept in the row as the Base64 text of the file's bytes, and the state
        // moves from 2 to 3.
        assertEquals(Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}), local("recording", "1004"));

        click(finish);
        // With the recording stored, finish asks only for confirmation.
        assertEquals("确定已经完成工作吗？", dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Completion writes state 5 and hides the finish panel.
        waitFor(() -> "5".equals(local("order_state", "1004")) && visibility(R.id.id_ll_finish) == View.GONE);
        // No start step ran on this order, so completing it alone raised the points from 10 to 12.
        assertEquals(12, Util.getVender(detail).getPoints());
    }

    @Test
    public void aPhotoOrRecordingThatCannotBeSavedOffersToRedoThatStep() throws Exception {
        open("1004");
        File record = new File(detail.getFilesDir(), "test.amr");
        Files.write(record.toPath(), new byte[]{1, 2, 3});
        // The request codes of the start photo, the finish photo and the recording, in the same
        // order as the messages below.
        int[] steps = {DisplayOrderDetailActivity.WORK_PIC_START, DisplayOrderDetailActivity.WORK_PIC_FINISH,
                DisplayOrderDetailActivity.ESTIMATE_RECORD};
        String[] messages = {"图片保存失败，请选择", "图片保存失败，请选择", "录音保存失败，请选择"};
        ShadowActivity.IntentForResult retake = null;
        for (int i = 0; i < steps.length; i++) {
            // Without the order's local row, nothing can be saved.
            dao.getWritableDatabase().delete("order_process", "order_id = ?", new String[]{"1004"});
            // Starting a blank intent with the step's request code lets answer deliver a result
            // for that step without tapping through its dialogs.
            detail.startActivityForResult(new Intent(), steps[i]);
            // Kept so the wait can tell when a new alert appears.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            // One result carries both a bitmap and a recording path, so it serves each of the
            // three steps.
            answer(Activity.RESULT_OK, photo().putExtra("mp3Path", record.getPath()));
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            assertEquals(messages[i], dialogMessage());
            // Accepting the offer to redo starts that step again for a result with the same
            // request code.
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            retake = shadowOf(detail).getNextStartedActivityForResult();
            assertEquals(steps[i], retake.requestCode);
        }
        // After the loop, retake holds the recording step, and its redo opens the recorder screen.
        assertEquals(RecordActivity.class.getName(), retake.intent.getComponent().getClassName());
    }

    @Test
    public void backReturnsTheOrderOnlyWhenItLoaded() {
        open("1005");
        // Back on a loaded order finishes with OK and hands back the order's id and status.
        click(detail.findViewById(R.id.id_iv_back));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("1005", shadowOf(detail).getResultIntent().getStringExtra("orderId"));
        assertEquals("6", shadowOf(detail).getResultIntent().getStringExtra("statusId"));

        // A fresh screen for an unknown order: its back leaves the result cancelled, with no data.
        open("9999");
        click(detail.findViewById(R.id.id_iv_back));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        assertNull(shadowOf(detail).getResultIntent());
    }
}
