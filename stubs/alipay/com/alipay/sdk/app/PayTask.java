// Stand-in for the Alipay SDK's PayTask (pay through Alipay, which is not here). pay answers at once as
// Alipay would: resultStatus 6001 (cancelled, unpaid) unless a test called setNextResultStatus("9000")
// (paid) or another status before; each pay uses it up. The order infos paid are kept in paidOrderInfos,
// where the backend stand-in asks, as a merchant's server asks Alipay, whether an order was paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class PayTask {
    public static final Set<String> paidOrderInfos = new HashSet<String>();
    private static String nextResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = nextResultStatus;
        nextResultStatus = "6001";
        if ("9000".equals(status)) {
            paidOrderInfos.add(orderInfo);
        }
        return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
    }
}
