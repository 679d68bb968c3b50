/*
 * Lets the user pick a province and, when needed, a city, and returns them in the result intent
 * under KEY_PROVICE and KEY_CITY with result code 154. Area lists come from the areas endpoint:
 * level 1 with parent "中国" gives provinces, then level 2 with the chosen province name gives its
 * cities. currentLevel records which list is showing and drives both the click handling and the
 * adapter's row layout. Meanwhile AMap location updates fill a current-location row at the top of
 * the province list. They stop after 15 seconds through the Handler posting this class as a
 * Runnable, or when the screen pauses.
 */
package com.jalnovo;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.LocationBean;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyAnimationUtils;
import com.jalnovo.widget.NormalTopBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationAct extends BaseActvity implements OnClickListener, AMapLocationListener,Runnable{
	
	/**
	 * Extra keys the caller reads from the result intent; the province key is set on any pick, the
	 * city key only after a city or current-location pick.
	 */
	public static final String KEY_PROVICE = "provice";
	public static final String KEY_CITY = "city";
	public static final String KEY_COUNTRY = "country";
	private RecyclerView rv;
	private NormalTopBar topbar;
	private LinearLayoutManager layoutManager;
	/** 加载布局*/
	private RelativeLayout loadRl;
	/** 加载动画*/
	private ImageView loadImg;
	/** 加载状态*/
	private TextView loadingState;
	
	/**
	 * Reused for every area request and cleared first, so a level 2 request never carries level
	 * 1's values.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	private List<LocationBean> datas;
	private LocationAdapter adapter;
	/**
	 * One intent collects the extras across both levels, so a province chosen at level 1 is still
	 * there when a city is chosen at level 2.
	 */
	private Intent resultData;
	/**
	 * 1 while provinces are shown, 2 for cities; it is set as soon as a request starts, before its
	 * reply arrives.
	 */
	private int currentLevel;
	private List<Integer> thorData = new ArrayList<Integer>();
	
	private AMapLocation aMapLocation;// 高德地图定位.
	private LocationManagerProxy aMapLocManager = null;
	private Handler handler = new Handler();
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_edit_to_location);
		findView();
	}

	@Override
	protected void initData() {
		/**
		 * 选中这些省级地区后直接返回，不再加载城市
		 */
		thorData.add(372);
		// Compared with a LocationBean's MapInfoID through contains, which boxes the int and
		// matches by value.
		thorData.add(374);
		thorData.add(376);
		thorData.add(378);
		thorData.add(380);
		thorData.add(382);
		resultData = new Intent();
		//获取省
		getLocationDataForNet(1, "中国");
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Location API定位采用GPS和网络混合定位方式
		// 第一个参数是定位provider，第二个参数时间最短是2000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
		aMapLocManager.setGpsEnable(true);
		aMapLocManager.requestLocationUpdates(
				"lbs", 2000, 10, this);
		handler.postDelayed(this, 15000);// 设置超过15秒还没有定位到就停止定位
		
	}
	/**
	 * 获取省和城市
	 * @param level
	 * @param parent
	 */
	private void getLocationDataForNet(int level,String parent) {
		// Hides the list and starts the loading animation; a failed or empty reply leaves the list
		// hidden and only swaps the status text.
		rv.setVisibility(View.INVISIBLE);
		loadRl.setVisibility(View.VISIBLE);
		loadingState.setText("正在加载中...");
		ScaleAnimation animation = MyAnimationUtils.createScaleAnimation();
		loadImg.startAnimation(animation);
		
		currentLevel = level;
		params.clear();
		// Level is sent as text, e.g. "1" for provinces.
		params.put("Level", level+"");
		params.put("Parent", parent);
		HttpManager.sendPostRequestByCallBack("http://service.example/api/GetAreas", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.d(result+"");
				// Both an empty body and a literal empty JSON array count as failure.
				if (TextUtils.isEmpty(result)||"[]".equals(result)) {
					loadImg.clearAnimation();
					loadingState.setText("加载失败...");
					return;
				}
				rv.setVisibility(View.VISIBLE);
				loadImg.clearAnimation();
				loadRl.setVisibility(View.GONE);
				
				Gson gson = new Gson();
				datas = gson.fromJson(result, new TypeToken<List<LocationBean>>() {
				}.getType());
				if (datas==null||datas.size()<=0) {
					return;
				}
				
				adapter = new LocationAdapter();
				rv.setAdapter(adapter);
				
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e(msg);
				loadImg.clearAnimation();
				loadingState.setText("加载失败...");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			onBackPressed();
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopLocation();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Called both by the 15-second timeout and by onPause; the field is cleared so a second
		// call does nothing.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	private void findView() {
		topbar = (NormalTopBar) findViewById(R.id.top_bar);
		topbar.setTitle("地区");
		
		topbar.setBackVisibility(true);
		topbar.setOnBackListener(this);
		topbar.setActionTextVisibility(false);
		
		loadRl = (RelativeLayout) findViewById(R.id.subject_grid_load);
		loadImg = (ImageView) findViewById(R.id.subject_grid_loading_img);
		loadingState = (TextView) findViewById(R.id.subject_grid_loading_state);
		
		rv = (RecyclerView) findViewById(R.id.act_edit_location_recycler);
		layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
		rv.setLayoutManager(layoutManager);
	}
	
	/**
	 * 高德定位信息显示
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			aMapLocation = amapLocation;
			// Only the province list has a current-location row, so row 0 is refreshed just at
			// level 1. Before the first list arrives the fix is only stored, and it is shown when
			// the adapter later binds that row.
			if (currentLevel==1 && adapter!=null) {
				adapter.notifyItemChanged(0);
			}
		}
	}
	

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * 超过15秒还不能定位到就停止定位
	 */
	@Override
	public void run() {
		stopLocation();
	}
	
	@Override
	protected void onResume() {
		 super.onResume();
		 MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	private class LocationViewHolder extends ViewHolder{
		
		private TextView locTv;
		private View view;
		
		public LocationViewHolder(View view) {
			super(view);
			locTv = (TextView)view.findViewById(R.id.list_item_tv);
			this.view = view;
		}
		
		/**
		 * Without a fix, the row keeps its layout's text and gets no click listener. With one, it
		 * shows province, city and district separated by two spaces, and a tap returns province
		 * and city and finishes.
		 */
		private void fillCurrentLocation(){
			if (aMapLocation != null) {
				String name = aMapLocation.getProvince() + "  "
						+ aMapLocation.getCity() + "  "
						+ aMapLocation.getDistrict();
				locTv.setText(name);
				
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(154, resultData);
						resultData.putExtra(KEY_PROVICE, aMapLocation.getProvince());
						resultData.putExtra(KEY_CITY,  aMapLocation.getCity());
						finish();
					}
				});
			}
		}
		
		private void fillData(int position){
			final LocationBean locationBean = datas.get(position);
			final String name = locationBean.OBJ_NAME;
			final int mapInfoId = locationBean.MapInfoID;
			locTv.setText(name);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(154, resultData);
					// At level 1 the province is stored. If its MapInfoID is in thorData the
					// screen finishes with only the province; otherwise the city list for that
					// province name is loaded into the same screen. At level 2 the city is stored
					// and the screen finishes.
					if (currentLevel == 1) {
						resultData.putExtra(KEY_PROVICE, name);
						if (thorData.contains(mapInfoId)) {
							finish();
						} else {
							getLocationDataForNet(2, name);
						}
					} else if (currentLevel == 2) {
						resultData.putExtra(KEY_CITY, name);
						finish();
					}
				}
			});
		}
	}
	
	private class LocationAdapter extends Adapter<LocationViewHolder>{

		/**
		 * View type for the current-location row; it only needs to differ from the default 0 that
		 * super.getItemViewType returns for the other rows.
		 */
		private static final int currenLocation = 45130193;

		@Override
		public void onBindViewHolder(LocationViewHolder holder, int position) {
			// At level 1 the list is shifted by one: with 34 provinces there are 35 rows, row 0 is
			// the current location and row 5 shows datas.get(4).
			if (currentLevel == 1) {
				if (position == 0) {
					holder.fillCurrentLocation();
				} else {
					holder.fillData(position - 1);
				}
			} else {
				holder.fillData(position);
			}
		}

		@Override
		public LocationViewHolder onCreateViewHolder(ViewGroup recycler,
				int type) {
			View view = null;
			if (type == currenLocation) {
				view = View.inflate(LocationAct.this, R.layout.list_item_location_current_location, null);
			} else {
				view = View.inflate(LocationAct.this, R.layout.list_item_location, null);
			}
			return new LocationViewHolder(view);
		}

		@Override
		public int getItemCount() {
			int count = datas.size();
			// Adds the current-location row at level 1, matching the shift in onBindViewHolder.
			if (currentLevel == 1) {
				count++;
			}
			return count;
		}

		@Override
		public int getItemViewType(int position) {
			if (currentLevel == 1) {
				if (position == 0) {
					return currenLocation;
				}
			}
			return super.getItemViewType(position);
		}
		
		
		
		
	}
}
