// Replacement for the Aliyun OSS Android SDK (old 1.x style), written from the app's callers:
// the app's signer, asked for the Authorization value of each request.
package com.alibaba.sdk.android.oss.model;

public abstract class TokenGenerator {

    public abstract String generateToken(String httpMethod, String md5, String type, String date,
                                         String ossHeaders, String resource);
}
