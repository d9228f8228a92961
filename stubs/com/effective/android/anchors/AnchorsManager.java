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
 * Stand-in for the Anchors library's manager: debuggable turns on logging, addAnchors names the
 * anchor tasks, start runs the graph that starts at the task. The caller is blocked until every anchor has run; the rest finishes on its own, sync tasks
 * on the main thread.
 */
public class AnchorsManager {
    private static final String TAG = "Anchors";
    private static final AnchorsManager INSTANCE = new AnchorsManager();

    private final Set<String> anchors = new HashSet<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debuggable;

    public static AnchorsManager getInstance() {
        return INSTANCE;
    }

    public AnchorsManager debuggable(boolean debuggable) {
        this.debuggable = debuggable;
        return this;
    }

    public AnchorsManager addAnchors(String... anchorNames) {
        anchors.addAll(Arrays.asList(anchorNames));
        return this;
    }

    public void start(Task start) {
        Map<Task, Integer> waiting = new HashMap<>();
        Set<Task> graph = new HashSet<>();
        ArrayDeque<Task> toVisit = new ArrayDeque<>();
        toVisit.add(start);
        while (!toVisit.isEmpty()) {
            Task task = toVisit.poll();
            if (graph.add(task)) {
                toVisit.addAll(task.dependents);
            }
        }
        Set<String> pendingAnchors = new HashSet<>();
        for (Task task : graph) {
            int count = 0;
            for (Task dependency : task.dependencies) {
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
        final Map<Task, Integer> waiting;
        final Set<String> pendingAnchors;
        final LinkedBlockingQueue<Runnable> callerQueue;
        boolean anchorsDone;

        Run(Map<Task, Integer> waiting, Set<String> pendingAnchors, LinkedBlockingQueue<Runnable> callerQueue) {
            this.waiting = waiting;
            this.pendingAnchors = pendingAnchors;
            this.callerQueue = callerQueue;
        }

        synchronized void schedule(Task task) {
            Runnable work = () -> run(task);
            if (task.async) {
                pool.execute(work);
            } else if (anchorsDone) {
                main.post(work);
            } else {
                callerQueue.add(work);
            }
        }

        void run(Task task) {
            long start = System.currentTimeMillis();
            try {
                task.run(task.name);
            } catch (Throwable t) {
                Log.e(TAG, "task " + task.name + " failed", t);
            }
            if (debuggable) {
                Log.d(TAG, task.name + " took " + (System.currentTimeMillis() - start) + " ms");
            }
            synchronized (this) {
                for (Task dependent : task.dependents) {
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
