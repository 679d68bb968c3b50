/*
 * Shows a paged, two-column staggered grid of commodities loaded from a server, adds each new page
 * when the grid scrolls to its end, and opens a commodity's detail page on tap. reloadData resets
 * the paging state and installs the adapter and scroll listener, so the first request comes from
 * onScroll rather than from reloadData itself. Each response passes from getWaterfallDataForNet
 * through processWaterfallData into setData2Adapter, which appends rows and advances page. The
 * flags hasMore and hasRequestedMore let only one request of the current generation be pending,
 * and requestGeneration makes callbacks from before a reload return without effect. A footer row
 * shows the load state and becomes the retry target after a failure.
 */
package com.jalnovo.fragment.mainpage.home;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.SBWaterFall;
import com.jalnovo.bean.WaterfallCommodityInfo;
import com.jalnovo.fragment.mainpage.NewHomePageContentFrag;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.etsy.android.grid.StaggeredGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectFrag extends BaseFragment implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener,DataLoadingWaiter.OnReloadingListener,View.OnTouchListener{

	/**
	 * Number of the next page to request; it stays -1 until reloadData sets it to 1. Page 1 alone
	 * drives the full-screen loading, failed and empty states.
	 */
	private int page = -1;
	private StaggeredGridView sgv;
	private List<WaterfallCommodityInfo> datas;
	private SubjectAdapter adapter;
	/**
	 * Width of one grid column in pixels: the window width minus 24dp of gaps, halved. For
	 * example, with a 1080 px window and 24dp = 72 px, this gives (1080 - 72) / 2 = 504.
	 */
	private int columnWidth = (BaseActvity.windowWidth-MyUtils.dip2px(24))/2;
	private String currentId ;
	/**
	 * Becomes false after an empty page, which stops all later requests until reloadData sets it
	 * back to true.
	 */
	private boolean hasMore;
	/**
	 * True while a request is pending, so repeated onScroll calls do not send duplicate requests.
	 */
	private boolean hasRequestedMore;
	private View footerView;
	private TextView tvFooterView;
	private View inflate;
	private NewHomePageContentFrag homeFrag;
	/**
	 * Raw Y of the previous move event within the current gesture, or -1 when no gesture is in
	 * progress.
	 */
	private int newy = -1;
	/**
	 * Incremented by reloadData; each request captures the value and drops its callback if the
	 * value has changed since.
	 */
	private int requestGeneration;
	private int tempy;
	private DataLoadingWaiter dataLoadingState;
	
	@SuppressLint("InflateParams")
	@Override
	public View initView(LayoutInflater inflater) {
		footerView = View.inflate(activity, R.layout.widget_subject_bottom_footer, null);
		tvFooterView = (TextView) footerView.findViewById(R.id.subject_footer_tv);
		// The footer stays disabled until a failed request enables it as a tap-to-retry row.
		footerView.setEnabled(false);
		inflate = View.inflate(getActivity(), R.layout.frag_subject, null);
		dataLoadingState = (DataLoadingWaiter) inflate.findViewById(R.id.data_loading_wait);
		dataLoadingState.setOnReloadingListener(this);
		sgv = (StaggeredGridView) inflate.findViewById(R.id.subject_grid_view);
		// The footer is attached here, before reloadData gives the grid its adapter.
		sgv.addFooterView(footerView);
		sgv.setOnItemClickListener(this);
		sgv.setOnTouchListener(this);
		
		return inflate;
	}


	@Override
	public void initData() {
	}
	
	@Override
	protected void initDataForLazy() {
		// Loading only resets state here; the scroll listener that reloadData installs issues the
		// first page request.
		reloadData();
	}
	
	private void getWaterfallDataForNet(String id) {
		// Requests are sent only while more pages may exist and none is pending.
		if (hasMore && !hasRequestedMore) {
			if(page == 1){
				dataLoadingState.showLoadingState();
			}
			hasRequestedMore = true;
			// Captured so the callbacks can recognise responses that belong to a request made
			// before a reload.
			final int generation = requestGeneration;
			tvFooterView.setText("正在加载更多...");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id","0");
			map.put("IsSub", "0");
			map.put("PageIndex", page+"");
			HttpManager.sendPostRequestByCallBack("http://api.shop.example/api/GetFirstCommodityInfoList/", map, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// A stale response is dropped without touching hasRequestedMore, which
					// reloadData has already reset.
					if (generation != requestGeneration) {
						return;
					}
					String result = responseInfo.result;
					LogUtils.d(result);
					// An empty body leaves page and hasMore unchanged, but the flag below is still
					// cleared so the next scroll asks for the same page again.
					if (!TextUtils.isEmpty(result)) {
						processWaterfallData(result);
					}
					hasRequestedMore = false;
				}

				@Override
				public void onFailure(HttpException exception, String msg) {
					if (generation != requestGeneration) {
						return;
					}
					LogUtils.e(msg);
					// Only a first-page failure switches the waiter to its failed state; a failure
					// on a later page just turns the footer into a tappable retry row.
					if(page == 1){
						dataLoadingState.showLoadFailedState();
					}
					hasRequestedMore = false;
					tvFooterView.setText("点击重新加载...");
					footerView.setEnabled(true);
					
				}
			});
		}
	}
	
	
	private void processWaterfallData(String JsonStr) {
		Gson g = new Gson();
		SBWaterFall sb;
		// Malformed JSON is treated like a null result, so the page number and the list stay as
		// they were.
		try {
			sb = g.fromJson(JsonStr, SBWaterFall.class);
		} catch (JsonParseException e) {
			sb = null;
		}
		if(sb!= null){
			List<WaterfallCommodityInfo> tempDatas = sb.CommodityList;
			// The first page decides between the success state and the "no data" state.
			if(page == 1){
				if(tempDatas != null && tempDatas.size()>0){
					dataLoadingState.showLoadSuccessState();
				}else{
					dataLoadingState.showCustomState("暂无数据");;
				}
			}
			setData2Adapter(tempDatas);
			
		}
	}
	
	/**
	 * Appends a non-empty page and advances page. A null or empty page ends paging instead, so
	 * page 3 returning nothing leaves page at 2 and hasMore false.
	 */
	private void setData2Adapter(List<WaterfallCommodityInfo> tempDatas) {
		if (tempDatas != null && tempDatas.size() > 0) {
			datas.addAll(tempDatas);
			adapter.notifyDataSetChanged();
			
			page++;
		} else {
			page--;
			hasMore = false;
			tvFooterView.setText("没有更多数据...");
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		// The footer follows all data rows, so a position equal to datas.size() is the footer, and
		// tapping it retries the load when the network is available.
		if(datas!=null&&position!=datas.size()){
			WaterfallCommodityInfo commodityInfo = datas.get(position);
			
			SkipPageManager.toCommodityDetailAct(this, commodityInfo.CommodityVersion, commodityInfo.CommodityInfoID);
		}else if(position==datas.size()){
			if(NetUtil.checkNet()){
			getWaterfallDataForNet(currentId);
			tvFooterView.setText("正在加载更多...");
			
			footerView.setEnabled(false);
			}else {
				Toast.makeText(activity, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
			}
		}
	}

	class SubjectAdapter extends BaseAdapter {

		private WaterfallCommodityInfo waterfallCommodityInfo;

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubjectViewHolder vh;
			// A view is reused only if it is a RelativeLayout carrying a SubjectViewHolder in its
			// tag. Otherwise a new item view is inflated and its holder is stored as the tag.
			if (convertView != null && convertView instanceof RelativeLayout) {
				vh = (SubjectViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(activity,
						R.layout.subject_pubu_item, null);
				vh = new SubjectViewHolder();
				vh.img = (ImageView) convertView
						.findViewById(R.id.subject_pubu_img);
				vh.img.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				vh.tvMovieTitle = (TextView) convertView
						.findViewById(R.id.subject_pubu_movie_title);
				vh.tvMoviewDesc = (TextView) convertView
						.findViewById(R.id.subject_pubu_movie_desc);
				vh.tvShouchang = (TextView) convertView
						.findViewById(R.id.subject_pubu_shouchang);
				vh.tvLiuLang = (TextView) convertView
						.findViewById(R.id.subject_pubu_liulang);
				convertView.setTag(vh);
			}
			waterfallCommodityInfo = datas.get(position);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.img
					.getLayoutParams();
			// Scales the image to the column width and keeps its aspect ratio. For example, an
			// image with Height 800 and Width 400 in a 504 px column gets 800 * 504 / 400 = 1008
			// px; multiplying first means the integer result is truncated only once.
			params.height = waterfallCommodityInfo.Height * columnWidth
					/ waterfallCommodityInfo.Width;
			params.width = columnWidth;
			vh.img.setLayoutParams(params);
			// The tag keeps the last URL shown in this view, so a reused view that already shows
			// the same image does not load it again. The tag stores the bare URL, without the
			// suffix.
			String tagImgUrl = (String) vh.img.getTag();
			String imgUrl = waterfallCommodityInfo.ImagePath;
			if(TextUtils.isEmpty(tagImgUrl)||!tagImgUrl.equals(imgUrl)){
				BitmapManager.displayImageView(vh.img, imgUrl+"?fdgfdsgfdsgfdsgfdg");
			}
			vh.img.setTag(imgUrl);
			vh.tvMovieTitle.setText(waterfallCommodityInfo.CommodityName);
			vh.tvMoviewDesc.setText(waterfallCommodityInfo.Introduction);
			vh.tvLiuLang.setText(waterfallCommodityInfo.ClickCount);
			vh.tvShouchang.setText(waterfallCommodityInfo.CollectionCount);
			return convertView;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	static class SubjectViewHolder {
		ImageView img;
		TextView tvMovieTitle;
		TextView tvMoviewDesc;
		TextView tvShouchang;
		TextView tvLiuLang;
		View view;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// The end is reached once the footer is on screen. For example, firstVisibleItem 10,
		// visibleItemCount 6 and totalItemCount 16 trigger a request; repeated triggers are held
		// back inside getWaterfallDataForNet.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if (lastInScreen >= totalItemCount) {
			getWaterfallDataForNet(currentId);
		}
	}
	
	public void scrollView2Top(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
			sgv.setSelection(0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void reloadData() {
		// Bumping the generation makes any pending callback return without effect. The flags are
		// reset after that so a fresh first-page request can start right away.
		requestGeneration++;
		page = 1;
		hasMore = true;
		hasRequestedMore = false;
		if(datas == null){
		datas = new ArrayList<WaterfallCommodityInfo>();
		}else {
			datas.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
		// The adapter is created and attached only once; later reloads reuse it over the cleared
		// list.
		if(adapter == null){
			adapter = new SubjectAdapter();
			sgv.setAdapter(adapter);
		}
		sgv.setOnScrollListener(this);
	}
	public void reloadDataByRefresh() {
		// Ignores refreshes that arrive before the first load has happened.
		if(isLoadedData){
			reloadData();
		}
	}
	@Override
	public void onLoadingData() {
		sgv.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onLoadindSuccess() {
		sgv.setVisibility(View.VISIBLE);
	}
	@Override
	public void onLoadindFailed() {
	}
	
	
	public void setHomeFrag(NewHomePageContentFrag homeFrag) {
		this.homeFrag = homeFrag;
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// toggle the back-to-top button by the direction of the finger movement
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			tempy = (int) event.getRawY();
			if(newy!=-1){
				// Moves of 20 px or less are ignored. For example, a previous Y of 500 and a new Y
				// of 530 give -30 and show the button, while a new Y of 470 gives 30 and hides it.
				if((newy-tempy)<-20){
					homeFrag.showBackTopBtn();
				}else if((newy-tempy)>20){
					homeFrag.hiddenBackTopBtn();
				}
			}
			newy = tempy;
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			newy = -1;
		}
		// Returning false leaves the event to the grid, so scrolling still works.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page tracking; onPause ends it with the same page name.
		MobclickAgent.onPageStart(MyUtils.getString(R.string.mobclick_frag_home_last_new));
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyUtils.getString(R.string.mobclick_frag_home_last_new));
	}
}
