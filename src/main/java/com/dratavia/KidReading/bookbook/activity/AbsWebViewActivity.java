/*
 * Hosts the app's JavaScript-bridged web page and turns requests from that page into native
 * actions. JsApi is installed on the DWebView. Missile events arriving on EventBus are filtered by
 * acceptsMissile and routed by payload class to the @MissileTarget methods that
 * registerMissileTargets collects in onCreate. Results go back to the page either as numbered
 * callbacks through sendCallback or as named handlers fired with callHandler. Audio, video,
 * payment, speech and permission work is handed to helper objects that are bound to the web view
 * in onCreate and released in onDestroy. Lifecycle, foreground and network changes are passed on
 * to the page and to pingback tracking.
 */
package com.dratavia.KidReading.bookbook.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bookbook.xiaomiunion.XiaomiLoginCallback;
import com.bookbook.xiaomiunion.XiaomiPayApi;
import com.bubu.huaweicore.bridge.HuaweiBridge;
import com.bubu.huaweicore.bridge.HuaweiLoginListener;
import com.google.common.collect.ImmutableMap;
import com.seltezo.pushlibrary.PushTargetManager;
import com.pt.service.ServiceEngine;
import com.dratavia.KidReading.R;
import com.dratavia.KidReading.bookbook.audio.MediaPlayerManager;
import com.dratavia.KidReading.bookbook.audio2.SpeechManager;
import com.dratavia.KidReading.bookbook.audio2.AudioPathCache;
import com.dratavia.KidReading.bookbook.dialog.ButtonDialogFragment;
import com.dratavia.KidReading.bookbook.download.DownloadAppHelper;
import com.dratavia.KidReading.bookbook.download.SaveImageHelper;
import com.dratavia.KidReading.bookbook.event.AccessTokenEvent;
import com.dratavia.KidReading.bookbook.event.BackEvent;
import com.dratavia.KidReading.bookbook.event.ClearAudioEvent;
import com.dratavia.KidReading.bookbook.event.DownloadAppEvent;
import com.dratavia.KidReading.bookbook.event.HuaweiLoginEvent;
import com.dratavia.KidReading.bookbook.event.MarketRatingEvent;
import com.dratavia.KidReading.bookbook.event.MissileTarget;
import com.dratavia.KidReading.bookbook.event.NetworkEvent;
import com.dratavia.KidReading.bookbook.event.OpenDialogEvent;
import com.dratavia.KidReading.bookbook.event.OpenMiniProgramEvent;
import com.dratavia.KidReading.bookbook.event.OpenSobotEvent;
import com.dratavia.KidReading.bookbook.event.OpenUriEvent;
import com.dratavia.KidReading.bookbook.event.PlayBackEvent;
import com.dratavia.KidReading.bookbook.event.QuitAppEvent;
import com.dratavia.KidReading.bookbook.event.RecordEvent;
import com.dratavia.KidReading.bookbook.event.ReloadUrlEvent;
import com.dratavia.KidReading.bookbook.event.SaveImageEvent;
import com.dratavia.KidReading.bookbook.event.Share2Event;
import com.dratavia.KidReading.bookbook.event.ShareEvent;
import com.dratavia.KidReading.bookbook.event.StopRecord;
import com.dratavia.KidReading.bookbook.event.UserInfoEvent;
import com.dratavia.KidReading.bookbook.event.WXOnceMsgEvent;
import com.dratavia.KidReading.bookbook.event.WebReadyEvent;
import com.dratavia.KidReading.bookbook.event.WechatLoginEvent;
import com.dratavia.KidReading.bookbook.event.XiaoMiLoginEvent;
import com.dratavia.KidReading.bookbook.event.extensions.Missile;
import com.dratavia.KidReading.bookbook.jsapi.JsApi;
import com.dratavia.KidReading.bookbook.jsapi.OpenDialog;
import com.dratavia.KidReading.bookbook.jsapi.model.AudioControl;
import com.dratavia.KidReading.bookbook.jsapi.model.Background;
import com.dratavia.KidReading.bookbook.jsapi.model.Broadcast;
import com.dratavia.KidReading.bookbook.jsapi.model.CloseWebview;
import com.dratavia.KidReading.bookbook.jsapi.model.OpenView;
import com.dratavia.KidReading.bookbook.jsapi.model.PlaceOrder;
import com.dratavia.KidReading.bookbook.jsapi.model.StartRecord;
import com.dratavia.KidReading.bookbook.jsapi.model.WebViewSetting;
import com.dratavia.KidReading.bookbook.jsapi.model.video.ConfigVideo;
import com.dratavia.KidReading.bookbook.jsapi.model.video.DestroyVideo;
import com.dratavia.KidReading.bookbook.jsapi.model.video.PauseVideo;
import com.dratavia.KidReading.bookbook.jsapi.model.video.PlayVideo;
import com.dratavia.KidReading.bookbook.jsapi.model.video.ResumeVideo;
import com.dratavia.KidReading.bookbook.jsapi.model.video.SeekVideo;
import com.dratavia.KidReading.bookbook.media.video.VideoLayerManager;
import com.dratavia.KidReading.bookbook.media.video.VideoRelativeLayout;
import com.dratavia.KidReading.bookbook.payment.PayHelper;
import com.dratavia.KidReading.bookbook.share.ShareManager;
import com.dratavia.KidReading.bookbook.share.WechatShare;
import com.dratavia.KidReading.bookbook.utils.AppStoreLauncher;
import com.dratavia.KidReading.bookbook.utils.WakeLockManager;
import com.dratavia.KidReading.bookbook.view.CustomProgressBar;
import com.dratavia.KidReading.bookbook.view.ShareDialog;
import com.dratavia.KidReading.bookbook.view.WebErrorLayout;
import com.dratavia.KidReading.bookbook.view.WxQRCodeLayout;
import com.dratavia.debug.library.DebugPanelController;
import com.dratavia.kidreading.basic.base.BaseActivity;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.bean.ConfigModel;
import com.dratavia.kidreading.basic.bean.HttpEvent;
import com.dratavia.kidreading.basic.bean.UserDevice;
import com.dratavia.kidreading.basic.config.ConfigManager;
import com.dratavia.kidreading.basic.dsbridge.DWebView;
import com.dratavia.kidreading.basic.log.Logger;
import com.dratavia.kidreading.basic.network.ApiHolder;
import com.dratavia.kidreading.basic.network.retry.RetryWithDelay;
import com.dratavia.kidreading.basic.utils.AppUtils;
import com.dratavia.kidreading.basic.utils.ChannelHelper;
import com.dratavia.kidreading.basic.utils.DisplayUtils;
import com.dratavia.kidreading.basic.utils.ImmersiveUtils;
import com.dratavia.kidreading.basic.utils.JsonUtils;
import com.dratavia.kidreading.basic.utils.NetStatusUtils;
import com.dratavia.kidreading.basic.utils.PermissionHelper;
import com.dratavia.kidreading.basic.utils.PreferenceUtils;
import com.dratavia.kidreading.basic.utils.SchedulerUtils;
import com.dratavia.kidreading.basic.utils.TimeZoneUtils;
import com.dratavia.kidreading.basic.utils.ToastUtils;
import com.dratavia.kidreading.pingback.UserSession;
import com.dratavia.kidreading.pingback.bean.AppClickTrace;
import com.dratavia.kidreading.pingback.bean.EnterTrace;
import com.dratavia.kidreading.pingback.bean.ErrorLogTrace;
import com.dratavia.kidreading.pingback.bean.HttpEventTrace;
import com.dratavia.kidreading.pingback.bean.WebViewErrorTrace;
import com.dratavia.kidreading.pingback.event.SidExpiredEvent;
import com.dratavia.kidreading.pingback.PingbackReporter.PingbackTracker;
import com.dratavia.tonic.TonicEngine;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the web-hosting activities; subclasses supply loadMainUrl and may override
 * onTitleReceived, onNetworkChanged, getAvailableHeight and acceptsMissile. Several checks compare
 * against MainWebViewActivity, so back, close, app-destroy reporting and ONLY_MAIN/EXCLUDE_MAIN
 * events behave differently depending on the concrete subclass.
 */
