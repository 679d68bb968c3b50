/*
 * Shows a theme's commodities as a paged two-column staggered grid with a row of radio tabs for
 * types. initData reads the theme type, sets the title and column width, requests the product
 * types and attaches an empty CommodityAdapter. Checking a tab clears the adapter and calls
 * resetAndLoad, which restarts paging at page 1. Each page response goes through parseCommodities,
 * which appends to the adapter and advances pageIndex. Scrolling to the last item asks for the
 * next page until a short page sets noMoreData.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.jalnovo.R;
import com.jalnovo.bean.CommodityType;
import com.jalnovo.bean.SBWaterFall;
import com.jalnovo.bean.WaterfallCommodityInfo;
import com.jalnovo.e.ActionReporter;
import com.jalnovo.e.HttpClient;
import com.jalnovo.f.DisplayUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.ReloadListener;
import com.jalnovo.widget.grid.StaggeredGridView;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主题分类列表
 */
public class ThemeCatalogAct extends SwipeBackActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ReloadListener {
	private NewNormalTopBar topBar;
	private StaggeredGridView gridView;
	int pageIndex;
	/**
	 * 是否正在请求数据
	 */
	boolean loading;
	int themeType;
	RadioGroup tabGroup;
	List<CommodityType> commodityTypes;
	DataLoadingWaiter loadingWaiter;
	/**没有更多的数据*/
	private boolean noMoreData;
	int itemSpacing;
	private CommodityAdapter adapter;
	private int selectedTypeId;
	int columnWidth;

	private void parseCommodities(String jsonData) {
		com.c.a.j gson = new com.c.a.j();
		SBWaterFall pictures = gson.a(jsonData, SBWaterFall.class);
		List<WaterfallCommodityInfo> commodities = pictures.CommodityList;
		// Only the first page changes the waiter: it shows 暂无数据 when nothing came back and hides
		// the loader otherwise.
		if (pageIndex == 1) {
			if (commodities == null || commodities.size() == 0) {
				loadingWaiter.showEmpty("暂无数据");
			} else {
				loadingWaiter.hideLoading();
			}
		}
		// 12 is treated as the full page size: a page of 12 lets the next scroll ask for more,
		// while a page of 7, or none, ends paging.
		if (commodities == null || commodities.size() < 12) {
			noMoreData = true;
		}
		if (commodities != null) {
			adapter.getData().addAll(commodities);
		}
		adapter.notifyDataSetChanged();
		// pageIndex advances even for an empty page, so it always names the next page to ask for.
		pageIndex++;
	}

	public void openDetail(int commodityId) {
		Intent intent = new Intent(this, CommodityDetailAct.class);
		intent.putExtra("objectid", commodityId);
		startActivity(intent);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The check runs only when a touch scroll or fling starts, not on idle. Example: with 24
		// items loaded and position 23 last visible, loading is set and page 3 is requested, since
		// two parsed pages left pageIndex at 3.
		if(scrollState == SCROLL_STATE_FLING||scrollState==SCROLL_STATE_TOUCH_SCROLL){
			System.out.println("lastPosition="+gridView.getLastVisiblePosition()+" count"+adapter.getCount());
			if(gridView.getLastVisiblePosition()==adapter.getCount()-1&&!loading){
				loading=true;
				requestCommodities();
			}
			
		}
	}

	/**
	 * Reports a fixed pair for each of the seven theme types that initData gives titles to; any
	 * other type reports nothing.
	 */
	private void reportPageStat(int type) {
		switch (type) {
		case 1:
			ActionReporter.report(18, 19);
			break;
		case 10:
			ActionReporter.report(19, 20);
			break;
		case 17:
			ActionReporter.report(20, 21);
			break;
		case 24:
			ActionReporter.report(21, 22);
			break;
		case 31:
			ActionReporter.report(23, 24);
			break;
		case 37:
			ActionReporter.report(22, 23);
			break;
		case 44:
			ActionReporter.report(24, 25);
			break;

		default:
			break;
		}
	}

