/*
 * Holds three mutable Long timings: web_dur, actual_dur and duration.
 */
package com.dratavia.kidreading.pingback.bean

class Duration(var web_dur: Long, var actual_dur: Long, var duration: Long)
