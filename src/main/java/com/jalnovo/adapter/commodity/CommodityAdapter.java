/*
 * Binds a list of commodities into grid cells showing a thumbnail, name and formatted price, and
 * opens the commodity detail page when a cell is tapped. Each bound cell stores its commodity ID
 * as the view tag, and the click handler reads that tag back. The click handler also passes along
 * the detail-page style that was given to the constructor. Both setData and addData redraw the
 * whole list.
 */
package com.jalnovo.adapter.commodity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.CommodityInfo;
import com.jalnovo.manager.BitmapManager;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.widget.view.CartViewListener;

import java.util.List;

/**
 * 商城的商品列表(两列): 图片, 名称, 价格, 点击进入商品详情
 */
public class CommodityAdapter extends RecyclerView.Adapter<CommodityAdapter.CommodityHolder> {
    /**
     * 商品详情页的样式
     */
    private int type;
    /**
     * Held by reference. addData appends into this same list object, so whatever list the caller
     * passes in must accept addAll.
     */
    private List<CommodityInfo> data;
    private CartViewListener cartViewListener;

    public CommodityAdapter(int type, List<CommodityInfo> data) {
        this.type = type;
        this.data = data;
    }

    public void setCartViewListener(CartViewListener cartViewListener) {
        this.cartViewListener = cartViewListener;
    }

    /**
     * This swaps in the caller's list instead of copying it, then redraws every row.
     */
    public void setData(List<CommodityInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * The new items go on the end of the current list. Every row is redrawn, not only the appended
     * range.
     */
    public void addData(List<CommodityInfo> more) {
        data.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public CommodityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommodityHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_commodity, parent, false));
    }

    @Override
    public void onBindViewHolder(CommodityHolder holder, int position) {
        CommodityInfo info = data.get(position);
        // The click handler reads the ID back from this tag and casts it to Integer, so the tag
        // must box to an Integer.
        holder.itemView.setTag(info.CommodityInfoID);
        BitmapManager.loadThumbnail(holder.image, info.ImagePath);
        holder.name.setText(info.CommodityName);
        // The price text depends on both the amount and the item's own currency, which are passed
        // together to MyUtils.formatPrice.
        holder.price.setText(MyUtils.formatPrice(info.Price, info.Currency));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class CommodityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView name;
        TextView price;

        CommodityHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.list_item_commodity_img);
            name = (TextView) itemView.findViewById(R.id.list_item_commodity_name);
            price = (TextView) itemView.findViewById(R.id.list_item_commodity_price);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The cell's context is cast to BaseActvity, so this adapter only works inside such an
            // activity. Any other host context throws ClassCastException on the first tap.
            SkipPageManager.toCommodityDetailAct((BaseActvity) v.getContext(), type, (Integer) v.getTag());
        }
    }
}
