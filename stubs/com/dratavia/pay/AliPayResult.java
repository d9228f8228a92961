package com.dratavia.pay;

/**
 * Stand-in for the Alipay wrapper's result: Alipay's status code ("9000" paid, "8000" pending,
 * "6001" cancelled, others failed) and its message.
 */
public class AliPayResult {
    private final String resultStatus;
    private final String resultMessage;

    public AliPayResult(String resultStatus, String resultMessage) {
        this.resultStatus = resultStatus;
        this.resultMessage = resultMessage;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
