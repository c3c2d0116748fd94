/*
 * Shows the result of a WeChat Pay payment and then sends the user on to the consultation screen.
 * The SDK passes the payment result through handleIntent to onResp. onResp reads the trade number
 * and consultation id from the response's extra data, asks the server to confirm or cancel the
 * trade, and calls setPayFail when needed. A launch intent that carries a flag extra can supply
 * the result directly instead. Both paths set consultId, which the button reads.
 */
package com.calriria.dabaiyl.doctor.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.ui.ZxConsultInfoActivity;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener {
    private Context context;
    private IWXAPI api;
    /**
     * Stays 0 until init or onResp sets it.
     */
    private int consultId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpayentry);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent parses the intent and, if it holds an SDK message, calls back onReq or
        // onResp on this activity.
        api.handleIntent(getIntent(), this);

        init();
    }

    private void init() {
        context = this;
        setToolbar("支付结果");

        findViewById(R.id.btn_submit).setOnClickListener(this);

        Intent intent = getIntent();
        // The layout shows success by default, so only a false flag changes the screen. A missing
        // flag is read as false.
        if (intent.hasExtra("flag")) {
            ExitApplication.getInstance().exit2();
            Boolean isSuccess = intent.getBooleanExtra("flag", false);
            consultId = intent.getIntExtra("consultId", 0);
            if (!isSuccess) setPayFail();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            // Success and failure both lead to the consultation screen. finish removes this result
            // page from the back stack.
            case R.id.btn_submit:

                Intent intent = new Intent(context, ZxConsultInfoActivity.class);
                intent.putExtra("consultId", consultId);
                startActivity(intent);
                finish();

                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent. init does not run again
        // here.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        // extData is expected as "tradeNo,consultId". For example, "T100,42" gives trade T100 and
        // consultation 42.
        String[] strings = ((PayResp) resp).extData.split(",");
        final String out_trade_no = strings[0];
        consultId = Integer.parseInt(strings[1]);

        ExitApplication.getInstance().exit2();
        // 5: pay response type
        if (resp.getType() == 5) {
            // On success the layout keeps its default state. Only a failed server check switches
            // it to the failure view.
            if (resp.errCode == 0) {
                showProgressLoading();
                // 服务器 支付成功
                Api.api_isHavePay_weiXin(out_trade_no, new HttpHelper.Listener() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        dismissProgressLoading();
                    }

                    @Override
                    public void onFail(String response) {
                        setPayFail();
                        dismissProgressLoading();
                    }
                });
            } else if (resp.errCode == -1) {
                // 支付失败
                setPayFail();
            } else {
                // 服务器 取消支付
                showProgressLoading();
                // Any other code tells the server to cancel the trade. The page then shows failure
                // whatever the server answers.
                Api.api_cancelPay_weiXin(out_trade_no, new HttpHelper.Listener() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        setPayFail();
                        dismissProgressLoading();

                    }

                    @Override
                    public void onFail(String response) {
                        setPayFail();
                        dismissProgressLoading();
                    }
                });
            }
        }
    }

    /**
     * Turns the default layout into the failure view: pink background, prompt icon above the
     * message, and a retry label on the same button.
     */
    private void setPayFail() {
        findViewById(R.id.layout_bg).setBackgroundResource(R.drawable.shape_bg_pink);
        ((TextView) findViewById(R.id.tv_info)).setText("订单支付失败，请重新支付");
        ((TextView) findViewById(R.id.tv_info)).setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_prompt, 0, 0);
        ((Button) findViewById(R.id.btn_submit)).setText("重新支付");
    }
}
