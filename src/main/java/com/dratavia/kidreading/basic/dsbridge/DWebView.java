/*
 * Carries calls both ways between the page and the app. Page calls come in through Bridge, which
 * finds the JS object's annotated method by reflection on each call. App calls become script text
 * posted to the main looper. There they run at once, or wait in pendingScripts until
 * onPageLoadFinished is called. returnHandlers is shared by callHandler and Bridge.returnValue and
 * is guarded by its own lock, because bridge methods may run off the main thread. pendingScripts
 * and pageLoaded are touched only inside main-thread posts.
 */
package com.dratavia.kidreading.basic.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.dratavia.kidreading.basic.dsbridge.model.CallInfo;
import com.dratavia.kidreading.basic.dsbridge.model.CallbackInfo;
import com.dratavia.kidreading.basic.log.Logger;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's JS bridge. The page calls {@code _dsbridge.call(method, argsJson)}, which runs the
 * public {@code @JavascriptInterface} method of that name on the JS object; a two-argument method
 * also gets a JsCallbackHandler whose answers reach the page as
 * {@code window._dsbridgeCallback(callbackInfo)}. The app calls page handlers with
 * {@code window._dsbridgeHandle({handler, callId, data})}, queued until the page has loaded; the
 * page hands a handler's result back with {@code _dsbridge.returnValue(callId, value)}.
 */
public class DWebView extends WebView {

    public static final String BRIDGE_NAME = "_dsbridge";
    private static final String TAG = "DWebView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a call id to its waiting OnReturnValue. An entry leaves on its first returnValue and
     * stays if the page never answers.
     */
    private final Map<Integer, OnReturnValue> returnHandlers = new HashMap<>();
    private final List<String> pendingScripts = new ArrayList<>();
    private boolean pageLoaded;
    /**
     * Pre-incremented under the returnHandlers lock, so ids start at 1 and no two calls share one.
     */
    private int nextCallId;
    private Object javascriptObject;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Exposes Bridge to the page as window._dsbridge.
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void setJavascriptObject(Object javascriptObject) {
        this.javascriptObject = javascriptObject;
    }

    /**
     * Calls the page's handler with the given data (a JSONObject, another JSON value or null);
     * onReturn, when given, receives what the handler returns.
     */
    public void callHandler(String handlerName, Object args, OnReturnValue onReturn) {
        JSONObject message = new JSONObject();
        try {
            message.put("handler", handlerName);
            synchronized (returnHandlers) {
                int callId = ++nextCallId;
                message.put("callId", callId);
                // Without onReturn nothing is stored, and a later returnValue for this id is
                // dropped.
                if (onReturn != null) {
                    returnHandlers.put(callId, onReturn);
                }
            }
            // JSONObject.NULL keeps a "data": null entry; putting a plain null would remove the
            // key.
            message.put("data", args == null ? JSONObject.NULL : args);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // The JSON text is inserted as a JS object literal, e.g.
        // window._dsbridgeHandle({"handler":"networkChange","callId":3,"data":{...}}).
        String script = "window._dsbridgeHandle(" + message + ")";
        mainHandler.post(() -> {
            // Checked on the main thread, the same thread that sets pageLoaded and drains the
            // queue, so a script cannot be queued after the drain and left behind.
            if (pageLoaded) {
                evaluateJavascript(script, null);
            } else {
                pendingScripts.add(script);
            }
        });
    }

    /**
     * Answers a page call later, outside the JS API method that received it.
     */
    public void returnCallback(int callbackId, int code, String msg, JSONObject data) {
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        callbackInfo.setCode(code);
        callbackInfo.setMsg(msg);
        callbackInfo.setData(data);
        sendToPage(callbackInfo.toString());
    }

    /**
     * Page loaded: handler calls queued before it are delivered now.
     */
    public void onPageLoadFinished() {
        mainHandler.post(() -> {
            // Set to true only here; once set, later handler calls are evaluated at once.
            pageLoaded = true;
            for (String script : pendingScripts) {
                evaluateJavascript(script, null);
            }
            pendingScripts.clear();
        });
    }

    private void sendToPage(String callbackJson) {
        Logger.tag(TAG).debug("callback -> %s", callbackJson);
        // Posted because evaluateJavascript must run on the WebView's UI thread, while callers may
        // be on the bridge thread.
        mainHandler.post(() -> evaluateJavascript("window._dsbridgeCallback(" + callbackJson + ")", null));
    }

    public interface OnReturnValue {
        void onValue(String value);
    }

    private class Bridge {

        @JavascriptInterface
        public String call(String methodName, String args) {
            Logger.tag(TAG).debug("call %s %s", methodName, args);
            Object target = javascriptObject;
            if (target == null) {
                return null;
            }
            // getMethods lists public methods, inherited ones included. The first method with this
            // name and the annotation is used, whatever its parameter types.
            for (Method method : target.getClass().getMethods()) {
                if (!method.getName().equals(methodName) || !method.isAnnotationPresent(JavascriptInterface.class)) {
                    continue;
                }
                try {
                    Object result;
                    // A two-parameter method gets the raw args string and a callback handler. Any
                    // other count gets only args, and a mismatch throws into the catch below.
                    if (method.getParameterTypes().length == 2) {
                        result = method.invoke(target, args, new JsCallbackHandler() {
                            @Override
                            public void complete(String json) {
                                sendToPage(json);
                            }

                            @Override
                            public void callHandler(CallInfo<?> callInfo) {
                                DWebView.this.callHandler(callInfo.getAction(), callInfo.getData(), null);
                            }
                        });
                    } else {
                        result = method.invoke(target, args);
                    }
                    // The method's return value, as text, is the page's synchronous result; void
                    // methods give null.
                    return result == null ? null : result.toString();
                } catch (Exception e) {
                    // Reflection failures and exceptions thrown by the method are logged, and the
                    // page gets null.
                    Logger.tag(TAG).error(e, "call %s failed", methodName);
                    return null;
                }
            }
            Logger.tag(TAG).warn("no JS API method %s", methodName);
            return null;
        }

        @JavascriptInterface
        public void returnValue(int callId, String value) {
            OnReturnValue onReturn;
            synchronized (returnHandlers) {
                // Removed under the lock, so a repeated returnValue for the same id finds nothing.
                onReturn = returnHandlers.remove(callId);
            }
            if (onReturn != null) {
                // onValue runs on the main thread.
                mainHandler.post(() -> onReturn.onValue(value));
            }
        }
    }
}
