package com.evtemex.android.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the camera barcode scanner of the host's helper library: no camera here, so the
 * code is typed into a field. "OK" answers the caller with result code 200 and the extras of a
 * scan (content, type, format, time, meta); Back answers RESULT_CANCELED. Started by the
 * subscription plug-in's scan action (ACTION_SCAN), "OK" answers RESULT_OK with the code in
 * extra "SCAN_RESULT", as that plug-in reads it.
 */
public class CaptureActivity extends Activity {
    public static final int RESULT_SCANNED = 200;
    public static final String ACTION_SCAN = "com.veltelio.android.zxing.SCAN";

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        input.setHint("code");
        input.setId(android.R.id.input);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setId(android.R.id.button1);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString().trim();
                if (ACTION_SCAN.equals(getIntent().getAction())) {
                    setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", content));
                    finish();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("content", content);
                data.putExtra("type", TextUtils.isDigitsOnly(content) ? "PRODUCT" : "TEXT");
                data.putExtra("format", "CODE_128");
                data.putExtra("time", System.currentTimeMillis());
                data.putExtra("meta", "");
                setResult(RESULT_SCANNED, data);
                finish();
            }
        });
        layout.addView(input);
        layout.addView(ok);
        setContentView(layout);
    }
}
