/*
 * Class-based helpers reduce the class to its simple name, or "null" when none is given, and
 * forward that as the prefix to the two prefix-based methods.
 */
package com.norvenia.photwo.camera;

public class CameraLogger {

    static public void logClassMessage(Class myClass, String message) {
        logMessage(myClass != null ? myClass.getSimpleName() : "null", message);
    }

    static public void logClassException(Class myClass, String message, Throwable e) {
        logException(myClass != null ? myClass.getSimpleName() : "null", message, e);
    }

    static public void logMessage(String prefix, String message) {
    }

    static public void logException(String prefix, String message, Throwable e) {
    }

}
