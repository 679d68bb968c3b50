package com.jalnovo.engine.cart;

import com.google.gson.Gson;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.manager.DBManager;
import com.jalnovo.manager.HttpManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车的请求: 删除购物车中的商品
 */
public class CartCountLoader {

    /**
     * 请求结果, count为操作后购物车里的商品数量
     */
    public interface Callback {
        void onResult(boolean success, int count);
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
                callback.onResult(bean.Flag == 1, bean.Count);
            }
        });
    }
}
