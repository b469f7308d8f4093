/*
 * Builds the home screen: a collapsing toolbar tinted from an image palette, a row of shortcut
 * buttons, a line that cycles through fixed phrases every five seconds, and a RecyclerView of
 * cells built from locally stored notifications. Location tracking is created in onStart and
 * stopped in onStop, and each accepted fix copies its city into Globals.currentLoc. Each
 * onCreateView inflates a new view and rebuilds the adapter, timer and cells through initLayout;
 * onDestroyView cancels that timer. Only the statistics and devices shortcuts open another screen;
 * the others show a toast.
 */
package com.xy.cqbrt.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.xy.cqbrt.AppManager;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.activity.DevsListActivity;
import com.xy.cqbrt.base.Cell;
import com.xy.cqbrt.base.RVSimpleAdapter;
import com.xy.cqbrt.cell.HomeFooterCell;
import com.xy.cqbrt.cell.NotifyMachineBillCell;
import com.xy.cqbrt.cell.NotifySystemCell;
import com.xy.cqbrt.cell.OrderRecommendCell;
import com.xy.cqbrt.db.NotifyDao;
import com.xy.cqbrt.model.HomeNotifyInfo;
import com.xy.cqbrt.refresh.view.YRecycleview;
import com.xy.cqbrt.utils.CountDownTimer;
import com.xy.cqbrt.utils.LogUtil;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.UpMarqueeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class OrderFragment extends Fragment implements View.OnClickListener {
    /**
     * What-code the handler below reacts to by starting location updates.
     */
    private static final int INIT_SDK = 1006;
    /**
     * Values compared with HomeNotifyInfo.type; getNotifyList builds cells only for
     * MESSAGE_TYPE_MACHINE_METER_BILL and MESSAGE_TYPE_SYSTEM.
     */
    private static final int MESSAGE_TYPE_AD = 9;
    private static final int MESSAGE_TYPE_CARD_METER_PAY = 4;
    private static final int MESSAGE_TYPE_GAS_STOP_NOTIFICATION = 6;
    private static final int MESSAGE_TYPE_MACHINE_METER_BILL = 3;
    private static final int MESSAGE_TYPE_SAFETY_CHECK_NOTIFICATION = 7;
    private static final int MESSAGE_TYPE_SMART_METER_PAY = 5;
    private static final int MESSAGE_TYPE_SYSTEM = 8;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;
    private Context mContext;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Set asynchronously by the palette callback and 0 until that runs.
     */
    private int mutedColor;

    private RVSimpleAdapter rvSimpleAdapter;
    private YRecycleview recyclerView;
    private UpMarqueeTextView mMarqueeTextView;
    private CountDownTimer textViewTimer;
    /**
     * Phrases shown in turn by the marquee. textIndex points at the next one and wraps to 0 after
     * the last.
     */
    private String[] names = new String[]{"搜索", "表号", "淘宝聚惠", "买电器 上京东"};
    private int textIndex = 0;
    /**
     * 获取通知列表
     */
    private List<HomeNotifyInfo> mList = new ArrayList<>();
    /**
     * cell 集合
     */
    private List<Cell> mCellList = new ArrayList<>();
    /**
     * 定位
     */
    private LocationClient mLocationClient;

    /**
     * A Handler created with no Looper argument binds to the thread that builds the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_SDK:
                    /**初始化完成后再开启**/
                    mLocationClient.start();
                    break;
            }
        }
    };

    /**
     * 定位结果回调
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Any fix other than a server error is accepted, and its city replaces the global
            // value; a server error leaves the previous city in place.
            if ((location != null) && (location.getLocType() != BDLocation.TypeServerError)) {
                //定位成功

                Globals.currentLoc = location.getCity();// 更新位置信息
            }

        }

    };

    @Override
    public void onStart() {
        super.onStart();
        // A new client is created on every onStart and uses the application context rather than
        // the activity. onStop unregisters and stops this same instance.
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        // Options are applied through AppManager before the listener is registered and the client
        // started.
        AppManager.getInstance().initLocation(mLocationClient, 3);
        // 注册定位回调
        mLocationClient.registerLocationListener(mListener);
        mLocationClient.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocationClient.unRegisterLocationListener(mListener);
        mLocationClient.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is created in initLayout during onCreateView, so it exists here. Cancelling it
        // stops ticks that would write into the discarded marquee view.
        textViewTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //销毁定位
        mLocationClient.unRegisterLocationListener(mListener);
        mLocationClient.stop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initLayout casts this to AppCompatActivity to install the toolbar, so the host activity
        // must be one.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fresh view is inflated each time, so initLayout rebuilds the adapter, timer and cells
        // with every view creation.
        View mParent = inflater.inflate(R.layout.fragment_order, container, false);
        initLayout(mParent);
        return mParent;
    }

    private void initLayout(View mParent) {

        toolbar = (Toolbar) mParent.findViewById(R.id.anim_toolbar);
        toolbar.setTitle("");

        ((AppCompatActivity) mContext).setSupportActionBar(toolbar);

        collapsingToolbar = (CollapsingToolbarLayout) mParent.findViewById(R.id.collapsing_toolbar);

        // generate with a listener runs the analysis off the main thread and calls onGenerated
        // later. If the image has no muted swatch, colorPrimary is used.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.bg_login);

        Palette.from(icon).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                mutedColor = palette.getMutedColor(getResources().getColor(R.color.colorPrimary));
                collapsingToolbar.setContentScrimColor(mutedColor);
            }
        });

        mParent.findViewById(R.id.ll_home_search).setOnClickListener(this);
        mParent.findViewById(R.id.tv_home_scan).setOnClickListener(this);
        mParent.findViewById(R.id.tv_home_statistics).setOnClickListener(this);
        mParent.findViewById(R.id.tv_home_devices).setOnClickListener(this);
        mParent.findViewById(R.id.tv_home_read_card).setOnClickListener(this);

        recyclerView = (YRecycleview) mParent.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Pull-to-refresh is turned off. The listener below ends each refresh or load-more gesture
        // after 2,500 ms without loading any data.
        recyclerView.setReFreshEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        rvSimpleAdapter = new RVSimpleAdapter();
        recyclerView.setAdapter(rvSimpleAdapter);

        recyclerView.setRefreshAndLoadMoreListener(new YRecycleview.OnRefreshAndLoadMoreListener() {

            @Override
            public void onRefresh() {
                // The new Handler binds to the calling thread; the indicator is cleared after
                // 2,500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setReFreshComplete();
                    }
                }, 2500);

            }

            @Override
            public void onLoadMore() {
                LogUtil.i("加载更多", "000");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setloadMoreComplete();
                    }
                }, 2500);
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int lastVisibleItemPosition = -1;
                // On idle, the last visible position is read for grid, linear or staggered
                // managers and stays -1 for any other. GridLayoutManager is tested before
                // LinearLayoutManager because it extends it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        // Staggered grids report one last position per span; for example, spans
                        // ending at 7 and 9 give [7, 9], and findMax returns 9.
                        int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                        ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
                        lastVisibleItemPosition = findMax(lastPositions);
                    }
                    //时判断界面显示的最后item的position是否等于itemCount总数-1也就是最后一个item的position
                    //如果相等则说明已经滑到最底部了；如果不等则说明没有滑动到最底部。
                    if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                    }
                }

            }
        });

        mMarqueeTextView = (UpMarqueeTextView) mParent.findViewById(R.id.umt_home_scroll);
        // Counts down 1,000,000 ms in 5,000 ms steps, which is 200 intervals. onFinish starts it
        // again, so the phrases keep cycling until onDestroyView cancels it.
        textViewTimer = new CountDownTimer(1000000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With four names, ticks show indexes 0, 1, 2 and 3. After 3 the index resets to
                // 0, so the fifth tick shows the first phrase again.
                String text = names[textIndex];
                textIndex++;
                if (textIndex > names.length - 1) {
                    textIndex = 0;
                }

                mMarqueeTextView.setText(text);

            }

            @Override
            public void onFinish() {
                textViewTimer.start();
            }
        };
        textViewTimer.start();

        // Runs after the adapter is attached, so the cells go straight into the adapter in use.
        getNotifyList();

    }


    /**
     * 获取通知列表
     **/
    private void getNotifyList() {

        // 视图重建时避免重复添加
        mCellList.clear();

        /**推荐*/
        OrderRecommendCell recommendCell = new OrderRecommendCell(null);
        mCellList.add(recommendCell);

        // Notifications come from the local database, not the network, and NotifyDao must return a
        // list rather than null. Rows of other types are skipped.
        List<HomeNotifyInfo> notifyList = NotifyDao.getNotifyList(mContext);
        // Only an empty result adds the built-in system notice. If stored rows exist but none has
        // type 3 or 8, nothing appears between the recommendation and footer cells.
        if (!notifyList.isEmpty()) {

            for (HomeNotifyInfo info : notifyList) {

                if (info.type.intValue() == MESSAGE_TYPE_MACHINE_METER_BILL) {
                    NotifyMachineBillCell cell = new NotifyMachineBillCell(info);
                    mCellList.add(cell);
                } else if (info.type.intValue() == MESSAGE_TYPE_SYSTEM) {
                    NotifySystemCell cell = new NotifySystemCell(info);
                    mCellList.add(cell);
                }
            }
        } else {
            HomeNotifyInfo info = new HomeNotifyInfo();
            info.type = MESSAGE_TYPE_SYSTEM;
            // The timestamp is stored as a millisecond string; every other field is filled, with
            // empty strings where there is no value.
            info.insertTime = System.currentTimeMillis() + "";
            info.billMoney = 0.0;
            info.userName = "";
            info.recourse = "";
            info.commont = "想想都会偷偷的笑";
            info.billState = "";
            info.title = "系统消息";
            info.typeName = "系统消息";
            info.content = "可以用微信支付宝缴费了";
            NotifySystemCell systemCell = new NotifySystemCell(info);
            mCellList.add(systemCell);
        }

        HomeFooterCell footerCell = new HomeFooterCell(null);
        mCellList.add(footerCell);

        // The final order is recommendation, notifications, footer. The adapter was created
        // earlier in the same initLayout, so it starts empty.
        rvSimpleAdapter.addAll(mCellList);
        rvSimpleAdapter.notifyDataSetChanged();
    }

    /**
     * 数组中最大值
     *
     * @param lastPositions
     * @return
     */
    private int findMax(int[] lastPositions) {
        // Requires a non-empty array, since index 0 is read first; each larger value then replaces
        // max, so [3, 8, 5] yields 8.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    @Override
    public void onClick(View v) {
        // The ids come from the five views wired in initLayout. Search, scan and read-card only
        // show a toast; statistics and devices both open DevsListActivity.
        switch (v.getId()) {

            case R.id.ll_home_search:
                ToastUtil.showToast(mContext, "敬请期待");
                break;
            case R.id.tv_home_scan:
                ToastUtil.showToast(mContext, "敬请期待");
                break;
            case R.id.tv_home_statistics:
                /**查看用电分析*/
                Intent statisticsIntent = new Intent(mContext, DevsListActivity.class);
                // This extra is the only difference from the devices button, which sends none.
                statisticsIntent.putExtra("from", "statistics");
                startActivity(statisticsIntent);
                break;
            case R.id.tv_home_devices:
                /**设备列表*/
                Intent deviceIntent = new Intent(mContext, DevsListActivity.class);
                startActivity(deviceIntent);
                break;
            case R.id.tv_home_read_card:
                ToastUtil.showToast(mContext, "敬请期待");
                break;
        }
    }
}
