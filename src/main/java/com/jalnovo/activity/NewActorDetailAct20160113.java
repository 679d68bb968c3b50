/*
 * Shows an actor's detail screen: a header filled from one request, and a vertical pager of
 * related commodities loaded six at a time. initData reads the launch arguments, then
 * loadActorData fetches the like status, the actor detail and the first commodity page. The detail
 * request is repeated on every resume. Responses go to callback objects built with this activity,
 * while bindActorInfo and loadCommodities take the raw JSON bodies. The paging state in pageIndex,
 * loadingMore, noMoreData and rowCount is shared between getDataForNet and loadCommodities, which
 * advances it after each non-empty page.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.activity.base.BaseDetailActivity;
import com.jalnovo.bean.ActorCommodityItem20160113;
import com.jalnovo.bean.ActorsInfo;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.engine.LikeHelper;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.widget.DataLoadingWaiter;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 明星详情。
 * 
 */
public class NewActorDetailAct20160113 extends BaseDetailActivity
{
	private ActorsInfo actorInfo;
	private int initialPosition = -1;
	CommodityPagerAdapter pagerAdapter = null;
	/**
	 * loadingMore blocks a second request while one is pending; noMoreData stops all further
	 * requests once a short or empty page arrives.
	 */
	boolean loadingMore = false;
	boolean noMoreData = false;
	/**
	 * RowCount from the last response, sent back with the next page request; it is 0 before any
	 * response.
	 */
	private int rowCount = 0;
	@Override
	protected void initData()
	{
		Intent extras = getIntent();
		if (extras != null)
		{
			Bundle arg = extras.getBundleExtra("ARGUMENTS");
			// A missing id gives -1; a missing position gives 0, so the pager opens at its first
			// item.
			itemId = arg.getInt("id", -1);
			isPush = arg.getBoolean("is_push", false);
			position = arg.getInt("position");
			LogUtils.debug("NewActorDetailAct20160113 position ="+position);
		}
		loadActorData();
	}

	@Override
	protected void findViews()
	{
		verticalPager = (VerticalViewPager) findViewById(R.id.pager);
		pagerAdapter = new CommodityPagerAdapter(this, getSupportFragmentManager());
		verticalPager.setAdapter(pagerAdapter);
		verticalPager.setOffscreenPageLimit(1);
		loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
		initListeners();
		verticalPager.setOnPageChangeListener(this);
	}
	
	public int getCurrentPage()
	{
		// Returns the next page to request, not the one on screen: after the first page loads it
		// is 2.
		return pageIndex;
	}

	@Override
	protected void getDataForNet()
	{
		LogUtils.debug("new actor act getDataForNet isLoadingMore=" + loadingMore
				+ "; isNotMore=" + noMoreData);
		// Points the adapter at the first item of the page being loaded, e.g. pageIndex 3 with 6
		// per page gives index 12.
		if(loadingMore && (pageIndex>1) && (pagerAdapter != null))
		{
			pagerAdapter.setLoadingIndex((pageIndex - 1)
					* 6);
		}
		// Allows one request at a time and none after the end, and shows the full-screen loader
		// only for the first page. PageSize 6 must match the short-page test in loadCommodities,
		// the offset above and the position limit in showFirstPage.
		if (!loadingMore && !noMoreData)
		{
			loadingMore = true;
			if (pageIndex == 1)
			{
				loadingWaiter.showLoading();
			}
			Map params = new HashMap<String, Object>();
			params.put("PageIndex", pageIndex + "");
			params.put("PageSize", "6");
			params.put("ActorInfoID", itemId + "");
			params.put("RowCount", rowCount);
			LogUtils.debug("get actor commoditys params ="+new Gson().toJson(params));
			HttpManager.post("http://service.example/api/GetActorRelCommodityList2", params,
					new CommodityListCallback(this));
		}
	}
	

	private void showFirstPage(final ActorCommodityItem20160113 bean)
	{
		pagerAdapter.setData(bean);
		// Jumps to the launch position only when it falls within the first six items. For example,
		// position 4 opens the fifth item, while position 8 stays on the first.
		if (position != -1&&position<6)
		{
			verticalPager.setCurrentItem(position);
		}
	}
	
	void bindActorInfo(String json)
	{
		Gson gson = new Gson();
		actorInfo = gson.fromJson(json, ActorsInfo.class);
		// The header is filled only when the actor name is present; otherwise the views keep their
		// current content.
		if (actorInfo != null && actorInfo.Detail != null
				&& actorInfo.Detail.ActorName != null)
		{
			titleView.setText(actorInfo.Detail.ActorName);
			collectionCountView.setText(actorInfo.Detail.CollectionCount + "");
			replyCountView.setText(actorInfo.Detail.ReplyCount + "");
			subTitleView.setText("明星资料");
			// Above API 17 the actor image is loaded from its path with a suffix appended; older
			// versions show a fixed background drawable instead.
			if (sdkVersion > 17)
			{
				BitmapManager.displayImage(backgroundView,
								actorInfo.Detail.ActorImagePath
										+ "@50p_1l");
			}
			else
			{
				backgroundView.setImageResource(R.drawable.pic_bg);
			}
		}
	}

