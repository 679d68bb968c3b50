/*
 * Shows one topic's detail screen. It reads the topic id and share image from the launching
 * Intent, requests the detail from the server, and fills in the title, counts and descriptions.
 * Each floor becomes an inflated block with full-width images and a two-column product grid. A
 * DataLoadingWaiter hides the scroll area while loading and calls back into onReload for retries.
 * The top bar carries share and collect actions; collecting needs a logged-in user, and the
 * collect button's selected state decides whether the add or the remove request is sent.
 */
package com.jalnovo.activity.special;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.Gson;
import com.jalnovo.R;
import com.jalnovo.activity.NewSharePageAct;
import com.jalnovo.bean.SpecialDetailBean;
import com.jalnovo.db.domain.ParaBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.e.ActionReporter;
import com.jalnovo.e.ApiCallback;
import com.jalnovo.e.HttpClient;
import com.jalnovo.e.ImageLoader;
import com.jalnovo.e.LikeHelper;
import com.jalnovo.e.LoginHelper;
import com.jalnovo.e.UserManager;
import com.jalnovo.f.DisplayUtil;
import com.jalnovo.f.NetworkUtil;
import com.jalnovo.widget.DataLoadingWaiter;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.ReloadListener;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import com.umeng.a.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题详情
 */
public class SpecialDetailAct extends SwipeBackActivity implements AdapterView.OnItemClickListener, ReloadListener {

    private NewNormalTopBar topBar;
    ImageView collectButton;
    TextView collectCountView;

    private ScrollView contentScroll;
    private TextView titleView;
    private TextView timeView;
    private TextView clickCountView;
    private TextView descView;
    private TextView tailDescView;
    private LinearLayout floorContainer;

    private String shareImagePath;
    private int specialId;
    DataLoadingWaiter loadingWaiter;
    /**
     * Layout sizes default to 1 and are only replaced in initData once a valid topic id arrives.
     */
    private int contentWidth = 1;
    private int imageHeight = 1;
    //宫格每项的宽度，由屏幕宽度算出
    int gridItemWidth = 1;
    /**
     * Gap between grid rows in px, used in the grid height formula in bindSpecialDetail.
     */
    int gridSpacing = DisplayUtil.dp2px(10.26);
    /**
     * Set from the parsed response and null until the first bind, which is why the share action
     * checks it.
     */
    SpecialDetailBean.GetSpecialInfoDetail detailInfo;
    /**
     * Created once for the first floor image and shared by every floor image view, so all of them
     * get the same size and bottom margin.
     */
    private LinearLayout.LayoutParams imageLayoutParams;
    /**
     * Logged-in user, refreshed on each collect click and after a successful login result;
     * removeCollection and updateObjectLevel read the account id from it.
     */
    private User currentUser;

    @Override
    protected void initContentView() {

        setContentView(R.layout.activity_special_detail);

        // The top bar assigns collectButton, which initData later hands to LikeHelper, so it has
        // to be built here.
        initTopBar();

        contentScroll = (ScrollView) findViewById(R.id.act_special_detail_content_srcoll);
        titleView = (TextView) findViewById(R.id.act_special_detail_title);
        timeView = (TextView) findViewById(R.id.act_special_detail_time);
        clickCountView = (TextView) findViewById(R.id.act_special_detail_click_count);
        collectCountView = (TextView) findViewById(R.id.act_special_detail_collect_count);
        descView = (TextView) findViewById(R.id.act_special_detail_desc);
        tailDescView = (TextView) findViewById(R.id.act_special_tail_detail_desc);
        floorContainer = (LinearLayout) findViewById(R.id.act_special_detail_content_ll);

        loadingWaiter = (DataLoadingWaiter) findViewById(R.id.data_loading_wait);
        // The waiter calls back onReload, onLoading, onLoadingDone and onLoadingError on this
        // activity.
        loadingWaiter.setOnReloadingListener(this);
    }

    @Override
    protected void initData() {

        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // A missing extra yields -1, and any non-positive id stops here, before sizes are computed
        // or any request is sent.
        specialId = intent.getIntExtra("special_detail_id", -1);
        if (specialId <= 0) {
            return;
        }

        // Content width is the screen width minus 8dp on each side.
        contentWidth = screenWidth - DisplayUtil.dp2px(8) * 2;
        //图片高宽比
        imageHeight = (int) (contentWidth * 0.6133333333333333 + 0.5);
        // Two grid columns share the screen width less 52dp of margins and gaps; at 3× density a
        // 1080px screen gives (1080 − 156) / 2 = 462px per cell.
        gridItemWidth = (screenWidth - DisplayUtil.dp2px(52)) / 2;

        //分享时使用的图片
        shareImagePath = intent.getStringExtra("special_detail_img");

        loadDetail();

        LikeHelper.initCollectState(collectButton, specialId, 4/*专题Object的类型是4*/);
        // Sent on every entry regardless of login; its reply is discarded because no callback is
        // given.
        updateObjectLevelGuest(specialId);
    }

