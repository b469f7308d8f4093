/*
 * Shows a static instructions layout under a title bar whose left icon closes the page.
 */
package com.xy.cqbrt.activity;

import android.os.Bundle;
import android.view.View;

import com.xy.cqbrt.R;
import com.xy.cqbrt.view.TitleBar;

/**
 * 设备操作说明
 */
public class DeviceOperatingInstructionsActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All content comes from the layout; no data is loaded.
        setContentView(R.layout.activity_device_operating_instructions);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_device_instructions);
        titleBar.setTitle("设备操作说明");
        // The title bar's left icon acts as Back.
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
