/*
 * Shows the safety instruction menu screen, whose three rows each open their own detail activity,
 * while the title bar's left icon closes the screen. Nothing is passed between screens, since
 * every intent carries only its target class.
 */
package com.xy.cqbrt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.xy.cqbrt.R;
import com.xy.cqbrt.view.TitleBar;

public class SafetyGasUseageDetailActivity extends BasicActivity {
    private TitleBar mTileBar;

    private RelativeLayout RelyShuom;
    private RelativeLayout RelyChuLi;
    private RelativeLayout RelyYaoQiu;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        mTileBar = (TitleBar) findViewById(R.id.titlebar_safety_usage_instruction);
        mTileBar.setTitle("安全用气说明");
        mTileBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SafetyGasUseageDetailActivity.this.finish();
            }
        });
        // The ids map to the operation, leak handling and requirement rows, in the order of the
        // listeners below.
        RelyShuom = (RelativeLayout) findViewById(R.id.relativeLayo_caozuo);
        RelyChuLi = (RelativeLayout) findViewById(R.id.relativeLayo_xieluchuli);
        RelyYaoQiu = (RelativeLayout) findViewById(R.id.relativeLayo_jutiyaoqiu);
        // Each row click starts a new activity without finishing this one, so back returns here.
        RelyShuom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent operationIntent = new Intent(SafetyGasUseageDetailActivity.this, DeviceOperatingInstructionsActivity.class);
                startActivity(operationIntent);
            }
        });
        RelyChuLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(SafetyGasUseageDetailActivity.this, HandleGasLeakInstructionActivity.class);
                startActivity(intent);
            }
        });
        RelyYaoQiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(SafetyGasUseageDetailActivity.this, SafetyUsageRequirementActivity.class);
                startActivity(intent);
            }
        });
    }
}
