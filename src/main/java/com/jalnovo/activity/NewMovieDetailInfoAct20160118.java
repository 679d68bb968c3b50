/*
 * Shows the detail page of one film or show, taken from a ProductionInfo read out of the launching
 * intent's "ARGUMENTS" bundle. initData stores the image URL, id and type in the base class and
 * calls loadData. The base class then drives the hook methods here, which fill the header, the
 * body and the footer. Those hooks share view fields: loadHeaderData looks up headImage, infoTextB
 * to infoTextE and topicView in contentView, so it must run after onTopBarReady and before
 * onBodyReady. Two requests are posted with the production id, one for the image list and one for
 * similar titles, and their results go to callback objects.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.activity.base.NewDetailInfoBaseActivity20160120;
import com.jalnovo.adapter.ImageAdapter;
import com.jalnovo.adapter.ImageItem;
import com.jalnovo.bean.LifeTypeProductionInfo;
import com.jalnovo.bean.ProductionInfo;
import com.jalnovo.db.domain.ParaBean;
import com.jalnovo.dialog.Go2BuyPageChooseDialog;
import com.google.gson.Gson;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.widget.view.ThemeItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMovieDetailInfoAct20160118 extends NewDetailInfoBaseActivity20160120{
	/**
	 * Spacer that fetchCommentSummary shows or hides together with topicView.
	 */
	private View marginView;
	private TextView seeVideoButton = null;
	/**
	 * Hidden in loadHeaderData; only fetchCommentSummary makes it visible, and only when
	 * SpecialImagePath is non-null.
	 */
	private View topicView = null;
	/**
	 * 专题信息
	 */
	private ThemeItemView themeItemView = null;
	/**
	 * 影视信息bean
	 */
	private ProductionInfo movieInfo;

	@Override
	protected void initData() {
		// loadData runs only when the intent, the bundle, movieInfo, its Detail and FilmImagePath
		// are all present, so the later hooks can dereference movieInfo.Detail without checking
		// it.
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getBundleExtra("ARGUMENTS");
			if(bundle != null){
				movieInfo = (ProductionInfo)bundle.getSerializable("key_movie_info");
				if(movieInfo != null && movieInfo.Detail != null && movieInfo.Detail.FilmImagePath != null){
					this.imageUrl = movieInfo.Detail.FilmImagePath;
					this.objectId = movieInfo.Detail.ProductionInfoID;
					this.typeId = 2;
					// Dumps the whole bean as JSON through Gson to the log.
					LogUtils.log(new Gson().toJson(movieInfo));
					loadData();
				}
			}
		}
	}

	@Override
	protected void onTopBarReady() {
		// Every header view is looked up inside this inflated layout, so loadHeaderData and
		// fetchCommentSummary depend on this having run first.
		contentView = View.inflate(this, R.layout.head_of_movie_info, null);
	}

	@Override
	protected void onBodyReady() {
		// Uses headImage and the infoText fields assigned in loadHeaderData; they are null until
		// that method has run.
		BitmapManager.display(headImage,movieInfo.Detail.FilmImagePath);
		// A missing name becomes an empty title, while a missing language, type or year shows the
		// "未知" placeholder after its label.
		titleText = movieInfo.Detail.FilmName == null?"":movieInfo.Detail.FilmName;
		infoTextB.setText(titleText);
		String language = movieInfo.Detail.Language==null?"未知":movieInfo.Detail.Language;
		infoTextC.setText("语言："+language);
		String typeName = movieInfo.Detail.TypeName== null?"未知":movieInfo.Detail.TypeName;
		infoTextD.setText("类型："+typeName);
		String time = movieInfo.Detail.ProduceYear==null?"未知":movieInfo.Detail.ProduceYear;
		infoTextE.setText("上映时间："+time);
		
		// Despite its name, this call only sets up the topic block in the header.
		fetchCommentSummary();
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before super.onDestroy so that no dialog window outlives the
		// activity.
		dismissVideoDialog();
		dismissListDialog();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("影视资料");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng page start and end are paired across onResume and onPause, and a visit is
		// reported on every resume, not only the first.
		MobclickAgent.onPageStart("影视资料");
		logMovieStat(32,6);
	}

	@Override
	public void onViewClick(View v, boolean isFastDoubleClick) {
		switch (v.getId()){
		case R.id.top_bar_back:
			onBackPressed();
			break;
		case R.id.act_movie_detail_see_video_btn://看视频的按钮
			// Opens the video choice dialog.
			getScaledOffset();
			break;
		case R.id.act_movie_actor_comment_more_btn://看所有评论的按钮
			// Opens the comment list for this production, passing 2 together with its id.
			SkipPageManager.toCommentListAct(this,2,movieInfo.Detail.ProductionInfoID);
			break;
		}
	}
	
	@Override
	protected void loadHeaderData() {
		infoTextB = (TextView) contentView.findViewById(R.id.act_actor_info_text1);
		infoTextC = (TextView) contentView.findViewById(R.id.act_actor_info_text3);
		infoTextD = (TextView) contentView.findViewById(R.id.act_actor_info_text4);
		infoTextE = (TextView) contentView.findViewById(R.id.act_actor_info_text5);
		seeVideoButton = (TextView) contentView.findViewById(R.id.act_movie_detail_see_video_btn);
		// A null or empty LinkPath hides the button; openMovieLink checks the same condition
		// before it opens anything.
		if(TextUtils.isEmpty(movieInfo.Detail.LinkPath)){//如果没有视频就隐藏看视频按钮
			seeVideoButton.setVisibility(View.GONE);
		}else{
			seeVideoButton.setVisibility(View.VISIBLE);
		}
		seeVideoButton.setOnClickListener(this);
		headImage = (ImageView) contentView.findViewById(R.id.act_actor_info_file_name);
		bgImage = (ImageView) contentView.findViewById(R.id.head_bg);
		sameItemView = contentView.findViewById(R.id.daohanglan);
		
		// sdkVersion comes from the base class; the bar view is shown only on API level 19 and
		// above.
		if(sdkVersion>=19){
			sameItemView.setVisibility(View.VISIBLE);
		}else{
			sameItemView.setVisibility(View.GONE);
		}
		
		topicView = contentView.findViewById(R.id.head_of_movie_info_topic);
		topicView.setVisibility(View.GONE);
	}
	
	@Override
	protected void loadBodyData() {
		// These views are looked up through the activity's own layout, not through contentView.
		actorImgsHolder = findViewById(R.id.detail_info_same_item1);
		infoTextN = (TextView) actorImgsHolder.findViewById(R.id.name);
		infoTextO = (TextView) actorImgsHolder.findViewById(R.id.name1);
		infoTextN.setText("影视图片");
		infoTextO.setText("影视介绍");
		//去拉取影视的照片数据
		loadComments();
		introduceText =(TextView) actorImgsHolder.findViewById(R.id.movie_or_actor_introduce);
		//顺便把简介也填入了
		final View jiantouIv = actorImgsHolder.findViewById(R.id.movie_or_actor_introduce_more);
		final View openOrClose = actorImgsHolder.findViewById(R.id.open_or_close);
		String intro = movieInfo.Detail.ProductionDesc;
		// An empty description leaves whatever text the layout already has.
		if(!TextUtils.isEmpty(intro)){
			introduceText.setText(intro);
		}
		// The listener stays registered on the tree observer and runs after each layout pass,
		// until it removes itself, so it can react to the intro text's final size.
		introduceText.getViewTreeObserver().addOnGlobalLayoutListener(new IntroLayoutListener(this,jiantouIv,openOrClose));
		//点击折叠或展开的箭头
		jiantouIv.setOnClickListener(new IntroToggleListener(this,openOrClose));
	}
	
	@Override
	protected void loadFooterData() {
		infoBlockK = findViewById(R.id.detail_info_same_item2);
		infoTextP = (TextView) infoBlockK.findViewById(R.id.name);
		infoTextP.setText("主演");
		// The cast row is hidden when Actors is null or empty.
		if(movieInfo.Actors != null && movieInfo.Actors.size()>0){
			infoBlockK.setVisibility(View.VISIBLE);
			RecyclerView rv = (RecyclerView) infoBlockK.findViewById(R.id.movie_or_actor_imgs_2);
			final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
			rv.setLayoutManager(layoutManager);
			final List<ImageItem> datas = new ArrayList<ImageItem>();
			for(ProductionInfo.Actor actor : movieInfo.Actors){
				ImageItem item = new ImageItem();
				item.imagePath = actor.ObjectImgPath;
				item.name = actor.ObjectName;
				item.id = actor.ObjectID;
				datas.add(item);
			}
			// A RecyclerView that already has an adapter keeps it, so the row is filled only on
			// the first call and later lists are not shown.
			if(rv.getAdapter() == null){
				rv.setAdapter(new ImageAdapter(datas,this,1));
			}
		}else{
			infoBlockK.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDataLoaded() {
		//加载同类影视列表
		Map<String,String> paraMap = new HashMap<String,String>();
		// The numeric id is sent as its decimal string.
		paraMap.put("id", ""+movieInfo.Detail.ProductionInfoID);
		HttpManager.post("http://service.example/api/GetSimilarProductionInfoList", paraMap, new SimilarMoviesCallback(this));
	}
	
	protected void fetchCommentSummary() {
		marginView = findViewById(R.id.margin_view);
		// Only SpecialImagePath decides whether the topic block shows; the other Special fields go
		// to bindItem even when they are null.
		if (movieInfo.Detail.SpecialImagePath == null) {// *隐藏
			marginView.setVisibility(View.GONE);
			topicView.setVisibility(View.GONE);
		} else {// *显示
			topicView.setVisibility(View.VISIBLE);
			marginView.setVisibility(View.VISIBLE);
			LogUtils.log("bean.Detail.SpecialImagePath = "
					+ movieInfo.Detail.SpecialImagePath);
			themeItemView = (ThemeItemView) contentView
					.findViewById(R.id.head_of_movie_info_topic_themeitemview);
			themeItemView.setRlPadding(MyUtils.dp(20));
			themeItemView.bindItem(movieInfo.Detail.SpecialInfoID,
							movieInfo.Detail.SpecialImagePath,
							movieInfo.Detail.SpecialName,
							movieInfo.Detail.SpecialIntroduction);
		}
	}
	
	/**
	 * 加载影视图片列表信息
	 */
	private void loadComments() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("id", "" + this.movieInfo.Detail.ProductionInfoID);
		HttpManager.post("http://service.example/api/GetProductionImageListByID/", paraMap,
				new ImageListCallback(this));
	}
	
	/**
	 * 显示视频弹窗
	 */
	private void getScaledOffset() {
		// The dialog is built once and reused, and show is skipped while it is already open, so
		// repeated taps do not stack dialogs.
		if(videoDialog == null){
			videoDialog = new Go2BuyPageChooseDialog(this,new VideoDialogListener(this));
		}
		if(!videoDialog.isShowing()){
			videoDialog.show();
		}
	}
	
	/**
	 * 打开影视网址
	 */
	final void openMovieLink() {
		// Does nothing when there is no info or no link, which matches the hidden state of the
		// video button.
		if(movieInfo != null && !TextUtils.isEmpty(movieInfo.Detail.LinkPath)){
			SkipPageManager.openLink(this, movieInfo.Detail.LinkPath,movieInfo.Detail.FilmName);
		}
	}
	
	/**
	 * 隐藏视频弹窗
	 */
	private void dismissVideoDialog() {
		if(videoDialog != null && videoDialog.isShowing()){
			videoDialog.dismiss();
		}
		// Cleared so that the next getScaledOffset builds a fresh dialog.
		videoDialog = null;
	}

	/**
	 * 上报一次影视的访问记录
	 */
	private void logMovieStat(int action,int paraType) {
		// Reports nothing if the info is missing. For example, onResume calls (32, 6), which sends
		// one ParaBean(6, "<id>") with action 32 and 8.
		List<ParaBean> paras = new ArrayList<ParaBean>();
		if(movieInfo != null && movieInfo.Detail != null){
			paras.add(new ParaBean(paraType,""+movieInfo.Detail.ProductionInfoID));
			ActionReporter.report(action, 8, paras );
		}
	}
	
	/**
	 * 更新同类影视列表
	 * 
	 * @param list
	 */
	void showSameMovies(List<LifeTypeProductionInfo> list) {
		// Works the same way as loadFooterData, using the similar-title list and passing 2 to
		// ImageAdapter instead of 1.
		infoBlockL = findViewById(R.id.detail_info_same_item3);
		infoTextQ = (TextView) infoBlockL.findViewById(R.id.name);
		infoTextQ.setText("同类影视");
		if(list != null && list.size()>0){
			infoBlockL.setVisibility(View.VISIBLE);
			RecyclerView rv = (RecyclerView) infoBlockL.findViewById(R.id.movie_or_actor_imgs_3);
			final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
			rv.setLayoutManager(layoutManager);
			final List<ImageItem> datas = new ArrayList<ImageItem>();
			for(LifeTypeProductionInfo sameMovie : list){
				ImageItem item = new ImageItem();
				item.imagePath = sameMovie.FilmImagePath;
				item.name = sameMovie.FilmName;
				item.id = sameMovie.ProductionInfoID;
				datas.add(item);
			}
			if(rv.getAdapter() == null){
				rv.setAdapter(new ImageAdapter(datas,this,2));
			}
		}else{
			infoBlockL.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Created lazily in getScaledOffset and cleared in dismissVideoDialog.
	 */
	Go2BuyPageChooseDialog videoDialog;
	TextView introduceText;
	boolean introOpen = true;
	List<LifeTypeProductionInfo> sameMovies;
	int layoutStage = 0;
}
