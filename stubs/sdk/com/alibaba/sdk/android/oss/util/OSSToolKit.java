// Replacement for the Aliyun OSS Android SDK (old 1.x style), written from the app's callers: request signing.
package com.alibaba.sdk.android.oss.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

    /** "OSS " + accessKeyId + ":" + base64(HMAC-SHA1(accessKeySecret, content)). */
    public static String generateToken(String accessKeyId, String accessKeySecret, String content) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(utf8), "HmacSHA1"));
            byte[] sig = mac.doFinal(content.getBytes(utf8));
            return "OSS " + accessKeyId + ":" + Base64.encodeToString(sig, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("HMAC-SHA1 unavailable", e);
        }
    }
}
