package com.dratavia.kidreading.basic.dsbridge;

import com.dratavia.kidreading.basic.dsbridge.model.CallInfo;

/**
 * Handed to a two-argument JS API method: complete answers the page's call, callHandler sends the
 * page an event while the call is still running.
 */
public interface JsCallbackHandler {

    /**
     * The result string is what the page receives as the answer to its call.
     */
    void complete(String result);

    /**
     * The CallInfo's action names the page handler that receives this event.
     */
    void callHandler(CallInfo<?> callInfo);
}
