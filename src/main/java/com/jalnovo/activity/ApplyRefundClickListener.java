/*
 * Holds the order detail id given when the listener was created, so each refund button opens the
 * refund-reason dialog for its own item through showRefundDialog.
 */
package com.jalnovo.activity;

import android.view.View;

/**
 * 点击"申请退款": 选择退款原因
 */
class ApplyRefundClickListener implements View.OnClickListener {
    private OrderPayDetailByIDAct act;
    private int orderDetailId;

    ApplyRefundClickListener(OrderPayDetailByIDAct act, int orderDetailId) {
        this.act = act;
        this.orderDetailId = orderDetailId;
    }

    @Override
    public void onClick(View v) {
        act.showRefundDialog(orderDetailId);
    }
}
