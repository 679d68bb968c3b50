/*
 * Gson type token that keeps List<ShoppingCarBean> at runtime for parsing the cart list response.
 */
package com.jalnovo.activity;

import com.google.gson.reflect.TypeToken;
import com.jalnovo.bean.ShoppingCarBean;

import java.util.List;

/**
 * 购物车列表的解析类型
 */
class CartListTypeToken extends TypeToken<List<ShoppingCarBean>> {
    CartListTypeToken(CommodityShoppingCarAct act) {
    }
}
