/*
 * Shows the text passed in the "detail" intent extra under a fixed title, and the back icon
 * finishes the activity.
 */
package com.xy.cqbrt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.view.TitleBar;

public class MessageDetailActivity extends BasicActivity {

	private TitleBar mTitleBar;
	private String detail = "";
	private TextView tv_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message_detail);
		
		detail = getIntent().getStringExtra("detail");
		
		mTitleBar = (TitleBar)findViewById(R.id.titlebar_message_detail);
		mTitleBar.setTitle("消息详情");
		mTitleBar.setLeftIconClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDetailActivity.this.finish();
			}
		});
		
		tv_content = (TextView)findViewById(R.id.tv_message_detail);
		// A null or empty extra leaves the text view with whatever the layout gives it.
		if(!TextUtils.isEmpty(detail)) {
			tv_content.setText(detail);
		}
	}
}
