package com.dratavia.kidreading.basic

interface TaskExecutor {
    /**
     * A delay of 0, the default, posts the task with no delay.
     */
    fun postTaskToSerialThread(task: Runnable, delayMills: Long = 0)
    /**
     * Drops a task posted to the serial thread that has not run yet.
     */
    fun removeTask(task: Runnable):Boolean

    /**
     * Runs the task on a worker pool; false when the pool refuses it.
     */
    fun execute(task: Runnable): Boolean
}
