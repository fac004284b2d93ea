// Stand-in for the Facebook SDK 3 SessionState: the states of the local stand-in Session.
package com.facebook;

/**
 * The SDK also has OPENING and CLOSED_LOGIN_FAILED; these are left out.
 */
public enum SessionState {
    CREATED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED
}
