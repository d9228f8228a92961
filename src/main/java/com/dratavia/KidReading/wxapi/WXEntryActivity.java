/*
 * Has no screen of its own. On launch and when reused, it hands the incoming intent to
 * ShareManager with itself as the event handler and then finishes. Responses go to
 * ShareManager.onResponse, and requests from WeChat are ignored.
 */
package com.dratavia.KidReading.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dratavia.KidReading.bookbook.share.ShareManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat returns share, login, mini-program and subscribe results to this activity; they go on to
 * ShareManager.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareManager.getInstance().handleIntent(getIntent(), this);
        // Finishes whether or not the intent was handled, so the activity does not stay open.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareManager.getInstance().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        ShareManager.getInstance().onResponse(resp);
    }
}
