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
import com.jalnovo.bean.ActorsInfo;
import com.jalnovo.bean.ActorsInfo.Productions;
import com.jalnovo.bean.CommenMovieBean;
import com.jalnovo.bean.CommenMovieBean.CommentDetail2;
import com.jalnovo.bean.CommenMovieBean.ObjectReplyList;
import com.jalnovo.bean.CommodityInfo;
import com.jalnovo.bean.LifeTypeActorsInfo;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActorsAct extends BaseActvity
    implements android.view.View.OnClickListener
{

    /**
     * -1 marks "no actor id yet". initData reads the intent extra only while the id is still -1,
     * so a second initData keeps the first id.
     */
    public ActorsAct()
    {
        actorId = -1;
    }

    /**
     * Starts another ActorsAct for a different actor, using the same extra key that initData
     * reads.
     */
    private void openActorDetail(int i)
    {
        Intent intent = new Intent(this, ActorsAct.class);
        intent.putExtra(idExtraKey, i);
        startActivity(intent);
    }

    /**
     * Needs actorInfo to be loaded, since ObjectID comes from its Detail; the send branch in
     * onClick checks this first. A j of -1 leaves ReplyAccountID out, the same way i does for the
     * parent.
     */
    private void postComment(int i, int j, String s)
    {
        HashMap hashmap = new HashMap();
        hashmap.put("AccountID", currentUser.getAccountID());
        // 3 is the object type used for actors in every request here: ObjectType, collectType,
        // Object and TypeID.
        hashmap.put("ObjectType", 3);
        hashmap.put("ObjectID", actorInfo.Detail.ActorInfoID);
        // -1 means a top-level comment rather than a reply
        if(i != -1)
            hashmap.put("ParentCommentInfoID", i);
        if(j != -1)
            hashmap.put("ReplyAccountID", j);
        hashmap.put("Content", s);
        // The input is cleared before the request is made, so the typed text is gone whatever the
        // request returns.
        commentEditText.setText("");
        HttpManager.post("http://api.moviehub.example/api/ObjectCommentInfoNew", hashmap, new PostCommentCallback(this));
    }

    /**
     * Static bridge that lets the nested listener and callback classes reach this private method.
     * The other access$ methods work the same way.
     */
    static void access$1000(ActorsAct act, int i)
    {
        act.openActorDetail(i);
    }

    static void access$1200(ActorsAct act, String s)
    {
        act.showLifeTypeActors(s);
    }

    private void openMovie(int i)
    {
        Intent intent = new Intent(this, MovieAct.class);
        intent.putExtra(MovieAct.movieIdExtra, i);
        startActivity(intent);
    }

    static void access$1400(ActorsAct act, int i)
    {
        act.openProduct(i);
    }

    static void access$1500(ActorsAct act, String s)
    {
        act.showCommodities(s);
    }

    /**
     * The list is kept in a field rather than handed to the adapter; the adapter is built with
     * only the activity. Visibility 0 is VISIBLE and 8 is GONE.
     */
    private void showLifeTypeActors(String s)
    {
        lifeTypeActors = (List)(new Gson()).fromJson(s, new LifeTypeActorsToken(this).getType());
        if(lifeTypeActors != null && lifeTypeActors.size() > 0)
        {
            similarActorsContainer.setVisibility(0);
            refreshSimilarAdapter();
            return;
        } else
        {
            similarActorsContainer.setVisibility(8);
            return;
        }
    }

    private void openProduct(int i)
    {
        Intent intent = new Intent(this, ProductsDetailAct.class);
        intent.putExtra("objectid", i);
        startActivity(intent);
    }

    /**
     * A null or empty result shows the "none" text. A non-empty one replaces the adapter with a
     * new one each time.
     */
    private void showCommodities(String s)
    {
        List list = (List)(new Gson()).fromJson(s, new CommodityListToken(this).getType());
        if(list != null && list.size() > 0)
        {
            commodityAdapter = new CommodityAdapter(this, list);
            similarCommodityRecycler.setAdapter(commodityAdapter);
            return;
        } else
        {
            emptyCommodityText.setVisibility(0);
            return;
        }
    }

    /**
     * Old dots are removed first so a reload does not stack a second row. Dot i belongs to image
     * i, because both lists are built in the same order. Each dot has 4dp of padding on the left
     * and right.
     */
    final void showBanner(String s)
    {
        List list = (List)(new Gson()).fromJson(s, new BannerListToken(this).getType());
        ArrayList arraylist = new ArrayList();
        pointContainer.removeAllViews();
        // one indicator dot per banner image, the first one highlighted
        for(int i = 0; i < list.size(); i++)
        {
            ImageView imageview = new ImageView(this);
            if(i == 0)
                imageview.setImageResource(R.drawable.point_pressed);
            imageview.setPadding(MyUtils.dpToPx(4), 0, MyUtils.dpToPx(4), 0);
            pointContainer.addView(imageview);
            arraylist.add(imageview);
        }

        bannerPager.setPoints(arraylist);
        bannerPager.setImgList(list);
        bannerPager.startRoll();
    }

    static void access$2300(ActorsAct act, int i)
    {
        act.openMovie(i);
    }

    /**
     * A null result leaves the screen as it was. bindActorDetail reads actorInfo.Detail
     * throughout.
     */
    final void onActorLoaded(String s)
    {
        actorInfo = (new Gson()).fromJson(s, ActorsInfo.class);
        if(actorInfo != null)
            bindActorDetail();
    }

    /**
     * When the result is empty, only the empty view is shown. Rows that already exist are not
     * removed here.
     */
    final void showComments(String s)
    {
        List list = (List)(new Gson()).fromJson(s, new CommentListToken(this).getType());
        if(list == null || list.size() <= 0)
        {
            commentEmptyView.setVisibility(0);
        } else
        {
            // Cleared before rebuilding so that reloading after a post does not duplicate rows.
            commentContainer.removeAllViews();
            commentEmptyView.setVisibility(8);
            for(Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                CommenMovieBean commenmoviebean = (CommenMovieBean)iterator.next();
                View view = View.inflate(this, R.layout.list_item_recreation_detail_hui, null);
                String s1 = commenmoviebean.CommentDetail2.IconPath;
                ImageView imageview = (ImageView)view.findViewById(R.id.list_item_recreation_img_head_hui);
                if(TextUtils.isEmpty(s1))
                    imageview.setImageResource(R.drawable.comment_user_default);
                else
                    BitmapManager.display(imageview, s1);
                ((TextView)view.findViewById(R.id.list_item_recreation_name_hui)).setText(commenmoviebean.CommentDetail2.AccountName);
                String s2 = commenmoviebean.CommentDetail2.CreateTime;
                // "yyyy-MM-ddTHH:mm:ss" shown as "yyyy-MM-dd HH:mm"
                String as[] = s2.split("T");
                // Only hours and minutes are kept from the time part; for example "14:05:30"
                // becomes "14:05".
                String as1[] = as[1].split(":");
                ((TextView)view.findViewById(R.id.list_item_recreation_time_hui)).setText((new StringBuilder(String.valueOf(as[0]))).append(" ").append(as1[0]).append(":").append(as1[1]).toString());
                ((TextView)view.findViewById(R.id.list_item_recreation_text_desc_hui)).setText(commenmoviebean.CommentDetail2.Content);
                View view1 = view.findViewById(R.id.list_item_recreation_first_comment_hui);
                CommentDetail2 commentdetail2 = commenmoviebean.CommentDetail2;
                // The whole comment row's click listener gets the top-level comment. Each reply's
                // listener, further down, gets both the reply and this parent comment.
                view1.setOnClickListener(new CommentClickListener(this, commentdetail2));
                List<ObjectReplyList> list1 = commenmoviebean.ObjectReplyList;
                LinearLayout linearlayout = (LinearLayout)view.findViewById(R.id.list_item_recreation_text_desc_hui_hui_ll);
                if(list1 != null && list1.size() != 0)
                {
                    linearlayout.setVisibility(0);
                    for(Iterator iterator1 = list1.iterator(); iterator1.hasNext();)
                    {
                        ObjectReplyList objectreplylist = (ObjectReplyList)iterator1.next();
                        TextView textview = (TextView)View.inflate(this, R.layout.list_item_huihui_text_view, null).findViewById(R.id.list_item_huihui_text_view);
                        // Names and content are HTML-encoded before Html.fromHtml, so only the
                        // font tags act as markup. String.valueOf turns a null field into the text
                        // "null".
                        String s3 = (new StringBuilder("<font color=\"#ff7550\">")).append(TextUtils.htmlEncode(String.valueOf(objectreplylist.AccountName))).append("</font>").toString();
                        String s4 = (new StringBuilder("<font color=\"#ff7550\">")).append(TextUtils.htmlEncode(String.valueOf(objectreplylist.ReplyAccountName))).append("</font>").toString();
                        textview.setText(Html.fromHtml((new StringBuilder(String.valueOf(s3))).append(" 回复 ").append(s4).append(": ").append(TextUtils.htmlEncode(String.valueOf(objectreplylist.Content))).toString()));
                        linearlayout.addView(textview);
                        textview.setOnClickListener(new ReplyClickListener(this, objectreplylist, commentdetail2));
                    }
                } else
                {
                    linearlayout.setVisibility(8);
                }
                commentContainer.addView(view);
            }

        }
    }

    /**
     * The button is reset to "not collected" first, so a logged-out user never sees a stale
     * selected state. The request only goes out for a logged-in user.
     */
    private void checkCollectStatus()
    {
        collectButton.setSelected(false);
        currentUser = DBManager.getInstance().getCurrentUser();
        if(currentUser != null)
        {
            HashMap hashmap = new HashMap();
            hashmap.put("collectType", "3");
            // ObjectID goes out as a string here, but as an int in addCollect, cancelCollect and
            // loadCommodities.
            hashmap.put("ObjectID", (new StringBuilder(String.valueOf(actorId))).toString());
            hashmap.put("AccountID", currentUser.getAccountID());
            HttpManager.post("http://api.moviehub.example/api/GetUserCollectionInfoIsExist", hashmap, new CollectStatusCallback(this));
        }
    }

    /**
     * Takes the same parameters as addCollect; only the endpoint differs.
     */
    private void cancelCollect()
    {
        if(currentUser != null)
        {
            HashMap hashmap = new HashMap();
            hashmap.put("Object", "3");
            hashmap.put("Type", "C");
            hashmap.put("ObjectID", actorId);
            hashmap.put("AccountID", currentUser.getAccountID());
            HttpManager.post("http://api.moviehub.example/api/RemoveObjectCollection", hashmap, new RemoveCollectCallback(this));
        }
    }

    /**
     * The button's selected state stands for "already collected", so one click toggles it. The
     * order of checks is login, then network, then direction.
     */
    private void onCollectClick()
    {
        currentUser = DBManager.getInstance().getCurrentUser();
        if(currentUser == null)
        {
            goLogin();
            return;
        }
        if(!NetUtil.isConnected())
        {
            Toast.makeText(this, MyUtils.getString(R.string.setting_check_net), 0).show();
            return;
        }
        if(collectButton.isSelected())
        {
            cancelCollect();
            return;
        } else
        {
            addCollect();
            return;
        }
    }

    /**
     * Calls currentUser with no null check; onCollectClick reaches this only after confirming a
     * user.
     */
    private void addCollect()
    {
        HashMap hashmap = new HashMap();
        hashmap.put("Object", "3");
        hashmap.put("Type", "C");
        hashmap.put("ObjectID", actorId);
        hashmap.put("AccountID", currentUser.getAccountID());
        HttpManager.post("http://api.moviehub.example/api/UpdateObjectLevel", hashmap, new AddCollectCallback(this));
    }

    /**
     * The outcome comes back through onActivityResult, which checks the result code for
     * LOGIN_SUCCESS.
     */
    private void goLogin()
    {
        Intent intent = new Intent(this, LoginAct.class);
        startActivityForResult(intent, loginRequestCode);
    }

    /**
     * The dialog is built once and reused. Listeners are set again on each show, and the five
     * buttons are handled in onClick as dialog_bottom_btn_1 to 5.
     */
    private void showShareDialog()
    {
        if(!NetUtil.isConnected())
        {
            Toast.makeText(this, MyUtils.getString(R.string.setting_check_net), 0).show();
            return;
        }
        if(shareDialog == null)
            shareDialog = new ShareChooseDialog(this, R.layout.dialog_choose_bottom_share);
        if(!shareDialog.isShowing())
        {
            shareDialog.show();
            shareDialog.setButton1ClickListener(this);
            shareDialog.setButton2ClickListener(this);
            shareDialog.setButton3ClickListener(this);
            shareDialog.setButton4ClickListener(this);
            shareDialog.setButton5ClickListener(this);
        }
    }

    private void loadSimilarActors()
    {
        HashMap hashmap = new HashMap();
        hashmap.put("id", (new StringBuilder(String.valueOf(actorId))).toString());
        HttpManager.post("http://api.moviehub.example/api/GetSimilarActorInfo", hashmap, new SimilarActorsCallback(this));
    }

    /**
     * The first result creates the adapter and attaches it. Later results reuse the existing
     * adapter instead of replacing it.
     */
    private void refreshSimilarAdapter()
    {
        if(similarActorsAdapter == null)
        {
            similarActorsAdapter = new SimilarActorsAdapter(this);
            similarActorsRecycler.setAdapter(similarActorsAdapter);
            return;
        } else
        {
            similarActorsAdapter.notifyDataSetChanged();
            return;
        }
    }

    private void loadCommodities()
    {
        HashMap hashmap = new HashMap();
        hashmap.put("id", actorId);
        HttpManager.post("http://api.moviehub.example/api/GetCommodityInfoListByActor2", hashmap, new CommodityCallback(this));
    }

    /**
     * The loading overlay and its animation start before the request is made.
     */
    private void loadActorImages()
    {
        loadingLayout.setVisibility(0);
        loadingText.setText("\u6B63\u5728\u52A0\u8F7D\u4E2D...");
        ScaleAnimation scaleanimation = MyAnimationUtils.createScaleAnimation();
        loadingImage.startAnimation(scaleanimation);
        HashMap hashmap = new HashMap();
        hashmap.put("id", (new StringBuilder(String.valueOf(actorId))).toString());
        HttpManager.post("http://api.moviehub.example/api/GetActorImageListByID", hashmap, new ImagesCallback(this));
    }

    private void loadActorDetail()
    {
        HashMap hashmap = new HashMap();
        hashmap.put("id", (new StringBuilder(String.valueOf(actorId))).toString());
        HttpManager.post("http://api.moviehub.example/api/GetActorInfoDetail2", hashmap, new ActorDetailCallback(this));
    }

    /**
     * Besides filling the header, this fetches the actor image with a callback and builds the
     * productions row.
     */
    private void bindActorDetail()
    {
        String s;
        String s1;
        String s2;
        int i;
        HashMap<String, String> hashmap;
        BitmapManager.displayWithCallback(actorImage, actorInfo.Detail.ActorImagePath, new ImageLoadCallback(this));
        topBar.setFirstText(actorInfo.Detail.ActorName);
        productText.setText("\u5173\u8054\u5546\u54c1");
        similarActorsTitle.setText("\u540c\u7c7b\u6f14\u5458");
        protagonistText.setText("\u7535\u5f71\u4ee3\u8868\u4f5c");
        bindProductions();
        s = actorInfo.Detail.BirthDay;
        s1 = actorInfo.Detail.HomeTown;
        String s3;
        // Gender 1 gets one label and every other value, including 0, gets the other. So s3 is
        // never empty and genderText is always shown.
        if(actorInfo.Detail.Gender == 1)
            s3 = "\u7537";
        else
            s3 = "\u5973";
        i = actorInfo.Detail.CollectionCount;
        if(TextUtils.isEmpty(s))
        {
            birthdayText.setVisibility(8);
        } else
        {
            birthdayText.setVisibility(0);
            // Only the date part before "T" is shown.
            birthdayText.setText((new StringBuilder("\u751F\u65E5:  ")).append(s.split("T")[0]).toString());
        }
        if(TextUtils.isEmpty(s1))
        {
            hometownText.setVisibility(8);
        } else
        {
            hometownText.setVisibility(0);
            hometownText.setText((new StringBuilder("\u51FA\u751F\u5730:  ")).append(s1).toString());
        }
        if(TextUtils.isEmpty(s3))
        {
            genderText.setVisibility(8);
        } else
        {
            genderText.setVisibility(0);
            genderText.setText((new StringBuilder("\u6027\u522B:  ")).append(s3).toString());
        }
        TextView textview = collectButton;
        // A count of zero or less is shown as 0, so a negative count never reaches the screen.
        if(i > 0)
            s2 = (new StringBuilder(String.valueOf(i))).append("\u4EBA\u559C\u6B22").toString();
        else
            s2 = "0\u4EBA\u559C\u6B22";
        textview.setText(s2);
        s2 = actorInfo.Detail.ActorDesc;
        // An empty description leaves descText with whatever text it already had.
        if(!TextUtils.isEmpty(s2))
            descText.setText((new StringBuilder("\u4E2A\u4EBA\u4ECB\u7ECD:  ")).append(s2).toString());
        hashmap = new HashMap<String, String>();
        hashmap.put("ActorId", (new StringBuilder(String.valueOf(actorInfo.Detail.ActorInfoID))).toString());
        hashmap.put("ActorName", actorInfo.Detail.ActorName);
        // Called with the event name "BrowseActors" and a map holding the actor's id and name.
        MobclickAgent.onEventValue(this, "BrowseActors", hashmap, 1);
    }

    /**
     * Hides the whole section when there are no productions. Otherwise it rebuilds one tile per
     * production, each tile carrying its ObjectID for its click listener.
     */
    private void bindProductions()
    {
        List list = actorInfo.Productions;
        if(list == null || list.size() == 0)
        {
            protagonistLayout.setVisibility(8);
            return;
        }
        protagonistLayout.setVisibility(0);
        protagonistContainer.removeAllViews();
        for(int i = 0; i < list.size(); i++)
        {
            Productions productions = (Productions)list.get(i);
            View view = View.inflate(this, R.layout.similar_data_item, null);
            protagonistContainer.addView(view);
            BitmapManager.display((ImageView)view.findViewById(R.id.similar_data_item_img), productions.ObjectImgPath);
            ((TextView)view.findViewById(R.id.similar_data_item_name_cn)).setText(productions.ObjectName);
            int j = productions.ObjectID;
            view.setOnClickListener(new ProductionClickListener(this, j));
        }

    }

    private void initViews()
    {
        keyboardLayout = (KeyboardLayout)findViewById(R.id.act_movie_actors_detail_keyborad);
        topBar = (NormalTopBar)findViewById(R.id.top_bar);
        topBar.setTitleVisibility(false);
        topBar.setBackVisibility(true);
        topBar.setFirstTextVisibility(true);
        contentScroll = (ScrollView)findViewById(R.id.movie_actors_scroll);
        bannerPager = (RollViewPager)findViewById(R.id.movie_actors_banner);
        pointContainer = (LinearLayout)findViewById(R.id.ll_point);
        // The banner fills the screen width, and its height is width times bannerRatio (for
        // example, 1080 × 0.5 gives 540 px). The wrapper gets the same size so the pager is not
        // clipped.
        android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams)bannerPager.getLayoutParams();
        layoutparams.width = ScreenParams.screenWidth;
        layoutparams.height = (int)(ScreenParams.screenWidth * ScreenParams.bannerRatio);
        bannerPager.setLayoutParams(layoutparams);
        findViewById(R.id.movie_actors_banner_rl).setLayoutParams(new android.widget.RelativeLayout.LayoutParams(ScreenParams.screenWidth, (int)(ScreenParams.screenWidth * ScreenParams.bannerRatio)));
        birthdayText = (TextView)findViewById(R.id.act_movie_actor_text1);
        hometownText = (TextView)findViewById(R.id.act_movie_actor_text3);
        genderText = (TextView)findViewById(R.id.act_movie_actor_text4);
        descText = (TextView)findViewById(R.id.act_movie_actor_text5);
        actorImage = (ImageView)findViewById(R.id.act_movie_actor_file_name);
        collectButton = (TextView)findViewById(R.id.act_movie_actor_collect_btn);
        shareButton = findViewById(R.id.act_movie_actor_share_btn);
        protagonistLayout = findViewById(R.id.act_movie_actor_protagonist_ll);
        protagonistText = (TextView)findViewById(R.id.act_movie_actor_protagonist_tv);
        protagonistContainer = (LinearLayout)findViewById(R.id.act_movie_actor_protagonist_hs);
        productText = (TextView)findViewById(R.id.act_movie_actor_product);
        similarCommoditiesLayout = findViewById(R.id.act_movie_actor_similar_commoditys_ll);
        similarActorsTitle = (TextView)findViewById(R.id.act_movie_actor_similar);
        similarActorsContainer = findViewById(R.id.act_movie_actor_recycler_ll);
        similarActorsRecycler = (RecyclerView)findViewById(R.id.act_movie_actor_recycler);
        // Orientation 0 is horizontal, so similar actors scroll sideways. The commodity list below
        // is set up the same way.
        similarActorsRecycler.setLayoutManager(new LinearLayoutManager(this, 0, false));
        similarActorsRecycler.setHasFixedSize(true);
        similarCommodityRecycler = (RecyclerView)findViewById(R.id.act_movie_actor_similar_commoditys);
        commodityLayoutManager = new LinearLayoutManager(this, 0, false);
        emptyCommodityText = (TextView)findViewById(R.id.act_movie_actor_similar_commoditys_zan_wu_su);
        similarCommodityRecycler.setLayoutManager(commodityLayoutManager);
        similarCommodityRecycler.setHasFixedSize(true);
        commentButton = findViewById(R.id.act_actors_movie_commen_btn);
        commentContainer = (LinearLayout)findViewById(R.id.act_movie_actor_comment_ll);
        commentEmptyView = findViewById(R.id.act_movie_actor_comment_ll_no_data);
        replyEditLayout = findViewById(R.id.list_item_recreation_hui_edit_ll);
        commentEditText = (EditText)findViewById(R.id.list_item_recreation_hui_edit);
        sendButton = findViewById(R.id.list_item_recreation_hui_send_btn);
        loadingLayout = (RelativeLayout)findViewById(R.id.subject_grid_load);
        loadingImage = (ImageView)findViewById(R.id.subject_grid_loading_img);
        loadingText = (TextView)findViewById(R.id.subject_grid_loading_state);
    }

    private void bindListeners()
    {
        topBar.setOnBackListener(this);
        collectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        keyboardLayout.setOnkbdStateListener(new KeyboardStateListener(this));
    }

    /**
     * Only the first page of 25 comments is requested; no other page is ever loaded.
     */
    final void loadComments()
    {
        HashMap hashmap = new HashMap();
        hashmap.put("TypeID", 3);
        hashmap.put("ObjectID", actorId);
        hashmap.put("PageIndex", "1");
        hashmap.put("PageSize", "25");
        HttpManager.post("http://api.moviehub.example/api/GetObjectComments", hashmap, new CommentsCallback(this));
    }

    /**
     * initViews must run before bindListeners, because the listeners attach to the fields it
     * fills.
     */
    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_movie_actors);
        initViews();
        bindListeners();
    }

    @Override
    protected void initData()
    {
        // A missing extra leaves actorId at -1, and every request below is then sent with -1.
        Intent intent = getIntent();
        if(actorId == -1 && intent != null)
            actorId = intent.getIntExtra(idExtraKey, -1);
        if(shareHelper == null)
            shareHelper = new ShareUtils(this);
        loadActorDetail();
        loadActorImages();
        checkCollectStatus();
        loadCommodities();
        loadSimilarActors();
        loadComments();
    }

    /**
     * A successful login only refreshes currentUser. In that case the share auth handler and super
     * are not called. Every other result goes to both.
     */
    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        // back from the login screen: reload the current user
        if(j == RequestResultCode.LOGIN_SUCCESS)
        {
            currentUser = DBManager.getInstance().getCurrentUser();
        } else
        {
            if(shareHelper.getmTencent() != null)
                shareHelper.getmTencent().onActivityResult(i, j, intent);
            super.onActivityResult(i, j, intent);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.act_movie_actor_collect_btn:
            // Ignored until the actor detail has loaded.
            if(actorInfo != null)
                onCollectClick();
            break;

        case R.id.act_movie_actor_share_btn:
            showShareDialog();
            break;

        case R.id.act_actors_movie_commen_btn:
            MyUtils.toggleKeyboard();
            // Opening the box from the comment button resets both reply targets to -1, so the next
            // send is a top-level comment rather than a reply.
            replyParentId = -1;
            replyAccountId = -1;
            break;

        case R.id.list_item_recreation_hui_send_btn:
            // The checks run in this order: network, loaded actor, login, non-empty text. Only a
            // send that passes all four reaches postComment.
            if(!NetUtil.isConnected())
            {
                Toast.makeText(this, R.string.setting_check_net, 0).show();
                break;
            }
            if(actorInfo != null)
            {
                currentUser = DBManager.getInstance().getCurrentUser();
                if(currentUser == null)
                {
                    goLogin();
                    break;
                }
                String s = commentEditText.getText().toString();
                if(TextUtils.isEmpty(s))
                {
                    Toast.makeText(this, "\u8BF7\u8F93\u5165\u5185\u5BB9", 0).show();
                    break;
                }
                postComment(replyParentId, replyAccountId, s);
            }
            break;

        case R.id.dialog_bottom_btn_1:
            if(actorInfo != null)
                shareHelper.share2QQFriends("\u6F14\u5458", actorInfo.Detail.ActorName, actorInfo.Detail.ActorDesc, actorInfo.Detail.ActorImagePath, (new StringBuilder("http://api.moviehub.example/Share/ActorDetail?ActorInfoID=")).append(actorInfo.Detail.ActorInfoID).toString());
            break;

        case R.id.dialog_bottom_btn_2:
            // This variant puts the share link inside the text. A null description shows up as
            // "null" here, because of String.valueOf.
            if(actorInfo != null)
                shareHelper.share2Weibo("\u6F14\u5458", actorInfo.Detail.ActorName, (new StringBuilder(String.valueOf(actorInfo.Detail.ActorDesc))).append(" ( ").append("http://api.moviehub.example/Share/ActorDetail?ActorInfoID=").append(actorInfo.Detail.ActorInfoID).append(" )").toString(), shareBitmap);
            break;

        case R.id.dialog_bottom_btn_3:
            // Options 2, 3 and 5 share shareBitmap.
            if(actorInfo != null)
                shareHelper.share2WeiChat("\u6F14\u5458", actorInfo.Detail.ActorName, actorInfo.Detail.ActorDesc, shareBitmap, (new StringBuilder("http://api.moviehub.example/Share/ActorDetail?ActorInfoID=")).append(actorInfo.Detail.ActorInfoID).toString());
            break;

        case R.id.dialog_bottom_btn_4:
            if(actorInfo != null)
                shareHelper.share2QZone("\u6F14\u5458", actorInfo.Detail.ActorName, actorInfo.Detail.ActorDesc, actorInfo.Detail.ActorImagePath, (new StringBuilder("http://api.moviehub.example/Share/ActorDetail?ActorInfoID=")).append(actorInfo.Detail.ActorInfoID).toString());
            break;

        case R.id.dialog_bottom_btn_5:
            if(actorInfo != null)
                shareHelper.share2WeiChatFriendsCircle("\u6F14\u5458", actorInfo.Detail.ActorName, actorInfo.Detail.ActorDesc, shareBitmap, (new StringBuilder("http://api.moviehub.example/Share/ActorDetail?ActorInfoID=")).append(actorInfo.Detail.ActorInfoID).toString());
            break;

        case R.id.top_bar_back:
            onBackPressed();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // New intents are passed on to shareHelper. Like onResume, this needs shareHelper to have
        // been created in initData.
        shareHelper.handleWeiboResponse(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onResume()
    {
        shareHelper.dismissLoadingDialog();
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    /**
     * The extra key used both when opening another actor here and when initData reads the id.
     * objectIdKey holds the same value.
     */
    public static String idExtraKey = "id";
    public static String objectIdKey = "id";
    /**
     * The request code passed with the login screen. onActivityResult checks only the result code,
     * not this value.
     */
    public static int loginRequestCode = 193;
    private TextView descText;
    private TextView productText;
    private TextView hometownText;
    private TextView genderText;
    private TextView birthdayText;
    private TextView similarActorsTitle;
    private LinearLayoutManager commodityLayoutManager;
    private CommodityAdapter commodityAdapter;
    private TextView emptyCommodityText;
    private KeyboardLayout keyboardLayout;
    private View commentEmptyView;
    View commentButton;
    EditText commentEditText;
    private View sendButton;
    private LinearLayout commentContainer;
    /**
     * The parent comment id for the next send, or -1 for a top-level comment. replyAccountId
     * follows the same rule.
     */
    int replyParentId;
    private RecyclerView similarActorsRecycler;
    private RecyclerView similarCommodityRecycler;
    private TextView protagonistText;
    private LinearLayout protagonistContainer;
    private SimilarActorsAdapter similarActorsAdapter;
    private View similarActorsContainer;
    View similarCommoditiesLayout;
    List<LifeTypeActorsInfo> lifeTypeActors;
    private View protagonistLayout;
    private User currentUser;
    private ShareChooseDialog shareDialog;
    private ShareUtils shareHelper;
    private NormalTopBar topBar;
    TextView collectButton;
    private View shareButton;
    ImageView actorImage;
    ActorsInfo actorInfo;
    private RollViewPager bannerPager;
    private LinearLayout pointContainer;
    RelativeLayout loadingLayout;
    ImageView loadingImage;
    TextView loadingText;
    private int actorId;
    ScrollView contentScroll;
    int replyAccountId;
    Bitmap shareBitmap;
    View replyEditLayout;

    static class LifeTypeActorsToken extends TypeToken<List<LifeTypeActorsInfo>>
    {
        LifeTypeActorsToken(ActorsAct act)
        {
        }
    }

    static class CommodityListToken extends TypeToken<List<CommodityInfo>>
    {
        CommodityListToken(ActorsAct act)
        {
        }
    }

    static class BannerListToken extends TypeToken<List<String>>
    {
        BannerListToken(ActorsAct act)
        {
        }
    }

    static class CommentListToken extends TypeToken<List<CommenMovieBean>>
    {
        CommentListToken(ActorsAct act)
        {
        }
    }

    static class ActorDetailCallback implements HttpManager.JsonResult
    {
        private final ActorsAct act;

        ActorDetailCallback(ActorsAct act)
        {
            this.act = act;
        }

        @Override
        public void onSuccess(String result)
        {
            act.onActorLoaded(result);
        }
    }

    /**
     * Hides the loading overlay once the photos have come, then fills the banner.
     */
    static class ImagesCallback implements HttpManager.JsonResult
    {
        private final ActorsAct act;

        ImagesCallback(ActorsAct act)
        {
            this.act = act;
        }

        @Override
        public void onSuccess(String result)
        {
            act.loadingImage.clearAnimation();
            act.loadingLayout.setVisibility(View.GONE);
            act.showBanner(result);
        }
    }

    static class CommodityCallback implements HttpManager.JsonResult
    {
        private final ActorsAct act;

        CommodityCallback(ActorsAct act)
        {
            this.act = act;
        }

        @Override
        public void onSuccess(String result)
        {
            ActorsAct.access$1500(act, result);
        }
    }

    static class SimilarActorsCallback implements HttpManager.JsonResult
    {
        private final ActorsAct act;

        SimilarActorsCallback(ActorsAct act)
        {
            this.act = act;
        }

        @Override
        public void onSuccess(String result)
        {
            ActorsAct.access$1200(act, result);
        }
    }

    static class CommentsCallback implements HttpManager.JsonResult
    {
        private final ActorsAct act;

        CommentsCallback(ActorsAct act)
        {
            this.act = act;
        }

        @Override
        public void onSuccess(String result)
        {
            act.showComments(result);
        }
    }

    /**
     * Reloads the comments once the new one is stored.
     */
    static class PostCommentCallback implements HttpManager.JsonResult
    {
        private final ActorsAct act;

        PostCommentCallback(ActorsAct act)
        {
            this.act = act;
        }

        @Override
        public void onSuccess(String result)
        {
            act.loadComments();
        }
    }

    /**
     * Flag 1 means the actor is in the user's collection.
     */
    static class CollectStatusCallback implements HttpManager.JsonResult
    {
        private final ActorsAct act;

        CollectStatusCallback(ActorsAct act)
        {
            this.act = act;
        }

        @Override
        public void onSuccess(String result)
        {
            ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
            act.collectButton.setSelected(bean != null && bean.Flag == 1);
        }
    }

    static class AddCollectCallback implements HttpManager.JsonResult
    {
        private final ActorsAct act;

        AddCollectCallback(ActorsAct act)
        {
            this.act = act;
        }

        @Override
        public void onSuccess(String result)
        {
            ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
            act.collectButton.setSelected(bean != null && bean.Flag == 1);
        }
    }

    static class RemoveCollectCallback implements HttpManager.JsonResult
    {
        private final ActorsAct act;

        RemoveCollectCallback(ActorsAct act)
        {
            this.act = act;
        }

        @Override
        public void onSuccess(String result)
        {
            ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
            if(bean != null && bean.Flag == 1)
                act.collectButton.setSelected(false);
        }
    }

    /**
     * Keeps the loaded portrait for the shares that take a bitmap.
     */
    static class ImageLoadCallback implements BitmapManager.BitmapCall
    {
        private final ActorsAct act;

        ImageLoadCallback(ActorsAct act)
        {
            this.act = act;
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap)
        {
            act.shareBitmap = bitmap;
        }
    }

    /**
     * The input box shows while the keyboard is up; when it goes down the box is cleared and the
     * comment button comes back.
     */
    static class KeyboardStateListener implements KeyboardLayout.onKybdsChangeListener
    {
        private final ActorsAct act;

        KeyboardStateListener(ActorsAct act)
        {
            this.act = act;
        }

        @Override
        public void onKeyBoardStateChange(int state, int bottom)
        {
            if(state == KeyboardLayout.KEYBOARD_STATE_SHOW)
            {
                act.commentButton.setVisibility(View.GONE);
                act.replyEditLayout.setVisibility(View.VISIBLE);
                act.commentEditText.requestFocus();
            } else
            if(state == KeyboardLayout.KEYBOARD_STATE_HIDE)
            {
                act.commentButton.setVisibility(View.VISIBLE);
                act.commentEditText.setText("");
                act.commentEditText.setHint(R.string.comment_edit_hint);
                act.replyEditLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the next send a reply to this comment.
     */
    static class CommentClickListener implements View.OnClickListener
    {
        private final ActorsAct act;
        private final CommentDetail2 comment;

        CommentClickListener(ActorsAct act, CommentDetail2 comment)
        {
            this.act = act;
            this.comment = comment;
        }

        @Override
        public void onClick(View v)
        {
            MyUtils.toggleKeyboard();
            act.commentEditText.setHint("\u56DE\u590D " + comment.AccountName + ":");
            act.replyParentId = comment.ObjectCommentInfoID;
            act.replyAccountId = comment.AccountID;
        }
    }

    /**
     * Makes the next send a reply to this reply's author, filed under its parent comment.
     */
    static class ReplyClickListener implements View.OnClickListener
    {
        private final ActorsAct act;
        private final ObjectReplyList reply;
        private final CommentDetail2 comment;

        ReplyClickListener(ActorsAct act, ObjectReplyList reply, CommentDetail2 comment)
        {
            this.act = act;
            this.reply = reply;
            this.comment = comment;
        }

        @Override
        public void onClick(View v)
        {
            MyUtils.toggleKeyboard();
            act.commentEditText.setHint("\u56DE\u590D " + reply.AccountName + ":");
            act.replyParentId = comment.ObjectCommentInfoID;
            act.replyAccountId = reply.AccountID;
        }
    }

    static class ProductionClickListener implements View.OnClickListener
    {
        private final ActorsAct act;
        private final int productionId;

        ProductionClickListener(ActorsAct act, int productionId)
        {
            this.act = act;
            this.productionId = productionId;
        }

        @Override
        public void onClick(View v)
        {
            ActorsAct.access$2300(act, productionId);
        }
    }

    /**
     * The actor's commodities; a tap opens the commodity.
     */
    static class CommodityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        final ActorsAct act;
        final List<CommodityInfo> commodities;

        CommodityAdapter(ActorsAct act, List<CommodityInfo> commodities)
        {
            this.act = act;
            this.commodities = commodities;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new RecyclerView.ViewHolder(View.inflate(act, R.layout.products_list_item, null)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            final CommodityInfo commodity = commodities.get(position);
            BitmapManager.display((ImageView)holder.itemView.findViewById(R.id.prod_item_img), commodity.ImagePath);
            holder.itemView.findViewById(R.id.prod_item_yuan_ping).setVisibility(commodity.IsTrue ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    ActorsAct.access$1400(act, commodity.CommodityInfoID);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return commodities.size();
        }
    }

    /**
     * Similar actors, read from lifeTypeActors; a tap opens that actor.
     */
    static class SimilarActorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        final ActorsAct act;

        SimilarActorsAdapter(ActorsAct act)
        {
            this.act = act;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new RecyclerView.ViewHolder(View.inflate(act, R.layout.similar_data_item, null)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            final LifeTypeActorsInfo actor = act.lifeTypeActors.get(position);
            BitmapManager.display((ImageView)holder.itemView.findViewById(R.id.similar_data_item_img), actor.ActorImagePath);
            ((TextView)holder.itemView.findViewById(R.id.similar_data_item_name_cn)).setText(actor.ActorName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    ActorsAct.access$1000(act, actor.ActorInfoID);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return act.lifeTypeActors.size();
        }
    }
}
