// Stand-in for the Facebook SDK 3 FacebookOperationCanceledException: a sign-in or request the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
}
