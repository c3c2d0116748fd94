// Plain stand-in for the WeChat Open SDK (not rebuilt), written from the app's callers:
// WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public static final int ERR_USER_CANCEL = -2;

    public int errCode;

    /** Which kind of request this answers (5: pay). */
    public abstract int getType();
}
