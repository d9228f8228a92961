/*
 * Bridges calls from a web page into native code: each public method is exposed to the page's
 * JavaScript, takes a JSON call descriptor, and decodes it with ParseJson into a CallInfo that
 * holds a callback id and a typed payload. Methods that take a JsCallbackHandler answer the page
 * by completing a CallbackInfo that carries the same callback id, either at once or later from an
 * asynchronous listener. Methods without a handler only post an event that carries the callback
 * id, so the reply comes from whatever receives that event. Every event goes through postMissile,
 * which hands the owner id fixed at construction and a ReceiveType to the event bus extension.
 */
package com.dratavia.KidReading.bookbook.jsapi;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pt.service.SobotArgs;
import com.dratavia.KidReading.bookbook.event.AccessTokenEvent;
import com.dratavia.KidReading.bookbook.event.BackEvent;
import com.dratavia.KidReading.bookbook.event.ClearAudioEvent;
import com.dratavia.KidReading.bookbook.event.DownloadAppEvent;
import com.dratavia.KidReading.bookbook.event.HuaweiLoginEvent;
import com.dratavia.KidReading.bookbook.event.MarketRatingEvent;
import com.dratavia.KidReading.bookbook.event.OpenDialogEvent;
import com.dratavia.KidReading.bookbook.event.OpenMiniProgramEvent;
import com.dratavia.KidReading.bookbook.event.OpenSobotEvent;
import com.dratavia.KidReading.bookbook.event.OpenUriEvent;
import com.dratavia.KidReading.bookbook.event.PlayBackEvent;
import com.dratavia.KidReading.bookbook.event.QuitAppEvent;
import com.dratavia.KidReading.bookbook.event.RecordEvent;
import com.dratavia.KidReading.bookbook.event.SaveImageEvent;
import com.dratavia.KidReading.bookbook.event.Share2Event;
import com.dratavia.KidReading.bookbook.event.ShareEvent;
import com.dratavia.KidReading.bookbook.event.StopRecord;
import com.dratavia.KidReading.bookbook.event.UserInfoEvent;
import com.dratavia.KidReading.bookbook.event.WXOnceMsgEvent;
import com.dratavia.KidReading.bookbook.event.WebReadyEvent;
import com.dratavia.KidReading.bookbook.event.WechatLoginEvent;
import com.dratavia.KidReading.bookbook.event.XiaoMiLoginEvent;
import com.dratavia.KidReading.bookbook.event.extensions.EventBusExtKt;
import com.dratavia.KidReading.bookbook.event.extensions.ReceiveType;
import com.dratavia.KidReading.bookbook.jsapi.model.Ability;
import com.dratavia.KidReading.bookbook.jsapi.model.AudioControl;
import com.dratavia.KidReading.bookbook.jsapi.model.Broadcast;
import com.dratavia.KidReading.bookbook.jsapi.model.CloseWebview;
import com.dratavia.KidReading.bookbook.jsapi.model.DownloadApp;
import com.dratavia.KidReading.bookbook.jsapi.model.Key;
import com.dratavia.KidReading.bookbook.jsapi.model.List;
import com.dratavia.KidReading.bookbook.jsapi.model.LoadPackageProgress;
import com.dratavia.KidReading.bookbook.jsapi.model.Network;
import com.dratavia.KidReading.bookbook.jsapi.model.OpenMiniProgram;
import com.dratavia.KidReading.bookbook.jsapi.model.OpenUri;
import com.dratavia.KidReading.bookbook.jsapi.model.OpenView;
import com.dratavia.KidReading.bookbook.jsapi.model.PingBack;
import com.dratavia.KidReading.bookbook.jsapi.model.Pkg;
import com.dratavia.KidReading.bookbook.jsapi.model.PlaceOrder;
import com.dratavia.KidReading.bookbook.jsapi.model.Request;
import com.dratavia.KidReading.bookbook.jsapi.model.SaveImage;
import com.dratavia.KidReading.bookbook.jsapi.model.Share;
import com.dratavia.KidReading.bookbook.jsapi.model.Share2;
import com.dratavia.KidReading.bookbook.jsapi.model.StartRecord;
import com.dratavia.KidReading.bookbook.jsapi.model.TrackingIOData;
import com.dratavia.KidReading.bookbook.jsapi.model.TrackingIOEvent;
import com.dratavia.KidReading.bookbook.jsapi.model.Type;
import com.dratavia.KidReading.bookbook.jsapi.model.WXOnceMsg;
import com.dratavia.KidReading.bookbook.jsapi.model.WebRequestData;
import com.dratavia.KidReading.bookbook.jsapi.model.WebViewSetting;
import com.dratavia.KidReading.bookbook.jsapi.model.video.ConfigVideo;
import com.dratavia.KidReading.bookbook.jsapi.model.video.DestroyVideo;
import com.dratavia.KidReading.bookbook.jsapi.model.video.PauseVideo;
import com.dratavia.KidReading.bookbook.jsapi.model.video.PlayVideo;
import com.dratavia.KidReading.bookbook.jsapi.model.video.ResumeVideo;
import com.dratavia.KidReading.bookbook.jsapi.model.video.SeekVideo;
import com.dratavia.KidReading.bookbook.share.ShareManager;
import com.dratavia.KidReading.bookbook.tracking.TrackingHelper;
import com.dratavia.KidReading.bookbook.utils.AppStoreLauncher;
import com.dratavia.KidReading.bookbook.webrequest.WebRequestSender;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.bean.AssetModel;
import com.dratavia.kidreading.basic.ext.StringExtKt;
import com.dratavia.kidreading.basic.dsbridge.JsCallbackHandler;
import com.dratavia.kidreading.basic.dsbridge.model.CallInfo;
import com.dratavia.kidreading.basic.dsbridge.model.CallbackInfo;
import com.dratavia.kidreading.basic.utils.AppUtils;
import com.dratavia.kidreading.basic.utils.ChannelHelper;
import com.dratavia.kidreading.basic.utils.JsonUtils;
import com.dratavia.kidreading.basic.utils.NetStatusUtils;
import com.dratavia.kidreading.basic.utils.PreferenceUtils;
import com.dratavia.kidreading.pingback.UserSession;
import com.dratavia.kidreading.pingback.PingbackReporter;
import com.dratavia.kidreading.pingback.bean.CanIUseTrace;
import com.dratavia.kidreading.pingback.bean.ManifestDownloadTrack;
import com.dratavia.tonic.TonicEngine;
import com.dratavia.tonic.download.DownloadEngine;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class JsApi {
    private static final String TAG = "JsDrataviaApi";

    /**
     * Identity of the object that created this bridge, sent with every posted event. It comes from
     * hashCode, so two owners with equal hash codes would get the same id.
     */
    private int mOwnerId;

    /**
     * Only the owner's hashCode is kept, not a reference to the owner. A null ownerInstance makes
     * the hashCode call throw NullPointerException.
     */
    public JsApi(Object ownerInstance) {
        mOwnerId = ownerInstance.hashCode();
    }

    /**
     * Relays the page's Broadcast payload as an event and replies with code 0 at once. It is the
     * only method here that posts with ReceiveType.EXCLUDE_SELF; quitApp uses ALL and the rest use
     * ONLY_SELF. Like the other methods that return Object, it gives back args unchanged.
     */
    @JavascriptInterface
    @Keep
    public Object broadcast(Object args, final JsCallbackHandler handler) {
        // args.toString() requires a non-null args, so a null argument throws before any parsing
        // happens.
        CallInfo<Broadcast> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Broadcast>>() {});
        postMissile(ReceiveType.EXCLUDE_SELF, info.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        callbackInfo.setCode(0);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * 判断是否支持指定能力
     */
    @JavascriptInterface
    @Keep
    public Object canIUse(Object args, final JsCallbackHandler handler) {
        // Reply codes by ability: 0 means available. 1 means unavailable, or that the ability name
        // is unknown. marketRating reports 2 when tryOpenMarketForChannel returns false, and
        // saveImage reports -1 when the storage write permission is not granted.
        CallbackInfo callbackInfo = new CallbackInfo();
        CallInfo<Ability> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Ability>>() {
        });
        int callbackId = info.getCallbackId();
        String type = info.getData().getAbility();
        callbackInfo.setCallbackId(callbackId);
        // The ability name must be non-null, because switching on a null String throws
        // NullPointerException before any reply is sent.
        switch (type) {
            case "marketRating":
                // The result is the boolean tryOpenMarketForChannel returns for this app's package
                // name and the current channel, with null passed as the last argument.
                boolean canMarketRating = AppStoreLauncher.INSTANCE.tryOpenMarketForChannel(BaseApplication.getContext(), BaseApplication.getContext().getPackageName(), ChannelHelper.getInstance().getChannel(), (String) null);
                callbackInfo.setCode(canMarketRating ? 0 : 2);
                break;
            case "record":
                int audioPermissionStatus = ContextCompat.checkSelfPermission(BaseApplication.getContext(), "android.permission.RECORD_AUDIO");
                if (audioPermissionStatus == PackageManager.PERMISSION_GRANTED) {
                    callbackInfo.setCode(0);
                } else {
                    // Without the recording permission the call is not completed here. Code 1 is
                    // set on the local CallbackInfo but never sent. Instead a RecordEvent carrying
                    // the callback id is posted, and the early return also skips the CanIUseTrace
                    // below, so the receiver of that event owns the reply.
                    callbackInfo.setCode(1);
                    postMissile(ReceiveType.ONLY_SELF, new RecordEvent(callbackId));
                    return args;
                }
                break;
            case "weixin":
                callbackInfo.setCode(ShareManager.getInstance().isWxAppInstalled() ? 0 : 1);
                break;
            case "alipay":
                callbackInfo.setCode(AppUtils.isAlipayInstalled(BaseApplication.getContext()) ? 0 : 1);
                break;
            case "downloadApp":
                // downloadApp is reported as available without any check.
                callbackInfo.setCode(0);
                break;
            case "saveImage":
                int result = ContextCompat.checkSelfPermission(BaseApplication.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
                callbackInfo.setCode(result == PackageManager.PERMISSION_GRANTED ? 0 : -1);
                break;
            case "network":
                callbackInfo.setCode(NetStatusUtils.isConnected(BaseApplication.getContext()) ? 0 : 1);
                // The code mirrors connectivity, and the data object carries the network type plus
                // the connected flag, so the page gets both in one reply.
                callbackInfo.setData(new Network(NetStatusUtils.getNetworkType(), NetStatusUtils.isConnected(BaseApplication.getContext())).toJsonObj());
                break;
            default:
                callbackInfo.setCode(1);
                break;
        }
        // Each canIUse that reaches this point is traced with the ability name and its final code.
        // For example, ability "weixin" with WeChat not installed records code 1.
        PingbackReporter.Companion.getInstance().track(new CanIUseTrace(type, callbackInfo.getCode()));
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * Reports the state of one package. The code is the value checkManifestState returns for the
     * payload's type and item, passed to the page without any mapping.
     */
    @JavascriptInterface
    @Keep
    public Object checkPkg(Object args, final JsCallbackHandler handler) {
        CallInfo<Pkg> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Pkg>>() {});
        int callbackId = info.getCallbackId();
        Pkg pkg = info.getData();
        int code = TonicEngine.Companion.getInstance().checkManifestState(pkg.getType(), pkg.getItem());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        callbackInfo.setCode(code);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * Posts a ClearAudioEvent and replies without setting a code.
     */
    @JavascriptInterface
    @Keep
    public Object clearPlayback(Object args, final JsCallbackHandler handler) {
        CallInfo<Object> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Object>>() {});
        postMissile(ReceiveType.ONLY_SELF, new ClearAudioEvent());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * Clears all stored preferences and resets the session's user id to 0 before replying. After
     * this, getStorage on any key falls back to its empty-string default.
     */
    @JavascriptInterface
    @Keep
    public Object clearStorage(Object args, final JsCallbackHandler handler) {
        CallInfo<Object> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Object>>() {});
        int callbackId = info.getCallbackId();
        PreferenceUtils.clear();
        UserSession.instance.setUserId(0);
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * Posts a CloseWebview model object for the owner and replies with code 0 right away.
     */
    @JavascriptInterface
    @Keep
    public Object closeWebview(Object args, final JsCallbackHandler handler) {
        CallInfo<Object> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Object>>() {});
        postMissile(ReceiveType.ONLY_SELF, new CloseWebview());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        callbackInfo.setCode(0);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * configVideo, destroyVideo, pauseVideo, playVideo, resumeVideo and seekVideo share one
     * pattern: the decoded payload itself is posted as the event, and the page gets code 0
     * immediately.
     */
    @JavascriptInterface
    @Keep
    public Object configVideo(Object args, final JsCallbackHandler handler) {
        CallInfo<ConfigVideo> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<ConfigVideo>>() {});
        postMissile(ReceiveType.ONLY_SELF, info.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        callbackInfo.setCode(0);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * Decodes a Key payload and replies with only the callback id and no code.
     */
    @JavascriptInterface
    @Keep
    public Object console(Object args, final JsCallbackHandler handler) {
        CallInfo<Key> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Key>>() {});
        int callbackId = info.getCallbackId();
        Key data = info.getData();
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return args;
    }

    @JavascriptInterface
    @Keep
    public Object destroyVideo(Object args, final JsCallbackHandler handler) {
        CallInfo<DestroyVideo> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<DestroyVideo>>() {});
        postMissile(ReceiveType.ONLY_SELF, info.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        callbackInfo.setCode(0);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * There is no handler here. The payload and callback id go out in a DownloadAppEvent, and any
     * reply must come from that event's receiver.
     */
    @JavascriptInterface
    @Keep
    public Object downloadApp(Object args) {
        CallInfo<DownloadApp> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<DownloadApp>>() {});
        postMissile(ReceiveType.ONLY_SELF, new DownloadAppEvent(info.getData(), info.getCallbackId()));
        return args;
    }

    /**
     * Only the type "pingback" yields data: a PingBack built from the session uuid, the session id
     * and the current time in milliseconds. Any other type gets an empty JSONObject, so the page
     * always receives a data object. A null type string also lands in the empty case, because the
     * constant is on the left of equals.
     */
    @JavascriptInterface
    @Keep
    public Object getAppInfo(Object args, final JsCallbackHandler handler) {
        JSONObject object = null;
        CallInfo<Type> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Type>>() {});
        int callbackId = info.getCallbackId();
        Type type = info.getData();
        String s = type.getType();
        if ("pingback".equals(s)) {
            object = JsonUtils.toJsonObject(new PingBack(UserSession.getUuid(), UserSession.getSid(), System.currentTimeMillis()));
        } else {
            object = new JSONObject();
        }
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        callbackInfo.setData(object);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * getHuaweiAuthCode, getWeixinAuthCode and getXiaomiAuthCode each post a login event that
     * holds only the callback id. The result reaches the page later, through that event's
     * receiver.
     */
    @Keep
    @JavascriptInterface
    public Object getHuaweiAuthCode(Object args) {
        CallInfo<Object> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Object>>() {});
        postMissile(ReceiveType.ONLY_SELF, new HuaweiLoginEvent(info.getCallbackId()));
        return args;
    }

    /**
     * Reads a preference with the empty string as default and casts the result to String. The
     * reply reuses the Key model with an empty key, so a stored "theme" of "dark" comes back as
     * Key("", "dark").
     */
    @JavascriptInterface
    @Keep
    public Object getStorage(Object args, final JsCallbackHandler handler) {
        CallInfo<Key> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Key>>() {});
        int callbackId = info.getCallbackId();
        String key = info.getData().getKey();
        String value = (String) PreferenceUtils.get(BaseApplication.getContext(), key, "");
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        callbackInfo.setData(new Key("", value).toJsonObj());
        handler.complete(callbackInfo.toString());
        return args;
    }

    @Keep
    @JavascriptInterface
    public Object getWeixinAuthCode(Object args) {
        CallInfo<Object> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Object>>() {});
        postMissile(ReceiveType.ONLY_SELF, new WechatLoginEvent(info.getCallbackId()));
        return args;
    }

    @Keep
    @JavascriptInterface
    public Object getXiaomiAuthCode(Object args) {
        CallInfo<Object> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Object>>() {});
        postMissile(ReceiveType.ONLY_SELF, new XiaoMiLoginEvent(info.getCallbackId()));
        return args;
    }

    /**
     * Posts a BackEvent and replies with code 0 without waiting for it to be handled.
     */
    @JavascriptInterface
    @Keep
    public Object goBack(Object args, final JsCallbackHandler handler) {
        CallInfo<Object> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Object>>() {});
        postMissile(ReceiveType.ONLY_SELF, new BackEvent());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        callbackInfo.setCode(0);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * Starts a package request and talks to the page through the handler in two ways: progress
     * calls to the page's progressAction while it runs, and a completion carrying the original
     * callback id at the end.
     */
    @JavascriptInterface
    @Keep
    public Object loadPkg(Object args, final JsCallbackHandler handler) {
        CallInfo<Pkg> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Pkg>>() {
        });
        final int callbackId = info.getCallbackId();
        Pkg pkg = info.getData();
        // Captured by the listener. When it is null or empty, no progress is reported and the page
        // only sees the completion.
        final String progressAction = pkg.getProgressAction();
        DownloadEngine.DownloadListener downloadListener = new DownloadEngine.DownloadListener(callbackId) {
            // A single progress model is reused for every update; each update overwrites total and
            // loaded before the model is serialized.
            LoadPackageProgress loadPackageProgress = new LoadPackageProgress();
            // Set once a completion has been sent. onProgress checks it so that progress updates
            // stop and its own final reply is not repeated.
            AtomicBoolean isComplete = new AtomicBoolean(false);

            @Override
            public void onProgress(int total, int count, int errorCount) {
                // Work is still pending while finished plus failed assets are below total. For
                // example, total 10, count 6 and errorCount 1 give 7 < 10, so an update with
                // loaded 6 is sent. Failed assets are not counted in loaded.
                if (!isComplete.get() && count + errorCount < total) {
                    if (!TextUtils.isEmpty(progressAction)) {
                        loadPackageProgress.setTotal(total);
                        loadPackageProgress.setLoaded(count);
                        CallInfo<Object> callInfo = new CallInfo<>(progressAction, 0, loadPackageProgress.toJSONObject());
                        handler.callHandler(callInfo);
                    }
                } else if (!isComplete.get()) {
                    CallbackInfo callbackInfo = new CallbackInfo();
                    callbackInfo.setCallbackId(getCallbackId());
                    callbackInfo.setCode(errorCount > 0 ? 1 : 0);
                    handler.complete(callbackInfo.toString());
                    isComplete.set(true);
                }
            }

            // Left empty: the reply to the page is sent from onProgress, onError or
            // onNoNeedDownload instead.
            @Override
            public void onComplete(@NotNull ManifestDownloadTrack tracking, @NotNull HashSet<AssetModel> failedAssets) {
            }

            // A failure completes the call with code 1 and marks it complete, so later progress
            // updates send nothing.
            @Override
            public void onError(@NotNull Throwable throwable) {
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.setCallbackId(getCallbackId());
                callbackInfo.setCode(1);
                handler.complete(callbackInfo.toString());
                isComplete.set(true);
            }

            // When the package needs no download, the call completes straight away with code 0.
            @Override
            public void onNoNeedDownload() {
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.setCallbackId(getCallbackId());
                callbackInfo.setCode(0);
                handler.complete(callbackInfo.toString());
                isComplete.set(true);
            }
        };

        // The page's priority string goes through convertPriority before the request, so "high"
        // becomes 10.
        TonicEngine.Companion.getInstance().requestManifestItem(pkg.getType(), pkg.getItem(), downloadListener, convertPriority(pkg.getPriority()));
        return args;
    }

    /**
     * Posts a MarketRatingEvent that holds the callback id. The rating flow and its reply belong
     * to the receiver.
     */
    @JavascriptInterface
    @Keep
    public Object marketRating(Object args) {
        CallInfo<Object> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Object>>() {});
        int gotoMarketId = info.getCallbackId();
        postMissile(ReceiveType.ONLY_SELF, new MarketRatingEvent(gotoMarketId));
        return args;
    }

    /**
     * The OpenDialog payload and callback id travel together in an OpenDialogEvent; this method
     * never answers the page itself.
     */
    @JavascriptInterface
    @Keep
    public Object openDialog(Object args) {
        CallInfo<OpenDialog> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<OpenDialog>>() {});
        int callbackId = info.getCallbackId();
        OpenDialog openDialog = info.getData();
        postMissile(ReceiveType.ONLY_SELF, new OpenDialogEvent(callbackId, openDialog));
        return args;
    }

    /**
     * openMiniProgram, openSobot and openUri have the same shape: the payload and callback id are
     * wrapped in their own event type and posted, with no reply here.
     */
    @JavascriptInterface
    @Keep
    public Object openMiniProgram(Object args) {
        CallInfo<OpenMiniProgram> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<OpenMiniProgram>>() {});
        postMissile(ReceiveType.ONLY_SELF, new OpenMiniProgramEvent(info.getData(), info.getCallbackId()));
        return args;
    }

    @JavascriptInterface
    @Keep
    public Object openSobot(Object args) {
        CallInfo<SobotArgs> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<SobotArgs>>() {});
        postMissile(ReceiveType.ONLY_SELF, new OpenSobotEvent(info.getData(), info.getCallbackId()));
        return args;
    }

    @JavascriptInterface
    @Keep
    public Object openUri(Object args) {
        CallInfo<OpenUri> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<OpenUri>>() {});
        postMissile(ReceiveType.ONLY_SELF, new OpenUriEvent(info.getData(), info.getCallbackId()));
        return args;
    }

    /**
     * Unlike the methods that wrap their payload in an event, this one stores the callback id on
     * the OpenView payload and posts the payload itself, so the receiver reads the id from it.
     */
    @JavascriptInterface
    @Keep
    public Object openView(Object args) {
        CallInfo<OpenView> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<OpenView>>() {});
        OpenView openView = info.getData();
        openView.setCallbackId(info.getCallbackId());
        postMissile(ReceiveType.ONLY_SELF, openView);
        return args;
    }

    /**
     * The audio methods reuse the page's AudioControl payload and only overwrite its control field
     * before posting it, so any other fields the page sent pass through unchanged. Each one
     * replies at once without a code.
     */
    @JavascriptInterface
    @Keep
    public Object pauseAudio(Object args, final JsCallbackHandler handler) {
        CallInfo<AudioControl> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<AudioControl>>() {});
        int callbackId = info.getCallbackId();
        AudioControl data = info.getData();
        data.setControl(AudioControl.Control.PAUSE);
        postMissile(ReceiveType.ONLY_SELF, data);
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return args;
    }

    @JavascriptInterface
    @Keep
    public Object pauseVideo(Object args, final JsCallbackHandler handler) {
        CallInfo<PauseVideo> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<PauseVideo>>() {});
        postMissile(ReceiveType.ONLY_SELF, info.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        callbackInfo.setCode(0);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * Forwards the page's list to PingbackReporter.send, together with the list's target URL, in
     * its JSON array form. There is no handler and no reply.
     */
    @JavascriptInterface
    @Keep
    public Object pingback(Object args) {
        CallInfo<List> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<List>>() {});
        List list = info.getData();
        PingbackReporter.Companion.getInstance().send(list.getTargetUrl(), list.toJsonArray());
        return args;
    }

    /**
     * A new PlaceOrder is built from the goods id, the payment and the call's callback id, then
     * posted. The receiver of that event must report the order result.
     */
    @JavascriptInterface
    @Keep
    public Object placeOrder(Object args) {
        CallInfo<PlaceOrder> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<PlaceOrder>>() {});
        PlaceOrder placeOrder = new PlaceOrder(info.getData().getGoodsId(), info.getData().getPayment(), info.getCallbackId());
        postMissile(ReceiveType.ONLY_SELF, placeOrder);
        return args;
    }

    /**
     * Only playAudio stores the callback id on the AudioControl, as well as replying at once, so
     * its receiver can refer back to the call. pause, resume and stop do not store it.
     */
    @JavascriptInterface
    @Keep
    public Object playAudio(Object args, final JsCallbackHandler handler) {
        CallInfo<AudioControl> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<AudioControl>>() {});
        int callbackId = info.getCallbackId();
        AudioControl data = info.getData();
        data.setControl(AudioControl.Control.PLAY);
        data.setCallbackId(callbackId);
        postMissile(ReceiveType.ONLY_SELF, data);
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * Starting and stopping playback share the PlayBackEvent type. This method sets start to true
     * and stopPlayback sets it to false, so receivers tell them apart by that flag.
     */
    @JavascriptInterface
    @Keep
    public Object playPlayback(Object args, final JsCallbackHandler handler) {
        CallInfo<PlayBackEvent> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<PlayBackEvent>>() {});
        info.getData().setStart(true);
        postMissile(ReceiveType.ONLY_SELF, info.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        handler.complete(callbackInfo.toString());
        return args;
    }

    @JavascriptInterface
    @Keep
    public Object playVideo(Object args, final JsCallbackHandler handler) {
        CallInfo<PlayVideo> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<PlayVideo>>() {});
        postMissile(ReceiveType.ONLY_SELF, info.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        callbackInfo.setCode(0);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * Returns nothing and never reads args. A QuitAppEvent is posted with ReceiveType.ALL.
     */
    @JavascriptInterface
    @Keep
    public void quitApp(Object args) {
        postMissile(ReceiveType.ALL, new QuitAppEvent());
    }

    /**
     * Removing the "user" key also clears the user info held in UserSession, which keeps the
     * session in step with storage. Other keys touch only the preferences.
     */
    @JavascriptInterface
    @Keep
    public Object removeStorage(Object args, final JsCallbackHandler handler) {
        CallInfo<Key> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Key>>() {});
        int callbackId = info.getCallbackId();
        String key = info.getData().getKey();
        PreferenceUtils.remove(key);
        if ("user".equals(key)) {
            UserSession.instance.setUserInfo(null);
        }
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * Replies asynchronously from the WebRequestSender listener. The single CallbackInfo created
     * here is shared by both outcomes, and send() starts the request right after the sender is
     * built.
     */
    @JavascriptInterface
    @Keep
    public Object request(Object args, final JsCallbackHandler handler) {
        CallInfo<com.dratavia.KidReading.bookbook.jsapi.model.Request> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Request>>() {
        });
        final CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        new WebRequestSender(info.getData(), new WebRequestSender.RequestListener() {
            @Override
            public void onFailure(boolean isRetry, @Nullable String msg) {
                // Any failure answers with code -1 and the sender's message, which may be null.
                callbackInfo.setCode(-1);
                callbackInfo.setMsg(msg);
                handler.complete(callbackInfo.toString());
            }

            @Override
            public void onResponse(@NotNull WebRequestData data) {
                // The response is turned into a JSON string with Gson and then into a JSONObject.
                // If that parse throws, the stack trace is printed and the page still receives
                // code 0, with no data.
                callbackInfo.setCode(0);
                try {
                    callbackInfo.setData(new JSONObject(new Gson().toJson(data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.complete(callbackInfo.toString());
            }
        }).send();
        return args;
    }

    @JavascriptInterface
    @Keep
    public Object resumeAudio(Object args, final JsCallbackHandler handler) {
        CallInfo<AudioControl> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<AudioControl>>() {});
        int callbackId = info.getCallbackId();
        AudioControl data = info.getData();
        data.setControl(AudioControl.Control.RESUME);
        postMissile(ReceiveType.ONLY_SELF, data);
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return args;
    }

    @JavascriptInterface
    @Keep
    public Object resumeVideo(Object args, final JsCallbackHandler handler) {
        CallInfo<ResumeVideo> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<ResumeVideo>>() {});
        postMissile(ReceiveType.ONLY_SELF, info.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        callbackInfo.setCode(0);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * The image payload and callback id go out as a SaveImageEvent; the result belongs to that
     * event's receiver.
     */
    @JavascriptInterface
    @Keep
    public Object saveImage(Object args) {
        CallInfo<SaveImage> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<SaveImage>>() {});
        postMissile(ReceiveType.ONLY_SELF, new SaveImageEvent(info.getData(), info.getCallbackId()));
        return args;
    }

    @JavascriptInterface
    @Keep
    public Object seekVideo(Object args, final JsCallbackHandler handler) {
        CallInfo<SeekVideo> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<SeekVideo>>() {});
        postMissile(ReceiveType.ONLY_SELF, info.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        callbackInfo.setCode(0);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * The page-supplied WebViewSetting is posted as-is, and code 0 is returned right away.
     */
    @JavascriptInterface
    @Keep
    public Object setApp(Object args, final JsCallbackHandler handler) {
        CallInfo<WebViewSetting> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<WebViewSetting>>() {});
        postMissile(ReceiveType.ONLY_SELF, info.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCode(0);
        callbackInfo.setCallbackId(info.getCallbackId());
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * Stores the value first, then reacts to two special keys. For "user", the value is parsed
     * into a JSONObject for UserSession and a UserInfoEvent is posted. For "access_token", an
     * AccessTokenEvent is posted. Both events carry the callback id, but the page is answered here
     * in every case, and other keys are only stored.
     */
    @JavascriptInterface
    @Keep
    public Object setStorage(Object args, final JsCallbackHandler handler) {
        CallInfo<Key> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Key>>() {});
        int callbackId = info.getCallbackId();
        String key = info.getData().getKey();
        String value = info.getData().getValue();
        PreferenceUtils.put(BaseApplication.getContext(), key, value);
        if ("user".equals(key)) {
            JSONObject userInfo = StringExtKt.toJsonObject(value);
            UserSession.instance.setUserInfo(userInfo);
            postMissile(ReceiveType.ONLY_SELF, new UserInfoEvent(callbackId));
        } else if ("access_token".equals(key)) {
            postMissile(ReceiveType.ONLY_SELF, new AccessTokenEvent(callbackId));
        }
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * share and share2 wrap their payloads with the callback id in ShareEvent and Share2Event
     * respectively; neither replies here.
     */
    @JavascriptInterface
    @Keep
    public Object share(Object args) {
        CallInfo<Share> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Share>>() {});
        postMissile(ReceiveType.ONLY_SELF, new ShareEvent(info.getData(), info.getCallbackId()));
        return args;
    }

    @JavascriptInterface
    @Keep
    public Object share2(Object args) {
        CallInfo<Share2> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Share2>>() {});
        postMissile(ReceiveType.ONLY_SELF, new Share2Event(info.getData(), info.getCallbackId()));
        return args;
    }

    /**
     * The StartRecord payload itself is posted, and code 0 is returned without any check on
     * recording state.
     */
    @JavascriptInterface
    @Keep
    public Object startRecording(Object args, final JsCallbackHandler handler) {
        CallInfo<StartRecord> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<StartRecord>>() {});
        postMissile(ReceiveType.ONLY_SELF, info.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        callbackInfo.setCode(0);
        handler.complete(callbackInfo.toString());
        return args;
    }

    @JavascriptInterface
    @Keep
    public Object stopAudio(Object args, final JsCallbackHandler handler) {
        CallInfo<AudioControl> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<AudioControl>>() {});
        int callbackId = info.getCallbackId();
        AudioControl data = info.getData();
        data.setControl(AudioControl.Control.STOP);
        postMissile(ReceiveType.ONLY_SELF, data);
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return args;
    }

    @JavascriptInterface
    @Keep
    public Object stopPlayback(Object args, final JsCallbackHandler handler) {
        CallInfo<PlayBackEvent> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<PlayBackEvent>>() {});
        info.getData().setStart(false);
        postMissile(ReceiveType.ONLY_SELF, info.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * Posts a StopRecord event and replies without a code.
     */
    @JavascriptInterface
    @Keep
    public Object stopRecording(Object args, final JsCallbackHandler handler) {
        CallInfo<Object> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Object>>() {});
        postMissile(ReceiveType.ONLY_SELF, new StopRecord());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * The WXOnceMsg payload and callback id go out in a WXOnceMsgEvent, with no reply here.
     */
    @Keep
    @JavascriptInterface
    public Object subscribeWeixinOnceMsg(Object args) {
        CallInfo<WXOnceMsg> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<WXOnceMsg>>() {});
        postMissile(ReceiveType.ONLY_SELF, new WXOnceMsgEvent(info.getData(), info.getCallbackId()));
        return args;
    }

    @JavascriptInterface
    @Keep
    public Object trackingIOEvent(Object args, final JsCallbackHandler handler) {
        CallInfo<TrackingIOEvent> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<TrackingIOEvent>>() {});
        TrackingIOData data = info.getData().getData();
        String event = info.getData().getEvent();
        // The recognised events are register, custom, login and placeOrder. register and login
        // pass the account, custom passes the event name, and placeOrder passes the whole
        // TrackingIOData. The event name must be non-null for the switch.
        switch (event) {
            case "register":
                TrackingHelper.INSTANCE.trackRegister(data.getAccount());
                break;
            case "custom":
                TrackingHelper.INSTANCE.trackEvent(data.getEventName());
                break;
            case "login":
                TrackingHelper.INSTANCE.trackLoginSuccess(data.getAccount());
                break;
            case "placeOrder":
                TrackingHelper.INSTANCE.trackOrder(data);
                break;
            default:
                // An unrecognised event, such as "logout", gets code -1 and returns early.
                // Recognised events fall through to the reply below, which sets no code.
                CallbackInfo callbackInfo = new CallbackInfo();
                callbackInfo.setCallbackId(info.getCallbackId());
                callbackInfo.setCode(-1);
                handler.complete(callbackInfo.toString());
                return args;
        }
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(info.getCallbackId());
        handler.complete(callbackInfo.toString());
        return args;
    }

    /**
     * Stores the payload's "webVersion" entry on UserSession, then posts WebReadyEvent. If the
     * entry is absent, Map.get returns null and null is stored. No reply is sent.
     */
    @Keep
    @JavascriptInterface
    public void webReady(Object args) {
        CallInfo<Map<String, String>> info = ParseJson.parseJson(args.toString(), new TypeToken<CallInfo<Map<String, String>>>() {});
        String webVersion = info.getData().get("webVersion");
        UserSession.instance.setWebVersion(webVersion);
        postMissile(ReceiveType.ONLY_SELF, new WebReadyEvent());
    }

    // Maps the page's priority name to the download priority value
    private int convertPriority(String priority) {
        // A null name, "default" or any unknown name gives 5; "high" gives 10, "low" 0 and "idle"
        // -5.
        if (priority == null) {
            return 5;
        }
        switch (priority) {
            case "high":
                return 10;
            case "low":
                return 0;
            case "idle":
                return -5;
            case "default":
            default:
                return 5;
        }
    }

    /**
     * Every event passes through here, so the event bus extension always gets the target type
     * together with this bridge's owner id.
     */
    private void postMissile(ReceiveType targetType, Object missile) {
        EventBusExtKt.postMissile(targetType, mOwnerId, missile);
    }
}
