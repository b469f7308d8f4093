/*
 * Login screen that checks the phone number and requires a password of at least six characters. It
 * then sends the phone number, the MD5 hex of the password, the stored theCompanyID and the app
 * version name through WebServiceIf.login. A loading dialog covers the request; resCode "1" saves
 * the login info and opens HomeActivity, and any other code toasts the server message. A layout
 * listener, re-registered on each resume, shrinks the logo and lifts the form when the root view
 * loses more than a third of the screen height, and reverses both when that height comes back. The
 * register and forgot-password links open RegisterActivity with a type extra.
 */
package com.xy.cqbrt.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.AppManager;
import com.xy.cqbrt.R;
import com.xy.cqbrt.model.LoginRequestBody;
import com.xy.cqbrt.model.LoginResponseObject;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.AppUtil;
import com.xy.cqbrt.utils.LoginAndRedisterUtil;
import com.xy.cqbrt.utils.PhoneNumberUtil;
import com.xy.cqbrt.utils.SharedPreferencesInfo;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TransparentInput;

import org.apache.commons.codec.digest.DigestUtils;

public class LoginActivity extends BasicActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private static final int SCANNIN_GREQUEST_CODE = 1;


    private View rootView;
    private ImageView iv_head;
    private LinearLayout ll_body;
    private TextView tv_regist;
    private TextView tv_forgetPsw;
    private Button bt_login;
    private TransparentInput input_name;
    private TransparentInput input_psw;

    /**
     * keyHeight is a third of the display height, for example 640 px on a 1920 px screen. A change
     * in the root view's bottom larger than that is treated as the soft keyboard opening or
     * closing.
     */
    private int screenHeight = 0;
    private int keyHeight = 0;
    /**
     * Holds the listener currently attached to rootView, so onResume can detach it before
     * attaching a new one.
     */
    private View.OnLayoutChangeListener layoutListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        rootView = findViewById(R.id.login_root_view);

        ll_body = (LinearLayout) findViewById(R.id.ll_login_body);
        iv_head = (ImageView) findViewById(R.id.ivLoginLogo_login);
        tv_regist = (TextView) findViewById(R.id.tvRegist_login);
        tv_forgetPsw = (TextView) findViewById(R.id.tvForget_login);
        input_name = (TransparentInput) findViewById(R.id.loginFieldPhoneNum_login);
        input_psw = (TransparentInput) findViewById(R.id.loginFieldPsw_login);
        bt_login = (Button) findViewById(R.id.btnLogin_login);

        tv_regist.setOnClickListener(this);
        tv_forgetPsw.setOnClickListener(this);
        bt_login.setOnClickListener(this);

        input_name.setBackgroundColor(getResources().getColor(R.color.transparent));
        input_psw.setBackgroundColor(getResources().getColor(R.color.transparent));


        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        keyHeight = screenHeight / 3;//弹起高度为屏幕高度的1/3
    }

    @Override
    protected void onResume() {

        super.onResume();

        //listener for root view
        rootView.removeOnLayoutChangeListener(layoutListener);
        rootView.addOnLayoutChangeListener(layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                    // Scales the logo to nothing about its centre over 500 ms; fillAfter keeps it
                    // hidden after the animation ends.
                    ScaleAnimation animation =new ScaleAnimation(1.f, 0.f, 1.f, 0.f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    animation.setFillAfter(true);
                    iv_head.startAnimation(animation);
                    translate(ll_body);

                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                    ScaleAnimation animation =new ScaleAnimation(0.f, 1.f, 0.f, 1.f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    animation.setFillAfter(true);
                    iv_head.startAnimation(animation);
                    translateToStart(ll_body);

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK result for SCANNIN_GREQUEST_CODE puts the returned result string
                    // into the phone number field; other results are ignored.
                    Bundle bundle = data.getExtras();
                    //显示扫描到的内容
                    input_name.getEditText().setText(bundle.getString("result"));
                }
                break;
        }
    }

    private void login(final String phoneNum, final String psw, String theCompanyID) {
        // The loading dialog is shown before the request and dismissed first in both the success
        // and the error callback.
        final Dialog dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();
        LoginRequestBody loginRequestBody = new LoginRequestBody();
        loginRequestBody.phoneNum = phoneNum;
        // Only the MD5 hex of the password is sent, and the same hash is what gets saved after a
        // successful login.
        loginRequestBody.password = DigestUtils.md5Hex(psw);
        loginRequestBody.theCompanyID = theCompanyID;
        loginRequestBody.version = AppUtil.getVersionName(LoginActivity.this);

        WebServiceIf.IResponseCallback loginCallbackIf = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) {
                dialog.dismiss();
                Gson gson = new Gson();
                ResponseHeader header = ((ResponseObject) response).header;
                if ("1".equals(header.resCode)) {

                    // The untyped response is serialised back to JSON and parsed as
                    // LoginResponseObject to reach its typed login fields.
                    LoginResponseObject responseObj = gson.fromJson(gson.toJson(response), LoginResponseObject.class);
                    //登录成功后，保存一些信息
                    LoginAndRedisterUtil.saveLoginInfo(LoginActivity.this, phoneNum, DigestUtils.md5Hex(psw), responseObj);

                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack once HomeActivity has
                    // been started.
                    finish();

                } else {
                    ToastUtil.showToast(LoginActivity.this, header.resMsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                //请求无响应
                dialog.dismiss();
                ToastUtil.showToast(LoginActivity.this, R.string.login_fail);
            }
        };

        WebServiceIf.login(LoginActivity.this, loginRequestBody, loginCallbackIf);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin_login:

                String name = input_name.getEditText().getText().toString();
                String psw = input_psw.getEditText().getText().toString();
                //验证
                if (PhoneNumberUtil.verifyPhoneNum(name, LoginActivity.this)) {
                    // An empty password or one under six characters gets a warning toast and no
                    // request. Phone number checking is left to PhoneNumberUtil.verifyPhoneNum.
                    if (TextUtils.isEmpty(psw) || psw.length() < 6) {
                        ToastUtil.showToast(LoginActivity.this, R.string.psw_warning);
                    } else {
                        //登录所需要的唯一燃气公司ID
                        String theCompanyID = SharedPreferencesInfo.getTagString(this,"theCompanyID");
                        login(name, psw, theCompanyID);
                    }
                }
                break;
            case R.id.tvForget_login:
                //复用注册页面修改密码，跳转时传递一个类型type，1表示注册  2表示修改密码
                Intent updatePswIntent = new Intent(this, RegisterActivity.class);
                updatePswIntent.putExtra("type", "2");
                startActivity(updatePswIntent);
                break;

            case R.id.tvRegist_login:
                Intent registerIntent = new Intent();
                registerIntent.setClass(this,RegisterActivity.class);
                registerIntent.putExtra("type","1");
                startActivity(registerIntent);
                break;
        }
    }


    /////////////////////////////////////////向上移动的代码////////////////////////////////////////
    private void translate(View view) {
        float curTranslationY = view.getTranslationY();
        // Animates translationY from its current value to -200 over 500 ms, so repeated calls
        // settle at the same offset instead of moving further.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", curTranslationY, -200, -200);
        animator.setDuration(500L);
        animator.start();

    }

    private void translateToStart(View view) {
        float curTranslationY = view.getTranslationY();
        // Runs the same animation back to 0, returning the body to its laid-out position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", curTranslationY, 0, 0);
        animator.setDuration(500L);
        animator.start();

    }

    @Override
    public void onBackPressed() {
        // After the default back handling finishes this screen, the saved login info is removed
        // and the whole app exits through AppManager.
        super.onBackPressed();
        //退出登录之后。把数据清空。
        LoginAndRedisterUtil.removeLoginInfo(LoginActivity.this);
        AppManager.getInstance().exit();
    }
}
