/*
 * Shows the commodities of one theme, chosen by an int passed in the Intent, as a two-column
 * staggered grid with a row of sub-category radio buttons above it. initData sets the title and
 * requests the theme's child types. When they arrive, one button is built per type, with a
 * synthetic "全部" (all) entry first. Checking that first button fires onCheckedChanged, which
 * clears the grid and loads page 1. Scrolling to the last item then loads further pages. The
 * network callbacks and scroll handler share page, isLoadingMore, isNotMoreData and currentTypeId,
 * and late responses are dropped by comparing the type id and page they captured.
 */
package com.jalnovo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.etsy.android.grid.StaggeredGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**分类主题页*/
public class ThemeCatalogAct extends BaseActvity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, DataLoadingWaiter.OnReloadingListener {

	/**
	 * Intent extra read in initData with a default of -1, which means no theme was passed.
	 */
	public static final String KEY_TYPE = "type";
	
	/**
	 * initData's switch matches these values to pick the title. Any other value leaves the title
	 * empty but still loads data.
	 */
	public static final int THEME_TYPE_WOMEN = 1;//女士
	public static final int THEME_TYPE_MEN = 10;//男士
	public static final int THEME_TYPE_CHILD = 17;//儿童
	public static final int THEME_TYPE_LIFE = 24;//生活
	public static final int THEME_TYPE_TRAFFIC = 31;//交通
	public static final int THEME_TYPE_LANGDSPAN = 37;//风景
	public static final int THEME_TYPE_FOOD = 44;//美食

	
	private NewNormalTopBar topBar;
	private RadioGroup rg;
	private StaggeredGridView sgv;
	private KeywordSearchAdapter adapter;
	/**
	 * Child types returned by the server, with the synthetic "all" entry at index 0. Radio button
	 * ids equal list indexes, so onCheckedChanged uses checkedId directly as an index.
	 */
	private List<CommodityType> typeDatas;
	private int currentType;//主题类型
	/**
	 * Pixel width of one grid column, used to scale item images.
	 */
	private int columnWidth;
	private int padding;
	/**
	 * Index of the next page to request. It starts at 1 and is advanced only after a response has
	 * been parsed.
	 */
	private int page;
	/**
	 * Stops the scroll handler from starting a second request while one is in flight. It is
	 * cleared when a current response succeeds or fails.
	 */
	private boolean isLoadingMore;
	/**
	 * Set once a page returns fewer than 12 items, which blocks further requests until
	 * reloadCatalogData resets it.
	 */
	private boolean isNotMoreData;
	/**
	 * Id of the selected sub-category. It equals currentType when "all" is selected.
	 */
	private int currentTypeId;//当前选中的类型
	private DataLoadingWaiter loadingState;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_theme_catalog);
		// Must follow setContentView, because initTopbar looks up the top bar view.
		initTopbar();

		rg = (RadioGroup) findViewById(R.id.act_theme_catalogue_top_sliding_rg);
		rg.setOnCheckedChangeListener(this);

		sgv = (StaggeredGridView) findViewById(R.id.subject_grid_view);
		sgv.setOnItemClickListener(this);

		loadingState = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
		loadingState.setOnReloadingListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			currentType = intent.getIntExtra(KEY_TYPE, -1);

			//如果没有类型不做任何处理
			if (currentType != -1) {
				// Width minus 24dp, split over two columns. For example, 1080px with 24dp = 72px
				// gives (1080 - 72) / 2 = 504px.
				columnWidth = (windowWidth - MyUtils.dip2px(24)) / 2;

				//动态显示标题
				String title = "";
				switch (currentType) {
				case THEME_TYPE_WOMEN://女士
					title = "女士";
					break;
				case THEME_TYPE_MEN://男士
					title = "男士";
					break;
				case THEME_TYPE_CHILD://儿童
					title = "儿童";
					break;
				case THEME_TYPE_LIFE://生活
					title = "生活";
					break;
				case THEME_TYPE_TRAFFIC://交通
					title = "交通";
					break;
				case THEME_TYPE_LANGDSPAN://风景
					title = "风景";
					break;
				case THEME_TYPE_FOOD://美食
					title = "美食";
					break;
				}

				topBar.setTitle(title);

				// Horizontal padding for the radio buttons built later in the child-type callback.
				padding = MyUtils.dip2px(10);

				isLoadingMore = false;

				isNotMoreData = false;

				page = 1;//默认从第一页刷起。
				// The adapter created below must exist before this response arrives, because
				// checking the first button runs onCheckedChanged, which uses the adapter.
				getChildTypesForNet();

				//设置关键字查询数据源
				adapter = new KeywordSearchAdapter(new ArrayList<WaterfallCommodityInfo>());
				sgv.setAdapter(adapter);

				sgv.setOnScrollListener(this);
			}
		}
	}

	//----------------------------顶部RadioButton----------------------------
	private void getChildTypesForNet() {
		//先获取主题一级目录
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", "" + currentType);
		HttpManager.sendPostRequest("http://service.app.example/api/productType/", params, new HttpManager.JsonResult() {

			@Override
			public void onSuccess(String jsonStr) {
				Gson g = new Gson();

				typeDatas = g.fromJson(jsonStr, new TypeToken<List<CommodityType>>() {
				}.getType());

				// A null or empty list builds no buttons, so no commodity request is ever made.
				if (typeDatas != null && typeDatas.size() > 0) {

					CommodityType allComm = new CommodityType();
					// Using the theme's own id makes currentTypeId equal currentType, which the
					// list request treats as "include subcategories".
					allComm.CommodityTypeInfoID = currentType;//上级类型id也设置成自己
					allComm.CommodityTypeName = "全部";
					allComm.ParentTypeInfoID = currentType;
					typeDatas.add(0, allComm);

					for (int i = 0; i < typeDatas.size(); i++) {
						CommodityType t = typeDatas.get(i);
						RadioButton rb = (RadioButton) View.inflate(ThemeCatalogAct.this, R.layout.temp_rb_child, null);
						rb.setText(t.CommodityTypeName);
						// The id is the list index. After the loop, checking child 0 selects "all"
						// and starts the first load.
						rb.setId(i);
						rb.setPadding(padding, 0, padding, 0);
						// -2 and -1 are WRAP_CONTENT and MATCH_PARENT.
						rg.addView(rb, -2, -1);
					}

					((RadioButton) rg.getChildAt(0)).setChecked(true);
				}

			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		CommodityType commodityType = typeDatas.get(checkedId);
		currentTypeId = commodityType.CommodityTypeInfoID;

		// The old category's items are cleared at once, so they never mix with the new category's
		// pages.
		adapter.getDatas().clear();
		adapter.notifyDataSetChanged();

		reloadCatalogData();
	}

	/**刷新数据*/
	private void reloadCatalogData() {
		//获取屏数据并显示。
		page = 1;
		// Resetting both flags lets the new category load, even if the previous one had run out of
		// pages.
		isLoadingMore = false;
		isNotMoreData = false;

		getSearchForNetByTypeId();
	}

	/**
	 * 加载主题目录中的数据。
	 */
	private void getSearchForNetByTypeId() {

		/**
		 *id，pageindex,issub三个参数
		 *其中id是选中的主题或者id ，pageindex是页数（从1开始），issub是是否包含子类
		 *（0是包含子类，1是不包含子类。默认0）
		 * */
		if (!isNotMoreData) {
			// Only the first page switches the whole screen to the loading indicator. Later pages
			// load silently.
			if (page == 1) {
				loadingState.showLoadingState();
			}

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", "" + currentTypeId);
			map.put("PageIndex", "" + page);
			// Per the parameter note above, "all" asks for subcategories, while a specific child
			// does not.
			if (currentTypeId == currentType) {
				map.put("IsSub", "0");
			} else {
				map.put("IsSub", "1");
			}

			// Captured so a late response can be recognised. For example, if page 2 of type A is
			// pending and the user picks B, the values become B and 1, and A's reply is ignored.
			final int requestTypeId = currentTypeId;
			final int requestPage = page;
			HttpManager.sendPostRequestByCallBack("http://service.app.example/api/GetFirstCommodityInfoList/", map, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (requestTypeId != currentTypeId || requestPage != page) {
						return;
					}
					String result = responseInfo.result;
					LogUtils.d(result);
					if (!TextUtils.isEmpty(result)) {
						processSearchDataByKeyword(result);
					}
					// An empty result leaves page unchanged, so the next scroll requests the same
					// page again.
					isLoadingMore = false;
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.e(msg);
					if (requestTypeId != currentTypeId || requestPage != page) {
						return;
					}
					isLoadingMore = false;
					// Failures on later pages show nothing. page is not advanced, so scrolling
					// retries that page.
					if (page == 1) {
						loadingState.showLoadFailedState();
					}
				}
			});
		}
	}

	/**解析商品列表数据并追加到适配器*/
	private void processSearchDataByKeyword(String jsonStr) {
		Gson g = new Gson();
		SBWaterFall sb = g.fromJson(jsonStr, SBWaterFall.class);
		List<WaterfallCommodityInfo> tempDatas = sb.CommodityList;

		// page is still the requested page here, because it is incremented only at the end of this
		// method.
		if (page == 1) {
			if (tempDatas != null && tempDatas.size() != 0) {
				loadingState.showLoadSuccessState();
			} else {
				loadingState.showCustomState("暂无数据");
			}
		}

		//不足一页(12条)说明没有更多数据
		if (tempDatas == null || tempDatas.size() < 12) {
			// For example, a reply of 7 items sets this, while exactly 12 allows another request.
			isNotMoreData = true;
		}

		if (tempDatas != null) {
			adapter.getDatas().addAll(tempDatas);
		}
		adapter.notifyDataSetChanged();

		// Incrementing after processing means the next scroll asks for the following page.
		page++;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards a click whose position equals the list size, which has no item.
		if (adapter.getDatas() != null && position != adapter.getDatas().size()) {
			toProductsDetailAct(adapter.getDatas().get(position).CommodityInfoID);
		}
	}

	/**适配器*/
	class KeywordSearchAdapter extends BaseAdapter {

		/**
		 * Overwritten on every getView call and only read within it.
		 */
		private WaterfallCommodityInfo waterfallCommodityInfo;
		private List<WaterfallCommodityInfo> datas;

		public KeywordSearchAdapter(List<WaterfallCommodityInfo> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		public List<WaterfallCommodityInfo> getDatas() {
			return datas;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the item. onItemClick reads the list directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			KeywordSearchViewHolder vh = null;
			// Only RelativeLayout views are reused, since only those carry a view holder tag.
			if (convertView == null || !(convertView instanceof RelativeLayout)) {
				convertView = View.inflate(ThemeCatalogAct.this, R.layout.subject_pubu_item, null);

				vh = new KeywordSearchViewHolder();
				vh.img = (ImageView) convertView.findViewById(R.id.subject_pubu_img);
				vh.tvMovieTitle = (TextView) convertView.findViewById(R.id.subject_pubu_movie_title);
				vh.tvMoviewDesc = (TextView) convertView.findViewById(R.id.subject_pubu_movie_desc);
				vh.tvShouchang = (TextView) convertView.findViewById(R.id.subject_pubu_shouchang);
				vh.tvLiuLang = (TextView) convertView.findViewById(R.id.subject_pubu_liulang);
				convertView.setTag(vh);
			} else {
				vh = (KeywordSearchViewHolder) convertView.getTag();
			}

			waterfallCommodityInfo = datas.get(position);

			//设置ImageView高宽
			if (waterfallCommodityInfo.Width > 0) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.img.getLayoutParams();
				// The image keeps its aspect ratio at the column width. A 400×600 image in a 504px
				// column gets 600 * 504 / 400 = 756px. Items with a width of 0 are skipped, which
				// avoids dividing by zero.
				params.height = (waterfallCommodityInfo.Height * columnWidth / waterfallCommodityInfo.Width);
				params.width = columnWidth;
				vh.img.setLayoutParams(params);
			}

			// The tag holds the URL last shown in this recycled view. A matching URL skips
			// reloading the same image.
			String tagImgUrl = (String) vh.img.getTag();
			String imgUrl = waterfallCommodityInfo.ImagePath;

			//防止图片重新加载
			if (tagImgUrl == null || !tagImgUrl.equals(imgUrl)) {
				BitmapManager.displayImageView(vh.img, imgUrl);
			}
			vh.img.setTag(imgUrl);

			//设置文字
			vh.tvMovieTitle.setText(waterfallCommodityInfo.CommodityName);

			vh.tvMoviewDesc.setText(waterfallCommodityInfo.Introduction);

			vh.tvLiuLang.setText(waterfallCommodityInfo.ClickCount);

			vh.tvShouchang.setText(waterfallCommodityInfo.CollectionCount);

			return convertView;
		}

	}

	//viewholder
	static class KeywordSearchViewHolder {
		ImageView img;
		TextView tvMovieTitle;
		TextView tvMoviewDesc;
		TextView tvShouchang;
		TextView tvLiuLang;

		View view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			onBackPressed();
			break;

		}
	}

	/**
	 * 点击item后到达商品详细页去
	 * */
	public void toProductsDetailAct(int objectID) {
		Intent intent = new Intent(this, CommodityDetailAct.class);
		// The detail screen reads the commodity id under the "objectid" key.
		intent.putExtra("objectid", objectID);
		startActivity(intent);
	}

	private void initTopbar() {
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);
	}

	//---------监听滑动方式加载下一页------------
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		//当处于滚动/自由滚动时
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			System.out.println("lastPosition=" + sgv.getLastVisiblePosition() + " count" + adapter.getCount());
			// Only touch scrolls and flings count, and only when the last adapter item is visible.
			// getSearchForNetByTypeId itself returns early once isNotMoreData is set.
			if (sgv.getLastVisiblePosition() == (adapter.getCount() - 1)) {
				if (!isLoadingMore) {
					isLoadingMore = true;
					getSearchForNetByTypeId();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void reloadData() {
		// The retry action from the loading view restarts the current category from page 1.
		reloadCatalogData();
	}

	@Override
	public void onLoadingData() {
		// The grid is hidden while the first page loads and shown again on success.
		sgv.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadindSuccess() {
		sgv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadindFailed() {
		//DO NOTHING
	}

	@Override
	protected void onResume() {
		// The onPageStart call here is paired with onPageEnd in onPause, so each visible period is
		// recorded once.
		super.onResume();
		//友盟统计Activity
		MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_act_theme_catalog));
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计Activity
		MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_act_theme_catalog));
	}

}
