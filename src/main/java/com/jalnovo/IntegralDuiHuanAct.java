/*
 * Shows an exchange screen: prizes fetched from the prize-list endpoint with Type "2" are listed,
 * and each row carries a button labelled with the prize's score that asks the server to swap
 * points for that prize. initView has to run before initData, since the list callback sets the
 * adapter on the RecyclerView found in findView and the exchange request reads the user that
 * initData loads. Each exchange reply becomes a short toast, and a success also sets result code
 * 101 for the calling screen.
 */
package com.jalnovo;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.JiangPingBean;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.HttpManager.JsonResult;
import com.jalnovo.widget.NormalTopBar;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralDuiHuanAct extends BaseActvity implements OnClickListener {

	private NormalTopBar topBar;
	private RecyclerView rv;
	private LayoutManager layoutManager;
	
	/**
	 * Filled only by the prize-list callback, which then creates the adapter that reads it.
	 */
	private List<JiangPingBean> datas;
	private DuihuanAdapter adapter;
	
	private User currentUser;
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_integral_dui_huan);
		findView();
		setListener();
	}

	@Override
	protected void initData() {
		currentUser = DBManager.newInstance().getCurrentUser();
		getJiangPingDataForNet();
	}
	/**
	 * 获取奖品信息
	 */
	private void getJiangPingDataForNet() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Same endpoint as the raffle screen, told apart only by the Type value sent.
		map.put("Type", "2");
		
		HttpManager.sendPostRequest("http://service.example/api/GetPrizeInfoList", map, new JsonResult() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String jsonStr) {
				Gson gson = new Gson();
				datas = gson.fromJson(jsonStr, new TypeToken<List<JiangPingBean>>() {
				}.getType());
				adapter = new DuihuanAdapter();
				rv.setAdapter(adapter);
			}
		});
	}
	/**
	 * 兑换奖品
	 * @param prizeInfoID
	 */
	private void exchangePrizeForNet(String prizeInfoID) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("AccountID", currentUser.getAccountID());
		map.put("PrizeInfoID", prizeInfoID);
		HttpManager.sendPostRequest("http://service.example/api/ExchangePrize", map, new JsonResult() {
			@Override
			public void onSuccess(String jsonStr) {
				Gson gson = new Gson();
				ResponseBean resp = gson.fromJson(jsonStr, ResponseBean.class);
				String msg;
				// Code is compared as a string with the literal first, so a missing Code falls to
				// the last branch instead of throwing. For example, Code "-1" shows the
				// not-enough-points message and leaves the result unset; only "1" sets result code
				// 101.
				if ("1".equals(resp.Code)) {
					msg = "兑换成功";
					setResult(101);
				}else if ("-1".equals(resp.Code)) {
					msg = "积分不够";
				}else if ("0".equals(resp.Code)) {
					msg = "兑换失败";
				}else {
					msg = "网络状况异常!请重试";
				}
				Toast.makeText(IntegralDuiHuanAct.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back:
			onBackPressed();
			break;

		default:
			break;
		}
		
	}
	
	private void findView() {
		topBar = (NormalTopBar) findViewById(R.id.top_bar);
		topBar.setTitle(R.string.top_title_integral_duihuan);
		topBar.setTitleVisibility(true);
		topBar.setActionImgVisibility(false);
		topBar.setBackVisibility(true);
		rv = (RecyclerView) findViewById(R.id.act_integral_my_dui_huan_recycler);
		layoutManager = new LinearLayoutManager(IntegralDuiHuanAct.this,OrientationHelper.VERTICAL,false);
		rv.setLayoutManager(layoutManager);
	}
	private void setListener() {
		topBar.setOnBackListener(this);
		// The action image is hidden and onClick handles only the back button, so this listener
		// has no effect.
		topBar.setOnActionImgListener(this);
	}
	
	private class DuihuanAdapter extends Adapter<DuiHuanViewHolder>{

		@Override
		public void onBindViewHolder(DuiHuanViewHolder holder, int position) {
			holder.fillData(position);
		}

		@Override
		public DuiHuanViewHolder onCreateViewHolder(ViewGroup recycler,
				int type) {
			return new DuiHuanViewHolder(View.inflate(IntegralDuiHuanAct.this, R.layout.list_item_jiang_pin, null));
		}

		@Override
		public int getItemCount() {
			return datas.size();
		}
		
	}
	
	private class DuiHuanViewHolder extends ViewHolder{

		private ImageView img;
		private TextView name;
		private TextView btnDuihuan;
		
		public DuiHuanViewHolder(View view) {
			super(view);
			img = (ImageView)view.findViewById(R.id.list_item_jiang_pin_img);
			name = (TextView)view.findViewById(R.id.list_item_jiang_pin_name);
			btnDuihuan = (TextView)view.findViewById(R.id.list_item_jiang_pin_btn_duihuan);
			// The exchange button is made visible once when the holder is built; the raffle screen
			// inflates the same row layout but never touches this button.
			btnDuihuan.setVisibility(View.VISIBLE);
			
		}
		
		private void fillData(int position){
			JiangPingBean bean = datas.get(position);
			BitmapManager.display(img, bean.PrizeImagePath);
			name.setText(bean.PrizeName);
			// Example: a Score of 500 gives the label "500积分".
			btnDuihuan.setText(bean.Score+"积分");
			// Copied into a final local so the click listener sends the prize bound to this row;
			// the listener is replaced on every bind, so a recycled holder never keeps an older
			// row's ID.
			final String id = bean.PrizeInfoID;
			btnDuihuan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					exchangePrizeForNet(id);
				}
			});
		}
	}
	@Override
	protected void onResume() {
		 super.onResume();
		 MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
}
