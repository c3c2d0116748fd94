// Plain stand-in for the WeChat Open SDK (not rebuilt), written from the app's callers:
// a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
