/*
 * Drives the consultation payment screen with Robolectric against the test server, covering
 * coupons, the hospital account, the two app payment routes and the two QR-code routes. accepted
 * must run before openPayment: it logs the requester in, brings a consultation to state 3 and
 * stores the requester's cookie and the consultation id in the fields that state() reads back
 * after each attempt. A coupon is picked on a coupon screen started for a result, and that
 * screen's answer is handed back to the payment screen by hand. The QR test builds its own
 * consultation, which starts unaccepted, so that an acceptance push can move the open detail
 * screen to 待支付.
 */
package com.calriria.dabaiyl.doctor;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calriria.dabaiyl.doctor.ui.CouponActivity;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.PayQrCodeActivity;
import com.calriria.dabaiyl.doctor.ui.PaymentActivity;
import com.calriria.dabaiyl.doctor.ui.ZxConsultInfoActivity;
import com.calriria.dabaiyl.doctor.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 pay for a consultation, J25 pay by QR code. */
public class PaymentTest extends AppTestBase {

    /**
     * Cookie of the logged-in requester, set by accepted or by the QR test; state() sends it with
     * its server call, so it must be set before state() runs.
     */
    private String me;
    /**
     * Id of the consultation under payment, set together with me and read by state().
     */
    private int consultId;

    /** Logs in the requester, whose consultation the expert accepted (state 3). */
    private MainActivity accepted(String requester, String expertPhone) throws Exception {
        String expert = colleague(expertPhone, "甄付甲", "东城示例医院", "110000", "110100", "2", "201", "1");
        MainActivity main = approvedDoctor(requester);
        me = cookieOf(requester);
        // The patient is named 甄付患, the name openPayment waits for on the payment screen.
        consultId = acceptedConsult(me, expert, userId(expertPhone), patientWithCase(me, "甄付患", "13700040798", "气短"));
        return main;
    }

    /** From the 待支付 tab: the consultation, its 支付 button, the payment screen. */
    private PaymentActivity openPayment(MainActivity main) {
        View out = tab(main, R.id.layout_zxconsult_out, 1);
        ListView lv = list(out, R.id.lv_zxconsult);
        clickIn(out, R.id.tv_zx_3);
        // Waits for two rows before row 0 is opened, so the click never lands on a list that has
        // not loaded yet.
        waitForRows(lv, 1 + 1);
        // openConsult is given the expected status text 待支付, which the consultation must show
        // before it is paid.
        ZxConsultInfoActivity detail = openConsult(main, lv, 0, "待支付");
        click(detail, R.id.btn_pay);
        PaymentActivity pay = next(detail, PaymentActivity.class);
        // Waiting for the patient's name makes sure the order has loaded before callers read its
        // number, prices and coupon count.
        waitForText(pay, R.id.tv_info_patient, "甄付患");
        return pay;
    }

    /** The coupon screen, opened for a result, picks the coupon of the sum and answers the payment screen. */
    private void chooseCoupon(PaymentActivity pay, String sum) {
        click(pay, R.id.layout_coupon);
        // Robolectric does not launch activities that are started for a result, so the coupon
        // screen is built from the captured intent and its answer is delivered with receiveResult.
        Intent asked = startedForResult(pay, CouponActivity.class);
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, asked).setup().get();
        ListView lv = (ListView) coupons.findViewById(R.id.lv_coupon);
        // The coupon list fills asynchronously; a row can be picked only once the adapter has
        // items.
        waitFor("coupons", () -> lv.getAdapter().getCount() > 0);
        // The row is matched by its price label; for sum "100" the text is "￥ 100 元".
        clickRow(lv, rowWith(lv, R.id.tv_coupon_price, "￥ " + sum + " 元"));
        // Picking a row must finish the coupon screen, otherwise there is no result to hand back.
        assertTrue(coupons.isFinishing());
        // The original request intent is passed back with the coupon screen's result code and
        // data, which is how the payment screen learns which coupon was chosen.
        shadowOf(pay).receiveResult(asked, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
    }

