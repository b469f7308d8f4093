/*
 * Shows one complaint or repair record passed in the intent: its submission date, end date and
 * message text. Each date row is hidden when its timestamp is null, and set dates show as
 * yyyy-MM-dd through DateUtil.
 */
package com.xy.cqbrt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.model.CRInfo;
import com.xy.cqbrt.utils.DateUtil;
import com.xy.cqbrt.view.TitleBar;

/**
 * 投诉报修详情页  投诉与报修二合一
 * 
 */
public class ComplaintRepairDetailActivity extends BasicActivity {

    private TitleBar mTitleBar;
    private TextView tv_content;
    /**
     * Stays null when the intent has no "CRInfo" extra; the fields then keep their layout
     * defaults.
     */
    private CRInfo info = null;
    private TextView tv_complaint_detail_subtime;
	private TextView tv_complaint_detail_endtime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_repair_detail);
        info = (CRInfo) getIntent().getSerializableExtra("CRInfo");
        mTitleBar = (TitleBar) findViewById(R.id.titlebar_complaint_repair_detail);
        mTitleBar.setTitle("详情");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_content = (TextView) findViewById(R.id.tv_complaint_repair_detail);
        
        tv_complaint_detail_subtime=(TextView) findViewById(R.id.tv_complaint_detail_subtime);
        tv_complaint_detail_endtime=(TextView) findViewById(R.id.tv_complaint_detail_endtime);
        if (info != null) {
        	if(info.insertTime!=null){
        		 // The boxed timestamp is unwrapped with longValue only after the null check
        		 // above.
        		 String subTime = DateUtil.formatTime(info.insertTime.longValue(), "yyyy-MM-dd");
                 tv_complaint_detail_subtime.setText(subTime);
        	}else{
        		// The whole submission-time row is hidden, not just its text.
        		findViewById(R.id.ll_cr_insert_time).setVisibility(View.GONE);
        	}

			if(info.endTime!= null ){
        		tv_complaint_detail_endtime.setText(DateUtil.formatTime(info.endTime.longValue(),"yyyy-MM-dd"));
	        }else{
        		findViewById(R.id.ll_cr_end_time).setVisibility(View.GONE);
        	}

        	 // Empty content leaves the text view with whatever the layout sets.
        	 if(!TextUtils.isEmpty(info.messageContent)){
        		 tv_content.setText(info.messageContent);
        	 }
        }

    }

}
