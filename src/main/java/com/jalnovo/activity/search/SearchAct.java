package com.jalnovo.activity.search;

import android.content.SharedPreferences;
import android.support.v4.b.ak;
import android.support.v4.b.al;
import android.support.v4.b.ba;
import android.support.v4.b.y;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.d.a.s;
import com.jalnovo.R;
import com.jalnovo.fragment.search.SearchHistoryFragment;
import com.jalnovo.fragment.search.SearchKeywordFragment;
import com.jalnovo.fragment.search.SearchMainFragment;
import com.jalnovo.utils.DisplayUtil;
import com.jalnovo.widget.swipebacklayout.BaseSwipeBackActivity;

import java.util.List;

public class SearchAct extends BaseSwipeBackActivity implements al,
		TextWatcher, android.view.View.OnFocusChangeListener, View.OnKeyListener,
		com.d.a.b_2 {

	// top bar
	private View topBar;
	private View backButton;
	// 编辑区域
	private View editLayout;
	// 搜索框
	EditText searchEdit;
	// 搜索按钮
	private TextView searchButton;
	// 删除按钮
	View deleteButton;
	// Fragment管理器
	private ak fragmentManager;
	// fragment标识
	private String mainTag = "Main";
	private String historyTag = "History";
	private String keywordTag = "Keyword";
	// 商城搜索标识
	private boolean isMallSearch;
	// 搜索记录
	private SharedPreferences recentPrefs;

	private void showKeywordFragment(String keyword) {
		SearchKeywordFragment keywordFragment = (SearchKeywordFragment) fragmentManager
				.a(keywordTag);
		if (keywordFragment == null) {
			keywordFragment = SearchKeywordFragment.newInstance(keyword);
			ba f = fragmentManager
					.a();
			f.a(R.id.act_search_frag, keywordFragment, keywordTag);
			f.a(keywordTag);
			f.a();
		} else {
			keywordFragment.refresh();
		}

		DisplayUtil.hideKeyboard(this);
	}

	private void showMainFragment() {
		SearchMainFragment mainFragment = (SearchMainFragment) fragmentManager
				.a(mainTag);
		mainFragment = mainFragment == null ? SearchMainFragment
				.newInstance(isMallSearch) : mainFragment;
		ba f = fragmentManager
				.a();
		f.a(R.id.act_search_frag, mainFragment, mainTag);
		f.a(mainTag);
		f.a();
	}

	private void showHistoryFragment() {
		SearchHistoryFragment historyFragment = (SearchHistoryFragment) fragmentManager
				.a(historyTag);
		historyFragment = historyFragment == null ? new SearchHistoryFragment()
				: historyFragment;
		ba f = fragmentManager
				.a();
		f.a(R.id.act_search_frag, historyFragment, historyTag);
		f.a(historyTag);
		f.a();
	}

	// 返回栈变化时，平移顶部栏和返回按钮
	@Override
	public void a() {

		float f1, f2;
		Object object;
		long l;

		if (fragmentManager.e() == 1) {
			f1 = DisplayUtil.dp2px(40.5);
			f2 = 0f;
			l = 0;
			object = this;
		} else {
			f1 = 0f;
			f2 = -DisplayUtil.dp2px(48);
			l = 150;
			object = null;
		}

		if (topBar.getTranslationX() == f1
				&& backButton.getTranslationX() == f2) {
			return;
		}

		com.d.a.d animatorSet = new com.d.a.d();
		animatorSet.a(s.a(topBar, "translationX", new float[] { f1 }),
				s.a(backButton, "translationX", new float[] { f2 }));
		animatorSet.a(new OvershootInterpolator());
		if (object != null) {
			animatorSet.a(this);
		}
		animatorSet.a(l);
		animatorSet.a();
	}

	@Override
	public void onViewClick(View view, boolean isFastDoubleClick) {
		switch (view.getId()) {
		case R.id.act_search_back:
			onBackPressed();
			break;
		case R.id.act_search_delete:
			searchEdit.setText(null);
			break;
		case R.id.act_search_btn_search:
			searchEdit.removeTextChangedListener(this);
			DisplayUtil.getHandler().post(new SearchTask(this));
			int count = fragmentManager.e();
			for (int i = 1; i < count; i++) {
				popFragment();
			}
			break;
		}
	}

	@Override
	public void a(com.d.a.a_2 animator) {
		if (fragmentManager.e() == 1) {
			DisplayUtil.hideKeyboard(this);
			editLayout.requestFocus();
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search);

		// top bar
		topBar = findViewById(R.id.act_search_top_bar);
		// 编辑区域
		editLayout = findViewById(R.id.act_search_edit_rl);
		// 搜索框
		searchEdit = (EditText) findViewById(R.id.act_search_edit);
		// 搜索按钮
		searchButton = (TextView) findViewById(R.id.act_search_btn_search);
		// 删除按钮
		deleteButton = findViewById(R.id.act_search_delete);
		// 返回按钮
		backButton = findViewById(R.id.act_search_back);
		searchEdit
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						10) });

		if (DisplayUtil.getSdkVersion() < 19) {
			View blankTopBar = findViewById(R.id.act_search_top_bar_state);
			blankTopBar.setVisibility(View.GONE);
		}
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		topBar.setOnClickListener(this);
		searchEdit.setOnFocusChangeListener(this);
		searchEdit.setOnKeyListener(this);
		searchEdit.addTextChangedListener(this);
	}

	@Override
	public void initData() {

		// 设置SharedPreferences
		recentPrefs = getSharedPreferences("Search_Recently", 0);
		// 设置FragmentManager
		fragmentManager = f();
		// 监听Fragment返回栈变化
		fragmentManager.a(this);
		// 初始值
		if (getIntent() != null) {
			isMallSearch = getIntent().getBooleanExtra("mallkey", false);
		}
		// 显示主要Fragment
		showMainFragment();
	}

	/**
	 * 保存搜索的关键词
	 * 
	 * @param keyword
	 *            需要保存的关键词
	 */
	public void saveHistory(String keyword) {
		if (!recentPrefs.getAll().containsValue(keyword.trim())) {
			int i = recentPrefs.getInt("search_count", 0) + 1;
			recentPrefs.edit().putString("search_recent" + i, keyword)
					.putInt("search_count", i).commit();
			// 更新历史Fragment
			SearchHistoryFragment historyFragment = (SearchHistoryFragment) fragmentManager
					.a(historyTag);
			if (historyFragment != null) {
				historyFragment.refresh();
			}
		}
	}

	public void setKeyword(String keyword) {
		searchEdit.removeTextChangedListener(this);
		searchEdit.setText(keyword);
		searchEdit.setSelection(keyword.length() > 10 ? 10 : keyword.length());
		searchEdit.addTextChangedListener(this);
	}

	public void search() {
		String keyword = searchEdit.getText().toString();
		if (!TextUtils.isEmpty(keyword)) {
			keyword = keyword.trim().replaceAll("\\s", "");
			if (!TextUtils.isEmpty(keyword)) {
				editLayout.requestFocus();
				showKeywordFragment(keyword);
				saveHistory(keyword);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(s.toString())) {
			deleteButton.setVisibility(View.INVISIBLE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
		}

		if (fragmentManager.e() == 3) {
			popFragment();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (fragmentManager.e() == 1) {
				showHistoryFragment();
			}
			if (TextUtils.isEmpty(searchEdit.getText().toString())) {
				deleteButton.setVisibility(View.INVISIBLE);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			search();
			return true;
		}
		return false;
	}

	public void popFragment() {
		int count = fragmentManager.e();
		if (count <= 1) {
			onBackPressed();
		} else {
			ba transaction = fragmentManager.a();
			List<y> fragments = fragmentManager
					.f();
			transaction.a(fragments.get(count - 1));
			fragmentManager.c();
			transaction.a();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void b(com.d.a.a_2 animator) {

	}

	@Override
	public void c(com.d.a.a_2 animator) {

	}

	@Override
	public void d(com.d.a.a_2 animator) {

	}
}
