/*
 * Adds a flag to FutureTask that SerialExecutor reads to place the task in its priority queue
 * instead of its normal queue.
 */
package com.norvenia.photwo.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

abstract class PriorityFutureTask<E> extends FutureTask<E> {
    final boolean isSerial;

    protected PriorityFutureTask(Callable<E> callable, boolean isSerial) {
        super(callable);
        this.isSerial = isSerial;
    }
}
