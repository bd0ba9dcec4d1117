/*
 * Checks the two fields on the main thread, calls Domain.login on a worker thread, and handles the
 * reply in a Handler on the main thread. On success it stores the operator, first through
 * Util.setVender and then in AppContext, saves the entered phone and password to the "config"
 * preferences and returns RESULT_OK.
 */
package com.allelin.xkay.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.allelin.xkay.R;
import com.allelin.xkay.app.AppContext;
import com.allelin.xkay.core.bean.Vender;
import com.allelin.xkay.core.bean.server.LoginResp;
import com.allelin.xkay.core.net.Domain;
import com.allelin.xkay.ui.base.BaseActivity;
import com.allelin.xkay.utils.Util;

/**
 * Logs the operator in with phone and password, and finishes with RESULT_OK once the server
 * accepted them. Otherwise it says why and stays.
 */
public class LoginActivity extends BaseActivity {

    private EditText phone;
    private EditText password;

    /**
     * Created on the main thread with the activity, so replies are handled there and may touch the
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoginResp resp = (LoginResp) msg.obj;
            if (!resp.isSuccess()) {
                Toast.makeText(getActivity(), resp.getReason(), Toast.LENGTH_SHORT).show();
                return;
            }
            Vender vender = resp.getVender();
            Util.setVender(getActivity(), vender);
            // The operator is set before RESULT_OK, so the caller already finds it in AppContext.
            AppContext.getInstance().setOperator(vender);
            getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                    .putString("login_phone", phone.getText().toString())
                    .putString("login_password", password.getText().toString())
                    .commit();
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phone = (EditText) findViewById(R.id.id_et_phone);
        password = (EditText) findViewById(R.id.id_et_password);
        findViewById(R.id.id_btn_login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone is trimmed; spaces typed in the password are sent as they are.
                final String phoneText = phone.getText().toString().trim();
                final String passwordText = password.getText().toString();
                if (phoneText.isEmpty() || passwordText.isEmpty()) {
                    Toast.makeText(getActivity(), "请输入手机号和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each valid tap starts its own worker thread for the blocking call.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendMessage(mHandler.obtainMessage(0, Domain.login(phoneText, passwordText)));
                    }
                }).start();
            }
        });
    }
}
