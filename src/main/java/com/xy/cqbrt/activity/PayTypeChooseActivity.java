/*
 * Inflates the payment-type choice layout; no views are looked up or wired in this activity.
 */
package com.xy.cqbrt.activity;

import android.os.Bundle;

import com.xy.cqbrt.R;
import com.xy.cqbrt.view.TitleBar;

public class PayTypeChooseActivity extends BasicActivity {

	private TitleBar mTitleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pay_type);
	}

}
