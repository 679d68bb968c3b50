/*
 * Shopping cart list with one row per seller and, when any exist, a final row of invalid items.
 * Each row is a LinearLayout rebuilt on every bind: a header, then one view per item. Clicks on
 * the seller header, an item, or its minus and plus buttons all go to a single onClick, which
 * finds the bean through the view's tag, changes selection or quantity on the beans themselves,
 * redraws all rows and then notifies the listener.
 */
package com.jalnovo.adapter.cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.bean.ShoppingCarBean;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车列表: 每个商家一项(商家名和其商品), 最后一项为失效商品.
 * 结算模式(2)可选择商品, 编辑模式(1)还可修改数量
 */
public class ShoppingCarAdapter extends RecyclerView.Adapter<ShoppingCarAdapter.GroupHolder> implements View.OnClickListener {

    /**
     * 选择商品或修改数量后通知
     */
    public interface ItemClickListener {
        void onItemClick(View view);
    }

    private Context context;
    private List<ShoppingCarBean> data = new ArrayList<>();
    private List<ShoppingCarBean.CastListEntity> invalidData = new ArrayList<>();
    /**
     * 1 shows quantity controls on items; 2 forbids selecting items whose quantity exceeds stock;
     * other values do neither.
     */
    private int editMode;
    private ItemClickListener listener;

    public ShoppingCarAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ShoppingCarBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setInvalidData(List<ShoppingCarBean.CastListEntity> invalidData) {
        this.invalidData = invalidData;
        notifyDataSetChanged();
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // 3 sellers and 2 invalid items give 4 rows, the last at position 3; with no invalid items
        // only the 3 seller rows exist.
        return data.size() + (invalidData.size() > 0 ? 1 : 0);
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GroupHolder(layout);
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        LinearLayout layout = (LinearLayout) holder.itemView;
        // Cleared first because a recycled row still holds the previous group's item views.
        layout.removeAllViews();
        View header = View.inflate(context, R.layout.list_item_shopping_car, null);
        TextView name = (TextView) header.findViewById(R.id.list_item_shopping_car_tv_sale_name);
        layout.addView(header);
        if (position < data.size()) {
            ShoppingCarBean bean = data.get(position);
            name.setText(bean.CompanyName);
            ImageView select = (ImageView) header.findViewById(R.id.list_item_shopping_car_iv_select);
            select.setVisibility(View.VISIBLE);
            // The header looks selected only when every item is selected; a seller with no items
            // counts as all selected.
            select.setSelected(isAllSelected(bean));
            // Tagged with the seller bean so onClick treats a header click as select-all or
            // deselect-all.
            header.setTag(bean);
            header.setOnClickListener(this);
            for (ShoppingCarBean.CastListEntity item : bean.castList) {
                layout.addView(createItemView(item, true));
            }
        } else {
            name.setText("失效商品");
            for (ShoppingCarBean.CastListEntity item : invalidData) {
                layout.addView(createItemView(item, false));
            }
        }
    }

    private View createItemView(ShoppingCarBean.CastListEntity item, boolean valid) {
        View view = View.inflate(context, R.layout.list_item_shopping_car_detail, null);
        BitmapManager.display(view.findViewById(R.id.list_item_shopping_car_detail_iv_commodity_icon), item.ImagePath);
        ((TextView) view.findViewById(R.id.list_item_shopping_car_detail_tv_commodity_name)).setText(item.CommodityInfoName);
        ((TextView) view.findViewById(R.id.list_item_shopping_car_detail_tv_commodity_unitprice)).setText(MyUtils.formatPrice(item.UnitPrice, "人民币"));
        ((TextView) view.findViewById(R.id.list_item_shopping_car_detail_tv_commodity_quantity)).setText("x" + item.Quantity);
        // Invalid items get an expired label and no tag or listener, so they cannot be selected or
        // changed.
        if (!valid) {
            TextView state = (TextView) view.findViewById(R.id.list_item_shopping_car_detail_tv_commodity_refundstate);
            state.setVisibility(View.VISIBLE);
            state.setText("已失效");
            return view;
        }
        ImageView select = (ImageView) view.findViewById(R.id.list_item_shopping_car_detail_iv_select);
        select.setVisibility(View.VISIBLE);
        // A null isSelect is treated as not selected.
        select.setSelected(Boolean.TRUE.equals(item.isSelect));
        view.setTag(item);
        view.setOnClickListener(this);
        if (editMode == 1) {
            view.findViewById(R.id.list_item_shopping_car_detail_ll_count).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.list_item_shopping_car_detail_tv_count)).setText(item.Quantity + "");
            View minus = view.findViewById(R.id.list_item_shopping_car_detail_tv_minus);
            View plus = view.findViewById(R.id.list_item_shopping_car_detail_tv_plus);
            // Minus and plus carry the same item tag as the row; onClick tells them apart by view
            // id.
            minus.setTag(item);
            plus.setTag(item);
            minus.setOnClickListener(this);
            plus.setOnClickListener(this);
        }
        return view;
    }

    private boolean isAllSelected(ShoppingCarBean bean) {
        for (ShoppingCarBean.CastListEntity item : bean.castList) {
            if (!Boolean.TRUE.equals(item.isSelect)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 结算模式下库存不足的商品不能选择
     */
    private void select(ShoppingCarBean.CastListEntity item, boolean selected) {
        // A null stock counts as 0, so in mode 2 any item with a positive quantity and no stock
        // value cannot be selected.
        int stock = item.StockQuantity == null ? 0 : item.StockQuantity;
        // In mode 2, quantity 5 with stock 3 stays unselected even when selected is true; in other
        // modes stock is ignored.
        item.isSelect = selected && !(editMode == 2 && item.Quantity > stock);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof ShoppingCarBean) {
            ShoppingCarBean bean = (ShoppingCarBean) v.getTag();
            // If all items were already selected the click deselects them all; otherwise it tries
            // to select all, subject to the stock rule.
            boolean selectAll = !isAllSelected(bean);
            for (ShoppingCarBean.CastListEntity item : bean.castList) {
                select(item, selectAll);
            }
        } else {
            ShoppingCarBean.CastListEntity item = (ShoppingCarBean.CastListEntity) v.getTag();
            switch (v.getId()) {
                case R.id.list_item_shopping_car_detail_tv_minus:
                    // Quantity never drops below 1 here.
                    if (item.Quantity > 1) {
                        item.Quantity = item.Quantity - 1;
                    }
                    break;
                case R.id.list_item_shopping_car_detail_tv_plus:
                    // Increases only up to the known stock; a null stock blocks any increase.
                    if (item.StockQuantity != null && item.Quantity < item.StockQuantity) {
                        item.Quantity = item.Quantity + 1;
                    }
                    break;
                default:
                    // A click on the row itself toggles that item's selection, still subject to
                    // the stock rule.
                    select(item, !Boolean.TRUE.equals(item.isSelect));
                    break;
            }
        }
        // Redraws all rows because the header's all-selected state depends on its items.
        notifyDataSetChanged();
        // The listener is optional and is called after the redraw with the clicked view.
        if (listener != null) {
            listener.onItemClick(v);
        }
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        GroupHolder(View itemView) {
            super(itemView);
        }
    }
}
