// Stand-in for Google Analytics' StandardExceptionParser: describes a throwable by its root cause and the frame that threw it.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser {

    /** Class-name prefixes of the app's own code: the app's package and the given names. */
    private final List<String> ownPrefixes = new ArrayList<String>();

    public StandardExceptionParser(Context context, Collection<String> additionalPrefixes) {
        ownPrefixes.add(context.getPackageName());
        if (additionalPrefixes != null) {
            ownPrefixes.addAll(additionalPrefixes);
        }
    }

    public String getDescription(String description, Throwable throwable) {
        Throwable cause = getCause(throwable);
        return getDescription(cause, getBestStackTraceElement(cause), description);
    }

    protected String getDescription(Throwable cause, StackTraceElement thrower, String description) {
        // The library writes the frame as (@class:method:line) and the third text in braces, as a
        // thread name.
        return cause.getClass().getSimpleName() + (thrower == null ? "" : " @" + thrower) + (description == null ? "" : " " + description);
    }

    /** The innermost cause. */
    protected Throwable getCause(Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }

    /** The first frame in the app's own code, else the top frame, else null. */
    protected StackTraceElement getBestStackTraceElement(Throwable throwable) {
        StackTraceElement[] trace = throwable.getStackTrace();
        if (trace == null || trace.length == 0) {
            return null;
        }
        for (StackTraceElement element : trace) {
            for (String prefix : ownPrefixes) {
                if (element.getClassName().startsWith(prefix)) {
                    return element;
                }
            }
        }
        return trace[0];
    }
}
