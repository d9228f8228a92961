/*
 * Hosts the app's main web view and wires launch routing, push events, network probing, storage
 * warnings and upgrade prompts around it. onCreate first drops an instance that was only brought
 * to the front; otherwise it registers the push broadcast receiver and starts a ping test whose
 * result triggers a download-speed test. After privacy consent, or when consent is not needed,
 * prepareLayout initialises push, checks for an upgrade, reports device data, checks storage and
 * flushes pingbacks. initComponents picks the first page from an extra URL, a push_url or the
 * intent data, then preloads the configured web URL through TonicEngine, while push broadcasts
 * update the shared PushMemoryField values and the saved device token.
 */
package com.dratavia.KidReading.bookbook.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import com.seltezo.pushlibrary.PushMemoryField
import com.seltezo.pushlibrary.PushTargetManager
import com.seltezo.pushlibrary.model.PushTargetEnum
import com.seltezo.pushlibrary.model.ReceiverInfo
import com.dratavia.KidReading.R
import com.dratavia.KidReading.bookbook.netmonitor.NetMonitor
import com.dratavia.KidReading.bookbook.netmonitor.NetMonitorListeners
import com.dratavia.KidReading.bookbook.privacy.BlockSizeNotEnoughDialog
import com.dratavia.KidReading.bookbook.privacy.PrivacyDialog
import com.dratavia.KidReading.bookbook.push.PushReceiver
import com.dratavia.KidReading.bookbook.tracking.TrackingHelper
import com.dratavia.KidReading.bookbook.update.UpdateChecker
import com.dratavia.KidReading.bookbook.utils.AppStoreLauncher
import com.dratavia.KidReading.bookbook.utils.PermissionSettingUtils
import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.bean.AndroidVersionModel
import com.dratavia.kidreading.basic.bean.ConfigModel
import com.dratavia.kidreading.basic.config.ConfigManager
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.basic.utils.ChannelHelper
import com.dratavia.kidreading.basic.utils.PermissionHelper
import com.dratavia.kidreading.basic.utils.PreferenceUtils
import com.dratavia.kidreading.basic.utils.TimeZoneUtils
import com.dratavia.kidreading.basic.utils.sp.SPTools
import com.dratavia.kidreading.pingback.PingbackReporter
import com.dratavia.kidreading.pingback.bean.AvailableSizeTrace
import com.dratavia.kidreading.pingback.bean.SHOW_STATUE_100M
import com.dratavia.kidreading.pingback.bean.SHOW_STATUE_200M
import com.dratavia.kidreading.pingback.bean.NetMonitorTrace
import com.dratavia.kidreading.pingback.bean.PushTrace
import com.dratavia.kidreading.pingback.bean.UserDeviceTrace
import com.dratavia.tonic.TonicBinder
import com.dratavia.tonic.TonicEngine
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainWebViewActivity : AbsWebViewActivity() {
    companion object {
        const val EXTRA_WEB_URL = "extra_web_url"
        const val APP_AVAILABLE__SIZE_200M = 200 // 存储空间不足二级阈值 200M
        const val APP_AVAILABLE__SIZE_100M = 100 // 存储空间不足一级阈值 100M
        /**
         * Opens a fresh task with NEW_TASK plus CLEAR_TASK, so activities already in the task are
         * removed and this one becomes its root; a null or empty url makes loadInitialUrl fall
         * back to push_url and data URI routing.
         */
        fun start(activity: Activity, url: String?) {
            val intent = Intent(activity, MainWebViewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra(EXTRA_WEB_URL, url)
            activity.startActivity(intent)
        }
    }

    /**
     * When the network comes back and no config has been loaded yet, the manifest preload is
     * retried with false; with a config present nothing happens here.
     */
    override fun onNetworkChanged(available: Boolean, netType: String?) {
        if (available && ConfigManager.getInstance().getConfig() == null) {
            TonicEngine.getInstance().preloadManifest(BaseApplication.getContext().urlConfig.getWebUrl(), false)
        }
    }

    /**
     * A null target is ignored; otherwise releaseAudio runs before the new page loads, the same
     * order onNewIntent uses.
     */
    override fun loadMainUrl(targetUrl: String?) {
        targetUrl?.let {
            releaseAudio()
            webView.loadUrl(targetUrl)
        }
    }

    // 存储空间不足提示
    private fun showStorageNotEnoughDialog(forceClose: Boolean) {
        // Returns early when the activity is finishing or destroyed, since this call can arrive
        // later from the Runnable posted by checkAvailableStorage.
        if (isFinishing || isDestroyed) return
        val appName = getString(R.string.app_name)
        BlockSizeNotEnoughDialog.showDialog(
            supportFragmentManager,
            String.format(getString(R.string.dialog_block_size_not_enough_title)),
            String.format(
                getString(R.string.dialog_block_size_not_enough_content),
                appName
            ),
            String.format(getString(R.string.dialog_block_size_not_enough_close_app)),
            forceClose
        )
    }

    // 启动上报的时动态消息参数设置和通知点击
    private val mReceiver = object : BroadcastReceiver() {
        // Runs on the main thread for each broadcast matching mFilter and hands the intent to
        // handlePushReceiver; it is registered in initPage and unregistered in onDestroy.
        override fun onReceive(context: Context, intent: Intent) {
            handlePushReceiver(intent)
        }
    }

    // 解析 push_url
    private fun parsePushUrl(intent: Intent?): BooleanFlags {
        intent?.let {
            // A missing push_url extra yields an empty BooleanFlags without calling routeUri;
            // Uri.parse does not validate, so any string reaches routeUri.
            val pushUrl = intent.getStringExtra("push_url") ?: return BooleanFlags()
            val launchUri = Uri.parse(pushUrl)
            return routeUri(launchUri)
        }
        return BooleanFlags()
    }

    // 解析 data uri
    private fun parseDataUri(intent: Intent?): BooleanFlags {
        intent?.let {
            // Only the intent's data URI is used here; parseLaunchIntent calls this only when
            // push_url routing reported false in its first flag.
            val launchUri = intent.data ?: return BooleanFlags()
            return routeUri(launchUri)
        }
        return BooleanFlags()
    }


    // 启动上报的时动态消息参数设置和通知点击
    private val mFilter = IntentFilter(PushReceiver.actionName)

    // 用户设备信息
    private fun sendUserDeviceTrace() {
        try {
            // Platform codes sent in the trace: Xiaomi gives "1", Huawei "2", and any other or
            // undetected push SDK keeps "0".
            var platform = "0"
            val type = PushTargetManager.getInstance().checkPushSDKType(BaseApplication.getContext())
            if (type != null) {
                when (type) {
                    PushTargetEnum.HUAWEI -> platform = "2"
                    PushTargetEnum.XIAOMI -> platform = "1"
                    else -> {}
                }
            }
            // An unset token is sent as an empty string, and notificationStatus is 1 when
            // notifications are enabled for the app, else 0; any exception is logged so startup
            // continues.
            val deviceId = SPTools.App.deviceToken ?: ""
            val notificationStatus =
                if (NotificationManagerCompat.from(BaseApplication.getContext()).areNotificationsEnabled()) 1 else 0
            val userDeviceTrace = UserDeviceTrace(deviceId, platform, notificationStatus)
            PingbackReporter.PingbackTracker.getInstance().track(userDeviceTrace)
        } catch (e: Exception) {
            Logger.tag(tag).error(e, "发送用户设备信息错误,详情见: " + e.message)
        }
    }

    private fun prepareLayout() {
        // Push init runs before sendUserDeviceTrace asks PushTargetManager for the SDK type.
        // upgrade and checkAvailableStorage only schedule work, so the storage trace is tracked
        // after the flush at the end.
        PushTargetManager.getInstance().init(application)
        upgrade()
        sendUserDeviceTrace()
        checkAvailableStorage()
        PingbackReporter.PingbackTracker.getInstance().flush()
    }

    override fun initComponents() {
        // The start time is stored before loadInitialUrl begins any preload, and the binder is
        // attached to the web view only after super.initComponents returns.
        TonicEngine.getInstance().setInitStartTime(System.currentTimeMillis())//sdk初始化时间
        loadInitialUrl()
        super.initComponents()
        // Tonic begin
        registerMissileTargets()
        // Tonic end
    }

    private fun registerMissileTargets() {
        // Binds the single tonicBinder to this web view and registers it as the engine's client;
        // onDestroy releases it.
        tonicBinder.bind(webView)
        TonicEngine.getInstance().setTonicClient(tonicBinder)
    }

    override fun reloadWebView() {
        // Without a loaded config the plain reload is replaced by a manifest preload with true,
        // the same call onNetworkChanged makes with false.
        if (ConfigManager.getInstance().getConfig() != null) {
            super.reloadWebView()
        } else {
            TonicEngine.getInstance().preloadManifest(BaseApplication.getContext().urlConfig.getWebUrl(), true)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }

    private val tag = MainWebViewActivity::class.java.simpleName

    private var mDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies when the layout is inflated.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // When createWebViewInterface returns false the activity is already finishing, so neither
        // the launch pingback nor prepareLayout runs.
        if (createWebViewInterface()) {
            PingbackReporter.PingbackTracker.getInstance().onAppLaunch()
            val token = PreferenceUtils.get(
                BaseApplication.getContext(),
                "access_token",
                ""
            ).toString()
            // The privacy dialog appears only with no access token and privacyShowed exactly
            // false. Agreeing saves the flag and runs prepareLayout; disagreeing skips push init,
            // upgrade check, device trace and storage check, and the dialog returns on the next
            // launch.
            if (TextUtils.isEmpty(token) && SPTools.App.privacyShowed == false) {
                val dialog = PrivacyDialog.create(this)
                dialog.setListener(object : PrivacyDialog.PrivacyDialogListener {
                    override fun onDisagree() {
                    }

                    override fun onAgree() {
                        SPTools.App.privacyShowed = true
                        prepareLayout()
                    }
                })
                dialog.show()
            } else {
                prepareLayout()
            }
        }
    }

    // Tonic begin
    private val tonicBinder: TonicBinder = TonicBinder()
    // Tonic end

    private fun createWebViewInterface(): Boolean {
        // 启动 Activity 的 Intent 带有 FLAG_ACTIVITY_BROUGHT_TO_FRONT 属性
        intent.let {
            // A launch that only brought an existing task to the front finishes this instance
            // before initPage, so the receiver is never registered and unregisterReceiver in
            // onDestroy throws, which its try block catches.
            if (it.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
                finish()
                return false
            }
        }
        initPage()
        return true
    }

    private fun checkAvailableStorage() {
        // The check is posted to the decor view's queue so it runs later on the main thread, where
        // the dialog can be shown; with no window nothing is posted.
        window?.decorView?.post(object : Runnable {
            override fun run() {
                val availableSize = TimeZoneUtils.getAvailableSize(this@MainWebViewActivity)//获取当前可用存储空间大小
                //如果当前可用存储空间小于200m，就会运行提出报错弹窗，告知用户存储空间不足，提供该手机内存空间
                if (SPTools.App.showAvailSize200 == false
                    && availableSize in APP_AVAILABLE__SIZE_100M + 1..APP_AVAILABLE__SIZE_200M
                ) {
                    // Reached only for 101..200 while the flag is exactly false, e.g. 150 on first
                    // sight; saving true first means a later launch at 150 skips both branches.
                    SPTools.App.showAvailSize200 = true
                    val availableSizeTrace =
                        AvailableSizeTrace(true, availableSize.toString() + "M", SHOW_STATUE_200M)
                    PingbackReporter.PingbackTracker.getInstance()
                        .track(availableSizeTrace)
                    showStorageNotEnoughDialog(false)
                } else if (availableSize <= APP_AVAILABLE__SIZE_100M) {
                    // At 100 or below this runs on every launch regardless of the flag, e.g. 80
                    // tracks "80M" with SHOW_STATUE_100M and asks the dialog to force close; a
                    // null saved flag is reported as false.
                    val availableSizeTrace = AvailableSizeTrace(
                        SPTools.App.showAvailSize200 ?: false,
                        availableSize.toString() + "M",
                        SHOW_STATUE_100M
                    )
                    PingbackReporter.PingbackTracker.getInstance()
                        .track(availableSizeTrace)
                    showStorageNotEnoughDialog(true)
                }
            }
        })
    }


    // 用户设备平均网速速度
    private fun updateWebViewSize() {

        // Started from the ping callback in startNetMonitor, so NetMonitor.ping is already set
        // when the download callback builds its trace.
        NetMonitor.runTest(1, speedListener = object : NetMonitorListeners.SpeedListener {
            override fun onDownloadRate(speed: Double) {
                Logger.tag(tag)
                    .debug("弱网状态监听:   下载资源平均网速是  :::  $speed KB/s")
                // The measured rate is stored first so NetMonitorTrace can read it back through
                // avgSpeed together with the stored ping.
                NetMonitor.setAvgSpeed(speed)
                val netMonitorTrace =
                    NetMonitorTrace(NetMonitor.ping, NetMonitor.avgSpeed)
                PingbackReporter.PingbackTracker.getInstance()
                    .track(netMonitorTrace)
            }

            // Average-speed callbacks are ignored; only onDownloadRate records and reports.
            override fun onAverageSpeed(speed: Double) {}
        })
    }

    /**
     * Starts what this page listens to: the push events the push receiver passes on, and the
     * network monitor.
     */
    private fun initPage() {
        // mReceiver is registered only here, before the network probe starts.
        registerReceiver(mReceiver, mFilter)
        startNetMonitor()
    }

    // 用户连接哪台主机的 PING 值
    private fun startNetMonitor() {
        // The ping test runs first; each ping result is stored and then starts the speed test in
        // updateWebViewSize, so one trace combines ping and speed.
        NetMonitor.runTest(
            0,
            object : NetMonitorListeners.PingListener {
                override fun onPingResult(result: String) {
                    Logger.tag(tag)
                        .debug("弱网状态监听:   Ping 目标地址的 result是   :::  $result")
                    NetMonitor.setPing(result)
                    updateWebViewSize()
                }
            }
        )
    }

    private fun loadInitialUrl() {
        // A page handed over by start() opens instead of the home page.
        val webUrl = intent.getStringExtra(EXTRA_WEB_URL)
        // With an extra URL it is loaded at once and BooleanFlags(true) replaces intent routing;
        // otherwise parseLaunchIntent routes push_url or data and its two flags are destructured.
        val (needRedirect, allowStartMax) = if (webUrl.isNullOrEmpty()) parseLaunchIntent(intent) else BooleanFlags(true).also { loadMainUrl(webUrl) }
        val initialUrl = BaseApplication.getContext().urlConfig.getWebUrl()
        // The preload flag reduces to !needRedirect || allowStartMax: no redirect gives true, a
        // redirect gives allowStartMax.
        TonicEngine.getInstance().preloadManifest(
            initialUrl,
            if (!needRedirect)
                true
            else (if (needRedirect && allowStartMax)
                true
            else
                false)
        )
    }

    override fun onDestroy() {
        // tonicBinder.release and TrackingHelper.exitSdk run on every destroy, including the early
        // finish from createWebViewInterface.
        super.onDestroy()
        tonicBinder.release()
        TrackingHelper.exitSdk()

        try {
            unregisterReceiver(mReceiver)
        } catch (e: Exception) {
            Logger.tag(tag).error(e, "MainWebActivity onDestroy发生异常!")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A relaunch reuses this instance: a non-empty extra URL loads directly, otherwise the new
        // intent is routed, but its flags are dropped and no manifest preload follows, unlike
        // loadInitialUrl.
        val target = intent.getStringExtra(EXTRA_WEB_URL)
        if (target.isNullOrEmpty()) {
            parseLaunchIntent(intent)
        } else {
            releaseAudio()
            webView.loadUrl(target)
        }
    }

    private fun parseLaunchIntent(intent: Intent?): BooleanFlags {
        // result stays null for a null intent and becomes an empty BooleanFlags; a routing
        // exception is logged and also yields an empty one, so callers never see an exception.
        var result: BooleanFlags? = null
        intent?.let {
            try {
                var pushUrlResult = parsePushUrl(intent)
                if (!pushUrlResult.first) {
                    pushUrlResult = parseDataUri(intent)
                }
                result = pushUrlResult
            } catch (e: Exception) {
                Logger.tag(tag).error(e, "performScheme occur an error msg = ${e.message}")
                result = BooleanFlags()
            }
        }
        return result ?: BooleanFlags()
    }

    private fun upgrade() {
        // Runs in the inherited scope so the config load can suspend on IO without blocking
        // onCreate.
        scope.launch {
            checkAppUpgrade()
        }
    }

    private suspend fun checkAppUpgrade() {
        // A null config skips the upgrade; the dialog needs both download_url and latest to be
        // non-empty.
        val configModel = getConfig()
        configModel?.let {
            val model: AndroidVersionModel? = configModel.android_version
            if (model != null
                && !com.blankj.utilcode.util.StringUtils.isEmpty(model.download_url)
                && !com.blankj.utilcode.util.StringUtils.isEmpty(model.latest)
            ) {
                showUpgradeDialog(model)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    private suspend fun getConfig(): ConfigModel? {
        // loadConfig runs on Dispatchers.IO; the caller resumes in its own context afterwards.
        return withContext(Dispatchers.IO) {
            ConfigManager.getInstance().loadConfig()
        }
    }

    private fun showUpgradeDialog(model: AndroidVersionModel) {
        // updateChecker is captured by the callbacks below so onGranted calls downloadApk on the
        // same instance.
        val updateChecker = UpdateChecker()
        updateChecker.checkUpdate(this, model, object : UpdateChecker.UpdateListener {
            override fun onUpdate(model: AndroidVersionModel, show: Boolean) {
                // Tries the app store for this package and channel first; when show is true a
                // successful open finishes the activity and exits the app.
                AppStoreLauncher.openAppStoreByChannel(
                    this@MainWebViewActivity,
                    packageName,
                    ChannelHelper.getInstance().getChannel(),
                    null,
                    object : AppStoreLauncher.AppStoreListener {
                        override fun onSuccess() {
                            if (show && !isFinishing && !isDestroyed) {
                                finish()
                                com.blankj.utilcode.util.AppUtils.exitApp()
                            }
                        }

                        override fun onFailure() {
                            // If no store opens, storage write and read permissions are requested
                            // so the APK can be downloaded directly; grant and denial are both
                            // logged and sent as pingbacks.
                            permissionRequester.request(
                                resources.getString(R.string.permission_local_storage_write_and_read),
                                object : PermissionHelper.PermissionCallback {
                                    override fun onGranted(vararg permission: String) {
                                        Logger.tag(tag).debug("用户同意本地存储权限信息 ~~~~ ")
                                        updateChecker.downloadApk(
                                            this@MainWebViewActivity,
                                            model,
                                            show
                                        )
                                        trackPermissionPingback(permission, "accept")
                                    }

                                    override fun onDenied(vararg permission: String) {
                                        Logger.tag(tag).warn("用户不同意本地存储权限信息 ~~~~~~~~ ")
                                        showPermissionDeniedAlert(show)
                                        trackPermissionPingback(permission, "denied")
                                    }
                                },
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        }
                    }
                )
            }

            // Skipping the update takes no action.
            override fun onSkip() {

            }
        })
    }

    private fun showPermissionDeniedAlert(show: Boolean) {
        // Not cancelable, so the user must pick a button; with show true either choice finishes
        // and exits the app, the positive one after trying to open settings.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.alert_permission_title))
            .setMessage(getString(R.string.guide_permission_message))
            .setPositiveButton(getString(R.string.open)) { _, _ ->
                if (!isFinishing && !isDestroyed) {
                    try {
                        PermissionSettingUtils.openSettings(this@MainWebViewActivity)
                    } catch (e: Exception) {
                        Logger.tag(tag).error(e, "升级跳转权限设置页发生异常!")
                    }
                    if (show) {
                        finish()
                        com.blankj.utilcode.util.AppUtils.exitApp()
                    }
                }
            }
            .setNegativeButton(getString(R.string.ignore)) { di: DialogInterface, _ ->
                Logger.tag(tag).debug("showPermissionDeniedAlert->%s", "忽略存储权限")
                // Only the write permission is reported here, as a denial, although both were
                // requested.
                trackPermissionPingback(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), "denied")
                if (!isFinishing() && !isDestroyed() && show) {
                    finish()
                    com.blankj.utilcode.util.AppUtils.exitApp()
                }
            }
            .setCancelable(false)
            .create().show()
    }

    private fun handlePushReceiver(intent: Intent) {
        // Broadcasts without the ReceiverInfo extra are ignored.
        if (intent.getSerializableExtra(PushReceiver.dataKey) == null) return
        val curInfo =
            intent.getSerializableExtra(PushReceiver.dataKey) as ReceiverInfo
        // Branches on the push library's action string: notifications are tracked with the title,
        // token updates store the token and report the device when logged in, init results save
        // the platform as the PushTargetEnum ordinal text, and clicks are tracked only when that
        // platform is Huawei.
        when (curInfo.type) {
            "com.seltezo.pushlibrary.ACTION_RECEIVE_NOTIFICATION" -> PingbackReporter.PingbackTracker.getInstance()
                .track(PushTrace(curInfo.title))
            "com.seltezo.pushlibrary.ACTION_RECEIVE_TOKEN_SET" -> {
                PushMemoryField.pushDeviceId = curInfo.deviceToken
                // The token goes both to PushMemoryField for this process and to SPTools so
                // sendUserDeviceTrace can read it on a later launch.
                SPTools.App.deviceToken = curInfo.deviceToken
                Logger.tag(tag).debug("Remote PushMemoryField.pushDeviceId   :::  " + PushMemoryField.pushDeviceId)
                if (!com.blankj.utilcode.util.StringUtils.isEmpty(
                        PreferenceUtils.get(BaseApplication.getContext(), "access_token", "") as String
                    )
                ) reportDevice(PushMemoryField.pushDeviceId, PushMemoryField.pushPlat)
            }
            "com.seltezo.pushlibrary.ACTION_RECEIVE_INIT_RESULT" -> {
                // pushPlat holds the enum ordinal as text, which the click branch compares against
                // HUAWEI's ordinal.
                PushMemoryField.pushPlat = curInfo.pushTarget.ordinal.toString()
                Logger.tag(tag).debug("Remote PushMemoryField.pushPlat   :::  " + PushMemoryField.pushPlat)
            }
            "com.seltezo.pushlibrary.ACTION_RECEIVE_NOTIFICATION_CLICK" -> {
                if (PushMemoryField.pushPlat == PushTargetEnum.HUAWEI.ordinal.toString()
                ) {
                    PingbackReporter.PingbackTracker.getInstance()
                        .track(PushTrace(curInfo.title))
                }
            }
            "com.seltezo.pushlibrary.ACTION_RECEIVE_LOCAL_TOKEN_AND_PLAT" -> {
                // Same as the token branch but also sets the platform, and it does not save the
                // token to SPTools.
                PushMemoryField.pushDeviceId = curInfo.deviceToken
                PushMemoryField.pushPlat = curInfo.pushTarget.ordinal.toString()
                Logger.tag(tag).debug("Local PushMemoryField.pushPlat   :::  " + PushMemoryField.pushPlat)
                Logger.tag(tag).debug("Local PushMemoryField.pushDeviceId   :::  " + PushMemoryField.pushDeviceId)
                if (!com.blankj.utilcode.util.StringUtils.isEmpty(
                        PreferenceUtils.get(BaseApplication.getContext(), "access_token", "") as String
                    )
                ) reportDevice(PushMemoryField.pushDeviceId, PushMemoryField.pushPlat)
            }
        }
    }
}
