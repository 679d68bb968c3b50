package com.jalnovo.activity.message;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalnovo.R;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.fragment.message.AttentZanFragment;
import com.jalnovo.fragment.message.CommentFragment;
import com.jalnovo.fragment.message.FansFragment;
import com.jalnovo.fragment.message.ImportanceFragment;
import com.jalnovo.fragment.message.SystemFragment;
import com.jalnovo.fragment.integral.IntegralRecordFragment;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

/** 默认消息样式的界面（选择消息） */
public class MessageSimpleAct extends SwipeBackActivity {

	/** 当前显示的Fragment **/
	BaseFragment currentFragment;
	long[] times = new long[2];
	private NewNormalTopBar topBar;

	/**
	 * 异步发送设置为已读接口
	 */
	public void markReaded(String type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AccountID", DBManager.getInstance().getCurrentUser().getAccountID());
		params.put("Type", type);
		HttpManager.JsonResult callback = null;
		HttpManager.post("http://service.shop.example/api/AppMessage/UpdateUserReaded",
				params, callback);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.frag_base_list_view);
		topBar = (NewNormalTopBar) findViewById(R.id.top_bar);
		topBar.setOnBackListener(getClickListener());
		topBar.setBackVisibility(true);
		topBar.setOnTitleListener(getClickListener());
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			int type = intent.getIntExtra("go_message_type_key", -1);
			if (type != -1) {
				switch (type) {
				// 关注及点赞
				case 2:
					currentFragment = new AttentZanFragment();
					topBar.setTitle(R.string.top_title_message_attent_zan);
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.frag_base_list_frag_layout,
							currentFragment);
					transaction.commit();
					break;
				// 系统消息
				case 4:
					topBar.setTitle(R.string.top_title_message_systems);
					currentFragment = new SystemFragment();
					FragmentTransaction t = getSupportFragmentManager()
							.beginTransaction();
					t.replace(R.id.frag_base_list_frag_layout, currentFragment);
					t.commit();
					break;
				// 评论和回复
				case 8:
					topBar.setTitle(R.string.top_title_message_comment_and_reply);
					currentFragment = new CommentFragment();
					FragmentTransaction f = getSupportFragmentManager()
							.beginTransaction();
					f.replace(R.id.frag_base_list_frag_layout, currentFragment);
					f.commit();
					break;
				// 我的粉丝
				case 16:
					topBar.setTitle(R.string.top_title_message_my_fans);
					currentFragment = new FansFragment();
					FragmentTransaction b = getSupportFragmentManager()
							.beginTransaction();
					b.replace(R.id.frag_base_list_frag_layout, currentFragment);
					b.commit();
					break;
				// 重要信息
				case 32:
					topBar.setTitle(R.string.top_title_message_impoerim);
					currentFragment = new ImportanceFragment();
					FragmentTransaction c = getSupportFragmentManager()
							.beginTransaction();
					c.replace(R.id.frag_base_list_frag_layout, currentFragment);
					c.commit();
					break;
				case 64:
					topBar.setTitle(R.string.top_title_message_integral_record);
					currentFragment = new IntegralRecordFragment();
					FragmentTransaction w = getSupportFragmentManager()
							.beginTransaction();
					w.replace(R.id.frag_base_list_frag_layout, currentFragment);
					w.commit();
					break;
				}
			}
		}
	}

	@Override
	protected void onViewClick(View v, boolean isFastDoubleClick) {
	}

	private View.OnClickListener listener;

	public View.OnClickListener getClickListener() {
		if (listener == null)
			listener = new BackClickListener(this);
		return listener;
	}

	/**
	 * 顶部栏: 返回
	 */
	static class BackClickListener implements View.OnClickListener {
		private final MessageSimpleAct activity;

		BackClickListener(MessageSimpleAct activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.top_bar_back) {
				activity.finish();
			}
		}
	}
}
