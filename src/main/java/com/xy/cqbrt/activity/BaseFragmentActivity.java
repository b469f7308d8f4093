package com.xy.cqbrt.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.xy.cqbrt.AppManager;

/**
 * 承载Fragment页面的基类：创建时以类名登记到AppManager，销毁时移除
 */
public class BaseFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
