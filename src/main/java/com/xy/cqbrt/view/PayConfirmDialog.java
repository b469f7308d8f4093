/*
 * Shows a full-screen order confirmation built from a DeviceBindInfo and a money string, and
 * reports the user's choice through OnPayListener. getInstance makes a new dialog for each call
 * and keeps it in a static field. onCreate, which runs on the first show, finds the views and
 * fills them, so setGasText and setGasVisible take effect only after show. Pay and cancel each
 * call their listener method if one is set, then dismiss; the title bar's back icon dismisses
 * without calling the listener.
 */
package com.xy.cqbrt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xy.cqbrt.R;
import com.xy.cqbrt.model.DeviceBindInfo;

//确认订单弹出窗
public class PayConfirmDialog extends Dialog{
    private Context mContext;
    private String moneyTotal;
    private DeviceBindInfo deviceBindInfo;
    private String address="";
    private TitleBar mTitleBar;
    private static PayConfirmDialog instance;
    private OnPayListener onPayListener;

    private TextView tvMoney;
    private  TextView tvGas;
    private TextView tvName;
    private TextView tvCompany;
    private TextView tvUserNumber;
    private TextView tvAddr;
    private TextView tvDevNum;
    private TextView tvMoneyFinal;
    private Button btPay;
    private Button btCancel;

    /**
     * deviceBindInfo must be non-null, since initLayout reads its fields directly; when money is
     * null both amount lines keep their layout text.
     */
    public PayConfirmDialog(@NonNull Context context, DeviceBindInfo deviceBindInfo, String money) {
        super(context,R.style.CustomDialog);
        mContext=context;
        this.deviceBindInfo=deviceBindInfo;
        this.moneyTotal=money;
    }

    public static PayConfirmDialog getInstance(Context ctx, DeviceBindInfo deviceBindInfo, String money ){
        // Each call replaces the stored instance with a new dialog; an earlier instance is not
        // dismissed here.
        instance=new PayConfirmDialog(ctx,deviceBindInfo,money);
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_pay_confirm);
        // Matches the parent in both directions, so the dialog covers the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        initLayout();
    }

    private void initLayout() {

        mTitleBar=(TitleBar)findViewById(R.id.titlebar);
        mTitleBar.setTitle("确认订单");
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvMoney=(TextView)findViewById(R.id.tv_money);
        tvGas=(TextView)findViewById(R.id.tv_gas);
        tvName=(TextView)findViewById(R.id.tv_gas_bill_name);
        tvCompany=(TextView)findViewById(R.id.tv_gas_bill_company);
        tvUserNumber=(TextView)findViewById(R.id.tv_gas_bill_usernum);
        tvAddr=(TextView)findViewById(R.id.tv_gas_bill_address);
        tvDevNum=(TextView)findViewById(R.id.tv_gas_bill_dev_num);
        tvMoneyFinal =(TextView)findViewById(R.id.tv_money_final);

        btPay=(Button)findViewById(R.id.bt_pay);
        btCancel=(Button)findViewById(R.id.bt_cancel);

        btPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!=onPayListener){
                    onPayListener.onPay();
                }
                dismiss();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!=onPayListener){
                    onPayListener.onCancel();
                }
                dismiss();
            }
        });

        // One amount string fills both the total and final lines, e.g. "25.0" gives "金额: 25.0元"
        // and "实收: 25.0元".
        if(null!=moneyTotal){
            tvMoney.setText("金额: "+moneyTotal+"元");
        }
        if(null!=deviceBindInfo.userName){
            tvName.setText(deviceBindInfo.userName);
        }
        if(null!=deviceBindInfo.companyName){
            tvCompany.setText(deviceBindInfo.companyName);
        }
        if(null!=deviceBindInfo.userNumber){
            tvUserNumber.setText(deviceBindInfo.userNumber);
        }
        // Village name and address detail are joined with no separator, e.g. "A" and "B-2" give
        // "AB-2"; the address stays empty when both are null.
        if(null!=deviceBindInfo.villageName){
            address=address+deviceBindInfo.villageName;
        }
        if(null!=deviceBindInfo.addressDetail){
            address=address+deviceBindInfo.addressDetail;
        }

        tvAddr.setText(address);

        if(null!=deviceBindInfo.deviceNumber){
            tvDevNum.setText(deviceBindInfo.deviceNumber);
        }
        if(null!=moneyTotal){
            tvMoneyFinal.setText("实收: "+moneyTotal+"元");
        }
    }

    /**
     * Both gas setters do nothing before onCreate has found tvGas; setGasText also makes the line
     * visible.
     */
    public void setGasVisible(int visibility){
        if(null!=tvGas) {
            tvGas.setVisibility( visibility);
        }
    }
    public void setGasText(String gasdosage){
        if(null!=tvGas) {
            tvGas.setVisibility(View.VISIBLE);
            tvGas.setText(gasdosage);
        }
    }

    /**
     * The listener is read when a button is clicked, so it can be set before or after show.
     */
    public void setOnPayListener(OnPayListener onPayListener) {
        this.onPayListener = onPayListener;
    }

    public interface OnPayListener{
        void onPay();
        void onCancel();
    }
}
