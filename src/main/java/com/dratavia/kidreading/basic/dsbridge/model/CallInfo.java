package com.dratavia.kidreading.basic.dsbridge.model;

/**
 * One call between page and app: the action (a page handler's name), the page's callback id and
 * the call's data.
 */
public class CallInfo<T> {
    /**
     * There are no setters, so all three fields keep the values given to the constructor.
     */
    private String action;
    private int callbackId;
    private T data;

    public CallInfo(String action, int callbackId, T data) {
        this.action = action;
        this.callbackId = callbackId;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public int getCallbackId() {
        return callbackId;
    }

    public T getData() {
        return data;
    }
}
