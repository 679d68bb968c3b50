/*
 * Lists a theme's commodities as large items in a vertical RecyclerView, paged from the same
 * commodity list endpoint as the grid screen. initData reads the theme type, sets the title and
 * item height and requests the product types. A checked tab sets selectedTypeId, empties the
 * adapter and resets paging. requestCommodities sets the loading flag; parseCommodities clears it,
 * appends the page through WaterfallAdapter.addData and advances pageIndex, and a short page sets
 * noMoreData.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.jalnovo.R;
import com.jalnovo.bean.CommodityType;
import com.jalnovo.bean.SBWaterFall;
import com.jalnovo.bean.WaterfallCommodityInfo;
import com.jalnovo.e.HttpClient;
import com.jalnovo.f.DisplayUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.ReloadListener;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 主题大图列表
 */
public class ThemelandscapeCatalogAct extends SwipeBackActivity implements RadioGroup.OnCheckedChangeListener,
		ReloadListener {
	private NewNormalTopBar topBar;
	private RecyclerView recyclerView;
	WaterfallAdapter adapter;
	int pageIndex;
	boolean loading;// 是否正在请求数据
	int themeType;
	RadioGroup tabGroup;
	List<CommodityType> commodityTypes;
	DataLoadingWaiter loadingWaiter;
	private boolean noMoreData;// 没有更多数据
	int itemSpacing;
	int itemHeight;

	/***
	 * 解析数据
	 */
	private void parseCommodities(String jsonData) {
		// loading is cleared first, even when the parse yields nothing, so a later scroll can
		// request again.
		loading = false;
		com.c.a.j gson = new com.c.a.j();
		SBWaterFall pictures = gson.a(jsonData, SBWaterFall.class);
		// A null parse result leaves pageIndex and noMoreData as they were, so the same page can
		// be asked for again.
		if (pictures != null) {
			List<WaterfallCommodityInfo> commodities = pictures.CommodityList;
			if (pageIndex == 1) {
				if (commodities == null || commodities.size() == 0) {
					loadingWaiter.showEmpty("暂无数据");
				} else {
					loadingWaiter.hideLoading();
				}
			}
			// As on the grid screen, fewer than 12 items marks the last page.
			if (commodities == null || commodities.size() < 12) {
				noMoreData = true;
			}
			adapter.addData(commodities);
			pageIndex++;
		}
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

	private void openMapDetail(String id) {
		Intent intent = new Intent(this, MapDetailAct.class);
		intent.putExtra("key_mapdetail_id", id);
		startActivity(intent);
	}

	private int selectedTypeId;

	/**
	 * 请求当前分类下的商品列表
	 */
	final void requestCommodities() {
		// Unlike the grid screen, this method guards on and sets loading itself. It stays true
		// until a response is parsed or resetAndLoad clears it.
		if (noMoreData || loading) {
			return;
		}
		loading = true;
		if (pageIndex == 1) {
			loadingWaiter.showLoading();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "" + selectedTypeId);
		params.put("PageIndex", "" + pageIndex);
		// IsSub is 0 when the theme itself is selected and 1 for a sub type.
		if (selectedTypeId == themeType) {
			params.put("IsSub", "0");
		} else {
			params.put("IsSub", "1");
		}
		HttpClient.request("http://service.catalog.example/api/GetFirstCommodityInfoList1/",
				params, new WaterfallListCallback(this));
	}

	/**
	 * Clearing loading here lets the new request pass the guard even while an earlier one is still
	 * pending.
	 */
	private void resetAndLoad() {
		pageIndex = 1;
		loading = false;
		noMoreData = false;
		requestCommodities();
	}

	/**
	 * 请求主题的分类列表
	 */
	private void requestProductTypes() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "" + themeType);
		HttpClient.request("http://service.catalog.example/api/productType/", params, new LandscapeTypeCallback(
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

	LinearLayoutManager layoutManager;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_theme_landscape_catalog);
		initTopBar();
		tabGroup = (RadioGroup) findViewById(R.id.act_theme_catalogue_top_sliding_rg);
		tabGroup.setOnCheckedChangeListener(this);
		recyclerView = (RecyclerView) findViewById(R.id.frag_map_recycler);
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setOnScrollListener(new LandscapeScrollListener(this));
		adapter = new WaterfallAdapter(this);
		recyclerView.setAdapter(adapter);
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
		// A missing type stops setup before any request, so the list stays empty.
		if (themeType == -1) {
			return;
		}
		// Item height is a fixed fraction of the width left after 8dp on each side: if dp2px(8)
		// returned 24 on a 1080-pixel screen, (1080 - 48) * 0.61333 = 632.96, which the cast
		// truncates to 632.
		itemHeight =(int) ((screenWidth - DisplayUtil.dp2px(8) * 2) * 0.6133333333333333);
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
		// No commodities are requested here; onCheckedChanged and onRetry start them through
		// resetAndLoad.
		requestProductTypes();
	}
	
	@Override
	public void onLoadFinished() {
	}

	@Override
	public void hideContent() {
		recyclerView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId indexes commodityTypes directly, so tab ids must match list positions.
		selectedTypeId = commodityTypes.get(checkedId).CommodityTypeInfoID;
		// 清除原有数据并更新
		adapter.notifyItemsRemoved(0, adapter.getDataCount());
		adapter.getData().clear();
		resetAndLoad();
	}

	@Override
	public void showContent() {
		recyclerView.setVisibility(View.VISIBLE);
	}
}
