// Stand-in for the Facebook SDK 3 FacebookRequestError: why a stand-in Graph request failed.
package com.facebook;

public class FacebookRequestError {

    private final String errorType;
    private final String errorMessage;

    FacebookRequestError(String errorType, String errorMessage) {
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: type: " + errorType + ", message: " + errorMessage + "}";
    }
}
