/*
 * Positive button of the cart delete dialog. It holds the cart ids chosen when the dialog was
 * built, dismisses the dialog and passes the ids to deleteCartItems.
 */
package com.jalnovo.activity;

import android.content.DialogInterface;

import java.util.List;

/**
 * 确认删除所选的购物车商品
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    private CommodityShoppingCarAct act;
    private List<String> cartIds;

    ConfirmDeleteListener(CommodityShoppingCarAct act, List<String> cartIds) {
        this.act = act;
        this.cartIds = cartIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        act.deleteCartItems(cartIds);
    }
}
