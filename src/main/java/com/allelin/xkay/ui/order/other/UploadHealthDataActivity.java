/*
 * Parses four decimal fields on the main thread, posts them from a worker thread, and gets the
 * reply back through a Handler that closes the screen only on success. KEYS and FIELDS share index
 * order, so values[i] is both the field read and the extra returned. A failed parse or failed
 * reply toasts and leaves the screen open for another try.
 */
package com.allelin.xkay.ui.order.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.allelin.xkay.R;
import com.allelin.xkay.core.bean.server.base.BaseResp;
import com.allelin.xkay.core.net.Domain;
import com.allelin.xkay.ui.base.BaseActivity;

/**
 * Takes the customer's health data for an order (extras customerPhone and pgdId), sends it to the
 * server and returns the four values as pl, ph, sp and se with RESULT_OK.
 */
public class UploadHealthDataActivity extends BaseActivity {

    private static final String[] KEYS = {"pl", "ph", "sp", "se"};
    private static final int[] FIELDS = {R.id.id_et_pl, R.id.id_et_ph, R.id.id_et_sp, R.id.id_et_se};

    /**
     * Written before the worker starts, then read by the worker and afterwards by the handler.
     */
    private final double[] values = new double[KEYS.length];

    /**
     * Made with the activity on the main thread, so handleMessage runs there and may toast and
     * finish.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BaseResp resp = (BaseResp) msg.obj;
            if (!resp.isSuccess()) {
                Toast.makeText(getActivity(), resp.getReason(), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent data = new Intent();
            for (int i = 0; i < KEYS.length; i++) {
                data.putExtra(KEYS[i], values[i]);
            }
            setResult(RESULT_OK, data);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_health_data);
        findViewById(R.id.id_btn_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields parse in order and the first bad one stops all sending; e.g. an empty
                // field or "abc" throws and the toast names that field's hint.
                for (int i = 0; i < FIELDS.length; i++) {
                    EditText field = (EditText) findViewById(FIELDS[i]);
                    try {
                        values[i] = Double.parseDouble(field.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "请填写正确的" + field.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                final String customerPhone = getIntent().getStringExtra("customerPhone");
                final String pgdId = getIntent().getStringExtra("pgdId");
                // The network call runs off the main thread, where Android forbids it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BaseResp resp = Domain.uploadHealthData(customerPhone, pgdId,
                                values[0], values[1], values[2], values[3]);
                        mHandler.sendMessage(mHandler.obtainMessage(0, resp));
                    }
                }).start();
            }
        });
    }
}