public abstract class AbsWebViewActivity extends BaseActivity implements BaseApplication.AppForegroundListener, ServiceEngine.NewMessageListener {

    /**
     * Many handlers use this without a null check, so it has to be assigned before onCreate
     * reaches audioController.setWebView and before any event or lifecycle callback arrives.
     */
    public DWebView webView;
    CustomProgressBar progressBar;
    ConstraintLayout loadingRL;
    WebErrorLayout errorLayout;
    /**
     * Read directly by WechatLoginListener, which returns without answering the page when this is
     * null.
     */
    WxQRCodeLayout wxQRCodeLayout;
    ScrollView scrollView;
    VideoRelativeLayout frontVideoLayout;
    VideoRelativeLayout backVideoLayout;

    /**
     * Created at construction; onCreate binds these helpers to webView and the video layers, and
     * onDestroy releases them.
     */
    private MediaPlayerManager audioController = new MediaPlayerManager();
    private VideoLayerManager videoManager = new VideoLayerManager();
    private PayHelper orderHelper = new PayHelper();

    protected PermissionHelper permissionRequester;
    /**
     * Built with this activity at field initialization and shared by onPlaceOrder and
     * onXiaomiLoginEvent.
     */
    protected XiaomiPayApi xiaomiUnion = new XiaomiPayApi(this);

    /**
     * Set only when onHuaweiLoginEvent starts a login, so onActivityResult can hand request code
     * 8888 back to the same bridge; it stays null until then.
     */
    private HuaweiBridge huaweiLogin;
    /**
     * Holds Rx subscriptions such as the device binding so onDestroy can dispose all of them at
     * once; orderHelper also receives it in onCreate.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private HashMap<Class<?>, Method> missileMethods = new HashMap<>();

    private SpeechManager speechRecorder;
    protected String pushId;
    protected String channelName;
    /**
     * Set when the activity finishes from a back or quit event; onAppBackground then skips the
     * background pingback.
     */
    private boolean quitting;
    /**
     * Main-thread coroutine scope handed to DownloadAppHelper and SaveImageHelper; onDestroy
     * cancels it, which cancels any coroutine launched in it.
     */
    protected CoroutineScope scope = CoroutineScopeKt.MainScope();

