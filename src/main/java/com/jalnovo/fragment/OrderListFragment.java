/*
 * Shows one account's orders filtered by a state taken from the fragment arguments, and opens an
 * order's detail when a row is tapped. loadOrders posts the account ID and state, replaces the
 * whole orders list with the parsed reply and refreshes the adapter. Meanwhile the
 * DataLoadingWaiter shows loading, an empty-list message or retry. OrderAdapter reads the shared
 * orders field on each bind, so replacing the list and calling notifyDataSetChanged is all a
 * refresh needs. Returning from the detail screen loads the list again.
 */
package com.jalnovo.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.R;
import com.jalnovo.activity.OrderPayDetailByIDAct;
import com.jalnovo.base.BaseFragment;
import com.jalnovo.bean.OrderDetailBean;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.DataLoadingWaiter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一种状态的订单列表(参数POSITION: 0全部, 1待付款, 2待发货, 3待收货), 点击订单打开订单详情
 */
public class OrderListFragment extends BaseFragment implements View.OnClickListener {

	private DataLoadingWaiter loadingWaiter;
	/**
	 * Reassigned, not appended to, on each successful load; the adapter reads this field directly,
	 * so it always shows the latest reply.
	 */
	private List<OrderDetailBean> orders = new ArrayList<OrderDetailBean>();
	private OrderAdapter adapter = new OrderAdapter();

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.frag_order_list, null);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.frag_order_list_rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		loadingWaiter = (DataLoadingWaiter) view.findViewById(R.id.frag_order_list_data_loading_wait);
		return view;
	}

	@Override
	public void initData() {
		loadOrders();
	}

	private void loadOrders() {
		loadingWaiter.showLoading();
		Map<String, Object> params = new HashMap<String, Object>();
		// Both arguments are read with getString, so the caller must store "userid" and "POSITION"
		// as strings or null is sent.
		params.put("AccountID", getArguments().getString("userid"));
		params.put("State", getArguments().getString("POSITION"));
		HttpManager.post("http://service.shop.example/api/GetUserOrderList", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Replacing the field drops the previous results, so a reload after returning from
				// detail shows only what the server now returns.
				orders = new Gson().fromJson(responseInfo.result, new TypeToken<List<OrderDetailBean>>() {
				}.getType());
				if (orders.size() == 0) {
					loadingWaiter.showMessage("您暂时没有相关订单");
				} else {
					loadingWaiter.hideLoading();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(msg);
				loadingWaiter.showRetry();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each row's tag holds its order, set in onBindViewHolder just before the listener is
		// attached.
		OrderDetailBean order = (OrderDetailBean) v.getTag();
		Intent intent = new Intent(activity, OrderPayDetailByIDAct.class);
		intent.putExtra("ORDERDID", order.OrderID + "");
		// Request code 1; onActivityResult reloads for any code and any result, including a
		// cancelled return.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从订单详情返回(订单可能已取消、删除或确认收货)后重新加载
		loadOrders();
	}

	private class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public int getItemCount() {
			return orders.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated without a parent, so full-width layout params are set explicitly.
			View view = View.inflate(activity, R.layout.list_item_order, null);
			view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new RecyclerView.ViewHolder(view) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			OrderDetailBean order = orders.get(position);
			View view = holder.itemView;
			((TextView) view.findViewById(R.id.list_item_order_tv_company)).setText(order.CompanyName);
			// StateName may hold several comma-separated states, and only the last one is shown;
			// for example "a,b,c" shows "c".
			String[] state = order.StateName.split(",");
			((TextView) view.findViewById(R.id.list_item_order_tv_state)).setText(state[state.length - 1]);
			((TextView) view.findViewById(R.id.list_item_order_tv_sum)).setText("合计：" + MyUtils.formatPrice(order.SumPrice, "人民币"));
			LinearLayout commodities = (LinearLayout) view.findViewById(R.id.list_item_order_ll_commodity);
			// A recycled row still holds the previous order's item views, so they are removed
			// before this order's lines are added.
			commodities.removeAllViews();
			for (OrderDetailBean.OrderTetailEntity entity : order.OrderTetail) {
				View item = View.inflate(activity, R.layout.list_item_shopping_car_detail, null);
				BitmapManager.display(item.findViewById(R.id.list_item_shopping_car_detail_iv_commodity_icon), entity.ImagePath);
				((TextView) item.findViewById(R.id.list_item_shopping_car_detail_tv_commodity_name)).setText(entity.CommodityName);
				((TextView) item.findViewById(R.id.list_item_shopping_car_detail_tv_commodity_unitprice)).setText(MyUtils.formatPrice(entity.UnitPrice, "人民币"));
				((TextView) item.findViewById(R.id.list_item_shopping_car_detail_tv_commodity_quantity)).setText("x" + entity.Quantity);
				commodities.addView(item);
			}
			view.setTag(order);
			// The fragment handles the click, reading back the tag set on the line above.
			view.setOnClickListener(OrderListFragment.this);
		}
	}
}
