/*
 * Runs the gas-card top-up screen: it finds a Bluetooth card reader, reads the user's IC card,
 * prices the requested gas on the server, takes a WeChat payment and then writes the new gas total
 * back onto the card. Discovery broadcasts start the Newland device controller, and mHandler
 * carries each later step (card type, read result, errors, payment start, result page). A
 * background thread powers the card, tries it as a 4442 card and then as a 102 card, and leaves
 * cardType, dosageOld and cardNumberRange in fields. getOrder, createOrder and the pay-result
 * broadcast read those fields in turn. writeCard runs last, off the main thread, once getPayResult
 * reports a paid order.
 */
package com.xy.cqbrt.fragment;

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
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.R;
import com.xy.cqbrt.activity.PayResultActivity;
import com.xy.cqbrt.adapter.BTAdapter;
import com.xy.cqbrt.controller.DeviceController;
import com.xy.cqbrt.impl.DeviceControllerImpl;
import com.xy.cqbrt.model.BluetoothDeviceContext;
import com.xy.cqbrt.model.CardTypeEnum;
import com.xy.cqbrt.model.CreateOrderRequestBody;
import com.xy.cqbrt.model.CreateOrderResponseObject;
import com.xy.cqbrt.model.DeviceBindInfo;
import com.xy.cqbrt.model.GasToMoneyRequestBody;
import com.xy.cqbrt.model.GasToMoneyResponseObject;
import com.xy.cqbrt.model.PayResultRequestBody;
import com.xy.cqbrt.model.PayResultResponseBody;
import com.xy.cqbrt.model.ResponseHeader;
import com.xy.cqbrt.model.ResponseObject;
import com.xy.cqbrt.network.WebServiceIf;
import com.xy.cqbrt.utils.AnimUtil;
import com.xy.cqbrt.utils.CardUtil;
import com.xy.cqbrt.utils.DateUtil;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.NumUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.utils.WXPayUtil;
import com.xy.cqbrt.view.LoadingDialog;
import com.xy.cqbrt.view.PayConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * 卡表用户充值界面
 */

public class CardMeterPayFragment extends Fragment {
    /**
     * Log tag used by every LogUtil call in this class except the 102 range-specific ones.
     */
    private static final String TAG = CardMeterPayFragment.class.getSimpleName();

    /**
     * What-codes for mHandler; each one is dispatched by the switch in handleMessage or is only
     * declared here.
     */
    private static final int SEND_PAY_RESULT = 100; // 发送充值结果请求
    private static final int REQUEST_GET_CARD_TYPE = 101; // 获取卡片类型，上电初始化卡
    private static final int REQUEST_GET_CARD_DESKEY = 102; //获取卡片deskey;
    private static final int REQUEST_CARD_ACTION = 103; //刷卡动作;
    private static final int REQUEST_UPDATE_SCAN_DATA = 104; //读卡成功,显示卡内余量;
    private static final int REQUEST_SHOW_ERROR_MSG = 105; //显示错误信息;
    private static final int REQUEST_START_SCAN = 106; //开始搜索设备
    private static final int REQUEST_STOP_SCAN = 107; //停止搜索设备
    private static final int REQUEST_STOP_LOADING = 108; //停止加载界面
    private static final int REQUEST_DEVICE_DISCONNECTED = 109; //连接断开
    private static final int REQUEST_PASSWORD_ERROR = 110; //卡密错误
    private static final int RESPONSE_WXBACK = 111; //调取微信界面返回


    /**
     * These two reuse the values 102 and 103; the handler's switch routes those numbers to the
     * payment-success jump and to the WeChat pay request.
     */
    private static final int REQUEST_PAY_SUCCESS_JUMP = 102;   //充值成功跳转
    private static final int REQUEST_START_PAY = 103; //微信支付

    private Context mContext;
    private Dialog readCardDialog;

    /**
     * Account and device data passed in the Activity intent under "DeviceInfo"; order, price and
     * card-password lookups all read from it, so most flows assume it is non-null.
     */
    private DeviceBindInfo mInfo = null;

    /**
     * Set true by loadCard4442/loadCard102 when a card answers, and cleared on disconnect or after
     * a write; the Next button and the pay dialog refuse to continue while it is false.
     */
    private boolean mConnected = false;
    /**
     * 0 means unknown; otherwise a CardTypeEnum value chosen while powering the card, and it
     * decides both the read path and the write path.
     */
    private int cardType = 0;
    /**
     * Tags for the four 102 card-number bands (below 5000, 5000–6999, 7000–19999, 20000 and above)
     * stored in cardNumberRange; the values are labels and not capacities.
     */
    private final static int CARD_TYPE_102_5000 = 10;
    private final static int CARD_TYPE_102_7000 = 20;
    private final static int CARD_TYPE_102_20000 = 30;
    private final static int CARD_TYPE_102_20000_PLUS = 40;
    /**
     * Full main-memory image of a 4442 card from readCard4442; writeCard patches its dosage, date
     * and checksum bytes in place before writing them back.
     */
    private byte[] cardDataBytes;
    /**
     * Holds the 4442 redundant-area dosage bytes first and is then overwritten with the reordered
     * copy from cardDataBytes, which is only logged.
     */
    private byte[] latestBuyBytes;
    /**
     * Gas amount the user is paying for, as typed in etInputGas; captured when the confirm dialog
     * opens and later added to dosageOld in getOrder and writeCard.
     */
    private String dosageCharge = "0";
    /**
     * Meter kind copied from mInfo; for 102 cards below 5000, 6 (logged as residential) and 7
     * (logged as industrial) choose different capacity limits and encodings.
     */
    private int icType = -1;
    /**
     * Price in yuan as a decimal string from gasToMoney; it is cleared whenever the gas input
     * changes, so a stale price can never be paid.
     */
    private String money;

    private String deviceNumber = "";
    /**
     * Server order number kept from createOrder so that getPayResult can look up this payment
     * after the pay broadcast arrives.
     */
    private String outTradeNo = "";
    private String cardNumRead = "";
    /**
     * Account card number, zero-padded to 8 characters in onCreate, against which the number read
     * from the card is checked.
     */
    private String cardNumNet = "";
    /**
     * Gas already on the card, in the same units the user types; writeCard writes dosageOld plus
     * dosageCharge, because the card holds a running total and not the purchase.
     */
    private int dosageOld = 0;
    /**
     * Set when the account password fails on a 102 card but the fallback key in readCard102
     * verifies; writeCard then verifies with "0000" instead of cardPass.
     */
    private boolean mCardPassZero = false;
    private String cardPass = "";
    /**
     * One of the CARD_TYPE_102_* tags, set only by readCard102; it stays 0 for 4442 cards, so
     * getOrder's capacity checks apply only to 102 cards.
     */
    private int cardNumberRange = 0;
    private String errorMsg = "";
    /**
     * Mirrors setUserVisibleHint; payReceiver only follows up a payment while this fragment is the
     * one shown.
     */
    private boolean mVisible = false;

    /**
     * Backing list for mBTAdapter; the discovery receiver adds at most one matching reader, and
     * startDiscovery clears it before each scan.
     */
    private List<BluetoothDeviceContext> discoveredDevices = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BTAdapter mBTAdapter;
    /**
     * Lets the delayed stop thread in startDiscovery cancel discovery only once per scan.
     */
    private boolean bStopFlag = false;

    private View rootView;
    private TextView tvStatus;
    private EditText etInputGas;
    private ImageView ivRefresh;
    private TextView tvInputMoney;
    private Button btGasToMoney;
    private Button btNext;
    private ListView devListView;
    /**
     * Shared controller instance for the card reader; init must run with connection params before
     * connect, powerOn or call are used.
     */
    private DeviceController controller = DeviceControllerImpl.getInstance();


