package com.effective.android.anchors;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Anchors library's project (obfuscated name g): a group of tasks built by name
 * through a factory. Making the project depend on a task makes each of its first tasks depend on it.
 */
public class g extends h {
    private final List<h> tasks;

    g(String name, List<h> tasks) {
        super(name);
        this.tasks = tasks;
    }

    @Override
    public void c(h task) {
        for (h first : new ArrayList<>(tasks)) {
            if (first.dependencies.isEmpty()) {
                first.c(task);
            }
        }
    }

    /**
     * Project builder (obfuscated name b_2): a(name) adds a task, b(name) makes the last task added
     * depend on an earlier one, a() builds the project.
     */
    public static class b_2 {
        private final String name;
        private final d_2 factory;
        private final List<h> tasks = new ArrayList<>();
        private h last;

        public b_2(String name, d_2 factory) {
            this.name = name;
            this.factory = factory;
        }

        public b_2 a(String taskName) {
            last = factory.creator.create(taskName);
            tasks.add(last);
            return this;
        }

        public b_2 b(String dependsOn) {
            for (h task : tasks) {
                if (task.name.equals(dependsOn)) {
                    last.c(task);
                }
            }
            return this;
        }

        public g a() {
            return new g(name, tasks);
        }
    }

    /**
     * Task factory (obfuscated name d_2): makes a task from its name.
     */
    public static class d_2 {
        final Creator creator;

        public d_2(Creator creator) {
            this.creator = creator;
        }

        public interface Creator {
            h create(String taskName);
        }
    }
}
