/*
 * Handles the result of an order operation, using the operation code given when the callback was
 * created. Failure shows a toast; success with code "D" leaves through goBack, and any other code
 * reloads the order through refresh.
 */
package com.jalnovo.activity;

import android.widget.Toast;

import com.jalnovo.manager.request.OrderOperator;

/**
 * 订单操作的结果: 删除后返回, 其他操作(取消、确认收货、提醒发货)后重新加载订单
 */
class OrderOperationCallback implements OrderOperator.Callback {
    private OrderPayDetailByIDAct act;
    private String operation;

    OrderOperationCallback(OrderPayDetailByIDAct act, String operation) {
        this.act = act;
        this.operation = operation;
    }

    @Override
    public void onResult(boolean success) {
        if (!success) {
            Toast.makeText(act, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
        } else if ("D".equals(operation)) {
            act.goBack();
        } else {
            act.refresh();
        }
    }
}
