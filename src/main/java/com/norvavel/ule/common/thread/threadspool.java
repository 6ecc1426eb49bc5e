/*
 * Runs pushed tasks on at most size threads at once.
 */
package com.norvavel.ule.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A fixed pool of worker threads that runs what is pushed to it.
 */
public class threadspool {
    private final ExecutorService executor;

    public threadspool(int size) {
        // size must be positive or this throws IllegalArgumentException; extra tasks wait in the
        // pool's unbounded queue.
        executor = Executors.newFixedThreadPool(size);
    }

    public void push(Runnable task) {
        executor.execute(task);
    }
}
