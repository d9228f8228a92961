package com.dratavia.kidreading.basic.executor;

import com.dratavia.kidreading.basic.TaskExecutor;

public class AppExecutor {

    /**
     * Runs the task on the executor's worker pool (TaskExecutor.removeTask hands a task to it).
     */
    public static void execute(TaskExecutor executor, Runnable task) {
        executor.removeTask(task);
    }
}
