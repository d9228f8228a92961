/*
 * Holds one answer to a page call and serializes it in toString, sending a null msg as "" and null
 * data as {}. Example: id 5 and code 0, with no msg or data, give
 * {"callbackId":5,"code":0,"msg":"","data":{}}.
 */
package com.dratavia.kidreading.basic.dsbridge.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to one page call; toString() is the JSON the page receives.
 */
public class CallbackInfo {
    private int callbackId;
    private int code;
    /**
     * Defaults to empty, so an answer that never sets msg still sends a string.
     */
    private String msg = "";
    private JSONObject data;

    public void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put("callbackId", callbackId)
                    .put("code", code)
                    .put("msg", msg == null ? "" : msg)
                    .put("data", data == null ? new JSONObject() : data)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
