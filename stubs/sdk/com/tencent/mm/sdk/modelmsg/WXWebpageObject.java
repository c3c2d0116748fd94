// Plain stand-in for the WeChat Open SDK (not rebuilt), written from the app's callers:
// a web page to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
