// Stand-in for zxing's CaptureActivity2 scan screen: the camera is a device, so the code that it
// would read from the watch's label is typed into the screen's one field. "Done" returns it with
// RESULT_OK under "CaptureIsbn"; back returns RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class CaptureActivity2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        EditText field = new EditText(this);
        field.setSingleLine(true);
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                setResult(RESULT_OK, new Intent().putExtra("CaptureIsbn", v.getText().toString()));
                finish();
                return true;
            }
        });
        setContentView(field);
    }
}
