/*
 * Logistics list for an order: row 0 shows the carrier, waybill number and state from the bean,
 * and every later row shows one tracking record from DataList.
 */
package com.jalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.bean.LogisticsOfOrderBean;

/**
 * 物流信息: 第一项为快递公司、运单号和状态, 其后为各条物流记录
 */
public class LogisticsOfOrderAdapter extends RecyclerView.Adapter<LogisticsOfOrderAdapter.Holder> {

    private Context context;
    private LogisticsOfOrderBean bean;

    public LogisticsOfOrderAdapter(Context context, LogisticsOfOrderBean bean) {
        this.context = context;
        this.bean = bean;
    }

    /**
     * Only swaps the bean; getItemCount and binding read the new one on their next call.
     */
    public void setData(LogisticsOfOrderBean bean) {
        this.bean = bean;
    }

    @Override
    public int getItemCount() {
        // No bean gives no rows; a bean with null DataList still gives the summary row. With 3
        // records the count is 4.
        return bean == null ? 0 : 1 + (bean.DataList == null ? 0 : bean.DataList.size());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.list_item_logistics_of_order, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (position == 0) {
            holder.content.setText(bean.CompanyName + "  运单号：" + bean.ExpressNo);
            holder.time.setText(bean.State);
        } else {
            // Shifted by one for the summary row, so position 2 shows DataList entry 1.
            LogisticsOfOrderBean.DataListEntity entity = bean.DataList.get(position - 1);
            holder.content.setText(entity.Location + "  " + entity.WayofLine);
            // A T between date and time in StartTime is shown as a space.
            holder.time.setText(entity.StartTime.replace("T", " "));
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView content;
        TextView time;

        Holder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.list_item_logistics_of_order_tv_content);
            time = (TextView) itemView.findViewById(R.id.list_item_logistics_of_order_tv_time);
        }
    }
}
