/*
 * Shows the current user's score and opens IntegralChouJiangAct, IntegralDuiHuanAct and
 * MyJiangPinAct. initView wires the top bar's back view and three buttons to this activity's
 * onClick. initData loads the current user from the local database and then requests the score, so
 * currentUser is set before any request. The first two screens are started for a result, and a
 * RESULT_SCORE_CHANGED result sends the score request again to refresh the number on screen.
 */
package com.jalnovo;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.UserScoreAndLevel;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.HttpManager.JsonResult;
import com.jalnovo.widget.NormalTopBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的积分:显示当前用户的积分,进入积分抽奖、积分兑换和我的奖品
 */
public class MyIntegralAct extends BaseActvity implements View.OnClickListener {

	/**
	 * 抽奖和兑换页面在积分变化时返回的结果码
	 */
	private static final int RESULT_SCORE_CHANGED = 101;
	/**
	 * Shared by both screens opened for a result; onActivityResult checks only the result code,
	 * not this request code.
	 */
	private static final int REQUEST_INTEGRAL = 1;

	private NormalTopBar topBar;
	private TextView tvScore;
	/**
	 * Read once in initData; getUserScoreForNet dereferences it, so it must be non-null before any
	 * score request.
	 */
	private User currentUser;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_integral);
		topBar = (NormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle("我的积分");
		topBar.setTitleVisibility(true);
		topBar.setActionImgVisibility(false);
		topBar.setBackVisibility(true);
		// Clicks on the back view reach onClick, which matches them by R.id.top_bar_back.
		topBar.setOnBackListener(this);
		tvScore = (TextView) findViewById(R.id.act_my_integral_score);
		findViewById(R.id.act_my_integral_chou_jiang).setOnClickListener(this);
		findViewById(R.id.act_my_integral_dui_huan).setOnClickListener(this);
		findViewById(R.id.act_my_integral_jiang_pin).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		currentUser = DBManager.newInstance().getCurrentUser();
		getUserScoreForNet();
	}

	/**
	 * 获取当前用户的积分
	 */
	private void getUserScoreForNet() {
		// The same account id is sent under both the UserID and AccountID keys.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", currentUser.getAccountID());
		params.put("AccountID", currentUser.getAccountID());
		HttpManager.sendPostRequest("http://service.app.example/api/GetUserInfoNew", params, new JsonResult() {

			@Override
			public void onSuccess(String jsonStr) {
				// Gson returns null for empty input, and the guard then leaves the previous score
				// on screen.
				UserScoreAndLevel bean = new Gson().fromJson(jsonStr, UserScoreAndLevel.class);
				if (bean != null) {
					// String.valueOf makes sure a numeric score is shown as text and not looked up
					// as a string resource id.
					tvScore.setText(String.valueOf(bean.Score));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			onBackPressed();
			break;
		case R.id.act_my_integral_chou_jiang:
			startActivityForResult(new Intent(this, IntegralChouJiangAct.class), REQUEST_INTEGRAL);
			break;
		case R.id.act_my_integral_dui_huan:
			startActivityForResult(new Intent(this, IntegralDuiHuanAct.class), REQUEST_INTEGRAL);
			break;
		case R.id.act_my_integral_jiang_pin:
			// Opened without a result, so returning from this screen never refreshes the score.
			startActivity(new Intent(this, MyJiangPinAct.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 抽奖或兑换之后积分有变化,重新获取
		if (resultCode == RESULT_SCORE_CHANGED) {
			getUserScoreForNet();
		}
		// Every result, including other codes, still goes to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