    private void initTopBar() {

        topBar = (NewNormalTopBar)findViewById(R.id.top_bar);
        topBar.setTitle(R.string.top_title_special_detail);
        topBar.setBackVisibility(true);
        topBar.setOnBackListener(this);
        topBar.setActionImgVisibility(true);
        topBar.getIvAction().setImageResource(R.drawable.btn_theme_btn_share_seleter);
        /**
         * 与点击喜欢，收藏相关
         */
        collectButton = topBar.getIvAction2();
        // The collect button is the second action image; both action images route their clicks to
        // onViewClick through this activity.
        collectButton.setVisibility(View.VISIBLE);
        collectButton.setImageResource(R.drawable.btn_title_bar_collection_selector);
        collectButton.setOnClickListener(this);
        topBar.setOnActionImgListener(this);
    }

    @Override
    public void onViewClick(View v, boolean isFastDoubleClick) {

        switch (v.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;

            case R.id.top_bar_action_img:
                // Sharing waits until the detail has been bound, since the title, description and
                // the id in the share URL all come from detailInfo.
                if (detailInfo != null) {
                    NewSharePageAct.launch(this,
                                           4,
                                           detailInfo.SpecialName,
                                           detailInfo.Description,
                                           shareImagePath,
                                           "http://service.example/Share/TopicDetail?SpecialInfoID=" + detailInfo.SpecialInfoID,
                                           "");
                }
                break;

            case R.id.top_bar_action_img_2:
                onCollectClicked();
                break;
        }
    }

    /**
     * 取消收藏
     *
     * @param objectId 专题的ID
     */
    private void removeCollection(int objectId) {

        // Does nothing without a logged-in user; onCollectClicked only calls this after confirming
        // currentUser is set.
        if (currentUser != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("Object", "4");
            params.put("Type", "");
            params.put("ObjectID", objectId);
            params.put("AccountID", currentUser.getAccountID());
            HttpClient.request("http://service.example/api/RemoveObjectCollection", params, new CollectionRemoveCallback(this));
        }
    }

    private void reportAction(int objectId, int action) {

        // Wraps the action code and the current topic id (not objectId) in a single ParaBean, then
        // reports it under objectId with the fixed second argument 10.
        List<ParaBean> desc = new ArrayList<>();
        desc.add(new ParaBean(action, "" + specialId));
        ActionReporter.reportEvent(objectId, 10, desc);
    }

    private void bindSpecialDetail(String jsonStr) {

        // Parses the whole response; detailInfo is replaced on every reload, so share and grid
        // clicks use the latest bound data.
        SpecialDetailBean bean = new Gson().fromJson(jsonStr, SpecialDetailBean.class);

        detailInfo = bean.GetSpecialInfoDetail;

        titleView.setText(detailInfo.SpecialName);
        descView.setText(detailInfo.Description);
        clickCountView.setText(detailInfo.ClickCount + "");
        collectCountView.setText(detailInfo.CollectionCount + "");
        timeView.setText(detailInfo.CreateTime.split("")[0]);

        // The tail description is shown only when non-empty and is set to GONE otherwise, so it
        // takes no space.
        if (!TextUtils.isEmpty(detailInfo.TailDescription)) {
            tailDescView.setVisibility(View.VISIBLE);
            tailDescView.setText(detailInfo.TailDescription);
        } else {
            tailDescView.setVisibility(View.GONE);
        }

        final List<SpecialDetailBean.FloorDetail> floorDetails = bean.FloorDetails;
        // An empty or missing floor list leaves any floors from an earlier load in place and skips
        // the analytics event below.
        if (floorDetails != null && floorDetails.size() > 0) {

            // Clearing first keeps a reload from appending a second copy of every floor.
            floorContainer.removeAllViews();

            for (int i = 0; i < floorDetails.size(); i++) {

                final SpecialDetailBean.FloorDetail floorDetail = floorDetails.get(i);
                final View itemView = View.inflate(this, R.layout.list_item_special_detail_item, null);
                floorContainer.addView(itemView);

                //设置描述
                final TextView descView = (TextView) itemView.findViewById(R.id.list_item_special_deatail_desc);
                descView.setText(floorDetail.FloorDescription);

                //设置方框
                final LinearLayout ll = (LinearLayout) itemView.findViewById(R.id.list_item_special_deatail_ll);
                GridView gridView = (GridView) itemView.findViewById(R.id.list_item_special_deatail_gv);
                // Every grid reports clicks to onItemClick, which resolves the target from the
                // clicked cell's tag.
                gridView.setOnItemClickListener(this);
                TextView editGoods = (TextView) itemView.findViewById(R.id.list_item_special_detail_item_text1);
                // The label text depends on the topic style; 2 and 3 are the styles onItemClick
                // treats as commodity and picture topics.
                if(detailInfo.SpecialStyleInfoID == 2){
                    editGoods.setText("");
                }else if(detailInfo.SpecialStyleInfoID == 3){
                    editGoods.setText("");
                }
                // 添加楼层图片
                List<String> images = floorDetail.FloorFilmImagePaths;
                if (images != null && images.size() > 0) {
                    for (int j = 0; j < images.size(); j++) {

                        String imgPath = images.get(j);
                        final ImageView imageView = new ImageView(this);
                        imageView.setBackgroundColor(DisplayUtil.getColor(R.color.sc_context_bg));
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (imageLayoutParams == null) {
                            imageLayoutParams = new LinearLayout.LayoutParams(contentWidth, contentWidth);
                            imageLayoutParams.height = imageHeight;
                            imageLayoutParams.width = contentWidth;
                            imageLayoutParams.bottomMargin = DisplayUtil.dp2px(17);
                        }
                        imageView.setLayoutParams(imageLayoutParams);
                        ll.addView(imageView);
                        ImageLoader.loadImage(imageView, imgPath, false, true);
                    }
                }
                // --------------- 完成图片添加

                // 楼层商品
                final List<SpecialDetailBean.FloorObject> floorObjects = floorDetail.FloorObjects;
                // Ceiling of size/2 for two columns: 5 items give 2.5 + 0.5 = 3 rows, and 4 items
                // give 2.5, which casts to 2.
                final int rows = (int) (floorObjects.size() / 2.0 + 0.5);//通过商品数量算行数
                // The height is fixed to fit all rows, so the grid does not scroll inside the
                // ScrollView; 3 rows of 462px with 31px gaps give 2 × 31 + 3 × 462 = 1448.
                final int gvHeight = (rows - 1) * gridSpacing + gridItemWidth * rows;//减1有多少间距
                ViewGroup.LayoutParams lp = gridView.getLayoutParams();
                lp.height = gvHeight;
                gridView.setLayoutParams(lp);
                gridView.setAdapter(new FloorObjectAdapter(this, floorObjects));
            }

            // Umeng analytics event carrying the topic id and name, sent with value 1 once per
            // bind that has floors.
            Map<String,String> map = new HashMap<String,String>();
            map.put("ThemeId",""+detailInfo.SpecialInfoID);
            map.put("ThemeName",detailInfo.SpecialName);
            MobclickAgent.onEventValue(this,"BrowseTheme",map,1);
        }
    }

