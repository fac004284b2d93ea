/*
 * Builds short crash descriptions for the Google Analytics exception parser. Each description has
 * the cause's simple class name, the class, method and line of the chosen stack frame, and the
 * caller's description in braces.
 */
package com.norvenia.photwo.utils;

import android.content.Context;

import java.util.Collection;

public class ExceptionParser extends com.google.android.gms.analytics.StandardExceptionParser {

    public ExceptionParser(Context ctx, Collection<String> classifiedExceptions) {
        super(ctx, classifiedExceptions);
    }

    @Override
    public String getDescription(final String description, final Throwable throwable) {
        // The root cause is looked up twice, once to name the exception and once to pick its stack
        // frame.
        return getDescription(getCause(throwable), getBestStackTraceElement(getCause(throwable)), description);
    }

    @Override
    protected String getDescription(Throwable cause, StackTraceElement thrower, String description) {
        StringBuilder stringBuilder = new StringBuilder();
        // Example result: "IllegalStateException (@com.example.Foo:bar:42) {crash}". Each part
        // after the name is dropped when its value is null.
        stringBuilder.append(cause.getClass().getSimpleName());
        if (thrower != null)
            stringBuilder.append(String.format(" (@%s:%s:%s)", thrower.getClassName(), thrower.getMethodName(), thrower.getLineNumber()));
        if (description != null)
            stringBuilder.append(String.format(" {%s}", description));
        return stringBuilder.toString();
    }
}
