/*
 * Renders one ranked user row (avatar, name, rank, fan count and an attent button) and keeps it in
 * step with attent changes made anywhere in the app. bindUser fills the row from a PUserInfo and
 * keeps that object as the row's state. Tapping the button posts a request, and the request's
 * callback broadcasts an event on the default EventBus only on a success code. Every registered
 * row receives that event, and a row changes its button and fan count only if the event's account
 * matches its bound user. Registration happens at inflation and on attach and is dropped on
 * detach, so detached rows get no events.
 */
package com.jalnovo.widget.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.PUserInfo;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.bus.event.user.UserAttendEvent;
import com.jalnovo.bus.event.user.UserCancelAttendEvent;
import com.jalnovo.db.domain.User;
import com.jalnovo.engine.AppInitializer;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.utils.MyUtils;
import de.hdodenhof.circleimageview.CircleImageView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class ExperUserListItemView extends RelativeLayout implements
		AttentClickListener {

	private View itemView;
	private TextView rankView;
	private CircleImageView iconView;
	private TextView nameView;
	private TextView fansView;
	private ImageView rankBadgeView;
	AttentOrCancelAttentView attentView;

	Context context;

	/**
	 * The user last passed to bindUser; both event handlers read and change it, so they rely on
	 * bindUser having run first.
	 */
	PUserInfo userInfo;

	public ExperUserListItemView(Context context) {
		super(context);
		initView(context);
	}

	public ExperUserListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// EventBus rejects registering the same subscriber twice, so this check lets initView and
		// onAttachedToWindow both register without conflict.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		inflate(context, R.layout.list_item_expert_user_item, this);
		itemView = findViewById(R.id.list_item_expert_user_item);
		rankView = (TextView) findViewById(R.id.list_item_expert_user_item_minci);
		iconView = (CircleImageView) findViewById(R.id.list_item_expert_user_item_icon);
		nameView = (TextView) findViewById(R.id.list_item_expert_user_item_name);
		fansView = (TextView) findViewById(R.id.list_item_expert_user_item_fans);
		rankBadgeView = (ImageView) findViewById(R.id.list_item_expert_user_item_icon_wiget);
		attentView = (AttentOrCancelAttentView) findViewById(R.id.list_item_expert_user_item_attent);

		// The listener reads the user ID from this view's tag, which bindUser sets.
		itemView.setOnClickListener(new ExperUserItemClickListener(this));
	}

	/**
	 * Both typefaces are loaded from assets once and cached statically, so every row shares the
	 * same two instances.
	 */
	private static Typeface boldTypeface;

	private static Typeface regularTypeface;

	public static Typeface getTypeFaceBold() {
		if (boldTypeface == null) {
			// Loads through the context from MyUtils rather than a row's own context, so the
			// cached typeface is tied to no single view.
			boldTypeface = Typeface.createFromAsset(MyUtils.getContext()
					.getAssets(), "font/Biko_Bold.otf");
		}

		return boldTypeface;
	}

	public static Typeface getTypeFaceRegular() {
		if (regularTypeface == null) {
			regularTypeface = Typeface.createFromAsset(MyUtils.getContext()
					.getAssets(), "font/Biko_Regular.otf");
		}

		return regularTypeface;
	}

	/**
	 * 显示
	 */
	public void bindUser(PUserInfo info) {
		this.userInfo = info;
		int ranking = info.UserRanking;
		BitmapManager.loadThumbnail(iconView, info.UserIconPath);

		// The item click listener reads this tag back as an Integer to open the user card.
		itemView.setTag(info.UserID);
		nameView.setText(TextUtils.isEmpty(info.UserName) ? "" : info.UserName);
		rankView.setText(ranking + "");
		fansView.setText(info.FansCount + "");

		// Defaults for a plain rank; every binding resets all four styling values and the
		// typeface, so a row rebound to another user keeps nothing from the previous one.
		float rankSize = 21;
		int rankTextColor = MyUtils.getColor(R.color.gray_cc);
		int rankBadgeVisibility = View.GONE;
		int borderColorResId = R.color.gray_cc;
		Typeface typeFace = getTypeFaceRegular();
		// Ranks 1 to 3 each get a colour, the bold face, a badge and a matching avatar border at
		// 21dip; ranks 4 to 9 keep the grey defaults at 20dip.
		if (ranking > 0 && ranking < 10) {
			switch (ranking) {
			case 1:
				rankTextColor = MyUtils.getColor(R.color.red_f5);
				typeFace = getTypeFaceBold();
				rankBadgeView.setImageResource(R.drawable.social_pic_no1);
				rankBadgeVisibility = View.VISIBLE;
				borderColorResId = R.color.red_f5;
				break;
			case 2:
				rankTextColor = MyUtils.getColor(R.color.pink_fb);
				typeFace = getTypeFaceBold();
				rankBadgeView.setImageResource(R.drawable.social_pic_no2);
				rankBadgeVisibility = View.VISIBLE;
				borderColorResId = R.color.pink_fb;
				break;
			case 3:
				rankTextColor = MyUtils.getColor(R.color.orange_ff8);
				typeFace = getTypeFaceBold();
				rankBadgeView.setImageResource(R.drawable.social_pic_no3);
				rankBadgeVisibility = View.VISIBLE;
				borderColorResId = R.color.orange_ff8;
				break;
			default:
				rankSize = 20;
				break;
			}
		} else if (ranking > 9 && ranking < 100) {
			rankSize = 16;
		} else if (ranking > 99 && ranking < 1000) {
			rankSize = 15;
		} else {
			rankSize = 14;
		}
		rankView.setTypeface(typeFace);
		rankView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, rankSize);
		iconView.setBorderColorResource(borderColorResId);
		rankView.setTextColor(rankTextColor);
		rankBadgeView.setVisibility(rankBadgeVisibility);

		// IsVerify 1 and 2 each put a different icon to the right of the name; any other value
		// clears the drawables so a reused row shows none.
		if (info.IsVerify == 1) {
			nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					MyUtils.getDrawable(R.drawable.social_icon_orange),
					null);
		} else if (info.IsVerify == 2) {
			nameView.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					MyUtils.getDrawable(R.drawable.social_icon_blue),
							null);
		} else {
			nameView.setCompoundDrawablesWithIntrinsicBounds(
					null, null, null, null);
		}

		// The row of the signed-in user hides the attent button; the numeric UserID is compared as
		// text with the stored account ID.
		if (DBManager.getInstance().getUser() != null
				&& Integer.toString(info.UserID).equals(
						DBManager.getInstance().getUser()
								.getAccountID())) {
			attentView.setVisibility(View.GONE);
		} else {
			attentView.setVisibility(View.VISIBLE);
			if (1 == info.IsAttent) {
				attentView.setAttented();
			} else {
				attentView.setUnattented();
			}
			// onAttentClick and onCancelAttentClick read this tag back to know which account the
			// request is for.
			attentView.setTag(info.UserID);
			attentView.setOnAttentClickListener(this);
		}
	}

	@Override
	public void onAttentClick(AttentOrCancelAttentView button) {
		// Without a stored user the login screen opens instead; the context must be a BaseActvity
		// for this cast.
		final User user = DBManager.getInstance().getUser();
		if (user == null) {
			SkipPageManager.go2LoginActByUserSignInFrgForResult((BaseActvity)context);
			return;
		}
		// The tag was set by bindUser to the bound UserID.
		final int attentID = (Integer) button.getTag();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AccountID", user.getAccountID());
		params.put("AttentedAccountID", attentID);
		String url = "http://api.example/api/UserAttention";
		// The row is not changed here; it changes only when the callback posts UserAttendEvent and
		// onEventUserAttened handles it.
		HttpManager.post(url, params, new UserAttentCallback(this, attentID));
	}

	@Override
	public void onCancelAttentClick(AttentOrCancelAttentView button) {
		final User user = DBManager.getInstance().getUser();
		if (user == null) {
			SkipPageManager.go2LoginActByUserSignInFrgForResult((BaseActvity)context);
			return;
		}
		final int attentID = (Integer) button.getTag();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AccountID", user.getAccountID());
		// Type is sent as an empty string, and the target account goes under ObjectID.
		params.put("Type", "");
		params.put("ObjectID", attentID);
		String url = "http://api.example/api/CannelOperate";
		// As with attent, the row changes only once UserCancelAttendEvent arrives.
		HttpManager.post(url, params, new UserCancelAttentCallback(this, attentID));
	}

	@Subscribe
	public void onEventUserAttened(UserAttendEvent event) {
		// Only the row bound to the event's account changes; it raises its local fan count by one
		// without refetching, e.g. 41 becomes 42.
		if (event.getAccountId() == userInfo.UserID) {
			attentView.setAttented();
			userInfo.IsAttent = 1;
			userInfo.FansCount++;
			fansView.setText(userInfo.FansCount + "");
			// refreshAttention is called only on attent, not on cancel.
			AppInitializer.refreshAttention();
		}
	}

	@Subscribe
	public void onEventUserCancelAttened(UserCancelAttendEvent event) {
		// The matching row lowers its local fan count by one, e.g. 42 back to 41.
		if (event.getAccountId() == userInfo.UserID) {
			userInfo.IsAttent = 0;
			userInfo.FansCount--;
			fansView.setText(userInfo.FansCount + "");
			attentView.setUnattented();
		}
	}

	/**
	 * 打开用户的个人卡片
	 */
	static class ExperUserItemClickListener implements View.OnClickListener {
		private ExperUserListItemView view;

		ExperUserItemClickListener(ExperUserListItemView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// v is itemView, whose tag bindUser sets to the UserID.
			SkipPageManager.toUserInfoCard((BaseActvity) view.context, (Integer) v.getTag());
		}
	}

	/**
	 * 关注成功(Code为1)时通知各处
	 */
	static class UserAttentCallback implements HttpManager.JsonResult {
		private int attentID;

		/**
		 * The view argument is not kept; only the account ID travels with the request.
		 */
		UserAttentCallback(ExperUserListItemView view, int attentID) {
			this.attentID = attentID;
		}

		@Override
		public void onSuccess(String result) {
			ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
			// Only Code "1" posts the event; any other code posts nothing, so every row keeps its
			// current state.
			if ("1".equals(bean.Code)) {
				EventBus.getDefault().post(new UserAttendEvent(attentID));
			}
		}
	}

	/**
	 * 取消关注成功(Code不为0)时通知各处
	 */
	static class UserCancelAttentCallback implements HttpManager.JsonResult {
		private int attentID;

		UserCancelAttentCallback(ExperUserListItemView view, int attentID) {
			this.attentID = attentID;
		}

		@Override
		public void onSuccess(String result) {
			ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
			// Any Code other than "0" posts the event here, a missing Code included, since
			// "0".equals(null) is false.
			if (!"0".equals(bean.Code)) {
				EventBus.getDefault().post(new UserCancelAttendEvent(attentID));
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again a row that was detached and then attached once more.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters before detaching so the detached row no longer receives events.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}
}
