/*
 * Shows a swipeable guide of three coloured pages. The enter button is visible only on the last
 * page, and tapping it stores ACTIVATE as false, opens LoginActivity and closes the guide.
 */
package com.xy.cqbrt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.xy.cqbrt.R;
import com.xy.cqbrt.utils.SharedPreferencesInfo;

/**
 * 首次运行的引导页；最后一页点"立即体验"后记下已引导（activate=false），进入登录页
 */
public class ActivityGuide extends BasicActivity {

    /**
     * Both the page count and the page colours come from this array, so adding a colour adds a
     * page.
     */
    private static final int[] PAGE_COLORS = {Color.parseColor("#1E88E5"), Color.parseColor("#43A047"), Color.parseColor("#FF7043")};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_pages);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide_pages);
        final Button btnEnter = (Button) findViewById(R.id.btn_guide_enter);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_COLORS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are plain coloured views, built on demand and removed when the pager drops
                // them.
                View page = new View(ActivityGuide.this);
                page.setBackgroundColor(PAGE_COLORS[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // onPageSelected runs on page changes, so before the first swipe the button keeps the
        // visibility set in the layout.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Visible only at the last index, which is 2 for three colours.
                btnEnter.setVisibility(position == PAGE_COLORS.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesInfo.saveTagBoolean(ActivityGuide.this, SharedPreferencesInfo.ACTIVATE, false);
                startActivity(new Intent(ActivityGuide.this, LoginActivity.class));
                // Finishing takes the guide off the back stack, so Back from the login page does
                // not return here.
                finish();
            }
        });
    }
}
