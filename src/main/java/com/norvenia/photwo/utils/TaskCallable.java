/*
 * Gives a Callable a params array that a subclass reads when it is called.
 */
package com.norvenia.photwo.utils;

import java.util.concurrent.Callable;

@SuppressWarnings({"RawUseOfParameterizedType"})
abstract class TaskCallable<Params, Result> implements Callable<Result> {
    Params[] params;
}
