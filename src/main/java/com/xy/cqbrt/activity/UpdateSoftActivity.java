/*
 * Shows the update screen, reads the package address from the softAddress extra and hands it to
 * DownUtil, which queues the download. The screen then only reports that the download is running,
 * and it can be closed from the title bar or the OK button.
 */
package com.xy.cqbrt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.utils.DownUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.TitleBar;

/**
 * 下载新版本安装包：把 softAddress 交给系统下载（DownUtil），完成时由 ReceiverDownload 提示
 */
public class UpdateSoftActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_soft);
        TextView tvStatus = (TextView) findViewById(R.id.tv_update_soft_status);
        // One listener serves both the back icon and the OK button, so each of them just finishes
        // the screen.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_update_soft);
        titleBar.setTitle("版本更新");
        titleBar.setLeftIconClickListener(close);
        findViewById(R.id.btn_update_soft_ok).setOnClickListener(close);

        String softAddress = getIntent().getStringExtra("softAddress");
        // A null or empty address stops here, and the return keeps the download from starting with
        // no address.
        if (TextUtils.isEmpty(softAddress)) {
            ToastUtil.showToast(this, "下载地址有误");
            finish();
            return;
        }
        new DownUtil(this, softAddress).Download();
        tvStatus.setText("新版本正在下载（仅限WiFi网络），下载进度请在通知栏查看");
    }
}