	void loadCommodities(String bodys)
	{
		Gson gson = new Gson();
		ActorCommodityItem20160113  actorCommodityBean = gson.fromJson(bodys, new CommodityTypeToken(this).getType());
		if (actorCommodityBean != null
				&& actorCommodityBean.ObjActorCommodityList.size() != 0)
		{
			if (pageIndex == 1)
			{
				loadingWaiter.hideLoading();
			}
			// A page shorter than 6 ends paging. For example, 4 items add 4 to loadedCount, set
			// noMoreData, and still advance pageIndex.
			if (actorCommodityBean.ObjActorCommodityList.size() < 6)
			{
				noMoreData = true;
			}
			loadedCount += actorCommodityBean.ObjActorCommodityList.size();
			// The adapter created in findViews is normally present; it is rebuilt here only if it
			// is missing.
			if (pagerAdapter == null)
			{
				pagerAdapter = new CommodityPagerAdapter(this, getSupportFragmentManager());
				verticalPager.setAdapter(pagerAdapter);
				verticalPager.setOffscreenPageLimit(1);
			}
			LogUtils.debug("actor bean ="+actorCommodityBean.RowCount+";"+pageIndex+";"+actorCommodityBean.ObjActorCommodityList.size());
			if (pageIndex == 1)
			{
				showFirstPage(actorCommodityBean);
			}
			else
			{
				pagerAdapter.addData(actorCommodityBean);
			}
			// rowCount and pageIndex advance only after a non-empty page was added.
			rowCount = actorCommodityBean.RowCount;
			pageIndex++;
		}
		else
		{
			// A null or empty response ends paging, and on the first page it replaces the loader
			// with a message.
			if (pageIndex == 1)
			{
				loadingWaiter.showMessage("小编正在努力补充中");
			}
			noMoreData = true;
		}
	}
	
	private void loadActorData()
	{
		LogUtils.debug("明星 ="+itemId);
		// The like state is loaded separately from the detail request and the first commodity
		// page.
		LikeHelper.loadLikeStatus(likeView, itemId, 3);
		requestActorDetail();
		getDataForNet();
	}
	
	private void requestActorDetail()
	{
		Map params = new HashMap<String, String>();
		params.put("id", itemId + "");
		HttpManager.post("http://service.example/api/GetActorInfoDetail2", params,
				new ActorDetailCallback(this));
	}

	@Override
	public void onViewClick(View view, boolean isFastDoubleClick)
	{
		switch (view.getId())
		{
		case R.id.detail_bottom_like:
			// Like, comment, share and the info page all wait until the detail has been parsed
			// into actorInfo; commenting also needs an id other than -1.
			if (actorInfo != null)
			{
				LikeHelper.toggleLike(this, 3,
						itemId, this, likeView);
			}
			break;
		case R.id.detail_bottom_comment:
			if (actorInfo != null&&actorInfo.Detail!=null&&(actorInfo.Detail.ActorInfoID!=-1))
			{
				SkipPageManager.toSendTopicActForResult(this,
						3,
						actorInfo.Detail.ActorInfoID);
			}
			break;
		case R.id.detail_bottom_share:
			if (actorInfo != null && actorInfo.Detail != null)
			{
				NewSharePageAct.launch(
						this,
						4,
						actorInfo.Detail.ActorName,
						actorInfo.Detail.ActorDesc,
						actorInfo.Detail.ActorImagePath,
						"http://service.example/Share/ActorDetail?ActorInfoID="
								+ actorInfo.Detail.ActorInfoID, "演员");
			}
			break;
		case R.id.top_bar_back:
			onBackPressed();
			break;
		case R.id.top_bar_next:
			if (actorInfo != null)
			{
				Bundle bundle = new Bundle();
				bundle.putSerializable("key_actor_info", actorInfo);
				SkipPageManager.openActorInfo(this, bundle);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void reloadData()
	{
		LogUtils.debug("actor reloadData");
		loadActorData();
	}
	@Override
	public void onBackPressed()
	{
		// When opened from a push as the only activity in its task, the main screen is started
		// before this one finishes.
		if(isTaskRoot() && isPush)
		{
			SkipPageManager.toMain(NewActorDetailAct20160113.this);
		}
		 super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume issues a fresh detail request, so the header values are fetched again after
		// returning from another screen.
		requestActorDetail();
		ActionReporter.report(84, 113);
	}
}
