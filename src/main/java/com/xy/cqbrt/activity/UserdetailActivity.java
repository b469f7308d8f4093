/*
 * Lets the signed-in user view and edit profile fields and the head image, then saves them in one
 * request. onCreate fills the labels from a JSON UserInfo extra. Row taps either open a sex choice
 * dialog or start UpdateInfoActivity, and the head row goes through the camera or the album, then
 * the system crop, to a cropped file. onActivityResult gathers each edit into the labels and the
 * mSex, mAddressText, mTelephoneText and mCutFile fields, and sets isUpdate. The title bar's save
 * button hands these to updateUserInfo, which posts them and broadcasts on success.
 */
package com.xy.cqbrt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.xy.cqbrt.R;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.model.UpdateInfoRequestBody;
import com.xy.cqbrt.model.UserInfo;
import com.xy.cqbrt.network.VolleyRequest;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.BitmapCache;
import com.xy.cqbrt.utils.FileUtil;
import com.xy.cqbrt.utils.SharedPreferencesInfo;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.RoundRectImageView;
import com.xy.cqbrt.view.TitleBar;

import java.io.File;

import org.json.JSONException;

public class UserdetailActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult switches on to tell the camera, album, crop and
     * field-edit results apart.
     */
    private final int HEADIMG_BY_CAMERA = 3001;
    private final int HEADIMG_BY_ALBUM = 3002;
    private final int HEADIMG_BY_CUT = 3003;
    /**
     * Same value as HEADIMG_BY_CUT, so either name selects the crop case.
     */
    private final int CUT_IMG = HEADIMG_BY_CUT;

    private final int UPDATE_INFO = 3004;
    /**
     * Image from the camera or album, set before the crop is started from it.
     */
    private File mGetFile;
    private RelativeLayout headImg;
    private RelativeLayout nickName;
    private RelativeLayout sex;
    private Intent intent;
    private TextView tv_phone;
    private TextView tv_nick;
    private TextView tv_user_sex;
    private String currentHeadPath = "";// 当前头像的路径
    private TitleBar mTitleBar;
    private File saveDir;//文件保存路径
    private RoundRectImageView iv_img_head;
    /**
     * Target file of the crop, given a new name on each doImage call; updateUserInfo uploads it
     * only if the crop actually wrote it.
     */
    private File mCutFile;
    private RelativeLayout secondPhoneNum;
    /**
     * The index doubles as the stored sex code: "0" is 女 and "1" is 男. This matches the label set
     * in onCreate and the dialog's checked item.
     */
    private String[] sexArry = new String[]{"女", "男"};
    private RelativeLayout mAddress;
    /**
     * Result code sent when leaving through the title bar's back icon. The system back key returns
     * RESULT_OK instead, so the caller may get either.
     */
    private final static int RESULT_CODE_UPDATE_USERINFO = 3005;
    private UserInfo mInfo;
    /**
     * When true, doImage sends the picked image to the crop; otherwise it returns the raw path to
     * the caller through resut.
     */
    private boolean mIsNeedCut = true;
    /**
     * Sex code sent in the update; it starts from mInfo.sex and changes when the dialog is used.
     */
    private String mSex;
    private String mAddressText;
    private String mTelephoneText;
    /**
     * Set by any edit; it gates the save request and adds "isChanged" to the result.
     */
    private boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        // If the extra is missing or fails to parse, mInfo stays null, no label is filled and the
        // sex dialog starts on index 0.
        String userInfo = getIntent().getStringExtra("info");
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                Gson gson = new Gson();
                mInfo = gson.fromJson(userInfo, UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        iv_img_head = (RoundRectImageView) findViewById(R.id.iv_img_head);
        tv_nick = (TextView) findViewById(R.id.TextView_Info_Name);
        tv_phone = (TextView) findViewById(R.id.TextView_Info_Phone);
        tv_user_sex = (TextView) findViewById(R.id.TextView_Info_sex);

        //布局
        headImg = (RelativeLayout) findViewById(R.id.Rel_headImg);
        nickName = (RelativeLayout) findViewById(R.id.Rel_nickname);
        sex = (RelativeLayout) findViewById(R.id.Rel_sex);
        mAddress = (RelativeLayout) findViewById(R.id.Rel_xiangxi);
        secondPhoneNum = (RelativeLayout) findViewById(R.id.Rel_zuoji);

        mTitleBar = (TitleBar) findViewById(R.id.user_detail_back);
        mTitleBar.setTitle("个人信息");
        mTitleBar.setRightText("保存");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (isUpdate) {
                    intent.putExtra("isChanged", true);
                }
                setResult(RESULT_CODE_UPDATE_USERINFO, intent);
                UserdetailActivity.this.finish();
            }
        });
        mTitleBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUpdate) {
                    // The nickname is read back from the label, which holds either the loaded name
                    // or the one returned from UpdateInfoActivity.
                    String name = tv_nick.getText().toString();
                    updateUserInfo(name);
                } else {
                    ToastUtil.showToast(UserdetailActivity.this, "您未对个人信息作出修改");
                }
            }
        });
        // The phone label comes from shared preferences, not from mInfo, though it is filled only
        // when mInfo parsed.
        String phone = SharedPreferencesInfo.getTagString(this, "fuelGas_phone_num");
        SharedPreferencesInfo.getTagString(this, "userNumber");
        if (mInfo != null) {
            if (!TextUtils.isEmpty(phone))
                tv_phone.setText(phone);
            if (!TextUtils.isEmpty(mInfo.nickname))
                tv_nick.setText(mInfo.nickname);
            if (!TextUtils.isEmpty(mInfo.sex)) {
                mSex = mInfo.sex;
                // Any code other than "0" shows 男.
                tv_user_sex.setText(mInfo.sex.equals("0") ? "女" : "男");
            }


            if (!TextUtils.isEmpty(mInfo.headUrl))
                showHeadFromServer(mInfo.headUrl);
        }
        headImg.setOnClickListener(this);
        nickName.setOnClickListener(this);
        sex.setOnClickListener(this);
        mAddress.setOnClickListener(this);
        secondPhoneNum.setOnClickListener(this);
        // Camera output and crop files are written under this external-storage folder, so it is
        // created before either can run.
        saveDir = new File(Environment.getExternalStorageDirectory() + "", "FuelGas");
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (isUpdate) {
            intent.putExtra("isChanged", true);
        }
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.Rel_headImg:
                getHeadImg();
                break;
            case R.id.Rel_nickname:
                // Nickname, address and landline all go to UpdateInfoActivity under one request
                // code. The Type extra (1, 4, 5) picks the field there, and the reply's "from"
                // extra tells them apart when it returns.
                intent = new Intent(UserdetailActivity.this, UpdateInfoActivity.class);
                intent.putExtra("Type", "1");
                intent.putExtra("title", "修改昵称");
                startActivityForResult(intent, UPDATE_INFO);
                break;
            case R.id.Rel_sex:

                AlertDialog.Builder builder = new AlertDialog.Builder(UserdetailActivity.this);//字符串数组的单选列表
                int checkedItem = 0;
                if (mInfo != null && (!TextUtils.isEmpty(mInfo.sex))) {
                    // mInfo.sex must be "0" or "1" so that the parsed number is a valid index into
                    // sexArry.
                    checkedItem = Integer.parseInt(mInfo.sex);
                }
                builder.setSingleChoiceItems(sexArry, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isUpdate = true;
                        tv_user_sex.setText(sexArry[which]);
                        // The chosen index becomes the code; for example, picking 男 (which = 1)
                        // stores "1", which updateUserInfo then sends.
                        mSex = String.valueOf(which);
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.Rel_xiangxi:
                intent = new Intent(UserdetailActivity.this, UpdateInfoActivity.class);
                intent.putExtra("Type", "4");
                intent.putExtra("title", "修改地址");
                startActivityForResult(intent, UPDATE_INFO);
                break;
            case R.id.Rel_zuoji:
                intent = new Intent(UserdetailActivity.this, UpdateInfoActivity.class);
                intent.putExtra("Type", "5");
                intent.putExtra("title", "修改座机号码");
                startActivityForResult(intent, UPDATE_INFO);
                break;
        }
    }

    private void getHeadImg() { //选择头像的控件

        View view = getLayoutInflater().inflate(R.layout.dialog_choose_head, null);
        final Dialog dialog = new Dialog(this, R.style.addDevWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.add_dev_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.x = 0;
        // Setting y to the display height pushes the full-width dialog to the bottom edge, where
        // it appears as a sheet with the window animation set above.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();

        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        view.findViewById(R.id.bt_add_scan).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                camera();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.bt_add_insert).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The album screen replies with the chosen image's path in a "path" extra, which
                // is read under HEADIMG_BY_ALBUM.
                Intent intent = new Intent(UserdetailActivity.this, PhotoWallActivity.class);
                startActivityForResult(intent, HEADIMG_BY_ALBUM);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.bt_add_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case HEADIMG_BY_CAMERA:
                if (resultCode == RESULT_OK) {
                    // mGetFile was set in camera() before launch, because the camera writes to
                    // that file rather than returning it.
                    doImage(mGetFile);
                }
                break;
            case HEADIMG_BY_ALBUM:
                if (resultCode == RESULT_OK && data.hasExtra("path")) {
                    String file = data.getStringExtra("path");
                    mGetFile = new File(file);
                    doImage(mGetFile);
                }
                break;
            case UPDATE_INFO:
                if (resultCode == RESULT_OK && data != null) {
                    String from = data.getStringExtra("from");
                    if (!TextUtils.isEmpty(from)) {
                        // Nick and sex replies update only their labels; address and phone have no
                        // label here and are kept for the request.
                        if (from.equals("nick")) {
                            String nick = data.getStringExtra("nick");
                            tv_nick.setText(nick);
                        } else if (from.equals("sex")) {
                            String sex = data.getStringExtra("sex");
                            tv_user_sex.setText(sex);
                        } else if (from.equals("address")) {
                            mAddressText = data.getStringExtra("address");
                        } else if (from.equals("phone")) {
                            mTelephoneText = data.getStringExtra("phone");
                        }
                        // A reply with no "from" extra is ignored and does not mark the profile as
                        // changed.
                        isUpdate = true;
                    }
                }
                break;
            case CUT_IMG:
                if (resultCode == RESULT_OK && data != null) {
                    // The profile is marked changed before the bitmap is checked, so a crop that
                    // returns no bitmap still enables saving.
                    isUpdate = true;
                    Bitmap bitmap = data.getExtras().getParcelable("data");
                    Uri mUri = data.getData();
                    if (mUri != null && bitmap != null) {
                        // The returned bitmap is inserted into the media store and its real path
                        // resolved for display; the upload uses mCutFile, not this copy.
                        mUri = Uri.parse(MediaStore.Images.Media.insertImage(
                                this.getContentResolver(), bitmap, null, null));
                        currentHeadPath = FileUtil.getRealFilePath(this, mUri);
                        if (!TextUtils.isEmpty(currentHeadPath)) {
                            showHeadImg(currentHeadPath);
                        }
                    }
                }
        }
    }

    private void doImage(File file) { //裁切图片
        if (mIsNeedCut) {
            // The name is the current time in ms plus one, so 1000 gives cut-1001.png.
            // updateUserInfo checks that this file exists, so with a fresh name only a completed
            // crop counts.
            mCutFile = new File(saveDir, "cut-" + (Long.valueOf(System.currentTimeMillis()) + 1) + ".png");
            startPhotoZoom(file);
        } else {
            resut(mGetFile.getAbsolutePath());
        }
    }

    /**
     * Returns the path to whatever started this screen as a "file" extra with RESULT_OK, then
     * closes the screen.
     */
    private void resut(String file) {
        Intent intent = new Intent();
        intent.putExtra("file", file);
        setResult(RESULT_OK, intent);
        finish();
    }


    private void startPhotoZoom(File file) {// 剪切头像
        // Asks the system crop activity for a square 200 by 200 result. It is written to mCutFile
        // and also returned as a bitmap in the "data" extra read under CUT_IMG. mCutFile must be
        // set first, as doImage does.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("output", Uri.fromFile(mCutFile));
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);// no face detection
        startActivityForResult(intent, CUT_IMG);
    }

    public void showHeadFromServer(String url) { ///获取当前用户的服务器头像

        // Loads through the shared request queue and bitmap cache; the default profile icon shows
        // both while loading and on failure.
        RequestQueue mQueue = VolleyRequest.getInstance(this);
        ImageLoader imageLoader = new ImageLoader(mQueue,
                BitmapCache.getInstance(this));
        ImageLoader.ImageListener imgListener = ImageLoader.getImageListener(
                iv_img_head, R.drawable.icon_profile_default,
                R.drawable.icon_profile_default);
        imageLoader.get(url, imgListener);
    }

    private void showHeadImg(String cutPath) {//剪切完图片以后显示到控件上
        com.xy.cqbrt.utils.ImageLoader mImageLoader = com.xy.cqbrt.utils.ImageLoader
                .getInstance(3,
                        com.xy.cqbrt.utils.ImageLoader.Type.LIFO);
        mImageLoader.loadImage(cutPath, iv_img_head, false);
        // The tag records which path the view now shows.
        iv_img_head.setTag(cutPath);
    }

    public void camera() {
        // The file is chosen before launch and passed as EXTRA_OUTPUT, so the camera writes the
        // full image there and the result handler finds it through mGetFile.
        mGetFile = new File(saveDir, "head-" + System.currentTimeMillis()
                + ".png");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mGetFile));
        startActivityForResult(intent, HEADIMG_BY_CAMERA);
    }

    /**
     * Empty nickname or sex leaves that field unset in the body. A head file is sent only once the
     * crop has written its target.
     */
    private void updateUserInfo(String name) {
        final Dialog dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();
        File headFile = null;
        if (mCutFile != null && mCutFile.exists()) {
            headFile = mCutFile;
        }
        UpdateInfoRequestBody body = new UpdateInfoRequestBody();
        if (!TextUtils.isEmpty(name)) {
            body.nickname = name;
        }
        if (!TextUtils.isEmpty(mSex)) {
            body.sex = mSex;
        }
        // Address and telephone are copied as they are, so any field never edited here is null in
        // the body.
        body.address = mAddressText;
        body.Telephone = mTelephoneText;
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                if (response != null) {
                    Gson gson = new Gson();
                    ResponseObject responseObject = gson.fromJson(String.valueOf(response), ResponseObject.class);
                    ResponseHeader header = responseObject.header;
                    // Only resCode "1" counts as success: it shows a toast, broadcasts the update
                    // action with "isUpdateSuccess" and closes the screen. Any other code just
                    // drops the loading dialog and leaves the screen open.
                    if (header.resCode.equals("1")) {
                        ToastUtil.showToast(UserdetailActivity.this, "修改成功");
                        //发送广播
                        Intent intent = new Intent();
                        intent.setAction("com.xy.brt.update.userinfo");
                        intent.putExtra("isUpdateSuccess", true);
                        sendBroadcast(intent);
                        UserdetailActivity.this.finish();
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(UserdetailActivity.this, "修改失败");
            }
        };
        WebServiceIf.updateUserInfo(this, body, headFile, callback);
    }
}
