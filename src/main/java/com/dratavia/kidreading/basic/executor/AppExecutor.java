package com.dratavia.kidreading.basic.executor;

import com.dratavia.kidreading.basic.TaskExecutor;

public class AppExecutor {

    /**
     * Runs the task on the executor's worker pool.
     */
    public static void execute(TaskExecutor executor, Runnable task) {
        // This only delegates; threading and rejection behaviour belong to the given TaskExecutor.
        executor.execute(task);
    }
}
