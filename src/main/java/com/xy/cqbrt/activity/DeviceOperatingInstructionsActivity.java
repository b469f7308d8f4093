package com.xy.cqbrt.activity;

import android.os.Bundle;
import android.view.View;

import com.xy.cqbrt.R;

/**
 * 设备操作说明
 */
public class DeviceOperatingInstructionsActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_operating_instructions);
        findViewById(R.id.tv_device_instructions_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
