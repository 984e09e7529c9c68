// Stand-in for the Alipay SDK (not served; a billing service): Alipay is not installed here, so no payment is made
// and every one answers resultStatus 4000 (not paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Null: Alipay is not installed. Only a test puts an Alipay of its own here (one that pays). */
    public static Wallet installed;

    public interface Wallet {
        Map<String, String> payV2(String orderInfo);
    }

    public PayTask(Activity activity) {
    }

    /** Blocks until the payment is over; the answer has resultStatus (9000 paid), memo and result. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (installed != null) {
            return installed.payV2(orderInfo);
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "4000");
        result.put("memo", "Alipay is not installed");
        result.put("result", "");
        return result;
    }
}
