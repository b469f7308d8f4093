/*
 * Edits one profile field, chosen by the integer carried in the "Type" extra. onCreate reads the
 * optional "title" and the "Type" extras, and Load fills in the label and input hint for that
 * field. When save is pressed, onClick reads the non-empty input and puts it in a result Intent.
 * That Intent holds "from" set to the field key and the value under that same key. It is returned
 * with RESULT_OK, and the screen finishes. The stored type string is shared by Load and onClick,
 * so the label shown and the result key always come from the same value.
 */
package com.xy.cqbrt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.TitleBar;

/**
 * 修改用户信息
 */
public class UpdateInfoActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Raw "Type" extra kept as a string; onClick parses it again on every save, so it must hold a
     * numeric string for a save to produce a result.
     */
    private String type;              // 用于区分在那个界面传递过来的数据，获取过各自用的数据
    private TextView TxtTittlename;           // 修改信息界面显示的文本字符名称：如 ：昵称：
    private EditText updateInfo;                           // 输入字段
    private Button bt_ok;                                  // 保存按钮
    private TitleBar mTitleBar;
    private Context mContex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        // Context kept so the toast in onClick can be shown.
        mContex = UpdateInfoActivity.this;
        // Optional; when missing or empty the TitleBar keeps whatever title the layout gives it.
        String title = getIntent().getStringExtra("title");
        mTitleBar = (TitleBar) findViewById(R.id.update_info_back);
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back icon never calls setResult, so the caller receives
                // Android's default RESULT_CANCELED and no data.
                finish();
            }
        });
        if (!TextUtils.isEmpty(title))
            mTitleBar.setTitle(title);

        TxtTittlename = (TextView) findViewById(R.id.textVie_namwe);
        updateInfo = (EditText) findViewById(R.id.input_update_loginName);
        bt_ok = (Button) findViewById(R.id.bt_update_ok);

        // 根据Type 类型，加载相应的页面信息
        type = getIntent().getExtras().getString("Type");
        // Load runs only when a Type was passed; otherwise the label and hint keep their layout
        // defaults.
        if (!TextUtils.isEmpty(type))
            Load(type);

        bt_ok.setOnClickListener(this);
    }

    // 根据Type 类型，加载相应的页面信息
    private void Load(String Type) {
        // Type values map to fields as follows: 1 is nickname, 2 is sex, 3 is ID number, 4 is
        // detailed address and 5 is contact phone. Any other number matches no case and leaves the
        // view unchanged; for example, "3" sets the label "证件号码：".
        switch (Integer.parseInt(Type)) {
            case 1:
                TxtTittlename.setText("昵称：");
                updateInfo.setHint("请输入昵称");
                break;
            case 2:
                TxtTittlename.setText("性别：");
                updateInfo.setHint("请输入性别");
                break;
            case 3:
                TxtTittlename.setText("证件号码：");
                updateInfo.setHint("请输入证件号码");
                break;
            case 4:
                TxtTittlename.setText("详细地址：");
                updateInfo.setHint("请输入详细地址");
                break;
            case 5:
                TxtTittlename.setText("联系电话：");
                updateInfo.setHint("请输入联系电话");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_update_ok:
                // The text is not trimmed, so input made only of spaces counts as non-empty and is
                // returned as is.
                String input =  updateInfo.getText().toString();
                if(TextUtils.isEmpty(input)){
                    ToastUtil.showToast(mContex,"请输入完整信息");
                }else{
                    // Uses the same type value as Load, so the result key matches the label the
                    // user saw. For example, type "4" with input "X Road" returns from="address"
                    // and address="X Road".
                    switch (Integer.parseInt(type)) {
                        case 1:                                    // 针对用户昵称部分，特殊处理
                            // The text is read again here; reaching this branch already requires
                            // the field to be non-empty.
                            if (updateInfo.getText().toString().length() != 0) {
                                Intent intent = new Intent();
                                // "from" tells the caller which field changed, and the same string
                                // is the key of the value extra, so a caller can read
                                // getStringExtra(from).
                                intent.putExtra("from", "nick");
                                intent.putExtra("nick", updateInfo.getText()
                                        .toString());
                                // Setting the result before finish hands this Intent to the
                                // activity that started this screen for a result.
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            break;
                        case 2:
                            if (updateInfo.getText().toString().length() != 0) {
                                Intent intent = new Intent();
                                intent.putExtra("from", "sex");
                                intent.putExtra("sex", updateInfo.getText()
                                        .toString());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            break;

                        case 3:
                            if (updateInfo.getText().toString().length() != 0) {
                                Intent intent = new Intent();
                                intent.putExtra("from", "idNum");
                                intent.putExtra("idNum", updateInfo.getText()
                                        .toString());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            break;
                        case 4:
                            if (updateInfo.getText().toString().length() != 0) {
                                Intent intent = new Intent();
                                intent.putExtra("from", "address");
                                intent.putExtra("address", updateInfo.getText()
                                        .toString());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            break;
                        case 5:
                            if (updateInfo.getText().toString().length() != 0) {
                                Intent intent = new Intent();
                                intent.putExtra("from", "phone");
                                intent.putExtra("phone", updateInfo.getText()
                                        .toString());
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            break;
                    }
                }

                break;
        }
    }

}
