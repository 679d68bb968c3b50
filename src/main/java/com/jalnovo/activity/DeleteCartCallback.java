/*
 * Handles the result of deleting cart items. On success it subtracts deleteCount from totalCount,
 * shows the new count in the title, rebinds the adapter to shopCarList and updates the bottom bar.
 * On failure it shows a toast and reloads the whole cart.
 */
package com.jalnovo.activity;

import android.widget.Toast;

import com.jalnovo.engine.cart.CartCountLoader;

/**
 * 删除购物车商品的结果: 成功后更新标题和列表, 失败则重新加载购物车
 */
class DeleteCartCallback implements CartCountLoader.Callback {
    private CommodityShoppingCarAct act;

    DeleteCartCallback(CommodityShoppingCarAct act) {
        this.act = act;
    }

    @Override
    public void onResult(boolean success, int count) {
        if (success) {
            // Example: 5 items with 2 deleted gives the title 购物车(3).
            act.totalCount = act.totalCount - act.deleteCount;
            act.topBar.setTitle("购物车(" + act.totalCount + ")");
            act.adapter.setData(act.shopCarList);
            act.updateBottomBar();
        } else {
            Toast.makeText(act, "删除失败", Toast.LENGTH_SHORT).show();
            act.onRefresh();
        }
    }
}
