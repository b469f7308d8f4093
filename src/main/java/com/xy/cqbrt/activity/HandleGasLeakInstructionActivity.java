/*
 * Shows the gas leak handling instructions: it inflates the instruction layout, sets the title bar
 * text, and closes the screen when the bar's left icon is tapped.
 */
package com.xy.cqbrt.activity;

import android.os.Bundle;
import android.view.View;

import com.xy.cqbrt.R;
import com.xy.cqbrt.view.TitleBar;

/**
 * 燃气泄漏处理 说明类
 */

public class HandleGasLeakInstructionActivity extends BasicActivity {
    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gas_leak_handle);
        mTitleBar = (TitleBar) findViewById(R.id.titlebar_gas_leak_instruction);

        mTitleBar.setTitle("燃气泄漏处理");
        // Tapping the left icon only finishes this activity, which returns to the screen that
        // launched it.
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
