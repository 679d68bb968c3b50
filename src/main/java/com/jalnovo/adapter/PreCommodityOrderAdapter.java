/*
 * Order confirmation list: row 0 is the shipping address, one row per seller order follows, and
 * the last row picks the payment method. The activity pushes data in through setAddress and
 * setOrders, and user choices flow back to it: the address row opens address selection for a
 * result, the pay row reports whether Alipay is chosen, each remark edit is stored locally and
 * sent to the activity, and binding a seller row reports its product sum and postage through
 * updateTotals.
 */
package com.jalnovo.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.activity.AccountLocationAct;
import com.jalnovo.activity.PreCommodityOrderAct;
import com.jalnovo.bean.AccountLocationBean;
import com.jalnovo.bean.CommodityOrderBean;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.utils.MyUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单确认列表: 收货地址, 每个商家的商品、留言和小计, 支付方式
 */
public class PreCommodityOrderAdapter extends RecyclerView.Adapter<PreCommodityOrderAdapter.Holder> {

    private static final int TYPE_ADDRESS = 0;
    private static final int TYPE_ORDER = 1;
    private static final int TYPE_PAY_TYPE = 2;

    private PreCommodityOrderAct act;
    private IWXAPI wxApi;
    /**
     * Starts empty so getItemCount works before setOrders; clear resets it to a fresh empty list.
     */
    private List<CommodityOrderBean> orders = new ArrayList<>();
    private AccountLocationBean address;
    /**
     * Buyer remarks keyed by order index, kept here so text typed in a seller row is restored when
     * that row is rebuilt on rebind.
     */
    private SparseArray<String> remarks = new SparseArray<>();

    public PreCommodityOrderAdapter(PreCommodityOrderAct act, IWXAPI wxApi) {
        this.act = act;
        this.wxApi = wxApi;
    }

    public void setOrders(List<CommodityOrderBean> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    public void setAddress(AccountLocationBean address) {
        this.address = address;
        notifyDataSetChanged();
    }

    public void clear() {
        orders = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The address row and pay row bracket the orders, so an empty order list still yields 2
        // rows.
        return orders.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 orders, position 0 is the address, 1 and 2 are orders, 3 is the pay row; with
        // none, position 1 is the pay row, since orders.size() + 1 is checked before falling to
        // the order case.
        return position == 0 ? TYPE_ADDRESS : position == orders.size() + 1 ? TYPE_PAY_TYPE : TYPE_ORDER;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ADDRESS) {
            view = View.inflate(act, R.layout.layout_order_location_for_detail, null);
        } else if (viewType == TYPE_PAY_TYPE) {
            view = View.inflate(act, R.layout.list_item_order_pre_paytype, null);
        } else {
            // Seller rows start as an empty vertical LinearLayout that bindOrder fills on each
            // bind.
            LinearLayout layout = new LinearLayout(act);
            layout.setOrientation(LinearLayout.VERTICAL);
            view = layout;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_ADDRESS) {
            bindAddress(holder.itemView);
        } else if (type == TYPE_PAY_TYPE) {
            // The WeChat option is shown only when the WeChat app is installed.
            holder.itemView.findViewById(R.id.list_item_order_pre_paytype_weixin).setVisibility(wxApi.isWXAppInstalled() ? View.VISIBLE : View.GONE);
            ((RadioGroup) holder.itemView).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // true for the Alipay button, false for any other checked id such as WeChat.
                    act.setPayMode(checkedId == R.id.list_item_order_pre_paytype_alipay);
                }
            });
        } else {
            // Minus one for the address row, so position 1 binds order 0.
            bindOrder((LinearLayout) holder.itemView, position - 1);
        }
    }

    /**
     * 收货地址, 点击后选择地址
     */
    private void bindAddress(View view) {
        TextView addressee = (TextView) view.findViewById(R.id.layout_order_location_for_detail_tv_addressee);
        TextView mobil = (TextView) view.findViewById(R.id.layout_order_location_for_detail_tv_mobil);
        TextView detail = (TextView) view.findViewById(R.id.layout_order_location_for_detail_tv_address);
        // With no address the row shows a prompt and empty phone and address, and stays clickable
        // so one can be added.
        if (address == null) {
            addressee.setText("请添加收货地址");
            mobil.setText("");
            detail.setText("");
        } else {
            addressee.setText("收件人:" + address.Addressee);
            mobil.setText(address.Mobil);
            detail.setText("收件地址:" + address.Area + " " + address.AddressDetail);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, AccountLocationAct.class);
                // The current address, possibly null, goes to the selection screen; request code 1
                // identifies its result.
                intent.putExtra("POSTADDRID", address);
                act.startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 一个商家的商品、留言、运费和小计
     */
    private void bindOrder(LinearLayout layout, final int index) {
        CommodityOrderBean order = orders.get(index);
        // Cleared first because a recycled row still holds the previous seller's views.
        layout.removeAllViews();
        View header = View.inflate(act, R.layout.list_item_shopping_car, null);
        ((TextView) header.findViewById(R.id.list_item_shopping_car_tv_sale_name)).setText(order.CompanyName);
        layout.addView(header);
        for (CommodityOrderBean.BuyCommodity commodity : order.buycommodityListList) {
            View item = View.inflate(act, R.layout.list_item_shopping_car_detail, null);
            BitmapManager.display(item.findViewById(R.id.list_item_shopping_car_detail_iv_commodity_icon), commodity.imagePath);
            ((TextView) item.findViewById(R.id.list_item_shopping_car_detail_tv_commodity_name)).setText(commodity.commodityName);
            ((TextView) item.findViewById(R.id.list_item_shopping_car_detail_tv_commodity_unitprice)).setText(MyUtils.formatPrice(commodity.UnitPrice, commodity.Currency));
            ((TextView) item.findViewById(R.id.list_item_shopping_car_detail_tv_commodity_quantity)).setText("x" + commodity.Quantity);
            layout.addView(item);
        }
        View message = View.inflate(act, R.layout.list_item_order_detail_message, null);
        EditText remark = (EditText) message.findViewById(R.id.list_item_order_detail_message_tv_buyermessage);
        remark.setEnabled(true);
        // Text is restored before the watcher is attached, so this setText does not write back to
        // remarks or the activity.
        remark.setText(remarks.get(index));
        remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is saved both locally, for rebinds, and on the activity under the same
                // order index.
                remarks.put(index, s.toString());
                act.setRemark(index, s.toString());
            }
        });
        // Null postage counts as zero: a product sum of 100 gives a subtotal of 100, while postage
        // 12 would make it 112.
        double postCost = order.Postcost == null ? 0.0 : order.Postcost;
        ((TextView) message.findViewById(R.id.list_item_order_detail_message_tv_postcost_inCurrency)).setText(MyUtils.formatPrice(postCost, "人民币"));
        ((TextView) message.findViewById(R.id.list_item_order_detail_message_tv_sumprice_inCurrency)).setText(MyUtils.formatPrice(order.ProductSumPrice + postCost, "人民币"));
        layout.addView(message);
        // Runs on each bind of this row, so the activity receives this seller's figures again
        // whenever the row is rebound.
        act.updateTotals(order.SaleAccountID, order.ProductSumPrice, postCost);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