    /**
     * Reads the consultation's state from the server as a string: "3" while it waits for payment,
     * "5" once it is paid.
     */
    private String state() throws Exception {
        return consult(me, consultId).get("consultState").getAsString();
    }

    @Test
    public void couponCoveringThePriceSettlesTheConsultation() throws Exception {
        MainActivity main = accepted("13700040702", "13700040701");
        // Two coupons for the 100 price: 30 leaves 70 to pay and 100 covers the whole price.
        JsonObject small = server.giveCoupon("13700040702", 30), full = server.giveCoupon("13700040702", 100);
        PaymentActivity pay = openPayment(main);
        assertTrue(text(pay, R.id.tv_zx_number).startsWith("订单号：ZX"));
        assertEquals("订单说明：咨询费￥50 + 服务费￥50", text(pay, R.id.tv_zx_info));
        assertEquals("订单价格：￥100", text(pay, R.id.tv_zx_price));
        // The coupon count 2 shows that both given coupons reached the payment screen.
        waitForText(pay, R.id.tv_coupon_num, "2");
        // the hospital account is refused by the server
        click(pay, R.id.ll_pay1);
        // This requester has no hospital account yet, so choosing it ends in a toast and no
        // payment.
        waitForToast("您所在医院尚未开通医院账户，请选择其他支付方式");

        chooseCoupon(pay, "100");
        // With the 100 coupon chosen, 100 − 100 leaves 0 to pay, and the panel of payment ways is
        // hidden.
        assertEquals("需支付：￥0", text(pay, R.id.tv_zx_allprice));
        assertEquals(View.GONE, pay.findViewById(R.id.layout_way).getVisibility());
        click(pay, R.id.btn_next);
        WXPayEntryActivity result = next(pay, WXPayEntryActivity.class);
        assertEquals("订单支付成功", text(result, R.id.tv_info));
        // After the free payment the consultation is in state 5; the chosen coupon reads state 2
        // and the unused 30 coupon stays at 1.
        assertEquals("5", state());
        assertEquals("2", full.get("state").getAsString());
        assertEquals("1", small.get("state").getAsString());
        click(result, R.id.btn_submit);
        // The success screen's button leads back to the consultation, which now shows 正在咨询.
        waitForText(next(result, ZxConsultInfoActivity.class), R.id.tv_toolbar, "正在咨询");
    }

