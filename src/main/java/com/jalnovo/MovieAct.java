/*
 * Builds the detail screen for one film. initData reads the film id from the launching intent and
 * sends separate POST requests for the detail, banner images, collect state, commodities, similar
 * films and comments. Each nested callback hands its JSON string to a matching parse-and-render
 * method on the activity. The parsed ProductionInfo in production is shared state: the collect,
 * comment and share actions check it before doing anything. Commenting works through two fields,
 * parentCommentId and replyAccountId, which the comment button or a tap on a comment or reply
 * sets, and which postComment reads when send is pressed.
 */
package com.jalnovo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.CommenMovieBean;
import com.jalnovo.bean.CommenMovieBean.CommentDetail2;
import com.jalnovo.bean.CommenMovieBean.ObjectReplyList;
import com.jalnovo.bean.CommodityInfo;
import com.jalnovo.bean.LifeTypeProductionInfo;
import com.jalnovo.bean.ProductionInfo;
import com.jalnovo.bean.ProductionInfo.Actor;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.common.constants.RequestResultCode;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.ShareChooseDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.MyAnimationUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.utils.ScreenParams;
import com.jalnovo.utils.ShareUtils;
import com.jalnovo.widget.KeyboardLayout;
import com.jalnovo.widget.NormalTopBar;
import com.jalnovo.widget.RollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Class: MovieAct Description:作品内页
 */
public class MovieAct extends BaseActvity implements View.OnClickListener {
	/**
	 * Intent extra key holding the film id. openMovie writes the same key, so tapping a similar
	 * film opens another instance of this screen for that film.
	 */
	public static String movieIdExtra = "id";
	/**
	 * -1 means no id has been read yet. initData reads the intent only while the value is still
	 * -1, so an id already held is kept on later calls.
	 */
	private int movieId = -1;
	
	/**
	 * Request code given to the login screen. onActivityResult branches on the result code, not on
	 * this value.
	 */
	public static int loginRequestCode = 193;

	// 底部弹出分享对话框
	private ShareChooseDialog shareDialog;
	/**
	 * Logged-in user read from DBManager. It is re-read before each collect or send action and is
	 * null when nobody is logged in.
	 */
	private User user;

	/**
	 * Parsed film detail. It stays null until the detail request succeeds, and every click branch
	 * that needs the film does nothing while it is null.
	 */
	ProductionInfo production;

	private NormalTopBar topBar;

	/********************** BANNER ********************************/
	private RollViewPager banner;
	private LinearLayout pointContainer;

	RelativeLayout loadingLayout;
	TextView loadingText;
	ImageView loadingImage;

	private TextView typeText;
	private TextView languageText;
	private TextView yearText;
	private TextView descText;
	ImageView filmImage;
	TextView collectButton;
	private View shareButton;

	private View actorsLayout;
	private TextView actorsTitle;
	private LinearLayout actorsContainer;

	/********************** COMMODITY *****************************/
	private TextView productTitle;
	View commodityLayout;

	private RecyclerView commodityRecycler;
	private LinearLayoutManager commodityLayoutManager;
	private CommodityAdapter commodityAdapter;
	private TextView commodityEmptyText;

	/********************** SIMILAR MOVIES **************************/

	private TextView similarTitle;
	private View similarMoviesLayout;
	private RecyclerView actorRecycler;
	private SimilarMovieAdapter actorAdapter;

	List<LifeTypeProductionInfo> similarMovies;
	/********************* COMMENT VIEW *****************************/

	View commentButton;
	private LinearLayout commentsContainer;
	private View noCommentsView;

	View commentEditLayout;
	EditText commentEdit;
	private View sendButton;
	private KeyboardLayout keyboardLayout;

	/**
	 * Target of the next posted comment. A value of -1 in either field leaves that parameter out
	 * of the request, which posts a top-level comment.
	 */
	int parentCommentId, replyAccountId;

	/** The scrollview. */
	ScrollView scrollView;

	/**
	 * Cover bitmap kept for the share targets that take a Bitmap. It is null until the cover image
	 * finishes loading.
	 */
	Bitmap shareBitmap;
	private ShareUtils shareHelper;

	private void openMovie(int movieId) {
		Intent intent = new Intent(this, MovieAct.class);
		intent.putExtra(movieIdExtra, movieId);
		startActivity(intent);
	}

	/**
	 * Builds the comment request from object type 2, the loaded film's id, the user's account id
	 * and the text. Parent and reply ids are added only when they are not -1. The edit box is
	 * emptied as soon as the request is sent, not when the reply arrives.
	 */
	private void postComment(int parentId, int replyId, String commentText) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AccountID", user.getAccountID());
		params.put("ObjectType", 2);
		params.put("ObjectID", production.Detail.ProductionInfoID);
		if (parentId != -1) {
			params.put("ParentCommentInfoID", parentId);
		}
		if (replyId != -1) {
			params.put("ReplyAccountID", replyId);
		}
		params.put("Content", commentText);

