/*
 * Plans a driving or walking route on an AMap map between a start point, an optional waypoint and
 * a destination passed in through the launching intent. The destination is set once in
 * initMarkers. The start comes from a two-entry dropdown whose item clicks go to
 * StartItemClickListener. The waypoint is set by tapping the map while pickMode is 2. The route
 * button runs planRoute, which either starts a location request first or calls the shared AMapNavi
 * engine and shows a spinner. Several fields and both dismiss methods are package-visible,
 * alongside the location and navigation listener objects that are constructed with this activity.
 */
package com.jalnovo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.NaviLatLng;
import com.jalnovo.R;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public class NaviStartActivity extends SwipeBackActivity implements RadioGroup.OnCheckedChangeListener, AMap.OnMapClickListener
{
	/**
	 * Intent extra keys read by initMarkers: two doubles for the destination, and a string used as
	 * the destination field's hint.
	 */
	public static String KEY_LATITUDE = "key_latitude";
	public static String KEY_LONGITUDE = "key_longitude";
	public static String KEY_LOCATION = "key_location";
	
	private NewNormalTopBar topBar;
	private MapView mapView;
	private AMap map;
	private AMapNavi naviEngine;
	Marker startMarker;
	private Marker wayMarker;
	private Marker endMarker;
	Marker locationMarker;
	private LocationManagerProxy locationManager;
	/**
	 * Display names of the six driving strategies. getDriveStrategy matches the chosen text by
	 * index, so the order set in initStrings decides which engine constant each name selects.
	 */
	private String[] strategyNames;
	/**
	 * The two entries offered in the start dropdown.
	 */
	private String[] startOptions;
	
	private AutoCompleteTextView startEdit;
	private EditText wayEdit;
	private EditText endEdit;
	private AutoCompleteTextView strategyEdit;
	private Button routeButton;
	private ProgressDialog routeDialog;
	
	private ImageView startImage;
	private ImageView wayImage;
	private ImageView strategyImage;
	
	private RadioGroup travelModeGroup;
	
	/**
	 * The start, way and end lists go to the drive planner, and each writer shown here clears its
	 * list before adding, keeping a single point. The walk planner reads only startPoint and
	 * endPoint.
	 */
	List<NaviLatLng> startPoints = new ArrayList<NaviLatLng>();
	private List<NaviLatLng> wayPoints = new ArrayList<NaviLatLng>();
	private List<NaviLatLng> endPoints = new ArrayList<NaviLatLng>();
	NaviLatLng startPoint = new NaviLatLng();
	private NaviLatLng endPoint = new NaviLatLng();
	private NaviLatLng wayPoint = new NaviLatLng();
	
	/**
	 * When true, planRoute skips the location request once and plans straight away; it is reset to
	 * false as soon as that planning begins.
	 */
	boolean suppressLocate = false;
	private ProgressDialog locateDialog;
	private boolean flag = false;
	// 选点模式 0 不能选点 1选起点 2选途经点
	int pickMode = 0;
	//0 - 驾车 1 -步行
	private int travelMode = 0;
	// 0 时规划路线前先定位
	int locateStep = 0;
	/**
	 * Passed to requestLocationData in planRoute and removed again in onDestroy.
	 */
	private AMapLocationListener locationListener = new NaviLocationListener(this);
	private AMapNaviListener naviListener;
	private ArrayAdapter<String> startAdapter;
	
	int routeRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initStrings must run before initViews because both dropdown adapters are built from its
		// arrays; initMarkers needs the map obtained in initViews, and bindListeners needs the
		// views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navistart);
		initStrings();
		initViews(savedInstanceState);
		bindListeners();
		initMarkers();
	}
	
	private void initViews(Bundle savedInstanceState)
	{
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle("导航规划");
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before getMap is used. onResume,
		// onPause, onSaveInstanceState and onDestroy below forward to it in the same way.
		mapView.onCreate(savedInstanceState);
		map = mapView.getMap();
		startEdit = (AutoCompleteTextView) findViewById(R.id.navi_start_edit);
		startEdit.setDropDownBackgroundResource(R.drawable.whitedownborder);
		wayEdit = (EditText) findViewById(R.id.navi_way_edit);
		endEdit = (EditText) findViewById(R.id.navi_end_edit);
		strategyEdit = (AutoCompleteTextView) findViewById(R.id.navi_strategy_edit);
		strategyEdit.setDropDownBackgroundResource(R.drawable.whitedownborder);
		// TYPE_NULL keeps the soft keyboard away, so these fields act only as tap targets whose
		// text is set by code.
		startEdit.setInputType(InputType.TYPE_NULL);
		wayEdit.setInputType(InputType.TYPE_NULL);
		endEdit.setInputType(InputType.TYPE_NULL);
		strategyEdit.setInputType(InputType.TYPE_NULL);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.strategy_inputs, strategyNames);
		strategyEdit.setAdapter(adapter);
		
		startAdapter = new ArrayAdapter<String>(NaviStartActivity.this, R.layout.strategy_inputs, startOptions);
		startEdit.setAdapter(startAdapter);
		
		
		routeButton = (Button) findViewById(R.id.navi_route_button);
		travelModeGroup = (RadioGroup) findViewById(R.id.navi_method_radiogroup);
		startImage = (ImageView) findViewById(R.id.navi_start_image);
		wayImage = (ImageView) findViewById(R.id.navi_way_image);
		strategyImage = (ImageView) findViewById(R.id.navi_strategy_image);
	}
	
	@Override
	protected void initView()
	{
		
	}
	
	@Override
	protected void initData()
	{
		
	}
	
	private void showText(TextView view, String text)
	{
		view.setText(text);
	}
	
    private void onMapPicked(LatLng coord) 
    {
       NaviLatLng naviCoord =  new NaviLatLng(coord.latitude, coord.longitude);
       // Mode 1 moves the start marker and replaces the start point and list; mode 2 does the same
       // for the waypoint; any other mode changes nothing.
       switch (pickMode) 
       {
	      case 1:
	    	  startMarker.setPosition(coord);
	    	  startPoint = naviCoord;
	    	  startPoints.clear();
	    	  startPoints.add(startPoint);
	          showText(startEdit, "已成功设置起点");
	          break;
	      case 2:
	    	  wayMarker.setPosition(coord);
	    	  wayPoints.clear();
	    	  wayPoint = naviCoord;
	    	  wayPoints.add(wayPoint);
	          showText(wayEdit, "已成功设置途经点");
	          break;
	  	  default:
	  		  break;
      }
    }
	
	private void showToast(final String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	final void planRoute()
	{
		
		// A route is planned only when locateStep is non-zero or suppressLocate is set. Otherwise
		// a location request starts, the spinner shows, and the rest is left to the location
		// listener. Result 1 shows a failure toast, 0 returns silently, and any other value, such
		// as the 2 from success, falls through to the route dialog.
		if (locateStep != 0 || suppressLocate)
		{
			suppressLocate = false;
			int result = 1;
			switch (travelMode)
			{
			case 0:
				result = planDriveRoute();
				if (result == 1)
				{
					showToast("路线计算失败,检查参数情况");
					return;
				}
				else if(result == 0)
				{
					return;
				}
				break;
			case 1:
				result = planWalkRoute();
				if (result == 1)
				{
					showToast("路线计算失败,检查参数情况");
					return;
				}
				else if(result == 0)
				{
					return;
				}
				break;
			}
			showRouteDialog();
		}
		else
		{
			locationManager = LocationManagerProxy.getInstance(this);
			// Asks for location updates with a 15-metre minimum distance, delivered to the same
			// listener instance that onDestroy later removes.
			locationManager.requestLocationData("lbs", -1L, 15.0F, locationListener);
			showLocateDialog();
		}
	}
	
	private int planDriveRoute()
	{
		int strategy = getDriveStrategy();
		// Driving uses the list forms together with the strategy from the dropdown, so an empty
		// wayPoints means no waypoint. Success maps to 2 and failure to 1.
		boolean success = naviEngine.calculateDriveRoute(startPoints, endPoints, wayPoints, strategy);
		return success ? 2 : 1;
	}
	
	private int planWalkRoute()
	{
		// Walking uses only the single start and end points, so wayPoints and the strategy play no
		// part; onCheckedChanged disables those inputs in walk mode.
		boolean success = naviEngine.calculateWalkRoute(startPoint, endPoint);
		return success ? 2 : 1;
	}
	@Override
	public void onResume()
	{
		super.onResume();
		mapView.onResume();
		AMapNavi.getInstance(this).setAMapNaviListener(getNaviListener());
		com.umeng.analytics.MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		mapView.onPause();
		AMapNavi.getInstance(this).removeAMapNaviListener(getNaviListener());
		com.umeng.analytics.MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// locationManager exists only after planRoute has taken its location branch, hence the
		// null check before removing the listener.
		if (locationManager != null)
		{
			locationManager.removeUpdates(locationListener);
			locationManager.destory();
			locationManager = null;
		}
		mapView.onDestroy();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
		case R.id.navi_driver_button:
			travelMode = 0;
			wayEdit.setEnabled(true);
			strategyEdit.setEnabled(true);
			wayImage.setEnabled(true);
			strategyImage.setEnabled(true);
			break;
		case R.id.navi_walk_button:
			// Walking ignores waypoints, so the waypoint marker and list are cleared along with
			// disabling their inputs.
			travelMode = 1;
			wayEdit.setEnabled(false);
			strategyEdit.setEnabled(false);
			wayImage.setEnabled(false);
			strategyImage.setEnabled(false);
			wayMarker.setPosition(null);
            wayPoints.clear();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onViewClick(View view, boolean isFastDoubleClick)
	{
		switch (view.getId())
		{
		case R.id.navi_start_edit:
		case R.id.navi_start_image:
			// Re-picking the start drops the old text, the start list and the marker position. A
			// fresh adapter with the two start options is set before the dropdown opens, and the
			// chosen item is handled by the listener from createItemClickListener.
			showText(startEdit, null);
			startAdapter = new ArrayAdapter<String>(NaviStartActivity.this, R.layout.strategy_inputs,
			startOptions);
			startEdit.setAdapter(startAdapter);
			startPoints.clear();
			startMarker.setPosition(null);
			startEdit.showDropDown();
			break;
		case R.id.navi_way_edit:
		case R.id.navi_way_image:
			// Mode 2 makes the next map tap, through onMapClick, set the waypoint. Nothing here
			// resets it, so later taps move the waypoint again.
			pickMode = 2;
			wayPoints.clear();
			wayMarker.setPosition(null);
			showText(wayEdit, "点击地图设置途经点");
			showToast("点击地图添加途经点");
		
			break;
		case R.id.navi_strategy_edit:
		case R.id.navi_strategy_image:
			strategyEdit.showDropDown();
			break;
		case R.id.navi_route_button:
			// Recorded before planRoute, whose location branch hands control to the location
			// listener before any route is computed.
			routeRequested = 1;
			planRoute();
			break;
		case R.id.top_bar_back:
			onBackPressed();
			break;
		default:
          break;
		}
	}
	
	private int getDriveStrategy()
	{
		// Maps the selected text to an engine constant by its position in strategyNames. Text that
		// matches none, such as an empty field before any choice, keeps DrivingDefault.
		String strategy = strategyEdit.getText().toString();
		int mode = AMapNavi.DrivingDefault;
		if (strategyNames[0].equals(strategy))
		{
			mode = AMapNavi.DrivingDefault;
		}
		else if (strategyNames[1].equals(strategy))
		{
			mode = AMapNavi.DrivingSaveMoney;
		}
		else if (strategyNames[2].equals(strategy))
		{
			mode = AMapNavi.DrivingShortDistance;
		}
		else if (strategyNames[3].equals(strategy))
		{
			mode = AMapNavi.DrivingNoExpressways;
		}
		else if (strategyNames[4].equals(strategy))
		{
			mode = AMapNavi.DrivingFastestTime;
		}
		else if (strategyNames[5].equals(strategy))
		{
			mode = AMapNavi.DrivingAvoidCongestion;
		}
		return mode;
	}
	
	private void initStrings()
	{
		Resources res = getResources();
		// The order here fixes the index mapping in getDriveStrategy: index 0 selects
		// DrivingDefault and index 5 selects DrivingAvoidCongestion.
		strategyNames = new String[]{
				res.getString(R.string.navi_strategy_speed),
				res.getString(R.string.navi_strategy_cost),
				res.getString(R.string.navi_strategy_distance),
				res.getString(R.string.navi_strategy_nohighway),
				res.getString(R.string.navi_strategy_timenojam),
				res.getString(R.string.navi_strategy_costnojam),
	    	};
		
		startOptions = new String[]{res.getString(R.string.mypoistion), res.getString(R.string.mappoistion)};
	}
	
	private void bindListeners()
	{
		startEdit.setOnClickListener(this);
		wayEdit.setOnClickListener(this);
		strategyEdit.setOnClickListener(this);
		routeButton.setOnClickListener(this);
		startImage.setOnClickListener(this);
		wayImage.setOnClickListener(this);
		strategyImage.setOnClickListener(this);
		travelModeGroup.setOnCheckedChangeListener(this);
		map.setOnMapClickListener(this);
		// Item clicks in the start dropdown go to a separate listener built with this activity,
		// not through onViewClick.
		startEdit.setOnItemClickListener(createItemClickListener());
	}
	
	private void initMarkers()
	{
		// The same shared AMapNavi instance that onResume and onPause register and remove the
		// navigation listener on.
		naviEngine = AMapNavi.getInstance(this);

		// All four markers are created without a position. Map picks and the intent below place
		// them, and clearing a pick sets their position to null.
		startMarker = map.addMarker(new MarkerOptions()
		.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start))));
		wayMarker = map.addMarker(new MarkerOptions()
    	.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.way))));
    	endMarker = map.addMarker(new MarkerOptions()
    	.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end))));
		locationMarker = map.addMarker(new MarkerOptions()
    	.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_marker))));

    	Intent intent = getIntent();
    	if (intent != null)
    	{
    		// These defaults apply when the caller omits the coordinates. The location hint may be
    		// null when KEY_LOCATION is absent.
    		double latitude = intent.getDoubleExtra(KEY_LATITUDE, 22.533838);
    		double longitude = intent.getDoubleExtra(KEY_LONGITUDE, 113.942015);
    		String location = intent.getStringExtra(KEY_LOCATION);
    		NaviLatLng coord = new NaviLatLng(latitude, longitude);
    		// The destination is set only here; no other method in this class changes endPoint or
    		// endPoints afterwards.
    		endPoints.clear();
    		endPoint = coord;
    		endPoints.add(endPoint);
    		endMarker.setPosition(new LatLng(latitude, longitude, true));
    		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10.0F));
    		// The location string is used only as a hint, so the end field's actual text stays
    		// empty.
    		endEdit.setHint(location);
    	}
		
	}
	   
    private AdapterView.OnItemClickListener createItemClickListener()
    {
    	return new StartItemClickListener(this);
    }
	private AMapNaviListener getNaviListener()
	{
		// Created on first use and then reused, so the instance removed in onPause is the same
		// object that onResume set.
		if (naviListener == null)
		{
			naviListener = new NaviEventListener(this);
		}
		return naviListener;
	}

	private void showRouteDialog()
	{
		// Created once and reused; each call reapplies the settings and shows the dialog again.
		// Being cancelable, it can be dismissed by the user before planning ends.
		if (routeDialog == null)
		{
			routeDialog = new ProgressDialog(this);
		}
		routeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		routeDialog.setIndeterminate(false);
		routeDialog.setCancelable(true);
		routeDialog.setMessage("线路规划中");
		routeDialog.show();
		
	}
	
	/**
	 * Package-visible and null-checked, so it can be called even if no route dialog was ever
	 * shown.
	 */
	final void dismissRouteDialog()
	{
		if (routeDialog != null)
		{
			routeDialog.dismiss();
		}
	}
	
	private void showLocateDialog()
	{
		if (locateDialog == null)
		{
			locateDialog = new ProgressDialog(this);
		}
		locateDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		locateDialog.setIndeterminate(false);
		locateDialog.setCancelable(true);
		locateDialog.setMessage("定位中...");
		locateDialog.show();
		
	}
	
	/**
	 * Null-checked like dismissRouteDialog; the locate dialog exists only after planRoute has
	 * taken its location branch.
	 */
	final void dismissLocateDialog()
	{
		if (locateDialog != null)
		{
			locateDialog.dismiss();
		}
	}
	
	@Override
	public void onMapClick(LatLng point)
	{
		// Map taps are ignored while pickMode is 0, which is its starting value.
		if (pickMode != 0)
		{
			onMapPicked(point);
		}
	}

}
