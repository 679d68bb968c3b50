/*
 * Search screen with one text field and a shared container where two fragments are stacked: the
 * recent-search list, shown first, and the keyword-result fragment, pushed on top when a search
 * runs. Enter and the right-hand button (when the field has text) both call searchKeyWord, which
 * stores the typed text and exposes it through getCurrentSearchKeyWord. Recent searches are kept
 * in a preferences file as numbered string entries plus a running count. Back handling uses the
 * fragment back-stack depth to decide between popping and finishing.
 */
package com.jalnovo;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnovo.base.BaseActvity;
import com.jalnovo.fragment.search.SearchHistoryFrag;
import com.jalnovo.fragment.search.SearchKeyWordFrag;
import com.jalnovo.utils.MyUtils;

public class SearchAct extends BaseActvity implements View.OnClickListener,
		View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {
	private EditText edit;
	private TextView clearOrBack;
	private View deleteBtn;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search);
		edit = (EditText) findViewById(R.id.act_search_edit);
		clearOrBack = (TextView) findViewById(R.id.act_search_clear);
		deleteBtn = findViewById(R.id.act_search_delete);
		findViewById(R.id.act_search_back).setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		clearOrBack.setOnClickListener(this);
		edit.setOnFocusChangeListener(this);
		edit.setOnKeyListener(this);
		edit.addTextChangedListener(this);
	}

	private SharedPreferences recentSP;
	private FragmentManager fragManager;
	private String tagFragByKeyword = "Keyword",
			tagFragByHistory = "History";

	@Override
	public void initData() {
		recentSP = getSharedPreferences("Search_Recently", 0);
		fragManager = getSupportFragmentManager();
		// 初始化展示最近搜索历史
		toHistorySearchFrag();
	}

	// 存储最近搜索记录
	public void saveRecentlySearch2Local(String key) {
		// The duplicate check compares the trimmed key against every stored value. With a count of
		// 2, the key is written as "search_recent3" and the count becomes 3.
		if (!recentSP.getAll().containsValue(key.trim())) {
			int count = recentSP.getInt("search_count", 0);
			count += 1;
			recentSP.edit()
					.putString("search_recent" + count, key.trim())
					.putInt("search_count", count).commit();
			
			SearchHistoryFrag historyFrag= (SearchHistoryFrag) fragManager.findFragmentByTag(tagFragByHistory);
			// Only an already attached history fragment is notified; otherwise nothing is
			// refreshed.
			if(historyFrag!=null)
				historyFrag.getRecentlySearchForLocal(3);
		}
	}

	/** 设置选择的历史搜索记录放入到默认输入框，设置输入光标后，自己手动选择触发搜索 */
	public void setText2EditText(String keyword) {
		edit.setText(keyword);
		// This puts the cursor at the end of the chosen text; no search starts until the user
		// confirms.
		edit.setSelection(keyword.length());
		edit.requestFocus();
	}

	// 当前正在搜索的字串
	private String currentSearchKeyWord = null;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String keyStr = s.toString();
		// An empty field turns the button into "cancel" and hides the delete icon; INVISIBLE keeps
		// its layout space.
		if (TextUtils.isEmpty(keyStr)) {
			clearOrBack.setText("取消");
			deleteBtn.setVisibility(View.INVISIBLE);
		} else {
			clearOrBack.setText("搜索");
			deleteBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is handled, so one press does not search twice on key up. Returning
		// true consumes the Enter.
		if (keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			searchKeyWord();
			return true;
		}
		return false;
	}

	public String getCurrentSearchKeyWord() {
		return currentSearchKeyWord;
	}

	// 搜索关键字
	public void searchKeyWord() {
		// 搜索时发现KeyBoard未关闭，调用关闭KeyBoard
		MyUtils.hiddenKeyboard(SearchAct.this);
		String newkey = edit.getText().toString();
		// Empty text keeps the previous keyword and fragment; whitespace-only text is not empty
		// and does search.
		if (!TextUtils.isEmpty(newkey)) {
			currentSearchKeyWord = newkey;
			toKeyWordSearchFrag();
		}
	}

	// 搜索关键字布局fragment
	private void toKeyWordSearchFrag() {
		SearchKeyWordFrag keywordFrag = (SearchKeyWordFrag) fragManager
				.findFragmentByTag(tagFragByKeyword);
		// 判断原始fragment是否存在
		if (keywordFrag == null) {
			keywordFrag = new SearchKeyWordFrag();
			FragmentTransaction ft = fragManager.beginTransaction();
			ft.add(R.id.act_search_frag, keywordFrag, tagFragByKeyword);
			ft.addToBackStack(tagFragByKeyword);
			ft.commit();
		} else {
			keywordFrag.initData();
		}
	}

	// 最近搜索记录布局fragment
	private void toHistorySearchFrag() {
		SearchHistoryFrag historyFrag = (SearchHistoryFrag) fragManager
				.findFragmentByTag(tagFragByHistory);
		// 判断原始fragment是否存在
		if (historyFrag == null) {
			historyFrag = new SearchHistoryFrag();
			FragmentTransaction ft = fragManager.beginTransaction();
			ft.add(R.id.act_search_frag, historyFrag, tagFragByHistory);
			// The history fragment is also on the back stack, so depth is 1 at start and 2 once
			// keyword results are shown.
			ft.addToBackStack(tagFragByHistory);
			ft.commit();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			edit.setHint("");
		} else {
			edit.setHint("单品名、影视名、演员名");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_search_back:
			onBackPressed();
			break;
		case R.id.act_search_delete:
			edit.setText("");
			break;
		case R.id.act_search_clear: // 输入为空时返回最近搜索记录，否则搜索
			if (TextUtils.isEmpty(edit.getText().toString())) {
				// With an empty field, the result fragment is popped only when it is stacked, and
				// the stored keyword is reset.
				if(fragManager.getBackStackEntryCount() == 2){
					fragManager.popBackStack();
					currentSearchKeyWord = null;
				}
			} else {
				searchKeyWord();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 第二界面和其他界面是在一个activity里替换展示,所以需要在单独处理back事件.
		if (fragManager.getBackStackEntryCount() >= 2) {
			fragManager.popBackStack();
		} else {
			finish();
		}
	}
}
