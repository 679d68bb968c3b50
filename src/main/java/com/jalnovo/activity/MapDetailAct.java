/*
 * Shows the detail screen for one filming location: it fetches the location's detail and its
 * comments over HTTP, fills the views, drops a marker on the map after a reverse-geocode lookup,
 * and lets the user collect, share, phone, navigate, comment and reply. Everything is keyed by the
 * string id read from the intent, sent to the server with object type 5. parseDetail sets
 * detailBean, and share, phone, navigation, commenting and sending all do nothing while it is
 * still null. The activity forwards its own lifecycle calls to the embedded MapView.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jalnovo.R;
import com.jalnovo.bean.HotelAttraction;
import com.jalnovo.bean.ImageUrlsBean;
import com.jalnovo.bean.MapDetailBean;
import com.jalnovo.bean.NewCommenMovieBean;
import com.jalnovo.db.domain.ParaBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.CallDialog;
import com.jalnovo.dialog.ImageGalleryDialog;
import com.jalnovo.e.ActionReporter;
import com.jalnovo.e.ApiCallback;
import com.jalnovo.e.HttpClient;
import com.jalnovo.e.ImageLoader;
import com.jalnovo.e.LikeHelper;
import com.jalnovo.e.LoginHelper;
import com.jalnovo.e.UserManager;
import com.jalnovo.f.DisplayUtil;
import com.jalnovo.f.LatLonUtil;
import com.jalnovo.f.LogUtil;
import com.jalnovo.f.NetworkUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.KeyboardLayout;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.OnReloadingListener;
import com.jalnovo.widget.OnRippleCompleteListener;
import com.jalnovo.widget.RippleView;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.jalnovo.widget.view.UserIconInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handling comes through onViewClick and ripple buttons through onRippleComplete. Map
 * address lookups come back through onRegeocodeSearched.
 */
