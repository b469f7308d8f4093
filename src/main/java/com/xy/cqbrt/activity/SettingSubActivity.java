/*
 * Hosts one settings sub-page chosen by the FLAG extra and titled from the title extra. "about"
 * puts FragmentAbout into frame_mine, "update_psw" and "resetcell" keep the page empty, and any
 * other value closes the activity at once.
 */
package com.xy.cqbrt.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.xy.cqbrt.R;
import com.xy.cqbrt.fragment.FragmentAbout;
import com.xy.cqbrt.view.TitleBar;

/**
 * Description: 加载Fragment
 */
public class SettingSubActivity extends BasicActivity implements View.OnClickListener {

    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        // The extras and the FLAG string must both be present, because flag.equals is called
        // directly on that value.
        Bundle bundle = getIntent().getExtras();
        String flag = bundle.getString("FLAG");
        String title = bundle.getString("title");
        mTitleBar = findViewById(R.id.info_back);
        mTitleBar.setLeftIconClickListener(this);
        mTitleBar.setTitle(title);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (flag.equals("about")) {
            FragmentAbout fragment = FragmentAbout.getInstance();
            ft.replace(R.id.frame_mine, fragment);
            ft.commit();
        } else if (flag.equals("update_psw") || flag.equals("resetcell")) {
            // 这两种标识不加载内容，页面保留
        } else {
            finish();
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back icon of the title bar, whose click listener is this activity.
            case R.id.ivBack_titlebar_layout:
                finish();
                break;
            default:
                break;
        }
    }

}
