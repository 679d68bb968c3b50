/*
 * Keeps the order detail id from when the dialog was built, and when a reason is chosen it calls
 * applyRefund with that id and the reason.
 */
package com.jalnovo.activity;

import com.jalnovo.dialog.RefundMessageDialog;

/**
 * 选定退款原因后申请退款
 */
class RefundDialogCallback implements RefundMessageDialog.Callback {
    private OrderPayDetailByIDAct act;
    private Integer orderDetailId;

    RefundDialogCallback(OrderPayDetailByIDAct act, Integer orderDetailId) {
        this.act = act;
        this.orderDetailId = orderDetailId;
    }

    @Override
    public void onRefundMessage(String reason) {
        act.applyRefund(orderDetailId, reason);
    }
}
