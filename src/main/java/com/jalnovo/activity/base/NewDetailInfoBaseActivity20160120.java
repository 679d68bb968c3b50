/*
 * Base screen for detail pages: a translucent status bar, a top bar that fades in as the scroll
 * view moves, a content area filled with a subclass's contentView, a blurred header background, an
 * actor-image strip, a one-item comment preview, and photo and delete/report dialogs. initView
 * sets the window flag, the layout and the top bar. loadData then calls the empty hooks in a fixed
 * order (loadHeaderData, onBodyReady, loadBodyData, loadFooterData, onDataLoaded) before
 * requesting comments, so subclasses fill views by overriding them. The comment request is
 * answered through a CommentSummaryCallback that holds this activity, and loadComments,
 * showPrimaryDialog and showSecondaryDialog are package-private for such helpers.
 */
package com.jalnovo.activity.base;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.jalnovo.R;
import com.jalnovo.adapter.ActorImageAdapter;
import com.jalnovo.bean.NewCommenMovieBean;
import com.jalnovo.listener.ListDialogListener;
import com.jalnovo.db.domain.User;
import com.jalnovo.dialog.DeleteCommentChooseDialog;
import com.jalnovo.dialog.NewPhotoViewDialog;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.MyScrollView;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 详情页basebase
 */
