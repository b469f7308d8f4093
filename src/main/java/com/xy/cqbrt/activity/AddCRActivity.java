/*
 * Screen where the user files a complaint or a repair request about one device. The target device
 * comes from the launching intent or from a pick in DevsListActivity, and both paths write the
 * shared deviceID field that the submit step reads. The submit button checks the form in a fixed
 * order and then calls sub. sub builds a CRCreateRequestBody and sends it through
 * WebServiceIf.subCR with a loading dialog shown until a callback arrives. A successful reply
 * closes the screen, and a failed one keeps the form for another attempt.
 */
package com.xy.cqbrt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.R;
import com.xy.cqbrt.model.CRCreateRequestBody;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import org.json.JSONException;

public class AddCRActivity extends BasicActivity implements View.OnClickListener {

    private static final String TAG = AddCRActivity.class.getSimpleName();
    /**
     * Values sent as messageType: "2" when the complaint radio button is checked, "0" for repair.
     */
    private static final String COMPLAIN = "2";
    private static final String REPAIR = "0";
    /**
     * Matches the device picker's result to its request in onActivityResult.
     */
    private static final int REQUEST_CODE_DEVICE = 1001;
    private TitleBar mTileBar;
    private TextView tv_chuse_dev;
    private RadioGroup radioGroup;
    private EditText et_description;
    private EditText et_request;
    private EditText et_contact_people, et_phone1, et_phone2;
    private Button bt_sub;
    /**
     * Id of the device the report is about. It can become null if the intent has no "devId" extra,
     * and submit refuses while it is null or empty.
     */
    private String deviceID = "";
    private String devNum = "";
    /**
     * Starts true to match radioGroup.check(R.id.rb_complaint) in onCreate, because that call runs
     * before the listener is attached and does not update this flag.
     */
    private boolean mComplaint = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_complaint_repair);
        Intent i = getIntent();
        deviceID = i.getStringExtra("devId");
        devNum = i.getStringExtra("devNum");
        DeviceBindInfo dev = (DeviceBindInfo) i.getSerializableExtra("DeviceInfo");
        // A serialized DeviceBindInfo, when present, overrides both string extras.
        if (dev != null) { deviceID = dev.id; devNum = dev.deviceNumber; }
        mTileBar = (TitleBar) findViewById(R.id.titlebar_add_complaint_repair);
        mTileBar.setTitle("投诉与报修");
        mTileBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_chuse_dev = (TextView) findViewById(R.id.tv_choose_device);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        et_description = (EditText) findViewById(R.id.et_content);
        et_request = (EditText) findViewById(R.id.et_request);
        et_contact_people = (EditText) findViewById(R.id.et_contact_people);
        et_phone1 = (EditText) findViewById(R.id.et_phone1);
        et_phone2 = (EditText) findViewById(R.id.et_phone2);
        bt_sub = (Button) findViewById(R.id.bt_complaint_repair_sub);
        tv_chuse_dev.setOnClickListener(this);
        bt_sub.setOnClickListener(this);
        // The check happens before the listener is set, so only the default value of mComplaint
        // reflects this initial choice.
        radioGroup.check(R.id.rb_complaint);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb_complaint) {
                    mComplaint = true;
                } else {
                    mComplaint = false;
                }
            }
        });
        // devNum may be null or empty, in which case the label keeps its layout text.
        if (!TextUtils.isEmpty(devNum)) tv_chuse_dev.setText(devNum);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_choose_device:
                // The "from" extra tells the list which caller opened it, and the chosen device
                // returns through onActivityResult under REQUEST_CODE_DEVICE.
                startActivityForResult(new Intent(this, DevsListActivity.class).putExtra("from", "addCR"), REQUEST_CODE_DEVICE);
                break;
            case R.id.bt_complaint_repair_sub:
                String name = et_contact_people.getText().toString();
                String content = et_description.getText().toString();
                String typeFinal;
                if (mComplaint == true) {
                    typeFinal = COMPLAIN;
                } else {
                    typeFinal = REPAIR;
                }
                String phone1 = et_phone1.getText().toString();
                String phone2 = et_phone2.getText().toString();
                String require = et_request.getText().toString();
                // The checks run in order: description, requirement, contact name, at least one
                // phone, and then device. Only the first failure shows a toast, and nothing is
                // sent. For example, phone1 empty with phone2 filled passes the phone check.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(this, "请输入描述后提交");
                } else if (TextUtils.isEmpty(require)) {
                    ToastUtil.showToast(this, "请输入要求后提交");
                } else if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(this, "请输入联系人后提交");
                } else if (TextUtils.isEmpty(phone1) && TextUtils.isEmpty(phone2)) {
                    ToastUtil.showToast(this, "请输入电话后提交");
                } else if (!TextUtils.isEmpty(deviceID)) {
                    sub(name, content, typeFinal, phone1, phone2, require);
                } else {
                    ToastUtil.showToast(this, "请选择设备后提交");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_DEVICE:
                if (resultCode == RESULT_OK) {
                    // The result is read only on RESULT_OK. The id and the shown number are
                    // updated separately, so a result with an id but no number changes deviceID
                    // while the label keeps the old number. The devNum field is not touched here.
                    DeviceBindInfo devInfo = (DeviceBindInfo) data.getSerializableExtra("devInfo");
                    if (devInfo != null && !TextUtils.isEmpty(devInfo.id)) {
                        deviceID = devInfo.id;
                    }
                    if (devInfo != null && !TextUtils.isEmpty(devInfo.deviceNumber)) {
                        tv_chuse_dev.setText(devInfo.deviceNumber);
                    }
                }
                break;
        }
    }

    /**
     * Shows a blocking loading dialog before the request, and both callbacks dismiss it, so each
     * path must keep that dismiss call.
     */
    private void sub(String name, String content, String type, String phone1, String phone2, String require) {
        final Dialog dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();
        CRCreateRequestBody body = new CRCreateRequestBody();
        body.contactName = name;
        body.deviceId = deviceID;
        // Only the description is trimmed, and the other fields are sent exactly as typed.
        body.messageContent = content.trim();
        body.messageType = type;
        body.phoneOne = phone1;
        body.phoneTwo = phone2;
        body.problemRequire = require;
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object message) throws JSONException {
                dialog.dismiss();
                // A null message only closes the dialog, with no toast, and the form stays open.
                if (message != null) {
                    ResponseObject response = (ResponseObject) message;
                    ResponseHeader header = response.header;
                    // Success means resCode equals AppConstants.RET_OK, and finish then returns to
                    // the caller. Any other code keeps the form filled so the user can resubmit.
                    if (header.resCode.equals(AppConstants.RET_OK)) {
                        ToastUtil.showToast(AddCRActivity.this, "提交成功");
                        LogUtil.i(TAG, "提交投诉或报修成功");
                        finish();
                    } else {
                        ToastUtil.showToast(AddCRActivity.this, "提交失败");
                        LogUtil.i(TAG, "提交投诉或报修失败");
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the form stays open with its input intact after the toast.
                dialog.dismiss();
                ToastUtil.showToast(AddCRActivity.this, "提交失败");
                error.printStackTrace();
                LogUtil.i(TAG, "提交投诉或报修失败");
            }
        };
        WebServiceIf.subCR(this, body, callback);
    }
}
