/*
 * Builds a catalogue screen with a row of top-hot movies, a row of top-hot actors, seven fixed
 * theme pictures and links to the full movie and actor catalogues. initView sets the layout, sizes
 * the theme pictures and routes their clicks to onClick. initData then posts two requests whose
 * callbacks parse the JSON reply with Gson and fill each container with one inflated item per
 * entry. Each section has its own error view, which its callback shows on failure and hides on
 * success; tapping that view repeats only that section's request. Tapping an item, a theme or a
 * more link starts another activity, passing an id or theme type as an extra.
 */
package com.jalnovo;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ActorsInfo;
import com.jalnovo.bean.ProductionInfo;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.ScreenParams;
import com.jalnovo.widget.NewNormalTopBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CatalogueAct extends BaseActvity implements View.OnClickListener {

    private NewNormalTopBar topBar;

    private View movieMore;
    private View actorMore;
    /**
     * Cleared and refilled on every successful load, so a repeated load replaces the rows rather
     * than adding more.
     */
    private LinearLayout movieContainer;
    private LinearLayout actorContainer;
    private View themeMen;
    private View themeWomen;
    private View themeKids;
    private View themeLandscape;
    private View themeLife;
    private View themeTraffic;
    private View themeFood;
    /**
     * Package-private retry views for each section, toggled by the static callback classes through
     * their activity reference.
     */
    View movieLoadErr;
    View actorLoadErr;

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume under the same simple class name, so the two
        // calls must stay paired.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    /**
     * Starts ActorsAct for one actor, passing its ActorInfoID under the key that ActorsAct
     * defines.
     */
    private void openActors(int id) {
        Intent intent = new Intent(CatalogueAct.this, ActorsAct.class);
        intent.putExtra(ActorsAct.idExtraKey, id);
        startActivity(intent);
    }

    /**
     * Starts MovieAct for one film, passing its ProductionInfoID under MovieAct's own extra key.
     */
    private void openMovie(int id) {
        Intent intent = new Intent(CatalogueAct.this, MovieAct.class);
        intent.putExtra(MovieAct.movieIdExtra, id);
        startActivity(intent);
    }

    /**
     * Parses a JSON array of film details and adds one inflated row per entry, in the order the
     * server sent them.
     */
    private void showMovies(String jsonData) {
        Gson gson = new Gson();
        List<ProductionInfo.Detail> mDetails = gson.fromJson(jsonData, new MovieDetailListType(this).getType());
        // Cleared before the empty check, so a reply with no entries leaves the row blank instead
        // of showing stale items from an earlier load.
        movieContainer.removeAllViews();
        if (mDetails == null || mDetails.size() <= 0) {
            return;
        }
        for (int i = 0; i < mDetails.size(); i++) {
            ProductionInfo.Detail detail = mDetails.get(i);
            View rootView = View.inflate(CatalogueAct.this, R.layout.list_item_catalogue_top_hot, null);
            this.movieContainer.addView(rootView);
            ImageView imgView = (ImageView) rootView.findViewById(R.id.list_item_catalogue_top_hot_img);
            String img = detail.FilmImagePath;
            BitmapManager.displayImage(imgView, img);
            TextView tv = (TextView) rootView.findViewById(R.id.list_item_catalogue_top_hot_tv);
            String txt = detail.ProductionName;
            tv.setText(txt);

            // Each row gets its own listener that holds this entry's id, so a tap opens the
            // matching film.
            final int id = detail.ProductionInfoID;
            rootView.setOnClickListener(new MovieItemClickListener(this, id));
        }
    }

    /**
     * The theme type travels under the literal key "type", which ThemeCatalogAct has to read with
     * the same string.
     */
    private void openTheme(int i) {
        Intent intent = new Intent(CatalogueAct.this, ThemeCatalogAct.class);
        intent.putExtra("type", i);
        startActivity(intent);
    }

    /**
     * Follows the same steps as showMovies for actors, using ActorImagePath, ActorName and
     * ActorInfoID and the same item layout.
     */
    private void showActors(String jsonData) {
        Gson gson = new Gson();
        List<ActorsInfo.Detail> mDetails = gson.fromJson(jsonData, new ActorDetailListType(this).getType());

        actorContainer.removeAllViews();
        if (mDetails == null || mDetails.size() <= 0) {
            return;
        }
        for (int i = 0; i < mDetails.size(); i++) {
            ActorsInfo.Detail detail = mDetails.get(i);
            View rootView = View.inflate(CatalogueAct.this, R.layout.list_item_catalogue_top_hot, null);
            this.actorContainer.addView(rootView);

            ImageView imgView = (ImageView) rootView.findViewById(R.id.list_item_catalogue_top_hot_img);
            String img = detail.ActorImagePath;
            BitmapManager.displayImage(imgView, img);
            TextView tv = (TextView) rootView.findViewById(R.id.list_item_catalogue_top_hot_tv);
            String txt = detail.ActorName;
            tv.setText(txt);

            final int id = detail.ActorInfoID;
            rootView.setOnClickListener(new ActorItemClickListener(this, id));
        }
    }

    /**
     * Called from initData and again from the movie retry view; the reply is handled by
     * TopHotMoviesCallback.
     */
    private void loadTopHotMovies() {
        HttpManager.sendPostRequest("http://api-host.example/api/GetTopHotLevelFilmList", new TopHotMoviesCallback(this));
    }

    /**
     * Called from initData and from the actor retry view; the reply is handled by
     * TopHotActorsCallback.
     */
    private void loadTopHotActors() {
        HttpManager.sendPostRequest("http://api-host.example/api/GetTopHotLevelActorList", new TopHotActorsCallback(this));
    }

    private void openMovieCatalog() {
        startActivity(new Intent(CatalogueAct.this, MovieCatalogAct.class));
    }

    private void openActorCatalog() {
        startActivity(new Intent(CatalogueAct.this, ActorsCatalogAct.class));
    }

    /**
     * Must run after setContentView, because every lookup below searches the inflated layout.
     */
    private void initViews() {
        movieMore = findViewById(R.id.frag_catalogue_movie_more);
        actorMore = findViewById(R.id.frag_catalogue_actor_more);
        movieContainer = (LinearLayout) findViewById(R.id.frag_catalogue_movie_rhs);
        actorContainer = (LinearLayout) findViewById(R.id.frag_catalogue_actors_rhs);

        themeWomen = findViewById(R.id.frag_catalog_pic_theme_women);
        themeMen = findViewById(R.id.frag_catalog_pic_theme_men);
        themeKids = findViewById(R.id.frag_catalog_pic_theme_kids);
        themeLandscape = findViewById(R.id.frag_catalog_pic_theme_landsacpe);
        themeLife = findViewById(R.id.frag_catalog_pic_theme_life);
        themeTraffic = findViewById(R.id.frag_catalog_pic_theme_traffic);
        themeFood = findViewById(R.id.frag_catalog_pic_theme_food);

        movieLoadErr = findViewById(R.id.frag_catalogue_movie_load_err);
        actorLoadErr = findViewById(R.id.frag_catalogue_actor_load_err);

        // Theme pictures span the screen width minus a 20dp margin, with height at 40% of that width.
        int width = ScreenParams.screenWidth - MyUtils.dip2px(20);
        // Worked example: a 1080 px screen width, with dip2px(20) returning 60, gives a width of
        // 1020 and a height of (int)(408.0) = 408. The cast truncates, so a width of 1021 gives
        // 408.4, which becomes 408.
        int height = (int) (width * 0.4);

        // Each of the seven theme views gets the same width and height. The params object is
        // changed and then set back so that the view takes the new size.
        ViewGroup.LayoutParams lp = themeWomen.getLayoutParams();
        lp.height = height;
        lp.width = width;
        themeWomen.setLayoutParams(lp);

        ViewGroup.LayoutParams lpMen = themeMen.getLayoutParams();
        lpMen.height = height;
        lpMen.width = width;
        themeMen.setLayoutParams(lpMen);

        ViewGroup.LayoutParams lpKids = themeKids.getLayoutParams();
        lpKids.height = height;
        lpKids.width = width;
        themeKids.setLayoutParams(lpKids);

        ViewGroup.LayoutParams lpLandscape = themeLandscape.getLayoutParams();
        lpLandscape.height = height;
        lpLandscape.width = width;
        themeLandscape.setLayoutParams(lpLandscape);

        ViewGroup.LayoutParams lpLife = themeLife.getLayoutParams();
        lpLife.height = height;
        lpLife.width = width;
        themeLife.setLayoutParams(lpLife);

        ViewGroup.LayoutParams lpTraffic = themeTraffic.getLayoutParams();
        lpTraffic.height = height;
        lpTraffic.width = width;
        themeTraffic.setLayoutParams(lpTraffic);

        ViewGroup.LayoutParams lpFood = themeFood.getLayoutParams();
        lpFood.height = height;
        lpFood.width = width;
        themeFood.setLayoutParams(lpFood);
    }

    /**
     * Registers this activity as the back listener; the resulting click is handled in onClick
     * under top_bar_back.
     */
    private void initTopBar() {
        this.topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
        this.topBar.setTitle(MyUtils.getString(R.string.top_title_catalogue));
        this.topBar.setBackVisibility(true);
        this.topBar.setOnBackListener(this);
    }

    /**
     * Every view here is dispatched by id in onClick. This must run after initViews, or these
     * fields would still be null.
     */
    private void bindClickListeners() {
        actorMore.setOnClickListener(this);
        movieMore.setOnClickListener(this);

        themeWomen.setOnClickListener(this);
        themeMen.setOnClickListener(this);
        themeKids.setOnClickListener(this);
        themeLandscape.setOnClickListener(this);
        themeLife.setOnClickListener(this);
        themeTraffic.setOnClickListener(this);
        themeFood.setOnClickListener(this);

        movieLoadErr.setOnClickListener(this);
        actorLoadErr.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // The order matters: the layout has to be set before the top bar and the views are looked
        // up, and the views have to be found before listeners are bound.
        this.setContentView(R.layout.frag_catalogue);
        initTopBar();
        initViews();
        bindClickListeners();
    }

    @Override
    protected void initData() {
        // Both requests start together and complete independently, so either section can render or
        // fail without affecting the other. Their callbacks use the views found in initView.
        loadTopHotActors();
        loadTopHotMovies();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each load-error id retries only its own section,
        // and any id not listed falls through to the default case and is ignored.
        switch (v.getId()) {
            case R.id.frag_catalogue_movie_more:
                openMovieCatalog();
                break;
            case R.id.frag_catalogue_movie_load_err:
                loadTopHotMovies();
                break;
            case R.id.frag_catalogue_actor_more:
                openActorCatalog();
                break;
            case R.id.frag_catalogue_actor_load_err:
                loadTopHotActors();
                break;
            case R.id.frag_catalog_pic_theme_women:
                openTheme(ThemeCatalogAct.THEME_TYPE_WOMEN);
                break;
            case R.id.frag_catalog_pic_theme_men:
                openTheme(ThemeCatalogAct.THEME_TYPE_MEN);
                break;
            case R.id.frag_catalog_pic_theme_kids:
                openTheme(ThemeCatalogAct.THEME_TYPE_CHILD);
                break;
            case R.id.frag_catalog_pic_theme_landsacpe:
                openTheme(ThemeCatalogAct.THEME_TYPE_LANGDSPAN);
                break;
            case R.id.frag_catalog_pic_theme_life:
                openTheme(ThemeCatalogAct.THEME_TYPE_LIFE);
                break;
            case R.id.frag_catalog_pic_theme_traffic:
                openTheme(ThemeCatalogAct.THEME_TYPE_TRAFFIC);
                break;
            case R.id.frag_catalog_pic_theme_food:
                openTheme(ThemeCatalogAct.THEME_TYPE_FOOD);
                break;
            // The back view is not bound in bindClickListeners; its clicks arrive through the top
            // bar listener set in initTopBar.
            case R.id.top_bar_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * A named TypeToken subclass that keeps the generic List<ProductionInfo.Detail> type at
     * runtime, so Gson builds a typed list. The activity argument is not stored.
     */
    static class MovieDetailListType extends TypeToken<List<ProductionInfo.Detail>> {
        MovieDetailListType(CatalogueAct act) {
        }
    }

    /**
     * Same role as MovieDetailListType, but for a list of ActorsInfo.Detail.
     */
    static class ActorDetailListType extends TypeToken<List<ActorsInfo.Detail>> {
        ActorDetailListType(CatalogueAct act) {
        }
    }

    /**
     * Static listener holding the activity and one film id; showMovies creates one for each row.
     */
    static class MovieItemClickListener implements View.OnClickListener {
        private final CatalogueAct act;
        private final int id;

        MovieItemClickListener(CatalogueAct act, int id) {
            this.act = act;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            act.openMovie(id);
        }
    }

    /**
     * Static listener holding the activity and one actor id; showActors creates one for each row.
     */
    static class ActorItemClickListener implements View.OnClickListener {
        private final CatalogueAct act;
        private final int id;

        ActorItemClickListener(CatalogueAct act, int id) {
            this.act = act;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            act.openActors(id);
        }
    }

    /**
     * 热门影视: 成功时隐藏重试视图并显示列表, 失败时显示重试视图
     */
    static class TopHotMoviesCallback extends RequestCallBack<String> {
        /**
         * The activity whose error view and movie container this callback updates.
         */
        private final CatalogueAct act;

        TopHotMoviesCallback(CatalogueAct act) {
            this.act = act;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // The error view is hidden before parsing, so it stays hidden even if showMovies
            // renders no rows.
            act.movieLoadErr.setVisibility(View.GONE);
            act.showMovies(responseInfo.result);
        }

        @Override
        public void onFailure(HttpException e, String msg) {
            // Logs the failure message, then shows the retry view, whose click calls
            // loadTopHotMovies again.
            LogUtils.e(msg);
            act.movieLoadErr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as TopHotMoviesCallback for the actor section: success hides actorLoadErr and
     * renders the actors, and failure logs the message and shows actorLoadErr.
     */
    static class TopHotActorsCallback extends RequestCallBack<String> {
        private final CatalogueAct act;

        TopHotActorsCallback(CatalogueAct act) {
            this.act = act;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            act.actorLoadErr.setVisibility(View.GONE);
            act.showActors(responseInfo.result);
        }

        @Override
        public void onFailure(HttpException e, String msg) {
            LogUtils.e(msg);
            // Shows the actor retry view, whose click calls loadTopHotActors again.
            act.actorLoadErr.setVisibility(View.VISIBLE);
        }
    }
}
