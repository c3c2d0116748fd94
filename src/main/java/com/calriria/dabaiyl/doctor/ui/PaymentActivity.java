/*
 * Shows one consultation order with its patient, price and coupon, and lets the user pay it by
 * account password, Alipay, WeChat, a QR code screen, or a zero-amount submit when the coupon
 * covers the whole price. onCreate reads the ZxConsultInfo from the intent, starts the patient and
 * coupon-count lookups, and renders the price summary. A coupon picked in CouponActivity comes
 * back through onActivityResult and re-renders that summary. Every payment route sends consultId
 * and the current couponId to the server, and most outcomes open WXPayEntryActivity with a boolean
 * "flag" and the consultId. Alipay runs its SDK on a worker thread and posts the result to
 * mHandler, which then confirms or cancels the trade on the server using the saved outTradeNo.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.entity.AcDoctorCoupon;
import com.calriria.dabaiyl.doctor.entity.AcHospitalAccountDc;
import com.calriria.dabaiyl.doctor.entity.PaPatient;
import com.calriria.dabaiyl.doctor.entity.PayResult;
import com.calriria.dabaiyl.doctor.entity.WxPay2APP;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.DateUtils;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes that mHandler switches on; the Alipay worker thread in payAlipay sends
     * SDK_PAY_FLAG with the SDK's result string as obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    private Context context;
    private ZxConsultInfo zxConsultInfo;
    private PaPatient patient;
    /**
     * Null means no coupon. It is passed unchanged to every payment API call and is set only in
     * onActivityResult.
     */
    private String couponId;
    /**
     * Kept as the text of a whole amount because setZxConsult parses it with Integer.parseInt; the
     * default "0" is treated as no coupon applied.
     */
    private String couponSum = "0";
    private View layout_way;
    private View layout_pay;
    /**
     * isWayShown is true while layout_way is the panel shown. ll_pay1 and onBackPressed switch
     * between it and layout_pay and keep this flag in step.
     */
    private Boolean isWayShown = true;
    private String hospital;
    /**
     * Set from the Alipay order response before the SDK thread starts, so it is already in place
     * when mHandler uses it to query or cancel that trade.
     */
    private String outTradeNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Registers in ExitApplication's second list, which exit2() in submitPay uses to close
        // this screen together with the others registered the same way.
        ExitApplication.getInstance().addActivity2(this);
        init();
    }

    private void init() {
        setToolbar("正在支付");
        context = this;
        // Every later method dereferences zxConsultInfo, so the caller must always supply this
        // extra.
        zxConsultInfo = (ZxConsultInfo) getIntent().getSerializableExtra("zxConsultInfo");
        // The patient and coupon-count requests are asynchronous; their views fill in whenever the
        // server answers, while setZxConsult renders the price part at once.
        getPatient();
        setZxConsult();
        layout_way = findViewById(R.id.layout_way);
        layout_pay = findViewById(R.id.layout_pay);
        setCouponNumber();
        findViewById(R.id.ll_pay1).setOnClickListener(this);
        findViewById(R.id.ll_pay2).setOnClickListener(this);
        findViewById(R.id.ll_pay3).setOnClickListener(this);
        findViewById(R.id.ll_pay_wexin_qrcode).setOnClickListener(this);
        findViewById(R.id.ll_pay_alipay_qrcode).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.layout_coupon).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_submit:
                // Password path: a blank or all-space entry is rejected locally, and anything else
                // goes to the server via submitPay.
                EditText editText = (EditText) findViewById(R.id.et_password);
                String password = editText.getText().toString().trim();
                if (password.length() == 0) {
                    ToastUtils.shortToast("密码不能为空");
                } else {
                    submitPay(password);
                }
                break;
            // The listener for this view is attached only in setPatient, so this case is reachable
            // only after the patient lookup succeeded.
            case R.id.layout_detail_patient:
                Intent intent = new Intent(context, PaCaseHistoryActivity.class);
                intent.putExtra("patientId", zxConsultInfo.patientId);
                context.startActivity(intent);
                break;
            case R.id.layout_coupon:
                // Hides the password panel before the coupon picker opens. Request code 6 is not
                // checked later: any RESULT_OK reply is read as a coupon choice.
                findViewById(R.id.layout_pay).setVisibility(View.GONE);
                Intent intent_coupon = new Intent(context, CouponActivity.class);
                intent_coupon.putExtra("come_from", "payment");
                startActivityForResult(intent_coupon, 6);
                break;
            case R.id.ll_pay1:
                // While the method list is shown, a tap first asks the server for the account via
                // isHavePay; while the password panel is shown, the same tap returns to the list.
                if (isWayShown) isHavePay();
                else {
                    isWayShown = true;
                    layout_way.setVisibility(View.VISIBLE);
                    layout_pay.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_pay2:
                payAlipay();
                break;
            case R.id.ll_pay3:
                // Checked before any server call, so no WeChat order is created when the app is
                // absent.
                if (msgApi.isWXAppInstalled()) {
                    payWeChat();
                } else {
                    ToastUtils.shortToast("未安装微信！");
                }
                break;
            case R.id.ll_pay_wexin_qrcode:
                // The trailing 0 here and 1 in the next case match the WeChat and Alipay QR
                // buttons respectively.
                PayQrCodeActivity.newInstance(context, zxConsultInfo.consultId, couponId, 0);
                break;
            case R.id.ll_pay_alipay_qrcode:
                PayQrCodeActivity.newInstance(context, zxConsultInfo.consultId, couponId,1);
                break;
            // btn_next is visible only when the amount due is zero or less (see setZxConsult).
            // Success and failure both open the result screen and differ only in the flag extra.
            case R.id.btn_next:
                Api.api_consultPayZero(zxConsultInfo.consultId, couponId, new HttpHelper.Listener() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        Intent intent = new Intent(context, WXPayEntryActivity.class);
                        intent.putExtra("flag", true);
                        intent.putExtra("consultId", zxConsultInfo.consultId);
                        startActivity(intent);
                    }

                    @Override
                    public void onFail(String response) {
                        Intent intent = new Intent(context, WXPayEntryActivity.class);
                        intent.putExtra("flag", false);
                        intent.putExtra("consultId", zxConsultInfo.consultId);
                        startActivity(intent);
                    }
                });
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the coupon unchanged. A reply without a couponId key clears
        // the coupon, but couponSum is read either way.
        if(resultCode==RESULT_OK){
            Bundle bundle=data.getExtras();
            if (bundle.containsKey("couponId")) {
                couponId = bundle.getString("couponId");
            }else{
                couponId =null;
            }
            couponSum = bundle.getString("couponSum");
            setZxConsult();
        }
    }

    private void setCouponNumber() {
        // Asks for the coupons of fromDcId with the argument "1"; the count goes into
        // tv_coupon_num. A null data field or a failure leaves that text as it was.
        Api.api_acdoctorcouponFind(zxConsultInfo.fromDcId, "1", new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                if (!response.isNull("data")) {
                    List<AcDoctorCoupon> list = GsonTools.jsonToT(response.getString("data"), new TypeToken<List<AcDoctorCoupon>>() {
                    }.getType());
                    ((TextView) findViewById(R.id.tv_coupon_num)).setText("" + list.size());
                }
            }

            @Override
            public void onFail(String response) {
            }
        });
    }

    private void setZxConsult() {
        ((TextView) findViewById(R.id.tv_zx_number)).setText("订单号：" + zxConsultInfo.orderNumber);
        ((TextView) findViewById(R.id.tv_zx_info)).setText("订单说明：咨询费￥" + (zxConsultInfo.consultPrice.intValue() - 50) + " + 服务费￥50");
        ((TextView) findViewById(R.id.tv_zx_price)).setText("订单价格：￥" + zxConsultInfo.consultPrice);
        // Attached here rather than in init because this method is also what reveals btn_next.
        findViewById(R.id.btn_next).setOnClickListener(this);
        if (!couponSum.equals("0")) {
            ((TextView) findViewById(R.id.tv_zx_coupon)).setText("优惠券：-￥" + couponSum);
            ((TextView) findViewById(R.id.tv_zx_coupon2)).setText("-￥" + couponSum);
        } else {
            ((TextView) findViewById(R.id.tv_zx_coupon)).setText("优惠券：未使用");
            ((TextView) findViewById(R.id.tv_zx_coupon2)).setText("未使用");
        }
        // Negative results are shown as zero: price 100 with couponSum "120" gives -20 and shows
        // ￥0, while couponSum "30" shows ￥70.
        if (zxConsultInfo.consultPrice.intValue() - Integer.parseInt(couponSum) < 0) {
            ((TextView) findViewById(R.id.tv_zx_allprice)).setText("需支付：￥0");
        } else {
            ((TextView) findViewById(R.id.tv_zx_allprice)).setText("需支付：￥" + (zxConsultInfo.consultPrice.intValue() - Integer.parseInt(couponSum)));
        }
        // Exactly zero also counts as fully covered: price 100 with coupon 100 hides the payment
        // methods and shows btn_next instead.
        if (zxConsultInfo.consultPrice.intValue() - Integer.parseInt(couponSum) <= 0) {
            findViewById(R.id.layout_way).setVisibility(View.GONE);
            findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_way).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_next).setVisibility(View.GONE);
        }
    }

    private void getPatient() {
        Api.api_papatientFind(zxConsultInfo.patientId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // Only the first patient is used; an empty list leaves patient null and skips
                // setPatient.
                List<PaPatient> patientList = GsonTools.jsonToT(response.getString("data"), new TypeToken<List<PaPatient>>() {
                }.getType());
                if (patientList.size() >= 1) {
                    patient = patientList.get(0);
                    setPatient();
                }
            }

            @Override
            public void onFail(String response) {
            }
        });
    }

    private void setPatient() {
        // Any patientSexId other than "1" selects the ic_picture_girl image.
        if (patient.patientSexId.equals("1")) ((ImageView) findViewById(R.id.img_head_patient)).setImageResource(R.mipmap.ic_picture);
        else ((ImageView) findViewById(R.id.img_head_patient)).setImageResource(R.mipmap.ic_picture_girl);
        String info = "患者:" + DicUtils.isNull(patient.patientName) + "\n年龄:" + DateUtils.getAge(patient.patientBirthDate) + "岁" + "\n性别:" + DicUtils.getGender(patient.patientSexId)
                + "\n手机:" + DicUtils.isNull(patient.patientTel);
        ((TextView) findViewById(R.id.tv_info_patient)).setText(info);
        // The detail click is enabled only once patient data is on screen.
        findViewById(R.id.layout_detail_patient).setOnClickListener(this);
    }

    private void submitPay(String password) {
        // Both callbacks hide this dialog, so it never outlives the request.
        showDialog(Api.api_submitPay);
        Api.api_submitPay(zxConsultInfo.consultId, password, couponId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                hideDialog();
                ToastUtils.shortToast("支付成功");
                // The local copy is updated to "5" so that ZxConsultInfoActivity receives the
                // changed order without fetching it again.
                zxConsultInfo.consultState = "5";
                Intent intent1 = new Intent(context, ZxConsultInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("zxConsultInfo", zxConsultInfo);
                intent1.putExtras(bundle);
                startActivity(intent1);
                // exit2 closes the activities registered through addActivity2, and finish() then
                // closes this one as well.
                ExitApplication.getInstance().exit2();
                finish();
            }

            @Override
            public void onFail(String response) {
                hideDialog();
                ToastUtils.shortToast(response);
                // The match is on the exact server message, so any other wording only shows the
                // toast.
                if (response.equals("该订单已支付")) {
                    Intent intent = new Intent(context, WXPayEntryActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("consultId", zxConsultInfo.consultId);
                    startActivity(intent);
                }
            }
        });
    }

    private void isHavePay() {
        Api.api_isHavePay(new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // The hospital name is stored and the panels are switched only on success; a
                // failure shows a toast and leaves the method list in place.
                AcHospitalAccountDc hospitalAccountDc = GsonTools.jsonToBean(response.getString("data"), AcHospitalAccountDc.class);
                hospital = hospitalAccountDc.hospitalName;
                isWayShown = false;
                layout_way.setVisibility(View.GONE);
                layout_pay.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.et_hospital)).setText(hospital);
            }

            @Override
            public void onFail(String response) {
                ToastUtils.shortToast(response);
            }
        });
    }

    @Override
    public void onBack() {
        // The toolbar back button goes through the same panel logic as the hardware back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only from the method list; from the password panel it first
        // returns to that list.
        if (isWayShown) super.onBackPressed();
        else {
            layout_pay.setVisibility(View.GONE);
            layout_way.setVisibility(View.VISIBLE);
            isWayShown = true;
        }

    }

    private void payWeChat() {
        showDialog(Api.api_weiXinPay);
        Api.api_weiXinPay(zxConsultInfo.consultId, couponId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                hideDialog();
                // The server-signed fields are copied into PayReq as they are. extData joins
                // outTradeNo and consultId with a comma so both go out with the request.
                WxPay2APP pay_wx = GsonTools.jsonToBean(response.getString("data"), WxPay2APP.class);
                PayReq req = new PayReq();
                req.appId = pay_wx.appId;
                req.partnerId = pay_wx.partnerId;
                req.prepayId = pay_wx.prepayId;
                req.packageValue = pay_wx.packageValue;
                req.nonceStr = pay_wx.nonceStr;
                req.timeStamp = pay_wx.timeStamp;
                req.sign = pay_wx.sign;
                req.extData = pay_wx.outTradeNo + "," + zxConsultInfo.consultId;
                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                msgApi.sendReq(req);
            }

            @Override
            public void onFail(String response) {
                hideDialog();
                ToastUtils.shortToast(response);
                if (response.equals("该订单已支付")) {
                    Intent intent = new Intent(context, WXPayEntryActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("consultId", zxConsultInfo.consultId);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Created in a field initializer, so it exists before onCreate runs. Both the install check in
     * onClick and payWeChat use it.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    private void payAlipay() {
        showDialog(Api.api_alipay);
        Api.api_alipay(zxConsultInfo.consultId, couponId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // "data" holds the order string handed to PayTask, and "message" holds the trade
                // number used later by mHandler.
                final String alipayStr = response.getString("data");
                outTradeNo = response.getString("message");
                // PayTask.pay blocks until the user leaves the Alipay flow, so it runs off the
                // main thread. The dialog is left up here, and the branches in mHandler hide it.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PaymentActivity.this);
                        String result = alipay.pay(alipayStr);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFail(String response) {
                hideDialog();
                ToastUtils.shortToast(response);
                if (response.equals("该订单已支付")) {
                    Intent intent = new Intent(context, WXPayEntryActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("consultId", zxConsultInfo.consultId);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 支付宝支付业务
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 9000, 订单支付成功
                        Api.api_queryAlipayPayOrderInfo(outTradeNo, new HttpHelper.Listener() {
                            @Override
                            public void onSuccess(JSONObject response) throws JSONException {
                                hideDialog();
                                Intent intent = new Intent(context, WXPayEntryActivity.class);
                                intent.putExtra("flag", true);
                                intent.putExtra("consultId", zxConsultInfo.consultId);
                                startActivity(intent);
                            }

                            @Override
                            public void onFail(String response) {
                                hideDialog();
                            }
                        });
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // The "8000" case goes straight to the result screen with flag false
                            // and makes no server call.
                            hideDialog();
                            ToastUtils.longToast("交易系统出现异常，请耐心等待");
                            Intent intent = new Intent(context, WXPayEntryActivity.class);
                            intent.putExtra("flag", false);
                            intent.putExtra("consultId", zxConsultInfo.consultId);
                            startActivity(intent);
                        } else{
                                // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Api.api_cancelAlipayPay(outTradeNo, new HttpHelper.Listener() {
                                @Override
                                public void onSuccess(JSONObject response) throws JSONException {
                                    hideDialog();
                                    Intent intent = new Intent(context, WXPayEntryActivity.class);
                                    intent.putExtra("flag", false);
                                    intent.putExtra("consultId", zxConsultInfo.consultId);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFail( String response) {
                                    hideDialog();
                                }
                            });
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows msg.obj as text in a short toast.
                    Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };
}
