package com.jalnovo.activity.search;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.base.BaseListAct;
import com.jalnovo.bean.PageInfoBean;
import com.jalnovo.bean.search.SameOfMABResultBean;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.view.CommodityShopItemView;
import com.jalnovo.widget.view.SameOfMRsearchView;

import java.util.List;
import java.util.Map;

/** 搜索结果 */
public class SearchResultDetailAct extends
		BaseListAct<SameOfMABResultBean.DataEntity.DatasEntity> {

	private int type;
	private String title;
	private String url;
	private int itemLayout;

	private String typeName;

	private TextView countView;
	String keyword = null;
	private int loadedCount = 0;
	private int totalCount = 0;

	@Override
	protected View createHeaderView(ViewGroup parent) {
		View view = View.inflate(this, R.layout.head_of_search_item, null);
		TextView title = (TextView) view.findViewById(R.id.search_recommend_title1);
		countView = (TextView) view.findViewById(R.id.search_recommend_num);
		TextView more = (TextView) view.findViewById(R.id.search_recommend_more);
		View divider = view.findViewById(R.id.dimens_line);
		countView.setVisibility(View.VISIBLE);
		title.setText("相关" + typeName);
		title.setPadding(MyUtils.dp2px(5), 0, 0, 0);
		more.setVisibility(View.INVISIBLE);
		if (type == 16) {// 商品
			divider.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider
					.getLayoutParams();
			params.setMargins(0, MyUtils.dp2px(10), 0, 0);
			divider.setLayoutParams(params);
		} else {
			divider.setVisibility(View.GONE);
		}
		return view;
	}

	private void bindBrandItem(View view, int position, String brandName,
			int firndId, String imageUrl, int count, int totlCount) {
		TextView brand_name = (TextView) view.findViewById(R.id.brand_name);
		TextView intro = (TextView) view.findViewById(R.id.intro);
		ImageView brand_icon = (ImageView) view.findViewById(R.id.brand_icon);
		View dimensLine = view.findViewById(R.id.view_temp);
		
		if(position == totlCount-1){
			dimensLine.setVisibility(View.GONE);
		}else{
			dimensLine.setVisibility(View.VISIBLE);
		}
		
		BitmapManager.display(brand_icon, imageUrl);

		brand_name.setText(brandName);
		intro.setVisibility(View.VISIBLE);
		intro.setText(count + "件商品");
		view.setOnClickListener(new BrandClickListener(this, firndId));
	}

	@Override
	protected List<SameOfMABResultBean.DataEntity.DatasEntity> parseList(
			Gson gson, String resp, int page, boolean isRefresh) {
		SameOfMABResultBean bean = gson.fromJson(resp,
				SameOfMABResultBean.class);
		if (bean.Data != null) {
			LogUtils.log(resp);
			if (bean.Data != null && bean.Data.Datas != null) {
				loadedCount += bean.Data.Datas.size();
				totalCount = bean.Data.Counts == 0 ? loadedCount
						: bean.Data.Counts;
				countView.setText(totalCount + "");
			}
			return bean.Data.Datas;
		}
		return null;
	}

	@Override
	protected void initRefresh(SwipeRefreshLayout refreshLayout,
			RecyclerView recyclerView, TextView nothing, DataLoadingWaiter lw) {
		refreshLayout.setEnabled(false);
		refreshLayout.setOnRefreshListener(null);
	}

	@Override
	protected void bindItem(SameOfMABResultBean.DataEntity.DatasEntity bean,
			int position, View view) {
		switch (type) {
		case 1:
			SameOfMRsearchView movieItem = (SameOfMRsearchView) view
					.findViewById(R.id.list_item_search_result_movie_item);
			movieItem.bindData(bean.FilmImagePath, bean.FilmName,
					bean.ActorNameList, bean.ReleaseDay,
					bean.CommodityCount + "", 1, bean.ProductionInfoID,
					position, loadedCount, this);
			break;

		case 4:
			SameOfMRsearchView sameOfView = (SameOfMRsearchView) view
					.findViewById(R.id.list_item_search_result_movie_item);
			sameOfView.bindData(bean.ActorImagePath, bean.ActorName,
					bean.ProductionList, bean.ActorArea, bean.CommodityCount
							+ "", 2, bean.ActorInfoID, position, loadedCount,
					this);
			break;
		case 8:
			bindBrandItem(view, position, bean.Name, bean.BrandConfigInfoID,
					bean.BrandImagePath, bean.CommodityCount, loadedCount);
			break;
		case 16:
			CommodityShopItemView leftView = (CommodityShopItemView) view
					.findViewById(R.id.left_commodity);
			leftView.bindCommodity(bean.CommodityInfoID, bean.CommodityName,
					bean.Currency, bean.MarketPrice, bean.Price,
					bean.ImagePath, position);
			break;
		default:
			break;
		}
	}

	@Override
	protected PageInfoBean getPageInfo(Intent intent) {
		keyword = intent.getStringExtra("k");
		type = intent.getIntExtra("kt", 0);
		title = "\"" + keyword + "\"相关";
		switch (type) {
		case 1:
			url = "http://service.shop.example/api//app/serach/gethotfilmlistbykey";
			title += "影视";
			typeName = "影视";
			itemLayout = R.layout.list_item_search_result_movie_actor;
			break;
		case 4:
			url = "http://service.shop.example/api//app/serach/gethotactorlistbykey";
			title += "演员";
			typeName = "演员";
			itemLayout = R.layout.list_item_search_result_movie_actor;
			break;
		case 8:
			url = "http://service.shop.example/api//app/serach/gethotbrandlistbykey";
			title += "品牌";
			typeName = "品牌";
			itemLayout = R.layout.list_item_search_result_brand;
			break;
		case 16:
			url = "http://service.shop.example/api//app/serach/gethotcommoditylistbykey";
			title += "商品";
			typeName = "商品";
			itemLayout = R.layout.list_item_search_result_commodity;
			return new CommodityListFetcher(this, url, title, true,
					new GridLayoutManager(this, 2));
		}
		return new SearchListFetcher(this, url, title, true);
	}

	@Override
	protected int getLayoutId() {
		return itemLayout;
	}

	@Override
	protected void onResume() {
		super.onResume();
		switch (type) {
		case 1:
			ActionReporter.report(85, 109);
			break;
		case 4:
			ActionReporter.report(86, 108);
			break;
		case 8:
			ActionReporter.report(88, 110);
			break;
		case 16:
			ActionReporter.report(87, 111);
			break;
		}
	}

	/**
	 * 打开品牌详情
	 */
	static class BrandClickListener implements View.OnClickListener {
		private SearchResultDetailAct act;
		private int brandId;

		BrandClickListener(SearchResultDetailAct act, int brandId) {
			this.act = act;
			this.brandId = brandId;
		}

		@Override
		public void onClick(View v) {
			SkipPageManager.toBrandStory(act, brandId);
		}
	}

	/**
	 * 按关键字分页搜索, JSON请求, 关键字放在Key中
	 */
	class SearchListFetcher extends PageInfoBean {
		SearchListFetcher(SearchResultDetailAct act, String url, String title, boolean isJsonRequest) {
			super(url, title, isJsonRequest);
		}

		SearchListFetcher(SearchResultDetailAct act, String url, String title, boolean isJsonRequest,
				RecyclerView.LayoutManager layoutManager) {
			super(url, title, isJsonRequest, layoutManager);
		}

		@Override
		public Map<String, Object> getRequestParams(int pageIndex, int pageSize) {
			Map<String, Object> params = super.getRequestParams(pageIndex, pageSize);
			params.put("Key", keyword);
			return params;
		}
	}

	/**
	 * 商品的搜索结果排成两列
	 */
	class CommodityListFetcher extends SearchListFetcher {
		CommodityListFetcher(SearchResultDetailAct act, String url, String title, boolean isJsonRequest,
				GridLayoutManager layoutManager) {
			super(act, url, title, isJsonRequest, layoutManager);
		}
	}
}
