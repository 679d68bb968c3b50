package com.jalnovo.activity.message;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.bean.PNotReadMessageCount;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.ActionReporter;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

public class MessageCenterAct extends SwipeBackActivity {

	private View importancePoint, attentZanPoint, commentPoint, systemPoint;
	private View importanceArrow, attentZanArrow, commentArrow, systemArrow;
	private TextView importanceCount, importanceCountTv;

	private void setImportanceCount(int count) {
		if (count <= 0) {
			importanceCount.setText("");
			importanceCountTv.setText("重要信息");
		} else {
			importanceCount.setText("" + count);
			importanceCountTv.setText("个未读重要信息");
		}
	}

	private void setPointVisibility(int im, int aaz, int comment, int system) {
		importancePoint.setVisibility(im > 0 ? View.VISIBLE : View.INVISIBLE);
		attentZanPoint.setVisibility(aaz > 0 ? View.VISIBLE : View.INVISIBLE);
		commentPoint.setVisibility(comment > 0 ? View.VISIBLE : View.INVISIBLE);
		systemPoint.setVisibility(system > 0 ? View.VISIBLE : View.INVISIBLE);
		importanceArrow.setVisibility(im <= 0 ? View.VISIBLE : View.INVISIBLE);
		attentZanArrow
				.setVisibility(aaz <= 0 ? View.VISIBLE : View.INVISIBLE);
		commentArrow
				.setVisibility(comment <= 0 ? View.VISIBLE : View.INVISIBLE);
		systemArrow
				.setVisibility(system <= 0 ? View.VISIBLE : View.INVISIBLE);
	}

	private void loadUnreadCount() {
		User user = DBManager.getInstance().getCurrentUser();
		if (user != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AccountID", user.getAccountID());
			HttpManager.JsonResult callback = new UnreadCountCallback(this);
			HttpManager.post("http://service.shop.example/api/AppMessage/GetUserNotReadCount",
					params, callback);
		}
	}

	@Override
	protected void onViewClick(View v, boolean isFastDoubleClick) {
		if (v.getId() == R.id.top_bar_back) {
			onBackPressed();
		} else {
			Intent intent = new Intent(this, MessageSimpleAct.class);
			switch (v.getId()) {
			case R.id.message_center_home_item_head_importance_ll:
				intent.putExtra("go_message_type_key", 32);
				break;
			case R.id.message_center_home_item_head_attent_and_zan_ll:
				intent.putExtra("go_message_type_key", 2);
				attentZanPoint.setVisibility(View.INVISIBLE);
				attentZanArrow.setVisibility(View.VISIBLE);
				break;
			case R.id.message_center_home_item_head_comment_ll:
				intent.putExtra("go_message_type_key", 8);
				commentPoint.setVisibility(View.INVISIBLE);
				commentArrow.setVisibility(View.VISIBLE);
				break;
			case R.id.message_center_home_item_head_system_message_ll:
				intent.putExtra("go_message_type_key", 4);
				systemPoint.setVisibility(View.INVISIBLE);
				systemArrow.setVisibility(View.VISIBLE);
				break;
			}

			startActivity(intent);
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_message_center);
		NewNormalTopBar topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle(R.string.top_title_message_center);
		topBar.setBackVisibility(true);
		topBar.setOnBackListener(this);

		findViewById(R.id.message_center_home_item_head_importance_ll)
				.setOnClickListener(this);
		findViewById(R.id.message_center_home_item_head_attent_and_zan_ll)
				.setOnClickListener(this);
		findViewById(R.id.message_center_home_item_head_comment_ll)
				.setOnClickListener(this);
		findViewById(R.id.message_center_home_item_head_system_message_ll)
				.setOnClickListener(this);

		importancePoint = findViewById(R.id.message_center_home_item_head_importance_point);
		attentZanPoint = findViewById(R.id.message_center_home_item_head_attent_and_zan_point);
		commentPoint = findViewById(R.id.message_center_home_item_head_comment_point);
		systemPoint = findViewById(R.id.message_center_home_item_head_system_message_point);

		importanceArrow = findViewById(R.id.message_center_home_item_head_importance_point_arrow);
		attentZanArrow = findViewById(R.id.message_center_home_item_head_attent_and_zan_point_arrow);
		commentArrow = findViewById(R.id.message_center_home_item_head_comment_point_arrow);
		systemArrow = findViewById(R.id.message_center_home_item_head_system_message_point_arrow);

		importanceCount = (TextView) findViewById(R.id.message_center_home_item_head_importance_count);
		importanceCountTv = (TextView) findViewById(R.id.message_center_home_item_head_importance_count_tv);

		importanceCount.setTypeface(Typeface.createFromAsset(MyUtils.getContext()
				.getAssets(), "font/Montserrat-Regular.ttf"));

	}

	@Override
	protected void initData() {
		PNotReadMessageCount count = (PNotReadMessageCount) getIntent()
				.getSerializableExtra("key_ib");
		if (count != null) {
			setImportanceCount(count.ImpMessageCount);
			setPointVisibility(count.ImpMessageCount, count.NoticeCount,
					count.ReplyCount, count.SystemCount);
		}
	}

	@Override
	protected void onResume() {
		ActionReporter.report(106, 122);
		super.onResume();
		loadUnreadCount();
	}

	/**
	 * 各类未读消息数
	 */
	static class UnreadCountCallback implements HttpManager.JsonResult {
		private final MessageCenterAct activity;

		UnreadCountCallback(MessageCenterAct activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String result) {
			PNotReadMessageCount count = new Gson().fromJson(result, PNotReadMessageCount.class);
			activity.setImportanceCount(count.ImpMessageCount);
			activity.setPointVisibility(count.ImpMessageCount, count.NoticeCount,
					count.ReplyCount, count.SystemCount);
		}
	}
}
