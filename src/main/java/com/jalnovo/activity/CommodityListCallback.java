package com.jalnovo.activity;

import com.jalnovo.manager.HttpManager;

/**
 * 明星相关商品一页的网络回调: 请求结束后才能请求下一页
 */
class CommodityListCallback implements HttpManager.JsonResult {
    private NewActorDetailAct20160113 act;

    CommodityListCallback(NewActorDetailAct20160113 act) {
        this.act = act;
    }

    @Override
    public void onSuccess(String result) {
        act.loadingMore = false;
        act.loadCommodities(result);
    }
}
