// Replacement for the Aliyun OSS Android SDK (old 1.x style), written from the app's callers:
// a failed request (network error or non-2xx answer).
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    public OSSException(String message) {
        super(message);
    }

    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