	private void requestCommodities() {
		// Once a short page has set noMoreData, nothing more is requested until resetAndLoad
		// clears it.
		if (noMoreData) {
			return;
		}
		if (pageIndex == 1) {
			loadingWaiter.showLoading();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "" + selectedTypeId);
		params.put("PageIndex", "" + pageIndex);
		// IsSub is 0 when the chosen id is the theme itself and 1 for any other type id.
		if (selectedTypeId == themeType) {
			params.put("IsSub", "0");
		} else {
			params.put("IsSub", "1");
		}
		HttpClient.request("http://service.catalog.example/api/GetFirstCommodityInfoList1/",
				params, new CommodityListCallback2(this));
	}

	/**
	 * Restarts the current type from page 1; onCheckedChanged clears the adapter before calling
	 * this, onRetry does not.
	 */
	private void resetAndLoad() {
		pageIndex = 1;
		loading = false;
		noMoreData = false;
		requestCommodities();
	}

	private void requestProductTypes() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "" + themeType);
		HttpClient.request("http://service.catalog.example/api/productType/", params, new ProductTypeCallback(
				this));
	}

	private void initTopBar() {
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
	}

	@Override
	public void onViewClick(View v, boolean isFastDoubleClick) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_theme_catalog);
		initTopBar();
		tabGroup = (RadioGroup) findViewById(R.id.act_theme_catalogue_top_sliding_rg);
		tabGroup.setOnCheckedChangeListener(this);
		gridView = (StaggeredGridView) findViewById(R.id.subject_grid_view);
		gridView.setOnItemClickListener(this);
		loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
		loadingWaiter.setOnReloadingListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		themeType = intent.getIntExtra("type", -1);
		// A missing or -1 type stops setup here, before any adapter or scroll listener is
		// attached.
		if (themeType == -1) {
			return;
		}
		// Two columns share the width left after 24dp of spacing: if dp2px(24) returned 72 on a
		// 1080-pixel screen, each column would be (1080 - 72) / 2 = 504 pixels.
		columnWidth=(screenWidth-DisplayUtil.dp2px(24))/2;
		switch (themeType) {
		case 1:
			topBar.setTitle("女士");
			break;
		case 10:
			topBar.setTitle("男士");
			break;
		case 17:
			topBar.setTitle("儿童");
			break;
		case 24:
			topBar.setTitle("生活");
			break;
		case 31:
			topBar.setTitle("交通");
			break;
		case 37:
			topBar.setTitle("风景");
			break;
		case 44:
			topBar.setTitle("美食");
			break;

		default:
			topBar.setTitle("");
			break;
		}
		itemSpacing = DisplayUtil.dp2px(10);
		loading = false;
		noMoreData = false;
		pageIndex = 1;
		requestProductTypes();
		adapter = new CommodityAdapter(this, new ArrayList<WaterfallCommodityInfo>());
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
	}

	@Override
	public void onRetry() {
		// No tabs means the type list never arrived, so it is fetched again; otherwise the current
		// type reloads from page 1.
		if (tabGroup.getChildCount() <= 0) {
			requestProductTypes();
		} else {
			resetAndLoad();
		}
	}

	@Override
	public void onLoadFinished() {
	}

	@Override
	public void hideContent() {
		// INVISIBLE keeps the grid's layout space while the waiter is shown.
		gridView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is used as an index into commodityTypes, so each tab's id must equal its
		// position there, and the list must be set before any tab is checked.
		selectedTypeId = commodityTypes.get(checkedId).CommodityTypeInfoID;
		adapter.getData().clear();
		adapter.notifyDataSetChanged();
		resetAndLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position equal to the data size has no item behind it, so such clicks are ignored.
		if (adapter.getData() == null || position == adapter.getData().size()) {
			return;
		}
		WaterfallCommodityInfo info = (WaterfallCommodityInfo) adapter.getData().get(position);
		int commodityId = info.CommodityInfoID;
		openDetail(commodityId);
	}

	@Override
	public void showContent() {
		gridView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		reportPageStat(themeType);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
}
