/*
 * Builds an actor detail screen from six independent HTTP requests that initData sends once the
 * actor id is read from the intent. Each request has a static nested callback that holds the
 * activity and passes the JSON body to a method here, which parses it with Gson and fills one
 * section. The sections are the header and works, the photo banner, the collection state, the
 * commodities, the similar actors and the comments. actorInfo is set only when the detail answer
 * arrives, and the collect, send and share actions do nothing until then. Taps on a comment or a
 * reply set replyParentId and replyAccountId, and the send button reads them to choose between a
 * top-level comment and a reply.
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

/**
 * Also serves as the click listener for its own buttons and for the five share-dialog buttons;
 * onClick tells them apart by view id.
 */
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
    private void openActorDetail(int actorId)
    {
        Intent intent = new Intent(this, ActorsAct.class);
        intent.putExtra(idExtraKey, actorId);
        // Only the id extra is set, so the new screen loads everything again for that actor and is
        // stacked on top of this one.
        startActivity(intent);
    }

    /**
     * Needs actorInfo to be loaded, since ObjectID comes from its Detail; the send branch in
     * onClick checks this first. A replyAccountId of -1 leaves ReplyAccountID out, the same way
     * parentCommentId does for the parent.
     */
    private void postComment(int parentCommentId, int replyAccountId, String content)
    {
        HashMap params = new HashMap();
        // currentUser must be non-null here; the send branch of onClick refreshes it from
        // DBManager and goes to login instead when there is none.
        params.put("AccountID", currentUser.getAccountID());
        // Type code 3 is the same value that loadComments sends as TypeID and that the collection
        // calls send as collectType or Object.
        params.put("ObjectType", 3);
        params.put("ObjectID", actorInfo.Detail.ActorInfoID);
        // -1 means a top-level comment rather than a reply
        if(parentCommentId != -1)
            params.put("ParentCommentInfoID", parentCommentId);
        if(replyAccountId != -1)
            params.put("ReplyAccountID", replyAccountId);
        params.put("Content", content);
        // The box is emptied as soon as the request goes out, without waiting for an answer;
        // replyParentId and replyAccountId keep their values until a later tap changes them.
        commentEditText.setText("");
        HttpManager.post("http://api.moviehub.example/api/ObjectCommentInfoNew", params, new PostCommentCallback(this));
    }

    private void openMovie(int movieId)
    {
        Intent intent = new Intent(this, MovieAct.class);
        intent.putExtra(MovieAct.movieIdExtra, movieId);
        startActivity(intent);
    }

    /**
     * The list is kept in a field rather than handed to the adapter; the adapter is built with
     * only the activity.
     */
    private void showLifeTypeActors(String json)
    {
        lifeTypeActors = new Gson().fromJson(json, new LifeTypeActorsToken(this).getType());
        // A null result and an empty list both hide the whole similar-actors section.
        if(lifeTypeActors != null && lifeTypeActors.size() > 0)
        {
            similarActorsContainer.setVisibility(View.VISIBLE);
            // The adapter reads lifeTypeActors itself, so the field must be assigned before this
            // call, as it is above.
            refreshSimilarAdapter();
            return;
        } else
        {
            similarActorsContainer.setVisibility(View.GONE);
            return;
        }
    }

    private void openProduct(int commodityId)
    {
        Intent intent = new Intent(this, ProductsDetailAct.class);
        intent.putExtra("objectid", commodityId);
        startActivity(intent);
    }

    private void showCommodities(String json)
    {
        List list = new Gson().fromJson(json, new CommodityListToken(this).getType());
        if(list != null && list.size() > 0)
        {
            // A new adapter is built for each result, and it holds this list instead of reading a
            // field of the activity.
            commodityAdapter = new CommodityAdapter(this, list);
            similarCommodityRecycler.setAdapter(commodityAdapter);
            return;
        } else
        {
            // Only the empty notice is shown; the recycler keeps any adapter it had before.
            emptyCommodityText.setVisibility(View.VISIBLE);
            return;
        }
    }

    final void showBanner(String json)
    {
        // The banner body is a plain list of image paths.
        List list = new Gson().fromJson(json, new BannerListToken(this).getType());
        ArrayList points = new ArrayList();
        // Old dots are removed first so that a repeated load does not add a second set.
        pointContainer.removeAllViews();
        // one indicator dot per banner image, the first one highlighted
        for(int i = 0; i < list.size(); i++)
        {
            ImageView point = new ImageView(this);
            // Only dot 0 gets the pressed drawable here; the others start with none, and the pager
            // receives the same list of views.
            if(i == 0)
                point.setImageResource(R.drawable.point_pressed);
            // 4 dp on each side, so neighbouring dots sit 8 dp apart.
            point.setPadding(MyUtils.dpToPx(4), 0, MyUtils.dpToPx(4), 0);
            pointContainer.addView(point);
            points.add(point);
        }

        // The dots and the images are handed over before startRoll, so the pager has both when it
        // begins.
        bannerPager.setPoints(points);
        bannerPager.setImgList(list);
        bannerPager.startRoll();
    }

    final void onActorLoaded(String json)
    {
        // Until this answer arrives, actorInfo is null and every actorInfo check in onClick skips
        // its action.
        actorInfo = (new Gson()).fromJson(json, ActorsInfo.class);
        if(actorInfo != null)
            bindActorDetail();
    }

    final void showComments(String json)
    {
        List list = new Gson().fromJson(json, new CommentListToken(this).getType());
        // An empty or null list only shows the empty view; rows from an earlier load stay in
        // commentContainer.
        if(list == null || list.size() <= 0)
        {
            commentEmptyView.setVisibility(View.VISIBLE);
        } else
        {
            // Rows are rebuilt from scratch on each load, which is what lets PostCommentCallback
            // simply call loadComments again after a send.
            commentContainer.removeAllViews();
            commentEmptyView.setVisibility(View.GONE);
            for(Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                CommenMovieBean comment = (CommenMovieBean)iterator.next();
                View view = View.inflate(this, R.layout.list_item_recreation_detail_hui, null);
                // CommentDetail2 holds the top-level comment, and ObjectReplyList holds the
                // replies under it.
                String iconPath = comment.CommentDetail2.IconPath;
                ImageView headImage = (ImageView)view.findViewById(R.id.list_item_recreation_img_head_hui);
                // A null or empty icon path falls back to the default avatar.
                if(TextUtils.isEmpty(iconPath))
                    headImage.setImageResource(R.drawable.comment_user_default);
                else
                    BitmapManager.display(headImage, iconPath);
                ((TextView)view.findViewById(R.id.list_item_recreation_name_hui)).setText(comment.CommentDetail2.AccountName);
                String createTime = comment.CommentDetail2.CreateTime;
                // "yyyy-MM-ddTHH:mm:ss" shown as "yyyy-MM-dd HH:mm"
                String dateAndTime[] = createTime.split("T");
                // The part after T, for example 14:07:59, splits into 14, 07 and 59; only the
                // first two are kept, so 14:07 is shown and the seconds are dropped.
                String timeParts[] = dateAndTime[1].split(":");
                ((TextView)view.findViewById(R.id.list_item_recreation_time_hui)).setText((new StringBuilder(String.valueOf(dateAndTime[0]))).append(" ").append(timeParts[0]).append(":").append(timeParts[1]).toString());
                ((TextView)view.findViewById(R.id.list_item_recreation_text_desc_hui)).setText(comment.CommentDetail2.Content);
                View commentRow = view.findViewById(R.id.list_item_recreation_first_comment_hui);
                CommentDetail2 detail = comment.CommentDetail2;
                // Each row's listener keeps its own CommentDetail2, so a tap sets the reply target
                // to that comment only.
                commentRow.setOnClickListener(new CommentClickListener(this, detail));
                List<ObjectReplyList> replies = comment.ObjectReplyList;
                LinearLayout replyContainer = (LinearLayout)view.findViewById(R.id.list_item_recreation_text_desc_hui_hui_ll);
                // A null or empty reply list hides the reply box, which keeps an inflated row from
                // showing an empty area.
                if(replies != null && replies.size() != 0)
                {
                    replyContainer.setVisibility(View.VISIBLE);
                    for(Iterator iterator1 = replies.iterator(); iterator1.hasNext();)
                    {
                        ObjectReplyList reply = (ObjectReplyList)iterator1.next();
                        TextView replyText = (TextView)View.inflate(this, R.layout.list_item_huihui_text_view, null).findViewById(R.id.list_item_huihui_text_view);
                        // Names and content are HTML-escaped before Html.fromHtml, so tags typed
                        // by users show as text and only the font tags added here are read as
                        // markup; String.valueOf turns a null field into the text "null" instead
                        // of throwing.
                        String nameHtml = (new StringBuilder("<font color=\"#ff7550\">")).append(TextUtils.htmlEncode(String.valueOf(reply.AccountName))).append("</font>").toString();
                        String replyNameHtml = (new StringBuilder("<font color=\"#ff7550\">")).append(TextUtils.htmlEncode(String.valueOf(reply.ReplyAccountName))).append("</font>").toString();
                        // The line reads: the author's name, the fixed separator, the replied-to
                        // name, a colon, and then the reply text, with both names in the highlight
                        // colour.
                        replyText.setText(Html.fromHtml((new StringBuilder(String.valueOf(nameHtml))).append(" 回复 ").append(replyNameHtml).append(": ").append(TextUtils.htmlEncode(String.valueOf(reply.Content))).toString()));
                        replyContainer.addView(replyText);
                        // A reply tap targets the reply's author but keeps the parent comment's
                        // id, so replies stay one level deep under the top-level comment.
                        replyText.setOnClickListener(new ReplyClickListener(this, reply, detail));
                    }
                } else
                {
                    replyContainer.setVisibility(View.GONE);
                }
                commentContainer.addView(view);
            }

        }
    }

    private void checkCollectStatus()
    {
        // Cleared first so that a logged-out user, or a request that never answers, leaves the
        // actor shown as not collected.
        collectButton.setSelected(false);
        // currentUser is stored here, and cancelCollect and addCollect later read it without
        // fetching it again.
        currentUser = DBManager.getInstance().getCurrentUser();
        if(currentUser != null)
        {
            HashMap params = new HashMap();
            params.put("collectType", "3");
            // This request sends ObjectID as a string under the key collectType, while addCollect
            // and cancelCollect send the int with the keys Object and Type.
            params.put("ObjectID", String.valueOf(actorId));
            params.put("AccountID", currentUser.getAccountID());
            HttpManager.post("http://api.moviehub.example/api/GetUserCollectionInfoIsExist", params, new CollectStatusCallback(this));
        }
    }

    private void cancelCollect()
    {
        // Checked again here even though onCollectClick has already sent a null user to login.
        if(currentUser != null)
        {
            HashMap params = new HashMap();
            params.put("Object", "3");
            params.put("Type", "C");
            params.put("ObjectID", actorId);
            params.put("AccountID", currentUser.getAccountID());
            HttpManager.post("http://api.moviehub.example/api/RemoveObjectCollection", params, new RemoveCollectCallback(this));
        }
    }

    /**
     * Checks run in order: logged in, then network, then the button's selected state chooses
     * between removing and adding. That selected flag is the only local record of whether the
     * actor is collected.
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
            Toast.makeText(this, MyUtils.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is selected when the last status, add or remove answer reported the actor as
        // collected.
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
     * Called only from onCollectClick, which has just set currentUser to a non-null user.
     */
    private void addCollect()
    {
        HashMap params = new HashMap();
        params.put("Object", "3");
        params.put("Type", "C");
        params.put("ObjectID", actorId);
        params.put("AccountID", currentUser.getAccountID());
        // The answer's Flag, not the tap, decides the new selected state; the count text on the
        // button, taken from actorInfo, stays as it was.
        HttpManager.post("http://api.moviehub.example/api/UpdateObjectLevel", params, new AddCollectCallback(this));
    }

    private void goLogin()
    {
        Intent intent = new Intent(this, LoginAct.class);
        // onActivityResult checks only the result code, not this request code, so any
        // LOGIN_SUCCESS result reloads the user.
        startActivityForResult(intent, loginRequestCode);
    }

    private void showShareDialog()
    {
        if(!NetUtil.isConnected())
        {
            Toast.makeText(this, MyUtils.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
            return;
        }
        // Built on the first tap and reused after that.
        if(shareDialog == null)
            shareDialog = new ShareChooseDialog(this, R.layout.dialog_choose_bottom_share);
        // Listeners are attached after show() each time the dialog opens; all five buttons lead to
        // this activity's onClick through their dialog_bottom_btn ids.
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
        HashMap params = new HashMap();
        params.put("id", String.valueOf(actorId));
        HttpManager.post("http://api.moviehub.example/api/GetSimilarActorInfo", params, new SimilarActorsCallback(this));
    }

    private void refreshSimilarAdapter()
    {
        // The first result creates and attaches the adapter; later results only notify it, because
        // it reads lifeTypeActors on each bind.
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
        HashMap params = new HashMap();
        // Here id goes as an int, while the detail, photo and similar-actor loads send
        // String.valueOf(actorId).
        params.put("id", actorId);
        HttpManager.post("http://api.moviehub.example/api/GetCommodityInfoListByActor2", params, new CommodityCallback(this));
    }

    private void loadActorImages()
    {
        // Only the photo request shows this overlay; ImagesCallback clears the animation and hides
        // it again.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setText("\u6B63\u5728\u52A0\u8F7D\u4E2D...");
        loadingImage.startAnimation(MyAnimationUtils.createScaleAnimation());
        HashMap params = new HashMap();
        params.put("id", String.valueOf(actorId));
        HttpManager.post("http://api.moviehub.example/api/GetActorImageListByID", params, new ImagesCallback(this));
    }

    private void loadActorDetail()
    {
        HashMap params = new HashMap();
        params.put("id", String.valueOf(actorId));
        HttpManager.post("http://api.moviehub.example/api/GetActorInfoDetail2", params, new ActorDetailCallback(this));
    }

    /**
     * Needs actorInfo to be non-null, which onActorLoaded checks before calling.
     */
    private void bindActorDetail()
    {
        String birthday;
        String hometown;
        String text;
        int collectionCount;
        HashMap<String, String> eventValues;
        // When the portrait finishes loading, ImageLoadCallback stores it in shareBitmap; until
        // then the bitmap-based shares pass null.
        BitmapManager.displayWithCallback(actorImage, actorInfo.Detail.ActorImagePath, new ImageLoadCallback(this));
        topBar.setFirstText(actorInfo.Detail.ActorName);
        productText.setText("\u5173\u8054\u5546\u54c1");
        similarActorsTitle.setText("\u540c\u7c7b\u6f14\u5458");
        protagonistText.setText("\u7535\u5f71\u4ee3\u8868\u4f5c");
        // The works row is built before the text fields below.
        bindProductions();
        birthday = actorInfo.Detail.BirthDay;
        hometown = actorInfo.Detail.HomeTown;
        String gender;
        // Gender 1 gets one label and every other value, including 0, gets the other. So gender
        // is never empty and genderText is always shown.
        if(actorInfo.Detail.Gender == 1)
            gender = "\u7537";
        else
            gender = "\u5973";
        collectionCount = actorInfo.Detail.CollectionCount;
        if(TextUtils.isEmpty(birthday))
        {
            birthdayText.setVisibility(View.GONE);
        } else
        {
            birthdayText.setVisibility(View.VISIBLE);
            // Only the part before T is shown; a value with no T is shown whole, because split
            // then returns a single element.
            birthdayText.setText((new StringBuilder("\u751F\u65E5:  ")).append(birthday.split("T")[0]).toString());
        }
        if(TextUtils.isEmpty(hometown))
        {
            hometownText.setVisibility(View.GONE);
        } else
        {
            hometownText.setVisibility(View.VISIBLE);
            hometownText.setText((new StringBuilder("\u51FA\u751F\u5730:  ")).append(hometown).toString());
        }
        if(TextUtils.isEmpty(gender))
        {
            genderText.setVisibility(View.GONE);
        } else
        {
            genderText.setVisibility(View.VISIBLE);
            genderText.setText((new StringBuilder("\u6027\u522B:  ")).append(gender).toString());
        }
        // A count above zero is printed with the suffix, so 12 gives "12" and the suffix; 0 or a
        // negative value such as -1 gives the same fixed zero text.
        if(collectionCount > 0)
            text = (new StringBuilder(String.valueOf(collectionCount))).append("\u4EBA\u559C\u6B22").toString();
        else
            text = "0\u4EBA\u559C\u6B22";
        collectButton.setText(text);
        text = actorInfo.Detail.ActorDesc;
        // An empty description leaves descText showing whatever text the layout gave it.
        if(!TextUtils.isEmpty(text))
            descText.setText((new StringBuilder("\u4E2A\u4EBA\u4ECB\u7ECD:  ")).append(text).toString());
        // Records one analytics event per bound actor, with its id and name and a value of 1.
        eventValues = new HashMap<String, String>();
        eventValues.put("ActorId", String.valueOf(actorInfo.Detail.ActorInfoID));
        eventValues.put("ActorName", actorInfo.Detail.ActorName);
        MobclickAgent.onEventValue(this, "BrowseActors", eventValues, 1);
    }

    private void bindProductions()
    {
        List list = actorInfo.Productions;
        // A null or empty list hides the whole works row.
        if(list == null || list.size() == 0)
        {
            protagonistLayout.setVisibility(View.GONE);
            return;
        }
        protagonistLayout.setVisibility(View.VISIBLE);
        // Cleared first so that a second bind does not repeat the items.
        protagonistContainer.removeAllViews();
        for(int i = 0; i < list.size(); i++)
        {
            Productions productions = (Productions)list.get(i);
            View view = View.inflate(this, R.layout.similar_data_item, null);
            protagonistContainer.addView(view);
            BitmapManager.display((ImageView)view.findViewById(R.id.similar_data_item_img), productions.ObjectImgPath);
            ((TextView)view.findViewById(R.id.similar_data_item_name_cn)).setText(productions.ObjectName);
            // The listener carries the work's ObjectID, and a tap opens MovieAct with it.
            view.setOnClickListener(new ProductionClickListener(this, productions.ObjectID));
        }

    }

    private void initViews()
    {
        // Only looks up views and sets sizes; it reads no data, so it works before actorId is
        // known.
        keyboardLayout = (KeyboardLayout)findViewById(R.id.act_movie_actors_detail_keyborad);
        topBar = (NormalTopBar)findViewById(R.id.top_bar);
        topBar.setTitleVisibility(false);
        topBar.setBackVisibility(true);
        topBar.setFirstTextVisibility(true);
        contentScroll = (ScrollView)findViewById(R.id.movie_actors_scroll);
        bannerPager = (RollViewPager)findViewById(R.id.movie_actors_banner);
        pointContainer = (LinearLayout)findViewById(R.id.ll_point);
        android.widget.RelativeLayout.LayoutParams bannerParams = (android.widget.RelativeLayout.LayoutParams)bannerPager.getLayoutParams();
        // Full screen width, and a height of width times bannerRatio; for example, a width of 1080
        // with a ratio of 0.5 would give 540.
        bannerParams.width = ScreenParams.screenWidth;
        bannerParams.height = (int)(ScreenParams.screenWidth * ScreenParams.bannerRatio);
        bannerPager.setLayoutParams(bannerParams);
        // The wrapper around the pager gets the same width and height, built as new RelativeLayout
        // params.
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
        // The similar-actor and commodity lists both scroll sideways.
        similarActorsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so it
        // can skip a relayout when items change.
        similarActorsRecycler.setHasFixedSize(true);
        similarCommodityRecycler = (RecyclerView)findViewById(R.id.act_movie_actor_similar_commoditys);
        commodityLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        emptyCommodityText = (TextView)findViewById(R.id.act_movie_actor_similar_commoditys_zan_wu_su);
        similarCommodityRecycler.setLayoutManager(commodityLayoutManager);
        similarCommodityRecycler.setHasFixedSize(true);
        commentButton = findViewById(R.id.act_actors_movie_commen_btn);
        commentContainer = (LinearLayout)findViewById(R.id.act_movie_actor_comment_ll);
        commentEmptyView = findViewById(R.id.act_movie_actor_comment_ll_no_data);
        // Hidden and shown by KeyboardStateListener, never directly by the click handlers.
        replyEditLayout = findViewById(R.id.list_item_recreation_hui_edit_ll);
        commentEditText = (EditText)findViewById(R.id.list_item_recreation_hui_edit);
        sendButton = findViewById(R.id.list_item_recreation_hui_send_btn);
        loadingLayout = (RelativeLayout)findViewById(R.id.subject_grid_load);
        loadingImage = (ImageView)findViewById(R.id.subject_grid_loading_img);
        loadingText = (TextView)findViewById(R.id.subject_grid_loading_state);
    }

    private void bindListeners()
    {
        // The share dialog's buttons are not wired here, because the dialog is only created in
        // showShareDialog.
        topBar.setOnBackListener(this);
        collectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        keyboardLayout.setOnkbdStateListener(new KeyboardStateListener(this));
    }

    /**
     * Requests only the first page of 25 comments; no other page is asked for on this screen.
     */
    final void loadComments()
    {
        HashMap params = new HashMap();
        params.put("TypeID", 3);
        params.put("ObjectID", actorId);
        params.put("PageIndex", "1");
        params.put("PageSize", "25");
        HttpManager.post("http://api.moviehub.example/api/GetObjectComments", params, new CommentsCallback(this));
    }

    @Override
    protected void initView()
    {
        // The layout must be set before initViews, or its findViewById calls would find nothing.
        setContentView(R.layout.activity_movie_actors);
        initViews();
        bindListeners();
    }

    @Override
    protected void initData()
    {
        Intent intent = getIntent();
        if(actorId == -1 && intent != null)
            actorId = intent.getIntExtra(idExtraKey, -1);
        // Created once and kept across repeated initData calls.
        if(shareHelper == null)
            shareHelper = new ShareUtils(this);
        // All six requests go out together and their answers can come back in any order; each
        // callback fills only its own section.
        loadActorDetail();
        loadActorImages();
        // Also loads currentUser, which the send and collect paths read again before they use it.
        checkCollectStatus();
        loadCommodities();
        loadSimilarActors();
        loadComments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // back from the login screen: reload the current user
        if(resultCode == RequestResultCode.LOGIN_SUCCESS)
        {
            currentUser = DBManager.getInstance().getCurrentUser();
        } else
        {
            // Other results go first to the object from getmTencent, when there is one, and then
            // to the base class.
            if(shareHelper.getmTencent() != null)
                shareHelper.getmTencent().onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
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
            // Opening the box from the main comment button clears any reply target, so the next
            // send is a top-level comment.
            replyParentId = -1;
            replyAccountId = -1;
            break;

        case R.id.list_item_recreation_hui_send_btn:
            // Checks run in order: network, loaded actor, logged-in user, non-empty text; each one
            // that fails stops the send.
            if(!NetUtil.isConnected())
            {
                Toast.makeText(this, R.string.setting_check_net, Toast.LENGTH_SHORT).show();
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
                String content = commentEditText.getText().toString();
                // TextUtils.isEmpty only rejects zero length, so text made only of spaces is still
                // sent.
                if(TextUtils.isEmpty(content))
                {
                    Toast.makeText(this, "\u8BF7\u8F93\u5165\u5185\u5BB9", Toast.LENGTH_SHORT).show();
                    break;
                }
                postComment(replyParentId, replyAccountId, content);
            }
            break;

        case R.id.dialog_bottom_btn_1:
            // Options 1 and 4 pass the portrait's path instead of a bitmap; every option links to
            // a share page built from ActorInfoID.
            if(actorInfo != null)
                shareHelper.share2QQFriends("\u6F14\u5458", actorInfo.Detail.ActorName, actorInfo.Detail.ActorDesc, actorInfo.Detail.ActorImagePath, (new StringBuilder("http://api.moviehub.example/Share/ActorDetail?ActorInfoID=")).append(actorInfo.Detail.ActorInfoID).toString());
            break;

        case R.id.dialog_bottom_btn_2:
            // This option puts the link in the text, in parentheses; a null description becomes
            // "null" through String.valueOf.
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
        // onPageEnd here pairs with onPageStart in onResume, both keyed by the class's simple
        // name.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onResume()
    {
        // Any loading dialog from the share helper is closed whenever the screen resumes.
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
     * Request code for the login screen.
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
     * replyParentId and replyAccountId start at 0, since the constructor only sets actorId; a
     * comment tap or a reply tap sets them, the comment button resets both to -1, and postComment
     * leaves out a value of -1.
     */
    int replyParentId;
    private RecyclerView similarActorsRecycler;
    private RecyclerView similarCommodityRecycler;
    private TextView protagonistText;
    private LinearLayout protagonistContainer;
    private SimilarActorsAdapter similarActorsAdapter;
    private View similarActorsContainer;
    View similarCommoditiesLayout;
    /**
     * Shared with SimilarActorsAdapter, which reads this field on every bind and count.
     */
    List<LifeTypeActorsInfo> lifeTypeActors;
    private View protagonistLayout;
    /**
     * Refreshed from DBManager before each use that needs a login.
     */
    private User currentUser;
    private ShareChooseDialog shareDialog;
    private ShareUtils shareHelper;
    private NormalTopBar topBar;
    TextView collectButton;
    private View shareButton;
    ImageView actorImage;
    /**
     * Null until the detail answer has been parsed; the header, the shares and the comment
     * ObjectID all read from its Detail.
     */
    ActorsInfo actorInfo;
    private RollViewPager bannerPager;
    private LinearLayout pointContainer;
    RelativeLayout loadingLayout;
    ImageView loadingImage;
    TextView loadingText;
    /**
     * Read from the intent in initData; every request sends it, so it must be set before the loads
     * start.
     */
    private int actorId;
    ScrollView contentScroll;
    int replyAccountId;
    /**
     * Set by ImageLoadCallback; options 2, 3 and 5 of the share dialog pass it.
     */
    Bitmap shareBitmap;
    View replyEditLayout;

    /**
     * Subclassing TypeToken keeps the generic type at runtime, and getType hands it to Gson so
     * that the elements become LifeTypeActorsInfo objects.
     */
    static class LifeTypeActorsToken extends TypeToken<List<LifeTypeActorsInfo>>
    {
        LifeTypeActorsToken(ActorsAct act)
        {
        }
    }

    /**
     * Same technique for the commodity list read by showCommodities.
     */
    static class CommodityListToken extends TypeToken<List<CommodityInfo>>
    {
        CommodityListToken(ActorsAct act)
        {
        }
    }

    /**
     * Same technique for the banner's list of image paths.
     */
    static class BannerListToken extends TypeToken<List<String>>
    {
        BannerListToken(ActorsAct act)
        {
        }
    }

    /**
     * Same technique for the comment list read by showComments.
     */
    static class CommentListToken extends TypeToken<List<CommenMovieBean>>
    {
        CommentListToken(ActorsAct act)
        {
        }
    }

    /**
     * Each request callback below holds the activity and handles only a successful answer.
     */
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
            // Parsing and the null check happen in onActorLoaded.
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
            // Stops the scale animation that loadActorImages started on the loading image.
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
            // The commodity section gets an adapter or the empty notice.
            act.showCommodities(result);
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
            // The similar-actors section is shown or hidden from this result.
            act.showLifeTypeActors(result);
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
            // Replaces the comment rows with the freshly loaded list.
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
            // A null bean, or any Flag other than 1, leaves the button unselected.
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
            // Same rule as the status check: Flag 1 selects the button and any other answer clears
            // it.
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
            // Only Flag 1 clears the selection; any other answer leaves the button selected.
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
            // The bitmap is stored for the next share tap that passes one.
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
            // Other state values change nothing.
            if(state == KeyboardLayout.KEYBOARD_STATE_SHOW)
            {
                act.commentButton.setVisibility(View.GONE);
                act.replyEditLayout.setVisibility(View.VISIBLE);
                act.commentEditText.requestFocus();
            } else
            if(state == KeyboardLayout.KEYBOARD_STATE_HIDE)
            {
                act.commentButton.setVisibility(View.VISIBLE);
                // Hiding the keyboard drops unsent text and restores the default hint, undoing a
                // reply hint; replyParentId and replyAccountId keep their values.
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
            // The hint names the author the reply will go to.
            act.commentEditText.setHint("\u56DE\u590D " + comment.AccountName + ":");
            // The comment's own id becomes the parent, and its author becomes the replied-to
            // account.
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
            // Uses the parent comment's id, not anything from the reply, so the new reply is filed
            // beside this one.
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
            // Opens the movie screen for the tapped work.
            act.openMovie(productionId);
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
            // The holder is an empty anonymous subclass because ViewHolder is abstract; the child
            // views are looked up by id on each bind.
            return new RecyclerView.ViewHolder(View.inflate(act, R.layout.products_list_item, null)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Declared final so the click listener below can capture it.
            final CommodityInfo commodity = commodities.get(position);
            BitmapManager.display((ImageView)holder.itemView.findViewById(R.id.prod_item_img), commodity.ImagePath);
            // IsTrue decides whether the marker shows; INVISIBLE keeps its space, so rows keep the
            // same layout.
            holder.itemView.findViewById(R.id.prod_item_yuan_ping).setVisibility(commodity.IsTrue ? View.VISIBLE : View.INVISIBLE);
            // A new listener is set on every bind, replacing the one from the row's previous
            // position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    act.openProduct(commodity.CommodityInfoID);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // Fixed to the list given at construction.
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
            // Reads the activity's field on each bind, so assigning a new list and calling
            // notifyDataSetChanged is enough to refresh the rows.
            final LifeTypeActorsInfo actor = act.lifeTypeActors.get(position);
            BitmapManager.display((ImageView)holder.itemView.findViewById(R.id.similar_data_item_img), actor.ActorImagePath);
            ((TextView)holder.itemView.findViewById(R.id.similar_data_item_name_cn)).setText(actor.ActorName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Opens a new detail screen for the similar actor, stacked on this one.
                    act.openActorDetail(actor.ActorInfoID);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // The count comes from the same field, so it always matches the list that
            // onBindViewHolder reads.
            return act.lifeTypeActors.size();
        }
    }
}
