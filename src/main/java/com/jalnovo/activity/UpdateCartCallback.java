/*
 * Handles the result of saving the cart after editing: a Flag other than 1 shows a failure toast.
 */
package com.jalnovo.activity;

import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.manager.HttpManager;

/**
 * 编辑完成后同步购物车的结果: 成功后回到结算模式
 */
class UpdateCartCallback implements HttpManager.JsonResult {
    private CommodityShoppingCarAct act;

    UpdateCartCallback(CommodityShoppingCarAct act) {
        this.act = act;
    }

    @Override
    public void onSuccess(String result) {
        ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
        if (bean.Flag != 1) {
            Toast.makeText(act, "购物车保存失败", Toast.LENGTH_SHORT).show();
        }
        // Runs after success and failure alike, so the bottom bar is updated whatever the result.
        act.updateBottomBar();
    }
}
