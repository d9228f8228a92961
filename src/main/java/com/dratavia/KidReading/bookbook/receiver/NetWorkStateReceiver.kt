package com.dratavia.KidReading.bookbook.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dratavia.KidReading.bookbook.event.NetworkEvent
import com.dratavia.kidreading.basic.utils.NetStatusUtils
import org.greenrobot.eventbus.EventBus

/**
 * Posts each connectivity change as a NetworkEvent, which the page hears as networkChange.
 */
class NetWorkStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Each broadcast posts a new event even when the state is unchanged, so subscribers may
        // see repeats.
        EventBus.getDefault().post(NetworkEvent(NetStatusUtils.isNetworkAvailable(context), NetStatusUtils.getNetworkType()))
    }
}
