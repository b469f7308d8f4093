/*
 * Builds the home screen: a collapsing toolbar whose content scrim takes a muted color from a
 * bundled image, a rotating marquee, shortcut buttons, and a RecyclerView of notifications read
 * from the local database. onCreate stores the activity as mContext, which initLayout uses for its
 * cast to AppCompatActivity and for all view setup. onCreateView runs initLayout, which starts the
 * marquee timer and fills the list. Between onStart and onStop a location client runs and writes
 * the current city into Globals.currentLoc.
 */
package com.xy.cqbrt.fragment;

import android.annotation.SuppressLint;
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
import android.support.v4.content.ContextCompat;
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
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.xy.cqbrt.AppManager;
import com.xy.cqbrt.Globals;
import com.xy.cqbrt.R;
import com.xy.cqbrt.activity.DevsListActivity;
import com.xy.cqbrt.base.Cell;
import com.xy.cqbrt.base.RVSimpleAdapter;
import com.xy.cqbrt.cell.HomeHeaderCell;
import com.xy.cqbrt.cell.NotifyMachineBillCell;
import com.xy.cqbrt.cell.NotifySystemCell;
import com.xy.cqbrt.db.NotifyDao;
import com.xy.cqbrt.model.HomeNotifyInfo;
import com.xy.cqbrt.utils.CountDownTimer;
import com.xy.cqbrt.utils.ToastUtil;
import com.xy.cqbrt.view.UpMarqueeTextView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_FOOTER = 1;
	public static final int TYPE_NORMAL = 2;
	private static final int INIT_SDK = 1006;
	private CollapsingToolbarLayout collapsingToolbar;
	private Context mContext;
	private Toolbar toolbar;
	private RecyclerView recyclerView;
	private CountDownTimer textViewTimer;
	private UpMarqueeTextView mMarqueeTextView;
	/**
	 * Marquee texts shown in rotation by textViewTimer; textIndex points to the next one to show.
	 */
	private String[] names = { "搜索", "表号", "淘宝聚惠", "买电器 上京东" };
	private int textIndex = 0;
    private List<HomeNotifyInfo> mList = new ArrayList<>();
    private RVSimpleAdapter rvSimpleAdapter;
    private List<Cell> mCellList = new ArrayList<>();
	/**
	 * Notification type codes matched against HomeNotifyInfo.type; getNotifyList builds cells only
	 * for codes 3 and 8.
	 */
	private static final int MESSAGE_TYPE_MACHINE_METER_BILL = 3;
	private static final int MESSAGE_TYPE_CARD_METER_PAY = 4;
	private static final int MESSAGE_TYPE_SMART_METER_PAY = 5;
	private static final int MESSAGE_TYPE_GAS_STOP_NOTIFICATION = 6;
	private static final int MESSAGE_TYPE_SAFETY_CHECK_NOTIFICATION = 7;
	private static final int MESSAGE_TYPE_SYSTEM = 8;
	private static final int MESSAGE_TYPE_AD = 9;
	private int mutedColor;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INIT_SDK:
				mLocationClient.start();
				break;

			default:
				break;
			}
		};
	};
	private LocationClient mLocationClient;

	@Override
	public void onStart() {
		super.onStart();
		// A new client is built on every start, using the application context; initLocation
		// configures it before the listener is registered and the client is started.
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		AppManager.getInstance().initLocation(mLocationClient, 3);
		mLocationClient.registerLocationListener(mListener);
		mLocationClient.start();
	};

	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that report a server error are dropped; any other fix overwrites the globally
			// stored city.
			if (location != null && location.getLocType() != BDLocation.TypeServerError) {
				Globals.currentLoc = location.getCity();
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		// Stops the client built in onStart; onDestroy repeats the same two calls on that client.
		mLocationClient.unRegisterLocationListener(mListener);
		mLocationClient.stop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the marquee when the view goes away, because each tick writes to mMarqueeTextView.
		textViewTimer.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocationClient.unRegisterLocationListener(mListener);
		mLocationClient.stop();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		// The translucent status bar lets the collapsing toolbar draw under it; the status bar
		// scrim color set in initLayout fills that area when the toolbar collapses.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.fragment_home, container, false);
		initLayout(parent);
		return parent;
	}

	private void initLayout(View mParent) {
		// The cast to AppCompatActivity below requires the host activity to be one.
		toolbar = (Toolbar) mParent.findViewById(R.id.toolbar_title);
		toolbar.setTitle("");
		((AppCompatActivity) mContext).setSupportActionBar(toolbar);

		collapsingToolbar = (CollapsingToolbarLayout) mParent.findViewById(R.id.collapsing_toolbar);
		collapsingToolbar.setStatusBarScrimColor(ContextCompat.getColor(mContext, R.color.light_blue));
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_login);
        // Palette works asynchronously, so the content scrim keeps its default until onGenerated
        // runs; light_blue is used when the image has no muted swatch.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                mutedColor = palette.getMutedColor(getResources().getColor(R.color.light_blue));
                collapsingToolbar.setContentScrimColor(mutedColor);
            }
        });

		mParent.findViewById(R.id.ll_home_search).setOnClickListener(this);
		mParent.findViewById(R.id.tv_home_scan).setOnClickListener(this);
		mParent.findViewById(R.id.tv_home_statistics).setOnClickListener(this);
		mParent.findViewById(R.id.tv_home_devices).setOnClickListener(this);
		mParent.findViewById(R.id.tv_home_read_card).setOnClickListener(this);

		recyclerView = (RecyclerView) mParent.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        rvSimpleAdapter = new RVSimpleAdapter();
		recyclerView.setAdapter(rvSimpleAdapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Once scrolling stops, finds the last visible adapter position and compares it
				// with the index of the last item.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
					int lastPosition = -1;
					// GridLayoutManager is tested before LinearLayoutManager because it extends
					// it; a staggered grid reports one position per span, which findMax reduces to
					// one.
					if (layoutManager instanceof GridLayoutManager) {
						lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
					} else if (layoutManager instanceof LinearLayoutManager) {
						lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
					} else if (layoutManager instanceof StaggeredGridLayoutManager) {
						int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
						((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
						lastPosition = findMax(lastPositions);
					}
					if (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {

					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			}
		});

		mMarqueeTextView = (UpMarqueeTextView) mParent.findViewById(R.id.umt_home_scroll);
		// Ticks every 5000 ms over a 1,000,000 ms run, and onFinish restarts it so the rotation
		// keeps going.
		textViewTimer = new CountDownTimer(1000000, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {
				String text = names[textIndex];
				textIndex++;
				// Wraps after the last name, so with four names the index runs 0, 1, 2, 3, 0 and
				// so on.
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
        // Runs after the adapter is attached earlier in this method, which getNotifyList depends
        // on.
        getNotifyList();
	}

    private void getNotifyList() {
        // Rebuilds the cell list from scratch, with the header cell always first.
        mCellList.clear();
        HomeHeaderCell headerCell = new HomeHeaderCell(new HomeNotifyInfo(),mContext);
        mCellList.add(headerCell);
        // The result must be non-null because isEmpty is called on it; entries of any type other
        // than 3 or 8, such as codes 4 to 7 and 9, get no cell.
        List<HomeNotifyInfo> dataList = NotifyDao.getNotifyList(mContext);
        if (!dataList.isEmpty()) {
            for (HomeNotifyInfo info : dataList) {
                if (info.type == MESSAGE_TYPE_MACHINE_METER_BILL) {
                    NotifyMachineBillCell machineBillCell = new NotifyMachineBillCell(info);
                    mCellList.add(machineBillCell);
                } else if (info.type == MESSAGE_TYPE_SYSTEM) {
                    NotifySystemCell systemCell = new NotifySystemCell(info);
                    mCellList.add(systemCell);
                }
            }
        }
        rvSimpleAdapter.addAll(mCellList);
        rvSimpleAdapter.notifyDataSetChanged();
    }

	/**
	 * Expects a non-empty array with one entry per span; for [4, 7, 5] it returns 7.
	 */
	private int findMax(int[] lastPositions) {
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
		switch (v.getId()) {
		// Search, scan and card reading only show a placeholder toast.
		case R.id.ll_home_search:
			ToastUtil.showToast(mContext, "敬请期待");
			break;
		case R.id.tv_home_scan:
			ToastUtil.showToast(mContext, "敬请期待");
			break;
		case R.id.tv_home_statistics:
			// The statistics and device buttons open the same DevsListActivity; only the
			// statistics path adds the "from" extra, set to "statistics".
			Intent statisticsIntent = new Intent(mContext, DevsListActivity.class);
			statisticsIntent.putExtra("from", "statistics");
			startActivity(statisticsIntent);
			break;
		case R.id.tv_home_devices:
			Intent deviceIntent = new Intent(mContext, DevsListActivity.class);
			startActivity(deviceIntent);
			break;
		case R.id.tv_home_read_card:
			ToastUtil.showToast(mContext, "敬请期待");
			break;
		}
	}
}
