/*
 * Gson type token for parsing one page of actor goods into ActorCommodityItem20160113.
 */
package com.jalnovo.activity;

import com.google.gson.reflect.TypeToken;
import com.jalnovo.bean.ActorCommodityItem20160113;

/**
 * 明星相关商品一页的解析类型
 */
class CommodityTypeToken extends TypeToken<ActorCommodityItem20160113> {
    CommodityTypeToken(NewActorDetailAct20160113 act) {
    }
}
