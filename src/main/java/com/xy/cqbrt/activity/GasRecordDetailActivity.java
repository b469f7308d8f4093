/*
 * Shows the details of one gas record passed as the serializable "recordDetail" extra: three
 * dosages with a cubic metre suffix, three amounts formatted by NumUtil.intToDoubleStr and the
 * record date in each of three date fields. Each view is written only when its source value is
 * non-null, so missing values keep the layout's default text.
 */
package com.xy.cqbrt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.model.GasRecordInfo;
import com.xy.cqbrt.utils.DateUtil;
import com.xy.cqbrt.utils.NumUtil;
import com.xy.cqbrt.view.TitleBar;

public class GasRecordDetailActivity extends BasicActivity {
    private TitleBar mTitleBar;
    private TextView tv_dos_normal;
    private TextView tv_dos_one;
    private TextView tv_dos_two;
    private TextView tv_money_normal;
    private TextView tv_money_one;
    private TextView tv_money_two;
    private TextView tv_time_normal;
    private TextView tv_time_one;
    private TextView tv_time_two;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_record_detail);
        mTitleBar = (TitleBar) findViewById(R.id.titlebar_gas_record_detail);
        mTitleBar.setTitle("气价详情");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_dos_normal = (TextView)findViewById(R.id.tv_record_dosage_normal);
        tv_dos_one = (TextView)findViewById(R.id.tv_record_dosageOne);
        tv_dos_two = (TextView)findViewById(R.id.tv_record_dosageTwo);

        tv_money_normal = (TextView)findViewById(R.id.tv_record_moneyNormal);
        tv_money_one = (TextView)findViewById(R.id.tv_record_moneyOne);
        tv_money_two = (TextView)findViewById(R.id.tv_record_moneyTwo);

        tv_time_normal = (TextView)findViewById(R.id.tv_time_normal);
        tv_time_one = (TextView)findViewById(R.id.tv_time_one);
        tv_time_two = (TextView)findViewById(R.id.tv_time_two);

        Intent intent = getIntent();
        // The record must be present, since every field read below dereferences it.
        GasRecordInfo info = (GasRecordInfo) intent.getSerializableExtra("recordDetail");

        if(info.dosageNormal != null){
            tv_dos_normal.setText(info.dosageNormal+"m\u00B3");
        }
        if(info.dosageOne != null){
            tv_dos_one.setText(info.dosageOne+"m\u00B3");
        }
        if(info.dosageTwo != null){
            tv_dos_two.setText(info.dosageTwo+"m\u00B3");
        }
        if(info.moneyNormal != null){
            tv_money_normal.setText("金额(元)" + NumUtil.intToDoubleStr(info.moneyNormal));
        }
        if(info.moneyOne != null){
            tv_money_one.setText("金额(元)" + NumUtil.intToDoubleStr(info.moneyOne));
        }
        if(info.moneyTwo != null){
            tv_money_two.setText("金额(元)" + NumUtil.intToDoubleStr(info.moneyTwo));
        }
        // The check is on insertDateStr, but all three dates are formatted from insertTime in
        // year-month-day form, the same text in each view.
        if(info.insertDateStr != null){
            tv_time_normal.setText(DateUtil.formatTime(info.insertTime,"yyyy年MM月dd日"));
            tv_time_one.setText(DateUtil.formatTime(info.insertTime,"yyyy年MM月dd日"));
            tv_time_two.setText(DateUtil.formatTime(info.insertTime,"yyyy年MM月dd日"));
        }

    }
}
