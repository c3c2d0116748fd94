// Plain stand-in for the WeChat Open SDK (not rebuilt), written from the app's callers:
// the answer to a PayReq; extData comes back as sent.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public static final int TYPE = 5;

    public String extData;

    @Override
    public int getType() {
        return TYPE;
    }
}
