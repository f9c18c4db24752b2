// Stand-in for the misavo ad library's ErrorEvent: an error; nothing reads its code or message.
package com.misavo.library.config;

public class ErrorEvent {
    public ErrorEvent(ErrorCode code, String message) {
    }
}
