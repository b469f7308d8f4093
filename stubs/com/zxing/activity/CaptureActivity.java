// Stand-in for the zxing scanner module's CaptureActivity (it needs a camera, which is not here).
// It scans nothing: it finishes at once with RESULT_CANCELED, so the caller gets no "result" extra.
package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
