/*
 * Feeds a RecyclerView of topic-circle tiles followed by one trailing tile that leads to the full
 * circle list, binding both kinds through RecreationViewHolder.
 */
package com.jalnovo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.TopicCircleBean;

import java.util.List;

public class RecreationTopAdapter extends RecyclerView.Adapter<RecreationViewHolder> {
    /**
     * View type of the trailing tile; every other position uses the superclass's default type.
     */
    public static final int moreItem = 8;
    private BaseActvity act;
    private List<TopicCircleBean> datas;

    public RecreationTopAdapter(BaseActvity act, List<TopicCircleBean> datas) {
        this.act = act;
        this.datas = datas;
    }

    @Override
    public void onBindViewHolder(RecreationViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        if(itemType == moreItem) {
            // The trailing tile is only set up when the first topic's IsMore is 1; with no topics
            // the count is 1 and that lone tile is left as inflated.
            if(!datas.isEmpty() && datas.get(0).IsMore == 1) {
                holder.showMoreBtn();
            }
        }else{
            holder.setData(datas.get(position));
        }
    }

    @Override
    public RecreationViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view;
        if(type == moreItem) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_top_recreation_more_item, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_top_recreation_item, parent, false);
        }
        return new RecreationViewHolder(view, act);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the extra tile; with 3 topics the count is 4 and position 3
        // gets moreItem.
        return position==getItemCount()-1 ? moreItem : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return datas.size()+1;
    }

}
