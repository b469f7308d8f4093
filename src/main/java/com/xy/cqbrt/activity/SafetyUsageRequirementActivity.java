/*
 * Shows a static page of gas-safety usage requirements from the fragment_gasyaoqiu layout, with a
 * titled bar whose left icon closes the screen.
 */
package com.xy.cqbrt.activity;

import android.os.Bundle;
import android.view.View;

import com.xy.cqbrt.R;
import com.xy.cqbrt.view.TitleBar;

public class SafetyUsageRequirementActivity extends BasicActivity {

    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's name refers to a fragment, but it is inflated directly as this activity's
        // whole content view.
        setContentView(R.layout.fragment_gasyaoqiu);
        mTitleBar = findViewById(R.id.titlebar_safety_usage_requirement);
        mTitleBar.setTitle("安全用气具体要求");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
