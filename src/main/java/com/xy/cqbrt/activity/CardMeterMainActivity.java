/*
 * Hosts a two-tab pager for card meter recharge. Its title bar's right action opens the recharge
 * record screen for the device passed in the Intent. initLayout builds the adapter on an empty
 * fragment list and links the tabs to the pager. Only after that does it add the two fragments and
 * notify the adapter.
 */
package com.xy.cqbrt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.xy.cqbrt.R;
import com.xy.cqbrt.adapter.ViewPagerAdapter;
import com.xy.cqbrt.fragment.AgentRechargeFragment;
import com.xy.cqbrt.fragment.CardMeterPayFragment;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class CardMeterMainActivity extends FragmentActivity {

	private TitleBar mTitleBar;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;
	private CardMeterPayFragment cardMeterPayFragment;
	private AgentRechargeFragment agentRechargeFragment;
	
	private List<Fragment> fragmentList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_meter);
		
		initLayout();
	}
	
	private void initLayout() {
		mTitleBar = (TitleBar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("卡表充值");
		mTitleBar.setRightText("圈存记录");
		mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The record screen starts only when a "DeviceInfo" extra exists, and its userId goes
		// along as a string under "userId"; otherwise the tap does nothing.
		mTitleBar.setRightIconClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardMeterMainActivity.this, AgentRechargeRecordActivity.class);
				DeviceBindInfo info = (DeviceBindInfo) getIntent().getSerializableExtra("DeviceInfo");
				if(info!=null) {
					intent.putExtra("userId", info.userId.toString());
					startActivity(intent);
				}
			}
		});
		
		tabLayout = (TabLayout) findViewById(R.id.tablayout);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter keeps fragmentList by reference, so adding fragments later and calling
		// notifyDataSetChanged below is enough to show them.
		viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),fragmentList);
		viewPager.setAdapter(viewPagerAdapter);
		
		tabLayout.setupWithViewPager(viewPager);
		
		cardMeterPayFragment = new CardMeterPayFragment();
		agentRechargeFragment = new AgentRechargeFragment();
		
		// Insertion order sets page order: index 0 is the pay fragment and index 1 the agent
		// recharge fragment.
		fragmentList.add(cardMeterPayFragment);
		fragmentList.add(agentRechargeFragment);
		
		viewPagerAdapter.notifyDataSetChanged();
	}
	
}
