// Stand-in for the ZBar camera QR scanner screen (com.dm.zbar.android.scanner.ZBarScannerActivity),
// which cannot be had. It scans nothing: the code is typed into a field and returned as the
// SCAN_RESULT extra with RESULT_OK; back cancels (RESULT_CANCELED).
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ZBarScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText code = new EditText(this);
        code.setSingleLine(true);
        code.setHint("QR code");
        layout.addView(code);

        Button scan = new Button(this);
        scan.setText("Scan");
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = code.getText().toString().trim();
                // A scanner returns only once it has read a code.
                if (!text.isEmpty()) {
                    setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
                    finish();
                }
            }
        });
        layout.addView(scan);

        setContentView(layout);
    }
}
