package com.xy.cqbrt.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sollanex.tkb.btjar.utils.ByteUtil;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.adapter.BTAdapter;
import com.xy.cqbrt.controller.DeviceController;
import com.xy.cqbrt.impl.DeviceControllerImpl;
import com.xy.cqbrt.model.BluetoothDeviceContext;
import com.xy.cqbrt.model.CardTypeEnum;
import com.xy.cqbrt.model.CreateOrderRequestBody;
import com.xy.cqbrt.model.CreateOrderResponseObject;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.MoneyToGasRequestBody;
import com.xy.cqbrt.model.MoneyToGasResponseModel;
import com.xy.cqbrt.model.QuanCunUpdateRequestBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.AnimUtil;
import com.xy.cqbrt.utils.AppUtil;
import com.xy.cqbrt.utils.CardUtil;
import com.xy.cqbrt.utils.DateUtil;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.NumUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.utils.WXPayUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/***
 * 写卡界面（处理102和4442）
 */
public class WriteCardActivity extends BasicActivity {
    /**
     * Bound device and account from the DeviceInfo intent extra; initLayout, the server requests
     * and the card password and number checks all dereference it, so callers must pass it.
     */
    private DeviceBindInfo mInfo = null;               //设备信息
    /**
     * Set true by loadCard4442 or loadCard102 once a card type is recognised, and false again
     * after a disconnect or a write; readCard4442 does nothing while it is false.
     */
    private boolean mConnected = false;//设备是否已经上电
    /**
     * 0 until a card is recognised, then CardTypeEnum.CARD4442 or CardTypeEnum.CARD102, which
     * selects both the read path and the write path.
     */
    private int cardType = 0;    //当前卡类型
    /**
     * Copied from mInfo.icType; on 102 cards numbered below 5000, 6 stores whole units and 7
     * stores steps of 10, so a 7 multiplies the read gas by 10 and divides the total by 10 before
     * writing.
     */
    private int icType = -1;//判断工业和民用
    private final static String TAG= WriteCardActivity.class.getSimpleName();    //log tag
    private Context mContext;
    /**
     * Gas bought with rechargeMoney, as a decimal string from the moneyToGas response; it stays
     * "0" until a response with resCode "1" arrives.
     */
    private String dosageCharge = "0";
    private String deviceNumber = "";
    /**
     * Filled from the create-order response in createOrder.
     */
    private String outTradeNo = ""; //商户订单号
    private static final int MAIN_THREAD_UPDATA_UI = 0x0070;
    private static final int REQUEST_PASSWORD_ERROR = 0x006e;
    private static final int REQUEST_DEVICE_DISCONNECTED = 0x006d;
    private static final int REQUEST_START_SCAN = 0x006a;
    private static final int REQUEST_STOP_SCAN = 0x006b;
    private static final int REQUEST_UPDATE_SCAN_DATA = 0x0068;
    private static final int REQUEST_STOP_LOADING = 0x006c;
    private static final int REQUEST_SHOW_ERROR_MSG = 0x0069;
    private static final int REQUEST_GET_CARD_TYPE = 0x0065;
    private static final int REQUEST_GET_CARD_DESKEY = 0x0066;
    private static final int REQUEST_CARD_ACTION = 0x0067;
    private static final int REQUEST_START_PAY = 0x0067;
    private static final int REQUEST_PAY_SUCCESS_JUMP = 0x0066;
    private static final int RESPONSE_WXBACK = 0x006f;
    private static final int SEND_PAY_RESULT = 0x0064;
    /**
     * Tags for cardNumberRange, chosen in readCard102 from the card number: below 5000, 5000 to
     * 6999, 7000 to 19999, and 20000 or more; each range has its own read command, write layout
     * and capacity limit.
     */
    private static final int CARD_TYPE_102_5000 = 10;
    private static final int CARD_TYPE_102_7000 = 20;
    private static final int CARD_TYPE_102_20000 = 30;
    private static final int CARD_TYPE_102_20000_PLUS = 40;
    /**
     * Card number as read from the card, as hex text with the trailing 9000 status removed; it is
     * compared with cardNumNet before any gas is read.
     */
    private String cardNumRead = "";//卡片读到的卡号
    /**
     * Account card number from mInfo after NumUtil.addZeroForNum with length 8; the 4442 path
     * compares it with cardNumRead as text, the 102 path as parsed ints.
     */
    private String cardNumNet = "";//网络获取到的卡号
    /**
     * Gas already on the card in the units the user sees: the 4442 path divides the stored value
     * by 10, and 102 industrial cards multiply their unit count by 10.
     */
    private int dosageOld = 0; //旧气量
    /**
     * Set by readCard102 when the account key is refused but the fallback key is accepted, so
     * writeCard verifies with the matching fallback password.
     */
    private boolean mCardPassZero = false;
    private String cardPass = "";
    /**
     * One of the CARD_TYPE_102_* tags for 102 cards, 0 otherwise; selects the capacity check in
     * getOrder and the data layout in writeCard.
     */
    private int cardNumberRange = 0;
    /**
     * Text shown by REQUEST_SHOW_ERROR_MSG; worker threads set it right before posting that
     * message.
     */
    private String errorMsg = "";
    private TextView tvGas;
    private TitleBar titleBar;
    private Button btNext;
    /**
     * Full memory image of a 4442 card from readCard4442; writeCard patches gas, date and XOR
     * bytes into it before writing those fields back.
     */
    private byte[] cardDataBytes;        //卡数据
    /**
     * Four gas bytes read from the 4442 card, later replaced by their reversed copy taken from the
     * image.
     */
    private byte[] latestBuyBytes;        //最近一次购气量
    private TextView tvStatus;
    private ImageView ivRefresh;                    //刷新
    private EditText etMoney;

    private ConstraintLayout consCardBalance;



    private boolean mVisible = false;
    /**
     * Receives at most one entry from the discovery receiver, which only adds while the list is
     * empty; cleared at the start of each scan.
     */
    private List<BluetoothDeviceContext> discoveredDevices = new ArrayList<BluetoothDeviceContext>();
    private ListView devListView;                                   //设备列表
    private BTAdapter mBTAdapter;                                   //设备列表适配器
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Set by the discovery timer thread once it has cancelled discovery, and cleared when a new
     * scan starts.
     */
    private boolean bStopFlag = false;
    private Dialog readCardDialog;                                     //读卡加载提示
    /**
     * Shared controller; every card command goes through it and may block for up to 30 seconds,
     * which is why card work runs off the main thread.
     */
    private DeviceController controller = DeviceControllerImpl.getInstance();
    private String money;                   //充值金额
    /**
     * Recharge amount from the money extra; initLayout shows it divided by 100 and moneyToGas
     * sends it as is.
     */
    private String rechargeMoney;