    @Test
    public void payPlatformsAnswerUnpaidAndShowTheFailureScreen() throws Exception {
        MainActivity main = accepted("13700040712", "13700040711");
        server.giveCoupon("13700040712", 30);
        PaymentActivity pay = openPayment(main);
        chooseCoupon(pay, "30");
        // With the 30 coupon the amount due is 100 − 30 = 70, so the payment ways stay visible.
        assertEquals("需支付：￥70", text(pay, R.id.tv_zx_allprice));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.layout_way).getVisibility());

        click(pay, R.id.ll_pay2);
        WXPayEntryActivity alipay = next(pay, WXPayEntryActivity.class);
        // The second way ends on the failure screen with a retry button, because the platform
        // answers unpaid.
        assertEquals("订单支付失败，请重新支付", text(alipay, R.id.tv_info));
        assertEquals("重新支付", text(alipay, R.id.btn_submit));

        click(pay, R.id.ll_pay3);
        WXPayEntryActivity weChat = next(pay, WXPayEntryActivity.class);
        waitForText(weChat, R.id.tv_info, "订单支付失败，请重新支付");
        // Neither failed platform changes the consultation, which stays in state 3.
        assertEquals("3", state());

        // the hospital account the back office opened: its panel, the password check, the server's refusal
        server.openHospitalAccount("13700040712", "东城示例医院", "246810");
        click(pay, R.id.ll_pay1);
        waitFor("hospital panel", () -> pay.findViewById(R.id.layout_pay).getVisibility() == View.VISIBLE);
        assertEquals("东城示例医院", text(pay, R.id.et_hospital));
        click(pay, R.id.btn_submit);
        // An empty password is refused on the phone before anything is sent.
        waitForToast("密码不能为空");
        type(pay, R.id.et_password, "246810");
        click(pay, R.id.btn_submit);
        // With the right password the server refuses on balance, and the state is still 3.
        waitForToast("医院账户余额不足");
        assertEquals("3", state());
    }

    @Test
    public void qrCodeOrderIsDrawnCancelledOnLeavingAndPaidByPush() throws Exception {
        String expert = colleague("13700040721", "甄付甲", "东城示例医院", "110000", "110100", "2", "201", "1");
        MainActivity main = approvedDoctor("13700040722");
        me = cookieOf("13700040722");
        // me and consultId are set here rather than through accepted, because this consultation
        // must still be open when the detail screen loads.
        consultId = request(me, userId("13700040721"), patientWithCase(me, "甄付患", "13700040798", "气短"));
        // The push connection is opened before the expert accepts, so the acceptance event reaches
        // the open detail screen.
        connectPush();
        // the request is open when the expert accepts: the pushed event reloads it as 待支付
        ZxConsultInfoActivity detail = openConsult(consultId);
        waitForText(detail, R.id.tv_toolbar, "待确认");
        call(expert, "/zxconsultinfo/acceptConsult.do", "{\"consultId\":" + consultId + "}");
        waitForText(detail, R.id.tv_toolbar, "待支付");
        click(detail, R.id.btn_pay);
        PaymentActivity pay = next(detail, PaymentActivity.class);

        click(pay, R.id.ll_pay_wexin_qrcode);
        PayQrCodeActivity weChat = next(pay, PayQrCodeActivity.class);
        String no = drawnOrder(weChat, "/pay/weixinQr/");
        // A freshly drawn QR order is not yet paid on the server.
        assertFalse(server.order(no).get("paid").getAsBoolean());
        weChat.onBackPressed();
        // Leaving the QR screen cancels its order on the server; the wait polls until the order is
        // marked cancelled.
        waitFor("order cancelled", () -> server.order(no).get("cancelled").getAsBoolean());

        click(pay, R.id.ll_pay_alipay_qrcode);
        PayQrCodeActivity alipay = next(pay, PayQrCodeActivity.class);
        assertEquals("请用支付宝扫描下面的二维码完成支付", text(alipay, R.id.tv_content));
        String paid = drawnOrder(alipay, "/pay/alipayQr/");
        // the patient scans and pays: only the test plays the pay platform
        server.order(paid).addProperty("paid", true);
        // Once the order is marked paid the server reports state 5, and the QR screen then goes on
        // to the success screen.
        assertEquals("5", state());
        WXPayEntryActivity result = next(alipay, WXPayEntryActivity.class);
        assertEquals("订单支付成功", text(result, R.id.tv_info));

        // the order is paid: the payment screen answers with the success screen
        click(pay, R.id.ll_pay2);
        // Paying an order that is already paid gives a toast and then the success screen, not a
        // new payment.
        waitForToast("该订单已支付");
        assertEquals("订单支付成功", text(next(pay, WXPayEntryActivity.class), R.id.tv_info));
    }

    /** The QR code drawn for the order; returns the order's trade number. */
    private static String drawnOrder(PayQrCodeActivity qr, String kind) {
        // The QR screen stores the order URL in the image's tag once it has drawn the code, so a
        // non-null tag means the code is ready.
        ImageView img = (ImageView) qr.findViewById(R.id.img_pay_qrcode);
        waitFor("QR code", () -> img.getTag() != null);
        String url = (String) img.getTag();
        // The URL is printed if it lacks the expected route, such as /pay/weixinQr/ for WeChat.
        assertTrue(url, url.contains(kind));
        // The drawn code bitmap is 200 pixels wide.
        assertEquals(200, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        // The trade number is the last path segment: for ".../pay/alipayQr/abc" the part after the
        // final '/' is "abc".
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
