/*
 * Receives ShareManager's authorization results for one WechatLoginEvent and answers that event's
 * callback on the activity. A QR image shows the activity's QR layout with a QrQuitListener
 * attached. A received code, answered 0 with the code, or an error hides it again.
 */
package com.dratavia.KidReading.bookbook.activity;

import android.view.View;

import com.google.common.collect.ImmutableMap;
import com.dratavia.KidReading.bookbook.event.WechatLoginEvent;
import com.dratavia.KidReading.bookbook.share.ShareManager;

class WechatLoginListener implements ShareManager.AuthCallback {

    final AbsWebViewActivity activity;
    final WechatLoginEvent event;

    WechatLoginListener(AbsWebViewActivity activity, WechatLoginEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onCodeReceived(String code) {
        // If the activity has no QR layout, each method returns early and the page never gets an
        // answer.
        if (activity.wxQRCodeLayout != null) {
            activity.wxQRCodeLayout.setVisibility(View.GONE);
        } else {
            return;
        }
        AbsWebViewActivity.sendCallback(activity, event.getCallbackId(), 0, "", ImmutableMap.of("code", code));
    }

    @Override
    public void onQrcodeReceived(byte[] image) {
        if (activity.wxQRCodeLayout != null) {
            activity.wxQRCodeLayout.setVisibility(View.VISIBLE);
        } else {
            return;
        }

        activity.wxQRCodeLayout.setOnQuitListener(new QrQuitListener(this));
        activity.wxQRCodeLayout.setQrCodeIV(image);
    }

    @Override
    public void onError(int errCode) {
        if (activity.wxQRCodeLayout != null) {
            activity.wxQRCodeLayout.setVisibility(View.GONE);
        } else {
            return;
        }
        AbsWebViewActivity.sendCallback(activity, event.getCallbackId(), errCode, "", null);
    }
}
