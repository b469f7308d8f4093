/*
 * Drives one screen for two flows, chosen by the "type" extra: "1" registers a new phone account
 * and "2" resets a forgotten password. A phone number is checked locally, a verification code is
 * requested, and GetVerifyTimer counts down the resend button. The user's input is then checked
 * against the code the server returned. Registration logs in on success, saves the login info
 * through LoginAndRedisterUtil and opens HomeActivity. The reset flow calls forgetPwd and then
 * closes the screen. Passwords leave the device only as MD5 hex digests made with commons-codec
 * DigestUtils.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.R;
import com.xy.cqbrt.model.ForgetPwdRequestBody;
import com.xy.cqbrt.model.LoginRequestBody;
import com.xy.cqbrt.model.LoginResponseObject;
import com.xy.cqbrt.model.RegisterRequestBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.model.VerifyCodeRequestBody;
import com.xy.cqbrt.model.VerifyCodeResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.LoginAndRedisterUtil;
import com.xy.cqbrt.utils.PhoneNumberUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.LoginInputField;
import com.xy.cqbrt.view.TitleBar;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;

/**
 * 注册页
 */
public class RegisterActivity extends BasicActivity implements View.OnClickListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private TitleBar mTitleBar;
    private LinearLayout ll_userAgreement;
    private CheckBox mCheck; //用户注册协议
    private LoginInputField input_name, input_verify_code, input_psw; //输入框
    private Button bt_regist; //注册按钮
    private Button bt_verify_code; //获取验证码
    /**
     * Filled by the getVerifyCode response; until then it is empty and, since the typed code must
     * be non-empty, no submission can pass the code check.
     */
    private String verifyCode = ""; //验证码
    /**
     * Created anew on each accepted code request, and cancelled by getVerifyCode when the server
     * rejects the request.
     */
    private GetVerifyTimer timer;
    /**
     * Sent as the "type" of the code request, so the server gets the same flow number as the
     * screen.
     */
    private String mType = "1";//1为注册，2为重设密码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Overrides the default above with the intent extra; any value other than "1" or "2"
        // leaves the layout's own title and button text in place.
        mType = getIntent().getStringExtra("type");
        mTitleBar = (TitleBar) findViewById(R.id.titleBar_register);          //标题栏
        ll_userAgreement = (LinearLayout) findViewById(R.id.llUserAgreement_register); //用户协议
        mCheck = (CheckBox) findViewById(R.id.cb_activity_register);                    //是否同意用户协议
        input_name = (LoginInputField) findViewById(R.id.inputFieldPhoneNum_register);                 //输入框 手机号
        input_verify_code = (LoginInputField) findViewById(R.id.inputFieldVerifyCode_register); //输入框 验证码
        input_psw = (LoginInputField) findViewById(R.id.inputFieldPsw_register);     //输入框 密码
        bt_verify_code = (Button) findViewById(R.id.getVerifyCode_rigister);           //获取验证码
        bt_regist = (Button) findViewById(R.id.btnRegist_register);                   //注册按钮
        findViewById(R.id.tvSer_activity_register).setOnClickListener(this);
        if (mType.equals("1")) {
            mTitleBar.setTitle("注册");
            bt_regist.setText("注册");
        } else if (mType.equals("2")) {
            mTitleBar.setTitle("忘记密码");
            bt_regist.setText("确定");
            // The agreement row is hidden for password reset, and the checkbox is only consulted
            // when mType is "1".
            ll_userAgreement.setVisibility(View.GONE);

        }
        mTitleBar.setLeftIconClickListener(this);
        bt_verify_code.setOnClickListener(this); //获取验证码
        bt_regist.setOnClickListener(this);      //注册
        mTitleBar.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back icon of the title bar, which reaches this listener through
            // setLeftIconClickListener(this).
            case R.id.ivBack_titlebar_layout:        //点击返回 关闭此页面
                finish();
                break;

            case R.id.btnRegist_register:            //注册
                String name = input_name.getEditText().getText().toString();
                String psw = input_psw.getEditText().getText().toString();
                String verifyCodeThis = input_verify_code.getEditText().getText().toString();

                // The checks run in order: phone format, then the typed code against the stored
                // verifyCode, then password length, then the flow-specific step. The first failure
                // shows its own warning and stops.
                if (PhoneNumberUtil.verifyPhoneNum(name, this)) { //验证手机号
                    if (!TextUtils.isEmpty(verifyCodeThis) && verifyCode.equals(verifyCodeThis)) { //验证 验证码
                        // Length counts characters: "12345" is rejected and "123456" is accepted.
                        if (!TextUtils.isEmpty(psw) && psw.length() >= 6) {                     //验证 密码
                            if (mType.equals("1")) {
                                // Only the register flow requires the agreement checkbox;
                                // changePsw is called without it.
                                if (mCheck.isChecked()) { //验证用户是否同意用户协议
                                    register(name, psw, verifyCode);
                                } else {
                                    ToastUtil.showToast(this, R.string.agreement_error);
                                }
                            } else if (mType.equals("2")) {
                                changePsw(name, psw, verifyCode);
                            }
                        } else {
                            ToastUtil.showToast(this, R.string.psw_warning);
                        }

                    } else {
                        ToastUtil.showToast(this, R.string.verify_code_warning);
                    }

                }
                break;

            case R.id.getVerifyCode_rigister:        //获取验证码
                // Disabled before validation so repeated taps cannot send several code requests;
                // it is re-enabled straight away only when the phone number fails the check.
                bt_verify_code.setClickable(false);
                String phoneNum = input_name.getEditText().getText().toString();
                if (PhoneNumberUtil.verifyPhoneNum(phoneNum, this)) { //验证手机号是否正确
                    getVerifyCode(input_name.getEditText().getText().toString(), "", ""); //调接口
                    // Runs 60 seconds with one-second ticks. onFinish restores the text and
                    // clickability, so the button stays locked for that time unless the server
                    // rejects the request.
                    timer = new GetVerifyTimer(60000, 1000);    //更新控件
                    timer.start();
                } else {
                    bt_verify_code.setClickable(true);
                }
                break;

            case R.id.tvSer_activity_register:


                Intent intent = new Intent(this, AllTextActivity.class);
                intent.putExtra("title", "用户注册及服务协议");
                intent.putExtra("type", 0);
                startActivity(intent);

                break;
        }
    }

    /**
     * 调用接口 获取验证码
     *
     * @param phoneNum
     * @param userId
     * @param token
     */
    private void getVerifyCode(String phoneNum, String userId, String token) {
        // 初始化获取验证码数据
        VerifyCodeRequestBody requestBody = new VerifyCodeRequestBody();
        // The userId and token arguments are not put into the request; only the phone number and
        // mType are sent.
        requestBody.phoneNo = phoneNum;
        requestBody.type = mType;
        WebServiceIf.IResponseCallback getVerifyCodeCallback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                if (response != null) {
                    ResponseObject responseObject = (ResponseObject) response;
                    ResponseHeader header = responseObject.header;
                    if ("1".equals(header.resCode)) { //请求验证码成功
                        Gson gson = new Gson();
                        VerifyCodeResponseObject responseObj = gson.fromJson(gson.toJson(response),
                                VerifyCodeResponseObject.class);
                        // The code returned in the response body is kept in the field that the
                        // submit handler compares with the user's input.
                        verifyCode = responseObj.body.verifycode; //将申请到的验证码保存 用于进行验证
                    } else { //请求验证码失败
                        ToastUtil.showToast(RegisterActivity.this, header.resMsg); //将错误信息 toast出来
                        // On a rejected request the countdown is stopped early and the button
                        // reset, so the user can retry at once.
                        if (timer != null) { //定时器不为空
                            timer.cancel();  //取消定时器
                            bt_verify_code.setText(R.string.get_verify_count_down); //将txt 还原
                            bt_verify_code.setClickable(true);  //设置clickable属性
                        }
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showToast(RegisterActivity.this, R.string.get_verify_code_fail);
            }
        };
        WebServiceIf.getVerifyCode(this, requestBody, getVerifyCodeCallback);
    }


    /**
     * 调接口 注册
     *
     * @param username
     * @param password
     * @param verifyCode
     */
    private void register(final String username, final String password, String verifyCode) {
        // Sends the phone number, the MD5 hex of the password and the code. On resCode "1" it logs
        // in with the same credentials, otherwise it shows the server message.
        final Dialog dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();
        RegisterRequestBody requestBody = new RegisterRequestBody();
        requestBody.phoneNum = username;
        // Only the digest is sent; for example "123456" goes out as its 32-character lowercase hex
        // MD5.
        requestBody.password = DigestUtils.md5Hex(password);
        requestBody.verifyCode = verifyCode;
        WebServiceIf.IResponseCallback registerCallback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                dialog.dismiss();
                if (response != null) {
                    ResponseObject responseObject = (ResponseObject) response;
                    ResponseHeader header = responseObject.header;
                    if (header.resCode.equals("1")) {
                        ToastUtil.showToast(RegisterActivity.this, "恭喜注册成功");
                        // The plain password is passed because login hashes it itself; passing the
                        // digest would hash it twice.
                        login(username, password);
                    } else { //请求失败 将错误信息toast出来
                        ToastUtil.showToast(RegisterActivity.this, header.resMsg);
                    }

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(RegisterActivity.this, R.string.regist_fail);

            }
        };
        WebServiceIf.register(this, requestBody, registerCallback);
    }

    /**
     * Same request shape as register but sent to forgetPwd. Success closes the screen with no
     * login.
     */
    private void changePsw(String phone, String psw, String verifyCode) {
        final Dialog dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();
        ForgetPwdRequestBody requestBody = new ForgetPwdRequestBody();
        requestBody.phoneNum = phone;
        requestBody.password = DigestUtils.md5Hex(psw);
        requestBody.verifyCode = verifyCode;
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                if (response != null) {
                    ResponseObject responseObject = (ResponseObject) response;
                    ResponseHeader header = responseObject.header;
                    if (header.resCode.equals("1")) {
                        ToastUtil.showToast(RegisterActivity.this, "密码找回成功");
                        finish();
                    } else { //请求失败 将错误信息toast出来
                        ToastUtil.showToast(RegisterActivity.this, header.resMsg);
                    }

                }
                dialog.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(RegisterActivity.this, "密码找回失败");
            }
        };
        WebServiceIf.forgetPwd(this, requestBody, callback);
    }


    /**
     * 注册完成 登录
     *
     * @param phoneNum
     * @param psw
     */
    private void login(final String phoneNum, final String psw) {
        // Logs in with the plain password, hashing it for the request. On resCode "1" it stores
        // the credentials and the response, opens HomeActivity and finishes this activity.
        final Dialog dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();
        LoginRequestBody loginRequestBody = new LoginRequestBody();
        loginRequestBody.phoneNum = phoneNum;
        loginRequestBody.password = DigestUtils.md5Hex(psw);
        WebServiceIf.IResponseCallback loginCallbackIf = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    ResponseObject responseObject = (ResponseObject) response;
                    ResponseHeader header = responseObject.header;
                    if (header != null) {
                        if ("1".equals(header.resCode)) { //登录成功
                            Gson gson = new Gson();
                            // The response is round-tripped through Gson to read it as a
                            // LoginResponseObject for saving.
                            LoginResponseObject responseObj = gson.fromJson(gson.toJson(response), LoginResponseObject.class);
                            // The digest is stored, not the plain password.
                            LoginAndRedisterUtil.saveLoginInfo(RegisterActivity.this, phoneNum, DigestUtils.md5Hex(psw), responseObj);
                            Intent intent = new Intent(RegisterActivity.this, HomeActivity.class); //登录成功 跳转主页
                            startActivity(intent);
                            finish();
                        } else { //登录失败
                            ToastUtil.showToast(RegisterActivity.this, header.resMsg);
                        }
                    }
                }

                dialog.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ToastUtil.showToast(RegisterActivity.this, R.string.login_fail);
            }
        };
        WebServiceIf.login(this, loginRequestBody, loginCallbackIf);
    }

    /**
     * 获取验证码倒数计时
     */
    class GetVerifyTimer extends CountDownTimer {

        public GetVerifyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            bt_verify_code.setText(R.string.get_verify_count_down); //txt 还原
            bt_verify_code.setClickable(true); //clickable属性 true
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 45300 ms remaining shows "45".
            bt_verify_code.setText(String.valueOf(millisUntilFinished / 1000)); //txt 掉动
        }
    }
}
