// Plain stand-in for the WeChat Open SDK (not rebuilt), written from the app's callers:
// there is no WeChat app, so payments come back cancelled (unpaid) and shares are only taken.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context, appId);
    }

    private static class StandInApi implements IWXAPI {

        private static final String TAG = "WXAPI";
        private static final String EXTRA_TYPE = "wxapi_standin_resp_type";
        private static final String EXTRA_ERR_CODE = "wxapi_standin_resp_errcode";
        private static final String EXTRA_EXT_DATA = "wxapi_standin_resp_extdata";

        // May be an Activity not yet attached (created in a field initializer): used only later.
        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        // Reported as installed so the app's pay and share paths run.
        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof PayReq) {
                // The payment is cancelled at once: <package>.wxapi.WXPayEntryActivity gets the answer.
                String pkg = context.getPackageName();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
                intent.putExtra(EXTRA_TYPE, PayResp.TYPE);
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL);
                intent.putExtra(EXTRA_EXT_DATA, ((PayReq) req).extData);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                Log.d(TAG, "pay request for " + appId + " answered: cancelled");
                return true;
            }
            if (req instanceof SendMessageToWX.Req) {
                Log.d(TAG, "share request " + req.transaction + " taken for " + appId);
                return true;
            }
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayResp.TYPE) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL);
            resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
            handler.onResp(resp);
            return true;
        }
    }
}
