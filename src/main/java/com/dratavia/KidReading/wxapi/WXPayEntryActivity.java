/*
 * Has no screen of its own. On launch and when reused, it passes the intent to
 * WXPayHelper.handleIntent with itself as the handler and then finishes. Each response goes to the
 * shared WXPayHelper's onResponse, which reports it to the pending payment's listener.
 */
package com.dratavia.KidReading.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dratavia.KidReading.bookbook.pay.wxpay.WXPayHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat returns pay results to this activity; they go on to the payment in progress.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before WXPayHelper.register has run, this returns false and nothing is delivered.
        WXPayHelper.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WXPayHelper.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WXPayHelper.getInstance(this).onResponse(resp);
    }
}
