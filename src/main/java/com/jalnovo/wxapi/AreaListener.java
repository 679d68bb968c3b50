/*
 * Adapts NewLocationAct's area list to a RecyclerView and handles taps on its rows. At province
 * level (act.level 1) an extra first row shows the current location, so list positions shift by
 * one. Tapping that row returns its province and city. Tapping a province stores it in the result
 * intent and then either finishes, when its MapInfoID is in act.areaIds, or asks the activity to
 * load its cities; tapping a city stores it and finishes.
 */
package com.jalnovo.wxapi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.bean.LocationBean;

/**
 * 地区列表: 省级列表的第一项为当前定位; 选中省(直辖市直接返回)后加载其城市, 选中城市后返回
 */
class AreaListener extends RecyclerView.Adapter<AreaListener.AreaHolder> implements View.OnClickListener {

    private static final int TYPE_LOCATION = 1;

    private NewLocationAct act;

    AreaListener(NewLocationAct act) {
        this.act = act;
    }

    /**
     * 定位结果变化时刷新该项
     */
    void onAreaChanged(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // Example: 34 provinces at level 1 give 35 rows, while at city level the count equals the
        // list size.
        return act.locations.size() + (act.level == 1 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return act.level == 1 && position == 0 ? TYPE_LOCATION : 0;
    }

    @Override
    public AreaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(act, viewType == TYPE_LOCATION ? R.layout.list_item_location_current_location : R.layout.list_item_location, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AreaHolder(view);
    }

    @Override
    public void onBindViewHolder(AreaHolder holder, int position) {
        TextView text = (TextView) holder.itemView.findViewById(R.id.list_item_tv);
        if (getItemViewType(position) == TYPE_LOCATION) {
            // Until a location is known, the row is left unbound and gets no click listener;
            // onAreaChanged rebinds it later.
            if (act.location != null) {
                text.setText(act.location.getProvince() + "  " + act.location.getCity() + "  " + act.location.getDistrict());
                // A null tag is how onClick tells the location row apart from area rows.
                holder.itemView.setTag(null);
                holder.itemView.setOnClickListener(this);
            }
            return;
        }
        // At level 1, row 1 maps to locations[0] because row 0 is the location row.
        LocationBean bean = act.locations.get(act.level == 1 ? position - 1 : position);
        text.setText(bean.OBJ_NAME);
        holder.itemView.setTag(bean);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The result is set before the branch, so each path that finishes returns code 154 with
        // whatever extras mIntent then holds.
        act.setResult(154, act.mIntent);
        LocationBean bean = (LocationBean) v.getTag();
        if (bean == null) {
            act.mIntent.putExtra("provice", act.location.getProvince());
            act.mIntent.putExtra("city", act.location.getCity());
            act.finish();
        } else if (act.level == 1) {
            act.mIntent.putExtra("provice", bean.OBJ_NAME);
            if (act.areaIds.contains(bean.MapInfoID)) {
                act.finish();
            } else {
                act.loadAreas(2, bean.OBJ_NAME);
            }
        } else {
            act.mIntent.putExtra("city", bean.OBJ_NAME);
            act.finish();
        }
    }

    static class AreaHolder extends RecyclerView.ViewHolder {
        AreaHolder(View itemView) {
            super(itemView);
        }
    }
}
