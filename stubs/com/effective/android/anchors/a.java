package com.effective.android.anchors;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the Anchors library's manager (obfuscated name a): b() is the instance, a(debug)
 * turns on logging, a(names...) names the anchor tasks, a(task) runs the graph that starts at the
 * task. The caller is blocked until every anchor has run; the rest finishes on its own, sync tasks
 * on the main thread.
 */
public class a {
    private static final String TAG = "Anchors";
    private static final a INSTANCE = new a();

    private final Set<String> anchors = new HashSet<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debuggable;

    public static a b() {
        return INSTANCE;
    }

    public a a(boolean debuggable) {
        this.debuggable = debuggable;
        return this;
    }

    public a a(String... anchorNames) {
        anchors.addAll(Arrays.asList(anchorNames));
        return this;
    }

    public void a(h start) {
        Map<h, Integer> waiting = new HashMap<>();
        Set<h> graph = new HashSet<>();
        ArrayDeque<h> toVisit = new ArrayDeque<>();
        toVisit.add(start);
        while (!toVisit.isEmpty()) {
            h task = toVisit.poll();
            if (graph.add(task)) {
                toVisit.addAll(task.dependents);
            }
        }
        Set<String> pendingAnchors = new HashSet<>();
        for (h task : graph) {
            int count = 0;
            for (h dependency : task.dependencies) {
                if (graph.contains(dependency)) {
                    count++;
                }
            }
            waiting.put(task, count);
            if (anchors.contains(task.name)) {
                pendingAnchors.add(task.name);
            }
        }
        LinkedBlockingQueue<Runnable> callerQueue = new LinkedBlockingQueue<>();
        Run run = new Run(waiting, pendingAnchors, callerQueue);
        run.schedule(start);
        while (true) {
            synchronized (run) {
                if (pendingAnchors.isEmpty()) {
                    run.anchorsDone = true;
                    break;
                }
            }
            try {
                callerQueue.take().run();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        for (Runnable left : callerQueue) {
            main.post(left);
        }
    }

    private class Run {
        final Map<h, Integer> waiting;
        final Set<String> pendingAnchors;
        final LinkedBlockingQueue<Runnable> callerQueue;
        boolean anchorsDone;

        Run(Map<h, Integer> waiting, Set<String> pendingAnchors, LinkedBlockingQueue<Runnable> callerQueue) {
            this.waiting = waiting;
            this.pendingAnchors = pendingAnchors;
            this.callerQueue = callerQueue;
        }

        synchronized void schedule(h task) {
            Runnable work = () -> run(task);
            if (task.async) {
                pool.execute(work);
            } else if (anchorsDone) {
                main.post(work);
            } else {
                callerQueue.add(work);
            }
        }

        void run(h task) {
            long start = System.currentTimeMillis();
            try {
                task.a(task.name);
            } catch (Throwable t) {
                Log.e(TAG, "task " + task.name + " failed", t);
            }
            if (debuggable) {
                Log.d(TAG, task.name + " took " + (System.currentTimeMillis() - start) + " ms");
            }
            synchronized (this) {
                for (h dependent : task.dependents) {
                    Integer left = waiting.get(dependent);
                    if (left != null) {
                        waiting.put(dependent, left - 1);
                        if (left - 1 == 0) {
                            schedule(dependent);
                        }
                    }
                }
                pendingAnchors.remove(task.name);
                // wakes the blocked caller so it sees the anchors left
                callerQueue.add(() -> { });
            }
        }
    }
}
