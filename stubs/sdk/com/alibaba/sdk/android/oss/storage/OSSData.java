// Replacement for the Aliyun OSS Android SDK (old 1.x style), written from the app's callers:
// an object held in memory (upload bytes, get bytes, signed URL).
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.OSSException;

public class OSSData {

    private final OSSBucket bucket;
    private final String objectKey;
    private byte[] data;
    private String contentType;
    private boolean checkMd5;

    public OSSData(OSSBucket bucket, String objectKey) {
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    public void setData(byte[] data, String contentType) {
        this.data = data;
        this.contentType = contentType;
    }

    /** Sends Content-MD5 with the upload so the store can check the bytes. */
    public void enableUploadCheckMd5sum() {
        checkMd5 = true;
    }

    public void upload() throws OSSException {
        if (data == null) {
            throw new OSSException("no data set for " + objectKey);
        }
        bucket.request("PUT", objectKey, data, contentType, checkMd5);
    }

    public byte[] get() throws OSSException {
        return bucket.request("GET", objectKey, null, null, false);
    }

    public String getResourceURL(String accessKeyId, int expireSeconds) throws OSSException {
        return bucket.resourceUrl(objectKey, accessKeyId, expireSeconds);
    }
}