		commentEdit.setText("");

		// On success the callback reloads the first page of comments rather than inserting the new
		// comment locally.
		HttpManager.post("http://api.filmapp.example/api/ObjectCommentInfoNew", params, new PostCommentCallback(
				this));
	}

	/*********************** ACTORS ****************************/

	public static String actorIdExtra = "id";

	/**
	 * Uses the same "id" key as the film extra. The actor screen receives the actor's id under it.
	 */
	private void openActors(int actorId) {
		Intent intent = new Intent(MovieAct.this, ActorsAct.class);
		intent.putExtra(actorIdExtra, actorId);
		startActivity(intent);
	}

	/*********************** SIMILAR MOVIES ********************/

	private void parseSimilarMovies(String ret) {
		Gson gson = new Gson();
		// The result goes into the field before showSimilarMovies runs, because
		// SimilarMovieAdapter reads the list from this field on every bind and count.
		similarMovies = gson.fromJson(ret, new LifeTypeActorsType(this).getType());
		// A null or empty result hides the whole similar-films section.
		if (similarMovies != null && similarMovies.size() > 0) {
			similarMoviesLayout.setVisibility(View.VISIBLE);
			showSimilarMovies();
		} else {
			similarMoviesLayout.setVisibility(View.GONE);
		}
	}

	/******************* Commodity *******************/

	private void openProductDetail(int productId) {
		Intent intent = new Intent(this, ProductsDetailAct.class);
		intent.putExtra("objectid", productId);
		startActivity(intent);
	}

	/**
	 * 显示商品
	 * 
	 * @param ret
	 *            服务器返回结果
	 */
	private void showCommodities(String ret) {
		Gson gson = new Gson();
		// Raw List; its items are CommodityInfo, as declared by the TypeToken.
		List beans = gson.fromJson(ret,
				new CommodityListType(this).getType());
		if (beans != null && beans.size() > 0) {
			// The adapter is built only on the first non-empty result, and a later result does not
			// replace the list it holds. An empty or null result only shows the empty text and
			// leaves the recycler as it was.
			if (commodityAdapter == null) {
				commodityAdapter = new CommodityAdapter(this, beans);
				commodityRecycler.setAdapter(commodityAdapter);
			}
		} else {
			commodityEmptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds one indicator ImageView per image URL, then hands both the indicators and the URLs to
	 * the banner and starts it rolling. Old indicators are removed first so a reload does not
	 * stack them. For example, three URLs give three indicators, and only index 0 gets the pressed
	 * drawable here.
	 */
	final void showBanner(String ret) {
		Gson gson = new Gson();
		List imgList = gson.fromJson(ret,
				new BannerListType(this).getType());
		List<ImageView> imgViews = new ArrayList<ImageView>();
		pointContainer.removeAllViews();
		for (int i = 0; i < imgList.size(); i++) {
			// 滚动图片指示器视图
			ImageView imgView = new ImageView(this);
			if (i == 0) {
				imgView.setImageResource(R.drawable.point_pressed);
			}

			// 4dp of horizontal padding on each side, so neighboring indicators sit 8dp apart.
			imgView.setPadding(MyUtils.dip2px(4), 0,
					MyUtils.dip2px(4), 0);
			pointContainer.addView(imgView);
			imgViews.add(imgView);
		}
		banner.setPoints(imgViews);

		banner.setImgList(imgList);
		banner.startRoll();
	}

	/********************** DETAIL CALLBACK *************************/

	final void parseProduction(String ret) {
		// If the parse yields null, production stays as it was and no detail views are filled.
		Gson gson = new Gson();
		production = gson.fromJson(ret, ProductionInfo.class);
		if (production != null) {
			fillDetail();
		}
	}

	/*********************** COMMENTS CALLBACK ***********************/

	final void showComments(String ret) {
		Gson gson = new Gson();
		List<CommenMovieBean> detailBean = gson.fromJson(ret,
				new CommentListType(this).getType());// json解析
		if (detailBean != null && detailBean.size() > 0) {
			// Old rows are removed only when new data arrives. An empty or null result shows the
			// no-comments view but keeps any rows already listed.
			commentsContainer.removeAllViews();
			noCommentsView.setVisibility(View.GONE);
			for (final CommenMovieBean move : detailBean) {
				View view = View.inflate(
						MovieAct.this,
						R.layout.list_item_recreation_detail_hui, null);
				// CommentDetail2 holds the top-level comment, and ObjectReplyList holds the
				// replies under it. An empty avatar path falls back to the default drawable.
				String img_head_url = move.CommentDetail2.IconPath;
				/** 设置头像 **/

				ImageView photo = (ImageView) view
						.findViewById(R.id.list_item_recreation_img_head_hui);
				if (TextUtils.isEmpty(img_head_url)) {
					photo.setImageResource(R.drawable.comment_user_default);
				} else {
					BitmapManager.display(photo, img_head_url);
				}

				/** 设置名字 **/
				TextView name = (TextView) view
						.findViewById(R.id.list_item_recreation_name_hui);
				name.setText(move.CommentDetail2.AccountName);

				/** 设置时间 **/
				String time = move.CommentDetail2.CreateTime;
				// CreateTime is expected as a date, a T, then hh:mm:ss. The date part is kept and
				// the time is cut to hours and minutes, so "<date>T09:05:30" shows as "<date>
				// 09:05".
				String[] times = time.split("T");
				String[] times1 = times[1].split(":");

				TextView timetv = (TextView) view
						.findViewById(R.id.list_item_recreation_time_hui);
				timetv.setText(times[0] + " " + times1[0] + ":" + times1[1]);
				/** 设置评论内容 **/
				TextView content = (TextView) view
						.findViewById(R.id.list_item_recreation_text_desc_hui);
				content.setText(move.CommentDetail2.Content);

				// 设置留言的点击事件
				final CommentDetail2 commentDetail2 = move.CommentDetail2;
				View first_lay = view
						.findViewById(R.id.list_item_recreation_first_comment_hui);
				// Tapping the comment body makes this comment the reply target for the next send.
				first_lay.setOnClickListener(new CommentClickListener(this,
						commentDetail2));
				final List<ObjectReplyList> therelist = move.ObjectReplyList;// 留言下的回复
				LinearLayout huifu_ll_hui_hui = (LinearLayout) view
						.findViewById(R.id.list_item_recreation_text_desc_hui_hui_ll);
				if (therelist != null && therelist.size() > 0) {// 判断是否有回复
					huifu_ll_hui_hui.setVisibility(View.VISIBLE);
					for (final ObjectReplyList reply : therelist) {
						View item_hui_hui = View.inflate(MovieAct.this,
								R.layout.list_item_huihui_text_view, null);
						TextView huihui = (TextView) item_hui_hui
								.findViewById(R.id.list_item_huihui_text_view);
						// Each reply line shows the replier's name and the replied-to name in the
						// accent color using HTML font tags, followed by the reply content.
						huihui.setText(Html
								.fromHtml("<font color=\"#ff7550\">"
										+ reply.AccountName
										+ "</font> 回复 <font color=\"#ff7550\">"
										+ reply.ReplyAccountName
										+ "</font>: "
										+ reply.Content));
						huifu_ll_hui_hui.addView(huihui);
						final CommentDetail2 the_comment_detail2 = move.CommentDetail2;
						// A tap on a reply keeps the top-level comment as the parent, so replies
						// to replies stay flat under the same comment.
						huihui.setOnClickListener(new ReplyClickListener(this,
								reply, the_comment_detail2));
					}
				} else {
					huifu_ll_hui_hui.setVisibility(View.GONE);
				}

				commentsContainer.addView(view);
			}
		} else {
			noCommentsView.setVisibility(View.VISIBLE);
		}
	}

	/*********************** COLLECTION ************************/

	private void checkCollectState() {
		// The button is cleared first so it reads as not collected until the server answers.
		// Without a logged-in user no request is sent and it stays cleared.
		collectButton.setSelected(false);
		user = DBManager.getInstance().getUser();
		if (user != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("collectType", "2");
			// ObjectID is sent as a string here, while the add and remove requests send it as an
			// int.
			params.put("ObjectID", movieId + "");
			params.put("AccountID", user.getAccountID());
			
			HttpManager.post("http://api.filmapp.example/api/GetUserCollectionInfoIsExist", params,
					new CollectStatusCallback(this));
		}
	}

	/**
	 * Sends the same Object, Type, ObjectID and AccountID values as addCollection, but to the
	 * remove endpoint. A null user sends nothing.
	 */
	private void removeCollection() {
		if (user != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Object", "2");
			params.put("Type", "C");
			params.put("ObjectID", movieId);
			params.put("AccountID", user.getAccountID());

			HttpManager.post("http://api.filmapp.example/api/RemoveObjectCollection", params,
					new RemoveCollectCallback(this));
		}
	}

	/**
	 * Toggle collect.
	 */
	private void toggleCollect() {
		// user is re-read because a login may have finished since the last check.
		user = DBManager.getInstance().getUser();
		if (user == null) {
			goLogin();
		} else {
			if (!NetUtil.isConnected()) {
				Toast.makeText(this, MyUtils.getString(R.string.setting_check_net),
						Toast.LENGTH_SHORT).show();
			} else {
				// The selected flag mirrors the last server answer and picks the action: selected
				// sends a remove, unselected sends an add.
				boolean isCollected = collectButton.isSelected();
				if (isCollected) {
					removeCollection();
				} else {
					addCollection();
				}
			}
		}
	}

	/**
	 * Uses user without checking it; toggleCollect calls this only after confirming a user is
	 * present.
	 */
	private void addCollection() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Object", "2");
		params.put("Type", "C");
		params.put("ObjectID", movieId);
		params.put("AccountID", user.getAccountID());

		HttpManager.post("http://api.filmapp.example/api/UpdateObjectLevel", params,
				new UpdateLevelCallback(this));
	}

	private void goLogin() {
		Intent loginIntent = new Intent(this, LoginAct.class);
		// Started for a result so that onActivityResult can refresh user after a successful login.
		startActivityForResult(loginIntent, loginRequestCode);
	}

	/*********************** 底部对话框 ********************************/
	private void showShareDialog() {
		if (!NetUtil.isConnected()) {
			Toast.makeText(this, MyUtils.getString(R.string.setting_check_net),
					Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is created once and reused. Its listeners are set each time it is shown,
			// and all five buttons route to this activity's onClick.
			if (shareDialog == null) {
				shareDialog = new ShareChooseDialog(this,
						R.layout.dialog_choose_bottom_share);
			}
			if (!shareDialog.isShowing()) {
				shareDialog.show();
				shareDialog.setButton1ClickListener(this);
				shareDialog.setButton2ClickListener(this);
				shareDialog.setButton3ClickListener(this);
				shareDialog.setButton4ClickListener(this);
				shareDialog.setButton5ClickListener(this);
			}
		}
	}

	private void loadSimilarMovies() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", movieId + "");
		HttpManager.post("http://api.filmapp.example/api/GetSimilarProductionInfoList", params,
				new SimilarMoviesCallback(this));
	}

	
	/**
	 * The first call attaches a new adapter, which reads similarMovies itself. Later calls only
	 * notify it that the list in the field has changed.
	 */
	private void showSimilarMovies() {
		if (actorAdapter == null) {
			actorAdapter = new SimilarMovieAdapter(this);
			actorRecycler.setAdapter(actorAdapter);
		} else {
			actorAdapter.notifyDataSetChanged();
		}
	}

	private void loadCommodities() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", movieId);
		HttpManager.post("http://api.filmapp.example/api/GetCommodityInfoListByFilm2", params,
				new CommodityCallback(this));
	}

	/**
	 * Shows the loading overlay with its scale animation. ImagesCallback hides the overlay once
	 * the image list arrives.
	 */
	private void loadImages() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingText.setText("正在加载中...");
		ScaleAnimation load_action = MyAnimationUtils.createScaleAnimation();
		loadingImage.startAnimation(load_action);

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", movieId + "");
		HttpManager.post("http://api.filmapp.example/api/GetProductionImageListByID/",
				params, new ImagesCallback(this));
	}

	private void loadDetail() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", movieId + "");
		HttpManager.post("http://api.filmapp.example/api/GetProductionInfoDetail2", params,
				new DetailCallback(this));
	}

	/**
	 * Starts the cover download with a callback that keeps the bitmap for sharing. It then sets
	 * the top bar text and the section titles, fills the actor row, and shows each info line only
	 * when its value is non-empty.
	 */
	private void fillDetail() {
		BitmapManager.displayWithCallback(filmImage, production.Detail.FilmImagePath, new ImageLoadCallback(
				this));

		topBar.setFirstText(production.Detail.FilmName);

		productTitle.setText("出现商品");
		similarTitle.setText("同类影片");
		actorsTitle.setText("主演");
		fillActors();

		String type = production.Detail.TypeName;
		String language = production.Detail.Language;
		String year = production.Detail.ProduceYear;
		int collect = production.Detail.CollectionCount;
		if (TextUtils.isEmpty(type)) {
			typeText.setVisibility(View.GONE);
		} else {
			typeText.setVisibility(View.VISIBLE);
			typeText.setText("类型:  " + type);
		}

		if (TextUtils.isEmpty(language)) {
			languageText.setVisibility(View.GONE);
		} else {
			languageText.setVisibility(View.VISIBLE);
			languageText.setText("语言:  " + language);
		}

		if (TextUtils.isEmpty(year)) {
			yearText.setVisibility(View.GONE);
		} else {
			yearText.setVisibility(View.VISIBLE);
			yearText.setText("上映时间:  " + year);
		}

		// A count of zero or below displays as 0; a positive count, for example 12, displays as 12
		// followed by the label.
		collectButton.setText(collect > 0 ? collect + "人喜欢" : "0人喜欢");

		String desc = production.Detail.ProductionDesc;
		// An empty description leaves descText unchanged.
		if (!TextUtils.isEmpty(desc)) {
			descText.setText("简介:  " + desc);
		}
		// 友盟统计
		Map<String, String> params = new HashMap<String, String>();
		params.put("MovieId", production.Detail.ProductionInfoID + "");
		params.put("MovieName", production.Detail.FilmName);
		// Analytics event carrying the film id and name, sent once per successful detail load.
		MobclickAgent.onEventValue(this, "BrowseMovie", params, 1);
	}

	private void fillActors() {
		List<Actor> actors = production.Actors;
		if (actors != null && actors.size() != 0) {
			actorsLayout.setVisibility(View.VISIBLE);
			// The container is cleared first so that a second fill does not duplicate the actors.
			actorsContainer.removeAllViews();

			for (int i = 0; i < actors.size(); i++) {
				final Actor actor = actors.get(i);
				View itemView = View.inflate(MovieAct.this,
						R.layout.similar_data_item, null);
				actorsContainer.addView(itemView);

				ImageView imageView = (ImageView) itemView
						.findViewById(R.id.similar_data_item_img);
				BitmapManager.display(imageView, actor.ObjectImgPath);

				TextView title = (TextView) itemView
						.findViewById(R.id.similar_data_item_name_cn);
				title.setText(actor.ObjectName);

				// The id is captured per item so that each row's listener opens its own actor.
				final int actorId = actor.ObjectID;
				itemView.setOnClickListener(new ActorClickListener(this,
						actorId));
			}
		} else {
			actorsLayout.setVisibility(View.GONE);
		}
	}

	private void findViews() {
		keyboardLayout = (KeyboardLayout) findViewById(R.id.act_movie_actors_detail_keyborad);
		/*********************** TopBar *******************************************/
		topBar = (NormalTopBar) findViewById(R.id.top_bar);
		// The top bar shows a back button and the film name, which fillDetail sets later, instead
		// of the title.
		topBar.setTitleVisibility(false);
		topBar.setBackVisibility(true);
		topBar.setFirstTextVisibility(true);
		/*********************** ScrollView **************************************/
		scrollView = (ScrollView) findViewById(R.id.movie_actors_scroll);
		/*********************** Banner ******************************************/

		banner = (RollViewPager) findViewById(R.id.movie_actors_banner);// 图片轮播
		pointContainer = (LinearLayout) findViewById(R.id.ll_point);

		// Banner height follows screen width times bannerRatio. With a 1080px width and a ratio of
		// 0.5, it would be 540px. The wrapping layout is given the same size.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner
				.getLayoutParams();
		params.width = ScreenParams.screenWidth;
		params.height = (int) (ScreenParams.screenWidth * ScreenParams.bannerRatio);
		banner.setLayoutParams(params);
		findViewById(R.id.movie_actors_banner_rl)
				.setLayoutParams(
						new RelativeLayout.LayoutParams(ScreenParams.screenWidth,
								(int) (ScreenParams.screenWidth * ScreenParams.bannerRatio)));
		/*********************** INFO *******************************************/
		typeText = (TextView) findViewById(R.id.act_movie_actor_text1);
		languageText = (TextView) findViewById(R.id.act_movie_actor_text3);
		yearText = (TextView) findViewById(R.id.act_movie_actor_text4);
		descText = (TextView) findViewById(R.id.act_movie_actor_text5);

		filmImage = (ImageView) findViewById(R.id.act_movie_actor_file_name);// 封面

		collectButton = (TextView) findViewById(R.id.act_movie_actor_collect_btn);
		shareButton = findViewById(R.id.act_movie_actor_share_btn);

		actorsLayout = findViewById(R.id.act_movie_actor_protagonist_ll);
		actorsTitle = (TextView) findViewById(R.id.act_movie_actor_protagonist_tv);
		actorsContainer = (LinearLayout) findViewById(R.id.act_movie_actor_protagonist_hs);

		/********************** COMMODITY *****************************/
		productTitle = (TextView) findViewById(R.id.act_movie_actor_product);
		commodityLayout = findViewById(R.id.act_movie_actor_similar_commoditys_ll);

		similarTitle = (TextView) findViewById(R.id.act_movie_actor_similar);
		similarMoviesLayout = findViewById(R.id.act_movie_actor_recycler_ll);
		actorRecycler = (RecyclerView) findViewById(R.id.act_movie_actor_recycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				this, LinearLayoutManager.HORIZONTAL, false);
		actorRecycler.setLayoutManager(layoutManager);
		// Tells the recycler that its own size does not change with adapter contents. The
		// commodity recycler below is set the same way.
		actorRecycler.setHasFixedSize(true);

		commodityRecycler = (RecyclerView) findViewById(R.id.act_movie_actor_similar_commoditys);
		commodityLayoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false);

		commodityEmptyText = (TextView) findViewById(R.id.act_movie_actor_similar_commoditys_zan_wu_su);

		commodityRecycler.setLayoutManager(commodityLayoutManager);
		commodityRecycler.setHasFixedSize(true);

		/********************* Comment ***********************************/
		commentButton = findViewById(R.id.act_actors_movie_commen_btn);
		commentsContainer = (LinearLayout) findViewById(R.id.act_movie_actor_comment_ll);
		noCommentsView = findViewById(R.id.act_movie_actor_comment_ll_no_data);

		commentEditLayout = findViewById(R.id.list_item_recreation_hui_edit_ll);
		commentEdit = (EditText) findViewById(R.id.list_item_recreation_hui_edit);
		sendButton = findViewById(R.id.list_item_recreation_hui_send_btn);

		/****************** Loading *********************************/
		loadingLayout = (RelativeLayout) findViewById(R.id.subject_grid_load);
		loadingImage = (ImageView) findViewById(R.id.subject_grid_loading_img);
		loadingText = (TextView) findViewById(R.id.subject_grid_loading_state);
	}

	/**
	 * The activity itself handles the back, collect, share, comment and send clicks in onClick.
	 * Keyboard show and hide events go to KeyboardStateListener.
	 */
	private void bindListeners() {
		topBar.setOnBackListener(this);
		collectButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		keyboardLayout
				.setOnkbdStateListener(new KeyboardStateListener(this));
	}

	/**
	 * Load comments.
	 */
	final void loadComments() {
		// Asks for the first page of 25 comments for object type 2 and this film. Both the initial
		// load and each successful post come through here.
		Map<String, Object> params = new HashMap<String, Object>();
		int objectType = 2;
		params.put("TypeID", objectType);
		params.put("ObjectID", movieId);
		params.put("PageIndex", "1");
		params.put("PageSize", "25");

		HttpManager.post("http://api.filmapp.example/api/GetObjectComments", params,
				new CommentsCallback(this));
	}

	@Override
	protected void initView() {
		// Lays out the screen, then caches its views and binds listeners. The callbacks started in
		// initData write into these cached fields.
		setContentView(R.layout.activity_movie_actors);
		findViews();
		bindListeners();
	}

	@Override
	protected void initData() {
		// The six requests below each have their own callback and render method. Commodities,
		// similar films, comments and collect state use only movieId, so they do not wait on the
		// detail result.
		Intent intent = getIntent();
		if (movieId == -1 && intent != null) {
			movieId = intent.getIntExtra(movieIdExtra, -1);
		}
		if (shareHelper == null) {
			shareHelper = new ShareUtils(this);
		}
		/** 初始化影片详情 */
		loadDetail();
		/** 初始化影片详情轮播图 */
		loadImages();
		
		checkCollectState();

		loadCommodities();
		loadSimilarMovies();
		loadComments();
	}

	/**
	 * Receive login result.
	 * 
	 * @param requestCode
	 *            the request code
	 * @param resultCode
	 *            the result code
	 * @param data
	 *            the data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login only refreshes user and returns without calling super. Other results
		// go to the share helper's getmTencent object when it is present, and then to super.
		if (resultCode == RequestResultCode.LOGIN_SUCCESS) {
			user = DBManager.getInstance().getUser();
		} else {
			if (shareHelper.getmTencent() != null) {
				shareHelper.getmTencent().onActivityResult(requestCode, resultCode, data);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Ids dialog_bottom_btn_1 to 5 come from the share dialog, which uses this activity as its
		// listener.
		switch (v.getId()) {
		case R.id.act_movie_actor_collect_btn:
			if (production != null) {
				toggleCollect();
			}
			break;
		case R.id.act_movie_actor_share_btn:
			// 底部弹出分享对话框
			showShareDialog();
			break;
		case R.id.act_actors_movie_commen_btn:
			// The comment button starts a fresh top-level comment by resetting both reply targets
			// to -1.
			MyUtils.toggleSoftInput();
			parentCommentId = -1;
			replyAccountId = -1;
			break;
		case R.id.list_item_recreation_hui_send_btn:
			// The checks run in order: network, film loaded, logged in, non-empty text. The first
			// check that fails stops the send. The reply targets are not reset by sending.
			if (!NetUtil.isConnected()) {
				Toast.makeText(this, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
			} else {
				if (production != null) {
					user = DBManager.getInstance().getUser();
					if (user == null) {
						goLogin();
					} else {
						String commentText = commentEdit.getText().toString();
						if (TextUtils.isEmpty(commentText)) {
							Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
						} else {
							postComment(parentCommentId, replyAccountId,
									commentText);
						}
					}
				}
			}
			break;
		case R.id.top_bar_back:
			onBackPressed();
			break;
		// Buttons 1 and 4 pass the cover image path. Buttons 2, 3 and 5 pass shareBitmap, which is
		// null until the cover has loaded. Every target shares the same detail link built from
		// ProductionInfoID.
		case R.id.dialog_bottom_btn_1: {
			if (production != null) {
				shareHelper.share2QQFriends("作品", production.Detail.FilmName,
						production.Detail.ProductionDesc,
						production.Detail.FilmImagePath,
						"http://api.filmapp.example/Share/ProductDetail?ProductionInfoID="
								+ production.Detail.ProductionInfoID);
			}
		}
			break;
		case R.id.dialog_bottom_btn_2:
			if (production != null) {
				shareHelper.share2Weibo(
						"作品",
						production.Detail.FilmName,
						production.Detail.ProductionDesc
								+ " ( "
								+ "http://api.filmapp.example/Share/ProductDetail?ProductionInfoID="
								+ production.Detail.ProductionInfoID + " )",
						shareBitmap);
			}
			break;
		case R.id.dialog_bottom_btn_3:
			if (production != null) {
				shareHelper.share2WeiChat("作品", production.Detail.FilmName,
						production.Detail.ProductionDesc, shareBitmap,
						"http://api.filmapp.example/Share/ProductDetail?ProductionInfoID="
								+ production.Detail.ProductionInfoID);
			}
			break;
		case R.id.dialog_bottom_btn_4:
			if (production != null) {
				shareHelper.share2QZone("作品", production.Detail.FilmName,
						production.Detail.ProductionDesc,
						production.Detail.FilmImagePath,"http://api.filmapp.example/Share/ProductDetail?ProductionInfoID="
						+ production.Detail.ProductionInfoID);
			}
			break;
		case R.id.dialog_bottom_btn_5:
			if (production != null) {
				shareHelper.share2WeiChatFriendsCircle("作品", production.Detail.FilmName,
						production.Detail.ProductionDesc, shareBitmap,
						"http://api.filmapp.example/Share/ProductDetail?ProductionInfoID="
								+ production.Detail.ProductionInfoID);
			}
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Forwards the new intent so the share helper can process the response a share flow sends
		// back.
		shareHelper.handleWeiboResponse(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	protected void onResume() {
		// Closes the share helper's loading dialog each time the screen resumes.
		shareHelper.dismissLoadingDialog();
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());

	}

	/**
	 * TypeToken subclass that lets Gson see the element type List<String> at runtime. The
	 * constructor argument is not stored; the three tokens below follow the same pattern for their
	 * own list types.
	 */
	static class BannerListType extends TypeToken<List<String>> {
		BannerListType(MovieAct act) {
		}
	}

	static class CommodityListType extends TypeToken<List<CommodityInfo>> {
		CommodityListType(MovieAct act) {
		}
	}

	static class LifeTypeActorsType extends TypeToken<List<LifeTypeProductionInfo>> {
		LifeTypeActorsType(MovieAct act) {
		}
	}

	static class CommentListType extends TypeToken<List<CommenMovieBean>> {
		CommentListType(MovieAct act) {
		}
	}

	/**
	 * Passes the detail JSON to parseProduction, which fills the views only when it parses to a
	 * non-null object.
	 */
	static class DetailCallback implements HttpManager.JsonResult {
		private final MovieAct act;

		DetailCallback(MovieAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String result) {
			act.parseProduction(result);
		}
	}

	/**
	 * 轮播图加载完成后隐藏加载动画
	 */
	static class ImagesCallback implements HttpManager.JsonResult {
		private final MovieAct act;

		ImagesCallback(MovieAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String result) {
			// Stops the animation and hides the overlay before building the banner from the URL
			// list.
			act.loadingImage.clearAnimation();
			act.loadingLayout.setVisibility(View.GONE);
			act.showBanner(result);
		}
	}

	static class CommodityCallback implements HttpManager.JsonResult {
		private final MovieAct act;

		CommodityCallback(MovieAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String result) {
			act.showCommodities(result);
		}
	}

	static class SimilarMoviesCallback implements HttpManager.JsonResult {
		private final MovieAct act;

		SimilarMoviesCallback(MovieAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String result) {
			act.parseSimilarMovies(result);
		}
	}

	static class CommentsCallback implements HttpManager.JsonResult {
		private final MovieAct act;

		CommentsCallback(MovieAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String result) {
			act.showComments(result);
		}
	}

	/**
	 * 评论发表后重新加载评论
	 */
	static class PostCommentCallback implements HttpManager.JsonResult {
		private final MovieAct act;

		PostCommentCallback(MovieAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String result) {
			act.loadComments();
		}
	}

	/**
	 * Flag为1时已收藏
	 */
	static class CollectStatusCallback implements HttpManager.JsonResult {
		private final MovieAct act;

		CollectStatusCallback(MovieAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String result) {
			// Flag 1 means the film is in the user's collection. Any other value, or a null parse,
			// shows it as not collected.
			ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
			act.collectButton.setSelected(bean != null && bean.Flag == 1);
		}
	}

	static class UpdateLevelCallback implements HttpManager.JsonResult {
		private final MovieAct act;

		UpdateLevelCallback(MovieAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String result) {
			// Same Flag rule after an add: Flag 1 marks the button selected, and anything else
			// clears it.
			ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
			act.collectButton.setSelected(bean != null && bean.Flag == 1);
		}
	}

	static class RemoveCollectCallback implements HttpManager.JsonResult {
		private final MovieAct act;

		RemoveCollectCallback(MovieAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String result) {
			ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
			// Clears the selection only on Flag 1. Any other reply leaves the button selected, so
			// the next tap tries the remove again.
			if (bean != null && bean.Flag == 1) {
				act.collectButton.setSelected(false);
			}
		}
	}

	/**
	 * 封面加载完成后留作分享的缩略图
	 */
	static class ImageLoadCallback implements BitmapManager.BitmapCall {
		private final MovieAct act;

		ImageLoadCallback(MovieAct act) {
			this.act = act;
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap) {
			// Overwritten on each completed load. The share cases read it when a dialog button is
			// pressed.
			act.shareBitmap = bitmap;
		}
	}

	/**
	 * 键盘弹出时显示输入框, 收起时清空输入框并显示评论按钮
	 */
	static class KeyboardStateListener implements KeyboardLayout.onKybdsChangeListener {
		private final MovieAct act;

		KeyboardStateListener(MovieAct act) {
			this.act = act;
		}

		@Override
		public void onKeyBoardStateChange(int state, int bottom) {
			// Showing the keyboard swaps the comment button for the edit row and focuses the box.
			// Hiding it reverses that, empties the text and restores the default hint, so a
			// half-written comment is dropped when the keyboard closes. The reply targets are not
			// touched here.
			if (state == KeyboardLayout.KEYBOARD_STATE_SHOW) {
				act.commentButton.setVisibility(View.GONE);
				act.commentEditLayout.setVisibility(View.VISIBLE);
				act.commentEdit.requestFocus();
			} else if (state == KeyboardLayout.KEYBOARD_STATE_HIDE) {
				act.commentButton.setVisibility(View.VISIBLE);
				act.commentEdit.setText("");
				act.commentEdit.setHint(R.string.comment_edit_hint);
				act.commentEditLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 回复一条评论
	 */
	static class CommentClickListener implements View.OnClickListener {
		private final MovieAct act;
		private final CommentDetail2 comment;

		CommentClickListener(MovieAct act, CommentDetail2 comment) {
			this.act = act;
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			MyUtils.toggleSoftInput();
			act.commentEdit.setHint("回复 " + comment.AccountName + ":");
			// Replying to a top-level comment uses its id as the parent and its author as the
			// reply target.
			act.parentCommentId = comment.ObjectCommentInfoID;
			act.replyAccountId = comment.AccountID;
		}
	}

	/**
	 * 回复评论下的一条回复, 归在该评论下
	 */
	static class ReplyClickListener implements View.OnClickListener {
		private final MovieAct act;
		private final ObjectReplyList reply;
		private final CommentDetail2 comment;

		ReplyClickListener(MovieAct act, ObjectReplyList reply, CommentDetail2 comment) {
			this.act = act;
			this.reply = reply;
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			MyUtils.toggleSoftInput();
			act.commentEdit.setHint("回复 " + reply.AccountName + ":");
			// The parent stays the top-level comment, while the reply account is the author of the
			// tapped reply.
			act.parentCommentId = comment.ObjectCommentInfoID;
			act.replyAccountId = reply.AccountID;
		}
	}

	static class ActorClickListener implements View.OnClickListener {
		private final MovieAct act;
		private final int actorId;

		ActorClickListener(MovieAct act, int actorId) {
			this.act = act;
			this.actorId = actorId;
		}

		@Override
		public void onClick(View v) {
			act.openActors(actorId);
		}
	}

	/**
	 * 出现的商品, 点击进入商品详情
	 */
	static class CommodityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final MovieAct act;
		private final List<CommodityInfo> commodities;

		CommodityAdapter(MovieAct act, List<CommodityInfo> commodities) {
			this.act = act;
			this.commodities = commodities;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new RecyclerView.ViewHolder(View.inflate(act, R.layout.products_list_item, null)) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final CommodityInfo commodity = commodities.get(position);
			BitmapManager.display((ImageView) holder.itemView.findViewById(R.id.prod_item_img), commodity.ImagePath);
			// IsTrue toggles a badge. INVISIBLE keeps the badge's space, so items with and without
			// it keep the same layout.
			holder.itemView.findViewById(R.id.prod_item_yuan_ping).setVisibility(commodity.IsTrue ? View.VISIBLE : View.INVISIBLE);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the product detail screen with the commodity's id under the "objectid"
					// key.
					act.openProductDetail(commodity.CommodityInfoID);
				}
			});
		}

		@Override
		public int getItemCount() {
			// Counts the list passed in at construction, which this adapter never replaces.
			return commodities.size();
		}
	}

	/**
	 * 同类影片, 列表取自similarMovies
	 */
	static class SimilarMovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final MovieAct act;

		SimilarMovieAdapter(MovieAct act) {
			this.act = act;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new RecyclerView.ViewHolder(View.inflate(act, R.layout.similar_data_item, null)) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Reads the activity's field on every bind, so it shows whichever list was parsed most
			// recently.
			final LifeTypeProductionInfo movie = act.similarMovies.get(position);
			BitmapManager.display((ImageView) holder.itemView.findViewById(R.id.similar_data_item_img), movie.FilmImagePath);
			((TextView) holder.itemView.findViewById(R.id.similar_data_item_name_cn)).setText(movie.FilmName);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens another instance of this screen for the tapped film.
					act.openMovie(movie.ProductionInfoID);
				}
			});
		}

		@Override
		public int getItemCount() {
			// Counts from the same field as onBindViewHolder, so the count and the bound items
			// come from the same list after it is replaced.
			return act.similarMovies.size();
		}
	}
}
