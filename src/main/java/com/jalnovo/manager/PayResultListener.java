/*
 * Receives the Alipay status once payment ends; PayHelper always passes null as data.
 */
package com.jalnovo.manager;

import android.content.Intent;

/**
 * 支付宝支付的结果, statusCode为支付宝的resultStatus(9000为成功)
 */
public interface PayResultListener {
    void onPayResult(int statusCode, Intent data);
}
