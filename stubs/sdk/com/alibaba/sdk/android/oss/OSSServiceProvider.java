// Replacement for the Aliyun OSS Android SDK (old 1.x style), written from the app's callers:
// hands out the one OSSService.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    private static final OSSService SERVICE = new OSSService();

    public static OSSService getService() {
        return SERVICE;
    }
}
