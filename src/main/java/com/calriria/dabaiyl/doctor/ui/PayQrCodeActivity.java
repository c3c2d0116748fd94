/*
 * Shows a payment QR code for a consultation. The launching intent gives the consult id, coupon id
 * and pay type: 0 is WeChat and 1 is Alipay. init asks the server for a code URL and a trade
 * number, and the success callback renders that URL into a bitmap. The trade number it stores is
 * shared with onBackPressed, which asks the server to cancel that trade. If the server answers
 * that the order is already paid, WXPayEntryActivity opens instead, whichever pay type was used.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.wxapi.WXPayEntryActivity;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayQrCodeActivity extends BaseActivity{

    private Context context;
    /**
     * Intent extra keys. newInstance writes them and init reads them back.
     */
    public static final String PAY_TYPE = "payType";
    public static final String CONSULTID = "consultId";
    public static final String COUPONID ="couponId";

    /**
     * 支付二维码尺寸
     */
    private static final int QR_WIDTH  = 200;
    /**
     * The matrix is encoded directly at this size, so the bitmap needs no scaling.
     */
    private static final int QR_HEIGHT = 200;

    /**
     * 支付二维码显示
     */
    private ImageView img_pay;

    /**
     * 支付类型，0为微信支付，1为支付宝
     */
    private int payType;

    /**
     * Stays null until a QR request succeeds. Both cancel methods skip the server call while it is
     * null, so leaving before a code arrives cancels nothing.
     */
    private String outTradeNo = null;

    /**
     * Launches this screen with all three extras filled. payType must be 0 or 1 for a request to
     * be made.
     */
    public static void newInstance(Context context, Integer consultId, String couponId, int payType){
        Intent intent = new Intent(context, PayQrCodeActivity.class);
        intent.putExtra(CONSULTID, consultId);
        intent.putExtra(COUPONID, couponId);
        intent.putExtra(PAY_TYPE, payType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_qrcode);
        ExitApplication.getInstance().addActivity2(this);
        init();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, and the cancel request is still sent afterwards. Its
        // callbacks do nothing, so the result is ignored.
        super.onBackPressed();
        if (payType==0) {
            cancelWeChat();
        } else if (payType==1) {
            cancelAlipay();
        }
    }
    public void init(){
        context = this;
        img_pay = (ImageView) findViewById(R.id.img_pay_qrcode);
        // A missing consultId extra reads as 0, and a missing payType as 0, which means WeChat.
        final Integer consultId = getIntent().getIntExtra(CONSULTID, 0);
        final String couponId = getIntent().getStringExtra(COUPONID);
        payType = getIntent().getIntExtra(PAY_TYPE, 0);

        // This generic message remains only for pay types other than 0 or 1. In that case no
        // request is sent and no toolbar title is set.
        String msg = "请扫描下面的二维码完成支付";
        if(payType == 0){
            payWeChat(consultId, couponId);
            setToolbar("微信支付");
            msg = "请用微信扫描下面的二维码完成支付";
        }else if(payType == 1){
            payAlipay(consultId, couponId);
            setToolbar("支付宝支付");
            msg = "请用支付宝扫描下面的二维码完成支付";
        }
        ((TextView)findViewById(R.id.tv_content)).setText(msg);
    }

    /**
     * 微信支付
     * @param couponId
     */
    private void payWeChat(final Integer consultId, String couponId){

        showProgressLoading();
        Api.api_weiXinPay_qrCode(consultId, couponId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                dismissProgressLoading();
                // A response without a data object, codeUrl or outTradeNo throws JSONException
                // before outTradeNo or the image is set.
                JSONObject json = response.getJSONObject("data");
                final String codeUrl = json.getString("codeUrl");
                outTradeNo = json.getString("outTradeNo");
                createQRImage(codeUrl);
            }

            @Override
            public void onFail(String response) {
                dismissProgressLoading();
                ToastUtils.shortToast(response);
                // The server message is compared as exact text meaning "this order has already
                // been paid". Only that message opens the result screen, with flag true and the
                // consult id.
                if(response.equals("该订单已支付")){
                    Intent intent = new Intent(context, WXPayEntryActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("consultId", consultId);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 取消微信支付
     */
    private void cancelWeChat(){
        // Sends the cancel request only for a trade number the server has returned.
        if (outTradeNo != null) {
            Api.api_cancelPay_weiXin(outTradeNo, new HttpHelper.Listener() {
                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                }

                @Override
                public void onFail(String response) {
                }
            });
        }
    }

    /**
     * Same flow as payWeChat, but with the Alipay QR endpoint. It also goes to WXPayEntryActivity
     * when the order is already paid.
     */
    private void payAlipay(final Integer consultId, String couponId){

        showProgressLoading();
        Api.api_alipay_qrCode(consultId, couponId, new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                dismissProgressLoading();
                JSONObject json = response.getJSONObject("data");
                final String codeUrl = json.getString("codeUrl");
                outTradeNo = json.getString("outTradeNo");
                createQRImage(codeUrl);
            }

            @Override
            public void onFail(String response) {
                dismissProgressLoading();
                ToastUtils.shortToast(response);
                if(response.equals("该订单已支付")){
                    Intent intent = new Intent(context, WXPayEntryActivity.class);
                    intent.putExtra("flag", true);
                    intent.putExtra("consultId", consultId);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 取消支付宝支付
     */
    private void cancelAlipay(){
        if (outTradeNo != null) {
            Api.api_cancelAlipayPay(outTradeNo, new HttpHelper.Listener() {
                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                }

                @Override
                public void onFail(String response) {
                }
            });
        }

    }

    /**
     * Turns the URL into a QR_WIDTH x QR_HEIGHT bitmap and shows it in img_pay. A null or empty
     * URL leaves the image unchanged.
     */
    private void createQRImage(String url) {

        try {
            //判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint makes any non-ASCII characters in the URL be encoded as UTF-8 bytes.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH ,QR_HEIGHT,hst);
            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // Walks row i and column j. matrix.get takes x then y, so it is called as get(j, i).
            // The pixel index is row * width + column: row 3, column 10 gives 3 * 200 + 10 = 610.
            for(int i = 0; i < QR_HEIGHT; i++){
                for(int j = 0; j < QR_WIDTH; j++){
                    if(matrix .get(j, i)){
                        // ARGB values: 0xff000000 is opaque black for set modules, and 0xffffffff
                        // is opaque white.
                        pixels[i * QR_WIDTH + j] = 0xff000000;
                    }else {
                        pixels[i * QR_WIDTH + j] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride equals QR_WIDTH, matching how the flat array was filled row by row.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            img_pay.setImageBitmap(bitmap);
            // The encoded URL is also kept as the view's tag.
            img_pay.setTag(url);
        } catch (WriterException e) {
            // On an encoding failure only the stack trace is printed, and the screen keeps
            // whatever image it had.
            e.printStackTrace();
        }
    }
}
