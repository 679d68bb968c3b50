/*
 * Shows a paged ranking list of users, with a header that displays the current user's own rank and
 * a share action in the top bar. getPageInfo, parseList and bindItem override BaseListAct and
 * supply the request, the parsing of each response and the binding of each row. parseList reads
 * SelfRanking only for page 1 and keeps it in selfRanking, which onViewClick later puts into the
 * share text, so a share made before any first page is parsed says rank 0. ExpertUserPageInfo adds
 * the signed-in account's ID to every page request.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.base.BaseListAct;
import com.jalnovo.bean.PUserInfo;
import com.jalnovo.bean.PageInfoBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.DBManager;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.view.ExperUserListItemView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 达人榜列表页面
 */
public class ExpertUserListAct extends BaseListAct<PUserInfo> {

	private View headerView;
	/** 自己的排名 */
	private TextView paiminValueView;
	/**
	 * Static, so the font is loaded at most once per process and is shared by every instance of
	 * this screen.
	 */
	private static Typeface bikoTypeface;

	private int selfRanking;

	/**
	 * Loads the bundled bold font from assets on the first call and returns the same cached
	 * Typeface on later calls.
	 */
	public static Typeface getBikoTypeface() {
		if (bikoTypeface == null) {
			bikoTypeface = Typeface.createFromAsset(MyUtils.getContext()
					.getAssets(), "font/Biko_Bold.otf");
		}
		return bikoTypeface;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.list_item_expert_user_item_ll;
	}

	@Override
	protected View createHeaderView(ViewGroup parent) {

		// Inflated against the parent for its layout params, but not attached, so the caller
		// decides where the header goes.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.list_item_expert_user_top, parent, false);

		paiminValueView = (TextView) headerView
				.findViewById(R.id.list_item_expert_user_top_paimin_value);
		paiminValueView.setTypeface(getBikoTypeface());

		// Clicks on the gain button go to this activity as the click listener.
		headerView.findViewById(
				R.id.list_item_expert_user_top_integral_gain_btn)
				.setOnClickListener(this);

		return headerView;
	}

	@Override
	protected List<PUserInfo> parseList(Gson gson, String content, int page,
			boolean more) {
		List<PUserInfo> users = null;

		JSONObject jsonObj = null;
		String userListStr = null;

		try {
			jsonObj = new JSONObject(content);
			// SelfRanking is read only for the first page; if it is missing there, getInt throws,
			// the catch below runs and the whole page comes back as null.
			if (page == 1) {
				selfRanking = jsonObj.getInt("SelfRanking");
				paiminValueView.setText(selfRanking + "");
			}
			userListStr = jsonObj.getString("DataList");

			// When DataList is empty, users stays null, so the caller gets null rather than an
			// empty list.
			if (!TextUtils.isEmpty(userListStr)) {
				// The TypeToken subclass carries the generic type, so Gson builds a
				// List<PUserInfo> and not a list of maps.
				users = gson.fromJson(userListStr, new ExpertUserListType(this)
						.getType());
			}

		} catch (JSONException e) { // 解析失败
			e.printStackTrace();
		}

		return users;
	}

	@Override
	protected PageInfoBean getPageInfo(Intent intent) {
		PageInfoBean pageInfo = new ExpertUserPageInfo(this,
				"http://service.mediashop.example/api/SquarePlaza/PopularTalentShow",
				MyUtils.getString(R.string.top_title_expert_user_list),
				true);
		return pageInfo;
	}

	@Override
	protected void setupTopBar(RelativeLayout parent, NewNormalTopBar topBar) {
		super.setupTopBar(parent, topBar);
		
		// The share icon is set up visible; its clicks reach onViewClick.
		topBar.setActionImgVisibility(true);
		topBar.getIvAction().setImageResource(
				R.drawable.btn_theme_btn_share_seleter);
		topBar.setOnActionImgListener(this);
	}

	@Override
	public void onViewClick(View v, boolean isFastDoubleClick) {
		switch (v.getId()) {
		case R.id.top_bar_action_img:
			// Sharing needs a signed-in user, because the share link and image come from that
			// account; with no current user the tap does nothing.
			if (DBManager.getInstance().getCurrentUser() != null) {
				
				String url = String.format(
						"http://service.mediashop.example/Share/PopHot?AccountID=%s",
						DBManager.getInstance().getCurrentUser().getAccountID());
				
				String image = DBManager.getInstance().getCurrentUser().getIconPath();
				
				String title = "我在优选人气爆表啦";
				// selfRanking holds the value from the most recent first page, so it is 0 until a
				// first page has been parsed.
				String desc = "我在优选人气榜排名第" + selfRanking + "，人气高福利高，海量影视明星同款免费兑换，先到先得哦~";
				
				NewSharePageAct.launch(
						ExpertUserListAct.this, 4, title,
						desc, image, url, "人气排行");

			}
			break;
		}
	}

	@Override
	protected void bindItem(PUserInfo data, int position, View convertView) {
		ExperUserListItemView expertUserListViewItem = (ExperUserListItemView) convertView
				.findViewById(R.id.list_item_expert_user_item_eulit);
		expertUserListViewItem.bindUser(data);
	}

	/**
	 * Its generic superclass lets Gson recover List<PUserInfo> for fromJson.
	 */
	class ExpertUserListType extends TypeToken<List<PUserInfo>> {
		ExpertUserListType(ExpertUserListAct act) {
		}
	}

	/**
	 * 人气榜按JSON请求, 带上当前用户的AccountID(用于自己的排名和是否已关注)
	 */
	static class ExpertUserPageInfo extends PageInfoBean {
		ExpertUserPageInfo(ExpertUserListAct act, String url, String title, boolean isJsonRequest) {
			super(url, title, isJsonRequest);
		}

		@Override
		public Map<String, Object> getRequestParams(int pageIndex, int pageSize) {
			// Starts from the base page parameters and adds AccountID only when a user is signed
			// in; an anonymous request goes out with the base parameters alone.
			Map<String, Object> params = super.getRequestParams(pageIndex, pageSize);
			User user = DBManager.getInstance().getCurrentUser();
			if (user != null) {
				params.put("AccountID", user.getAccountID());
			}
			return params;
		}
	}

}
