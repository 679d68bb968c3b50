/*
 * Shows the detail page for one place whose ID arrives as a string intent extra. initData fires
 * four independent requests: the detail, the collected state, a heat update and the first comment
 * page. Their callbacks fill the header, a horizontal image strip, the map and the comment list.
 * The place's coordinates feed a reverse-geocode query, whose callback centres the AMap view and
 * adds a marker. Reply targets are shared fields set by tapping comment rows and read when a reply
 * is posted; the share, navigation and phone actions read the loaded MapDetailBean, so they assume
 * the detail request has finished.
 */
package com.jalnovo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.activity.NaviStartActivity;
import com.jalnovo.activity.SendTopicAct;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.HotelAttraction;
import com.jalnovo.bean.ImageUrlsBean;
import com.jalnovo.bean.MapDetailBean;
import com.jalnovo.bean.NewCommenMovieBean;
import com.jalnovo.bean.NewCommenMovieBean.GetObjectCommentInfoList;
import com.jalnovo.bean.NewCommenMovieBean.GetObjectReplyList;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.CallPhoneChooseDialog;
import com.jalnovo.dialog.NewPhotoViewDialog;
import com.jalnovo.dialog.PhotoViewDialog;
import com.jalnovo.dialog.ShareChooseDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.BitmapManager.BitmapCall;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.HttpManager.JsonResult;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.AMapUtil;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.utils.ShareUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.DataLoadingWaiter.OnReloadingListener;
import com.jalnovo.widget.KeyboardLayout;
import com.jalnovo.widget.KeyboardLayout.onKybdsChangeListener;
import com.jalnovo.widget.NormalTopBar;
import com.andexert.library.RippleView;
import com.andexert.library.RippleView.OnRippleCompleteListener;
import com.jalnovo.widget.UserIconInfoView;
import com.jalnovo.common.constants.RequestResultCode;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapDetailAct extends BaseActvity implements OnClickListener, OnGeocodeSearchListener,
		OnReloadingListener, OnRippleCompleteListener {

	/**
	 * Intent extra key holding the place ID as a string; initData loads nothing unless this extra
	 * is present and non-empty.
	 */
	public static final String KEY_MAP_ID = "key_mapdetail_id";

	/**
	 * Read from the "is_push" extra; together with isTaskRoot it decides whether going back first
	 * opens the welcome page.
	 */
	private boolean isPush = false;
	private NormalTopBar topBar;
	private ImageView bigImage;
	/**
	 * Poster height as a fixed fraction of window width, applied in findView; for example, a width
	 * of 1080 gives (int) 662.4 = 662 pixels.
	 */
	private int bigHeight = (int) (windowWidth * 0.6133333333333333);
	private View btnCommen;

	private RippleView btnLoaction;
	private TextView tvMovie, tvDesc, tvLocationDesc, tvActors, tvName;
	private ScrollView scroll;

	private MapView mapView;
	private AMap aMap;

	private String currentId; // 地点id
	private LinearLayout commenLL;
	private View tvCommenNotData;
	private User currentUser;
	private MapDetailBean mapDetail;
	/**
	 * Request code used only for the login screen; onActivityResult tells login apart by
	 * resultCode, not by this value.
	 */
	private int requestCode = 193;
	private RecyclerView rv;
	private LinearLayoutManager linearLayoutManager;
	private MapDetailAdapter adapter;
	private RippleView imgPhone;
	private View commentEditLL;
	private EditText commentEdit;
	private View btnCommentSend;
	/**
	 * The three pl* fields name the comment and reply that the next posted reply answers; tapping
	 * a comment or reply row sets them, and sendComment2Server sends whatever they last held (0
	 * until a row is tapped).
	 */
	private int plParentReplyInfoID;
	private int plReplyAccountID;
	private int plCommentInfoID;
	private ImageView smallImg;
	private CallPhoneChooseDialog phoneChooseDialog;
	/**
	 * -1 means no film or actor was parsed from the detail, and onClick then ignores taps on those
	 * text views.
	 */
	private int currentProductionInfoID = -1;
	private int currentActorInfoID = -1;

	private GeocodeSearch geocoderSearch;
	private LatLonPoint latLonPoint;
	private ShareChooseDialog shareDialog;
	private ShareUtils shareUtils;
	private DataLoadingWaiter dataLoadingState;
	private UiSettings mUiSettings;
	/**
	 * Stays null until the small image finishes loading, and the WeChat and Weibo share paths pass
	 * it as the thumbnail.
	 */
	private Bitmap currentSmallBitmap;
	private KeyboardLayout mainView;
	private PhotoViewDialog pd;
	/**
	 * Image list from the detail response; the adapter, view holder and PhotoViewDialog all read
	 * this field directly rather than a copy.
	 */
	private List<HotelAttraction> hotelAttractions;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_map_detail);
		findView();
		setListener();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// The assignment inside the condition stores the ID even on the path that then checks it
		// for emptiness; with no intent or an empty ID the page stays in whatever state findView
		// left it.
		if (intent != null && !TextUtils.isEmpty(currentId = intent.getStringExtra(KEY_MAP_ID))) {
			isPush = intent.getBooleanExtra("is_push", false);
			// Created here because onNewIntent and onActivityResult call into shareUtils, and
			// onResume skips it while it is null.
			if (shareUtils == null) {
				shareUtils = new ShareUtils(this);
			}
			// The four requests run in parallel and none depends on another's result, so their
			// order does not matter.
			getDataForNet();
			getUserIsCollectedForNet();
			sendHeat2Server();
			getCommenDataForNet();

		}

	}

	private void getUserIsCollectedForNet() {
		// Cleared before the request so the button never shows a stale collected state while the
		// answer is pending; it is not touched at all when no user is logged in.
		btnCollect.setSelected(false);
		// This read also sets the currentUser field that openShareChooseDialog later checks
		// without re-reading the database.
		currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("collectType", "5");
			params.put("ObjectID", currentId);
			params.put("AccountID", currentUser.getAccountID());
			HttpManager.sendPostRequest("http://service.appserver.example/api/GetUserCollectionInfoIsExist", params,
					new JsonResult() {

						@Override
						public void onSuccess(String jsonStr) {
							Gson g = new Gson();
							ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
							// Flag 1 means the place is already collected; any other flag or an
							// unparsable body leaves the button unselected.
							if (bean != null && bean.Flag == 1) {
								btnCollect.setSelected(true);
							} else {
								btnCollect.setSelected(false);
							}
						}
					});
		}
	}

	// 取消收藏
	private void removeCollectin2Server() {
		// Uses the currentUser field, which collectPager has just refreshed before calling here.
		if (currentUser != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Object", "5");
			params.put("Type", "C");
			params.put("ObjectID", currentId);
			params.put("AccountID", currentUser.getAccountID());
			HttpManager.sendPostRequest("http://service.appserver.example/api/RemoveObjectCollection", params,
					new JsonResult() {

						@Override
						public void onSuccess(String jsonStr) {
							Gson g = new Gson();
							ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
							// The button is deselected only on Flag 1, so a failed removal keeps
							// it selected and the next tap tries removal again.
							if (bean != null && bean.Flag == 1) {
								btnCollect.setSelected(false);
							}
						}
					});
		}
	}

	private void getDataForNet() {
		// Hides the scroll view through the onLoadingData callback until one of the two terminal
		// states below is shown.
		dataLoadingState.showLoadingState();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", currentId);
		HttpManager.sendPostRequestByCallBack("http://service.appserver.example/api/GetShootPlaceInfoDetail", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						LogUtils.d(jsonStr);
						// An empty body counts as failure, which shows the waiter's reload option;
						// reloadData then repeats this request only, not the comment or collection
						// requests.
						if (!TextUtils.isEmpty(jsonStr)) {
							processData(jsonStr);
							dataLoadingState.showLoadSuccessState();
						} else {
							dataLoadingState.showLoadFailedState();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d(msg);
						dataLoadingState.showLoadFailedState();

					}
				});
	}

	/**
	 * Expects an object with "HotelImages" and "Detail" keys whose values are themselves JSON
	 * strings parsed again with Gson; a missing key throws JSONException, which is only printed,
	 * so neither part is filled.
	 */
	private void processData(String jsonStr) {
		try {
			JSONObject jo = new JSONObject(jsonStr);
			String strHoteImages = jo.getString("HotelImages");
			String strDetail = jo.getString("Detail");
			Gson g = new Gson();
			hotelAttractions = g.fromJson(strHoteImages,
					new TypeToken<List<HotelAttraction>>() {
					}.getType());
			mapDetail = g.fromJson(strDetail, MapDetailBean.class);
			if (mapDetail != null) {
				fillData();
			}
			// The strip's adapter is attached only when there is at least one image, so an empty
			// list leaves the RecyclerView without an adapter.
			if (hotelAttractions != null && hotelAttractions.size() > 0) {
				fillAdapter();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter holds no data of its own; getItemCount and the holders read hotelAttractions, so
	 * re-setting it after a reload shows the new list.
	 */
	private void fillAdapter() {
		if (adapter == null) {
			adapter = new MapDetailAdapter();
		}
		rv.setAdapter(adapter);
	}

	/**
	 * Holds one image of the strip; setData binds the image at a position and opens the
	 * full-screen viewer at that same index when tapped.
	 */
	class MapViewHolder extends RecyclerView.ViewHolder {
		private ImageView iv;

		public MapViewHolder(View view) {
			super(view);
			iv = (ImageView) view.findViewById(R.id.list_item_map_detail_hotel_attra);
		}

		public void setData(final int position) {
			HotelAttraction hotelAttraction = hotelAttractions.get(position);
			BitmapManager.displayImageView(iv, hotelAttraction.ImagePath);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPhotoViewDialogByMap(position);
				}

			});
		}
	}

	/**
	 * The dialog is built once with the list as it stood then; later taps only move it to the
	 * tapped index.
	 */
	private void showPhotoViewDialogByMap(int position) {
		if (pd == null) {
			pd = new PhotoViewDialog(this, hotelAttractions);
		}
		pd.setCurrentPosition(position);
		if (!pd.isShowing()) {
			pd.show();
		}
	}

	private void dismissPhotoViewDialogByMap() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		// Cleared even when not showing, so a later call builds a fresh dialog.
		pd = null;
	}

	class MapDetailAdapter extends RecyclerView.Adapter<MapViewHolder> {

		@Override
		public void onBindViewHolder(MapViewHolder holder, int position) {
			holder.setData(position);
		}

		@Override
		public MapViewHolder onCreateViewHolder(ViewGroup parent, final int type) {
			// Inflated with a null parent, so layout parameters from the item's root are not
			// applied by a parent here.
			View inflate = View.inflate(MapDetailAct.this, R.layout.list_item_map_detial_hotel_attractions, null);
			MapViewHolder mvh = new MapViewHolder(inflate);
			return mvh;
		}

		@Override
		public int getItemCount() {
			return hotelAttractions.size();
		}
	}

	/**
	 * Called only when the Detail object parsed; besides filling text and images, it starts the
	 * reverse-geocode query that later places the map marker.
	 */
	private void fillData() {
		BitmapManager.displayImageView(bigImage, mapDetail.ShootPlaceImagePath);
		// The callback both shows the bitmap and keeps it in currentSmallBitmap, which is why this
		// image uses BitmapCall and the poster does not.
		BitmapManager.displayImageView(smallImg, mapDetail.HotelAttractionImagePath, new BitmapCall() {

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap) {
				container.setImageBitmap(bitmap);
				currentSmallBitmap = bitmap;
			}
		});
		latLonPoint = new LatLonPoint(mapDetail.Latitude, mapDetail.Longitude);
		getAddress(latLonPoint);

		topBar.setFirstText(mapDetail.HotelAttractionName);
		tvDesc.setText(mapDetail.Description);
		tvLocationDesc.setText(mapDetail.DetailAddress);
		tvName.setText(mapDetail.HotelAttractionName);
		// 格式为 "id-名称"
		if (!TextUtils.isEmpty(mapDetail.ActorName)) {
			// The limit of 2 keeps hyphens in the name: "12-A-B" gives ID 12 and text "A-B". A
			// value with no hyphen leaves no second element, and a non-numeric prefix makes
			// Integer.valueOf throw NumberFormatException.
			String[] strActor = mapDetail.ActorName.split("-", 2);
			currentActorInfoID = Integer.valueOf(strActor[0]);
			tvActors.setText(strActor[1]);
		}
		if (!TextUtils.isEmpty(mapDetail.FilmName)) {
			String[] strMovie = mapDetail.FilmName.split("-", 2);
			currentProductionInfoID = Integer.valueOf(strMovie[0]);
			tvMovie.setText(strMovie[1]);
		}
		// 友盟数据统计
		Map<String, String> map = new HashMap<String, String>();
		map.put("MapId", mapDetail.HotelAttractionInfoID + "");
		map.put("MapName", mapDetail.HotelAttractionName);
		// Reports one "BrowseMap" event per successful detail load, keyed by the attraction ID and
		// name.
		MobclickAgent.onEventValue(this, "BrowseMap", map, 1);
	}

	@Override
	public void onBackPressed() {
		// When the page was opened from a push and is the only activity in its task, the welcome
		// page is started before this one finishes, so going back does not leave the app.
		if (isTaskRoot() && isPush) {
			SkipPageManager.toWelcome(this);
		}
		super.onBackPressed();

	}

	// 处理分享出去的回执

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo delivers its share result as a new intent to this activity; shareUtils is set in
		// initData, so this assumes a valid ID was received.
		shareUtils.handleWeiboResponse(intent);
	}

	/**
	 * Fire-and-forget: the null callback means the response is ignored; it shares the
	 * UpdateObjectLevel endpoint with collecting, told apart by Type "H" versus "C".
	 */
	private void sendHeat2Server() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Object", "5");
		map.put("Type", "H");
		map.put("ObjectID", currentId);
		map.put("AccountID", 4513);
		HttpManager.sendPostRequest("http://service.appserver.example/api/UpdateObjectLevel", map, null);
	}

	private void sendCollect2Server() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Object", "5");
		map.put("Type", "C");
		map.put("ObjectID", currentId);
		// Only reached from collectPager after it has confirmed a logged-in user.
		map.put("AccountID", currentUser.getAccountID());
		HttpManager.sendPostRequest("http://service.appserver.example/api/UpdateObjectLevel", map, new JsonResult() {

			@Override
			public void onSuccess(String jsonStr) {
				Gson g = new Gson();
				ResponseBean bean = g.fromJson(jsonStr, ResponseBean.class);
				if (bean != null && bean.Flag == 1) {
					btnCollect.setSelected(true);
				} else {
					btnCollect.setSelected(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_item_recreation_hui_send_btn:// 回复评论
			// The checks run in order: network, loaded detail, logged-in user (else the login
			// screen), non-empty text; each failure stops before anything is sent.
			if (!NetUtil.checkNet()) {
				Toast.makeText(this, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
				break;
			}
			if (mapDetail != null) {
				currentUser = DBManager.newInstance().getCurrentUser();
				if (currentUser == null) {
					go2LoginActByUserSignInFrg();
					break;
				}
				String content = commentEdit.getText().toString();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
					break;
				}
				sendComment2Server(content);
			}

			break;
		case R.id.act_map_detail_movie_tv:
			// 点击影视剧

			if (currentProductionInfoID != -1) {
				SkipPageManager.toMovieAct(this, currentProductionInfoID);
			}
			break;
		case R.id.act_map_detail_actors_tv:
			// 点击演员
			if (currentActorInfoID != -1) {
				SkipPageManager.toActorsAct(this, currentActorInfoID);
			}

			break;
		case R.id.act_map_detail_collect:
			collectPager();
			break;
		case R.id.act_map_detail_share:
			openShareChooseDialog();
			break;
		case R.id.act_map_detail_buy:
			Toast.makeText(this, "正在更新中...", Toast.LENGTH_SHORT).show();
			break;
		case R.id.act_actors_movie_commen_btn:
			sendNewTopic();
			break;
		// Buttons 1 to 5 belong to the share dialog, which routes its clicks here; each shares the
		// same page link built from currentId. QQ and QZone take the image URL, while WeChat and
		// Weibo take the loaded bitmap, and Weibo gets the link appended to the description.
		case R.id.dialog_bottom_btn_1:
			shareUtils.share2QQFriends("景点", mapDetail.HotelAttractionName, mapDetail.Description,
					mapDetail.HotelAttractionImagePath, "http://service.appserver.example/Share/MapDetail?ShootPlaceInfoID="
							+ currentId);

			break;
		case R.id.dialog_bottom_btn_2:
			shareUtils.share2Weibo("景点", mapDetail.HotelAttractionName, mapDetail.Description + " ( "
					+ "http://service.appserver.example/Share/MapDetail?ShootPlaceInfoID=" + currentId + " )",
					currentSmallBitmap);
			break;
		case R.id.dialog_bottom_btn_3:
			shareUtils.share2WeiChat("景点", mapDetail.HotelAttractionName, mapDetail.Description, currentSmallBitmap,
					"http://service.appserver.example/Share/MapDetail?ShootPlaceInfoID=" + currentId);
			break;
		case R.id.dialog_bottom_btn_4:
			shareUtils.share2QZone("景点", mapDetail.HotelAttractionName, mapDetail.Description,
					mapDetail.HotelAttractionImagePath, "http://service.appserver.example/Share/MapDetail?ShootPlaceInfoID="
							+ currentId);
			break;
		case R.id.dialog_bottom_btn_5:
			shareUtils.share2WeiChatFriendsCircle("景点", mapDetail.HotelAttractionName, mapDetail.Description,
					currentSmallBitmap, "http://service.appserver.example/Share/MapDetail?ShootPlaceInfoID=" + currentId);
			break;
		// The top bar's back button goes through onBackPressed so the push-launch check there
		// still applies.
		case R.id.top_bar_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void sendNewTopic() {
		if (mapDetail != null) {
			currentUser = DBManager.newInstance().getCurrentUser();
			if (currentUser == null) {
				go2LoginActByUserSignInFrg();
			} else {
				Intent intent = new Intent(this, SendTopicAct.class);
				intent.putExtra("typeId", 5);
				// currentId is a string here, so a non-numeric ID makes Integer.valueOf throw; 102
				// is matched in onActivityResult to reload comments after a topic is posted.
				intent.putExtra("objectId", Integer.valueOf(currentId));
				startActivityForResult(intent, 102);
			}

		}
	}

	/**
	 * Posts a reply aimed at the pl* target fields, which stay set after sending. The input is
	 * cleared before the request, and on success the keyboard toggle is called and the whole
	 * comment list is fetched again.
	 */
	private void sendComment2Server(String Content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CommentInfoID", plCommentInfoID);
		params.put("ParentReplyInfoID", plParentReplyInfoID);
		params.put("ReplyAccountID", plReplyAccountID);
		params.put("Content", Content);
		params.put("AccountID", currentUser.getAccountID());
		commentEdit.setText("");
		HttpManager.sendPostRequestByCallBack("http://service.appserver.example/api/ReplyComment", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responInfo) {
						String result = responInfo.result;
						LogUtils.d(result);
						if (!TextUtils.isEmpty(result)) {
							Gson g = new Gson();
							ResponseBean b = g.fromJson(result, ResponseBean.class);
							// Only Flag 1 counts as success; every other path in this callback
							// falls through to the failure toast.
							if (1 == b.Flag) {
								MyUtils.showOrHiddenKeyboard();
								Toast.makeText(MapDetailAct.this, "评论成功", Toast.LENGTH_SHORT).show();
								getCommenDataForNet();
								return;
							}
						}
						Toast.makeText(MapDetailAct.this, "评论失败", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(msg);
						Toast.makeText(MapDetailAct.this, "网络异常,评论失败", Toast.LENGTH_SHORT).show();

					}
				});

	}

	// 点评
	private void getCommenDataForNet() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("TypeID", 5);
		param.put("ObjectID", currentId);
		// Always fetches page 1 with up to 30 items, so comments beyond the first 30 are not shown
		// and each reload replaces the list.
		param.put("PageIndex", "1");
		param.put("PageSize", "30");
		HttpManager.sendPostRequestByCallBack("http://service.appserver.example/api/GetObjectCommentInfoList2", param,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d("获取演员评论: " + result);
						// An empty body or a request failure leaves the comment list as it was,
						// without showing the no-data view.
						if (!TextUtils.isEmpty(result)) {
							processCommentData(result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d(msg);
					}
				});
	}

	/**
	 * Rebuilds the whole comment list: each top-level comment becomes a row with the user header,
	 * text, image thumbnails and nested replies. Tapping the comment or one of its replies makes
	 * it the target of the next reply.
	 */
	private void processCommentData(String result) {
		Gson g = new Gson();
		List<NewCommenMovieBean> commenDatas = g.fromJson(result,
				new TypeToken<List<NewCommenMovieBean>>() {
				}.getType());
		if (commenDatas != null && commenDatas.size() > 0) {// 有数据
			// Old rows are removed only when new data exists; when the response has no comments
			// the old rows stay and the no-data view is shown as well.
			commenLL.removeAllViews();
			tvCommenNotData.setVisibility(View.GONE);
			for (final NewCommenMovieBean r : commenDatas) {
				View view = View.inflate(this, R.layout.list_item_commodity_recreation_detail_hui, null);

				UserIconInfoView userView = (UserIconInfoView) view.findViewById(R.id.list_item_recreation_head);
				userView.fillDataInfo(r.GetObjectCommentInfoList.AccountID, r.GetObjectCommentInfoList.IconPath,
						r.GetObjectCommentInfoList.AccountName, r.GetObjectCommentInfoList.UserTime);
				((TextView) view.findViewById(R.id.list_item_recreation_text_desc_hui))
						.setText(r.GetObjectCommentInfoList.Content);
				View firstComment = view.findViewById(R.id.list_item_recreation_first_comment_hui);
				final GetObjectCommentInfoList detail = r.GetObjectCommentInfoList;
				firstComment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MyUtils.showOrHiddenKeyboard();
						commentEdit.setHint("回复 " + detail.AccountName + ":");
						// Replying to the top-level comment uses the comment's own ReplyInfoID as
						// parent, while CommentInfoID keeps the reply in this comment's thread.
						plParentReplyInfoID = detail.ReplyInfoID;
						plReplyAccountID = detail.AccountID;
						plCommentInfoID = detail.CommentInfoID;

					}
				});

				LinearLayout imgs = (LinearLayout) view.findViewById(R.id.list_item_recreation_imgs);
				// One parameter object is shared by every thumbnail in the row: 60dp squares with
				// 5dp top and bottom margins and a 10dp right margin.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyUtils.dip2px(60), MyUtils.dip2px(60));
				params.setMargins(0, MyUtils.dip2px(5), MyUtils.dip2px(10), MyUtils.dip2px(5));
				final List<ImageUrlsBean> imageList = r.ImageList;
				imgs.removeAllViews();
				// ImageList is used without a null check, so it must be present (possibly empty)
				// in every comment.
				for (int i = 0; i < imageList.size(); i++) {
					ImageUrlsBean iml = imageList.get(i);
					ImageView iv = new ImageView(this);
					iv.setScaleType(ScaleType.CENTER);
					iv.setLayoutParams(params);
					imgs.addView(iv);
					BitmapManager.displayImageView(iv, iml.ImgUrl);
					// Copied into a final local so each click listener opens the viewer at its own
					// index.
					final int tempI = i;
					iv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showPhotoViewDialog(tempI, imageList);
						}
					});

				}
				final List<GetObjectReplyList> list = r.GetObjectReplyList;
				LinearLayout huihuiLL = (LinearLayout) view.findViewById(R.id.list_item_recreation_text_desc_hui_hui_ll);
				if (list != null && list.size() != 0) {
					huihuiLL.setVisibility(View.VISIBLE);
					for (final GetObjectReplyList rif : list) {
						TextView tv = (TextView) View.inflate(this, R.layout.list_item_huihui_text_view, null)
								.findViewById(R.id.list_item_huihui_text_view);
						String str;
						// When the reply's target is missing or is the comment's own author, only
						// the replier's name is shown; otherwise both names are shown in the
						// accent colour.
						if (TextUtils.isEmpty(rif.ReplyAccountName) || rif.ReplyAccountName.equals(detail.AccountName)) {
							// Every user-supplied piece passes through htmlText before
							// Html.fromHtml, so markup typed by users shows as text instead of
							// changing the formatting.
							str = "<font color=\"#ff7550\">" + htmlText(rif.AccountName) + "</font> 回复: "
									+ htmlText(rif.Content);
						} else {
							str = "<font color=\"#ff7550\">" + htmlText(rif.AccountName)
									+ "</font> 回复 <font color=\"#ff7550\">" + htmlText(rif.ReplyAccountName) + "</font>: "
									+ htmlText(rif.Content);
						}
						tv.setText(Html.fromHtml(str));
						huihuiLL.addView(tv);
						tv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								MyUtils.showOrHiddenKeyboard();
								commentEdit.setHint("回复 " + rif.AccountName + ":");
								plParentReplyInfoID = rif.ReplyInfoID;
								plReplyAccountID = rif.AccountID;
								// Replying to a reply keeps the parent comment's CommentInfoID but
								// targets the tapped reply's ID and author.
								plCommentInfoID = detail.CommentInfoID;
							}
						});
					}
				} else {
					huihuiLL.setVisibility(View.GONE);
				}
				commenLL.addView(view);
			}
		} else {
			// 显示没有点评数据
			tvCommenNotData.setVisibility(View.VISIBLE);
		}
	}

	private static String htmlText(String text) {
		// String.valueOf turns null into the text "null", so a missing name shows as that word
		// rather than throwing.
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	private NewPhotoViewDialog npd;

	/**
	 * Any open viewer is closed and a new one built each time, because each comment has its own
	 * image list.
	 */
	private void showPhotoViewDialog(int position, List<ImageUrlsBean> imgUrls) {
		dismissPhotoViewDialog();
		List<String> urls = new ArrayList<String>();
		for (ImageUrlsBean iu : imgUrls) {
			urls.add(iu.ImgUrl);
		}
		npd = new NewPhotoViewDialog(this, urls, position);
		npd.show();
	}

	private void dismissPhotoViewDialog() {
		if (npd != null && npd.isShowing()) {
			npd.dismiss();
		}
		npd = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login only refreshes currentUser and does not call super; every other
		// result goes to the Tencent share SDK first and then to super.
		if (resultCode == RequestResultCode.LOGIN_SUCCESS) {
			currentUser = DBManager.newInstance().getCurrentUser();
		} else {
			// 回调分享的信息
			if (shareUtils.getmTencent() != null) {
				shareUtils.getmTencent().onActivityResult(requestCode, resultCode, data);
			}
			if (requestCode == 102) {
				getCommenDataForNet();
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The selected state of the collect button, set by the server responses, decides whether the
	 * tap removes or adds the collection.
	 */
	private void collectPager() {
		currentUser = DBManager.newInstance().getCurrentUser();
		if (currentUser == null) {
			go2LoginActByUserSignInFrg();
		} else {
			if (btnCollect.isSelected()) {
				removeCollectin2Server();
			} else {
				sendCollect2Server();
			}
		}
	}

	private void go2LoginActByUserSignInFrg() {
		Intent intent = new Intent(MapDetailAct.this, LoginAct.class);
		startActivityForResult(intent, requestCode);
	}

	private void openShareChooseDialog() {
		// Checks the currentUser field as last loaded instead of re-reading the database, unlike
		// collectPager and sendNewTopic.
		if (currentUser == null) {
			go2LoginActByUserSignInFrg();
		} else {
			if (shareDialog == null) {
				shareDialog = new ShareChooseDialog(this, R.layout.dialog_choose_bottom_share);
			}
			// The click listeners are set each time the dialog is shown, and only then, so a
			// dialog that is already showing is left as it is.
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

	private View btnCollect;
	private View btnShare;
	private View btnBuy;

	private void findView() {
		mainView = (KeyboardLayout) findViewById(R.id.act_movie_actors_detail_keyborad);
		topBar = (NormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitleVisibility(false);
		topBar.setBackVisibility(true);
		topBar.setFirstTextVisibility(true);
		scroll = (ScrollView) findViewById(R.id.act_map_detail_scroll);
		bigImage = (ImageView) findViewById(R.id.act_map_detail_poster);
		ViewGroup.LayoutParams params = bigImage.getLayoutParams();
		// The poster's height is fixed from the window width while the layout's width is kept.
		params.height = bigHeight;
		bigImage.setLayoutParams(params);
		smallImg = (ImageView) findViewById(R.id.act_map_detail_small_img);

		tvName = (TextView) findViewById(R.id.act_map_detail_name_tv);
		tvMovie = (TextView) findViewById(R.id.act_map_detail_movie_tv);
		tvActors = (TextView) findViewById(R.id.act_map_detail_actors_tv);
		tvDesc = (TextView) findViewById(R.id.act_map_detail_desc);
		tvLocationDesc = (TextView) findViewById(R.id.act_map_detail_location_desc);

		imgPhone = (RippleView) findViewById(R.id.act_map_detail_phone_call);
		btnLoaction = (RippleView) findViewById(R.id.act_map_detail_location_des_btn);
		btnShare = findViewById(R.id.act_map_detail_share);
		btnBuy = findViewById(R.id.act_map_detail_buy);
		btnCollect = findViewById(R.id.act_map_detail_collect);
		rv = (RecyclerView) findViewById(R.id.act_map_detail_recycler);
		// Horizontal layout manager so the image strip scrolls sideways.
		linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		rv.setLayoutManager(linearLayoutManager);
		mapView = (MapView) findViewById(R.id.act_map_detail_map_view);

		dataLoadingState = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);

		// 点评
		btnCommen = findViewById(R.id.act_actors_movie_commen_btn);
		commenLL = (LinearLayout) findViewById(R.id.act_movie_actor_comment_ll);
		tvCommenNotData = findViewById(R.id.act_movie_actor_comment_ll_no_data);

		// 回复评论
		commentEditLL = findViewById(R.id.list_item_recreation_hui_edit_ll);
		commentEdit = (EditText) findViewById(R.id.list_item_recreation_hui_edit);
		btnCommentSend = findViewById(R.id.list_item_recreation_hui_send_btn);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mapView is assigned in findView, so initView must already have run by this point for
		// this call to work.
		mapView.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The AMap object and its gestures are set up once; the geocoder is created on every call
		// and reports back to this activity.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setScrollGesturesEnabled(true);
			mUiSettings.setZoomGesturesEnabled(true);
		}
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 统计页面
		MobclickAgent.onPageStart(getClass().getSimpleName());
		// Closes any loading dialog the share flow left open when the user returns from another
		// app.
		if (shareUtils != null) {
			shareUtils.dismissLoadingDialog();
		}
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 统计页面
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// All three dialogs are dismissed and dropped so none outlives the activity window.
		dismissPhotoViewDialog();
		dismissPhotoViewDialogByMap();
		dimissCallPhoneDialog();
	}

	private void setListener() {
		dataLoadingState.setOnReloadingListener(this);
		btnBuy.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnCollect.setOnClickListener(this);
		topBar.setOnBackListener(this);
		tvMovie.setOnClickListener(this);
		tvActors.setOnClickListener(this);
		imgPhone.setOnRippleCompleteListener(this);
		btnLoaction.setOnRippleCompleteListener(this);
		btnCommen.setOnClickListener(this);
		btnCommentSend.setOnClickListener(this);
		// Swaps the bottom comment button for the reply input as the keyboard opens and closes.
		mainView.setOnkbdStateListener(new onKybdsChangeListener() {
			public void onKeyBoardStateChange(int state, int bottom) {
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					btnCommen.setVisibility(View.VISIBLE);
					// Hiding the keyboard clears the text and restores the default hint, but
					// leaves the pl* reply target fields unchanged.
					commentEdit.setText("");
					commentEdit.setHint(R.string.comment_edit_hint);
					commentEditLL.setVisibility(View.GONE);
					break;
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					// Shown only when the keyboard covers more than a third of the screen: with a
					// height of 1920 and bottom 1000, 920 > 640 shows the input, while bottom 1500
					// gives 420 and does nothing.
					if (windowHeight - bottom > windowHeight / 3) {
						btnCommen.setVisibility(View.GONE);
						commentEditLL.setVisibility(View.VISIBLE);
						commentEdit.setFocusable(true);
						commentEdit.requestFocus();
					}
					break;
				}
			}
		});

	}

	@Override
	public void reloadData() {
		getDataForNet();
	}

	@Override
	public void onLoadingData() {
		// Callbacks from the loading waiter: the content stays invisible while loading and after a
		// failure, and becomes visible only on success.
		scroll.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadindSuccess() {
		scroll.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadindFailed() {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 0 is success. Two other codes each get their own toast, and any other code is only
		// logged.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";
				// The camera and marker use the stored latLonPoint, not the result's position,
				// with zoom level 15; the address text only labels the marker.
				aMap.animateCamera(
						CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint), 15));
				// 210 is the hue passed to the default marker icon; the info window is opened
				// right after so the address shows without a tap.
				Marker marker = aMap.addMarker(new MarkerOptions().title(addressName).icon(BitmapDescriptorFactory.defaultMarker(210f)).draggable(true));
				marker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
				marker.showInfoWindow();
			} else {
				// Overwrites the DetailAddress text set in fillData with a not-found message.
				tvLocationDesc.setText("对不起，没有搜索到相位置");
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "地图位置搜索失败:key无效", Toast.LENGTH_SHORT).show();
		} else {
			LogUtils.d("地图位置搜索失败");
		}
	}

	/**
	 * 逆地理编码查询
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Searches within 200 of the point using the "autonavi" coordinate type; the answer
		// arrives asynchronously in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

	}

	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.act_map_detail_location_des_btn:
			// Passes the place's coordinates and address to the navigation screen; mapDetail must
			// already be loaded.
			Intent intent = new Intent(MapDetailAct.this, NaviStartActivity.class);
			intent.putExtra(NaviStartActivity.KEY_LATITUDE, mapDetail.Latitude);
			intent.putExtra(NaviStartActivity.KEY_LONGITUDE, mapDetail.Longitude);
			intent.putExtra(NaviStartActivity.KEY_LOCATION, mapDetail.DetailAddress);
			startActivity(intent);

			break;
		case R.id.act_map_detail_phone_call:
			// An empty phone number only shows a toast; otherwise the call dialog opens.
			String phoneNumber = mapDetail.Tel;
			if (TextUtils.isEmpty(phoneNumber)) {
				Toast.makeText(this, "该场景没有联系电话", Toast.LENGTH_SHORT).show();
			} else {
				showCallPhoneDialog(phoneNumber, mapDetail.DetailAddress);
			}
			break;
		}
	}

	private void showCallPhoneDialog(String phoneNumber, String location) {
		// The dialog is built once with the first number and address it gets; later calls show
		// that same instance.
		if (phoneChooseDialog == null) {
			phoneChooseDialog = new CallPhoneChooseDialog(this, phoneNumber, location);
		}
		if (!phoneChooseDialog.isShowing()) {
			phoneChooseDialog.show();
		}
	}

	private void dimissCallPhoneDialog() {
		if (phoneChooseDialog != null) {
			if (phoneChooseDialog.isShowing()) {
				phoneChooseDialog.dismiss();
			}
			// Dropped after dismissing so a later call builds a new dialog.
			phoneChooseDialog = null;
		}
	}

}
