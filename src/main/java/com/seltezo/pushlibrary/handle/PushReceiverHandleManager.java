package com.seltezo.pushlibrary.handle;

import android.content.Context;
import android.content.Intent;

import com.seltezo.pushlibrary.model.ReceiverInfo;

/**
 * Reports push events to the app: each is broadcast inside the app under the library's action,
 * with its ReceiverInfo (type set to the action) as the "receiverInfo" extra.
 */
public class PushReceiverHandleManager {

    private static final PushReceiverHandleManager INSTANCE = new PushReceiverHandleManager();

    public static PushReceiverHandleManager getInstance() {
        return INSTANCE;
    }

    public void onRegistration(Context context, ReceiverInfo info) {
        send(context, "com.seltezo.pushlibrary.ACTION_RECEIVE_INIT_RESULT", info);
    }

    public void setToken(Context context, ReceiverInfo info) {
        send(context, "com.seltezo.pushlibrary.ACTION_RECEIVE_TOKEN_SET", info);
    }

    public void onLoginOut(Context context, ReceiverInfo info) {
        send(context, "com.seltezo.pushlibrary.ACTION_RECEIVE_LOGIN_OUT", info);
    }

    public void onSetAlias(Context context, ReceiverInfo info) {
        send(context, "com.seltezo.pushlibrary.ACTION_RECEIVE_SET_ALIAS", info);
    }

    private void send(Context context, String action, ReceiverInfo info) {
        // This overwrites any type the caller set, so one info object must not be sent under two
        // actions at once.
        info.setType(action);
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        // ReceiverInfo travels as a Serializable extra, so every field it gains must be
        // serializable too.
        intent.putExtra("receiverInfo", info);
        context.sendBroadcast(intent);
    }
}
