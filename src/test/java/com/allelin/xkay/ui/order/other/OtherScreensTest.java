/*
 * Exercises, outside the detail flow, the screens that it starts for a result. The health-data
 * form checks its four fields, sends them to the backend and returns them; the recorder's single
 * button starts and stops recording and returns the file's path. fillAndUpload fills the four
 * fields by index and taps upload, so values must be passed in the order pl, ph, sp, se.
 */
package com.allelin.xkay.ui.order.other;

import static com.allelin.xkay.TestSupport.PHONE;
import static com.allelin.xkay.TestSupport.click;
import static com.allelin.xkay.TestSupport.login;
import static com.allelin.xkay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.widget.Button;
import android.widget.EditText;

import com.allelin.xkay.R;
import com.allelin.xkay.core.bean.Order;
import com.allelin.xkay.core.net.Domain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The screens that the order detail screen starts for a result.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Set by each test before fillAndUpload, which reads its fields.
     */
    private UploadHealthDataActivity upload;

    private void fillAndUpload(String... values) {
        int[] fields = {R.id.id_et_pl, R.id.id_et_ph, R.id.id_et_sp, R.id.id_et_se};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) upload.findViewById(fields[i])).setText(values[i]);
        }
        // A refused field leaves the screen open, so the same screen can be filled again.
        click(upload.findViewById(R.id.id_btn_upload));
    }

    @Test
    public void uploadHealthDataSendsTheValuesAndReturnsThem() {
        Intent intent = new Intent().putExtra("customerPhone", "13900000005").putExtra("pgdId", "1005");
        upload = Robolectric.buildActivity(UploadHealthDataActivity.class, intent).setup().get();
        fillAndUpload("80", "130", "7.8", "5.6");
        // The screen finishes only after the backend replies, so the test waits for it to finish.
        waitFor(upload::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        Intent data = shadowOf(upload).getResultIntent();
        // Each field comes back as a double under its key, so a typed 80 returns 80.0.
        assertEquals(80, data.getDoubleExtra("pl", 0), 0);
        assertEquals(130, data.getDoubleExtra("ph", 0), 0);
        assertEquals(7.8, data.getDoubleExtra("sp", 0), 0);
        assertEquals(5.6, data.getDoubleExtra("se", 0), 0);
        // login only supplies an operator for the direct backend query; the screen itself got the
        // customer's phone and the order id.
        Order order = Domain.getOrderById(login("张师傅", PHONE), "1005").getOrder();
        assertEquals(80, order.getPressureLow(), 0);
        assertEquals(130, order.getPressureHigh(), 0);
        assertEquals(7.8, order.getSugarPlasma(), 0);
        assertEquals(5.6, order.getSugarEmpty(), 0);
    }

    @Test
    public void uploadHealthDataRefusesAnEmptyOrNonNumericField() {
        // Built without extras; the checks below end at the form's own checks.
        upload = Robolectric.buildActivity(UploadHealthDataActivity.class).setup().get();
        // An empty second field is refused with a toast that names that field.
        fillAndUpload("80", "", "7.8", "5.6");
        assertEquals("请填写正确的高压", ShadowToast.getTextOfLatestToast());
        // A third field that is not a number is refused the same way.
        fillAndUpload("80", "130", "abc", "5.6");
        assertEquals("请填写正确的餐后血糖", ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());
    }

    @Test
    public void recordReturnsTheRecordedFilesPath() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        Button button = (Button) record.findViewById(R.id.id_btn_record);
        click(button);
        assertEquals("停止录音", button.getText().toString());
        // The private recorder field is read so that its shadow's state can be checked while
        // recording.
        MediaRecorder recorder = ReflectionHelpers.getField(record, "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // The second tap stops recording and finishes with the file's path as the result.
        click(button);

        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        String path = shadowOf(record).getResultIntent().getStringExtra("mp3Path");
        assertEquals(shadowOf(recorder).getOutputPath(), path);
        // The file lies directly in the app's files directory.
        assertEquals(record.getFilesDir(), new File(path).getParentFile());
    }
}
