// Stand-in for the misavo ad library's ErrorCode: the error kinds the ad code reports.
package com.misavo.library.config;

public enum ErrorCode {
    LinearFileTimeout
}
