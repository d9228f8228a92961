package com.pt.service

import android.app.Activity
import android.app.Application
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Stand-in for the customer-service chat SDK wrapper (the chat service is not here): opening the
 * chat reads every message, and listeners hear each change of the unread count it holds.
 */
object ServiceEngine {

    private val listeners = CopyOnWriteArraySet<NewMessageListener>()

    var unreadCount = 0
        set(value) {
            field = value
            listeners.forEach { it.onNewMessageArrived(value) }
        }

    /**
     * There is no chat service to connect to with the app key.
     */
    fun init(application: Application, appKey: String) {
    }

    fun openChat(activity: Activity, args: SobotArgs?) {
        unreadCount = 0
    }

    fun addMessageListener(listener: NewMessageListener) {
        listeners.add(listener)
    }

    fun removeMessageListener(listener: NewMessageListener) {
        listeners.remove(listener)
    }

    interface NewMessageListener {
        fun onNewMessageArrived(unreadCount: Int)
    }
}