    @Override
    public void onReload() {
        // A retry from the waiter repeats the same request for the stored specialId.
        loadDetail();
    }

    @Override
    public void onLoading() {

        // INVISIBLE rather than GONE keeps the scroll area's layout while the waiter is shown.
        contentScroll.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingDone() {

        contentScroll.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingError() {
    }

    private void loadDetail() {
        // The waiter is started first so the screen is in its loading state before the request
        // goes out; the reply is handled by SpecialDetailCallback, which receives this activity.
        loadingWaiter.startLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("", specialId);
        HttpClient.request("http://service.example/api/GetSpecialInfoDetail", params, new SpecialDetailCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //登录
        if (LoginHelper.isLoginSuccess(resultCode)) {
            // A successful login only caches the user; the collect action is not replayed here.
            // All other results go to the base class.
            currentUser = UserManager.getInstance().getCurrentUser();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 专题详情中的商品、美图点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The cell tag must be an Integer object id. Topic style 2 opens a commodity detail using
        // the topic's commodity version, style 3 opens a picture detail, and any other style does
        // nothing.
        int objectId = (Integer) view.getTag();
        int SpecialStyleInfoID= detailInfo.SpecialStyleInfoID;
        int commodityVersion = detailInfo.CommodityVersion;
        if (SpecialStyleInfoID == 2) {
            LoginHelper.openCommodityDetail(this, commodityVersion, objectId);
        } else if (SpecialStyleInfoID == 3) {
            LoginHelper.openPictureDetail(this, objectId + "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, including returns from detail screens, with action code 8
        // under object id 34.
        reportAction(34, 8);
    }

    private void onCollectClicked() {

        // The user is re-read on each click, so a login done elsewhere is picked up.
        currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            LoginHelper.startLogin(this, null);
        } else if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(this, DisplayUtil.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
        } else if(collectButton.isSelected()){
            removeCollection(specialId);
        }else {
            updateObjectLevel(specialId);
        }
    }
    /**
     * 更新对象级别（收藏）
     */
    private void updateObjectLevel(int objectId) {

        Map<String, Object> params = new HashMap<>();
        params.put("Object", "4");
        params.put("Type", "");
        params.put("ObjectID", objectId);
        // currentUser is non-null here because the only caller checks it first.
        params.put("AccountID", currentUser.getAccountID());
        HttpClient.request("http://service.example/api/UpdateObjectLevel", params, new ObjectLevelCallback(this));
    }
    /**
     * 详情刚进入时，计数加1，不管之前收藏与否
     * @param objectId 专题的ID
     */
    private void updateObjectLevelGuest(int objectId) {

        Map<String, Object> params = new HashMap<>();
        params.put("Object", "4");
        params.put("Type", "");
        params.put("ObjectID", objectId);
        params.put("AccountID", 4513);//固定的账号ID
        // Casting null to ApiCallback picks the request overload and leaves the reply unhandled.
        HttpClient.request("http://service.example/api/UpdateObjectLevel", params, (ApiCallback) null);
    }
}
