/*
 * Connects the WeChat SDK to one payment at a time. register creates the process-wide IWXAPI. A
 * caller then sets a listener and sends a PayReq, and the answer comes back through handleIntent,
 * called from the pay entry activity, and then through onResponse. The listener slot holds one
 * listener and the first response empties it, so each payment is reported once. getInstance
 * ignores its activity and returns the one shared instance.
 */
package com.dratavia.KidReading.bookbook.pay.wxpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends a WeChat pay request and hands WeChat's answer, which arrives at WXPayEntryActivity, to
 * the listener of the payment in progress.
 */
public class WXPayHelper {

    /**
     * Null until register runs; until then handleIntent returns false, and sendPayRequest needs it
     * set.
     */
    private static IWXAPI api;
    private static final WXPayHelper INSTANCE = new WXPayHelper();

    private WxPayListener listener;

    public static void register(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }

    public static WXPayHelper getInstance(Activity activity) {
        return INSTANCE;
    }

    public void setListener(WxPayListener listener) {
        this.listener = listener;
    }

    /**
     * A request WeChat does not take (not installed, too old) fails at once.
     */
    public void sendPayRequest(PayReq payReq) {
        // When sendReq refuses, a PayResp with ERR_UNSUPPORT is built here, so the listener still
        // hears the result through onFailure.
        if (!api.sendReq(payReq)) {
            PayResp resp = new PayResp();
            resp.errCode = BaseResp.ErrCode.ERR_UNSUPPORT;
            resp.errStr = "WeChat did not take the pay request";
            onResponse(resp);
        }
    }

    public static boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return api != null && api.handleIntent(intent, handler);
    }

    public void onResponse(BaseResp resp) {
        // Taken and cleared before dispatch, so a second response, or one with no payment pending,
        // reaches no listener.
        WxPayListener current = listener;
        listener = null;
        if (current == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            current.onSuccess(resp);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            current.onCancel(resp);
        } else {
            current.onFailure(resp);
        }
    }

    public interface WxPayListener {
        void onSuccess(BaseResp baseResp);

        void onFailure(BaseResp baseResp);

        void onCancel(BaseResp baseResp);
    }
}
