/*
 * Shows one theme's commodities as a vertical list that loads page by page, with a row of sub-type
 * radio buttons above it. The theme id comes from the launching intent under KEY_TYPE. initData
 * sets the title and fetches the theme's sub-types. One radio button is built per sub-type, after
 * an added "全部" entry, and the first button is checked. Each check resets paging and requests page
 * 1 for the chosen type id, and scrolling to the last row requests the next page. Responses are
 * appended to the adapter, and the loading waiter shows loading, empty or failed states for page 1
 * only.
 */
package com.jalnovo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.CommodityType;
import com.jalnovo.bean.SBWaterFall;
import com.jalnovo.bean.WaterfallCommodityInfo;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主题风景列表目录
 * 
 */
public class ThemelandscapeCatalogAct extends BaseActvity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		DataLoadingWaiter.OnReloadingListener {

	/** 主题风景类型 **/
	// 女士
	public static final int THEME_TYPE_WOMEN = 1;
	// 儿童
	public static final int THEME_TYPE_CHILD = 17;
	// 男士
	public static final int THEME_TYPE_MEN = 10;
	// 生活
	public static final int THEME_TYPE_LIFE = 24;
	// 交通
	public static final int THEME_TYPE_TRAFFIC = 31;
	// 风景
	public static final int THEME_TYPE_LANGDSPAN = 37;
	// 美食
	public static final int THEME_TYPE_FOOD = 44;

	/**
	 * Intent extra key for one of the THEME_TYPE_ values; a missing extra reads as -1, and then
	 * initData sets no title and loads nothing.
	 */
	public static final String KEY_TYPE = "type";
	
	private NewNormalTopBar topBar;
	/**
	 * Theme id from the intent; it is also the id given to the "全部" entry, which is how the IsSub
	 * parameter is chosen.
	 */
	private int currentThemeType;
	/**
	 * Id of the sub-type whose list is shown, taken from the checked radio button.
	 */
	private int currentTypeId;
	private RecyclerView rv;
	private MapAdapter adapter;
	/**
	 * Set while a page request is in flight so scroll events cannot start a second one.
	 */
	private boolean isLoadingMore;
	/**
	 * Set once a short page arrives; after that no further pages are requested until a reload
	 * clears it.
	 */
	private boolean isNotMoreData;
	/**
	 * Index of the next page to request, starting at 1 and advanced only after a page is parsed.
	 */
	private int page;
	private RadioGroup rg;

	/**
	 * Server sub-types with the "全部" entry at index 0; each radio button's id equals its index
	 * here.
	 */
	private List<CommodityType> typeDatas;

	private int padding;

