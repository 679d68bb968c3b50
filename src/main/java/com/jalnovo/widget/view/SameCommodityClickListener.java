/*
 * Opens the commodity detail screen for the item a MovieOrActorsSameCommodityView shows. The
 * view's isMovie flag decides how its tag is cast, as a movie list entry or as an actor commodity
 * entry, and both branches pass the commodity version and id to SkipPageManager with the view's
 * context as the activity.
 */
package com.jalnovo.widget.view;

import android.view.View;

import com.jalnovo.base.BaseActvity;
import com.jalnovo.bean.ActorCommodityItem20160113;
import com.jalnovo.bean.MovieItemBean20160118;
import com.jalnovo.listener.ClickListener;
import com.jalnovo.manager.SkipPageManager;

/**
 * 点击影视或明星的相关商品: 打开该商品的详情(所显示的商品在view的tag中)
 */
class SameCommodityClickListener extends ClickListener {
    private MovieOrActorsSameCommodityView view;

    SameCommodityClickListener(MovieOrActorsSameCommodityView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        BaseActvity act = (BaseActvity) view.context;
        if (view.isMovie) {
            MovieItemBean20160118.ListEntity item = (MovieItemBean20160118.ListEntity) view.getTag();
            SkipPageManager.toCommodityDetailAct(act, item.CommodityVersion, item.CommodityInfoID);
        } else {
            // For actors the tag holds the outer entry, and the commodity fields come from its
            // nested GetActorRelCommodityList; isMovie must match the tag's type for either cast
            // to succeed.
            ActorCommodityItem20160113.ObjActorCommodityListEntity.GetActorRelCommodityListEntity item =
                    ((ActorCommodityItem20160113.ObjActorCommodityListEntity) view.getTag()).GetActorRelCommodityList;
            SkipPageManager.toCommodityDetailAct(act, item.CommodityVersion, item.CommodityInfoID);
        }
    }
}
