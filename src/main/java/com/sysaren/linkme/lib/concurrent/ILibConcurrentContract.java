/*
 * One process-wide executor with a single worker thread: tasks from submit run one at a time in
 * the order submitted.
 */
package com.sysaren.linkme.lib.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work on one shared executor.
 */
public interface ILibConcurrentContract {

    void submit(Runnable task);

    class Factory {
        private static final ILibConcurrentContract INSTANCE = new ILibConcurrentContract() {
            private final ExecutorService executor = Executors.newSingleThreadExecutor();

            @Override
            public void submit(Runnable task) {
                // A task that throws ends only itself; the executor replaces the worker for later
                // tasks.
                executor.execute(task);
            }
        };

        public static ILibConcurrentContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
