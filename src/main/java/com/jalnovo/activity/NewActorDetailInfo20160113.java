/*
 * Shows an actor's detail page built from an ActorsInfo passed in the launching intent's
 * "ARGUMENTS" bundle: header facts (name, blood type, hometown, birthday, constellation), a
 * collapsible introduction, a horizontal list of productions and a list of similar actors.
 * initData reads the actor and calls loadData only when the detail and its image path exist. The
 * other hooks then find views in the inflated header and body and fill them from that actor.
 * Header views are looked up in loadHeaderData and written in onBodyReady, so the lookup has to
 * come first. Two POST requests, one for the actor's image list and one for similar actors, pass
 * this activity to their reply handlers.
 */
package com.jalnovo.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.activity.base.NewDetailInfoBaseActivity20160120;
import com.jalnovo.adapter.ImageAdapter;
import com.jalnovo.adapter.ImageItem;
import com.jalnovo.bean.ActorsInfo;
import com.jalnovo.bean.LifeTypeActorsInfo;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.db.domain.ParaBean;
import com.jalnovo.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewActorDetailInfo20160113 extends NewDetailInfoBaseActivity20160120 {
    /* 从上一个页面接收到的数据，包含演员详情，演员作品等信息 */
    private ActorsInfo actorInfo = null;
    boolean isFirstLoad = true;
    int pendingCount = 0;

    @Override
    public void onViewClick(View v, boolean isFastDoubleClick) {
        // The more-comments button opens the comment list with the same type value 3 that initData
        // stores in typeId, keyed by the actor's ID.
        switch (v.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;
            case R.id.act_movie_actor_comment_more_btn:
                SkipPageManager.toCommentListAct(this, 3, actorInfo.Detail.ActorInfoID);
                break;
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // If the intent, the bundle, the actor, its Detail or its image path is missing, loadData
        // is skipped and imageUrl, objectId and typeId stay unset. The hooks below read
        // actorInfo.Detail without checks, so they expect this path to have filled it.
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("ARGUMENTS");
            if (bundle != null) {
                actorInfo = (ActorsInfo) bundle.getSerializable("key_actor_info");
                LogUtils.log(new com.google.gson.Gson().toJson(actorInfo));
                if (actorInfo != null && actorInfo.Detail != null) {
                    if (actorInfo.Detail.ActorImagePath != null) {
                        imageUrl = actorInfo.Detail.ActorImagePath;
                        objectId = actorInfo.Detail.ActorInfoID;
                        typeId = 3;
                        loadData();
                    }
                }
            }
        }
    }

    @Override
    protected void onTopBarReady() {
        // The header layout is inflated once and kept in contentView. loadHeaderData looks up its
        // views inside it, so this has to run before that.
        contentView = View.inflate(this, R.layout.head_of_actor_info, null);
    }

    @Override
    protected void onBodyReady() {
        // Every text below goes into a view assigned in loadHeaderData. A missing name gives an
        // empty title but shows "未知" on the name line, and the other missing fields also show
        // "未知".
        BitmapManager.displayImage(headImage, actorInfo.Detail.ActorImagePath);
        titleText = actorInfo.Detail.ActorName == null ? "" : actorInfo.Detail.ActorName;
        String name = actorInfo.Detail.ActorName == null ? "未知" : actorInfo.Detail.ActorName;
        String blood = actorInfo.Detail.BloodType == null ? "未知" : actorInfo.Detail.BloodType;
        String home = actorInfo.Detail.HomeTown == null ? "未知" : actorInfo.Detail.HomeTown;
        String constlo = actorInfo.Detail.Constellation_CN == null ? "未知" : actorInfo.Detail.Constellation_CN;
        infoTextB.setText("" + name);
        infoTextI.setText("血型：" + blood);
        infoTextC.setText("出生地：" + home);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (actorInfo.Detail.BirthDay != null) {
            try {
                // Swapping "T" for a space turns a value like "1980-05-12T00:00:00" into
                // "1980-05-12 00:00:00". The pattern reads only the leading date and ignores the
                // rest of the string, and the formatted "1980-05-12" is shown as "1980/05/12".
                Date date = sdf.parse(actorInfo.Detail.BirthDay.replace("T", " "));
                LogUtils.log(sdf.format(date));
                infoTextD.setText("生日：" + sdf.format(date).replace("-", "/"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            infoTextD.setText("生日：未知");
        }
        infoTextE.setText("星座：" + constlo);
    }

    @Override
    protected void onDestroy() {
        // Closes the base activity's list dialog before super.onDestroy runs.
        dismissListDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("演员资料");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start here pairs with the page end in onPause, and the actor stat is reported
        // on every resume, not only the first.
        com.umeng.analytics.MobclickAgent.onPageStart("演员资料");
        reportActorStat(33, 7);
    }

    private void reportActorStat(int actionId, int curPage) {
        List<ParaBean> paras = new ArrayList<>();
        // Nothing is reported when the actor or its Detail is missing. Otherwise the one ParaBean
        // pairs curPage with the actor ID as a string.
        if (actorInfo != null && actorInfo.Detail != null) {
            paras.add(new ParaBean(curPage, actorInfo.Detail.ActorInfoID + ""));
            ActionReporter.reportWithParams(actionId, 9, paras);
        }
    }

    @Override
    protected void loadHeaderData() {
        infoTextB = (TextView) contentView.findViewById(R.id.act_actor_info_text1);
        infoTextI = (TextView) contentView.findViewById(R.id.act_actor_info_text2);
        infoTextC = (TextView) contentView.findViewById(R.id.act_actor_info_text3);
        infoTextD = (TextView) contentView.findViewById(R.id.act_actor_info_text4);
        infoTextE = (TextView) contentView.findViewById(R.id.act_actor_info_text5);
        bgImage = (ImageView) contentView.findViewById(R.id.head_bg);
        headImage = (ImageView) contentView.findViewById(R.id.act_actor_info_file_name);
        sameItemView = contentView.findViewById(R.id.daohanglan);
        // The view is shown only when sdkVersion, which comes from the base activity, is 19 or
        // higher.
        if (sdkVersion >= 19) {
            sameItemView.setVisibility(View.VISIBLE);
        } else {
            sameItemView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadBodyData() {
        actorImgsHolder = findViewById(R.id.detail_info_same_item1);
        infoTextN = (TextView) actorImgsHolder.findViewById(R.id.name);
        infoTextO = (TextView) actorImgsHolder.findViewById(R.id.name1);


        infoTextN.setText("演员图片");
        infoTextO.setText("演员介绍");
        // Despite its name, fetchCommentSummary posts the actor ID to the image-list endpoint.
        fetchCommentSummary();
        introText = (TextView) actorImgsHolder.findViewById(R.id.movie_or_actor_introduce);
        final View moreView = actorImgsHolder.findViewById(R.id.movie_or_actor_introduce_more);
        final View openCloseView = actorImgsHolder.findViewById(R.id.open_or_close);

        String intro = actorInfo.Detail.ActorDesc;
        // A null or empty description leaves the layout's own text in place.
        if (!TextUtils.isEmpty(intro))
            introText.setText(intro);
        introText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This listener runs on every global layout until the text is cut, so the arrow is
                // reset to the closed icon before the line count is checked again.
                openCloseView.setBackgroundResource(R.drawable.open_up_no);
                int lines = introText.getLineCount();
                int textHeight = introText.getHeight();
                if (lines > 7) {
                    moreView.setVisibility(View.VISIBLE);
                    openCloseView.setBackgroundResource(R.drawable.open_up);
                    // The per-line height is worked out first with integer division. For example,
                    // 400 px over 10 lines gives 40, and 40 times 7 is 280, so seven lines stay
                    // visible.
                    introText.setHeight(textHeight / lines * 7);
                    introText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This branch runs only while moreView is visible and it hides moreView, so one
                // click expands the text. setHeight(0) first drops the fixed seven-line height
                // that the layout listener set.
                openCloseView.setTag(v);
                if (v.getVisibility() == View.VISIBLE) {
                    // 需要点击展开
                    introText.setHeight(0);
                    v.setVisibility(View.GONE);
                    // 计算实际的高度到
                    int span = introText.getLineHeight() * 7;
                    // The animation runs from seven lines, line height * 7, up to the height of
                    // all lines of the text and its padding.
                    int fullHeight = introText.getLayout().getHeight() + introText.getCompoundPaddingTop() + introText.getCompoundPaddingBottom();
                    // The "height" property makes ObjectAnimator call the TextView's setHeight
                    // over 500 ms. With a 40 px line height the animation starts at 280.
                    ObjectAnimator ha = ObjectAnimator.ofInt(introText, "height", span, fullHeight);
                    ha.setDuration(500).start();
                    openCloseView.setBackgroundResource(R.drawable.open_down);
                }
            }
        });
    }

    @Override
    protected void loadFooterData() {
        infoBlockK = findViewById(R.id.detail_info_same_item2);
        infoTextP = (TextView) infoBlockK.findViewById(R.id.name);
        infoTextP.setText("作品");
        // A null or empty production list hides the whole block. Otherwise each production becomes
        // an ImageItem with its image path, name and ID.
        if (actorInfo.Productions != null && actorInfo.Productions.size() > 0) {
            infoBlockK.setVisibility(View.VISIBLE);

            RecyclerView recyclerView2 = (RecyclerView) infoBlockK.findViewById(R.id.movie_or_actor_imgs_2);// 作品
            recyclerView2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            List<ImageItem> imageItems = new ArrayList<>();
            for (ActorsInfo.Productions p : actorInfo.Productions) {
                ImageItem tmpItem = new ImageItem();
                tmpItem.imagePath = p.ObjectImgPath;
                tmpItem.name = p.ObjectName;
                tmpItem.id = p.ObjectID;
                imageItems.add(tmpItem);
            }
            // An adapter is attached only once. A later call builds a new list, but the adapter
            // that is already attached keeps its own items.
            if (recyclerView2.getAdapter() == null)
                recyclerView2.setAdapter(new ImageAdapter(imageItems, this, 2));
        } else {
            infoBlockK.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDataLoaded() {
        final Map<String, Object> p1 = new HashMap<>();
        // Sends the actor ID as a string to the similar-actors endpoint, with a
        // SimilarActorsCallback given this activity as the reply handler.
        p1.put("id", "" + actorInfo.Detail.ActorInfoID);
        HttpManager.post("http://backend.example/api/GetSimilarActorInfo", p1, new SimilarActorsCallback(this));
    }

    TextView introText;
    List<LifeTypeActorsInfo> similarActors;

    /**
     * Follows the same pattern as loadFooterData for related actors. Null or empty input hides the
     * block, otherwise each actor becomes an ImageItem in a horizontal list, and an adapter that
     * is already set is kept.
     */
    void showSameActors(List<LifeTypeActorsInfo> actorsInfo) {
        infoBlockL = findViewById(R.id.detail_info_same_item3);
        infoTextQ = (TextView) infoBlockL.findViewById(R.id.name);
        infoTextQ.setText("相关演员");
        if (actorsInfo != null && actorsInfo.size() > 0) {
            infoBlockL.setVisibility(View.VISIBLE);
            RecyclerView recyclerView3 = (RecyclerView) infoBlockL.findViewById(R.id.movie_or_actor_imgs_3);// 相关演员
            recyclerView3.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            List<ImageItem> imageItems = new ArrayList<>();
            for (LifeTypeActorsInfo a : actorsInfo) {
                ImageItem tmpItem = new ImageItem();
                tmpItem.imagePath = a.ActorImagePath;
                tmpItem.name = a.ActorName;
                tmpItem.id = a.ActorInfoID;
                imageItems.add(tmpItem);
            }
            if (recyclerView3.getAdapter() == null)
                recyclerView3.setAdapter(new ImageAdapter(imageItems, this, 1));
        } else {
            infoBlockL.setVisibility(View.GONE);
        }
    }

    private void fetchCommentSummary() {
        Map<String, Object> p = new HashMap<>();
        p.put("id", "" + actorInfo.Detail.ActorInfoID);
        HttpManager.post("http://backend.example/api/GetActorImageListByID", p, new ActorImageListCallback(this));
    }

}
