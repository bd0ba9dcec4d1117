/*
 * Drives one MediaRecorder through a single button: recorder being null means idle, so the first
 * tap sets it up and starts, and the next stops, releases and returns. The recording is AMR
 * narrowband in the app's private files directory.
 */
package com.allelin.xkay.ui.order.other;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.allelin.xkay.R;
import com.allelin.xkay.ui.base.BaseActivity;

import java.io.File;
import java.io.IOException;

/**
 * Records the customer's voice evaluation: the first tap starts recording, the second stops it and
 * returns the file's path as mp3Path with RESULT_OK.
 */
public class RecordActivity extends BaseActivity {

    private MediaRecorder recorder;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // The request isn't awaited; a tap before the grant makes start fail, toast, and leave
        // recorder null for a later retry.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        }
        final Button record = (Button) findViewById(R.id.id_btn_record);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    start(record);
                } else {
                    recorder.stop();
                    recorder.release();
                    setResult(RESULT_OK, new Intent().putExtra("mp3Path", file.getPath()));
                    finish();
                }
            }
        });
    }

    private void start(Button record) {
        // The millisecond time in the name keeps each recording in its own file.
        file = new File(getFilesDir(), "record_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, file, prepare, start; any
            // other order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
            record.setText("停止录音");
        } catch (IOException | RuntimeException e) {
            // Releasing and clearing recorder returns to the idle state, so the button keeps its
            // first-tap action.
            recorder.release();
            recorder = null;
            Toast.makeText(this, "无法录音：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