public class MapDetailAct extends SwipeBackActivity implements GeocodeSearch.OnGeocodeSearchListener,
        OnReloadingListener, OnRippleCompleteListener {

    /**
     * True only when the intent carried is_push; onBackPressed then opens the main screen if this
     * activity is the task root.
     */
    private boolean fromPush = false;
    private MapView mapView;
    /**
     * Poster height is the screen width times 0.6133, fixed at construction; a 1080 px wide screen
     * gives (int) 662.4 = 662 px.
     */
    private int posterHeight = (int) (screenWidth * 0.6133333333333333);
    /**
     * Kept as a string for request maps but parsed with Integer.valueOf for the collect check and
     * SendTopicAct, so a non-numeric id throws NumberFormatException there.
     */
    private String mapDetailId;
    /**
     * Null until a detail response is parsed.
     */
    private MapDetailBean detailBean;
    private ImageView posterImage, smallImage;
    private TextView nameText, descText, movieText, actorsText, locationText;
    private RippleView locationBtn, phoneCallBtn;
    private View shareBtn, buyBtn, sendBtn;
    View collectBtn, commentBtn;
    private ScrollView scrollView;
    private NewNormalTopBar topBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AttractionAdapter adapter;
    List<HotelAttraction> hotelAttractions;
    private UiSettings uiSettings;
    private AMap aMap;
    DataLoadingWaiter loadingWaiter;
    private GeocodeSearch geocodeSearch;
    private LatLonPoint latLonPoint;
    /**
     * -1 means no linked movie or actor, which makes a tap on that text do nothing; fillViews
     * replaces it with the id parsed from the detail.
     */
    private int movieId = -1, actorId = -1;
    /**
     * The reply target that sendReply posts; all three are 0 until assigned.
     */
    int commentInfoId, parentReplyInfoId, replyAccountId;
    /**
     * Re-read from UserManager before each collect, comment or send, so a login made elsewhere is
     * picked up.
     */
    private User user;
    private CallDialog callDialog;
    private ImageGalleryDialog imageDialog;
    private LinearLayout commentLayout;
    private View noCommentView;
    View replyLayout;
    EditText replyEdit;
    private KeyboardLayout keyboardLayout;

    /**
     * Does nothing when the intent or its id is missing, leaving the screen unloaded. It uses
     * collectBtn and the loading view, so the views must already be bound.
     */
    @Override
    protected void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mapDetailId = intent.getStringExtra("key_mapdetail_id");
            if (!TextUtils.isEmpty(mapDetailId)) {
                fromPush = intent.getBooleanExtra("is_push", false);
                loadDetail();
                // Sets the collect button's selected state from the server; toggleCollect later
                // reads that state to choose add or remove.
                LikeHelper.checkCollected(collectBtn, Integer.valueOf(mapDetailId), 5);
                recordVisit();
                loadComments();
            }
        }
    }

    @Override
    protected void setupContentView() {
        // Binding views before listeners matters because bindListeners dereferences every view
        // field.
        setContentView(R.layout.activity_map_detail);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        keyboardLayout = (KeyboardLayout) findViewById(R.id.act_movie_actors_detail_keyborad);
        topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        // The title is hidden; the first text slot shows the location name once fillViews runs.
        topBar.setTitleVisibility(false);
        topBar.setBackVisibility(true);
        topBar.setFirstTextVisibility(true);

        scrollView = (ScrollView) findViewById(R.id.act_map_detail_scroll);

        posterImage = (ImageView) findViewById(R.id.act_map_detail_poster);
        // Only the height is overridden; the layout's width is kept.
        ViewGroup.LayoutParams posterParams = posterImage.getLayoutParams();
        posterParams.height = posterHeight;
        posterImage.setLayoutParams(posterParams);
        smallImage = (ImageView) findViewById(R.id.act_map_detail_small_img);
        nameText = (TextView) findViewById(R.id.act_map_detail_name_tv);
        movieText = (TextView) findViewById(R.id.act_map_detail_movie_tv);
        actorsText = (TextView) findViewById(R.id.act_map_detail_actors_tv);
        descText = (TextView) findViewById(R.id.act_map_detail_desc);
        locationText = (TextView) findViewById(R.id.act_map_detail_location_desc);
        phoneCallBtn = (RippleView) findViewById(R.id.act_map_detail_phone_call);
        locationBtn = (RippleView) findViewById(R.id.act_map_detail_location_des_btn);
        shareBtn = findViewById(R.id.act_map_detail_share);
        buyBtn = findViewById(R.id.act_map_detail_buy);
        collectBtn = findViewById(R.id.act_map_detail_collect);

        recyclerView = (RecyclerView) findViewById(R.id.act_map_detail_recycler);
        layoutManager = new LinearLayoutManager(this);
        // Horizontal list of related attractions.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        mapView = (MapView) findViewById(R.id.act_map_detail_map_view);
        loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
        commentBtn = findViewById(R.id.act_actors_movie_commen_btn);
        commentLayout = (LinearLayout) findViewById(R.id.act_movie_actor_comment_ll);
        noCommentView = findViewById(R.id.act_movie_actor_comment_ll_no_data);
        replyLayout = findViewById(R.id.list_item_recreation_hui_edit_ll);
        replyEdit = (EditText) findViewById(R.id.list_item_recreation_hui_edit);
        sendBtn = findViewById(R.id.list_item_recreation_hui_send_btn);
    }

    /**
     * The null check means the map and its gesture settings are set up once. The geocoder is
     * created on every call and reports to this activity.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);
        }

        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    private void bindListeners() {
        loadingWaiter.setOnReloadingListener(this);
        buyBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        topBar.setOnBackListener(this);
        movieText.setOnClickListener(this);
        actorsText.setOnClickListener(this);
        phoneCallBtn.setOnRippleCompleteListener(this);
        locationBtn.setOnRippleCompleteListener(this);
        commentBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        // Passes the activity to the keyboard handler so it can react to the soft keyboard opening
        // and closing.
        keyboardLayout.setOnkbdStateListener(new KeyboardStateHandler(this));
    }

    @Override
    public void hideContent() {
        // INVISIBLE, unlike GONE, keeps the scroll view's layout space, so the page does not jump
        // when content returns.
        scrollView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showContent() {
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView is assigned only in bindViews, so super.onCreate must already have bound the
        // layout before mapView.onCreate runs here.
        super.onCreate(savedInstanceState);
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    /**
     * Retries only the detail request; comments and the collect state are not reloaded.
     */
    @Override
    public void onReload() {
        loadDetail();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void loadDetail() {
        // Shows the loading indicator before the POST.
        loadingWaiter.startLoading();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", mapDetailId);
        HttpClient.post("http://service.placeapp.example/api/GetShootPlaceInfoDetail", map, new DetailCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page tracking under the simple class name; onPause ends it with the same name.
        com.umeng.a.b_2.a(getClass().getSimpleName());
        // Reports action 36 with this location id under parameter key 10.
        reportObjectAction(36, 10);
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.b_2.b(getClass().getSimpleName());
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed as the activity goes away so no dialog window outlives it.
        mapView.onDestroy();
        dismissImageDialog();
        dismissCallDialog();
    }

    /**
     * The query uses a 200 m search radius around the point, with coordinates of the map SDK's own
     * "autonavi" type.
     */
    public void reverseGeocode(LatLonPoint point) {
        RegeocodeQuery query = new RegeocodeQuery(point, 200.0F, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * The marker uses the latLonPoint field, not the point in the query, so that field must be set
     * before reverseGeocode; fillViews does this. Code 0 with a formatted address zooms to level
     * 15 and opens a titled marker. Code 0 without one shows a not-found message, codes 27 and 32
     * show toasts, and any other code is only logged.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int i) {
        if (i == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Appends "附近" (nearby) to the formatted address to build the marker title.
                String addressName = result.getRegeocodeAddress().getFormatAddress()
                        + "附近";
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLonUtil.toLatLng(latLonPoint), 15));
                Marker marker = aMap.addMarker(new MarkerOptions().title(addressName)
                        .icon(BitmapDescriptorFactory.defaultMarker(210.0F))
                        .draggable(true));

                marker.setPosition(LatLonUtil.toLatLng(latLonPoint));
                marker.showInfoWindow();
            } else {
                locationText.setText("对不起，没有搜索到相位置");
            }
        } else if (i == 27) {
            Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_SHORT).show();
        } else if (i == 32) {
            Toast.makeText(this, "地图位置搜索失败:key无效", Toast.LENGTH_SHORT).show();
        } else {
            LogUtil.log("地图位置搜索失败");
        }
    }

    @Override
    public void onViewClick(View v, boolean isFastDoubleClick) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.act_map_detail_share:
                if (detailBean != null) {
                    // Shares as content type 4, with a link that carries the location id.
                    NewSharePageAct.launch(MapDetailAct.this, 4,
                            detailBean.HotelAttractionName, detailBean.Description, detailBean.HotelAttractionImagePath,
                            "http://service.placeapp.example/Share/MapDetail?ShootPlaceInfoID=" + mapDetailId, "景点");
                }
                break;
            case R.id.act_map_detail_buy:
                Toast.makeText(this, "正在更新中...", Toast.LENGTH_SHORT).show();
                break;
            case R.id.act_map_detail_movie_tv:
                // Without a parsed movie id the tap does nothing.
                if (movieId != -1) {
                    bundle = new Bundle();
                    bundle.putInt("id", movieId);
                    LoginHelper.toMovieDetail(this, bundle);
                }
                break;
            case R.id.act_map_detail_actors_tv:
                if (actorId != -1) {
                    bundle = new Bundle();
                    bundle.putInt("id", actorId);
                    LoginHelper.toActorDetail(this, bundle);
                }
                break;
            case R.id.act_map_detail_collect:
                // Login is checked inside toggleCollect.
                toggleCollect();
                break;
            case R.id.act_actors_movie_commen_btn:
                openSendTopic();
                break;
            case R.id.list_item_recreation_hui_send_btn:
                //发布评论或者回复评论的请求
                if (!NetworkUtil.isConnected()) {
                    Toast.makeText(this, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (detailBean != null) {
                    user = UserManager.getInstance().getUser();
                    if (user == null) {
                        LoginHelper.toLogin(this, null);
                        return;
                    }
                    String content = replyEdit.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // Posts to the comment and reply ids currently held in the reply-target
                        // fields.
                        sendReply(content);
                    }
                }
                break;
            case R.id.top_bar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login result only refreshes the cached user and does not reach the base class handler.
        // Request 102 comes from openSendTopic, and reloading comments there shows the new
        // comment.
        if (LoginHelper.isLoginResult(resultCode)) {
            user = UserManager.getInstance().getUser();
        } else {
            if (requestCode == 102) {
                loadComments();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRippleComplete(RippleView v) {
        // Ripple buttons do nothing until the detail has loaded, because both need its phone
        // number, address or coordinates.
        if (detailBean == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.act_map_detail_phone_call:
                String number = detailBean.Tel;
                // An empty phone number shows a toast instead of the call dialog.
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(this, "该场景没有联系电话", Toast.LENGTH_SHORT).show();
                } else {
                    showCallDialog(number, detailBean.DetailAddress);
                }
                break;
            case R.id.act_map_detail_location_des_btn:
                // The navigation screen gets the raw detail coordinates and address, not the
                // geocoded address.
                Intent intent3 = new Intent(this, NaviStartActivity.class);
                intent3.putExtra(NaviStartActivity.EXTRA_LATITUDE, detailBean.Latitude);
                intent3.putExtra(NaviStartActivity.EXTRA_LONGITUDE, detailBean.Longitude);
                intent3.putExtra(NaviStartActivity.EXTRA_ADDRESS, detailBean.DetailAddress);
                startActivity(intent3);
                break;
        }
    }

    /**
     * Requests only the first page, capped at 30 comments; object type 5 matches the collect and
     * visit calls.
     */
    final void loadComments() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("TypeID", 5);
        map.put("ObjectID", mapDetailId);
        map.put("PageIndex", "1");
        map.put("PageSize", "30");
        HttpClient.post("http://service.placeapp.example/api/GetObjectCommentInfoList2", map, new CommentsLoadCallback(this));
    }

    /**
     * Both "HotelImages" and "Detail" must be present: a missing key throws JSONException, which
     * is printed and leaves the views unchanged. The attraction list is set up only when at least
     * one entry parsed.
     */
    private void parseDetail(String data) {
        try {
            JSONObject object = new JSONObject(data);
            String listJson = object.getString("HotelImages");
            String detailJson = object.getString("Detail");
            com.c.a.j gson = new com.c.a.j();
            hotelAttractions = gson.a(listJson, new HotelImagesTypeToken(this).b());
            detailBean = gson.a(detailJson, MapDetailBean.class);
            if (detailBean != null) {
                fillViews();
            }
            if (hotelAttractions != null && hotelAttractions.size() > 0) {
                setupAttractionList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is created once and reattached on each successful parse, so a reload reuses it.
     */
    private void setupAttractionList() {
        if (adapter == null) {
            adapter = new AttractionAdapter(this);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Besides filling text and images, this starts the reverse geocode and sends a BrowseMap
     * analytics event with the id and name.
     */
    private void fillViews() {
        ImageLoader.display(posterImage, detailBean.ShootPlaceImagePath);
        ImageLoader.display(smallImage, detailBean.HotelAttractionImagePath);
        latLonPoint = new LatLonPoint(detailBean.Latitude, detailBean.Longitude);
        reverseGeocode(latLonPoint);
        topBar.setFirstText(detailBean.HotelAttractionName);
        descText.setText(detailBean.Description);
        locationText.setText(detailBean.DetailAddress);
        nameText.setText(detailBean.HotelAttractionName);
        if (!TextUtils.isEmpty(detailBean.ActorName)) {
            // The field holds "id-name"; limit 2 splits only at the first dash, so "7-Jean-Luc"
            // gives id 7 and the text "Jean-Luc". A value without a dash has no second element.
            String[] actorIdAndName = detailBean.ActorName.split("-", 2);
            actorId = Integer.valueOf(actorIdAndName[0]);
            actorsText.setText(actorIdAndName[1]);
        }
        if (!TextUtils.isEmpty(detailBean.FilmName)) {
            String[] movieIdAndName = detailBean.FilmName.split("-", 2);
            movieId = Integer.valueOf(movieIdAndName[0]);
            movieText.setText(movieIdAndName[1]);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("MapId", detailBean.HotelAttractionInfoID + "");
        map.put("MapName", detailBean.HotelAttractionName);
        com.umeng.a.b_2.a(this, "BrowseMap", map, 1);
    }

    /**
     * Unlike cancelCollect, this has no null check on user; toggleCollect sets user before calling
     * it. The result is handled by CollectAddCallback.
     */
    private void addCollect() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Object "5" with type "C" marks a collect action; recordVisit sends the same object type
        // with type "H".
        map.put("Object", "5");
        map.put("Type", "C");
        map.put("ObjectID", mapDetailId);
        map.put("AccountID", user.getAccountID());
        HttpClient.post("http://service.placeapp.example/api/UpdateObjectLevel", map, new CollectAddCallback(this));
    }

    private void cancelCollect() {
        if (user != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("Object", "5");
            map.put("Type", "C");
            map.put("ObjectID", mapDetailId);
            map.put("AccountID", user.getAccountID());
            HttpClient.post("http://service.placeapp.example/api/RemoveObjectCollection", map, new CollectRemoveCallback(this));
        }
    }

    /**
     * The button's selected state, set by the collect check at load, decides whether this removes
     * or adds.
     */
    private void toggleCollect() {
        user = UserManager.getInstance().getUser();
        if (user == null) {
            LoginHelper.toLogin(this, null);
        } else {
            if (collectBtn.isSelected()) {
                cancelCollect();
            } else {
                addCollect();
            }
        }
    }

    /**
     * The second argument to report is always 13 here, and the location id is the only parameter.
     */
    private void reportObjectAction(int action, int paraKey) {
        List<ParaBean> beans = new ArrayList<ParaBean>();
        beans.add(new ParaBean(paraKey, mapDetailId));
        ActionReporter.report(action, 13, beans);
    }

    @Override
    public void onBackPressed() {
        // Opened from a push as the only activity in its task, back launches the main screen
        // before this one finishes, so the app does not simply close.
        if (isTaskRoot() && fromPush) {
            LoginHelper.toMain(MapDetailAct.this);
        }
        super.onBackPressed();
    }

    /**
     * Request code 102 lets onActivityResult reload comments when the compose screen returns. The
     * object id is parsed to int, unlike the string used in HTTP maps.
     */
    private void openSendTopic() {
        if (detailBean != null) {
            user = UserManager.getInstance().getUser();
            if (user == null) {
                LoginHelper.toLogin(this, null);
            } else {
                Intent intent = new Intent(this, SendTopicAct.class);
                intent.putExtra("typeId", 5);
                intent.putExtra("objectId", Integer.valueOf(mapDetailId));
                startActivityForResult(intent, 102);
            }
        }
    }

    /**
     * Fire-and-forget: the null callback means the response is ignored. It sends a fixed AccountID
     * of 4513 instead of the logged-in user.
     */
    private void recordVisit() {
        Map<String, Object> map = new HashMap<>();
        map.put("Object", "5");
        map.put("Type", "H");
        map.put("ObjectID", mapDetailId);
        map.put("AccountID", 4513);
        HttpClient.post("http://service.placeapp.example/api/UpdateObjectLevel", map, (ApiCallback) null);
    }

    /**
     * Clearing the field makes the next showCallDialog build a new dialog.
     */
    private void dismissCallDialog() {
        if (callDialog != null) {
            if (callDialog.isShowing()) {
                callDialog.dismiss();
            }
            callDialog = null;
        }
    }

    /**
     * An existing dialog is reused, so it keeps the number and address it was built with.
     */
    private void showCallDialog(String number, String address) {
        if (callDialog == null) {
            callDialog = new CallDialog(this, number, address);
        }
        if (!callDialog.isShowing()) {
            callDialog.show();
        }
    }

    /**
     * Any open gallery is closed first, then a new one opens at the tapped position over all image
     * URLs of that comment.
     */
    private void showImageDialog(int position, List<ImageUrlsBean> imageUrlsBeans) {
        dismissImageDialog();
        List<String> strings = new ArrayList<String>();
        for (ImageUrlsBean bean : imageUrlsBeans) {
            strings.add(bean.ImgUrl);
        }
        imageDialog = new ImageGalleryDialog(this, strings, position);
        imageDialog.show();
    }

    private void dismissImageDialog() {
        if (imageDialog != null && imageDialog.isShowing()) {
            imageDialog.dismiss();
        }
        imageDialog = null;
    }

    /**
     * Old rows are cleared only when the response has comments. An empty or unparsable response
     * just shows the no-comment view and leaves any previous rows on screen.
     */
    private void showComments(String data) {
        com.c.a.j gson = new com.c.a.j();
        List<NewCommenMovieBean> comments
                = gson.a(data, new CommentListTypeToken(this).b());
        if (comments != null && comments.size() > 0) {
            commentLayout.removeAllViews();
            noCommentView.setVisibility(View.GONE);
            for (NewCommenMovieBean movieBean : comments) {
                // Each comment gets its own inflated row with author header, text, image strip and
                // nested replies.
                View commentView = View.inflate(this, R.layout.list_item_commodity_recreation_detail_hui, null);
                UserIconInfoView userView = (UserIconInfoView) commentView.findViewById(R.id.userview);
                userView.bindUser(movieBean.GetObjectCommentInfoList.AccountID, movieBean.GetObjectCommentInfoList.IconPath,
                        movieBean.GetObjectCommentInfoList.AccountName, movieBean.GetObjectCommentInfoList.UserTime,
                        movieBean.GetObjectCommentInfoList.IsVerify);
                TextView contentText = (TextView) commentView.findViewById(R.id.list_item_recreation_text_desc_hui);
                contentText.setText(movieBean.GetObjectCommentInfoList.Content);
                View replyView = commentView.findViewById(R.id.list_item_recreation_first_comment_hui);
                final NewCommenMovieBean.GetObjectCommentInfoList commentInfo = movieBean.GetObjectCommentInfoList;
                // Tapping the comment area passes this comment's info to the listener, which
                // selects it as the reply target.
                replyView.setOnClickListener(new CommentClickListener(this, commentInfo));
                LinearLayout imageLayout = (LinearLayout) commentView.findViewById(R.id.list_item_recreation_imgs);
                // One shared params object gives every thumbnail 60x60 dp with 5 dp top and bottom
                // and 10 dp right margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        DisplayUtil.dp2px(60), DisplayUtil.dp2px(60));
                params.setMargins(0, DisplayUtil.dp2px(5), DisplayUtil.dp2px(10), DisplayUtil.dp2px(5));

                /*显示评论图片*/
                final List<ImageUrlsBean> imageUrlsBeans = movieBean.ImageList;
                // The image strip is cleared before thumbnails are added, and each thumbnail's
                // listener keeps its index for the gallery.
                imageLayout.removeAllViews();
                for (int i = 0; i < imageUrlsBeans.size(); i++) {
                    ImageUrlsBean imageUrlsBean = imageUrlsBeans.get(i);
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setLayoutParams(params);
                    imageLayout.addView(imageView);
                    ImageLoader.display(imageView, imageUrlsBean.ImgUrl);
                    imageView.setOnClickListener(new CommentImageClickListener(this,
                            i, imageUrlsBeans));
                }

                /*显示回复列表
                * */
                final List<NewCommenMovieBean.GetObjectReplyList> replyList
                        = movieBean.GetObjectReplyList;
                // This local replyLayout is the nested reply list inside the row, not the field of
                // the same name that holds the input bar.
                LinearLayout replyLayout = (LinearLayout) commentView.findViewById(R.id.list_item_recreation_text_desc_hui_hui_ll);
                if (replyList == null || replyList.size() == 0) {
                    replyLayout.setVisibility(View.GONE);
                } else {
                    replyLayout.setVisibility(View.VISIBLE);
                    for (final NewCommenMovieBean.GetObjectReplyList reply : replyList) {
                        View view = View.inflate(this, R.layout.list_item_huihui_text_view, null);
                        TextView textView = (TextView) view.findViewById(R.id.list_item_huihui_text_view);
                        String replyText;
                        // If the reply has no target name or targets the comment's author, it
                        // reads "A 回复: text"; otherwise it names both, as "A 回复 B: text", with
                        // names colored via HTML.
                        if (TextUtils.isEmpty(reply.ReplyAccountName) || reply.ReplyAccountName
                                .equals(commentInfo.AccountName)) {
                            replyText = "<font color=\"#ff7550\">" + reply.AccountName
                                    + "</font>"
                                    + " 回复: "
                                    + reply.Content;
                        } else {
                            replyText = "<font color=\"#ff7550\">" + reply.AccountName
                                    + "</font>"
                                    + " 回复 <font color=\"#ff7550\">" + reply.ReplyAccountName
                                    + "</font>: " + reply.Content;
                        }
                        textView.setText(Html.fromHtml(replyText));
                        replyLayout.addView(textView);
                        // Each reply line gets a listener holding both the reply and its parent
                        // comment.
                        textView.setOnClickListener(new ReplyClickListener(this, reply, commentInfo));
                    }
                }

                commentLayout.addView(commentView);
            }
        } else {
            noCommentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The input is cleared before the request is posted, since the content has already been
     * captured; ReplyCallback handles the response.
     */
    private void sendReply(String replyContent) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("CommentInfoID", commentInfoId);
        map.put("ParentReplyInfoID", parentReplyInfoId);
        map.put("ReplyAccountID", replyAccountId);
        map.put("Content", replyContent);
        map.put("AccountID", user.getAccountID());
        replyEdit.setText("");
        HttpClient.post("http://service.placeapp.example/api/ReplyComment", map, new ReplyCallback(this));
    }
}
