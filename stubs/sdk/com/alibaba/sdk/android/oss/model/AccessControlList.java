// Replacement for the Aliyun OSS Android SDK (old 1.x style), written from the app's callers: object ACLs.
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PRIVATE, PUBLIC_READ, PUBLIC_READ_WRITE
}