    /**
     * Inflates the layout, wires the views and starts a Bluetooth scan at once; mContext is
     * already set because onCreate runs before onCreateView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_card_meter_add_gas, container, false);
        rootView = view;
        initLayout(view);
        startDiscovery(mContext);
        return view;
    }

    /**
     * Registers both receivers on the Activity context and loads the bound device info; onDestroy
     * unregisters the same two receivers.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        //注册蓝牙搜索结果接收
        IntentFilter bluetoothFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mContext.registerReceiver(discoveryReciever, bluetoothFilter);
        //注册充值结果接收
        IntentFilter payFilter = new IntentFilter();
        // Pay results arrive as this custom broadcast action; the maximum priority puts this
        // receiver first if the broadcast is sent ordered.
        payFilter.addAction("com.xy.brt.pay.card");
        payFilter.setPriority(Integer.MAX_VALUE);
        mContext.registerReceiver(payReceiver, payFilter);
        // Without "DeviceInfo" every field keeps its default, so cardNumNet stays empty and later
        // reads cannot match the card.
        mInfo = (DeviceBindInfo) getActivity().getIntent().getSerializableExtra("DeviceInfo");
        try {
            if (mInfo != null) {
                deviceNumber = mInfo.deviceNumber;
                // Padding to 8 characters lets the string match the 8 hex characters that the 4442
                // read of 4 card bytes produces.
                cardNumNet = NumUtil.addZeroForNum(mInfo.cardNumber, 8);
                icType = mInfo.icType;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds views, attaches the device list adapter and installs listeners for pricing, paying,
     * input edits, rescanning and manual device choice.
     */
    private void initLayout(View view) {
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        etInputGas = (EditText) view.findViewById(R.id.et_input_gas);
        tvInputMoney = (TextView) view.findViewById(R.id.tv_input_money);
        ivRefresh = (ImageView) view.findViewById(R.id.iv_bt_refresh);
        btGasToMoney = (Button) view.findViewById(R.id.bt_gas_to_money);
        btNext = (Button) view.findViewById(R.id.bt_next);
        devListView = (ListView) view.findViewById(R.id.listview_bt_list);
        mBTAdapter = new BTAdapter(mContext, discoveredDevices);
        devListView.setAdapter(mBTAdapter);

        // For accounts whose companyId equals 189, the Next button is hidden, so payment cannot
        // start from this screen.
        if (this.mInfo != null && this.mInfo.companyId != null && this.mInfo.companyId.equals(189)) {
            btNext.setVisibility(View.GONE);
        }
        // Pricing button: an empty gas field only shows a toast, and otherwise the server converts
        // the gas amount to money.
        btGasToMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gas = etInputGas.getText().toString();
                if (TextUtils.isEmpty(gas)) {
                    ToastUtil.showToast(mContext, "请输入充值气量");
                } else {
                    gasToMoney(mContext, mInfo, gas);
                }

            }
        });
        // Next requires both a live card connection and a price from gasToMoney, then opens the
        // confirm dialog whose onPay re-checks the connection before ordering.
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mConnected) {
                    ToastUtil.showToast(mContext, "请连接设备");
                } else {
                    if (TextUtils.isEmpty(money)) {
                        ToastUtil.showToast(mContext, "请输入充值气量");
                    } else {
                        // The dialog is shown first and its gas text is set afterwards, and
                        // dosageCharge is captured here, which fixes the amount getOrder and
                        // writeCard will use.
                        PayConfirmDialog payConfirmDialog = PayConfirmDialog.getInstance(mContext, mInfo, money);
                        payConfirmDialog.setOnPayListener(new PayConfirmDialog.OnPayListener() {
                            @Override
                            public void onPay() {
                                if (mConnected) {
                                    getOrder();
                                } else {
                                    ToastUtil.showToast(mContext, "请先连接设备");
                                }

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        payConfirmDialog.show();
                        // If the field changes after this point, onTextChanged clears money, and
                        // onPay still uses the dosageCharge captured here.
                        dosageCharge = etInputGas.getText().toString();
                        payConfirmDialog.setGasText("气量:" + dosageCharge + "m³");
                    }
                }
            }
        });
        // Enables the pricing button only when gas text exists, and wipes the displayed price and
        // the money field on any edit so a new price must be fetched.
        etInputGas.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String gas = etInputGas.getText().toString();
                if (!TextUtils.isEmpty(gas)) {
                    btGasToMoney.setEnabled(true);
                } else {
                    btGasToMoney.setEnabled(false);
                }
                // This local money shadows the field, so the field is cleared through the
                // qualified CardMeterPayFragment.this.money.
                String money = tvInputMoney.getText().toString();
                if (!TextUtils.isEmpty(money)) {
                    tvInputMoney.setText("");
                    CardMeterPayFragment.this.money = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Rescan: spins the icon, posts REQUEST_STOP_SCAN after 7 s to stop the spin and report an
        // empty result, and restarts discovery.
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnimUtil.circleAnim(mContext, v);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(REQUEST_STOP_SCAN);
                    }
                }, 7000);
                startDiscovery(mContext);
            }
        });

        // Manual choice of a listed reader; the card-type step is posted from finally, so it runs
        // even when controller init throws.
        devListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                BluetoothDeviceContext btContext = discoveredDevices.get(position);
                try {
                    initMe3xDeviceController(mContext, new BlueToothV100ConnParams(btContext.address));
                    LogUtil.i(TAG, "@@@@@控制器已初始化!@@@@@");
                } catch (Exception e) {
                    LogUtil.i(TAG, "@@@@@控制器初始化失败!@@@@@");
                } finally {
                    mHandler.sendEmptyMessage(REQUEST_GET_CARD_TYPE);
                }

            }
        });
    }

    /**
     * 获取订单
     */
    private void getOrder() {
        // Capacity is checked against the total after the top-up; e.g. 120 already on a 5000–6999
        // card plus 100 typed gives 220, which exceeds 200 and is refused.
        int writeDosage = Integer.parseInt(dosageCharge) + dosageOld;
        // These limits repeat the ones writeCard enforces, so an order is not paid for gas the
        // card could not hold.
        if (cardType != 0) {
            if (cardType == CardTypeEnum.CARD102) {

                // For this band the limit depends on icType; an icType other than 6 or 7 gets no
                // check here.
                if (cardNumberRange == CARD_TYPE_102_5000) {
                    if (icType == 6) {
                        if (writeDosage > 500) {
                            ToastUtil.showToast(mContext, "此卡最多只能存储500方气,请重试");
                            return;
                        }
                    }
                    if (icType == 7) {
                        if (writeDosage > 5000) {
                            ToastUtil.showToast(mContext, "此卡最多只能存储5000方气,请重试");
                            return;
                        } else if (writeDosage % 10 != 0) {
                            ToastUtil.showToast(mContext, "工业用户请输入10的整倍数气量");
                            return;
                        }
                    }
                } else if (cardNumberRange == CARD_TYPE_102_7000) {
                    if (writeDosage > 200) {
                        ToastUtil.showToast(mContext, "此卡最多只能存储200方气,请重试");
                        return;
                    }
                } else if (cardNumberRange == CARD_TYPE_102_20000) {
                    if (writeDosage > 480) {
                        ToastUtil.showToast(mContext, "此卡最多只能存储480方气,请重试");
                        return;
                    }
                } else if (cardNumberRange == CARD_TYPE_102_20000_PLUS) {
                    if (writeDosage > 999999) {
                        ToastUtil.showToast(mContext, "此卡最多只能存储999999方气,请重试");
                        return;
                    }
                }
            }
        }
        // The order is only created with a non-empty price; a money string that does not parse is
        // logged and ordering stops silently.
        try {
            if (!TextUtils.isEmpty(money)) {
                Double money_yuan = Double.parseDouble(money);
                // Yuan to fen with rounding, e.g. "12.5" gives 1250; Math.round guards against a
                // double product like 1249.9999.
                int money_fen = (int) Math.round(money_yuan * 100);
                createOrder(mContext, AppConstants.TRADE_TYPE_WX_PAY, money_fen, 1, dosageCharge);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * newland连接设备并上电初始化
     */
    private void onPower() {
        // Runs connect and the card power-up on a worker thread because each controller.call may
        // block for up to 30 s.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connectDevice(mContext);
                    loadCard4442();

                    // cardType stays 0 when neither the 4442 nor the 102 power-up matched, and the
                    // user is told the card type could not be read.
                    if (cardType == 0) {
                        ToastUtil.showToast(mContext, "无法读取卡类型");
                        LogUtil.i(TAG, "@@@@@卡类型未知@@@@@");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 上电初始化102
     *
     * @throws Exception
     */
    private void loadCard102() throws Exception {
        // Powers the slot as a 102 card and probes it by reading the card-number bytes; a null
        // reply means the probe failed.
        String result = Dump.getHexDump(controller.powerOn(ICCardSlot.IC1, ICCardType.AT88SC102));
        LogUtil.i(TAG, "上电结果" + result);
        byte[] apdu_readCardNum = new byte[]{0x00, (byte) 0xB0, 0x00, 0x0E, 0x04};
        byte[] datas_readCardNum = controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, apdu_readCardNum, 30, TimeUnit.SECONDS);
        // Only an exact "90 00" power-on reply with non-null read data marks the card as 102;
        // otherwise cardType stays 0 and nothing else happens.
        if (result.equals("90 00") && datas_readCardNum != null) {
            cardType = CardTypeEnum.CARD102;
            mConnected = true;
            // The card is powered off here and readCard102 powers it on again, so its password
            // check starts from a fresh power-up.
            controller.powerOff(ICCardSlot.IC1, ICCardType.AT88SC102);
            LogUtil.i(TAG, "@@@@@卡类型为102@@@@@");
            readCard102(mContext);
        }
    }

    /**
     * 加载卡
     *
     * @throws Exception
     */
    private void loadCard4442() throws Exception {
        // Tries the card as a 4442 first; the main-memory read doubles as the probe.
        String result = Dump.getHexDump(controller.powerOn(ICCardSlot.IC1, ICCardType.SLE44X2));//上电
        LogUtil.i(TAG, "上电结果" + result);
        byte[] apdu_readMM = new byte[]{0x00, (byte) 0xB0, 0x00, 0x00, (byte) 0xED};
        byte[] datas = controller.call(ICCardSlot.IC1, ICCardType.SLE44X2, apdu_readMM, 30, TimeUnit.SECONDS);

        // The power-on answer must equal this exact hex dump; any other answer falls through to
        // the 102 attempt.
        if (result.equals("A2 13 10 91 90 00") && datas != null) {
            cardType = CardTypeEnum.CARD4442;
            mConnected = true;
            LogUtil.i(TAG, "@@@@@卡类型为4442@@@@@");
            readCard4442(mContext);
        } else {
            LogUtil.i(TAG, "上电4442失败,开始上电102");
            loadCard102();
        }
    }

    /**
     * 蓝牙设备搜索
     *
     * @param ctx
     */
    private void startDiscovery(Context ctx) {
        // A scan starts with the reader dropped, so a new device pick always makes a fresh
        // connection.
        if (null != controller && controller.getDeviceConnState() == DeviceManager.DeviceConnState.CONNECTED) {
            controller.disConnect();
        }
        // When Bluetooth is off it is only switched on and no scan runs; the user has to refresh
        // again once it is on.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        } else {
            if (!bluetoothAdapter.isDiscovering()) {
                if (null != discoveredDevices)
                    discoveredDevices.clear();

                // Reset before each scan so the timer thread below can stop this scan.
                bStopFlag = false;
                bluetoothAdapter.startDiscovery();

                // Bluetooth discovery is cancelled after 6 s, well before the 7 s
                // refresh-animation timeout posted by the refresh button.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(6000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        synchronized (this) {
                            if (!bStopFlag) {
                                LogUtil.i(TAG, "@@@@@已停止搜索设备@@@@@");
                                bluetoothAdapter.cancelDiscovery();
                                bStopFlag = true;
                            }
                        }
                    }
                }).start();
            }
        }
    }


    /**
     * 广播接收者-接收蓝牙搜索结果
     */
    private final BroadcastReceiver discoveryReciever = new BroadcastReceiver() {
        // Handles ACTION_FOUND: drops addresses already listed, names nameless devices by address,
        // and accepts only names starting with "C-ME15C".
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Duplicate found events for the same address are ignored.
                for (BluetoothDeviceContext devcie : discoveredDevices) {
                    if (remoteDevice.getAddress().equals(devcie.address))
                        return;
                }

                // Falls back to the address because getName can return null, which would break the
                // startsWith check below.
                BluetoothDeviceContext btContext = new BluetoothDeviceContext(null != remoteDevice.getName() ? remoteDevice.getName() : remoteDevice.getAddress(), remoteDevice.getAddress());

                // Only the first matching reader is taken; it is shown in the list and its
                // controller is started at once without user action.
                if (btContext.name.startsWith("C-ME15C")) {
                    if (discoveredDevices.isEmpty()) {
                        discoveredDevices.add(btContext);
                        mBTAdapter.notifyDataSetChanged();
                        LogUtil.i(TAG, "搜索到新设备:" + btContext.name);
                        try {
                            initMe3xDeviceController(mContext, new BlueToothV100ConnParams(btContext.address));
                            LogUtil.i(TAG, "@@@@@控制器已初始化!@@@@@");
                        } catch (Exception e) {
                            LogUtil.i(TAG, "@@@@@控制器初始化失败!@@@@@");
                        } finally {
                            mHandler.sendEmptyMessage(REQUEST_GET_CARD_TYPE);
                        }
                    }
                }
            }
        }
    };

    /**
     * 初始化设备控制器--初始化控制器设置蓝牙参数,driver包路径,调用此方法之后:需要sdk扫描后方调用
     */
    private void initMe3xDeviceController(final Context ctx, DeviceConnParams connParams) {
        // Loads the driver class named by the string, with the given Bluetooth params; the close
        // listener fires on both user and error disconnects and always posts
        // REQUEST_DEVICE_DISCONNECTED.
        controller.init(ctx, "com.newland.me.ME3xDriver", connParams, new DeviceEventListener<ConnectionCloseEvent>() {
            @Override
            public void onEvent(ConnectionCloseEvent event, Handler handler) {
                if (event.isSuccess()) {
                    LogUtil.i(TAG, "@@@@@设备被用户主动断开@@@@@");
                }
                if (event.isFailed()) {
                    LogUtil.i(TAG, "@@@@@设备连接断开@@@@@");
                    LogUtil.i(TAG, event.getException().getMessage());
                }
                // Both close outcomes end here, so the status view and mConnected reset whatever
                // the cause.
                mHandler.sendEmptyMessage(REQUEST_DEVICE_DISCONNECTED);
            }

            // 如果想在onEvent方法中更新ui组件，请自行实现
            @Override
            public Handler getUIHandler() {
                // Returning null leaves the SDK to choose the callback thread; UI work is sent
                // through mHandler instead.
                return null;
            }

        });

        LogUtil.i(TAG, "驱动版本号：" + controller.getCurrentDriverVersion());

    }

    /**
     * 连接设备
     *
     * @param ctx
     */
    public void connectDevice(Context ctx) {
        // Connection failures are rethrown unchecked so onPower's catch ends the whole
        // card-detection attempt.
        try {
            controller.connect();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, "@@@@@设备连接异常断开@@@@@");
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 读取4442
     *
     * @param ctx
     */
    public void readCard4442(Context ctx) {

        // Reads the 4442 main memory, checks the card number against the account, and turns the
        // redundant-area dosage into dosageOld.
        if (mConnected) {
            try {
                LogUtil.d(TAG, "cardType:" + 4442);
                byte[] apdu_readMM = new byte[]{0x00, (byte) 0xB0, 0x00, 0x00, (byte) 0xED};
                byte[] apdu_readCardNum = new byte[]{0x00, (byte) 0xB0, 0x00, 0x24, 0x04};//获取冗余区的卡号
                byte[] apdu_readGasDosage = new byte[]{0x00, (byte) 0xB0, 0x00, 0x2C, 0x04};//获取冗余区的气量数据

                cardDataBytes = controller.call(ICCardSlot.IC1, ICCardType.SLE44X2, apdu_readMM, 30, TimeUnit.SECONDS);//数据区
                byte[] cardNums = controller.call(ICCardSlot.IC1, ICCardType.SLE44X2, apdu_readCardNum, 30, TimeUnit.SECONDS);//数据区
                // The trailing "9000" is the reply status that the rest of this class checks as
                // "90 00"; it is removed so only the 8 number characters remain.
                cardNumRead = ByteUtil.hexToStr(cardNums).replaceAll("9000$", "");
                LogUtil.d(TAG, "cardNumRead：" + cardNumRead + "   cardNumNet：" + cardNumNet);

                // A 4442 number is compared as text, so the padded account number must match
                // character for character.
                if (!cardNumRead.equals(cardNumNet)) {
                    controller.disConnect();
                    errorMsg = "卡号与账户不对应,无法充值";
                    mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                } else {
                    // The 4 dosage bytes are stored in reverse order relative to
                    // ByteUtil.hexToInt, so they are flipped before decoding.
                    latestBuyBytes = controller.call(ICCardSlot.IC1, ICCardType.SLE44X2, apdu_readGasDosage, 30, TimeUnit.SECONDS);//冗余区
                    // This indexes 4 bytes of the reply; a shorter reply throws and is caught by
                    // the outer catch.
                    byte[] latestBuyBytesTemp = new byte[4];
                    latestBuyBytesTemp[0] = latestBuyBytes[3];
                    latestBuyBytesTemp[1] = latestBuyBytes[2];
                    latestBuyBytesTemp[2] = latestBuyBytes[1];
                    latestBuyBytesTemp[3] = latestBuyBytes[0];
                    int dosageRead = ByteUtil.hexToInt(latestBuyBytesTemp);
                    // The card keeps ten times the gas amount, e.g. a stored 1250 gives dosageOld
                    // 125; writeCard multiplies by 10 again.
                    dosageOld = dosageRead / 10;
                    LogUtil.i(TAG, "读主存储器" + Dump.getHexDump(cardDataBytes));
                    LogUtil.i(TAG, "读卡号" + cardNumRead);
                    LogUtil.i(TAG, "读气量" + dosageOld);
                    try {
                        mHandler.sendEmptyMessage(REQUEST_UPDATE_SCAN_DATA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The fields pulled out here (last purchase, remainder, total, date, count)
                    // are used only for the log line.
                    if (cardDataBytes != null) {
                        LogUtil.i(TAG, "卡片数据：" + ByteUtil.hexToStr(cardDataBytes));

                        // Offsets 44–47 hold the same reversed dosage that writeCard patches, so
                        // this copy replaces latestBuyBytes.
                        byte[] latestBuyTemp = new byte[4];
                        latestBuyTemp[0] = cardDataBytes[44 + 3];
                        latestBuyTemp[1] = cardDataBytes[44 + 2];
                        latestBuyTemp[2] = cardDataBytes[44 + 1];
                        latestBuyTemp[3] = cardDataBytes[44];
                        latestBuyBytes = latestBuyTemp;
                        byte[] surplus_bytes_temp = new byte[4];
                        surplus_bytes_temp[0] = cardDataBytes[48];
                        surplus_bytes_temp[1] = cardDataBytes[49];
                        surplus_bytes_temp[2] = cardDataBytes[50];
                        surplus_bytes_temp[3] = cardDataBytes[51];
                        byte[] cumulent_bytes_temp = new byte[4]; //累计气量;
                        cumulent_bytes_temp[0] = cardDataBytes[52];
                        cumulent_bytes_temp[1] = cardDataBytes[53];
                        cumulent_bytes_temp[2] = cardDataBytes[54];
                        cumulent_bytes_temp[3] = cardDataBytes[55];
                        byte[] time_bytes_temp = new byte[4]; //日期;
                        time_bytes_temp[0] = cardDataBytes[58];
                        time_bytes_temp[1] = cardDataBytes[59];
                        time_bytes_temp[2] = cardDataBytes[60];
                        time_bytes_temp[3] = cardDataBytes[61];
                        byte[] count_temp = new byte[2];
                        count_temp[0] = cardDataBytes[62];
                        count_temp[1] = cardDataBytes[63];
                        LogUtil.i(TAG, "最近购气量：" + ByteUtil.hexToStr(latestBuyTemp) +
                                "剩余量：" + ByteUtil.hexToStr(surplus_bytes_temp) +
                                "累积量：" + ByteUtil.hexToStr(cumulent_bytes_temp) +
                                "购气日期：" + ByteUtil.hexToStr(time_bytes_temp) +
                                "购气次数：" + ByteUtil.hexToStr(count_temp));
                    }

                    // The XOR check runs only for numbered cards (not starting with "f"), and a
                    // failure is only logged, never blocking the top-up.
                    if (!TextUtils.isEmpty(cardNumRead)) {

                        if (!cardNumRead.startsWith("f")) {
                            boolean result = CardUtil.isXorSuccess(cardDataBytes);
                            if (!result) {
                                LogUtil.d(TAG, "异或校验未通过" + result);
                            }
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
     * 读取102卡号与气量
     *
     * @param ctx
     */
    private void readCard102(Context ctx) {

        // Verifies the card password, reads and checks the card number, picks the number band and
        // reads the current gas via readCard102GasDosage.
        if (cardType == CardTypeEnum.CARD102) {
            LogUtil.i(TAG, "@@@@@cardType:102@@@@@");
            // The card was powered off by loadCard102, so it is powered on again before password
            // checks.
            String result = Dump.getHexDump(controller.powerOn(ICCardSlot.IC1, ICCardType.AT88SC102));
            LogUtil.i(TAG, "上电结果" + result);
            // The password comes from the account data, so mInfo must be non-null on this path.
            cardPass = mInfo.cardPassword;

            if (!TextUtils.isEmpty(cardPass) && !TextUtils.isEmpty(mInfo.cardNumber)) {
                if (mInfo.cardNumber != null) {
                    // Cards numbered below 5000 always use the fixed password "5468" in place of
                    // the account one; writeCard does the same for this band.
                    if (Integer.parseInt(mInfo.cardNumber) < 5000) {
                        cardPass = "5468";
                    }
                }

                byte[] userKey = ByteUtil.hexStr2Byte(cardPass);
                byte[] apdu_checkSCKey_temp = new byte[]{0x00, 0x20, 0x00, 0x00, 0x02};//校验sk
                // The hex password string becomes two key bytes appended to the verify command
                // header.
                byte[] apdu_checkSCKey = NumUtil.addBytes(apdu_checkSCKey_temp, userKey);
                byte[] results = null;
                try {
                    results = controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, apdu_checkSCKey, 30, TimeUnit.SECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null reply (including one from a caught exception) is reported as a password
                // failure and nothing more is read.
                if (results == null) {
                    LogUtil.d(TAG, "@@@@@ 验密失败 @@@@@");
                    errorMsg = "密码验证失败";
                    mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                } else {
                    String scResult = Dump.getHexDump(results);
                    LogUtil.d(TAG, "@@@@@校验SC秘钥" + scResult);
                    // On a wrong account password the fallback key in checkSCKey1 is tried; only
                    // if that also fails does reading stop.
                    if (!scResult.equals("90 00")) {
                        // If this fixed key verifies, mCardPassZero tells writeCard to verify with
                        // "0000" and not cardPass.
                        byte[] checkSCKey1 = new byte[]{0x00, 0x20, 0x00, 0x00, 0x02, 0x00, 0x00};
                        String scResult1 = Dump.getHexDump(controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, checkSCKey1, 30, TimeUnit.SECONDS));
                        LogUtil.i(TAG, "@@@@@校验SC秘钥" + scResult1);
                        if (!scResult1.equals("90 00")) {
                            errorMsg = "密码错误";
                            mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                            return;
                        } else {
                            mCardPassZero = true;
                        }
                    }

                    byte[] apdu_readCardNum = new byte[]{0x00, (byte) 0xB0, 0x00, 0x0E, 0x04};
                    // Spaces and the trailing "9000" status are stripped, leaving only the card
                    // number characters.
                    cardNumRead = ByteUtil.hexToStr(controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, apdu_readCardNum, 30, TimeUnit.SECONDS)).replace(" ", "").replaceAll("9000$", "");
                    LogUtil.i(TAG, "读卡号:" + cardNumRead);

                    // A card whose number reads "ffffffff" is reported as unnumbered and left
                    // unread.
                    if (cardNumRead.equals("ffffffff")) {
                        ToastUtil.showToast(ctx, "此卡没有卡号");
                    } else {
                        try {
                            // A number of 0, or one that is not decimal, ends reading quietly;
                            // cardNumberRange and dosageOld are left unchanged.
                            if (Integer.parseInt(cardNumRead) == 0) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // Compared as integers, so leading zeros in either string don't matter;
                        // e.g. "00001234" matches 1234.
                        if (!TextUtils.isEmpty(cardNumRead) && !TextUtils.isEmpty(cardNumNet)) {
                            int result_cardNumRead = Integer.parseInt(cardNumRead);
                            int result_cardNumNet = Integer.parseInt(cardNumNet);
                            if (result_cardNumRead != result_cardNumNet) {
                                controller.disConnect();
                                errorMsg = "卡号与账户不对应,无法充值";
                                mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                                return;
                            }
                        }

                        LogUtil.i(TAG, "102卡开始读取气量：");
                        // The card number picks the band and its read command; each band reads a
                        // different length from the card.
                        int cardNumReadTemp = Integer.parseInt(cardNumRead);
                        if (cardNumReadTemp < 5000) {
                            cardNumberRange = CARD_TYPE_102_5000;
                            byte[] apdu = new byte[]{0x00, (byte) 0xB0, 0x00, 0x17, 0x3F};//读最近购气量
                            readCard102GasDosage(ctx, apdu, cardNumReadTemp);
                        } else if (cardNumReadTemp >= 5000 && cardNumReadTemp < 7000) {
                            cardNumberRange = CARD_TYPE_102_7000;
                            LogUtil.i("SDNN102read 7000:", "读卡数据(最近购气量)@@@@@");
                            byte[] apdu = new byte[]{0x00, (byte) 0xB0, 0x00, 0x1A, 0x19};//读最近购气量
                            readCard102GasDosage(ctx, apdu, cardNumReadTemp);
                        } else if (cardNumReadTemp >= 7000 && cardNumReadTemp < 20000) {
                            cardNumberRange = CARD_TYPE_102_20000;
                            LogUtil.i("SDNN102read 20000:", "读卡数据(最近购气量)@@@@@");
                            byte[] apdu = new byte[]{0x00, (byte) 0xB0, 0x00, 0x1A, 0x3C};//读最近购气量
                            readCard102GasDosage(ctx, apdu, cardNumReadTemp);
                        } else if (cardNumReadTemp >= 20000) {
                            cardNumberRange = CARD_TYPE_102_20000_PLUS;
                            LogUtil.i("SDNN102read 20000+:", "读卡数据(最近购气量)@@@@@");
                            byte[] apdu = new byte[]{0x00, (byte) 0xB0, 0x00, 0x1A, 0x04};//读最近购气量
                            readCard102GasDosage(ctx, apdu, cardNumReadTemp);
                        }
                    }
                }
            } else {
                mHandler.sendEmptyMessage(REQUEST_PASSWORD_ERROR);
            }
        }
    }

    /**
     * 4442卡或102卡气量写卡
     *
     * @param ctx
     * @param dosage
     */
    private void writeCard(Context ctx, String dosage, int oldDosage, String deviceNumber, String cardPass) {

        // Writes the new total (old plus purchased) to the card in the format its type needs; it
        // runs on a worker thread after payment is confirmed.
        int writeDos = Integer.parseInt(dosage) + oldDosage;

        // A non-positive total is only logged; no write happens and no result is posted to the
        // handler.
        if (writeDos <= 0) {
            LogUtil.d(TAG, "请输入大于0的气量");
        } else if (!TextUtils.isEmpty(dosage) && !TextUtils.isEmpty(deviceNumber)) {
            byte[] writeDosBytes;
            // 4442 path: reads the DES key bytes, derives the real key through CardUtil, verifies
            // it, then writes dosage, checksum and date as three separate commands.
            if (cardType == CardTypeEnum.CARD4442) {//4442写卡
                LogUtil.i(TAG, Dump.getHexDump(controller.powerOn(ICCardSlot.IC1, ICCardType.SLE44X2)));

                // The key read from the card is the input to CardUtil.getCard4442RealKeyBytes, so
                // it must come before verification.
                byte[] apdu_read_des_key = new byte[]{0x00, (byte) 0xB0, 0x00, 0x28, 0x03};
                String des = ByteUtil.hexToStr(controller.call(ICCardSlot.IC1, ICCardType.SLE44X2, apdu_read_des_key, 30, TimeUnit.SECONDS));
                if (TextUtils.isEmpty(des)) {
                    LogUtil.i(TAG, "密钥为空");
                    errorMsg = "写卡失败";
                    mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                } else {
                    // The derived key is appended to the verify header; any reply other than "90
                    // 00" aborts before anything is written.
                    byte[] desRealKeyBytes = CardUtil.getCard4442RealKeyBytes(des);
                    byte[] checKey_gas_add = new byte[]{0x00, 0x20, 0x00, 0x00, 0x03};
                    byte[] apdu_checkKey = NumUtil.addBytes(checKey_gas_add, desRealKeyBytes);
                    String checkKeyResult = Dump.getHexDump(controller.call(ICCardSlot.IC1, ICCardType.SLE44X2, apdu_checkKey, 30, TimeUnit.SECONDS));
                    LogUtil.i(TAG, "@@@@@购气校验秘钥 " + checkKeyResult);
                    if (!checkKeyResult.equals("90 00")) {
                        errorMsg = "密码错误";
                        mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                        return;
                    }
                    // E.g. a total of 125 is written as 1250, the reverse of the /10 in
                    // readCard4442.
                    writeDos = writeDos * 10; //写入卡内的气量为实际气量的10倍;
                    byte[] writeDosageFinalBytes = new byte[4];
                    // The bytes are reversed into writeDosageFinalBytes to match the card's order,
                    // the same order readCard4442 undoes.
                    writeDosBytes = ByteUtil.intToHex(writeDos, 4);
                    writeDosageFinalBytes[3] = writeDosBytes[0];
                    writeDosageFinalBytes[2] = writeDosBytes[1];
                    writeDosageFinalBytes[1] = writeDosBytes[2];
                    writeDosageFinalBytes[0] = writeDosBytes[3];
                    byte[] xorBytes;
                    if (writeDosBytes != null) {
                        // The same dosage is patched into the cached memory image so the checksum
                        // below is computed over the new contents.
                        cardDataBytes[44] = writeDosBytes[3];
                        cardDataBytes[45] = writeDosBytes[2];
                        cardDataBytes[46] = writeDosBytes[1];
                        cardDataBytes[47] = writeDosBytes[0];
                    }
                    // Today's date as yyyyMMdd digits becomes 4 bytes placed at offsets 58–61 of
                    // the image and sent in apdu_write_time.
                    String time = DateUtil.formatTime(System.currentTimeMillis(), "yyyyMMdd");
                    byte[] timeTempBytes = ByteUtil.hexStr2Byte(time);
                    if (timeTempBytes != null) {
                        cardDataBytes[58] = timeTempBytes[0];
                        cardDataBytes[59] = timeTempBytes[1];
                        cardDataBytes[60] = timeTempBytes[2];
                        cardDataBytes[61] = timeTempBytes[3];
                    }
                    System.out.println("时间：" + time + "bytes: " + ByteUtil.hexToStr(ByteUtil.hexStr2Byte(time)));
                    System.out.println("写入气量：" + ByteUtil.hexToInt(writeDosBytes, 0, 4));

                    // Both checksum bytes are recomputed from the patched image; writing the
                    // dosage without them would leave the card failing CardUtil.isXorSuccess.
                    cardDataBytes[88] = CardUtil.getEvenXor(cardDataBytes);
                    cardDataBytes[89] = CardUtil.getNotEvenXor(cardDataBytes);

                    xorBytes = new byte[2];
                    xorBytes[0] = cardDataBytes[88];
                    xorBytes[1] = cardDataBytes[89];


                    byte[] writeBytesFinal = new byte[cardDataBytes.length - 2];
                    for (int i = 0; i < writeBytesFinal.length; i++) {
                        writeBytesFinal[i] = cardDataBytes[i];
                    }
                    // The three commands target the dosage, checksum and date positions; their
                    // payloads come from the values prepared above.
                    byte[] apdu_write_dosage = new byte[]{0x00, (byte) 0xD0, 0x00, 0x2C, 0x04, writeDosageFinalBytes[0], writeDosageFinalBytes[1], writeDosageFinalBytes[2], writeDosageFinalBytes[3]};
                    byte[] apdu_write_xor = new byte[]{0x00, (byte) 0xD0, 0x00, 0x58, 0x02, xorBytes[0], xorBytes[1]};
                    byte[] apdu_write_time = new byte[]{0x00, (byte) 0xD0, 0x00, 0x3A, 0x04, timeTempBytes[0], timeTempBytes[1], timeTempBytes[2], timeTempBytes[3]};
                    // All three writes run even if an earlier one fails; success requires all
                    // three.
                    boolean isWriteDosSuccess = CardUtil.writeCard(ctx, apdu_write_dosage, controller);
                    boolean isWriteXorSuccess = CardUtil.writeCard(ctx, apdu_write_xor, controller);
                    boolean isWriteTimeSuccess = CardUtil.writeCard(ctx, apdu_write_time, controller);
                    // The card and reader are released before the result is reported, so the
                    // result page starts without a live connection.
                    controller.powerOff(ICCardSlot.IC1, ICCardType.SLE44X2);
                    controller.disConnect();
                    mConnected = false;

                    // arg1 carries the ×10 value for 4442 cards; the handler divides it by 10 for
                    // any non-102 card to show real gas.
                    if (isWriteDosSuccess && isWriteXorSuccess && isWriteTimeSuccess) {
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
                //102卡写卡

                LogUtil.i(TAG, "@@@@@ 102上电结果：" + Dump.getHexDump(controller.powerOn(ICCardSlot.IC1, ICCardType.AT88SC102)));
                String cardPassword;
                // 102 path: picks the password that readCard102 found to work, then verifies it
                // before writing.
                if (!mCardPassZero) {//新密码
                    cardPassword = cardPass;
                } else {//初始密码
                    cardPassword = "0000";
                }
                // Below-5000 cards use the same fixed password as readCard102, whatever
                // mCardPassZero says.
                if (cardNumberRange == CARD_TYPE_102_5000) {
                    cardPassword = "5468";
                }
                byte[] userKey = ByteUtil.hexStr2Byte(cardPassword);
                // Only the first two key bytes are sent, matching the two-byte verify in
                // readCard102.
                byte[] apdu_checkSCKey = new byte[]{0x00, 0x20, 0x00, 0x00, 0x02, userKey[0], userKey[1]};//校验sk
                // Second verify, logged as erasing the gas area; it must succeed before the gas
                // area is rewritten.
                byte[] checkEZ1Key = new byte[]{0x00, 0x20, 0x01, 0x01, 0x06, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};//校验ez
                try {
                    String checkSCKeyResult = Dump.getHexDump(controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, apdu_checkSCKey, 30, TimeUnit.SECONDS));
                    LogUtil.i(TAG, "@@@@@验证密钥 " + checkSCKeyResult);
                    if (!checkSCKeyResult.equals("90 00")) {
                        errorMsg = "写卡失败";
                        mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                        return;
                    }

                    // A reply other than "90 00" on either step aborts; an exception in this block
                    // is only logged and the write still goes ahead.
                    String removeResult = Dump.getHexDump(controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, checkEZ1Key, 30, TimeUnit.SECONDS));
                    LogUtil.i(TAG, "@@@@@擦除气量区 " + removeResult);
                    if (!removeResult.equals("90 00")) {
                        errorMsg = "写卡失败";
                        mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                byte[] apdu_EZ1 = null;
                // Unit-count encoding: the total splits into groups of 4 written as "f" digits
                // plus one leading digit for the remainder (1→"1", 2→"3", 3→"7");
                // readCard102GasDosage reverses it.
                if (cardNumberRange == CARD_TYPE_102_5000) {
                    if (icType == 6) {
                        LogUtil.i("SDNN102 0-5000 民用:", "写卡@@@@@");
                        if (writeDos > 500) {
                            ToastUtil.showToast(ctx, "此卡最多只能存储500方气,请重新输入气量");
                            return;
                        }
                        // E.g. a total of 10 gives index 2 and yushu 2, so write becomes "3ff".
                        String write = "";
                        int index = writeDos / 4;
                        int yushu = writeDos % 4;
                        for (int i = 0; i < index; i++) {
                            write = write + "f";
                        }
                        if (yushu == 1) {
                            write = "1" + write;
                        } else if (yushu == 2) {
                            write = "3" + write;
                        } else if (yushu == 3) {
                            write = "7" + write;
                        }
                        // The digits are padded to 126 characters by NumUtil.addZeroForNum, and
                        // the "80" prefix brings them to 128 hex characters, or 64 bytes.
                        write = NumUtil.addZeroForNum(write, 126);
                        byte[] writeByte = new byte[]{0x00, (byte) 0xD0, 0x00, 0x16, 0x40};
                        // The 500 cap means at most 125 "f" digits, which fits in the
                        // 126-character field.
                        write = "80" + write;
                        LogUtil.i("writeDos:", write);
                        apdu_EZ1 = NumUtil.addBytes(writeByte, ByteUtil.hexStr2Byte(write));

                    } else if (icType == 7) {
                        LogUtil.i("SDNN102 0-5000 工业用:", "写卡@@@@@");
                        if (writeDos > 5000) {
                            ToastUtil.showToast(ctx, "此卡最多只能存储5000方气,请重新充值气量");
                            return;
                        }
                        String write = "";
                        // Industrial cards store tenths; e.g. 1230 becomes 123, giving 30 "f"
                        // digits with leading "7", and the read path multiplies 123 by 10.
                        int writeDos_other = writeDos / 10;
                        int index = writeDos_other / 4;
                        int yushu = writeDos_other % 4;
                        for (int i = 0; i < index; i++) {
                            write = write + "f";
                        }
                        if (yushu == 1) {
                            write = "1" + write;
                        } else if (yushu == 2) {
                            write = "3" + write;
                        } else if (yushu == 3) {
                            write = "7" + write;
                        }
                        // At exactly 5000 there are 125 "f" digits, so padding to 125 leaves them
                        // as they are and the three-character "834" prefix keeps the total at 128.
                        if (writeDos == 5000) {
                            byte[] writeByte = new byte[]{0x00, (byte) 0xD0, 0x00, 0x16, 0x40};
                            write = NumUtil.addZeroForNum(write, 125);
                            write = "834" + write;
                            apdu_EZ1 = NumUtil.addBytes(writeByte, ByteUtil.hexStr2Byte(write));
                        } else {
                            byte[] writeByte = new byte[]{0x00, (byte) 0xD0, 0x00, 0x16, 0x40};
                            write = NumUtil.addZeroForNum(write, 126);
                            write = "83" + write;
                            apdu_EZ1 = NumUtil.addBytes(writeByte, ByteUtil.hexStr2Byte(write));
                        }
                        LogUtil.i("writeDos:", write);
                    }

                } else if (cardNumberRange == CARD_TYPE_102_7000) {
                    LogUtil.i("SDNN102 5000-7000:", "写卡@@@@@");
                    if (writeDos > 200) {
                        ToastUtil.showToast(ctx, "此卡最多只能存储200方气,请重新输入气量");
                        return;
                    }
                    // Same unit-count encoding as the residential below-5000 band, with a 200 cap.
                    String write = "";
                    int index = writeDos / 4;
                    int yushu = writeDos % 4;
                    for (int i = 0; i < index; i++) {
                        write = write + "f";
                    }
                    if (yushu == 1) {
                        write = "1" + write;
                    } else if (yushu == 2) {
                        write = "3" + write;
                    } else if (yushu == 3) {
                        write = "7" + write;
                    }

                    // This band writes a shorter block: "8000", the 4-character password and 50
                    // encoded characters.
                    byte[] writeByte = new byte[]{0x00, (byte) 0xD0, 0x00, 0x16, 0x1D};
                    write = NumUtil.addZeroForNum(write, 50);
                    // The password from the caller is written back into the block along with the
                    // gas digits.
                    write = "8000" + cardPass + write;
                    apdu_EZ1 = NumUtil.addBytes(writeByte, ByteUtil.hexStr2Byte(write));

                } else if (cardNumberRange == CARD_TYPE_102_20000) {
                    LogUtil.i("SDNN102 7000-20000:", "写卡@@@@@");
                    if (writeDos > 480) {
                        ToastUtil.showToast(ctx, "此卡最多只能存储480方气,请重新输入气量");
                        return;
                    }
                    String write = "";
                    int index = writeDos / 4;
                    int yushu = writeDos % 4;
                    for (int i = 0; i < index; i++) {
                        write = write + "f";
                    }
                    if (yushu == 1) {
                        write = "1" + write;
                    } else if (yushu == 2) {
                        write = "3" + write;
                    } else if (yushu == 3) {
                        write = "7" + write;
                    }

                    // Same encoding with a 480 cap; 480 gives 120 "f" digits, which exactly fills
                    // the 120-character field.
                    byte[] writeByte = new byte[]{0x00, (byte) 0xD0, 0x00, 0x16, 0x40};
                    write = NumUtil.addZeroForNum(write, 120);
                    write = "8000" + cardPass + write;
                    apdu_EZ1 = NumUtil.addBytes(writeByte, ByteUtil.hexStr2Byte(write));

                } else if (cardNumberRange == CARD_TYPE_102_20000_PLUS) {
                    LogUtil.i("SDNN102 20000+:", "写卡。。。");
                    if (writeDos > 999999) {
                        errorMsg = "充值气量已超上限,请重新输入气量";
                        mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                        return;
                    }
                    // 20000-and-above cards store the total as plain decimal digits, e.g. 1234
                    // becomes "001234" after "8000", the password and "00".
                    byte[] writeByte = new byte[]{0x00, (byte) 0xD0, 0x00, 0x16, 0x08};
                    // Padding to 6 digits matches the 999999 cap checked just above.
                    String write = NumUtil.addZeroForNum(String.valueOf(writeDos), 6);
                    write = "8000" + cardPass + "00" + write;
                    apdu_EZ1 = NumUtil.addBytes(writeByte, ByteUtil.hexStr2Byte(write));


                }
                try {

                    // One write command carries the whole encoded gas area; only a "90 00" reply
                    // counts as success.
                    String result = Dump.getHexDump(controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, apdu_EZ1, 30, TimeUnit.SECONDS));
                    controller.powerOff(ICCardSlot.IC1, ICCardType.AT88SC102);
                    mConnected = false;

                    LogUtil.i(TAG, "@@@@@ 102写卡执行完毕 @@@@@");
                    // For 102 cards arg1 is the real total, and the handler passes it through
                    // unchanged.
                    if (result.equals("90 00")) {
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
                    LogUtil.i(TAG, "@@@@@102写卡异常@@@@@" + e.getMessage());
                    errorMsg = "写卡失败";
                    mHandler.sendEmptyMessage(REQUEST_SHOW_ERROR_MSG);
                }

            }
        }
    }

    /**
     * Reads the band's gas area and sets dosageOld; cards numbered below 20000 use the "f"-count
     * encoding and higher cards store plain digits.
     */
    private void readCard102GasDosage(Context ctx, byte[] readGasDosageAdpu, int cardNumber) {
        byte[] data = controller.call(ICCardSlot.IC1, ICCardType.AT88SC102, readGasDosageAdpu, 30, TimeUnit.SECONDS);
        if (data == null) {
            LogUtil.i(TAG, "read card data error");
        } else {
            LogUtil.i(TAG, "read card data success");
            // The "9000" status is stripped and the first hex character dropped before decoding.
            String dosage = ByteUtil.hexToStr(data).replaceAll("9000$", "").substring(1);
            LogUtil.i(TAG, "@@@@@原始购气量数据：" + dosage);
            // Below 20000, each "f" counts as 4 units and the leading digit adds the remainder;
            // e.g. "3ff" gives 2×4+2 = 10.
            if (cardNumber < 20000) {

                // Counting "f" characters gives the number of full groups of 4 units.
                int count = NumUtil.getCount(dosage, 'f');
                int fullDigitsDosage = count * 4;
                int result = NumUtil.getTargetInt(dosage);
                // The value from NumUtil.getTargetInt is mapped 1→1, 3→2, 7→3, matching the
                // remainder digits writeCard uses; any other value is added as it is.
                if (result == 1) {
                    result = 1;
                } else if (result == 3) {
                    result = 2;
                } else if (result == 7) {
                    result = 3;
                }
                int dos = fullDigitsDosage + result;
                // Industrial cards hold tenths, so e.g. 123 decoded becomes 1230.
                if (icType == 7) {                      //工业用户卡内部立方米是工业气量的1/10
                    dosageOld = dos * 10;                 //工业用户卡内气量需要乘以10取得真实卡内气量
                } else {
                    dosageOld = dos;
                }
            } else {
                // A gas area starting with "f" is treated as unwritten, and dosageOld keeps its
                // earlier value.
                if (!dosage.startsWith("f")) {
                    dosageOld = Integer.parseInt(dosage); //气量
                }
            }

            // The UI update is posted before the card is powered off; a null read skips both and
            // leaves the card powered.
            mHandler.sendEmptyMessage(REQUEST_UPDATE_SCAN_DATA);
            LogUtil.i(TAG, "最终读出气量：" + String.valueOf(dosageOld));
            // Powering off here ends the read session; writeCard powers the card on again before
            // writing.
            controller.powerOff(ICCardSlot.IC1, ICCardType.AT88SC102);
        }
    }

    /**
     * 创建订单
     *
     * @param ctx
     * @param tradeType 交易类型
     * @param money     订单合计金额
     * @param payType   充值方式
     * @param gasVolume 气量
     */
    private void createOrder(final Context ctx, int tradeType, int money, int payType, String gasVolume) {

        // Checks that WeChat is installed, then asks the server for a payment order; on success
        // the pay parameters go to mHandler as REQUEST_START_PAY.
        ToastUtil.showToast(ctx, "订单获取中,请稍后...");
        // Without the WeChat app the order is never requested.
        if (!WXPayUtil.isAvilible(getActivity(), "com.tencent.mm")) {
            ToastUtil.showToast(getContext(), "请先安装微信");
        } else {
            CreateOrderRequestBody requestbody = new CreateOrderRequestBody();
            // All account fields come from mInfo, and gasVolume must be a decimal integer string
            // or parseInt throws.
            requestbody.deviceId = mInfo.deviceInformationId;
            requestbody.deviceCategory = mInfo.deviceCategory;
            requestbody.userId = mInfo.userId;
            requestbody.userNumber = mInfo.userNumber;
            requestbody.tradeType = tradeType;
            requestbody.money = money;
            requestbody.theCompanyID = mInfo.theCompanyId;
            requestbody.cardNumber = mInfo.cardNumber;
            requestbody.gasDosage = Integer.parseInt(gasVolume);
            requestbody.rechargeType = payType;
            // Records in the shared Globals that the pending payment belongs to a card meter.
            Globals.payDeviceType = AppConstants.PAY_DEVICE_TYPE_CARD_METER;
            WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
                @Override
                public void onResponse(Object response) throws JSONException {


                    Gson gson = new Gson();
                    ResponseObject repResponse = (ResponseObject) response;
                    ResponseHeader header = repResponse.header;

                    // resCode "1" is the only success value; any other shows the server's message.
                    if (header.resCode.equals("1")) {
                        // The generic response is serialized and parsed again so Gson can map it
                        // into the typed order response.
                        CreateOrderResponseObject rsp = gson.fromJson(gson.toJson(response), CreateOrderResponseObject.class);
                        // Kept in a field because the payment result arrives later through
                        // payReceiver and getPayResult needs it.
                        outTradeNo = rsp.body.outTradeNo;
                        Message msg = Message.obtain();
                        msg.what = REQUEST_START_PAY;
                        Bundle bundle = new Bundle();
                        bundle.putString("sign", rsp.body.sign);
                        bundle.putString("noncestr", rsp.body.noncestr);
                        bundle.putString("timestamp", rsp.body.timestamp);
                        bundle.putString("prepayid", rsp.body.prepayid);
                        msg.setData(bundle);
                        // The pay call itself runs from mHandler, on the thread that owns the
                        // handler.
                        mHandler.sendMessage(msg);
                    } else {
                        ToastUtil.showToast(ctx, header.resMsg);
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    LogUtil.d(TAG, "网络错误");
                }

            };
            WebServiceIf.getOrderTokenId(ctx, requestbody, callback);
        }




    }

    /**
     * 获取充值结果
     *
     * @param ctx
     * @param outTradeNo
     */
    private void getPayResult(final Context ctx, final String dosage, String outTradeNo) {

        // Asks the server whether the order was paid and, if it was, writes the card on a new
        // thread; the loading dialog is dismissed on both response paths.
        final Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
        dialog.show();

        PayResultRequestBody requestBody = new PayResultRequestBody();
        requestBody.outTradeNo = outTradeNo;

        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(Object response) throws JSONException {

                dialog.dismiss();
                if (response != null) {

                    Gson gson = new Gson();
                    ResponseObject repResponse = (ResponseObject) response;
                    ResponseHeader header = repResponse.header;

                    // A non-"1" code only shows the server's message, and the card is left
                    // connected.
                    if (header.resCode.equals("1")) {
                        // Here the body is parsed from its string form, unlike the round trip used
                        // in createOrder.
                        PayResultResponseBody rsp = gson.fromJson(String.valueOf(repResponse.body), PayResultResponseBody.class);
                        // Only state 1 triggers the card write; any other state disconnects the
                        // reader and nothing is written.
                        if (rsp.state == 1) {  // 充值成功写卡
                            ToastUtil.showToast(ctx, "写卡中,请稍后...");
                            // writeCard makes blocking reader calls, so it runs off the main
                            // thread; it uses the dosage and dosageOld read earlier.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    writeCard(ctx, dosage, dosageOld, deviceNumber, mInfo.cardPassword);
                                }
                            }).start();
                        } else {
                            // An unpaid order drops the connection so a new read is needed before
                            // another attempt.
                            ToastUtil.showToast(ctx, "充值失败");
                            mConnected = false;
                            if (controller.getDeviceConnState() == DeviceManager.DeviceConnState.CONNECTED) {
                                controller.disConnect();
                            }
                        }
                    } else {
                        ToastUtil.showToast(ctx, header.resMsg);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(ctx, "网络错误");
            }

        };

        WebServiceIf.getPayResult(ctx, requestBody, callback);

    }


    /**
     * Tracks visibility for payReceiver and drops the reader when the page is hidden, e.g. when
     * swiped away in a pager.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mVisible = isVisibleToUser;
        if (!isVisibleToUser) {
            if (null != controller && controller.getDeviceConnState() == DeviceManager.DeviceConnState.CONNECTED) {
                controller.disConnect();
            }
        }
    }

    /**
     * Undoes onCreate's receiver registrations, releases the reader, stops any scan and clears
     * queued handler work so nothing runs against a dead view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(discoveryReciever);
        mContext.unregisterReceiver(payReceiver);
        // destroy is only called when the reader is still connected at this point.
        if (null != controller && controller.getDeviceConnState() == DeviceManager.DeviceConnState.CONNECTED) {
            controller.disConnect();
            controller.destroy();
        }
        if (null != bluetoothAdapter && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (null != mHandler) {
            // Passing null removes all pending messages and posted runnables, including the
            // delayed loading and scan timers.
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Receives the WeChat pay outcome; "statu" 0 is success, -1 (also the default when missing) is
     * an error and -2 is cancel.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.xy.brt.pay.card")) {
                    // Only success moves on, and only a visible fragment checks the result with
                    // the server.
                    int code = intent.getIntExtra("statu", -1);
                    if (code == 0) {
                        ToastUtil.showToast(mContext, "支付成功");
                        if (mVisible) {
                            Message msg = new Message();
                            msg.what = RESPONSE_WXBACK;
                            // handleMessage is called directly, so getPayResult runs at once on
                            // the receiver's thread and not through the queue.
                            mHandler.handleMessage(msg);
                        }
                    } else if (code == -1) {
                        ToastUtil.showToast(mContext, "支付异常");
                    } else if (code == -2) {
                        ToastUtil.showToast(mContext, "已取消");
                    }
                }
            }
        }
    };

    /**
     * Anonymous handler on the main thread; it runs every UI step and joins the network callbacks,
     * device threads and timers in order.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Opens the result page with the device number, the account balance if present and
                // the gas written.
                case REQUEST_PAY_SUCCESS_JUMP:

                    int writeDos = msg.arg1;
                    Intent intent = new Intent(getActivity(), PayResultActivity.class);
                    intent.putExtra("deviceNumber", deviceNumber);
                    // Balance is optional and truncated to an int string.
                    if (mInfo.balance != null) {
                        intent.putExtra("balance", String.valueOf(mInfo.balance.intValue()));
                    }
                    // 4442 totals arrive ×10 from writeCard and are divided back; 102 totals
                    // arrive as real gas.
                    if (cardType == CardTypeEnum.CARD102) {
                        intent.putExtra("dosageCharge", writeDos);
                    } else {
                        intent.putExtra("dosageCharge", writeDos / 10);
                    }
                    // The reader is disconnected before leaving this page.
                    controller.disConnect();
                    startActivity(intent);

                    break;

                // Hands the server's order parameters to WXPayUtil with the app and partner ids
                // from AppConstants; the result comes back later as a broadcast.
                case REQUEST_START_PAY:
                    try {
                        Bundle bundle = msg.getData();
                        String pay_sign = bundle.getString("sign");
                        String pay_timestamp = bundle.getString("timestamp");
                        String noncestr = bundle.getString("noncestr");
                        String prepayid = bundle.getString("prepayid");

                        // "Sign=WXPay" is passed as the package value of the request.
                        WXPayUtil.sendPayRequest(mContext, AppConstants.WXPAY_APPID, AppConstants.WXPAY_PARTNER_ID, prepayid, "Sign=WXPay", noncestr, pay_timestamp, pay_sign);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Shows dosageOld from either card type's read; tv_gasDosage is looked up in the
                // Activity.
                case REQUEST_UPDATE_SCAN_DATA:
                    ToastUtil.showToast(mContext, "读卡成功");
                    TextView tvGas = (TextView) getActivity().findViewById(R.id.tv_gasDosage);
                    tvGas.setVisibility(View.VISIBLE);
                    tvGas.setText("当前卡内余量: " + dosageOld + "m³");
                    break;
                // Starts card detection: shows a loading dialog closed after 5 s, starts onPower
                // and marks the status as connected before the background power-up finishes.
                case REQUEST_GET_CARD_TYPE:
                    readCardDialog = LoadingDialog.createLoadingDialog(mContext);
                    readCardDialog.show();
                    // The dialog is closed on a timer, not by the end of onPower.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(REQUEST_STOP_LOADING);
                        }
                    }, 5000);
                    onPower();
                    // The status label and icon are set here, and REQUEST_DEVICE_DISCONNECTED
                    // resets them.
                    tvStatus.setText("已连接");
                    getActivity().findViewById(R.id.iv_status).setVisibility(View.VISIBLE);
                    break;
                // Shows errorMsg, which the posting thread sets just before sending this message.
                case REQUEST_SHOW_ERROR_MSG:
                    ToastUtil.showToast(mContext, errorMsg);
                    TextView tvError = (TextView) getActivity().findViewById(R.id.tv_gasDosage);
                    tvError.setText(errorMsg);
                    // Every error is followed by the disconnected state, which clears mConnected
                    // and hides the status icon and gas text.
                    mHandler.sendEmptyMessage(REQUEST_DEVICE_DISCONNECTED);
                    break;
                // Restarts discovery and, 7 s later, reports when nothing was found.
                case REQUEST_START_SCAN:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (discoveredDevices.isEmpty()) {
                                ToastUtil.showToast(mContext, "未发现可用设备");
                            }
                        }
                    }, 7000);
                    startDiscovery(mContext);
                    break;
                // Sent 7 s after a refresh; stops the spin and reports an empty scan.
                case REQUEST_STOP_SCAN:
                    if (ivRefresh != null) {
                        ivRefresh.clearAnimation();
                    }
                    if (discoveredDevices.isEmpty()) {
                        ToastUtil.showToast(mContext, "未发现可用设备");
                    }
                    break;
                // readCardDialog is only set by REQUEST_GET_CARD_TYPE, so this check covers a stop
                // arriving first.
                case REQUEST_STOP_LOADING:
                    if (null != readCardDialog) {
                        readCardDialog.dismiss();
                    }
                    break;
                // Uses rootView here, so it works even when the views are not found in the
                // Activity.
                case REQUEST_DEVICE_DISCONNECTED:
                    tvStatus.setText("连接断开");
                    mConnected = false;
                    View view = rootView.findViewById(R.id.iv_status);
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    TextView tvGasdosage = (TextView) rootView.findViewById(R.id.tv_gasDosage);
                    if (tvGasdosage != null) {
                        tvGasdosage.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Posted by readCard102 when the account has no card password or card number.
                case REQUEST_PASSWORD_ERROR:
                    ToastUtil.showToast(getActivity(), "未获取到卡片密码或卡号");
                    TextView tvWarn = (TextView) rootView.findViewById(R.id.tv_gasDosage);
                    tvWarn.setText("未获取到卡片密码或卡号");

                    break;
                // Reached from payReceiver after a successful pay; it checks the order saved in
                // outTradeNo for the gas captured in dosageCharge.
                case RESPONSE_WXBACK:

                    getPayResult(mContext, dosageCharge, outTradeNo);

                    break;
            }

        }
    };


    /**
     * Inner IntentService that does the same card write as getPayResult's success path, on the
     * service worker thread, using this fragment's fields.
     */
    class MyIntentService extends IntentService {

        public MyIntentService(String name) {
            super(name);

        }

        /**
         * It reads dosageCharge, dosageOld and mInfo from the enclosing fragment, so they must be
         * set before an intent is handled.
         */
        @Override
        protected void onHandleIntent(@Nullable Intent intent) {
            writeCard(mContext, dosageCharge, dosageOld, deviceNumber, mInfo.cardPassword);
        }
    }

    /**
     * 气量换算金额
     *
     * @param ctx
     * @param mInfo
     * @param gasDosage
     */
    private void gasToMoney(Context ctx, DeviceBindInfo mInfo, String gasDosage) {

        // Server-side pricing: sends the gas amount with device and company ids, and stores the
        // price in fen converted to yuan.
        final Dialog dialog = LoadingDialog.createLoadingDialog(ctx);
        dialog.show();
        GasToMoneyRequestBody requestBody = new GasToMoneyRequestBody();
        requestBody.gasDosage = gasDosage;
        requestBody.deviceInformationId = String.valueOf(mInfo.deviceInformationId);
        requestBody.theCompanyID = String.valueOf(mInfo.theCompanyId);

        WebServiceIf.IResponseCallback callback = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {

                dialog.dismiss();
                Gson gson = new Gson();
                // Converted through a JSON round trip into the typed response, as in createOrder.
                GasToMoneyResponseObject rsp = gson.fromJson(gson.toJson(response), GasToMoneyResponseObject.class);
                ResponseHeader header = rsp.header;

                // Only a "1" code sets money; a failure leaves money empty, so Next keeps
                // refusing.
                if (header.resCode.equals("1")) {
                    Double money_fen = Double.parseDouble(String.valueOf(rsp.body.gasMoney));
                    // gasMoney is in fen; e.g. 1250 becomes 12.5, and getOrder converts back to
                    // 1250 fen.
                    money = String.valueOf(money_fen / 100);
                    tvInputMoney.setText(money + "元");
                } else {
                    ToastUtil.showToast(ctx, header.resMsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
                ToastUtil.showToast(ctx, "网络错误");
            }

        };
        WebServiceIf.gasToMoney(ctx, requestBody, callback);
    }


}
