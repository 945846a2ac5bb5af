// Stand-in for the Alipay SDK's PayTask. No payment is made: pay answers unpaid (resultStatus
// 6001, the user cancelled) in Alipay's result format. Only a test's own call to setAnswer gives
// another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";
    private static String memo = "用户中途取消";

    public static void setAnswer(String status, String message) {
        resultStatus = status;
        memo = message;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
    }
}
