package com.dratavia.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Alipay wrapper (a payment service that is not here). Paying with an order
 * answers on the main thread with nextResult: unpaid ("4000") unless a test sets another result;
 * null stands for a user who has not come back from Alipay, so no answer comes.
 */
public class PayTask {

    public static AliPayResult nextResult = new AliPayResult("4000", "Alipay is not available");

    private PayResultListener listener;

    public PayTask(Activity activity) {
    }

    public void setPayResultListener(PayResultListener listener) {
        this.listener = listener;
    }

    /**
     * Starts paying the order described by the order string.
     */
    public void setOrderInfo(String orderInfo) {
        AliPayResult result = nextResult;
        if (result == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            switch (result.getResultStatus()) {
                case "9000":
                    listener.onSuccess(result);
                    break;
                case "8000":
                    listener.onPending(result);
                    break;
                case "6001":
                    listener.onCancel(result);
                    break;
                default:
                    listener.onFailure(result);
            }
        });
    }

    public interface PayResultListener {
        void onSuccess(AliPayResult result);

        void onPending(AliPayResult result);

        void onCancel(AliPayResult result);

        void onFailure(AliPayResult result);
    }
}
