/*
 * Chooses the SDK that PayHelper.pay uses; any mode other than WeChat takes the Alipay path.
 */
package com.jalnovo.manager;

/**
 * 支付方式
 */
public enum PayMode {
    PAY_MODE_ALIPAY, PAY_MODE_WEICHAT
}
