/*
 * RecyclerView adapter for the shipping address list, with one row per address plus a trailing add
 * row. Each row carries its position as a tag and each edit button carries its bean, and the
 * single onClick tells them apart by tag type: an address row marks that address default and
 * finishes the activity with the selection, while the edit button or the add row opens the address
 * editor for a result.
 */
package com.jalnovo.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.activity.AccountLocationAct;
import com.jalnovo.activity.EditAccountLocationAct;
import com.jalnovo.bean.AccountLocationBean;

import java.util.List;

/**
 * 收货地址列表: 点击地址即选用, "编辑"修改地址, 最后一项新增地址
 */
public class AccountLocationAdapter extends RecyclerView.Adapter<AccountLocationAdapter.Holder> implements View.OnClickListener {

    private static final int TYPE_LOCATION = 0;
    private static final int TYPE_ADD = 1;

    private AccountLocationAct act;
    private List<AccountLocationBean> locations;
    /**
     * Index of the address shown as selected; -1 selects none.
     */
    private int defaultPosition = -1;

    public AccountLocationAdapter(AccountLocationAct act, List<AccountLocationBean> locations) {
        this.act = act;
        this.locations = locations;
    }

    public void setData(List<AccountLocationBean> locations, int defaultIndex) {
        this.locations = locations;
        this.defaultPosition = defaultIndex;
        notifyDataSetChanged();
    }

    /**
     * Sets IsDefault on only the given index and clears it on every other; with 3 addresses and
     * position 1 the flags become false, true, false, and -1 clears all.
     */
    public void setDefaultPosition(int position) {
        defaultPosition = position;
        for (int i = 0; i < locations.size(); i++) {
            locations.get(i).IsDefault = i == position;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One more than the address count for the add row, so an empty list still shows one row.
        return locations.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < locations.size() ? TYPE_LOCATION : TYPE_ADD;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(act, viewType == TYPE_LOCATION ? R.layout.list_item_account_location : R.layout.list_item_location, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        View view = holder.itemView;
        // The position tag is read back in onClick to tell an address row from the add row.
        view.setTag(position);
        view.setOnClickListener(this);
        if (getItemViewType(position) == TYPE_ADD) {
            ((TextView) view.findViewById(R.id.list_item_tv)).setText("新增收货地址");
            return;
        }
        AccountLocationBean bean = locations.get(position);
        ((TextView) view.findViewById(R.id.list_item_account_location_tv_name)).setText(bean.Addressee);
        ((TextView) view.findViewById(R.id.list_item_account_location_tv_mobil)).setText(bean.Mobil);
        ((TextView) view.findViewById(R.id.list_item_account_location_tv_address)).setText(bean.Area + " " + bean.AddressDetail);
        view.findViewById(R.id.list_item_account_location_iv_default).setSelected(position == defaultPosition);
        View edit = view.findViewById(R.id.list_item_account_location_tv_edit);
        // The bean tag lets onClick open the editor for this address; the edit view's own listener
        // takes its clicks instead of the row's.
        edit.setTag(bean);
        edit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(act, EditAccountLocationAct.class);
        if (v.getTag() instanceof AccountLocationBean) {
            intent.putExtra("LOCATIONBEAN", (AccountLocationBean) v.getTag());
        } else if ((Integer) v.getTag() < locations.size()) {
            setDefaultPosition((Integer) v.getTag());
            act.finishWithSelection();
            return;
        }
        // Request code 2 identifies the editor's result for the address activity.
        act.startActivityForResult(intent, 2);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
