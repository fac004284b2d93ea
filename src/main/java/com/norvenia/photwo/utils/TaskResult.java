/*
 * Holds a task together with a varargs data array so that both can travel in a single message.
 */
package com.norvenia.photwo.utils;

@SuppressWarnings({"RawUseOfParameterizedType"})
class TaskResult<Data> {
    final AsyncTask task;
    final Data[] data;

    TaskResult(AsyncTask task, Data... data) {
        this.task = task;
        this.data = data;
    }
}
