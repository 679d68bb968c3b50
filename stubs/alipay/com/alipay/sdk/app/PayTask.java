// Stand-in for the Alipay SDK's PayTask (pay through Alipay, which is not here). pay answers at once as
// Alipay would: resultStatus 6001 (cancelled, unpaid) unless a test called setNextResultStatus("9000")
// (paid) or another status before; each pay uses it up.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String nextResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = nextResultStatus;
        nextResultStatus = "6001";
        return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
    }
}
