package com.effective.android.anchors;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Anchors library's project: a group of tasks built by name through a factory.
 * Making the project depend on a task makes each of its first tasks depend on it.
 */
public class Project extends Task {
    private final List<Task> tasks;

    Project(String name, List<Task> tasks) {
        super(name);
        this.tasks = tasks;
    }

    @Override
    public void dependOn(Task task) {
        for (Task first : new ArrayList<>(tasks)) {
            if (first.dependencies.isEmpty()) {
                first.dependOn(task);
            }
        }
    }

    /**
     * Project builder: add(name) adds a task, dependOn(name) makes the last task added depend on an
     * earlier one, build() builds the project.
     */
    public static class Builder {
        private final String name;
        private final TaskFactory factory;
        private final List<Task> tasks = new ArrayList<>();
        private Task last;

        public Builder(String name, TaskFactory factory) {
            this.name = name;
            this.factory = factory;
        }

        public Builder add(String taskName) {
            last = factory.creator.createTask(taskName);
            tasks.add(last);
            return this;
        }

        public Builder dependOn(String dependsOn) {
            for (Task task : tasks) {
                if (task.name.equals(dependsOn)) {
                    last.dependOn(task);
                }
            }
            return this;
        }

        public Project build() {
            return new Project(name, tasks);
        }
    }

    /**
     * Task factory: makes a task from its name.
     */
    public static class TaskFactory {
        final TaskCreator creator;

        public TaskFactory(TaskCreator creator) {
            this.creator = creator;
        }

        public interface TaskCreator {
            Task createTask(String taskName);
        }
    }
}
