// Stand-in for the misavo ad library's ErrorEvent: an error code with its message.
package com.misavo.library.config;

public class ErrorEvent {
    public final ErrorCode code;
    public final String message;

    public ErrorEvent(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }
}
