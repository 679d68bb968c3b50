/*
 * Builds one page of the vertical goods pager. newInstance stores the item, its position and the
 * item count in the arguments bundle, so they survive when the fragment is recreated. onCreateView
 * reads them back. It shows a loading text for a null item, or else builds a
 * MovieOrActorsSameCommodityView bound to the item.
 */
package com.jalnovo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnovo.R;
import com.jalnovo.bean.ActorCommodityItem20160113;
import com.jalnovo.bean.MovieItemBean20160118;
import com.jalnovo.widget.view.MovieOrActorsSameCommodityView;

import java.io.Serializable;

/**
 * 竖向翻页的一页: 一个相关商品(影视或明星的), 没有商品时为加载中
 */
public class CommodityPageFragment extends Fragment {

    /**
     * item may be null for a page that is still loading; position and count are passed on to the
     * view's bind methods.
     */
    static CommodityPageFragment newInstance(Serializable item, int position, int count) {
        CommodityPageFragment f = new CommodityPageFragment();
        Bundle b = new Bundle();
        b.putSerializable("item", item);
        b.putInt("position", position);
        b.putInt("count", count);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Serializable item = getArguments().getSerializable("item");
        int position = getArguments().getInt("position");
        int count = getArguments().getInt("count");
        // A null item is the loading page that CommodityPagerAdapter creates past the end of its
        // data.
        if (item == null) {
            TextView loading = new TextView(getActivity());
            loading.setText(R.string.load_state_loading);
            return loading;
        }
        MovieOrActorsSameCommodityView view = new MovieOrActorsSameCommodityView(getActivity());
        // Items are movie entries or actor entries; anything that is not a movie entry takes the
        // actor branch and is cast.
        if (item instanceof MovieItemBean20160118.ListEntity) {
            view.bindMovie((MovieItemBean20160118.ListEntity) item, position, count);
        } else {
            view.bindActor((ActorCommodityItem20160113.ObjActorCommodityListEntity) item, position, count);
        }
        // The item is kept as the view's tag, so code that holds the view can read its data back.
        view.setTag(item);
        return view;
    }
}
