/*
 * Builds the catalogue page: a top bar with a search icon, a row of hot films, a row of hot
 * actors, and seven theme tiles sized from the screen width. initView wires the views, and
 * initDataForLazy sends the two list requests independently. Each request callback either hides
 * its retry view and fills its row, or shows the retry view. onClick is the single listener for
 * every tile, retry view, "more" button and the search icon, and it dispatches by view id.
 * Analytics page timing is opened in onResume and closed in onPause.
 */
package com.jalnovo.fragment.mainpage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.ActorsCatalogAct;
import com.jalnovo.MovieCatalogAct;
import com.jalnovo.R;
import com.jalnovo.SearchAct;
import com.jalnovo.ThemeCatalogAct;
import com.jalnovo.ThemelandscapeCatalogAct;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.ActorsInfo;
import com.jalnovo.bean.ProductionInfo;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.NewNormalTopBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 分类页面fragment
 */
public class CatalogueFrag extends BaseFragment implements View.OnClickListener {

    /**
     * The "more" entries for films and actors; onClick sends them to the full film and actor
     * catalogue activities.
     */
    private View btnMovieMore;
    private View btnActorMore;
    /**
     * Row containers that processHotMovieData and processHotActorsData clear and refill, with one
     * inflated item per entry.
     */
    private LinearLayout moviewLL;
    private LinearLayout actorsLL;
    /**
     * The seven theme tiles. findViews gives each the same size, and onClick maps each id to a
     * theme constant.
     */
    private View btnWomen;
    private View btnMen;
    private View btnKids;
    private View btnLandSapc;
    private View btnLife;
    private View btnTraffic;
    private View btnFood;
    /**
     * Retry views. A failed request makes its view visible and a successful one hides it; a tap
     * re-sends only the matching request.
     */
    private View movieReload;
    private View actorReload;
    private NewNormalTopBar topBar;

    /**
     * The order matters: setListeners reads the fields that findViews assigns, so it must run
     * after it.
     */
    @Override
    public View initView(LayoutInflater inflater) {
        View inflate = View.inflate(activity, R.layout.frag_catalogue, null);
        initTopbar(inflate);
        findViews(inflate);
        setListeners();
        return inflate;
    }

    @Override
    public void initData() {
    }

    /**
     * The two requests do not wait on each other. Each fills its own row and drives its own retry
     * view, so one row can fail while the other shows.
     */
    @Override
    protected void initDataForLazy() {
        // 获取热门演员数据
        getHotActorsDataForNet();
        // 获取热门电影数据
        getHotMovieDataForNet();
    }

