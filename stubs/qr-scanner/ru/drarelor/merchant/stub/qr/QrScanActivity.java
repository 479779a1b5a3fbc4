/*
 * Stand-in for the camera QR-code scanner: there is no camera here, so the text a scan would give is typed into a
 * field; "OK" hands it back as the "value" extra, the way a scanner activity answers startActivityForResult.
 */
package ru.drarelor.merchant.stub.qr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class QrScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(this);
        text.setId(ru.drarelor.merchant.R.id.qrText);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, new Intent().putExtra("value", text.getText().toString()));
                finish();
            }
        });
        layout.addView(text);
        layout.addView(ok);
        setContentView(layout);
    }
}
