// Stand-in for the Alipay SDK's PayTask (pay through Alipay, which is not here). pay answers at once as
// Alipay would when the user leaves without paying: resultStatus 6001 (cancelled, unpaid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={};result={" + orderInfo + "}";
    }
}
