package com.effective.android.anchors;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Anchors start-up library's task: a named piece of start-up work, run on a worker
 * thread when async, else on the thread that started the graph, once every task it depends on has
 * run. run(name) is the work; dependOn(task) makes this task depend on another.
 */
public class Task {
    final String name;
    final boolean async;
    final List<Task> dependencies = new ArrayList<>();
    final List<Task> dependents = new ArrayList<>();

    public Task(String name) {
        this(name, false);
    }

    public Task(String name, boolean async) {
        this.name = name;
        this.async = async;
    }

    protected void run(String taskName) {
    }

    public void dependOn(Task task) {
        dependencies.add(task);
        task.dependents.add(this);
    }
}
