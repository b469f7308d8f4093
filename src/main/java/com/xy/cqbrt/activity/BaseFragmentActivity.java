package com.xy.cqbrt.activity;

/**
 * 承载Fragment页面的基类：与BasicActivity一样，创建时以类名登记到AppManager，销毁时移除
 */
public class BaseFragmentActivity extends BasicActivity {
}
