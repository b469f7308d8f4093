/*
 * Takes a gas amount from the user, asks the server to price it, and passes the result on to a pay
 * confirmation dialog. A click on the progress button checks the entry, reports it through
 * getDosage, marks the button busy and calls gasToMoney. The server callback then shows the price
 * and opens PayConfirmDialog, whose pay and cancel actions lead back to this dialog's interface or
 * close it. The mRequesting flag is shared by the click handler, both callbacks and
 * setRequestState.
 */
package com.xy.cqbrt.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.xy.cqbrt.R;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.GasToMoneyRequestBody;
import com.xy.cqbrt.model.GasToMoneyResponseObject;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.progressview.CircularProgressButton;
import com.xy.cqbrt.utils.ToastUtil;

import org.json.JSONException;

public class CardMeterPayDialog extends Dialog{
    private Context mContext;
    private CardMeterActionInterface mInterface;
    private EditText et_dosage;
    private TextView tv_money_pay;
    private CircularProgressButton cpb_progress_pay;
    private DeviceBindInfo mData;
    /**
     * True from the start of gasToMoney until either callback runs; while it is true, clicks on
     * the pay button are ignored. setRequestState lets the host change it too.
     */
    private boolean  mRequesting=false;

    /**
     * context must be an Activity, since onCreate casts it to read the display size; data supplies
     * the ids sent with the price request.
     */
    public CardMeterPayDialog(Context context,CardMeterActionInterface inter,DeviceBindInfo data) {
        super(context, R.style.round_corner_dialog);
        mContext=context;
        mInterface=inter;
        mData=data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window mDialogWindow = this.getWindow();
        mDialogWindow.setGravity(Gravity.CENTER);  //居中
        mDialogWindow.setWindowAnimations(R.style.add_dev_animstyle); //动画
        setContentView(R.layout.dialog_card_meter_pay);
        WindowManager manager = ((Activity) mContext).getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // Dialog width is four fifths of the display width in pixels, e.g. 1080 gives 864.
        layoutParams.width = display.getWidth() * 4/5;
        this.getWindow().setAttributes(layoutParams);

        setCanceledOnTouchOutside(false);

        et_dosage=(EditText)findViewById(R.id.et_dosage);
        tv_money_pay=(TextView)findViewById(R.id.tv_money_pay);
        cpb_progress_pay=(CircularProgressButton)findViewById(R.id.cpb_progress_pay);
        cpb_progress_pay.setIndeterminateProgressMode(true);

        et_dosage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit sets the button's progress back to 0, clearing the 50 set by an earlier
                // click.
                cpb_progress_pay.setProgress(0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cpb_progress_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mRequesting){
                    String dosage=et_dosage.getText().toString();
                    if(TextUtils.isEmpty(dosage)){
                        ToastUtil.showToast(mContext,"请输入气量");
                    }else{
                        if(null!=mInterface){
                            mInterface.getDosage(dosage);
                        }
                        // Moves the button to 50 while the price is fetched; after that only an
                        // edit of the amount or the host's setProgress changes it.
                        cpb_progress_pay.setProgress(50);

                        gasToMoney(mContext,mData,dosage);
                    }
                }

            }
        });

        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * setMoney, setProgress and reset check for null because the views are found only in onCreate,
     * which runs on the first show; calls made earlier do nothing.
     */
    public void setMoney(String money){
        if(null!=tv_money_pay){
            tv_money_pay.setText(money);
        }
    }
    public void setProgress(int progress){
        if(null!=cpb_progress_pay){
            cpb_progress_pay.setProgress(progress);
        }
    }
    public void setRequestState(boolean state){
        mRequesting=state;
    }

    /**
     * Clearing the amount field also fires the text watcher, so reset sets the button progress
     * back to 0 as well.
     */
    public void reset(){
        if(null!=tv_money_pay){
            tv_money_pay.setText("0.0");
        }
        if(null!=et_dosage){
            et_dosage.setText("");
        }
    }

    private void gasToMoney(final Context ctx, final DeviceBindInfo info, final String gasDosage){
        mRequesting=true;
        GasToMoneyRequestBody body=new GasToMoneyRequestBody();
        body.gasDosage=gasDosage;
        body.deviceInformationId=String.valueOf(info.deviceInformationId);
        body.theCompanyID=String.valueOf(info.theCompanyId);
        WebServiceIf.IResponseCallback cb=new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                mRequesting=false;
                Gson gson=new Gson();
                // The response is written back to JSON and parsed as GasToMoneyResponseObject, so
                // the typed header and body can be read whatever generic form the callback
                // delivers.
                GasToMoneyResponseObject responseObj=gson.fromJson(gson.toJson(response),GasToMoneyResponseObject.class);
                ResponseHeader header=responseObj.header;
                // Only resCode "1" counts as success; any other code is shown as a toast with
                // resMsg and reported through onError.
                if(header.resCode.equals("1")){
                    final Double gasMoney=Double.parseDouble(String.valueOf(responseObj.body.gasMoney));
                    // The server amount is divided by 100 for display, so gasMoney 1234 becomes
                    // "12.34" and 2500 becomes "25.0".
                    final String moneyString=String.valueOf(gasMoney/100);
                    tv_money_pay.setText(moneyString);

                    PayConfirmDialog payConfirmDialog = PayConfirmDialog.getInstance(ctx,info,moneyString);
                    payConfirmDialog.setOnPayListener(new PayConfirmDialog.OnPayListener() {
                        @Override
                        public void onPay() {
                            if(null!=mInterface){
                                mInterface.pay(String.valueOf(gasMoney/100));
                            }
                        }

                        @Override
                        public void onCancel() {
                           // Cancelling the confirmation also closes this dialog.
                           dismiss();
                        }
                    });
                    payConfirmDialog.show();
                    // Called after show because the confirmation dialog finds its gas view in
                    // onCreate, which runs during show; before that setGasText would find no view
                    // and do nothing.
                    payConfirmDialog.setGasText("气量:"+gasDosage+"m³");

                }else{
                    ToastUtil.showToast(ctx,header.resMsg);
                    if(null!=mInterface){
                        mInterface.onError(header.resMsg);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only clears the flag and shows a toast; onError is not called
                // and the button keeps its progress of 50.
                mRequesting=false;
                error.printStackTrace();
                ToastUtil.showToast(ctx,"网络错误");
            }
        };
        WebServiceIf.gasToMoney(ctx,body,cb);
    }

    public  interface CardMeterActionInterface{
        void getDosage(String dosage);
        void pay(String money);
        void onError(String errorDetails);

    }
}
