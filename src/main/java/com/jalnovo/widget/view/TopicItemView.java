/*
 * Renders one topic entry in a list: an author header, an optional circle title, text with pin and
 * truncation markers, up to three images, counts, a related-link card and a follow button. It
 * turns taps into server calls and page changes. bindItem must run before any click or event,
 * since every handler reads recreationItem. Zan and follow requests go through HttpManager, and a
 * successful response is broadcast as an EventBus event. Each registered TopicItemView showing the
 * same comment or author then updates itself from that event, including the view that sent the
 * request. One lazily created ZanClickListener serves all clickable children by switching on view
 * id.
 */
package com.jalnovo.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnovo.widget.UserIconInfoView;
import com.jalnovo.R;
import com.jalnovo.activity.topic.TopicDetailAct;
import com.jalnovo.bus.event.user.UserAttendEvent;
import com.jalnovo.bus.event.user.UserCancelAttendEvent;
import com.jalnovo.bus.event.user.UserZanEvent;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.RecreationListItem;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.bean.RecreationListItem.ImageList;
import com.jalnovo.listener.ClickListener;
import com.jalnovo.db.domain.User;
import com.jalnovo.engine.AppInitializer;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.utils.MyUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicItemView extends RelativeLayout implements AttentClickListener {

	/**
	 * Registers with EventBus here as well as on attach, guarded by isRegistered so a second
	 * registration is skipped; the zan and follow events reach the view only while it is
	 * registered.
	 */
	public TopicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		this.context = context;
		LayoutInflater.from(context).inflate(
				R.layout.widget_topic_item_view, this);
		userInfoView = (UserIconInfoView) findViewById(R.id.userview);
		zanCountView = (TextView) findViewById(R.id.list_item_recreation_zan);
		zanButton = findViewById(R.id.list_item_recreation_zan_btn);
		commentCountView = (TextView) findViewById(R.id.list_item_recreation_comments);
		commentButton = findViewById(R.id.list_item_recreation_comments_btn);
		clickCountView = (TextView) findViewById(R.id.list_item_recreation_click_count);
		descView = (TextView) findViewById(R.id.list_item_recreation_text_desc);
		descIcon = findViewById(R.id.list_item_recreation_text_desc_icon);

		titleView = (TextView) findViewById(R.id.list_item_recreation_text_title);

		imagesLayout = (LinearLayout) findViewById(R.id.list_item_recreation_imgs);

		topIcon = findViewById(R.id.list_item_recreation_text_desc_top_icon);

		recommentLayout = findViewById(R.id.list_item_recreation_text_recomment_rl);
		recommentImage = (ImageView) findViewById(R.id.list_item_recreation_text_recomment_rl_img);
		recommentTitle = (TextView) findViewById(R.id.list_item_recreation_text_recomment_rl_title);

		attentView = (AttentOrCancelAttentView) findViewById(R.id.list_item_recreation_is_attent);
		
		imageView1 = (ImageView) findViewById(R.id.list_item_recreation_img1);
		imageView2 = (ImageView) findViewById(R.id.list_item_recreation_img2);
		imageView3 = (ImageView) findViewById(R.id.list_item_recreation_img3);
	}
	
	Context context;

	private UserIconInfoView userInfoView;
	TextView descView;
	View descIcon;
	private TextView clickCountView;
	private TextView zanCountView;
	View zanButton;
	private TextView commentCountView;
	private View commentButton;
	private ClickListener onClickListener;
	private TextView titleView;
	private View topIcon;
	private View recommentLayout;
	private TextView recommentTitle;
	AttentOrCancelAttentView attentView;
	private boolean showAttention;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView1;
	private LinearLayout imagesLayout;
	private ImageView recommentImage;
	/**
	 * Three thumbnails plus two 6dp gaps fill the window width minus 12dp: 3 × (W − 24dp)/3 + 12dp
	 * = W − 12dp, the same width a single landscape image gets in bindImages. Uses
	 * BaseActvity.windowWidth as it stands when the view is constructed.
	 */
	private int threeImageSize = (BaseActvity.windowWidth - MyUtils.dp2px(24)) / 3;
	/**
	 * Two thumbnails plus one 6dp gap also total W − 12dp: 2 × (W − 18dp)/2 + 6dp.
	 */
	private int twoImageSize = (BaseActvity.windowWidth - MyUtils.dp2px(18)) / 2;
	private int imageGap = MyUtils.dp2px(6);

	/**
	 * 发表赞
	 * 
	 */
	final void sendFavourable() {
		// Requires a logged-in user, since getUser() is dereferenced; ZanClickListener checks this
		// before calling. OperateAccountID is the topic author's id and AccountID is the current
		// user's.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CommentInfoID", recreationItem.CommentInfoID);
		params.put("OperateAccountID", recreationItem.AccountID);
		params.put("AccountID", DBManager.getInstance().getUser().getAccountID());
		// Disabled to block repeat taps until FavourableCallback.onSuccess re-enables it; the
		// selected state and the count change only when the resulting UserZanEvent arrives.
		zanButton.setEnabled(false);
		HttpManager.post(
				"http://service.example/api/FavourableComment",
				params, new FavourableCallback(this));
	}

	/**
	 * 绑定相关链接的item
	 * 
	 * @param item
	 */
	private void bindLink(RecreationListItem item) {
		// Any positive LinkType shows the card, but ZanClickListener acts only on 1 (in-app
		// object) and 2 (web page). The whole item is stored as the tag so the click can read
		// those fields.
		if (item.LinkType > 0) {
			recommentLayout.setVisibility(View.VISIBLE);
			BitmapManager.display(recommentImage, item.LinkImagePath + "");
			recommentTitle
					.setText(TextUtils.isEmpty(item.LinkTitle) ? "" : item.LinkTitle);
			recommentLayout.setTag(item);
			recommentLayout.setOnClickListener(getOnClickListener());
		} else {
			recommentLayout.setVisibility(View.GONE);
		}
	}

	private void bindComCir(RecreationListItem mRecreationItem, boolean canShowcomcir) {
		// All three conditions must hold to show the circle title; otherwise it is hidden, so a
		// recycled view never keeps a previous item's circle.
		if(canShowcomcir && mRecreationItem.ComCirID > 0 && !TextUtils.isEmpty(mRecreationItem.ComCirName)){
			titleView.setVisibility(View.VISIBLE);
			String name = "";
			name += mRecreationItem.ComCirName;
			titleView.setText(name);
			
			// The boxed ComCirID is read back and cast to Integer by ZanClickListener to open the
			// circle page.
			titleView.setTag(mRecreationItem.ComCirID);
			titleView.setOnClickListener(getOnClickListener());
		} else {
			titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定图片item
	 * 
	 * @param images
	 */
	private void bindImages(List<ImageList> images) {

		if (images == null || images.size() == 0)
			imagesLayout.setVisibility(View.GONE);
		else {
			// All three slots are hidden first, so a view reused from a larger image set shows
			// only the slots set below.
			imagesLayout.setVisibility(View.VISIBLE);
			imageView1.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
			LinearLayout.LayoutParams paramS = null;
			int size = images.size();
			ImageView image = null;
			if(size == 1) {
				// 单张图片按宽高比例计算显示尺寸
				ImageList img = images.get(0);
				String imgUrl = img.ImageUrl;
				LinearLayout.LayoutParams params = null;
				ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
				// Tiny images (both sides under 50px) keep their own pixel size and are centred in
				// the W − 12dp row by putting half the spare width into the left margin.
				if(img.Width < 50 && img.Height < 50) {
					params = new LinearLayout.LayoutParams(img.Width, img.Height);
					params.leftMargin = (BaseActvity.windowWidth - MyUtils.dp2px(12) - img.Width)/2;
				}else if(img.Width > img.Height) {
					// Landscape images take the full row width. Beyond 20:1 the height is pinned
					// to widthNum/20 and the image is cropped; otherwise the height keeps the
					// aspect ratio, e.g. widthNum 1044 and an 800×600 image give 1044 × 600 / 800
					// = 783.
					int widthNum = BaseActvity.windowWidth - MyUtils.dp2px(12);
					if(img.Width > img.Height * 20) {
						params = new LinearLayout.LayoutParams(widthNum, widthNum / 20);
						scaleType = ImageView.ScaleType.CENTER_CROP;
					} else {
						int height = widthNum * img.Height / (img.Width != 0 ? img.Width : 1);
						params = new LinearLayout.LayoutParams(widthNum, height);
					}
					imgUrl += "";
					
				} else if(img.Height <= img.Width * 4 && img.Height != img.Width){
					// Portrait up to 4:1 (reaching here means Height > Width): the height is fixed
					// at 6/7 of the row, the width is scaled to match, and the image is centred.
					// For example, a row of 1044 gives height 894, so a 300×600 image gets width
					// 447 and left margin (1044 − 447)/2 = 298.
					int widNum = (BaseActvity.windowWidth - MyUtils.dp2px(12)) * 6 / 7;
					int mWidth = widNum * img.Width / img.Height;
					params = new LinearLayout.LayoutParams(mWidth, widNum);
					params.leftMargin = (BaseActvity.windowWidth - MyUtils.dp2px(12) - mWidth)/2;
					
					imgUrl += "";
				} else {
					// 方形或过高的图片按正方形显示
					int widthNum = (BaseActvity.windowWidth - MyUtils.dp2px(12)) * 6 / 7;
					// Square images and those taller than 4:1 get a square box 6/7 of the row
					// wide; a left margin of row/14 centres it, since (row − 6/7·row)/2 = row/14.
					params = new LinearLayout.LayoutParams(widthNum, widthNum);
					params.leftMargin = (BaseActvity.windowWidth - MyUtils.dp2px(12)) / 14;
					// The requested size suffix uses the image width clamped to at most 320.
					int length = img.Width >= 320 ? 320 : img.Width;
					
					imgUrl += "@" + length + "" + length +"";
				}
				// A single image always goes in the middle slot, with fresh LayoutParams that
				// replace the ones from the XML.
				image = imageView2;
				image.setVisibility(View.VISIBLE);
				image.setLayoutParams(params);
				image.setScaleType(scaleType);
				BitmapManager.display(image, imgUrl);
			}else{
				// Slots are filled in order; with more than three images every index from 2 up
				// reuses imageView3, so it ends up showing the last one.
				for (int i = 0; i < size; i++) {
					if(i == 0) {
						image = imageView1;
					}else if(i == 1) {
						image = imageView2;
					}else {
						image = imageView3;
					}
					String url = images.get(i).ImageUrl;
					if(size == 2) {
						// These LayoutParams are changed in place and stay on the view. The second
						// slot always gets setMargins, which overwrites any margins left from an
						// earlier bind, including the single-image path.
						paramS = (LinearLayout.LayoutParams) image.getLayoutParams();
						paramS.height = twoImageSize;
						paramS.width = twoImageSize;
						if (i == 1) {
							paramS.setMargins(imageGap, 0, 0, 0);
						}
						url += "";
					}else{
						paramS = (LinearLayout.LayoutParams) image.getLayoutParams();
						paramS.height = threeImageSize;
						paramS.width = threeImageSize;
						// In a three-image row only the middle slot carries gaps, one on each
						// side, giving the two gaps counted in threeImageSize.
						if (i == 1) {
							paramS.setMargins(imageGap, 0, imageGap, 0);
						}
						url += "";
					}
					
					image.setVisibility(View.VISIBLE);
					image.setLayoutParams(paramS);
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					BitmapManager.display(image, url);
				}
			}
		}
	}

	/**
	 * 取消赞
	 * 
	 */
	final void cancelFavourable() {
		// Disabled as in sendFavourable, and CancelFavourableCallback re-enables it. Type "Z" with
		// ObjectID names the comment whose zan is cancelled.
		zanButton.setEnabled(false);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Type", "Z");
		params.put("ObjectID", recreationItem.CommentInfoID);
		params.put("AccountID", DBManager.getInstance().getUser().getAccountID());
		HttpManager.post(
				"http://service.example/api/CannelOperate",
				params, new CancelFavourableCallback(this));
	}

	/**
	 * The item last passed to bindItem; clicks, network callbacks and event handlers all read it,
	 * so it is null until the first bind.
	 */
	RecreationListItem recreationItem;

	/**
	 * Creates one ZanClickListener on first use and returns that same instance afterwards; it
	 * tells the clickable children apart by view id.
	 */
	private ClickListener getOnClickListener() {
		if (onClickListener == null)
			onClickListener = new ZanClickListener(this);
		return onClickListener;
	}

	/**
	 * 
	 * @param item
	 * @param canShowcomcir
	 *            是否展示圈子
	 * @param enabled
	 *            是否可以跳转
	 * @param showAttention
	 *            是否显示关注按钮
	 */
	public void bindItem(RecreationListItem item,
			List<ImageList> imageList, int glbType, boolean canShowcomcir,
			boolean enabled, boolean showAttention) {
		// Kept so the follow event handlers ignore events while the follow button is not shown.
		this.showAttention = showAttention;
		recreationItem = item;

		userInfoView.bindUser(item.AccountID, item.IconPath, item.AccountName,
				item.CreateTime, item.IsVerify);
		// Here enabled affects only the author header.
		userInfoView.setEnabled(enabled);

		bindComCir(item, canShowcomcir);

		// 更新文本内容
		String s = item.Content;
		if (!TextUtils.isEmpty(s)) {
			// IsTop "1" shows the pin icon; the text itself is only trimmed.
			if ("1".equals(item.IsTop)) {
				s = "" + s.trim(); // 置顶！
				topIcon.setVisibility(View.VISIBLE);
			} else {
				topIcon.setVisibility(View.GONE);
			}

			descView.setText(s);
		} else {
			descView.setText("");
		}
		
		// Posted to the main handler rather than run now, because descView's Layout reflects the
		// new text only after it is laid out; LayoutRunnable hides the icon if no Layout exists
		// yet.
		MyUtils.getMainHandler().post(new LayoutRunnable(this));

		// 点击次数
		clickCountView.setText(MyUtils.formatCount(item.ClickCount));

		// 赞
		zanButton.setOnClickListener(getOnClickListener());
		// IsAttent is the zan flag here, not the follow flag (that is IsAttentUser). The selected
		// state decides whether the next tap sends or cancels.
		if (item.IsAttent == 1)
			zanButton.setSelected(true);
		else
			zanButton.setSelected(false);
		zanCountView.setText(MyUtils.formatCount(item.FavourableCount));

		// 评论
		commentButton.setTag(item.CommentInfoID);
		commentButton.setOnClickListener(getOnClickListener());
		commentCountView.setText(MyUtils.formatCount(item.ReplyCount));

		// 标签
		setTag(item.CommentInfoID);
		setOnClickListener(getOnClickListener());

		// 绑定 连接
		bindLink(item);

		// 绑定图片
		bindImages(imageList);


		// The follow button is hidden on the current user's own topics. Its tag holds the author's
		// AccountID, which the follow handlers cast back to Integer.
		if (showAttention) {
			if(DBManager.getInstance().getCurrentAccountId() == item.AccountID) {
				attentView.setVisibility(View.GONE);
			} else {
				attentView.setVisibility(View.VISIBLE);
				if (1 == item.IsAttentUser) {
					attentView.setAttented();
				} else {
					attentView.setUnattented();
				}
				attentView.setTag(item.AccountID);
				attentView.setOnAttentClickListener(this);
			}
		} else {
			attentView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttentClick(AttentOrCancelAttentView view) {
		// With no logged-in user, a BaseActvity host opens login for result and nothing is sent;
		// other hosts just return.
		User user = DBManager.getInstance().getUser();
		if (user == null) {
			if (context instanceof BaseActvity)
				SkipPageManager.go2LoginActByUserSignInFrgForResult((BaseActvity) context);
			return;
		}
		int uid = (Integer) view.getTag();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AccountID", user.getAccountID());
		params.put("AttentedAccountID", uid);
		// AttentCallback keeps only uid and posts UserAttendEvent on Code "1", so every registered
		// item by that author switches to followed, not just this one.
		HttpManager.post(
				"http://service.example/api/UserAttention",
				params, new AttentCallback(this, uid));
	}

	@Override
	public void onCancelAttentClick(AttentOrCancelAttentView view) {
		User user = DBManager.getInstance().getUser();
		if (user == null) {
			if (context instanceof BaseActvity)
				SkipPageManager.go2LoginActByUserSignInFrgForResult((BaseActvity) context);
			return;
		}
		int uid = (Integer) view.getTag();
		// Cancelling a follow uses the same endpoint as cancelling a zan, with an empty Type and
		// the author's id as ObjectID. CancelAttentCallback broadcasts UserCancelAttendEvent on
		// any Code except "0".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AccountID", user.getAccountID());
		params.put("Type", "");
		params.put("ObjectID", uid);
		HttpManager.post(
				"http://service.example/api/CannelOperate",
				params, new CancelAttentCallback(this, uid));
	}

	@Subscribe
	public void onEventUserAttened(UserAttendEvent event) {
		// Matches on author, so several items by the same author update together; the cached
		// IsAttentUser is kept in step for the next bind.
		if (showAttention && event.getAccountId() == recreationItem.AccountID) {
			recreationItem.IsAttentUser = 1;

			AppInitializer.notifyUserAttended();
			attentView.setAttented();
		}
	}

	@Subscribe
	public void onEventUserCancelAttened(UserCancelAttendEvent event) {
		if (showAttention && event.getAccountId() == recreationItem.AccountID) {
			recreationItem.IsAttentUser = 0;
			attentView.setUnattented();
		}
	}
	
	@Subscribe
	public void onEventUserZan(UserZanEvent event) {
		// Each view showing this comment adjusts its cached count and IsAttent by one and redraws
		// the count view found inside the zan button. The view that sent the request gets its new
		// state this way too, since its callback only re-enables the button.
		if(event.getCommentId() == recreationItem.CommentInfoID) {
			if(event.isZan()) {
				zanButton.setSelected(true);
				recreationItem.FavourableCount ++;
				recreationItem.IsAttent = 1;
				((TextView) zanButton.findViewById(R.id.list_item_recreation_zan)).setText(MyUtils.formatCount(recreationItem.FavourableCount < 0 ? 0 : recreationItem.FavourableCount));
			} else {
				zanButton.setSelected(false);
				recreationItem.FavourableCount --;
				recreationItem.IsAttent = 0;
				((TextView) zanButton.findViewById(R.id.list_item_recreation_zan)).setText(MyUtils.formatCount(recreationItem.FavourableCount));
			}
		}
	}

	/**
	 * 赞/取消赞(未登录时先登录), 打开圈子, 打开相关链接, 打开话题详情(点评论直达回复)
	 */
	static class ZanClickListener extends ClickListener {
		private final TopicItemView view;

		ZanClickListener(TopicItemView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Dispatches by id to the zan button, the circle title or the link card; anything else
			// (the item itself or the comment button) opens TopicDetailAct.
			int id = v.getId();
			if (id == R.id.list_item_recreation_zan_btn) {
				// With no logged-in user the tap opens login instead; otherwise the selected state
				// picks cancel or send.
				if (DBManager.getInstance().getUser() == null) {
					if (view.context instanceof BaseActvity)
						SkipPageManager.go2LoginActByUserSignInFrgForResult((BaseActvity) view.context);
				} else if (v.isSelected()) {
					view.cancelFavourable();
				} else {
					view.sendFavourable();
				}
			} else if (id == R.id.list_item_recreation_text_title) {
				SkipPageManager.toTopicCircleAct((BaseActvity) view.context, (Integer) v.getTag());
			} else if (id == R.id.list_item_recreation_text_recomment_rl) {
				RecreationListItem item = (RecreationListItem) v.getTag();
				// Link types other than 1 and 2 do nothing.
				if (item.LinkType == 1) {
					SkipPageManager.openLinkObject((Activity) view.context, item.LinkObjectType, item.LinkObjectID);
				} else if (item.LinkType == 2) {
					SkipPageManager.openWebPage((Activity) view.context, item.LinkPath, item.LinkTitle);
				}
			} else {
				Intent intent = new Intent(view.context, TopicDetailAct.class);
				intent.putExtra("commentsid", (Integer) v.getTag());
				// is_2comments is true only when the comment button was tapped. commentsid comes
				// from the tapped view's tag, which bindItem sets to CommentInfoID.
				intent.putExtra("is_2comments", id == R.id.list_item_recreation_comments_btn);
				view.context.startActivity(intent);
			}
		}
	}

	/**
	 * 文字超出最大行数时显示省略标记
	 */
	static class LayoutRunnable implements Runnable {
		private final TopicItemView view;

		LayoutRunnable(TopicItemView view) {
			this.view = view;
		}

		@Override
		public void run() {
			Layout layout = view.descView.getLayout();
			// The text counts as cut when its last line has ellipsized characters; a null Layout
			// hides the icon.
			boolean cut = layout != null && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
			view.descIcon.setVisibility(cut ? View.VISIBLE : View.GONE);
		}
	}

	static class FavourableCallback implements HttpManager.JsonResult {
		private final TopicItemView view;

		FavourableCallback(TopicItemView view) {
			this.view = view;
		}

		@Override
		public void onSuccess(String result) {
			view.zanButton.setEnabled(true);
			ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
			// Only Code "1" counts as success here, and the resulting UserZanEvent updates every
			// registered view showing the comment.
			if ("1".equals(bean.Code)) {
				EventBus.getDefault().post(new UserZanEvent(view.recreationItem.CommentInfoID, true));
			}
		}
	}

	static class CancelFavourableCallback implements HttpManager.JsonResult {
		private final TopicItemView view;

		CancelFavourableCallback(TopicItemView view) {
			this.view = view;
		}

		@Override
		public void onSuccess(String result) {
			view.zanButton.setEnabled(true);
			ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
			// Here any Code other than "0" counts as success.
			if (!"0".equals(bean.Code)) {
				EventBus.getDefault().post(new UserZanEvent(view.recreationItem.CommentInfoID, false));
			}
		}
	}

	static class AttentCallback implements HttpManager.JsonResult {
		private final int uid;

		AttentCallback(TopicItemView view, int uid) {
			this.uid = uid;
		}

		@Override
		public void onSuccess(String result) {
			ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
			if ("1".equals(bean.Code)) {
				EventBus.getDefault().post(new UserAttendEvent(uid));
			}
		}
	}

	static class CancelAttentCallback implements HttpManager.JsonResult {
		private final int uid;

		CancelAttentCallback(TopicItemView view, int uid) {
			this.uid = uid;
		}

		@Override
		public void onSuccess(String result) {
			ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
			// Any Code other than "0" broadcasts the unfollow.
			if (!"0".equals(bean.Code)) {
				EventBus.getDefault().post(new UserCancelAttendEvent(uid));
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-registers after a detach, because onDetachedFromWindow always unregisters; the
		// isRegistered check skips the first attach after the constructor has registered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering on detach stops events from reaching views that are no longer on screen.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}
}
