/*
 * Shows the public-account follow page. A long press on the code text saves a screenshot of this
 * screen to the gallery, then opens an external app's launcher so the user can scan the code
 * there.
 */
package com.xy.cqbrt.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.cqbrt.R;
import com.xy.cqbrt.utils.FileUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.TitleBar;

import java.io.File;

public class WXOfficalActivity extends BasicActivity {

    private TitleBar mTitleBar;
    private TextView tvWxOffical;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_offical);

        mTitleBar = (TitleBar) findViewById(R.id.titlebar_wx_offical);
        mTitleBar.setTitle("公众号关注");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXOfficalActivity.this.finish();
            }
        });

        tvWxOffical = (TextView) findViewById(R.id.tv_wx_offical_code);

        tvWxOffical.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                jump(WXOfficalActivity.this, "");
                // Returning false leaves the long press unconsumed, so the view's other touch
                // handling still runs.
                return false;
            }
        });
    }

    private void jump(Context ctx, String url) {
        // 保存到本地
        String sdCardPath = Environment.getExternalStorageDirectory().getPath();
        String path = sdCardPath + File.separator
                + "screenshot" + System.currentTimeMillis()
                + ".png";
        Bitmap bitmap = FileUtil.takeScreenShot((Activity) ctx);
        // The toast is shown only when the screenshot succeeded; the app is launched either way.
        if (bitmap != null) {
            FileUtil.saveImageToGallery(ctx, bitmap);
            ToastUtil.showToast(ctx, "截图已保存,请打开微信长按识别");
        }

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The explicit component plus NEW_TASK starts that app's launcher screen in its own
            // task. If the app is not installed, ActivityNotFoundException is caught and a long
            // toast asks the user to install it.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(WXOfficalActivity.this, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
        }
    }
}
