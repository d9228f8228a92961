/*
 * When the QR code layout is quit, answers the pending WechatLoginEvent with error code 1 through
 * the activity and stops the ShareManager authorization.
 */
package com.dratavia.KidReading.bookbook.activity;

import com.dratavia.KidReading.bookbook.share.ShareManager;
import com.dratavia.KidReading.bookbook.view.WxQRCodeLayout;

class QrQuitListener implements WxQRCodeLayout.OnQuitListener {

    final WechatLoginListener wechatLoginListener;

    QrQuitListener(WechatLoginListener wechatLoginListener) {
        this.wechatLoginListener = wechatLoginListener;
    }

    @Override
    public void onQuit() {
        AbsWebViewActivity.sendCallback(wechatLoginListener.activity,wechatLoginListener.event.getCallbackId(),1,"",null);
        ShareManager.getInstance().stopAuth();
    }
}
