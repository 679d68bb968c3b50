/*
 * Adapter callback for any click on a cart item; it ignores which view was clicked and has
 * CommodityShoppingCarAct recompute the total price.
 */
package com.jalnovo.activity;

import android.view.View;

import com.jalnovo.adapter.cart.ShoppingCarAdapter;

/**
 * 购物车中选择商品或修改数量后更新总价
 */
class CartItemClickListener implements ShoppingCarAdapter.ItemClickListener {
    private CommodityShoppingCarAct act;

    CartItemClickListener(CommodityShoppingCarAct act) {
        this.act = act;
    }

    @Override
    public void onItemClick(View view) {
        act.updateTotalPrice();
    }
}
