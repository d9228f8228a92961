package com.dratavia.kidreading.pingback.event

/**
 * Posted when a new session id starts; type is the EnterTrace type the page entry is traced with.
 */
class SidExpiredEvent(val type: Int)
