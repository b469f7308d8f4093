/*
 * Changes the account phone number in two steps. First, the get-code button starts a 60-second
 * countdown on itself. If the new number differs from the stored one and passes PhoneNumberUtil,
 * it requests a verification code, and the code returned by the server is kept in verifyCode.
 * Second, the submit button checks the typed code against that stored value locally, then sends
 * the phone and code through WebServiceIf.updatePhone. On success the new number replaces
 * "fuelGas_phone_num" in SharedPreferencesInfo and LoginActivity is opened. A code request must
 * therefore succeed before any submit can pass.
 */
package com.xy.cqbrt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.R;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.model.UpdatePhoneRequestBody;
import com.xy.cqbrt.model.VerifyCodeRequestBody;
import com.xy.cqbrt.model.VerifyCodeResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.PhoneNumberUtil;
import com.xy.cqbrt.utils.SharedPreferencesInfo;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoginInputField;
import com.xy.cqbrt.view.TitleBar;

import org.json.JSONException;

/**
 * 更换手机号
 */

public class UpdatePhoneActivity extends BasicActivity implements View.OnClickListener {

    private TitleBar mTitleBar;
    /**
     * Number currently saved for the account, read in onCreate; the get-code step refuses to send
     * a code when the new number equals it.
     */
    private String mOldPhone = "";
    private LoginInputField input_phoneNum, input_verifyCode;
    private Button bt_get_verifyCode, bt_submit_update_phoneNum;          // 获取按钮、提交按钮
    /**
     * Set only by a successful code response; while it is still empty, submit rejects every input.
     */
    private String verifyCode = "";                       // 保存验证码
    /**
     * A new timer is created on every get-code click.
     */
    private GetVerifyCodeTimer timer;                           // 定时器
    private TextView tv_phone_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);

        mTitleBar = (TitleBar) findViewById(R.id.update_phone_back);
        mTitleBar.setTitle("手机号修改");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        input_phoneNum = (LoginInputField) findViewById(R.id.input_phoneNum_update_phone);
        input_verifyCode = (LoginInputField) findViewById(R.id.input_verify_Code_update_phone);                  // 验证码
        bt_get_verifyCode = (Button) findViewById(R.id.btn_getVerify_update_phone);      // 获取
        bt_submit_update_phoneNum = (Button) findViewById(R.id.bt_make_update_phoneNum);                   // 执行
        tv_phone_show = (TextView) findViewById(R.id.tvMsg_activity_update_phone);       // 原手机号
        bt_get_verifyCode.setOnClickListener(this);
        bt_submit_update_phoneNum.setOnClickListener(this);

        // 从保存的文件中，拿到原手机号
        mOldPhone = SharedPreferencesInfo.getTagString(UpdatePhoneActivity.this, "fuelGas_phone_num");
        tv_phone_show.setText(mOldPhone);
    }

    // 获取修改手机的验证码
    private void getVerifyCode(final String phoneNum) {
        VerifyCodeRequestBody body = new VerifyCodeRequestBody();
        body.phoneNo = phoneNum;
        body.type = "3";
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(Object response) throws JSONException {
                // A null response or a missing header ends the callback silently, with no toast,
                // and leaves verifyCode unchanged.
                if (response != null) {
                    Gson gson = new Gson();
                    ResponseObject responseObject = (ResponseObject) response;
                    ResponseHeader header = responseObject.header;
                    if (header != null) {
                        if ("1".equals(header.resCode)) {
                            VerifyCodeResponseObject.VerifyCodeResponseBody verifyCodeResponseBody =
                                    gson.fromJson(gson.toJson(responseObject.body), VerifyCodeResponseObject.VerifyCodeResponseBody.class);
                            // Submit later compares the user's input against this value.
                            verifyCode = verifyCodeResponseBody.verifycode;

                        } else {
                            // Any resCode other than "1" shows the failure toast, and verifyCode
                            // keeps its earlier value.
                            ToastUtil.showToast(UpdatePhoneActivity.this,
                                    R.string.get_verify_code_fail);
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showToast(UpdatePhoneActivity.this, R.string.get_verify_code_fail);
            }
        };
        WebServiceIf.getVerifyCodeLogin(UpdatePhoneActivity.this, body, callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 执行修改
            case R.id.bt_make_update_phoneNum:

                // The input is trimmed, so spaces around the number do not count toward the
                // 11-digit length check.
                String phone = input_phoneNum.getEditText().getText().toString().trim();
                String inputVerifyCode = input_verifyCode.getEditText().getText().toString().trim();
                // Only the length is checked on this path; the PhoneNumberUtil check and the
                // same-as-old check run only when a code is requested.
                if (phone.length() != 11) {
                    ToastUtil.showToast(this, "请输入11位手机号码");
                    return;
                }
                // Passes only when both codes are non-empty and equal after trimming. For example,
                // if the server sent "1234", typing " 1234 " trims to "1234" and passes.
                if (!TextUtils.isEmpty(inputVerifyCode) && !TextUtils.isEmpty(verifyCode) && inputVerifyCode.equals(verifyCode)) {
                    // The stored code is sent, and it equals the typed one at this point.
                    updatePhoneNum(phone, verifyCode);
                } else {
                    ToastUtil.showToast(this, "验证码有误");
                }
                break;

            // 获取验证码
            case R.id.btn_getVerify_update_phone:
                // Counts down 60000 ms with a tick every 1000 ms. The countdown and the disabled
                // button are set before the checks below, so they apply even when a check returns
                // early.
                timer = new GetVerifyCodeTimer(60000, 1000);
                timer.start();
                bt_get_verifyCode.setClickable(false);
                String phoneNum = input_phoneNum.getEditText().getText().toString().trim();
                // Compared with the number loaded from preferences, after trimming the input.
                if (phoneNum.equals(mOldPhone)) {
                    ToastUtil.showToast(UpdatePhoneActivity.this, "新手机号不可与原手机号一致");
                    return;
                }
                if (!PhoneNumberUtil.verifyPhoneNum(phoneNum, UpdatePhoneActivity.this)) {
                    ToastUtil.showToast(UpdatePhoneActivity.this, "请输入合法的手机号");
                    return;
                }
                getVerifyCode(phoneNum);
                break;

        }
    }

    // 执行修改手机号
    private void updatePhoneNum(final String phoneNum, final String verifyCode) {
        UpdatePhoneRequestBody body = new UpdatePhoneRequestBody();
        body.phone = phoneNum;
        body.verifyCode = verifyCode;

        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(Object response) throws JSONException {
                if (response != null) {
                    ResponseObject responseObject = (ResponseObject) response;
                    ResponseHeader header = responseObject.header;
                    // resCode "1" is the success value this screen uses.
                    if (header.resCode.equals("1")) {
                        ToastUtil.showToast(UpdatePhoneActivity.this, "手机号修改成功");
                        // Saves the new number under the key that onCreate reads, then opens
                        // LoginActivity and closes this screen.
                        SharedPreferencesInfo.saveTagString(UpdatePhoneActivity.this, "fuelGas_phone_num", phoneNum);
                        Intent intent = new Intent(UpdatePhoneActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // A server-side refusal is only logged with resMsg, and the user sees no
                        // toast.
                        LogUtil.e(UpdatePhoneActivity.this, "UpdatePhoneActivity：", header.resMsg);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showToast(UpdatePhoneActivity.this, "手机号修改失败");
            }
        };
        WebServiceIf.updatePhone(UpdatePhoneActivity.this, body, callback);
    }

    /**
     * Drives the get-code button: each tick shows the remaining seconds, and onFinish re-enables
     * the button.
     */
    class GetVerifyCodeTimer extends CountDownTimer {

        public GetVerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The button becomes clickable again only here, once the full countdown has ended.
            bt_get_verifyCode.setClickable(true);
            bt_get_verifyCode.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so a tick at 59500 ms shows "59".
            bt_get_verifyCode.setText(String.valueOf(millisUntilFinished / 1000));
        }

    }
}
