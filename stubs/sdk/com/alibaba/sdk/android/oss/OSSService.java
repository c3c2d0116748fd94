// Replacement for the Aliyun OSS Android SDK (old 1.x style), written from the app's callers:
// the global settings (host, clock, signer) that every bucket request uses.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;

public class OSSService {

    private Context context;
    private String hostId;
    private TokenGenerator tokenGenerator;
    private AccessControlList acl;
    // Difference between the standard clock given by the app and the local clock.
    private long timeOffsetMillis;

    OSSService() {
    }

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    public void setCustomStandardTimeWithEpochSec(long epochSec) {
        timeOffsetMillis = epochSec * 1000 - System.currentTimeMillis();
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
        this.tokenGenerator = tokenGenerator;
    }

    /** host[:port] of the object store; objects live at http://host/bucket/key. */
    public void setGlobalDefaultHostId(String hostId) {
        this.hostId = hostId;
    }

    /** Recorded only: the replacement store keeps every object private. */
    public void setGlobalDefaultACL(AccessControlList acl) {
        this.acl = acl;
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(this, bucketName);
    }

    public String getGlobalDefaultHostId() {
        return hostId;
    }

    public TokenGenerator getGlobalDefaultTokenGenerator() {
        return tokenGenerator;
    }

    /** Current time on the standard clock, in milliseconds. */
    public long currentTimeMillis() {
        return System.currentTimeMillis() + timeOffsetMillis;
    }
}