    /**
     * Watches layout changes of the scroll view to detect the soft keyboard, keeps the web view no
     * taller than getAvailableHeight(), and tells the page through the keyboardShow and
     * keyboardHide handlers.
     */
    private void setupKeyboardListener() {
        ImmersiveUtils.apply(this);
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            // Minimum height change, in pixels, that counts as the keyboard appearing or
            // disappearing; smaller changes are ignored.
            int threshold = 200;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Old height minus new height: positive when the view shrank, negative when it
                // grew. For example, 2000 shrinking to 1200 gives 800.
                int keyboardHeight = oldBottom - oldTop - (bottom - top);
                int availableHeight = getAvailableHeight();
                // Clamps the web view and the video layers whenever the web view has become taller
                // than the available height.
                if (AbsWebViewActivity.this.webView.getHeight() > availableHeight) {
                    AbsWebViewActivity.this.webView.getLayoutParams().height = availableHeight;
                    AbsWebViewActivity.this.webView.requestLayout();
                    AbsWebViewActivity.this.videoManager.setHeight(availableHeight);
                }
                // With the 800 from the example, 800 > 200, so the scroll view moves up by 800 *
                // 0.4 = 320 pixels before the page is told.
                if (keyboardHeight > threshold) {//键盘出现
                    AbsWebViewActivity.this.scrollView.scrollTo(0, (int) (keyboardHeight * 0.4f));
                    AbsWebViewActivity.this.webView.callHandler("keyboardShow",null,null);
                }
                // A growth of more than 200 pixels counts as the keyboard closing. For example,
                // 1200 back to 2000 gives -800, and 800 > 200. A growth exactly equal to
                // getAvailableHeight(), such as a first layout from zero to that full height, is
                // not reported.
                if (-keyboardHeight != AbsWebViewActivity.this.getAvailableHeight() && -keyboardHeight > threshold) {//键盘消失
                    AbsWebViewActivity.this.webView.callHandler("keyboardHide",null,null);
                }
            }
        });

    }

    /**
     * Wires the page to native code: installs JsApi as the bridge object, announces bridgeReady,
     * and sets the chrome client, the page client and the download listener.
     */
    private void initWebView() {
        // Adapter built once here and registered again with CrashReport on every progress tick
        // below.
        final CrashReport.WebViewInterface webViewInterface = createWebViewInterface();
        webView.setJavascriptObject(new JsApi(this));
        webView.callHandler("bridgeReady",null,null);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Runs on every progress change, so the JavaScript monitor is set again for each
                // page the web view loads.
                CrashReport.setJavascriptMonitor(webViewInterface, true);
                super.onProgressChanged(view, newProgress);
                // progressBar may be null, hence the check.
                if (progressBar != null)
                    progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles and titles starting with "http" are dropped, so a URL reported as a
                // title never reaches onTitleReceived.
                if (!TextUtils.isEmpty(title)) {
                    if (!title.startsWith("http"))
                        AbsWebViewActivity.this.onTitleReceived(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // A load can finish after finish() was called; in that case nothing is updated.
                if (!isFinishing()) {
                    if (AbsWebViewActivity.this.webView != null)
                        AbsWebViewActivity.this.webView.onPageLoadFinished();
                    // Only the first finished load that still has the loading overlay showing
                    // hides it, reports the load trace and sends a session entry trace of type 1.
                    // Later loads find the overlay gone and skip all three.
                    if (loadingRL != null && loadingRL.getVisibility() != View.GONE) {
                        loadingRL.setVisibility(View.GONE);
                        TonicEngine.Companion.getInstance().reportLoadTrace();
                        onSessionChangedEvent(new SidExpiredEvent(1));
                    }
                }

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                // Forwards the request-based variant to the string variant, so both use the same
                // local-resource lookup.
                return shouldInterceptRequest(webView, webResourceRequest.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                // TonicEngine returns a locally held response for this URL or null; returning null
                // lets the web view fetch the resource from the network.
                WebResourceResponse response = TonicEngine.Companion.getInstance().onClientRequestResource(s, true);
                if (response != null) {
                    Logger.tag("AbsWebViewActivity").print("shouldInterceptRequest 使用本地資源 s = " + s);
                } else {
                    Logger.tag("AbsWebViewActivity").print("shouldInterceptRequest 本地没有找到资源 -- 从网络上加载资源 s = " + s);
                }
                return response;
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Logger.tag("AbsWebViewActivity").printf("onReceivedError->%s", webResourceError.getDescription());
                // Every failed resource, including subresources of a page, is tracked with its URL
                // and error description.
                WebViewErrorTrace webViewErrorTrace = new WebViewErrorTrace(webResourceRequest.getUrl().toString(),webResourceError.getDescription().toString());
                PingbackTracker.getInstance().track(webViewErrorTrace);
                // Only a main-frame failure shows the error layout; its retry hides the layout
                // again and reloads through reloadWebView.
                if (webResourceRequest.isForMainFrame()) {
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorLayout.setRetry(() -> {
                            AbsWebViewActivity.this.errorLayout.setVisibility(View.GONE);
                            AbsWebViewActivity.this.reloadWebView();
                        });
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                ConfigModel configModel = ConfigManager.getInstance().getConfig();
                // URLs with these schemes are handed to other apps instead of being loaded in the
                // web view.
                boolean handled = url.startsWith("mailto:") || url.startsWith("tel:")
                        || url.startsWith("sms:") || url.startsWith("weixin://")
                        || url.startsWith("wechat://") || url.startsWith("alipay://")
                        || url.startsWith("alipays://");
                // Prefixes from the config's os_uri_white_list extend the fixed scheme list; a
                // match on any one prefix is enough.
                if (configModel != null && !configModel.getOs_uri_white_list().isEmpty()) {
                    for (String allowedUri : configModel.getOs_uri_white_list()) {
                        if (url.startsWith(allowedUri)) {
                            handled = true;
                            break;
                        }
                    }
                }
                // A handled URL returns true even when no app can open it, because the exception
                // from startActivity is only printed; the web view therefore never loads such a
                // URL itself.
                if (handled) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

        // Downloads are accepted only for URLs that match the configured download_pattern, or the
        // built-in pattern when no config is loaded. A matching URL first needs the storage
        // permissions, and then StoragePermissionCallback receives it.
        webView.setDownloadListener((String url, String userAgent, String contentDisposition, String mimeType, long contentLength) -> {
            ConfigModel model = ConfigManager.getInstance().getConfig();
            Pattern pattern = Pattern.compile(model != null ? model.getDownload_pattern()
                    : "^https?://(?:[0-9a-z-]+\\.)*(?:alpha\\.example|bravo\\.example|charlie\\.example|delta\\.example|echo\\.example|myqcloud\\.com)/",
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            // find() searches anywhere in the URL, so the anchors inside the pattern decide how
            // strict the match is; the pattern is compiled case-insensitively on every download.
            if (matcher.find()) {
                permissionRequester.request(getResources().getString(R.string.permission_local_storage_write_and_read), new StoragePermissionCallback(this, url), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                ToastUtils.show(R.string.download_error);
                // A rejected URL shows a toast and is logged as error trace type 4 together with
                // the URL.
                PingbackTracker.getInstance().track(new ErrorLogTrace(4,url+"链接匹配失败"));
            }
        });
    }



    /**
     * Scans AbsWebViewActivity.class, not the runtime subclass, so targets added only in a
     * subclass are never registered. An annotated method that is not public, is static, abstract,
     * synthetic or bridge, or does not take exactly one parameter throws IllegalStateException out
     * of onCreate.
     */
    private void registerMissileTargets() {
        // Prefer the methods declared directly in this class, otherwise fall back to its public methods.
        Method[] methods;
        try {
            methods = AbsWebViewActivity.class.getDeclaredMethods();
        } catch (Throwable th) {
            methods = AbsWebViewActivity.class.getMethods();
        }

        for (Method method : methods) {
            int modifiers = method.getModifiers();
            // Unannotated methods that fail these checks are simply skipped.
            if ((modifiers & Modifier.PUBLIC) == 0 || (modifiers & 0x1448) != 0) {
                // 0x1448 -> static, abstract, synthetic , bridge
                if (method.isAnnotationPresent(MissileTarget.class)) {
                    String methodString = method.getDeclaringClass().getName() + "." + method.getName();
                    throw new IllegalStateException(methodString
                            + " is a illegal @MissileTarget method: must be public, non-static, and non-abstract");
                }
                continue;
            }

            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length == 1) {
                MissileTarget missileTarget = method.getAnnotation(MissileTarget.class);
                if (missileTarget != null) {
                    Class<?> eventType = parameterTypes[0];
                    // Keyed by the exact parameter class. If two targets take the same type, the
                    // one seen last replaces the other, and reflection does not fix that order.
                    missileMethods.put(eventType, method);
                }
            } else if (method.isAnnotationPresent(MissileTarget.class)) {
                String methodString = method.getDeclaringClass().getName() + "." + method.getName();
                throw new IllegalStateException("@MissileTarget method " + methodString +
                        " must have exactly 1 parameter but has " + parameterTypes.length);
            }
        }
    }

    @Override
    protected void initComponents() {
        // setupKeyboardListener and initWebView dereference scrollView and webView, so both fields
        // must be set before this runs.
        prepareLayout();

        setupKeyboardListener();
        initWebView();
    }

    private void prepareLayout(){
    }

    /**
     * Lets CrashReport add its JavaScript interface to the DWebView, read its URL and description,
     * load URLs and toggle JavaScript; every method forwards to webView.
     */
    private CrashReport.WebViewInterface createWebViewInterface() {
        return new CrashReport.WebViewInterface() {
            @Override
            public void addJavascriptInterface(H5JavaScriptInterface h5JavaScriptInterface, String s) {
                AbsWebViewActivity.this.webView.addJavascriptInterface(h5JavaScriptInterface, s);
            }

            @Override
            public CharSequence getContentDescription() {
                return AbsWebViewActivity.this.webView.getContentDescription();
            }

            @Override
            public String getUrl() {
                return AbsWebViewActivity.this.webView.getUrl();
            }

            @Override
            public void loadUrl(String s) {
                AbsWebViewActivity.this.webView.loadUrl(s);
            }

            @Override
            public void setJavaScriptEnabled(boolean flag) {
                AbsWebViewActivity.this.webView.getSettings().setJavaScriptEnabled(flag);
            }
        };
    }

    /**
     * Called by routeUri with the "path" query parameter of a mainWeb URI, which is null when that
     * parameter is missing.
     */
    protected abstract void loadMainUrl(String url);

    /**
     * Hook for subclasses; it receives only non-empty titles that do not start with "http".
     */
    protected void onTitleReceived(String title) {

    }

    /**
     * Hook called after the page has already been told about the change through networkChange.
     */
    protected void onNetworkChanged(boolean isOnline, String netType) {

    }

    /**
     * A non-empty "initialUrl" preference wins; an empty or missing one falls back to the web URL
     * from the application's URL config.
     */
    private String getStartUrl() {
        String intentUrl = (String) PreferenceUtils.get(this, "initialUrl", "");
        return TextUtils.isEmpty(intentUrl) ? BaseApplication.getContext().getUrlConfig().getWebUrl() : intentUrl;
    }


    /**
     * After a configuration change, sets the web view to the full screen width and
     * getAvailableHeight(). Tablets give videoManager only the height; phones give it both width
     * and height.
     */
    private void updateWebViewSize() {
        if (AppUtils.isTablet(this)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                webView.getLayoutParams().width = DisplayUtils.getScreenWidth(this);
            } else {
                webView.getLayoutParams().width = DisplayUtils.getScreenWidth(this);
            }
            webView.getLayoutParams().height = getAvailableHeight();
            webView.requestLayout();
            videoManager.setHeight(getAvailableHeight());
        } else {
            webView.getLayoutParams().width = DisplayUtils.getScreenWidth(this);
            webView.getLayoutParams().height = getAvailableHeight();
            webView.requestLayout();
            videoManager.setWidth(DisplayUtils.getScreenWidth(this), getAvailableHeight());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadStartUrl() {
        String url = getStartUrl();
        webView.loadUrl(url);
    }

    @MissileTarget
    public void onOpenUriEvent(OpenUriEvent openUriEvent) {
        String openUriStr = openUriEvent.getOpenUri().getUri();
        if (openUriStr.startsWith("http")) {
            Uri uri = Uri.parse(openUriStr);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            this.startActivity(intent);
            this.sendCallback(openUriEvent.getCallBackId(), 0, "", null);
        } else {
            String action = openUriStr.startsWith("tel") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW;
            Intent intent = new Intent(action, Uri.parse(openUriEvent.getOpenUri().getUri()));
            if (AppUtils.isIntentAvailable(this, intent)) {
                try {
                    this.startActivity(intent);
                    this.sendCallback(openUriEvent.getCallBackId(), 0, "", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.sendCallback(openUriEvent.getCallBackId(), 1, "", null);
                }
            } else {
                sendCallback(openUriEvent.getCallBackId(), 1, "", null);
            }
        }
    }

    @Override
    protected void initManagers() {
        BaseApplication.getContext().addAppForegroundListener(this);
        speechRecorder = new SpeechManager();
        permissionRequester = new PermissionHelper(this);
    }

    protected void releaseAudio(){
        audioController.releaseAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dispatchMissileEvent(Missile missile) {
        if (!acceptsMissile(missile)) {
            return;
        }

        try {
            Object eventData = missile.getData();
            Method method = missileMethods.get(eventData.getClass());
            if (method != null) {
                method.invoke(this, eventData);
            } else {
                Logger.tag("AbsWebViewActivity").warn("process event type " + eventData.getClass().getSimpleName() + "`s method is null ");
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            Logger.tag("AbsWebViewActivity").error(e, "dispatchMissileEvent occur an error msg = " + e.getMessage());
        }
    }


    @Override
    public boolean dispatchTouchEvent(@NotNull MotionEvent motionEvent) {
        // Every touch is offered to the debug panel controller before normal dispatch; its result
        // does not change the return value.
        DebugPanelController.INSTANCE.handleTouch(this,motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Decides whether this instance handles a Missile. For example, ONLY_SELF with an ownerId
     * equal to this activity's hashCode() is accepted here and rejected by any activity whose hash
     * differs. Any type not listed is rejected.
     */
    protected boolean acceptsMissile(Missile missile) {
        boolean present = true;
        switch (missile.getType()) {
            case ALL:
                //accept all events
                break;
            case ONLY_SELF:
                present = missile.getOwnerId() == hashCode();
                break;
            case EXCLUDE_SELF:
                present = missile.getOwnerId() != hashCode();
                break;
            case ONLY_MAIN:
                present = this instanceof MainWebViewActivity;
                break;
            case EXCLUDE_MAIN:
                present = !(this instanceof MainWebViewActivity);
                break;
            default:
                present = false;
                break;
        }
        return present;
    }

    /**
     * Screen height by default. Overriding it changes how the web view and video layers are sized
     * and which growth is ignored as a keyboard hide.
     */
    protected int getAvailableHeight(){
        return DisplayUtils.getScreenHeight(this);
    }

    /**
     * Adds pushId, the time zone values and channelName from this activity before reporting.
     */
    protected void reportDevice(String idfa, String deviceId) {
        reportDeviceInfo(idfa, deviceId, pushId, TimeZoneUtils.getTimeZone(), TimeZoneUtils.getTimeZoneName(this), channelName);
    }

    protected void reportDeviceInfo(String idfa, String deviceId, String pushId, String timezone, String timezoneName, String channelName) {
        // Callers pass the push token and platform first; the device has nothing known for the
        // other fields.
        UserDevice userDevice = new UserDevice(idfa, deviceId, null, null, null, null);
        // The binding runs on SchedulerUtils' schedulers and is wrapped in RetryWithDelay(3). Its
        // result is ignored, a final failure is only logged, and the subscription is kept in
        // disposables so onDestroy cancels it.
        Disposable disposable = ApiHolder.getMainApi().bindDevice(userDevice)
                .compose(SchedulerUtils.applySchedulers())
                .retryWhen(new RetryWithDelay(3))
                .subscribe((model) -> {

                }, (error) -> {
                    Logger.tag("AbsWebViewActivity").warn("上报服务器端广告标识IDFA/和推送设备PUSH_ID异常, 具体见 \n " + error.getMessage());
                });
        disposables.add(disposable);
    }

    /**
     * Does nothing once the activity is finishing or when webView is null.
     */
    protected void reloadWebView() {
        if (!isFinishing()) {
            if (webView != null) {
                webView.reload();
            }
        }
    }

    /**
     * Tablets may use either landscape side, following the sensor; phones are locked to landscape.
     */
    protected void switchOrientation() {
        if(AppUtils.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8888 goes to the bridge created by onHuaweiLoginEvent; the result is
        // dropped when no such login was started in this instance.
        if (requestCode == 8888) {
            if (huaweiLogin != null) {
                huaweiLogin.handleResult(requestCode, resultCode, data, this);
            }
        }

        // Request codes 6666 and 7777 go to the payment helper.
        if (requestCode == 6666 || requestCode == 7777) {
            orderHelper.onActivityResult(requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onAppBackground() {
        webView.callHandler("appHide",null,null);
        if(!quitting){
            PingbackTracker.getInstance().onAppBackground();
        }
    }

    @Override
    public void onAppDestroy() {
        // Only a MainWebViewActivity reports the app-destroy pingback; other web windows ignore
        // it.
        if(this instanceof MainWebViewActivity){
            PingbackTracker.getInstance().onAppDestroy();
        }
    }

    @Override
    public void onAppForeground() {
        Logger.tag("AbsWebViewActivity").print(" App onAppForeground");
        webView.callHandler("appShow",null,null);
        webView.callHandler("networkChange", new NetworkEvent(NetStatusUtils.isNetworkAvailable(this), NetStatusUtils.getNetworkType()).toJsonObj(), null);
        orderHelper.checkPendingOrder();
    }

    @Override
    public void onAppLowMemory() {
        // Failures from the low-memory report are printed and not rethrown.
        try {
            PingbackTracker.getInstance().onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAppTrimMemory(int level) {

    }

    @MissileTarget
    public void onAudioControl(AudioControl audioControl) {
        audioController.onAudioControl(audioControl);
    }

    @MissileTarget
    public void onAccessTokenEvent(AccessTokenEvent accessTokenEvent) {

    }

    @MissileTarget
    public void onBackEvent(BackEvent e) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            quitting = true;
        }
    }

    @Override
    public void onBackPressed() {
        if (this instanceof MainWebViewActivity) {
            webView.callHandler("goBack",null,value -> runOnUiThread(super::onBackPressed));
        } else {
            super.onBackPressed();
        }
    }

    @MissileTarget
    public void onBroadcastEvent(Broadcast broadcast) {
        // Sends the broadcast payload to the page as JSON.
        webView.callHandler("broadcast", JsonUtils.toJson(broadcast),null);
    }

    @MissileTarget
    public void onClearAudioEvent(ClearAudioEvent clearAudioEvent) {
        // Clears the shared AudioPathCache singleton, so the clear affects every user of that
        // cache.
        AudioPathCache.INSTANCE.clearCache();
    }

    @MissileTarget
    public void onCloseWebView(CloseWebview closeWebview) {
        if (this instanceof MainWebViewActivity) {
            String url = BaseApplication.getContext().getUrlConfig().getWebUrl();
            String redirectPath = TonicEngine.Companion.getInstance().getRuntime().getRedirectUrl(url);
            webView.loadUrl(redirectPath);
        } else {
            finish();
        }
    }

    @MissileTarget
    public void onConfigVideoEvent(ConfigVideo configVideo) {
        videoManager.updateVideo(configVideo);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.tag("AbsWebViewActivity").print("onConfigurationChanged");
        updateWebViewSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        registerMissileTargets();

        audioController.setWebView(webView);
        videoManager.bindLayers(frontVideoLayout, backVideoLayout, webView);
        orderHelper.init(this, webView, disposables);

        // Creates the wake-lock manager that onPause, onResume and applyIdlePolicy later fetch
        // with getExisting(), so it must exist before those run.
        WakeLockManager.WakeLockManagerFactory.getOrCreate(this);
        ServiceEngine.INSTANCE.addMessageListener(this);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BaseApplication.getContext().removeAppForegroundListener(this);
        audioController.detachWebView();
        orderHelper.release();
        disposables.dispose();
        videoManager.release();
        ServiceEngine.INSTANCE.removeMessageListener(this);
        CoroutineScopeKt.cancel(scope,null);
    }

    @MissileTarget
    public void onDestroyVideoEvent(DestroyVideo destroyVideo) {
        videoManager.destroyVideo(destroyVideo);
    }

    @MissileTarget
    public void onDownloadApp(DownloadAppEvent downloadAppEvent) {
        new DownloadAppHelper(downloadAppEvent, permissionRequester, this, webView,scope).handleDownloadClick();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHttpEvent(HttpEvent httpEvent){
        PingbackTracker.getInstance().track(new HttpEventTrace(httpEvent.getUrl(),httpEvent.getTotalTime(),httpEvent.getDnsTime(),httpEvent.getSocketTime(),httpEvent.getTlsTime(),httpEvent.getSendTime(),httpEvent.getRespTime(),httpEvent.getRespSize(),httpEvent.getState(),httpEvent.getErrorCode(),httpEvent.getErrorDetail()));
    }

    @MissileTarget
    public void onHuaweiLoginEvent(HuaweiLoginEvent huaweiLoginEvent) {
        huaweiLogin = new HuaweiBridge();
        huaweiLogin.login(this, huaweiLoginEvent.getCallbackId(), new HuaweiLoginListener() {
            @Override
            public void onFailure(int callbackId, int code) {
                sendCallback(callbackId, code, "", null);
            }
        });
    }

    @MissileTarget
    public void onMarketRatingEvent(MarketRatingEvent marketRatingEvent) {
        final int callbackId = marketRatingEvent.getCallbackId();

        if (AppStoreLauncher.INSTANCE.tryOpenMarketForChannel(this, getPackageName(), ChannelHelper.getInstance().getChannel(), null)) {
            AppStoreLauncher.INSTANCE.openAppStoreByChannel(this, getPackageName(), ChannelHelper.getInstance().getChannel(), null, new AppStoreLauncher.AppStoreListener() {
                @Override
                public void onSuccess() {
                    sendCallback(callbackId, 0, "", null);
                }

                @Override
                public void onFailure() {
                    sendCallback(callbackId, -2, "打开应用市场发生错误", null);
                }
            });
        } else {
            sendCallback(callbackId, -1, "没有找到可用应用市场", null);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(NetworkEvent networkEvent) {
        webView.callHandler("networkChange",networkEvent.toJsonObj(),null);
        onNetworkChanged(networkEvent.isOnline(),networkEvent.getNetType());
    }

    @Override
    public void onNewMessageArrived(int unreadCount) {
        if(!isFinishing()){
            if (webView != null) {
                try {
                    webView.callHandler("sobotMessage",new JSONObject().put("unreadCount", unreadCount),null);
                } catch (Exception e) {
                    Logger.tag("AbsWebViewActivity").error(e,"onNewMessageArrived error:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    @MissileTarget
    public void onOpenDialogEvent(OpenDialogEvent openDialogEvent) {
        int callbackId = openDialogEvent.getCallbackId();
        ButtonDialogFragment.Companion.show(getSupportFragmentManager(),
                "OpenDialog", openDialogEvent.getOpenDialog(), new ButtonDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(@NotNull ButtonDialogFragment dialog, @NotNull View clickedView, @Nullable JSONObject buttonData) {
                        // The index comes from the view tag stored under R.id.buttonIndex.
                        int index = (Integer) clickedView.getTag(R.id.buttonIndex);
                        if (buttonData != null) {
                            sendCallback(callbackId,0, "", ImmutableMap.of("buttonIndex", index, "button", buttonData));
                        }
                        OpenDialog openDialog = openDialogEvent.getOpenDialog();
                        openDialog.setIndex(index);
                        openDialog.setButtons(openDialog.getButtonsArray());
                        PingbackTracker.getInstance().trackJson(JsonUtils.toJson(openDialog));
                        // dismissAllowingStateLoss avoids the exception a plain dismiss throws
                        // after state has been saved.
                        dialog.dismissAllowingStateLoss();
                    }
                });
    }

    @MissileTarget
    public void onOpenMiniProgram(OpenMiniProgramEvent openMiniProgramEvent) {
        // Only the "weixin" platform is supported; any other platform is answered at once with 1
        // and a message.
        if (!"weixin".equals(openMiniProgramEvent.getOpenMiniProgram().getPlatform())) {
            sendCallback(openMiniProgramEvent.getCallBackId(), 1, "不支持指定的平台", null);
            return;
        }

        ShareManager shareManager = ShareManager.getInstance();
        shareManager.setActivity(this);
        shareManager.launchMiniProgram(openMiniProgramEvent.getOpenMiniProgram(), new ShareManager.MiniProgramCallback() {
            @Override
            public void onSuccess() {
                sendCallback(openMiniProgramEvent.getCallBackId(), 0, "", null);
            }

            @Override
            public void onFail(int errCode) {
                sendCallback(openMiniProgramEvent.getCallBackId(), errCode, "", null);
            }

            // Errors and launch results go to the page as miniProgramEvent handlers and carry no
            // callback id.
            @Override
            public void onError(int errCode) {
                if(webView != null){
                    try {
                        webView.callHandler("miniProgramEvent",new JSONObject()
                                .put("event", "error")
                                .put("platform", "weixin")
                                .put("errorCode", errCode),null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onResult(String data) {
                if(webView != null){
                    try {
                        webView.callHandler("miniProgramEvent",new JSONObject()
                                .put("event", "launch")
                                .put("platform", "weixin")
                                .put("parameter", data),null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @MissileTarget
    public void onOpenSobotEvent(OpenSobotEvent openSobotEvent) {
        if(webView == null) return;
        if(isFinishing()){
            sendCallback(openSobotEvent.getCallBackId(),1,"",null);
        }else{
            try {
                ServiceEngine.INSTANCE.openChat(this,openSobotEvent.getSobotArgs());
                webView.callHandler("sobotMessage",new JSONObject()
                        .put("unreadCount", 0),null);
                sendCallback(openSobotEvent.getCallBackId(), 0, "", null);
            }catch (Exception e){
                Logger.tag("AbsWebViewActivity").error(e,"onOpenSobotEvent error: msg:" + e.getMessage());
                sendCallback(openSobotEvent.getCallBackId(), 1, "", null);
            }
        }
    }

    @MissileTarget
    public void onOpenView(OpenView openView) {
        boolean isSuccess = false;
        try {
            BooleanFlags result = this.routeUri(Uri.parse(openView.getUrl()));
            isSuccess = result.getFirst();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sendCallback(openView.getCallbackId(), isSuccess ? 0 : 1, "", null);
    }

    @Override
    protected void onPause() {
        // Puts the web view on a software layer while paused, which onResume clears; audio pauses
        // and the wake lock stops.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        super.onPause();
        audioController.pauseAll();
        WakeLockManager.WakeLockManagerFactory.getExisting().stop();
        videoManager.playAll();
    }

    @MissileTarget
    public void onPauseVideoEvent(PauseVideo pauseVideo) {
        videoManager.pauseVideo(pauseVideo);
    }

    @MissileTarget
    public void onPlaceOrder(PlaceOrder order) {
        // Passes the order and xiaomiUnion to the payment helper.
        orderHelper.placeOrder(order, xiaomiUnion);
    }

    @MissileTarget
    public void onPlayBackEvent(PlayBackEvent e) {
        audioController.onPlayBackEvent(e);
    }

    @MissileTarget
    public void onPlayVideoEvent(PlayVideo playVideo) {
        videoManager.playVideo(playVideo);
    }

    @MissileTarget
    public void onQuitAppEvent(QuitAppEvent quitAppEvent) {
        // quitting is set before finish(), so any background pingback that follows is skipped.
        quitting = true;
        finish();
    }

    @MissileTarget
    public void onRecordEvent(RecordEvent recordEvent) {
        permissionRequester.request(getResources().getString(R.string.permission_audio), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(String... permissions) {
                sendCallback(recordEvent.getCallbackId(), 0, "", null);
                trackPermissionPingback(permissions, "accept");
            }

            @Override
            public void onDenied(String... permissions) {
                sendCallback(recordEvent.getCallbackId(), 1, "", null);

                trackPermissionPingback(permissions, "denied");
            }
        }, Manifest.permission.RECORD_AUDIO);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUrlEvent(ReloadUrlEvent reloadUrlEvent) {
        loadStartUrl();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so permissionRequester can call the matching callback.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The debug panel is attached before the saved state is restored.
        DebugPanelController.INSTANCE.attachToActivity(this);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Clears the software layer set in onPause, then resumes audio, records user activity on
        // the wake lock and resumes video.
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        super.onResume();
        audioController.resumeAll();
        WakeLockManager.WakeLockManagerFactory.getExisting().onUserActivity();
        videoManager.resumeAll();
    }

    @MissileTarget
    public void onResumeVideoEvent(ResumeVideo resumeVideo) {
        videoManager.resumeVideo(resumeVideo);
    }

    @MissileTarget
    public void onSaveImage(SaveImageEvent saveImageEvent) {
        new SaveImageHelper(saveImageEvent, permissionRequester, this, webView,scope).saveImage();
    }

    @MissileTarget
    public void onSeekVideoEvent(SeekVideo seekVideo) {
        videoManager.seekVideo(seekVideo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionChangedEvent(SidExpiredEvent sidExpiredEvent) {
        if (!isFinishing() && webView != null){
            EnterTrace enterTrace = new EnterTrace(sidExpiredEvent.getType(), webView.getUrl());
            PingbackTracker.getInstance().track(enterTrace);
        }
    }

    @MissileTarget
    public void onShare2Event(Share2Event share2Event) {
        String mode = share2Event.getShare().getMode();
        switch (mode) {
            case "directly":
                new WechatShare(share2Event.getCallBackId(), webView, this, share2Event.getShare().getScenes().get(0), null).share();
                break;
            case "popup":
                new ShareDialog(this, webView).showShare2Dialog(share2Event);
                break;
        }
    }

    @MissileTarget
    public void onShareEvent(ShareEvent shareEvent) {
        new ShareDialog(this, webView).showShareDialog(shareEvent);
    }

    @MissileTarget
    public void onStartRecord(final StartRecord record) {
        speechRecorder.start(record,new SpeechManager.RecordCallback() {
            @Override
            public void onWarning(String path) {
                sendSpeechEvent(record, "", path, "fileTooSmall");
            }

            @Override
            public void onError(String path) {
                sendSpeechEvent(record, "", path, "error");
            }

            @Override
            public void onSuccess(String data) {
                sendSpeechEvent(record, data, "", "success");
            }
        },(path, duration)-> {
            if (webView != null) {
                try {
                    webView.callHandler("recordingEnd",new JSONObject()
                            .put("path",path)
                            .put("duration", duration),null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @MissileTarget
    public void onStopRecord(StopRecord record) {
        this.speechRecorder.stop();
    }

    @MissileTarget
    public void onUserInfoEvent(UserInfoEvent userInfoEvent) {
        // Uses the current user id, as text, as the push alias.
        PushTargetManager.getInstance().setAlias(String.valueOf(UserSession.instance.getUserId()));
    }

    @MissileTarget
    public void onWXOnceMsg(WXOnceMsgEvent msgEvent) {
        ShareManager shareManager = ShareManager.getInstance();
        shareManager.setActivity(this);
        shareManager.subscribeMessage(msgEvent.getWxOnceMsg(), new ShareManager.SubscribeCallback() {
            @Override
            public void onSuccess(String openId, String templateId, String reserved, String scene, String action) {
                sendCallback(msgEvent.getCallBackId(), 0, "", ImmutableMap.of("open_id", openId,
                        "template_id", templateId, "reserved", reserved, "scene", scene, "action", action));
            }

            @Override
            public void onError(int errorCode) {
                sendCallback(msgEvent.getCallBackId(), errorCode, "", null);
            }
        });
    }

    @MissileTarget
    public void onWebReadyEvent(WebReadyEvent webReadyEvent) {

    }

    @MissileTarget
    public void onWebViewSetting(WebViewSetting webViewSetting) {
        applyOrientation(webViewSetting);
        applyIdlePolicy(webViewSetting);
        Logger.tag("AbsWebViewActivity").warn("onWebViewSetting->%s",webViewSetting.getBackground());
        applyBackground(webViewSetting.getBackground());
    }

    @MissileTarget
    public void onWechatLoginEvent(WechatLoginEvent wechatLoginEvent) {
        // The result comes back through WechatLoginListener, which answers this event's callback.
        ShareManager.getInstance().auth(new WechatLoginListener(this, wechatLoginEvent));
    }

    @MissileTarget
    public void onXiaomiLoginEvent(XiaoMiLoginEvent xiaoMiLoginEvent) {
        // Only failures are answered here, with the login's code.
        xiaomiUnion.login(xiaoMiLoginEvent.getCallbackId(), new XiaomiLoginCallback() {
            @Override
            public void onFailure(int callbackId, int code) {
                sendCallback(callbackId, code, "", null);
            }
        });
    }

    /**
     * Changes orientation only when the requested orientation is the opposite. For example,
     * "portrait" while LANDSCAPE or SENSOR_LANDSCAPE is requested sets PORTRAIT. "portrait" while
     * UNSPECIFIED is requested changes nothing, and neither does an unknown value.
     */
    private void applyOrientation(WebViewSetting webViewSetting) {
        String orientation = webViewSetting.getOrientation();

        Logger.tag("AbsWebViewActivity").printf("onWebViewSetting->%s,  orientation %b",orientation,getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (!TextUtils.isEmpty(orientation)) {
            if (orientation.equals("portrait") && (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation.equals("landscape") && (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    private void applyIdlePolicy(WebViewSetting webViewSetting) {
        int idlePolicy = webViewSetting.getIdlePolicy();

        Logger.tag("AbsWebViewActivity").printf("onWebViewSetting, idlePolicy->%d",idlePolicy);

        ConfigModel configModel = ConfigManager.getInstance().getConfig();
        // Without a loaded config the wake time falls back to 600000.
        int disableWakeTime = (configModel == null) ? 600000 : configModel.getOs_wake_time();

        // Uses the manager created in onCreate; the index selects the wake mode.
        WakeLockManager.WakeLockManagerFactory.getExisting().setWakeModeByIndex(idlePolicy,disableWakeTime);
    }

    private void applyBackground(Background background) {
        // Does nothing without the back video layout or without a background.
        if (backVideoLayout != null) {
            if(background != null){
                backVideoLayout.showBackground(background.getColor(),background.getImage());
            }
        }
    }

    /**
     * Tracks one AppClickTrace for each recognized permission with the given action.
     * READ_EXTERNAL_STORAGE and any other permission are ignored, so a storage request for write
     * and read yields one trace.
     */
    protected void trackPermissionPingback(String[] permissions, String action) {
        for (String permission : permissions) {
            Logger.tag("AbsWebViewActivity").print("pingbackForPermission: " + permission);
            AppClickTrace trace;
            switch (permission) {
                // 存储权限
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    trace = new AppClickTrace("storage_permission_view", action);
                    PingbackTracker.getInstance().track(trace);
                    break;
                // 申请录音权限
                case Manifest.permission.RECORD_AUDIO:
                    trace = new AppClickTrace("record_permission_view", action);
                    PingbackTracker.getInstance().track(trace);
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    trace = new AppClickTrace("phone_permission_view", action);
                    PingbackTracker.getInstance().track(trace);
                    break;

            }
        }
    }

    /**
     * Sends speechEvent to the page; non-empty data must be a JSON object string. If parsing or
     * building fails, the page receives speechEvent with a null payload instead.
     */
    private void sendSpeechEvent(StartRecord startRecord, String data, String msg, String event) {
        if(webView == null) return;
        try {
            JSONObject jsonData = new JSONObject();
            if (!TextUtils.isEmpty(data))
                jsonData = new JSONObject(data);
            webView.callHandler("speechEvent",new JSONObject()
                    .put("path", startRecord.getPath())
                    .put("msg", msg)
                    .put("data", jsonData)
                    .put("scoreType", startRecord.getScoreType())
                    .put("event",event),null);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.tag("AbsWebViewActivity").printf("speechEvent->%s",e.getMessage());
            webView.callHandler("speechEvent",null,null);
        }
    }

    // Lets the package-level login listeners answer the page on behalf of the activity.
    static void sendCallback(AbsWebViewActivity activity, int callbackId, int errorCode, String errorMessage, Map data) {
        activity.sendCallback(callbackId, errorCode, errorMessage, data);
    }

    private void sendCallback(int callbackId, int errorCode, final String errorMessage, final Map data) {
        // A null map becomes an empty JSON object, so the page always receives an object.
        JSONObject json = data != null ? new JSONObject(data) : new JSONObject();

        // Dereferences webView directly, so callers need the web view to exist.
        webView.returnCallback(callbackId, errorCode, errorMessage, json);
    }

    /**
     * @return first:表示是否处理 true成功 false失败
     */
    protected BooleanFlags routeUri(Uri uri) throws UnsupportedEncodingException {
        BooleanFlags booleanFlags = new BooleanFlags();
        if (uri != null) {
            String argPath = uri.getPath();
            // Slashes are removed before comparing, so "/mainWeb" and "/mainWeb/" both match. A
            // mainWeb URI loads its "path" query here and yields (true, false). A web URI opens
            // WebWindowActivity with path, hideTopBar, orientation and present and yields (true,
            // true). Other paths and a null uri leave the flags as constructed.
            if (argPath != null && "mainWeb".equals(argPath.replace("/", ""))) {
                String argPathParam = uri.getQueryParameter("path");
                loadMainUrl(argPathParam);
                booleanFlags.setFirst(true);
                booleanFlags.setSecond(false);

            } else if (argPath != null && "web".equals(argPath.replace("/", ""))) {
                String argPathParam = uri.getQueryParameter("path");
                String argQuery = uri.getQueryParameter("hideTopBar");
                String argOrientation = uri.getQueryParameter("orientation");
                String argPresent = uri.getQueryParameter("present");
                WebWindowActivity.launch(this, argPathParam, argQuery, argOrientation, argPresent);
                booleanFlags.setFirst(true);
                booleanFlags.setSecond(true);
            }
        }
        return booleanFlags;
    }
}