    private TextView tvWriteCardMoney;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows a loading dialog, schedules its dismissal after 5 seconds whether or not
                // the read has finished, and starts the card read on a worker thread through
                // onPower.
                case REQUEST_GET_CARD_TYPE:
                    readCardDialog = LoadingDialog.createLoadingDialog(mContext);
                    readCardDialog.show();

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(REQUEST_STOP_LOADING);//5s之后停止读卡
                        }
                    }, 5000);
                    onPower();
                    tvStatus.setText("已连接");
                    break;
                // Posted by readCard4442 or readCard102GasDosage once dosageOld is known; shows
                // the balance and enables the next button.
                case REQUEST_UPDATE_SCAN_DATA:
                    ToastUtil.showToast(mContext,"读卡成功");
                    consCardBalance.setVisibility(View.VISIBLE);
                    tvGas.setText(""+dosageOld);
                    btNext.setClickable(true);
                    btNext.setBackground(getResources().getDrawable(R.drawable.read_card_unnature_bg));
                    break;
                // Starts discovery again and warns after 7 seconds if no matching device was
                // added.
                case REQUEST_START_SCAN:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(discoveredDevices.isEmpty()){
                                ToastUtil.showToast(mContext,"未发现可用设备");
                            }
                        }
                    }, 7000);
                    startDiscovery(mContext);
                    break;
                // Ends the spin animation started by AnimUtil.circleAnim and refreshes the device
                // list.
                case   REQUEST_STOP_SCAN:
                    if(ivRefresh !=null){
                        ivRefresh.clearAnimation();
                    }

                    if(discoveredDevices.isEmpty()){
                        ToastUtil.showToast(mContext,"未发现可用设备");

                    }
                    mBTAdapter.notifyDataSetChanged();
                    break;
                // Posted by the 5-second timer; the null check covers a post before any dialog was
                // created.
                case REQUEST_STOP_LOADING:
                    if(readCardDialog != null){
                        readCardDialog.dismiss();
                    }
                    break;
                // Posted by the connection-close listener and after every error message;
                // disconnects only if still connected and disables the next button so no write
                // starts without a fresh read.
                case REQUEST_DEVICE_DISCONNECTED:
                    tvStatus.setText("连接断开");
                    mConnected = false;

                    if(controller.getDeviceConnState()== DeviceManager.DeviceConnState.CONNECTED){//已连接蓝牙
                        controller.disConnect();//取消连接
                    }
                    btNext.setClickable(false);
                    btNext.setBackground(getResources().getDrawable(R.drawable.read_card_nature_bg));
                    break;
                // Each error also forces the disconnected state, so a retry needs a new scan or
                // device selection.
                case REQUEST_SHOW_ERROR_MSG:
                    ToastUtil.showToast(mContext,errorMsg);
                    mHandler.sendEmptyMessage(REQUEST_DEVICE_DISCONNECTED);
                    break;
                //写卡和密钥不匹配
                case REQUEST_PASSWORD_ERROR:
                    ToastUtil.showToast(WriteCardActivity.this, "未获取到卡片密码或卡号");
                    break;
                // Posted by the next button; writeCard runs on a new thread because its card
                // commands block.
                case RESPONSE_WXBACK:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            writeCard(mContext, dosageCharge,dosageOld,deviceNumber, mInfo.cardPassword);
                        }
                    }).start();
                    break;
                // arg1 carries writeDos from writeCard, already multiplied by 10 on the 4442 path;
                // updateRecord undoes that for display.
                case REQUEST_PAY_SUCCESS_JUMP:
                    controller.disConnect();
                    int writeDos = msg.arg1;
                    updateRecord(writeDos);
                    break;
                // Posted by the discovery receiver after it adds a device.
                case MAIN_THREAD_UPDATA_UI:
                    mBTAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_card);
        mContext = this;
        // mInfo and the money extra must be read before initLayout, which shows mInfo fields and
        // parses rechargeMoney.
        mInfo = (DeviceBindInfo) getIntent().getSerializableExtra("DeviceInfo");
        rechargeMoney = getIntent().getExtras().getString("money");
        initTitle();
        initLayout();
        //隐藏软键盘
        hideSoftKeyboard(this);
        // Registered here and unregistered in onDestroy; the receiver only listens for
        // ACTION_FOUND.
        IntentFilter findFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mContext.registerReceiver(discoveryReciever, findFilter);
        try{
            if(mInfo != null){
                deviceNumber = mInfo.deviceNumber;
                // The try block keeps a bad value in mInfo from stopping onCreate; cardNumNet then
                // stays empty.
                cardNumNet = NumUtil.addZeroForNum(mInfo.cardNumber,8);
                icType = mInfo.icType;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        //开始扫描蓝牙
        scanBluetooth(ivRefresh);

        // Asynchronous; dosageCharge keeps its previous value until the reply arrives.
        moneyToGas();
    }

    /*蓝牙扫描*/
    private void scanBluetooth(View v) {
        // The spinner stops when REQUEST_STOP_SCAN fires after 7 seconds, while startDiscovery's
        // own thread cancels discovery after 6.
        AnimUtil.circleAnim(mContext, v);//开启无限循环动画
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(REQUEST_STOP_SCAN);
            }
        }, 7000);
        startDiscovery(mContext);
    }

    private void initTitle() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("我的账户");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 根据所充值金额请求气量
     */
    private void moneyToGas(){
        // Sends the recharge money with the device and company ids; only a header resCode of "1"
        // updates dosageCharge, and network errors are ignored.
        MoneyToGasRequestBody body = new MoneyToGasRequestBody();
        body.money = rechargeMoney;
        body.deviceInformationId = String.valueOf(mInfo.deviceInformationId);
        body.theCompanyID = String.valueOf(mInfo.theCompanyId);
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                Gson gson = new Gson();
                ResponseObject responseObject = (ResponseObject) response;
                ResponseHeader header = responseObject.header;
                if(header.resCode.equals("1")){
                    // The body is turned into a string and parsed again by Gson into
                    // MoneyToGasResponseModel.
                    MoneyToGasResponseModel responseBody = gson.fromJson(String.valueOf(responseObject.body), MoneyToGasResponseModel.class);
                    dosageCharge = responseBody.gasDosage;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        WebServiceIf.moneyToGas(this,body,callback);
    }


    /**
     * 写卡成功后上传写卡状态
     */
    private void updateRecord(int writeDos) {
        final Dialog dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();
        // appOrderId and transferId come from the extras that opened this screen; Bundle.getInt
        // gives 0 for a missing key.
        Bundle bundle = getIntent().getExtras();
        QuanCunUpdateRequestBody requestBody = new QuanCunUpdateRequestBody();
        requestBody.userId = mInfo.userId;
        requestBody.userNumber = mInfo.userNumber;
        requestBody.deviceInformationId = mInfo.deviceInformationId;
        requestBody.theCompanyId = mInfo.theCompanyId;
        requestBody.appOrderId = bundle.getInt("appOrderId");
        requestBody.transferId = bundle.getInt("transferId");
        requestBody.serialNumber = AppUtil.getSerialNumber();
        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                dialog.dismiss();
                ResponseObject responseObject = (ResponseObject) response;
                ResponseHeader header = responseObject.header;
                if(header.resCode.equals("1")){
                    Intent intent = new Intent(WriteCardActivity.this, WriteCardSuceessActivity.class);
                    intent.putExtra("rechargeMoney",rechargeMoney);
                    // 102 cards pass writeDos unchanged; the 4442 path multiplied it by 10 before
                    // writing, so 250 arrives here and 25 is shown.
                    if(cardType == CardTypeEnum.CARD102){
                        intent.putExtra("dosageCharge",writeDos);
                    }else{
                        intent.putExtra("dosageCharge",(writeDos/10));
                    }
                    intent.putExtra("deviceInformationId",mInfo.deviceInformationId);
                    intent.putExtra("theCompanyID",mInfo.theCompanyId);
                    startActivity(intent);
                    LogUtil.i(TAG,"上传成功");

                }else{
                    LogUtil.i(TAG,"上传失败");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(WriteCardActivity.this,"网络错误"+error.getMessage());
                dialog.dismiss();

            }
        };
        WebServiceIf.updateWriteStatus(this, requestBody, callback);
    }

    //隐藏软键盘
    private void hideSoftKeyboard(Context context) {
        // Does nothing until initLayout has assigned etMoney, which is why onCreate calls it after
        // initLayout.
        if (etMoney != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(etMoney.getWindowToken(), 0);
            }
        }

    }

    private void initLayout() {
        tvStatus = findViewById(R.id.tv_status);
        ivRefresh = findViewById(R.id.iv_bt_refresh);

        btNext = findViewById(R.id.bt_next);
        devListView = findViewById(R.id.listview_bt_list);
        // The adapter is built on discoveredDevices, so list changes appear after
        // notifyDataSetChanged.
        mBTAdapter = new BTAdapter(mContext, discoveredDevices);
        devListView.setAdapter(mBTAdapter);
        etMoney = findViewById(R.id.et_moeny);
        consCardBalance = findViewById(R.id.cons_card_balance);
        tvGas = findViewById(R.id.balance_gas);
        tvWriteCardMoney = findViewById(R.id.tv_write_card_monye);
        // rechargeMoney must be numeric; it is shown divided by 100, so "2500" displays as 25.0.
        Double dMoney = Double.parseDouble(rechargeMoney);
        tvWriteCardMoney.setText(""+dMoney/100);
        // Manual refresh repeats scanBluetooth's steps on the tapped view.
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimUtil.circleAnim(mContext, view);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(REQUEST_STOP_SCAN);
                    }
                }, 7000);
                startDiscovery(mContext);
            }
        });
        // Posts RESPONSE_WXBACK to start the write; when dosageCharge is empty it also sends a new
        // moneyToGas request.
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mConnected){
                    ToastUtil.showToast(WriteCardActivity.this, "请连接蓝牙");
                }
                if(TextUtils.isEmpty(dosageCharge)){
                    moneyToGas();
                }

                mHandler.sendEmptyMessage(RESPONSE_WXBACK);
            }
        });

        // Manual selection repeats the receiver's steps; REQUEST_GET_CARD_TYPE is posted from
        // finally, so a read is tried even if controller init threw.
        devListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                //选中设备，尝试连接
                BluetoothDeviceContext btContext = discoveredDevices.get(index);
                try {
                    initMe3xDeviceController(mContext, new BlueToothV100ConnParams(btContext.address));
                    LogUtil.d(TAG, "@@@@@控制器已初始化!@@@@@");
                } catch (Exception e) {
                    LogUtil.d(TAG, "@@@@@控制器初始化失败!@@@@@");
                } finally {
                    mHandler.sendEmptyMessage(REQUEST_GET_CARD_TYPE);
                }
            }
        });

        // 用户信息展示
        TextView name = findViewById(R.id.name);
        name.setText(mInfo.userName);
        TextView number = findViewById(R.id.userNumber);
        number.setText(mInfo.userNumber);
        TextView address = findViewById(R.id.address);
        address.setText(mInfo.address);

    }

    /**
     * 获取订单信息
     */
    private void getOrder() {
        // Checks that old plus bought gas fits the card before ordering; a 7000-range card holding
        // 150 with 60 bought gives 210, over the 200 limit, so only a toast is shown.
        int writeDosage = Integer.parseInt(dosageCharge) + dosageOld;
        if(cardType != 0){
            if(cardType == CardTypeEnum.CARD102){
                if(cardNumberRange == CARD_TYPE_102_5000){
                    if(icType == 6 && writeDosage >500){
                        ToastUtil.showToast(mContext,"此卡最多只能存储500方气,请重试");
                        return;
                    }
                    if(icType == 7 && writeDosage > 5000){
                        ToastUtil.showToast(mContext,"此卡最多只能存储5000方气,请重试");
                        return;
                    }
                    // Industrial cards also need a multiple of 10, since writeCard stores them in
                    // steps of 10.
                    if(icType == 7 && writeDosage%10 != 0){
                        ToastUtil.showToast(mContext,"工业用户请输入10的整倍数气量");
                        return;
                    }
                }else if(cardNumberRange == CARD_TYPE_102_7000){
                    if(writeDosage >200){
                        ToastUtil.showToast(mContext,"此卡最多只能存储200方气,请重试");
                        return;
                    }
                }else if(cardNumberRange == CARD_TYPE_102_20000){
                    if(writeDosage >480){
                        ToastUtil.showToast(mContext,"此卡最多只能存储480方气,请重试");
                        return;
                    }
                }else if(cardNumberRange == CARD_TYPE_102_20000_PLUS){
                    if(writeDosage >999999){
                        ToastUtil.showToast(mContext,"此卡最多只能存储999999方气,请重试");
                        return;
                    }
                }
            }

        }

        try{
            // money is a decimal string turned into cents through double and int, so "12.5" gives
            // 1250.
            if(!TextUtils.isEmpty(money)){
                Double moneyDouble = Double.parseDouble(money);
                String moneyInt = String.valueOf((int)(moneyDouble*100));
                int moneyCents = Integer.parseInt(moneyInt);
                int payType = 1;
                //充值,传入余额充值类型
                createOrder(mContext,AppConstants.TRADE_TYPE_WX_PAY,moneyCents,payType,dosageCharge);
            }


        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * 蓝牙模块上电
     */
    private void onPower() {
        // Connect, type detection and read run in order on one worker thread; if connectDevice
        // throws, the catch below ends the thread before any card command.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //连接
                    connectDevice(mContext);
                    //读卡
                    loadCard4442();
                    // cardType stays 0 when neither loadCard4442 nor loadCard102 accepted the
                    // card.
                    if(cardType == 0){
                        ToastUtil.showToast(mContext,"无法读取卡类型");
                        LogUtil.d(TAG, "@@@@@卡类型未知@@@@@");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     *  读取并配置卡片型号(先尝试4442,失败后尝试102)
     *
     */
    private void loadCard4442(){
        // Powers the slot as SLE44X2 and tries a read; the card counts as 4442 only if the
        // power-on reply's hex dump matches the expected text and the read returned data,
        // otherwise the same slot is tried as 102.
        String result = Dump.getHexDump(controller.powerOn(ICCardSlot.IC1, ICCardType.SLE44X2));
        LogUtil.d(TAG, "上电结果" + result);
        byte[] readMM = new byte[]{0, (byte) 0xB0, 0, 0, (byte) 0xED};
        byte[] datas = controller.call(ICCardSlot.IC1, ICCardType.SLE44X2, readMM, 30, TimeUnit.SECONDS);
        if (result.equals("A2 13 10 91 90 00") && datas != null) {
            cardType = CardTypeEnum.CARD4442;
            mConnected = true;
            LogUtil.d(TAG, "@@@@@卡类型为4442@@@@@");
            readCard4442(mContext);
        }else{
            LogUtil.d(TAG, "上电4442失败,开始上电102");
            loadCard102();
        }
    }

    private void loadCard102(){
        // Accepts a 102 card when power-on answers "90 00" and the probe read returns data; it
        // powers off before readCard102, which powers the card on again.
        String result = Dump.getHexDump(controller.powerOn(ICCardSlot.IC1, ICCardType.AT88SC102));
        LogUtil.d(TAG, "上电结果" + result);
        byte[] readCardNum = new byte[]{0x00, (byte) 0xB0, 0x00, 0x0E, 0x04};
        byte[] data = controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, readCardNum, 30, TimeUnit.SECONDS);
        if (result.equals("90 00") && data != null) {
            cardType = CardTypeEnum.CARD102;
            mConnected = true;
            controller.powerOff(ICCardSlot.IC1, ICCardType.AT88SC102);
            LogUtil.d(TAG, "@@@@@卡类型为102@@@@@");
            readCard102(mContext);
        }

    }



    /**
     * 开始扫描蓝牙设备
     *
     * @param ctx
     */
    private void startDiscovery(final Context ctx) {
        // Any existing reader connection is closed before each scan.
        if(controller != null && controller.getDeviceConnState()== DeviceManager.DeviceConnState.CONNECTED){//已连接蓝牙
            controller.disConnect();//取消连接
        }
        // If Bluetooth is off it is only switched on; no scan runs in that call, so another
        // refresh is needed.
        if (bluetoothAdapter.isEnabled()) {//如果蓝牙开启
            if (!bluetoothAdapter.isDiscovering()) {//如果没有开启搜索蓝牙设备
                //开启搜索
                if (discoveredDevices != null) {//清空以前搜索的数据
                    // Clearing the list lets the receiver accept a new first device, because it
                    // only adds while the list is empty.
                    discoveredDevices.clear();
                }
                bStopFlag = false;//标记当前尚未停止搜索设备
                bluetoothAdapter.startDiscovery();
                // 开启线程控制6秒停止搜索
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // After 6 seconds the thread cancels discovery unless bStopFlag shows
                            // it was already stopped.
                            Thread.sleep(6000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        synchronized (this) {//同步
                            if (!bStopFlag) {//如果尚未停止搜索
                                LogUtil.d(TAG, "@@@@@已停止搜索设备@@@@@");
                                bluetoothAdapter.cancelDiscovery();//取消搜索设备操作
                                bStopFlag = true;//标记已经停止搜索
                            }
                        }
                    }
                }).start();
            }
        } else {
            bluetoothAdapter.enable();//如果蓝牙未开启,就开启
        }
    }

    /**
     * 蓝牙设备发现广播,发现首个C-ME15C设备后自动连接
     */
    private final BroadcastReceiver discoveryReciever = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Skips devices already listed by address, names an unnamed device by its address, and
            // keeps only the first device whose name starts with C-ME15C; later matches are
            // dropped because the list is no longer empty.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                boolean isAlreadyFound = false;
                for (BluetoothDeviceContext devcie : discoveredDevices) {
                    if (device.getAddress().equals(devcie.address)) {
                        isAlreadyFound = true;
                        break;
                    }
                }
                if (isAlreadyFound) {
                    return;
                }

                BluetoothDeviceContext btContext = new BluetoothDeviceContext((device.getName() == null) ?
                    device.getAddress():device.getName(), device.getAddress());
                if(btContext.name.startsWith("C-ME15C") && discoveredDevices.isEmpty()){
                    discoveredDevices.add(btContext);
                    // The list change is refreshed through MAIN_THREAD_UPDATA_UI on mHandler.
                    mHandler.sendEmptyMessage(MAIN_THREAD_UPDATA_UI);

                    //核心计算工具初始化
                    LogUtil.d(TAG, "搜索到新设备:" + btContext.name);
                    try {
                        initMe3xDeviceController(mContext, new BlueToothV100ConnParams(btContext.address));
                        LogUtil.d(TAG, "@@@@@控制器已初始化!@@@@@");
                    }catch (Exception e){
                        LogUtil.d(TAG, "@@@@@控制器初始化失败!@@@@@");
                    }finally {
                        // Posted from finally, so the card read starts even if init failed.
                        mHandler.sendEmptyMessage(REQUEST_GET_CARD_TYPE);
                    }
                }


            }
        }
    };


    // 初始化新大陆设备管理工具
    private void initMe3xDeviceController(Context ctx, DeviceConnParams params) {
        // Loads the driver named by the string and registers a close listener; a close by the user
        // or by an error both post REQUEST_DEVICE_DISCONNECTED.
        controller.init(ctx, "com.newland.me.ME3xDriver", params, new DeviceEventListener<ConnectionCloseEvent>() {
            @Override
            public void onEvent(ConnectionCloseEvent event, Handler handler) {
                //终端主动断开
                if (event.isSuccess()) {
                    LogUtil.d(TAG, "@@@@@设备被用户主动断开@@@@@");

                }
                //蓝牙异常断开
                if (event.isFailed()) {
                    LogUtil.d(TAG, "@@@@@设备连接断开@@@@@");
                    LogUtil.d(TAG, event.getException().getMessage());
                }
                mHandler.sendEmptyMessage(REQUEST_DEVICE_DISCONNECTED);
            }

            @Override
            public Handler getUIHandler() {
                // The listener posts to mHandler itself rather than returning a UI handler here.
                return null;
            }
        });
        LogUtil.d(TAG, "驱动版本号：" + controller.getCurrentDriverVersion());//显示驱动版本号
    }

    /**
     * 在硬件初始化后进行交易准备
     */
    public void connectDevice(Context ctx) {
        // Any connect failure is rethrown as a RuntimeException so onPower's catch stops the read
        // sequence.
        try {
            // 核心计算工具建立连接
            controller.connect();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "@@@@@设备连接异常断开@@@@@");
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    /**
     * 读取4442数据(卡号, 购气量,异或校验)
     *
     * @param ctx
     */
    public void readCard4442(Context ctx) {
        // Runs only after loadCard4442 set mConnected; reads the full image, then the card number,
        // and on a mismatch with cardNumNet disconnects and stops, otherwise reads the gas and
        // checks the image's XOR bytes.
        if (mConnected) {
            try {
                LogUtil.d(TAG, "cardType:4442");
                byte[] readMM = new byte[]{0, (byte) 0xB0, 0, 0, (byte) 0xED};
                byte[] readCardNum = new byte[]{0, (byte) 0xB0, 0, 0x24, 0x04};
                byte[] readGasDosage = new byte[]{0, (byte) 0xB0, 0,0x2C, 0x04};
                cardDataBytes = controller.call(ICCardSlot.IC1, ICCardType.SLE44X2, readMM, 30, TimeUnit.SECONDS);

                byte[] cardNums = controller.call(ICCardSlot.IC1, ICCardType.SLE44X2, readCardNum, 30, TimeUnit.SECONDS);
                // The reply's hex ends with the 9000 status, which is stripped so the number can
                // be compared with the padded account number.
                cardNumRead = ByteUtil.hexToStr(cardNums).replaceAll("9000$", "");
                if(!cardNumRead.equals(cardNumNet)){
                    controller.disConnect();
                    errorMsg="卡号与账户不对应,无法充值";
                    mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                }else{
                    // The four gas bytes are stored least significant first, so they are reversed
                    // before ByteUtil.hexToInt; the stored value is ten times the shown one, so
                    // stored 250 gives dosageOld 25.
                    latestBuyBytes = controller.call(ICCardSlot.IC1, ICCardType.SLE44X2, readGasDosage, 30, TimeUnit.SECONDS);
                    byte[] latestBuyBytesTemp = new byte[4];
                    latestBuyBytesTemp[0] = latestBuyBytes[3];
                    latestBuyBytesTemp[1] = latestBuyBytes[2];
                    latestBuyBytesTemp[2] = latestBuyBytes[1];
                    latestBuyBytesTemp[3] = latestBuyBytes[0];
                    dosageOld = ByteUtil.hexToInt(latestBuyBytesTemp);
                    dosageOld = dosageOld/10;

                    LogUtil.d(TAG, "读主存储器" + Dump.getHexDump(cardDataBytes));
                    LogUtil.d(TAG,"读卡号"+cardNumRead);
                    LogUtil.d(TAG,"读气量"+dosageOld);
                    try{
                        // Posted before the XOR check, so the balance is shown even when the check
                        // then reports an error.
                        mHandler.sendEmptyMessage(REQUEST_UPDATE_SCAN_DATA);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The fields copied out of cardDataBytes here only feed the log line;
                    // latestBuyBytes is replaced by the reversed copy.
                    if (cardDataBytes != null) {
                        LogUtil.d(TAG, "卡片数据：" + ByteUtil.hexToStr(cardDataBytes));
                        byte[] latestBuyTemp = new byte[4];
                        latestBuyTemp[0] = cardDataBytes[47];
                        latestBuyTemp[1] = cardDataBytes[46];
                        latestBuyTemp[2] = cardDataBytes[45];
                        latestBuyTemp[3] = cardDataBytes[44];
                        latestBuyBytes = latestBuyTemp;
                        byte[] surplusTemp = new byte[4];
                        surplusTemp[0] = cardDataBytes[48];
                        surplusTemp[1] = cardDataBytes[49];
                        surplusTemp[2] = cardDataBytes[50];
                        surplusTemp[3] = cardDataBytes[51];
                        byte[] cumulantTemp = new byte[4];
                        cumulantTemp[0] = cardDataBytes[52];
                        cumulantTemp[1] = cardDataBytes[53];
                        cumulantTemp[2] = cardDataBytes[54];
                        cumulantTemp[3] = cardDataBytes[55];
                        byte[] timeTemp = new byte[4];
                        timeTemp[0] = cardDataBytes[58];
                        timeTemp[1] = cardDataBytes[59];
                        timeTemp[2] = cardDataBytes[60];
                        timeTemp[3] = cardDataBytes[61];
                        byte[] countTemp = new byte[2];
                        countTemp[0] = cardDataBytes[62];
                        countTemp[1] = cardDataBytes[63];
                        LogUtil.d(TAG, "最近购气量："+ByteUtil.hexToStr(latestBuyTemp)+
                            "剩余量："+ByteUtil.hexToStr(surplusTemp)+"累积量："+ByteUtil.hexToStr(cumulantTemp)
                            +"购气日期："+ByteUtil.hexToStr(timeTemp)+"购气次数："+ByteUtil.hexToStr(countTemp));
                    }

                    // The XOR check is skipped when the card number is empty or starts with f.
                    if(!TextUtils.isEmpty(cardNumRead) && !cardNumRead.startsWith("f")){
                        boolean result = CardUtil.isXorSuccess(cardDataBytes);

                        if(!result){
                            LogUtil.d(TAG, "异或校验未通过"+result);
                            errorMsg="异或校验未通过";
                            mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                        }
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * 读取102卡数据
     *
     * @param ctx
     */
    private void readCard102(Context ctx) {
        if (cardType == CardTypeEnum.CARD102) {
            LogUtil.d(TAG, "@@@@@cardType:102@@@@@");

            // Powers the card on again because loadCard102 powered it off.
            String result = Dump.getHexDump(controller.powerOn(ICCardSlot.IC1, ICCardType.AT88SC102));
            LogUtil.d(TAG, "上电结果" + result);

            cardPass = mInfo.cardPassword;
            LogUtil.d(TAG, "@@@@@卡密码：******");
            // Both the password and the account card number must be present before any verify
            // command is sent.
            if (TextUtils.isEmpty(cardPass) || TextUtils.isEmpty(mInfo.cardNumber)) {
                errorMsg="未获取到卡片密码或卡号";
                mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                return;
            }
            if(mInfo.cardNumber != null){
                // Cards numbered below 5000 use a fixed password in place of the account one;
                // writeCard does the same for CARD_TYPE_102_5000.
                if(Integer.parseInt(mInfo.cardNumber)<5000){
                    cardPass = "5468";
                }
            }

            // The password hex string becomes the key bytes appended to checkSCKey.
            byte[] userKey = ByteUtil.hexStr2Byte(cardPass);
            LogUtil.i(TAG, "@@@@@密钥为: ******");

            byte[] checkSCKey = new byte[]{0, 0x20, 0, 0, 0x02};
            byte[] apdu_checkSCKey = NumUtil.addBytes(checkSCKey,userKey);

            LogUtil.d(TAG, "验密指令: " + Dump.getHexDump(checkSCKey));
            byte[] results = null;
            try{
                results = controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, apdu_checkSCKey, 30, TimeUnit.SECONDS);
            }catch (Exception e){
                e.printStackTrace();
            }
            if (results == null) {
                LogUtil.d(TAG, "@@@@@ 验密失败 @@@@@");
                errorMsg = "密码验证失败";
                mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
            } else {
                String scResult = Dump.getHexDump(results);
                LogUtil.d(TAG, "@@@@@校验SC秘钥" + scResult);
                // If the account key is refused, a verify with a fixed key is tried; success there
                // sets mCardPassZero so writeCard uses the matching fallback password.
                if (!scResult.equals("90 00")){
                    byte[] checkSCKey1 = new byte[]{0, 0x20, 0, 0, 0x02,0,0};
                    String scResult1 = Dump.getHexDump(controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, checkSCKey1, 30, TimeUnit.SECONDS));
                    LogUtil.d(TAG, "@@@@@校验SC秘钥" + scResult1);
                    if (!scResult1.equals("90 00")){
                        errorMsg = "密码错误";
                        mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                        return;
                    }else{
                        mCardPassZero = true;
                    }
                }
                byte[] readCardNum = new byte[]{0x00, (byte) 0xB0, 0x00, 0x0E, 0x04};
                // Spaces and the trailing 9000 status are removed; an all-f number means the field
                // was never written.
                cardNumRead = ByteUtil.hexToStr(controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, readCardNum, 30, TimeUnit.SECONDS)).replace(" ", "").replaceAll("9000$", "");
                LogUtil.d(TAG, "读卡号:"+cardNumRead);
                if(cardNumRead.equals("ffffffff")){
                    errorMsg = "此卡没有卡号";
                    mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                }else{
                    try{
                        // A number that does not parse as decimal ends the read without a message,
                        // and zero is reported as an error.
                        int cardNumInt = Integer.parseInt(cardNumRead);
                        if(cardNumInt==0){
                            errorMsg = "卡号出错";
                            mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                            return;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        return;
                    }
                    if(!TextUtils.isEmpty(cardNumRead) && !TextUtils.isEmpty(cardNumNet)){
                        // Compared as ints so leading zeros do not matter; a read of 00001234
                        // matches an account number of 1234.
                        int cardNumberReadInt = Integer.parseInt(cardNumRead);
                        int cardNumberNetInt = Integer.parseInt(cardNumNet);
                        if(cardNumberReadInt != cardNumberNetInt){
                            controller.disConnect();
                            errorMsg="卡号与账户不对应,无法充值";
                            mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                            return;
                        }
                    }

                    LogUtil.d(TAG, "102卡开始读取气量：");
                    // The number range sets cardNumberRange and picks the read command, so card
                    // 6500 falls in CARD_TYPE_102_7000.
                    int cardNo = Integer.parseInt(cardNumRead);
                    if(cardNo<5000){
                        cardNumberRange =CARD_TYPE_102_5000;
                        byte[] readGasDosage = new byte[]{0, (byte) 0xB0, 0, 0x17, 0x3F};
                        readCard102GasDosage(ctx,readGasDosage,cardNo);
                    }else if(cardNo >=5000 && cardNo <7000){
                        cardNumberRange = CARD_TYPE_102_7000;
                        LogUtil.d("SDNN102read 7000:", "读卡数据(最近购气量)@@@@@");
                        byte[] readGasDosage = new byte[]{0, (byte) 0xB0, 0, 0x1A, 0x19};
                        readCard102GasDosage(ctx,readGasDosage,cardNo);
                    }else if(cardNo >=7000 && cardNo <20000){
                        cardNumberRange = CARD_TYPE_102_20000;
                        LogUtil.d("SDNN102read 20000:", "读卡数据(最近购气量)@@@@@");
                        byte[] readGasDosage = new byte[]{0, (byte) 0xB0, 0, 0x1A, 0x3C};
                        readCard102GasDosage(ctx,readGasDosage,cardNo);
                    }else if(cardNo >=20000){
                        cardNumberRange = CARD_TYPE_102_20000_PLUS;
                        LogUtil.d("SDNN102read 20000+:", "读卡数据(最近购气量)@@@@@");
                        byte[] readGasDosage = new byte[]{0, (byte) 0xB0, 0, 0x1A, 0x04};
                        readCard102GasDosage(ctx,readGasDosage,cardNo);
                    }

                }
            }
        }
    }




    /**
     * 写卡
     *
     * @param ctx
     * @param dosage        用户准备充值的气量
     * @param oldDosage     卡上旧气量
     * @param deviceNumber  用户deviceNumber
     * @param cardPass 用户卡密码
     */
    private void writeCard(Context ctx, String dosage, int oldDosage, String deviceNumber, String cardPass) {
        // writeDos is the new card total, bought plus old, so 30 bought onto 12 gives 42; the card
        // stores the total, not the increment.
        int writeDos = Integer.parseInt(dosage) + oldDosage;
        String cardPassword;
        if (writeDos <= 0) {
            LogUtil.d(TAG, "请输入大于0的气量");
            ToastUtil.showToast(ctx, "请输入大于0的气量");
            return;
        } else if (TextUtils.isEmpty(dosage) || TextUtils.isEmpty(deviceNumber)) {
            return;
        }
        // 4442 path: reads a stored key, derives the real key through CardUtil, verifies it, then
        // patches the image and writes three fields.
        if (cardType == CardTypeEnum.CARD4442) {
            LogUtil.d(TAG, Dump.getHexDump(controller.powerOn(ICCardSlot.IC1, ICCardType.SLE44X2)));
            byte[] apdu_read_des_key = new byte[]{0, (byte) 0xB0, 0, 0x28, 0x03};
            String des = ByteUtil.hexToStr(controller.call(ICCardSlot.IC1, ICCardType.SLE44X2, apdu_read_des_key, 30, TimeUnit.SECONDS));
            if(TextUtils.isEmpty(des)){
                errorMsg="密钥为空";
                mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                LogUtil.d(TAG, "密钥为空");

            }else{
                byte[] desRealKeyBytes = CardUtil.getCard4442RealKeyBytes(des);
                byte[] checKey_gas_add = {0, 32, 0, 0, 3};
                byte[] apdu_checkKey = NumUtil.addBytes(checKey_gas_add, desRealKeyBytes);
                String checkKeyResult = Dump.getHexDump(controller.call(ICCardSlot.IC1, ICCardType.SLE44X2, apdu_checkKey, 30, TimeUnit.SECONDS));
                LogUtil.d(TAG, "@@@@@购气校验秘钥 " + checkKeyResult);
                if(!checkKeyResult.equals("90 00")){
                    errorMsg = "密码错误";
                    mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                    return;
                }
                // The 4442 card stores gas times 10, matching the division in readCard4442, so a
                // total of 42 is written as 420.
                writeDos = writeDos*10;
                //写购气量
                byte[] writeDosageFinalBytes = new byte[4];
                // ByteUtil.intToHex's bytes are placed in reverse order, both in
                // writeDosageFinalBytes for the write command and in cardDataBytes 44 to 47 for
                // the XOR.
                byte[] writeDosBytes = ByteUtil.intToHex(writeDos,4);
                writeDosageFinalBytes[3] = writeDosBytes[0];
                writeDosageFinalBytes[2] = writeDosBytes[1];
                writeDosageFinalBytes[1] = writeDosBytes[2];
                writeDosageFinalBytes[0] = writeDosBytes[3];

                if(writeDosBytes != null){
                    cardDataBytes[44] = writeDosBytes[3];
                    cardDataBytes[45] = writeDosBytes[2];
                    cardDataBytes[46] = writeDosBytes[1];
                    cardDataBytes[47] = writeDosBytes[0];
                }
                //写入时间
                String time = DateUtil.formatTime(System.currentTimeMillis(), "yyyyMMdd");
                byte[] timeTempBytes = ByteUtil.hexStr2Byte(time);
                if(timeTempBytes != null){
                    cardDataBytes[58] = timeTempBytes[0];
                    cardDataBytes[59] = timeTempBytes[1];
                    cardDataBytes[60] = timeTempBytes[2];
                    cardDataBytes[61] = timeTempBytes[3];
                }
                System.out.println("时间："+time+"bytes: "+ByteUtil.hexToStr(ByteUtil.hexStr2Byte(time)));
                LogUtil.d(TAG, "写入气量："+ByteUtil.hexToInt(writeDosBytes, 0, 4));


                //重新计算异或校验字节
                cardDataBytes[88] = CardUtil.getEvenXor(cardDataBytes);
                cardDataBytes[89] = CardUtil.getNotEvenXor(cardDataBytes);
                byte[] xorBytes = new byte[2];
                xorBytes[0] = cardDataBytes[88];
                xorBytes[1] = cardDataBytes[89];
                byte[] writeBytesFinal = new byte[cardDataBytes.length - 2];
                for (int i = 0; i < writeBytesFinal.length; i++) {
                    writeBytesFinal[i] = cardDataBytes[i];
                }

                // Three separate write commands follow, for gas, the two XOR bytes and the date;
                // each puts its offset and length before the data.
                byte[] dosageWrite = new byte[9];
                dosageWrite[0] = 0;
                dosageWrite[1] = (byte) 0xD0;
                dosageWrite[2] = 0;
                dosageWrite[3] = 0x2c;
                dosageWrite[4] = 4;
                dosageWrite[5] = writeDosageFinalBytes[0];
                dosageWrite[6] = writeDosageFinalBytes[1];
                dosageWrite[7] = writeDosageFinalBytes[2];
                dosageWrite[8] = writeDosageFinalBytes[3];
                byte[] xorWrite = new byte[7];
                xorWrite[0] = 0;
                xorWrite[1] = (byte) 0xD0;
                xorWrite[2] = 0;
                xorWrite[3] = 0x58;
                xorWrite[4] = 2;
                xorWrite[5] = xorBytes[0];
                xorWrite[6] = xorBytes[1];

                byte[] timeWrite = new byte[9];
                timeWrite[0] = 0;
                timeWrite[1] = (byte) 0xD0;
                timeWrite[2] = 0;
                timeWrite[3] = 0x3A;
                timeWrite[4] = 4;
                timeWrite[5] = timeTempBytes[0];
                timeWrite[6] = timeTempBytes[1];
                timeWrite[7] = timeTempBytes[2];
                timeWrite[8] = timeTempBytes[3];

                // All three writes are attempted even if one fails, and the card is powered off
                // and the reader disconnected before the results are judged.
                boolean isWriteDosSuccess =  CardUtil.writeCard(ctx,dosageWrite, controller);
                boolean isWriteXorSuccess =  CardUtil.writeCard(ctx,xorWrite, controller);
                boolean isWriteTimeSuccess =  CardUtil.writeCard(ctx,timeWrite, controller);
                controller.powerOff(ICCardSlot.IC1, ICCardType.SLE44X2);


                controller.disConnect();
                mConnected = false;

                // Only when all three succeed does the flow continue to updateRecord, with
                // writeDos already multiplied by 10.
                if (isWriteDosSuccess && isWriteXorSuccess && isWriteTimeSuccess) {
                    //充值成功
                    Message msg = Message.obtain();
                    msg.what = REQUEST_PAY_SUCCESS_JUMP;
                    msg.arg1 = writeDos;
                    mHandler.sendMessage(msg);
                } else {
                    errorMsg = "写卡失败";
                    mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                }
            }

        } else if (cardType == CardTypeEnum.CARD102) {
            // 102 path: the password follows readCard102, the account password or the fallback
            // when mCardPassZero is set, and the fixed password for the 5000 range overrides both.
            LogUtil.d(TAG, "@@@@@ 102上电结果：" + Dump.getHexDump(controller.powerOn(ICCardSlot.IC1, ICCardType.AT88SC102)));
            if(!mCardPassZero){
                cardPassword = cardPass;
            }else{
                cardPassword = "0000";
            }
            if(cardNumberRange == CARD_TYPE_102_5000){
                cardPassword = "5468";
            }

            LogUtil.d(TAG, "@@@@@密码为:******");

            byte[] userKey = ByteUtil.hexStr2Byte(cardPassword);
            //校验秘钥
            byte[] apdu_checkSCKey = {0, 0x20, 0, 0, 0x02, userKey[0], userKey[1]};
            // After the key is verified, this second command must also answer "90 00" before any
            // gas is written; its log line describes it as erasing the gas area.
            byte[] checkEZ1Key = {0, 0x20, 0x01, 0x01, 0x06, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
            try {
                //校验秘钥

                String checkSCKeyResult = Dump.getHexDump(controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, apdu_checkSCKey, 30, TimeUnit.SECONDS));
                LogUtil.d(TAG, "@@@@@验证密钥 " + checkSCKeyResult);

                if (!checkSCKeyResult.equals("90 00")){
                    return;
                }
                String removeResult = Dump.getHexDump(controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, checkEZ1Key, 30, TimeUnit.SECONDS));
                LogUtil.d(TAG, "@@@@@擦除气量区 " + removeResult);
                if (!removeResult.equals("90 00")){
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            byte[] apdu_ez1 = null;

            // Within the below-5000 range, icType 6 and 7 get different capacity limits and
            // encodings.
            if(cardNumberRange == CARD_TYPE_102_5000){
                if(icType == 6){
                    LogUtil.d("SDNN102 0-5000 民用:", "写卡@@@@@");
                    if(writeDos >500){
                        ToastUtil.showToast(ctx,"此卡最多只能存储500方气,请重新输入气量");
                        return;
                    }
                    // Ranges below 20000 store gas as a run of set bits: each f digit holds 4
                    // units and a leading 1, 3 or 7 holds 1, 2 or 3 more, so 10 gives "3ff" and
                    // readCard102GasDosage reverses this.
                    String write = "";
                    int count = writeDos / 4;
                    int remainder = writeDos %4;
                    for(int i = 0; i < count; i++){
                        write = write + "f";
                    }

                    if(remainder == 1){
                        write = "1" + write;
                    }else if(remainder == 2){
                        write = "3" + write;
                    } else if(remainder == 3){
                        write = "7" + write;
                    }
                    // The digits go through NumUtil.addZeroForNum with 126, then a two-character
                    // prefix makes 128 hex characters, the 64 bytes given as 0x40 in apdu_write.
                    write = NumUtil.addZeroForNum(write,126);
                    //00 d0 00 16 40 80 ff ff ff ff ff ff
                    byte[] apdu_write = {0, (byte) 0xd0, 0x00, 0x16, 0x40};
                    write = "80" + write;
                    LogUtil.d("writeDos:",write);
                    apdu_ez1 = NumUtil.addBytes(apdu_write,ByteUtil.hexStr2Byte(write));

                }else if(icType == 7){
                    LogUtil.d("SDNN102 0-5000 工业用:", "写卡@@@@@");
                    if(writeDos >5000){
                        ToastUtil.showToast(ctx,"此卡最多只能存储5000方气,请重新充值气量");
                        return;
                    }
                    String write = "";
                    // Industrial cards encode a tenth of the total, so 420 becomes 42 units,
                    // written as "3" plus ten f digits; readCard102GasDosage multiplies back by
                    // 10.
                    int writeDosIndustry = writeDos/10;
                    int count = writeDosIndustry / 4;
                    int remainder = writeDosIndustry %4;
                    for(int i = 0; i < count; i++){
                        write = write + "f";
                    }

                    if(remainder == 1){
                        write = "1" + write;
                    }else if(remainder == 2){
                        write = "3" + write;
                    } else if(remainder == 3){
                        write = "7" + write;
                    }


                    // At exactly 5000 the prefix has three characters and the padding 125, so the
                    // string still has 128 hex characters.
                    if(writeDos == 5000){
                        byte[] apdu_write = {0, (byte) 0xd0, 0x00, 0x16, 0x40};
                        write = NumUtil.addZeroForNum(write,125);
                        write = "834" + write;
                        apdu_ez1 = NumUtil.addBytes(apdu_write,ByteUtil.hexStr2Byte(write));

                    }else{
                        byte[] apdu_write = {0, (byte) 0xd0, 0x00, 0x16, 0x40};
                        write = NumUtil.addZeroForNum(write,126);
                        write = "83" + write;
                        apdu_ez1 = NumUtil.addBytes(apdu_write,ByteUtil.hexStr2Byte(write));
                    }

                    LogUtil.d("writeDos:",write);
                }
            }else if(cardNumberRange == CARD_TYPE_102_7000){
                LogUtil.d("SDNN102 5000-7000:", "写卡@@@@@");
                if(writeDos >200){
                    ToastUtil.showToast(ctx,"此卡最多只能存储200方气,请重新输入气量");
                    return;
                }
                String write = "";
                int count = writeDos / 4;
                int remainder = writeDos %4;
                for(int i = 0; i < count; i++){
                    write = write + "f";
                }

                if(remainder == 1){
                    write = "1" + write;
                }else if(remainder == 2){
                    write = "3" + write;
                } else if(remainder == 3){
                    write = "7" + write;
                }

                // This range writes 0x1d bytes, 58 hex characters: "8000" and the password precede
                // the bits padded to 50, which adds up only with a four-character password.
                byte[] apdu_write = {0, (byte) 0xd0, 0x00, 0x16, 0x1d};

                write = NumUtil.addZeroForNum(write, 50);
                write = "8000" + cardPass +write;
                LogUtil.d("writeDos:",write);
                apdu_ez1 = NumUtil.addBytes(apdu_write,ByteUtil.hexStr2Byte(write));
            }else if(cardNumberRange == CARD_TYPE_102_20000){
                LogUtil.d("SDNN102 7000-20000:", "写卡@@@@@");
                if(writeDos >480){
                    ToastUtil.showToast(ctx,"此卡最多只能存储480方气,请重新输入气量");
                    return;
                }
                String write = "";
                int count = writeDos / 4;
                int remainder = writeDos %4;
                for(int i = 0; i < count; i++){
                    write = write + "f";
                }

                if(remainder == 1){
                    write = "1" + write;
                }else if(remainder == 2){
                    write = "3" + write;
                } else if(remainder == 3){
                    write = "7" + write;
                }
                // 0x40 bytes are 128 hex characters: "8000", a four-character password and 120
                // characters of bits.
                byte[] apdu_write = {0, (byte) 0xd0, 0x00, 0x16, 0x40};
                write = NumUtil.addZeroForNum(write,120);
                write = "8000"+cardPass + write;
                LogUtil.d("writeDos:",write);


                apdu_ez1 = NumUtil.addBytes(apdu_write,ByteUtil.hexStr2Byte(write));
            }else if(cardNumberRange == CARD_TYPE_102_20000_PLUS){
                LogUtil.d("SDNN102 20000+:", "写卡。。。");
                // Six decimal digits cap this range at 999999.
                if(writeDos > 999999){
                    errorMsg="充值气量已超上限,请重新输入气量";
                    mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                    return;
                }
                // Stores the total as six decimal digits written as hex digits, so 1234 becomes
                // 001234 and is read back with Integer.parseInt; with "8000", a four-character
                // password and "00" the 16 hex characters fill the 0x08 bytes.
                byte[] apdu_write  = {0, (byte) 0xd0, 0x00, 0x16, 0x08};

                String write = NumUtil.addZeroForNum(String.valueOf(writeDos), 6);
                write = "8000" + cardPass + "00" + write;
                LogUtil.d("writeDos:",write);
                apdu_ez1 = NumUtil.addBytes(apdu_write,ByteUtil.hexStr2Byte(write));


            }
            try {
                //写入
                LogUtil.d(TAG, "@@@@@写入数据: " + Dump.getHexDump(apdu_ez1));
                // Powers off and clears mConnected after the write whatever the status; only "90
                // 00" continues to updateRecord with the unscaled writeDos.
                String result = Dump.getHexDump(controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, apdu_ez1, 30, TimeUnit.SECONDS));
                controller.powerOff(ICCardSlot.IC1, ICCardType.AT88SC102);
                mConnected = false;
                LogUtil.d(TAG, "@@@@@ 102写卡执行完毕 @@@@@");
                if (result.equals("90 00")) {
                    //充值成功
                    Message msg = Message.obtain();
                    msg.what = REQUEST_PAY_SUCCESS_JUMP;
                    msg.arg1 = writeDos;
                    mHandler.sendMessage(msg);
                } else {
                    errorMsg = "写卡失败";
                    mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, "@@@@@102写卡异常@@@@@" + e.getMessage());
            }
        }
    }

    /**
     * 102读气量
     * @param ctx
     * @param apdu
     */
    private void readCard102GasDosage(Context ctx,byte[] apdu,int cardNo){
        // Strips the 9000 status and the first hex character, then decodes: below 20000 the f
        // count times 4 plus the remaining digit mapped 1, 3, 7 to 1, 2, 3, so "3ff" gives 8 + 2 =
        // 10, multiplied by 10 for icType 7.
        byte[] readData = controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, apdu, 30, TimeUnit.SECONDS);
        if (readData == null) {

            LogUtil.d(TAG, "read card data error");

        } else {
            LogUtil.d(TAG, "read card data success");
            String gasDosage = ByteUtil.hexToStr(readData).replaceAll("9000$", "").substring(1);
            LogUtil.d(TAG, "@@@@@原始购气量数据：" + gasDosage);
            if(cardNo <20000){
                int count = NumUtil.getCount(gasDosage,'f');
                int tempGasDosage = count*4;
                int gasDosageInt = NumUtil.getTargetInt(gasDosage);

                if(gasDosageInt == 1){
                    gasDosageInt = 1;
                }else if(gasDosageInt==3){
                    gasDosageInt = 2;
                }else if(gasDosageInt==7){
                    gasDosageInt =3;
                }
                int gasDosageFinal = tempGasDosage + gasDosageInt;
                if(icType == 7){
                    dosageOld = gasDosageFinal*10;
                }else{
                    dosageOld = gasDosageFinal;
                }

            }else {
                // Cards from 20000 read the digits as a decimal number; a value starting with f
                // leaves dosageOld unchanged.
                if(!gasDosage.startsWith("f")){
                    dosageOld = Integer.parseInt(gasDosage);
                }
            }
            mHandler.sendEmptyMessage(REQUEST_UPDATE_SCAN_DATA);
            LogUtil.d(TAG,"最终读出气量：" + String.valueOf(dosageOld));
            controller.powerOff(ICCardSlot.IC1, ICCardType.AT88SC102);
        }
    }


    /**
     * 建立新订单
     *
     * @param ctx
     * @param tradeType    类型
     * @param money        充值金额
     * @param payType      充值方式
     * @param dosage       气量
     */
    private void createOrder(Context ctx, int tradeType, int money, int payType, String dosage) {
        // Needs WeChat installed, checked by package name; on resCode "1" the response is
        // re-serialised with Gson into CreateOrderResponseObject, outTradeNo is saved and the pay
        // fields are posted in a REQUEST_START_PAY bundle.
        ToastUtil.showToast(ctx, "订单获取中,请稍后...");

        if (!WXPayUtil.isAvilible(this, "com.tencent.mm")) {
            ToastUtil.showToast(this, "请先安装微信");
        }else{
            CreateOrderRequestBody requestBody = new CreateOrderRequestBody();
            requestBody.deviceId = mInfo.deviceInformationId;
            requestBody.deviceCategory = mInfo.deviceCategory;
            requestBody.userId = mInfo.userId;
            requestBody.userNumber = mInfo.userNumber;
            requestBody.tradeType = tradeType;
            requestBody.money = money;
            requestBody.theCompanyID = mInfo.theCompanyId;
            requestBody.cardNumber = mInfo.cardNumber;
            requestBody.gasDosage = Integer.parseInt(dosage);
            requestBody.rechargeType = payType;
            // Records the card-meter pay type in Globals before the request is sent.
            Globals.payDeviceType = AppConstants.PAY_DEVICE_TYPE_CARD_METER;
            WebServiceIf.IResponseCallback responseCallback = new WebServiceIf.IResponseCallback() {
                @Override
                public void onResponse(Object response) throws JSONException {
                    Gson gson = new Gson();
                    ResponseObject responseObject = (ResponseObject) response;
                    ResponseHeader header = responseObject.header;
                    if(header.resCode.equals("1")){
                        CreateOrderResponseObject responseObj = gson.fromJson(gson.toJson(response), CreateOrderResponseObject.class);
                        outTradeNo = responseObj.body.outTradeNo;
                        Message msg = Message.obtain();
                        msg.what = REQUEST_START_PAY;
                        Bundle bundle = new Bundle();
                        bundle.putString("sign", responseObj.body.sign);
                        bundle.putString("noncestr", responseObj.body.noncestr);
                        bundle.putString("timestamp", responseObj.body.timestamp);
                        bundle.putString("prepayid", responseObj.body.prepayid);
                        msg.setData(bundle);

                        mHandler.sendMessage(msg);
                    }else{
                        ToastUtil.showToast(ctx,header.resMsg);
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    LogUtil.d(TAG, "网络错误");

                }
            };
            WebServiceIf.getOrderTokenId(ctx, requestBody, responseCallback);
        }



    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is disconnected and destroyed only when it is still connected.
        if(controller != null && controller.getDeviceConnState()== DeviceManager.DeviceConnState.CONNECTED){//已连接蓝牙
            controller.disConnect();//取消连接
            controller.destroy();
        }
        if(bluetoothAdapter != null && bluetoothAdapter.isDiscovering()){//如果正在搜索设备:
            bluetoothAdapter.cancelDiscovery();
        }
        if(mHandler != null){
            // Removing all messages and callbacks keeps the delayed scan and loading timers from
            // touching views after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        if(discoveryReciever != null){
            // Pairs with the registerReceiver call in onCreate.
            unregisterReceiver(discoveryReciever);
        }
    }

    /**
     * Runs writeCard with the activity's current dosageCharge, dosageOld, deviceNumber and mInfo
     * password when it handles an intent, reading the enclosing activity's fields directly.
     */
    class MyIntentService extends IntentService {

        public MyIntentService(String name) {
            super(name);
            //handleIntent()方法执行完成后自动停止(结束)IntentService
        }

        @Override
        protected void onHandleIntent(@Nullable Intent intent) {
            writeCard(mContext, dosageCharge,dosageOld,deviceNumber, mInfo.cardPassword);
        }


    }



}
