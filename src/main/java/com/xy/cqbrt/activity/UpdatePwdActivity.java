/*
 * Changes the login password. onClick checks that both fields are filled, that they differ, and
 * that the new password is 6 to 15 characters long. updatePwd then sends MD5 hex digests of the
 * old and new passwords through WebServiceIf.updatePwd. When resCode is "1", the new digest is
 * saved under "fuelGas_psw" and the screen closes. Any other result shows a failure toast. The
 * stored phone number is shown for display only.
 */
package com.xy.cqbrt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.xy.cqbrt.R;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.model.UpdatePwdRequestBody;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.SharedPreferencesInfo;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoginInputField;
import com.xy.cqbrt.view.TitleBar;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends BasicActivity implements View.OnClickListener {

    private LoginInputField et_LoginPwd_old, et_LoginPwd_new;
    private Button bt_make_update;
    private TextView tv_phone;
    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_resetpwd);

        mTitleBar = (TitleBar) findViewById(R.id.activity_update_pwd_back);
        mTitleBar.setTitle("修改密码");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_phone = (TextView) findViewById(R.id.tvPhoneNum_activity_update_pwd);    // 显示手机号
        bt_make_update = (Button) findViewById(R.id.update_pwd_sub);       // 修改按钮

        et_LoginPwd_old = (LoginInputField) findViewById(R.id.txtvew_edit_loginpwd_old);
        et_LoginPwd_new = (LoginInputField) findViewById(R.id.txtvew_edit_loginpwd_new);
        bt_make_update.setOnClickListener(this);

        // The number is only displayed and is not part of the request.
        String phone = SharedPreferencesInfo.getTagString(UpdatePwdActivity.this, "fuelGas_phone_num");
        tv_phone.setText(phone);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.update_pwd_sub:
                String pwd_old = et_LoginPwd_old.getEditText().getText().toString();
                String pwd_new = et_LoginPwd_new.getEditText().getText().toString();

                // The checks run in order, and only the first failing one shows its toast; the
                // request is sent only when all checks pass.
                if (TextUtils.isEmpty(pwd_old)) {
                    ToastUtil.showToast(this, "旧密码不能为空");
                } else if (TextUtils.isEmpty(pwd_new)) {
                    ToastUtil.showToast(this, "新密码不能为空");
                } else if (pwd_old.equals(pwd_new)) {
                    ToastUtil.showToast(UpdatePwdActivity.this, "新旧密码不能一样");
                } else if (pwd_new.length() > 15 || pwd_new.length() < 6) {
                    ToastUtil.showToast(this, "请输入长度为6-15位新密码");
                } else {
                    updatePwd(pwd_old, pwd_new);
                }
                break;
        }
    }

    private void updatePwd(String oldPwd, String newPwd) {
        UpdatePwdRequestBody body = new UpdatePwdRequestBody();
        // md5Hex returns a 32-character lowercase hex string, so the request body carries the
        // digests, not the typed text.
        body.oldPwd = DigestUtils.md5Hex(oldPwd);
        body.newPwd = DigestUtils.md5Hex(newPwd);
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(Object response) throws JSONException {
                if (response != null) {
                    ResponseObject responseObject = (ResponseObject) response;
                    ResponseHeader header = responseObject.header;
                    if (header.resCode.equals("1")) {
                        ToastUtil.showToast(UpdatePwdActivity.this, "密码修改成功");
                        // Saves the digest, not the plain password, under the preference key,
                        // reading it from the body captured by the callback.
                        SharedPreferencesInfo.saveTagString(UpdatePwdActivity.this, "fuelGas_psw", body.newPwd);
                        finish();
                    } else {
                        // A non-"1" resCode and a network error both produce the same failure
                        // toast, and the screen stays open.
                        ToastUtil.showToast(UpdatePwdActivity.this, "密码修改失败");
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showToast(UpdatePwdActivity.this, "密码修改失败");
            }
        };
        WebServiceIf.updatePwd(UpdatePwdActivity.this, body, callback);
    }
}