public class NewDetailInfoBaseActivity20160120 extends SwipeBackActivity implements
        ListDialogListener, MyScrollView.ScrollListener {

    /**
     * Both default to -1 and are sent as TypeID and ObjectID in the comment request, so a subclass
     * should set them before loadData.
     */
    protected int typeId = -1;
    protected int objectId = -1;

	protected View topBar = null;
	protected ImageView backButton = null;
	protected View topBarBg = null;
	private float scaledOffset;//渐变图片的距离, scrollView滑过这个距离顶部bar完成由透明变为不透明
	protected MyScrollView scrollView = null;
	/**
	 * Must be set before initTopBar adds it to contentLayout; onTopBarReady runs just before that
	 * and is where a subclass can create it.
	 */
	protected View contentView = null;
	protected LinearLayout contentLayout = null;
    /**
     * Source URL for the blurred header background in loadBackground.
     */
    protected String imageUrl = null;
    protected TextView infoTextA = null;
    protected TextView infoTextB = null;
    protected TextView infoTextC = null;
    protected TextView infoTextD = null;
    protected TextView infoTextE = null;
    protected ImageView headImage = null;
    /**
     * Neither image view is assigned in this class; bgImage must be set before loadBackground uses
     * it, for example in loadHeaderData or onBodyReady, which run first.
     */
    protected ImageView bgImage = null;
    protected TextView infoTextF = null;
    protected TextView infoTextG = null;
    protected TextView infoTextH = null;
    protected TextView infoTextI = null;
    protected TextView infoTextJ = null;
    protected TextView infoTextN = null;
    protected TextView infoTextO = null;
    protected TextView infoTextP = null;
    protected TextView infoTextQ = null;
    //演员照片
    protected View sameItemView;
    protected View actorImgsHolder = null;
    protected View infoBlockK = null;
    protected View infoBlockL = null;
    //网友评论
    protected List<NewCommenMovieBean> commentList = null;
    protected View commentBlock;
    /**
     * Backs the actor-image strip, and the adapter in initActorImages is given this same list
     * object.
     */
    public List<String> imageUrls = new ArrayList<String>();
    
	/**
	 * Refreshed from DBManager in loadComments; ensureActionDialog reads the account ID from it.
	 */
	protected User currentUser = null;
	
	/* 键盘 */
	protected View inputLayout;
	protected EditText inputEdit;
	protected View sendButton;
	protected RelativeLayout keyboardLayout;
	
	protected NewPhotoViewDialog listDialog;
	private DeleteCommentChooseDialog actionDialog;
	protected View footerView = null;
	/**
	 * Read once in initView, before initTopBar uses it.
	 */
	protected int sdkVersion;
	/**
	 * Empty until a subclass sets it; updateHeaderAlpha writes it to titleView on every scroll
	 * event.
	 */
	protected String titleText = "";
	protected TextView titleView = null;
	
	@Override
    protected void initView() {
	    //状态栏透明
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    
        setContentView(R.layout.activity_detail_info20160113);
        // Assigned before initTopBar, whose status-bar spacer check reads it.
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        initTopBar();
    }
	
	@Override
    protected void initData() {
    }
	
	/**
	 * topBar init和setup完毕
	 */
	protected void onTopBarReady() {
	}
	
	protected void onBodyReady() {
	}
	
	protected void loadHeaderData() {
	}
	
	protected void loadBodyData() {
	}
	
	protected void loadFooterData() {
	}
	
	protected void onDataLoaded() {
	}
	
	protected void initTopBar() {
		topBar = findViewById(R.id.top_bar);
		View daoHangLan = topBar.findViewById(R.id.daohanglan);
		topBarBg = topBar.findViewById(R.id.bg);
	    topBarBg.setBackgroundColor(MyUtils.getColor(R.color.sc_assist));
        // The bar background starts fully transparent and updateHeaderAlpha raises it as the user
        // scrolls.
        topBarBg.setAlpha(0);
        // The daohanglan view is shown only on API 19 and later, where the translucent status flag
        // set in initView takes effect.
        if (sdkVersion >= 19) {//4.4或以上
            daoHangLan.setVisibility(View.VISIBLE);
        } else {//4.4以下
            daoHangLan.setVisibility(View.GONE);
        }
	    backButton = (ImageView)topBar.findViewById(R.id.top_bar_back);
	    titleView = (TextView)topBar.findViewById(R.id.top_bar_title);
	    
	    backButton.setOnClickListener(this);
	    
	    scrollView = (MyScrollView)findViewById(R.id.detail_info_scrollView);
        scrollView.setOnScrollListener(this);

        // Runs before contentView is added, so a subclass can create contentView in this hook.
        onTopBarReady();
		
		contentLayout = (LinearLayout)findViewById(R.id.act_detail_info20160113_ll);
		contentLayout.addView(contentView);
		
		//键盘
		keyboardLayout = (RelativeLayout) findViewById(R.id.act_movie_actors_detail_keyborad);
        //发送评论键盘
        inputLayout = findViewById(R.id.list_item_recreation_hui_edit_ll);
        inputEdit = (EditText)findViewById(R.id.list_item_recreation_hui_edit);
        
        sendButton = findViewById(R.id.list_item_recreation_hui_send_btn);
        sendButton.setOnClickListener(this);
	}
	
	protected void loadData() {
	    // Background comes first, then content: the header hook and onBodyReady finish before the
	    // body and footer hooks run and before comments are requested.
	    loadBackground();
        
        loadContent();
	}
	
	protected void loadBackground() {
	    loadHeaderData();
    	onBodyReady();
        
    	// Above API 17 the header background is a blurred copy of imageUrl; at API 17 or below a
    	// fixed drawable is used.
    	if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            BitmapManager.displayBlurred(bgImage, imageUrl);
        } else {
            bgImage.setImageResource(R.drawable.pic_bg);
        }
	}
	
	protected void loadContent() {
	    loadBodyData();
        loadFooterData();
        
        onDataLoaded();
        
        loadCommentSection();
	}
	
	public void initActorImages(){
	    // Does nothing for an empty list; the adapter is attached only on the first call, and
	    // later calls keep the existing one.
	    if (imageUrls != null && imageUrls.size() > 0) {
            final RecyclerView recycler = (RecyclerView)actorImgsHolder.findViewById(R.id.movie_or_actor_imgs);
            recycler.setLayoutManager(new LinearLayoutManager(NewDetailInfoBaseActivity20160120.this, LinearLayoutManager.HORIZONTAL, false));
            //固定大小
            recycler.setHasFixedSize(true);
            
            if (recycler.getAdapter() == null) {
                recycler.setAdapter(new ActorImageAdapter(imageUrls, NewDetailInfoBaseActivity20160120.this));
            }
        }
    }
    
    protected void loadCommentSection() {
        fetchCommentSummary();
    }
    
    private void fetchCommentSummary() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("TypeID", typeId);
        params.put("ObjectID", objectId);
        // Page 1 with size 1 asks for a single comment, matching the one-item preview in
        // loadComments.
        params.put("PageIndex", "1");
        params.put("PageSize", "1");
        HttpManager.post("http://service.example/api/GetObjectCommentInfoList2", params,
                new CommentSummaryCallback(this));
    }
    
    void loadComments() {
        commentBlock = findViewById(R.id.detail_info_same_item4);
        LinearLayout commentsLayout = (LinearLayout) commentBlock.findViewById(R.id.act_movie_actor_comment_ll);
        // A null or empty list hides the whole comment block.
        if (commentList != null && commentList.size() > 0) {
        	commentsLayout.removeAllViews();
        	int commentNum = commentList.size();
        	// The list is non-empty here, so commentNum always becomes 1: only the first comment
        	// is rendered, and the more button is shown and wired to this activity.
        	if (commentList.size() >= 1) {
        		commentNum = 1;
        		View commentMoreBtn = findViewById(R.id.act_movie_actor_comment_more_btn);
        		commentMoreBtn.setVisibility(View.VISIBLE);
        		commentMoreBtn.setOnClickListener(this);
        	}
            for (int i = 0; i < commentNum; i++) {
                NewCommenMovieBean comment = commentList.get(i);
                View view = View.inflate(this, R.layout.item_of_detail_info_comment, null);
                ImageView headImg = (ImageView) view.findViewById(R.id.comment_img_head);
                TextView name = (TextView) view.findViewById(R.id.comment_name);
                TextView time = (TextView) view.findViewById(R.id.comment_time);
                
                bindCommentView(comment, headImg, name, time);
                
                final int accountID = comment.GetObjectCommentInfoList.AccountID;
				view.setOnClickListener(new CommentClickListener(this,accountID));
                
				//评论内容
                TextView commentContent = (TextView) view.findViewById(R.id.comment_content);
                String textCommentContent = comment.GetObjectCommentInfoList.Content;
                commentContent.setText(textCommentContent);

                //举报or删除
				boolean currentUserFlag = false;//当前用户是否是评论的发布者
                TextView tvDeleteOrReport = (TextView)view.findViewById(R.id.comment_delete_or_report);
                // The user is read from DBManager for each comment and kept in currentUser for
                // ensureActionDialog.
                currentUser = DBManager.getInstance().getUser();
                if(currentUser == null){
					currentUserFlag = false;
                }else if(TextUtils.equals(currentUser.getAccountID(), accountID + "")){
                    tvDeleteOrReport.setText("删除");
					currentUserFlag = true;
                }else{
                    tvDeleteOrReport.setText("举报");
					currentUserFlag = false;
                }
				int commentInfoID = comment.GetObjectCommentInfoList.CommentInfoID;
				// The listener gets the ownership flag and CommentInfoID, so it can choose delete
				// or report for this comment.
				tvDeleteOrReport.setOnClickListener(new DeleteOrReportListener(this, currentUserFlag ,commentInfoID));
                commentsLayout.addView(view);
            }
        } else {
            commentBlock.setVisibility(View.GONE);
        }
    }
    
    private float getScaledOffset() {
        // 0 means not yet computed; 300 dp is converted to pixels once and the result is reused.
        if (scaledOffset == 0) {
            scaledOffset = MyUtils.dpToPx(300);
        }
        
        return scaledOffset;
    }
    
    void showPrimaryDialog(int position) {
        ensureActionDialog(position);
        actionDialog.showDeleDialog();
    }
    
    void showSecondaryDialog(int position) {
        ensureActionDialog(position);
        actionDialog.showReportDialog();
    }
    
    /**
     * The dialog is built only on the first call, with that call's position and currentUser's
     * account ID, and later calls reuse it unchanged; currentUser must already be non-null, which
     * loadComments sets up.
     */
    private void ensureActionDialog(int position) {
        if (actionDialog == null) {
            actionDialog = new DeleteCommentChooseDialog(this, position, currentUser.getAccountID());
        }
    }
    
    private void updateHeaderAlpha(int y) {
        if (topBarBg != null) {
            // Alpha grows linearly with scroll: if the offset is 900 px, y = 450 gives 0.5 and y =
            // 900 gives 1; the title text and its alpha follow the same value.
            float alpha = y / getScaledOffset();
            ViewHelper.setAlpha(topBarBg, alpha);
            titleView.setText(titleText);
            ViewHelper.setAlpha(titleView, alpha);
        }
    }
	
	/*----------------------------------回调事件监听----------------------------------*/

	protected void dismissListDialog() {
	    // A dialog is dismissed only if showing, but the reference is always dropped, so
	    // showListDialog always builds a fresh dialog.
	    if (listDialog != null && listDialog.isShowing()) {
	        listDialog.dismiss();
	    }
	    listDialog = null;
	}
	
	public void showListDialog(int position, List<String> resList) {
	    dismissListDialog();
	    listDialog = new NewPhotoViewDialog(this, resList, position);
	    listDialog.show();
	}
	
	@Override
	public void onViewClick(View v, boolean isFastDoubleClick) {
	}

    public void bindCommentView(NewCommenMovieBean comment, ImageView headImg, TextView nameTextView, TextView timeTextView) {
        int accountID = comment.GetObjectCommentInfoList.AccountID;
        String iconPath = comment.GetObjectCommentInfoList.IconPath;
        String name = comment.GetObjectCommentInfoList.AccountName;
        String time = comment.GetObjectCommentInfoList.UserTime;
        int vip = comment.GetObjectCommentInfoList.IsVerify;

        // With no icon path the default avatar is shown; otherwise BitmapManager loads iconPath
        // into the view.
        if (TextUtils.isEmpty(iconPath)) {
            headImg.setImageResource(R.drawable.comment_user_default);
        } else {
            BitmapManager.display(headImg, iconPath);
        }

        nameTextView.setText(name);

        // IsVerify 1 puts the orange icon to the right of the name and 2 the blue one; any other
        // value clears the right drawable.
        if (vip == 1) {
            Drawable drawable = MyUtils.getDrawable(R.drawable.social_icon_orange);
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else if (vip == 2) {
            Drawable drawable = MyUtils.getDrawable(R.drawable.social_icon_blue);
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        if (!TextUtils.isEmpty(time)) {
            // A server time of the form yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm after
            // replacing T and keeping the first 16 characters, so the text must be at least 16
            // characters long; an empty time leaves the view unchanged.
            time = time.replace("T", " ");
            time = time.substring(0, 16);
            timeTextView.setText(time);
        }
    }
	
	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx,
			int oldy) {
		// Only the vertical position drives the header fade.
		updateHeaderAlpha(y);
	}

	@Override
	public void showImageDialog(int index, List<String> imgList) {
	    // ListDialogListener callback that replaces any open photo dialog with one starting at
	    // index.
	    showListDialog(index, imgList);
	}
	
}
