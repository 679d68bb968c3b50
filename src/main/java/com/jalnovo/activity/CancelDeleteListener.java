/*
 * Dialog button that declines a cart deletion: it dismisses the dialog and reloads the whole cart
 * through onRefresh, so the list matches the server again.
 */
package com.jalnovo.activity;

import android.content.DialogInterface;

/**
 * 取消删除: 选中的商品已从列表移除, 重新加载购物车
 */
class CancelDeleteListener implements DialogInterface.OnClickListener {
    private CommodityShoppingCarAct act;

    CancelDeleteListener(CommodityShoppingCarAct act) {
        this.act = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        act.onRefresh();
    }
}