	private DataLoadingWaiter loadingState;
	private LinearLayoutManager layoutManager;
	/**
	 * Row height in pixels, computed in initData and applied to every row by the view holder.
	 */
	private int itemHeight;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_theme_landscape_catalog);
		initTopbar();
		rg = (RadioGroup) findViewById(R.id.act_theme_catalogue_top_sliding_rg);
		rg.setOnCheckedChangeListener(this);

		rv = (RecyclerView) findViewById(R.id.frag_map_recycler);
		layoutManager = new LinearLayoutManager(ThemelandscapeCatalogAct.this,
				LinearLayoutManager.VERTICAL, false);
		rv.setLayoutManager(layoutManager);
		// Asks for the next page only while scrolling downward with the last item visible: with 24
		// items loaded, a last visible position of 23 triggers it.
		rv.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int lastVisibleItem = layoutManager
						.findLastVisibleItemPosition();
				int totalItemCount = layoutManager.getItemCount();
				if (lastVisibleItem >= totalItemCount - 1 && dy > 0
						&& !isLoadingMore) {
					getSearchForNetByTypeId();
				}
			}
		});

		adapter = new MapAdapter();
		rv.setAdapter(adapter);

		loadingState = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
		loadingState.setOnReloadingListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			currentThemeType = intent.getIntExtra(KEY_TYPE, -1);
			if (currentThemeType != -1) {
				// Screen width less two 8dp margins, times 0.6133…: if windowWidth is 1080 and
				// dip2px(8) returns 24, the height is (1080 − 48) × 0.6133 ≈ 632 px after
				// truncation.
				itemHeight = (int) ((windowWidth - MyUtils.dip2px(8) * 2) * 0.6133333333333333);
				// 设置标题
				String title = "";
				switch (currentThemeType) {
				case THEME_TYPE_CHILD:
					title = "儿童";
					break;
				case THEME_TYPE_FOOD:
					title = "美食";
					break;
				case THEME_TYPE_LANGDSPAN:
					title = "风景";
					break;
				case THEME_TYPE_LIFE:
					title = "生活";
					break;
				case THEME_TYPE_MEN:
					title = "男士";
					break;
				case THEME_TYPE_TRAFFIC:
					title = "交通";
					break;
				case THEME_TYPE_WOMEN:
					title = "女士";
					break;
				default:
					break;
				}
				// An id matching no case falls through to default and leaves the title empty.
				topBar.setTitle(title);

				padding = MyUtils.dip2px(10);
				isLoadingMore = false;
				isNotMoreData = false;
				page = 1;
				// Paging begins only after the sub-types arrive and the first radio button is
				// checked.
				getChildTypesForNet();
			}
		}

	}

	/**
	 * 通过网络请求 请求数据列表
	 */
	private void getSearchForNetByTypeId() {
		if (!isNotMoreData && !isLoadingMore) {
			isLoadingMore = true;
			// Only the first page shows the full loading state; later pages load behind the
			// visible list.
			if (page == 1) {
				loadingState.showLoadingState();
			}

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", "" + currentTypeId);
			map.put("PageIndex", "" + page);
			// The "全部" entry carries the theme's own id, so it sends IsSub "0"; any real sub-type
			// sends "1".
			if (currentTypeId == currentThemeType) {
				map.put("IsSub", "0");
			} else {
				map.put("IsSub", "1");
			}
			// Captured so that a response arriving after the user picks another type, or after
			// paging has moved on, is dropped instead of being appended to the wrong list.
			final int requestTypeId = currentTypeId;
			final int requestPage = page;
			HttpManager
					.sendPostRequestByCallBack(
							"http://service.shop.example/api/GetFirstCommodityInfoList/", map,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									// A stale response leaves isLoadingMore alone, because that
									// flag now belongs to the newer request.
									if (requestTypeId != currentTypeId || requestPage != page) {
										return;
									}
									String result = responseInfo.result;
									LogUtils.d(result);
									if (!TextUtils.isEmpty(result)) {
										processSearchDataByKeyword(result);
									}
									// isLoadingMore is cleared once this request has finished,
									// so scrolling can request the next page again.
									isLoadingMore = false;
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									LogUtils.e(msg);
									if (requestTypeId != currentTypeId || requestPage != page) {
										return;
									}
									isLoadingMore = false;
									if (page == 1) {
										loadingState.showLoadFailedState();
									}
								}
							});
		}

	}

	/**
	 * Parses one page, sets the page-1 state, appends the items and advances page; a null parse
	 * result leaves page unchanged.
	 */
	private void processSearchDataByKeyword(String json) {

		Gson g = new Gson();
		SBWaterFall sb = g.fromJson(json, SBWaterFall.class);
		if (sb != null) {

			List<WaterfallCommodityInfo> tempDatas = sb.CommodityList;
			if (page == 1) {
				if (tempDatas == null || tempDatas.size() == 0) {
					loadingState.showCustomState("暂无数据");
				} else {
					loadingState.showLoadSuccessState();
				}
			}

			// A page with fewer than 12 items is treated as the last one: 7 items sets
			// isNotMoreData, while exactly 12 keeps paging.
			if (tempDatas == null || tempDatas.size() < 12) {
				isNotMoreData = true;
			}
			if (tempDatas != null) {
				adapter.addData(tempDatas);
			}
			page++;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId works as a list index because each radio button's id was set to its position
		// in typeDatas.
		CommodityType commodityType = typeDatas.get(checkedId);
		currentTypeId = commodityType.CommodityTypeInfoID;
		// 重新加载列表
		adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
		// The list is emptied before page 1 of the new type is requested, so the two types' items
		// never mix.
		adapter.getDatas().clear();
		reloadCatalogData();
	}

	private void reloadCatalogData() {
		page = 1;
		isLoadingMore = false;
		isNotMoreData = false;
		getSearchForNetByTypeId();
	}

	/**
	 * 跳转至娱游详情界面
	 */
	private void toMapDetailAct(String id) {
		Intent intent = new Intent(ThemelandscapeCatalogAct.this,
				MapDetailAct.class);
		intent.putExtra("key_mapdetail_id", id);
		startActivity(intent);
	}

	/**
	 * Fetches the theme's sub-types and turns them into radio buttons; nothing is built if the
	 * response parses to null.
	 */
	private void getChildTypesForNet() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", "" + currentThemeType);
		HttpManager.sendPostRequest("http://service.shop.example/api/productType/", params,
				new HttpManager.JsonResult() {
					@Override
					public void onSuccess(String jsonStr) {
						Gson g = new Gson();
						typeDatas = g.fromJson(jsonStr,
								new TypeToken<List<CommodityType>>() {
								}.getType());

						if (typeDatas != null) {
							// 在子类型前插入"全部"选项
							CommodityType allComm = new CommodityType();
							allComm.CommodityTypeInfoID = currentThemeType;
							allComm.CommodityTypeName = "全部";
							allComm.ParentTypeInfoID = currentThemeType;
							// Inserted first so it gets id 0 and is checked by default; its id
							// equals currentThemeType, so its requests send IsSub "0".
							typeDatas.add(0, allComm);

							for (int i = 0; i < typeDatas.size(); i++) {
								CommodityType t = typeDatas.get(i);
								RadioButton radioButton = (RadioButton) View
										.inflate(ThemelandscapeCatalogAct.this,
												R.layout.temp_rb_child, null);
								radioButton.setText(t.CommodityTypeName);
								// The id is the index so onCheckedChanged can look the type up
								// directly.
								radioButton.setId(i);
								radioButton.setPadding(padding, 0, padding, 0);
								rg.addView(radioButton, ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.MATCH_PARENT);
							}
							((RadioButton) rg.getChildAt(0)).setChecked(true);
						}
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

	class MapAdapter extends RecyclerView.Adapter<MapItemViewHolder> {
		// 列表项目集合
		private List<WaterfallCommodityInfo> datas;

		public MapAdapter() {
			datas = new ArrayList<WaterfallCommodityInfo>();
		}

		// 添加数据
		public void addData(List<WaterfallCommodityInfo> tdatas) {
			datas.addAll(tdatas);
			// Range starts where the new items begin: with 12 items held and 12 added, size is 24
			// and the insert covers positions 12 to 23.
			adapter.notifyItemRangeInserted(datas.size() - tdatas.size(),
					tdatas.size());
		}

		public List<WaterfallCommodityInfo> getDatas() {
			return datas;
		}

		@Override
		public void onBindViewHolder(MapItemViewHolder vh, int position) {
			vh.setData(datas.get(position));
		}

		@Override
		public MapItemViewHolder onCreateViewHolder(ViewGroup viewGroup,
				int position) {
			View view = View.inflate(ThemelandscapeCatalogAct.this,
					R.layout.list_item_map, null);
			return new MapItemViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return datas.size();
		}
	}

	class MapItemViewHolder extends RecyclerView.ViewHolder {

		public View bgRl;
		public TextView tvTitle;
		public TextView tvTime;
		public TextView tvCollect;
		public TextView tvClickCount;

		public MapItemViewHolder(View view) {
			super(view);
			bgRl = view.findViewById(R.id.map_list_item_rl);
			ViewGroup.LayoutParams params = bgRl.getLayoutParams();
			// Each row takes the precomputed itemHeight; holders are created only once data
			// arrives, which is after initData has set it.
			params.height = itemHeight;
			bgRl.setLayoutParams(params);

			tvTitle = (TextView) view.findViewById(R.id.map_list_item_title_tv);
			tvTime = (TextView) view.findViewById(R.id.map_list_item_time_tv);
			tvCollect = (TextView) view
					.findViewById(R.id.map_list_item_collect_tv);
			tvClickCount = (TextView) view
					.findViewById(R.id.map_list_item_click_count_tv);

		}

		@SuppressLint("ResourceAsColor")
		public void setData(final WaterfallCommodityInfo t) {
			bgRl.setBackgroundColor(getResources().getColor(android.R.color.white));
			BitmapManager.display(bgRl, t.ImagePath);
			tvTitle.setText(t.CommodityName);
			tvClickCount.setText(t.ClickCount);
			tvCollect.setText(t.CollectionCount);
			bgRl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the detail screen with the commodity id passed as a string.
					toMapDetailAct("" + t.CommodityInfoID);
				}
			});
		}

	}

	/**
	 * 
	 * 初始化topbar
	 */
	private void initTopbar() {
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
	}

	@Override
	public void reloadData() {
		// The waiter's retry reloads page 1 for the currently selected type.
		reloadCatalogData();
	}

	@Override
	public void onLoadingData() {
		// The list stays hidden while the waiter shows loading and becomes visible again on
		// success.
		rv.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadindSuccess() {
		rv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadindFailed() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts page analytics under this screen's name; onPause ends it with the same name.
		MobclickAgent
				.onPageStart(MyUtils
						.getString(R.string.mobclick_act_theme_landscape_catalog));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyUtils
				.getString(R.string.mobclick_act_theme_landscape_catalog));
	}
}