    /**
     * 获取热门电影数据
     */
    private void getHotMovieDataForNet() {
        // Posted with no parameters; the body is read as a JSON array of film details.
        String hotMoviePath = "http://service.app.example/api/GetTopHotLevelFilmList";
        HttpManager.sendPostRequest(hotMoviePath,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String jsonStr = responseInfo.result;
                        LogUtils.d(jsonStr);
                        // Any success hides the retry view, even an empty body; in that case the
                        // row keeps whatever it showed before.
                        movieReload.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            processHotMovieData(jsonStr);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        LogUtils.e(msg);
                        movieReload.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 处理网络返回来的热门电影数据
     *
     * @param jsonStr
     */
    private void processHotMovieData(String jsonStr) {
        Gson g = new Gson();
        // A TypeToken is used because a generic List type cannot be passed as a plain Class. A
        // body that Gson cannot read as an array of objects makes fromJson throw, and a literal
        // null body yields null, which the check below handles.
        List<ProductionInfo.Detail> movieLists = g.fromJson(jsonStr,
                new TypeToken<List<ProductionInfo.Detail>>() {
                }.getType());
        // Clearing first makes a retry or a repeated load replace the items instead of appending
        // to them; a null or empty list leaves the row empty.
        moviewLL.removeAllViews();
        if (movieLists != null && movieLists.size() > 0) {
            for (int i = 0; i < movieLists.size(); i++) {
                final ProductionInfo.Detail detail = movieLists.get(i);
                View view = View.inflate(activity,
                        R.layout.list_item_catalogue_top_hot, null);
                // Items appear in the order the server lists them, and the image is loaded by
                // BitmapManager from the entry's path.
                moviewLL.addView(view);
                BitmapManager.displayImageView(
                        (ImageView) view
                                .findViewById(R.id.list_item_catalogue_top_hot_img),
                        detail.FilmImagePath);
                ((TextView) view
                        .findViewById(R.id.list_item_catalogue_top_hot_tv))
                        .setText(detail.ProductionName);
                // Copied into a final local so that each anonymous listener captures its own
                // entry's id.
                final int cid = detail.ProductionInfoID;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到热门电影详情页面
                        SkipPageManager.toMovieAct(CatalogueFrag.this, cid);
                    }
                });
            }
        }

    }

    /**
     * 获取热门演员数据
     */
    private void getHotActorsDataForNet() {
        // Same flow as the film request, against the actor list endpoint and with actorReload as
        // the retry view.
        String hotMoviePath = "http://service.app.example/api/GetTopHotLevelActorList";
        HttpManager.sendPostRequest(hotMoviePath,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String jsonStr = responseInfo.result;
                        LogUtils.d(jsonStr);
                        actorReload.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            processHotActorsData(jsonStr);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        LogUtils.e(msg);
                        actorReload.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 处理网络返回来的热门演员数据
     *
     * @param jsonStr
     */
    private void processHotActorsData(String jsonStr) {
        Gson g = new Gson();
        // Parsed the same way as films. The actor row reuses the film item layout, taking the
        // image from ActorImagePath and the label from ActorName.
        List<ActorsInfo.Detail> actorsLists = g.fromJson(jsonStr,
                new TypeToken<List<ActorsInfo.Detail>>() {
                }.getType());
        actorsLL.removeAllViews();
        if (actorsLists != null && actorsLists.size() > 0) {
            for (int i = 0; i < actorsLists.size(); i++) {
                final ActorsInfo.Detail detail = actorsLists.get(i);
                View view = View.inflate(activity,
                        R.layout.list_item_catalogue_top_hot, null);
                actorsLL.addView(view);
                BitmapManager.displayImageView(
                        (ImageView) view
                                .findViewById(R.id.list_item_catalogue_top_hot_img),
                        detail.ActorImagePath);
                ((TextView) view
                        .findViewById(R.id.list_item_catalogue_top_hot_tv))
                        .setText(detail.ActorName);
                // A tap opens the actor detail page through SkipPageManager with this entry's id.
                final int cid = detail.ActorInfoID;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SkipPageManager.toActorsAct(CatalogueFrag.this, cid);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here do nothing. The landscape tile goes to its own activity, while the
        // other six tiles share ThemeCatalogAct and differ only in the constant passed.
        switch (v.getId()) {
            case R.id.frag_catalogue_movie_more:
                go2MovieCatalogAct();
                break;
            case R.id.frag_catalogue_movie_load_err:
                getHotMovieDataForNet();
                break;
            case R.id.frag_catalogue_actor_more:
                go2ActorsCatalogAct();
                break;
            case R.id.frag_catalogue_actor_load_err:
                getHotActorsDataForNet();
                break;
            case R.id.frag_catalog_pic_theme_women:
                go2ThemeCatalogAct(ThemeCatalogAct.THEME_TYPE_WOMEN);
                break;
            case R.id.frag_catalog_pic_theme_men:
                go2ThemeCatalogAct(ThemeCatalogAct.THEME_TYPE_MEN);
                break;
            case R.id.frag_catalog_pic_theme_kids:
                go2ThemeCatalogAct(ThemeCatalogAct.THEME_TYPE_CHILD);
                break;
            case R.id.frag_catalog_pic_theme_life:
                go2ThemeCatalogAct(ThemeCatalogAct.THEME_TYPE_LIFE);
                break;
            case R.id.frag_catalog_pic_theme_landsacpe:
                go2ThemelandscapeCatalogAct(ThemelandscapeCatalogAct.THEME_TYPE_LANGDSPAN);
                break;
            case R.id.frag_catalog_pic_theme_traffic:
                go2ThemeCatalogAct(ThemeCatalogAct.THEME_TYPE_TRAFFIC);
                break;
            case R.id.frag_catalog_pic_theme_food:
                go2ThemeCatalogAct(ThemeCatalogAct.THEME_TYPE_FOOD);
                break;
            case R.id.top_bar_action_img:
                // 跳转到搜索页面
                Intent intent = new Intent(activity, SearchAct.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 跳转到分类主题图片列表界面
     *
     * @param id
     */
    private void go2ThemeCatalogAct(int id) {
        Intent intent = new Intent(activity, ThemeCatalogAct.class);
        // The theme constant travels under the key "type"; go2ThemelandscapeCatalogAct uses the
        // same key.
        intent.putExtra("type", id);
        startActivity(intent);
    }

    /**
     * 跳转到分类主题图片列表界面
     *
     * @param id
     */
    private void go2ThemelandscapeCatalogAct(int id) {
        // Same "type" key as go2ThemeCatalogAct, but it opens the landscape activity.
        Intent intent = new Intent(activity, ThemelandscapeCatalogAct.class);
        intent.putExtra("type", id);
        startActivity(intent);
    }

    /**
     * 跳转到电影列表界面
     */
    private void go2MovieCatalogAct() {
        Intent intent = new Intent(activity, MovieCatalogAct.class);
        startActivity(intent);
    }

    /**
     * 跳转到演员列表
     */
    private void go2ActorsCatalogAct() {
        Intent intent = new Intent(activity, ActorsCatalogAct.class);
        startActivity(intent);
    }

    private void findViews(View inflate) {
        btnMovieMore = inflate.findViewById(R.id.frag_catalogue_movie_more);
        btnActorMore = inflate.findViewById(R.id.frag_catalogue_actor_more);
        moviewLL = (LinearLayout) inflate
                .findViewById(R.id.frag_catalogue_movie_rhs);
        actorsLL = (LinearLayout) inflate
                .findViewById(R.id.frag_catalogue_actors_rhs);
        btnWomen = inflate.findViewById(R.id.frag_catalog_pic_theme_women);
        btnMen = inflate.findViewById(R.id.frag_catalog_pic_theme_men);
        btnKids = inflate.findViewById(R.id.frag_catalog_pic_theme_kids);
        btnLandSapc = inflate
                .findViewById(R.id.frag_catalog_pic_theme_landsacpe);
        btnLife = inflate.findViewById(R.id.frag_catalog_pic_theme_life);
        btnTraffic = inflate.findViewById(R.id.frag_catalog_pic_theme_traffic);
        btnFood = inflate.findViewById(R.id.frag_catalog_pic_theme_food);
        movieReload = inflate.findViewById(R.id.frag_catalogue_movie_load_err);
        actorReload = inflate.findViewById(R.id.frag_catalogue_actor_load_err);

        {
            // Each tile is the screen width less 20dp, and 40% of that tall. For example, with
            // windowWidth 1080 and dip2px(20) giving 60, a tile is 1020 wide and (int)(1020 * 0.4)
            // = 408 tall.
            int themeItemW = BaseActvity.windowWidth - MyUtils.dip2px(20);
            int themeItemH = (int) (themeItemW * 0.4);
            // The tiles sit inside the inflated layout, so they already carry LayoutParams. Each
            // is edited in place and set back so the view takes the new size.
            ViewGroup.LayoutParams bwmParams = btnWomen.getLayoutParams();
            bwmParams.height = themeItemH;
            bwmParams.width = themeItemW;
            btnWomen.setLayoutParams(bwmParams);

            ViewGroup.LayoutParams bwParams = btnMen.getLayoutParams();
            bwParams.height = themeItemH;
            bwParams.width = themeItemW;
            btnMen.setLayoutParams(bwParams);

            ViewGroup.LayoutParams bkParams = btnKids.getLayoutParams();
            bkParams.height = themeItemH;
            bkParams.width = themeItemW;
            btnKids.setLayoutParams(bkParams);

            ViewGroup.LayoutParams blParams = btnLandSapc.getLayoutParams();
            blParams.height = themeItemH;
            blParams.width = themeItemW;
            btnLandSapc.setLayoutParams(blParams);

            ViewGroup.LayoutParams bliParams = btnLife.getLayoutParams();
            bliParams.height = themeItemH;
            bliParams.width = themeItemW;
            btnLife.setLayoutParams(bliParams);

            ViewGroup.LayoutParams btrParams = btnTraffic.getLayoutParams();
            btrParams.height = themeItemH;
            btrParams.width = themeItemW;
            btnTraffic.setLayoutParams(btrParams);

            ViewGroup.LayoutParams bfoParams = btnFood.getLayoutParams();
            bfoParams.height = themeItemH;
            bfoParams.width = themeItemW;
            btnFood.setLayoutParams(bfoParams);
        }
    }

    /**
     * The back arrow is hidden and the search icon is shown. The icon's click reaches onClick as
     * top_bar_action_img and opens SearchAct.
     */
    private void initTopbar(View inflate) {
        topBar = (NewNormalTopBar) inflate.findViewById(R.id.top_bar);
        topBar.setTitle(MyUtils.getString(R.string.top_title_catalogue));
        topBar.setBackVisibility(false);
        topBar.setOnBackListener(this);
        topBar.setIvActionVisibility(true);
        topBar.setIvActionImageResource(R.drawable.home_btn_search_selecter);
        topBar.setOnIvActionListener(this);
    }

    /**
     * Every view registered here, plus the search icon set in initTopbar, shares this fragment as
     * its listener, which is why onClick switches on the id.
     */
    private void setListeners() {
        btnActorMore.setOnClickListener(this);
        btnMovieMore.setOnClickListener(this);
        btnWomen.setOnClickListener(this);
        btnMen.setOnClickListener(this);
        btnKids.setOnClickListener(this);
        btnLandSapc.setOnClickListener(this);
        btnLife.setOnClickListener(this);
        btnTraffic.setOnClickListener(this);
        btnFood.setOnClickListener(this);
        movieReload.setOnClickListener(this);
        actorReload.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is passed to onPageStart here and onPageEnd in onPause, so the timed
        // span covers only the time this page is resumed.
        MobclickAgent.onPageStart(MyUtils
                .getString(R.string.mobclick_frag_home_category)); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MyUtils
                .getString(R.string.mobclick_frag_home_category));
    }
}
