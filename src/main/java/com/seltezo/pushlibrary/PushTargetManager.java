package com.seltezo.pushlibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.seltezo.pushlibrary.handle.PushReceiverHandleManager;
import com.seltezo.pushlibrary.model.PushTargetEnum;
import com.seltezo.pushlibrary.model.ReceiverInfo;
import com.seltezo.pushlibrary.rom.BasePushTargetInit;
import com.seltezo.pushlibrary.rom.huawei.HuaweiInit;

import java.util.Locale;

/**
 * Picks the push channel for this device and passes login, logout and alias on to it. Only the
 * Huawei channel is in this library; a login with no channel reports a registration without one.
 */
public class PushTargetManager {

    private static final PushTargetManager INSTANCE = new PushTargetManager();

    private Application application;
    /**
     * On by default. When it is off, matching devices fall through to the next check.
     */
    private boolean enableHWPush = true;
    private BasePushTargetInit target;

    public static PushTargetManager getInstance() {
        return INSTANCE;
    }

    public void setEnableHWPush(boolean enable) {
        enableHWPush = enable;
    }

    /**
     * HUAWEI or XIAOMI by the device maker (Huawei only while enabled); null for others.
     */
    public PushTargetEnum checkPushSDKType(Context context) {
        // Locale.ROOT keeps lowercasing the same whatever the device language.
        String maker = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        // Makers are matched by substring of Build.MANUFACTURER.
        if (enableHWPush && (maker.contains("huawei") || maker.contains("honor"))) {
            return PushTargetEnum.HUAWEI;
        }
        if (maker.contains("xiaomi") || maker.contains("redmi")) {
            return PushTargetEnum.XIAOMI;
        }
        return null;
    }

    public void init(Application application) {
        this.application = application;
        // Only HUAWEI gets a channel object. XIAOMI leaves target null, the same as any other
        // device.
        target = checkPushSDKType(application) == PushTargetEnum.HUAWEI ? new HuaweiInit(application) : null;
    }

    public void loginIn(Activity activity) {
        // Login sets up the manager only if init was never called. A later init replaces the
        // target.
        if (application == null) {
            init(activity.getApplication());
        }
        if (target != null) {
            target.loginIn(activity);
        } else {
            // Without a channel the app still gets an init-result broadcast, with pushTarget NONE
            // and the failure text as title.
            ReceiverInfo info = new ReceiverInfo();
            info.setTitle(activity.getString(R.string.tip_loginIn_failed));
            info.setPushTarget(PushTargetEnum.NONE);
            PushReceiverHandleManager.getInstance().onRegistration(activity, info);
        }
    }

    public void loginOut() {
        // With no channel, logout and alias are ignored, and no broadcast is sent.
        if (target != null) {
            target.loginOut();
        }
    }

    public void setAlias(String alias) {
        if (target != null) {
            target.setAlias(alias);
        }
    }
}
