/*
 * Shows a raffle screen: a vertical list of prizes fetched from the prize-list endpoint with Type
 * "1", plus a button that asks the server to run a draw for the current user. initView has to run
 * before initData, because the prize callback sets its adapter on the RecyclerView found in
 * findView. The draw request also reads the user that initData loads. The draw reply picks a type
 * for one shared IntegralResultDialog, which is reused across draws and closed in onDestroy.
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
import com.jalnovo.dialog.IntegralResultDialog;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.HttpManager.JsonResult;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.NormalTopBar;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralChouJiangAct extends BaseActvity implements OnClickListener {

	private NormalTopBar topBar;
	private RecyclerView rv;
	private LayoutManager layoutManager;
	private View btnChoujiang;
	
	/**
	 * Prize list parsed from the prize-list reply; it stays null until that reply arrives, which
	 * is why the adapter is only created inside the callback.
	 */
	private List<JiangPingBean> datas;
	private ChoujiangAdapter adapter;
	
	private User currentUser;
	/**
	 * Created on the first draw result and then reused; onDestroy dismisses it and clears the
	 * reference.
	 */
	private IntegralResultDialog irDialog;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_integral_chou_jiang);
		findView();
		setListener();
	}

	@Override
	protected void initData() {
		currentUser = DBManager.newInstance().getCurrentUser();
		getJiangPingDataForNet();
	}
	/**
	 * 抽奖
	 */
	private void chouJiangForNet() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("AccountID", currentUser.getAccountID());
		
		HttpManager.sendPostRequest("http://service.example/api/GetUserRaffle", map, new JsonResult() {
			
			@Override
			public void onSuccess(String jsonStr) {
				Gson gson = new Gson();
				ResponseBean bean = gson.fromJson(jsonStr, ResponseBean.class);
				// Flag picks the outcome: 1 and 0 both set result code 101 for the caller and show
				// the dialog with that type. -1 shows the dialog without setting a result, and any
				// other value only shows a network-error toast.
				if (bean.Flag==1) {
					setResult(101);
					showIntegralResultDialog(1);
				}else if (bean.Flag==0) {
					setResult(101);
					showIntegralResultDialog(0);
				}
				else if (bean.Flag==-1) {
					showIntegralResultDialog(-1);
				}else {
					Toast.makeText(IntegralChouJiangAct.this, "网络异常!请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 获取奖品信息
	 */
	private void getJiangPingDataForNet() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Type", "1");
		
		HttpManager.sendPostRequest("http://service.example/api/GetPrizeInfoList", map, new JsonResult() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String jsonStr) {
				Gson gson = new Gson();
				// The TypeToken keeps the element type JiangPingBean so Gson builds beans rather
				// than generic maps.
				datas = gson.fromJson(jsonStr, new TypeToken<List<JiangPingBean>>() {
				}.getType());
				// A new adapter is made per reply so getItemCount reads the list assigned on the
				// line above.
				adapter = new ChoujiangAdapter();
				rv.setAdapter(adapter);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_integral_my_chou_jiang:
			chouJiangForNet();
			break;
		case R.id.top_bar_back:
			onBackPressed();
			break;

		default:
			break;
		}
		
	}
	/**
	 * If the dialog is already visible the new type is dropped; otherwise the existing instance is
	 * switched with setCurrentType, so the constructor's type matters only at first creation.
	 */
	private void showIntegralResultDialog(int type) {
		if (irDialog==null) {
			irDialog = new IntegralResultDialog(this, type);
		}
		if (!irDialog.isShowing()) {
			irDialog.setCurrentType(type);
			irDialog.show();
		}
	}

	//销毁积分抽奖返回弹窗
	private void dismissIntegralResultDialog() {
		if (irDialog!=null) {
			if (irDialog.isShowing()) {
				irDialog.dismiss();
			}
			irDialog = null;
		}
	}
	@Override
	protected void onDestroy() {
		dismissIntegralResultDialog();
		super.onDestroy();
	}
	
	private void findView() {
		// On SDK levels below 19 the top area is pulled up by 20 dp through a negative top
		// padding.
		if (MyUtils.getBuildSdkVersion() < 19) {
			findViewById(R.id.act_integral_chou_jiang_top).setPadding(0, -MyUtils.dip2px(20), 0, 0);
		}
		topBar = (NormalTopBar) findViewById(R.id.top_bar);
		topBar.setContentBackgroundResource(MyUtils.getColor(android.R.color.transparent));
		topBar.setTitle(R.string.top_title_integral_choujiang);
		topBar.setTitleVisibility(true);
		topBar.setActionImgVisibility(false);
		topBar.setBackVisibility(true);
		btnChoujiang = findViewById(R.id.act_integral_my_chou_jiang);
		rv = (RecyclerView) findViewById(R.id.act_integral_my_chou_jiang_recycler);
		layoutManager = new LinearLayoutManager(IntegralChouJiangAct.this,OrientationHelper.VERTICAL,false);
		rv.setLayoutManager(layoutManager);
	}
	private void setListener() {
		topBar.setOnBackListener(this);
		// The action image is hidden in findView and onClick has no case for it, so its clicks
		// fall through to default.
		topBar.setOnActionImgListener(this);
		btnChoujiang.setOnClickListener(this);
	}
	
	/**
	 * Rows map one-to-one onto datas: position n shows datas.get(n).
	 */
	private class ChoujiangAdapter extends Adapter<ChouJiangViewHolder>{

		@Override
		public void onBindViewHolder(ChouJiangViewHolder holder, int position) {
			holder.fillData(position);
		}

		@Override
		public ChouJiangViewHolder onCreateViewHolder(ViewGroup recycler,
				int type) {
			return new ChouJiangViewHolder(View.inflate(IntegralChouJiangAct.this, R.layout.list_item_jiang_pin, null));
		}

		@Override
		public int getItemCount() {
			return datas.size();
		}
		
	}
	
	private class ChouJiangViewHolder extends ViewHolder{

		private ImageView img;
		private TextView name;
		
		public ChouJiangViewHolder(View view) {
			super(view);
			img = (ImageView)view.findViewById(R.id.list_item_jiang_pin_img);
			name = (TextView)view.findViewById(R.id.list_item_jiang_pin_name);
		}
		
		private void fillData(int position){
			JiangPingBean bean = datas.get(position);
			BitmapManager.display(img, bean.PrizeImagePath);
			name.setText(bean.PrizeName);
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
