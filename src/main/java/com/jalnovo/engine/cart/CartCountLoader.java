/*
 * Sends two shopping-cart requests for the signed-in account and reports each outcome through
 * Callback as a success flag and an item count. load adds up the items across every returned cart.
 * deleteCarts sends the chosen cart IDs and passes back the server's flag and count. Both build a
 * parameter map keyed by the account ID and parse the JSON reply with Gson inside HttpManager's
 * success callback.
 */
package com.jalnovo.engine.cart;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.bean.ShoppingCarBean;
import com.jalnovo.db.domain.User;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车的请求: 购物车中商品的数量, 删除购物车中的商品
 */
public class CartCountLoader {

    /**
     * 请求结果, count为操作后购物车里的商品数量
     */
    public interface Callback {
        void onResult(boolean success, int count);
    }

    /**
     * 取购物车中商品的条数, 未登录时不请求
     */
    public void load(final Callback callback) {
        // With no current user nothing is sent and the callback is not called, so callers must not
        // wait on it.
        User user = DBManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("AccountID", user.getAccountID());
        HttpManager.post("https://service.shop.example/api/GetShoppingCartIDByAccountID", params, new HttpManager.JsonResult() {
            @Override
            public void onSuccess(String result) {
                List<ShoppingCarBean> carts = new Gson().fromJson(result, new TypeToken<List<ShoppingCarBean>>() {
                }.getType());
                int count = 0;
                if (carts != null) {
                    for (ShoppingCarBean cart : carts) {
                        // Counts the entries of each cart's castList and treats a null list as
                        // zero; for example, carts holding 2, null and 3 entries give 5.
                        count += cart.castList == null ? 0 : cart.castList.size();
                    }
                }
                callback.onResult(true, count);
            }
        });
    }

    /**
     * 删除购物车中的商品
     */
    public void deleteCarts(List<String> cartIds, final Callback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("AccountID", DBManager.getInstance().getUser().getAccountID());
        params.put("CartIDList", cartIds);
        HttpManager.post("https://service.shop.example/api/DeleteShopingCart", params, new HttpManager.JsonResult() {
            @Override
            public void onSuccess(String result) {
                ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
                // Success means Flag equals 1, and Count is passed on whatever the flag is.
                callback.onResult(bean.Flag == 1, bean.Count);
            }
        });
    }
}
