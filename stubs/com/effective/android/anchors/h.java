package com.effective.android.anchors;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Anchors start-up library's task (obfuscated name h): a named piece of start-up
 * work, run on a worker thread when async, else on the thread that started the graph, once every
 * task it depends on has run. a(name) is the work; c(task) makes this task depend on another.
 */
public class h {
    final String name;
    final boolean async;
    final List<h> dependencies = new ArrayList<>();
    final List<h> dependents = new ArrayList<>();

    public h(String name) {
        this(name, false);
    }

    public h(String name, boolean async) {
        this.name = name;
        this.async = async;
    }

    protected void a(String taskName) {
    }

    public void c(h task) {
        dependencies.add(task);
        task.dependents.add(this);
    }
}
