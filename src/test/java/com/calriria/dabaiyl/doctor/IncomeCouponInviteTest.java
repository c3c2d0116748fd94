package com.calriria.dabaiyl.doctor;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.ui.AccountActivity;
import com.calriria.dabaiyl.doctor.ui.CouponActivity;
import com.calriria.dabaiyl.doctor.ui.InviteActivity;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J32 income and payout account, J33 my coupons, J34 invite colleagues: all reached from the settings tab. */
public class IncomeCouponInviteTest extends AppTestBase {

    @Test
    public void incomeFromSettledOrderAndBankAccountSavedAndReadBack() throws Exception {
        registerDoctor("13700010101", "payer101");
        registerDoctor("13700010102", "doctor102");
        String payer = cookieOf("13700010101", "payer101");
        int consultId = acceptedConsult(payer, cookieOf("13700010102", "doctor102"), userId("13700010102"),
                patientWithCase(payer, "王芳", "13800000001", "头痛三天"));
        String outTradeNo = call(payer, "/weiXinPay/getNativePayOrder.do", "{\"consultId\":\"" + consultId + "\"}")
                .getAsJsonObject("data").get("outTradeNo").getAsString();
        synchronized (server) {
            server.order(outTradeNo).addProperty("paid", true);  // the pay platform's part
        }

        MainActivity main = login("13700010102", "doctor102");
        View settings = settingsTab(main);
        clickIn(settings, R.id.ll_money);
        final AccountActivity account = next(main, AccountActivity.class);
        waitFor("income", () -> text(account, R.id.income_all).equals("￥50"));
        assertEquals("￥50", text(account, R.id.income_week));
        assertEquals("￥50", text(account, R.id.income_month));
        ListView orders = (ListView) account.findViewById(R.id.lv_income);
        assertEquals(1, orders.getAdapter().getCount());
        View order = row(orders, 0);
        assertTrue(text(order, R.id.tv_order_number).startsWith("ZX"));
        assertEquals("会诊", text(order, R.id.tv_order_option));
        assertEquals("￥50", text(order, R.id.tv_order_money));
        assertEquals("未到帐", text(order, R.id.tv_order_state));

        click(account, R.id.tv_account);
        assertEquals(View.VISIBLE, account.findViewById(R.id.layout_account).getVisibility());
        click(account, R.id.btn_account);
        waitForToast("请先输入账户信息");
        ((RadioButton) account.findViewById(R.id.rb_unionpay)).setChecked(true);
        waitForDictionary("26");
        click(account, R.id.et_unionpay_bank);
        Dialog banks = ShadowDialog.getLatestDialog();
        ListView bankList = (ListView) banks.findViewById(R.id.lv_dic);
        bankList.performItemClick(null, 1, 1);
        assertEquals("中国建设银行", text(account, R.id.et_unionpay_bank));
        type(account, R.id.et_unionpay_account, "6217000010102");
        type(account, R.id.et_unionpay_name, "赵医生");
        click(account, R.id.btn_account);
        waitForToast("账户信息已保存！");
        waitFor("account screen closed", account::isFinishing);

        clickIn(settings, R.id.ll_money);
        final AccountActivity again = next(main, AccountActivity.class);
        click(again, R.id.tv_account);
        waitFor("bound account", () -> text(again, R.id.tv_binding).equals("当前账户绑定：已绑定"));
        assertTrue(((RadioButton) again.findViewById(R.id.rb_unionpay)).isChecked());
        assertEquals("中国建设银行", text(again, R.id.et_unionpay_bank));
        assertEquals("6217000010102", text(again, R.id.et_unionpay_account));
        assertEquals("赵医生", text(again, R.id.et_unionpay_name));
    }

    @Test
    public void payoutAccountFormChecksAndAlipayReadBack() throws Exception {
        MainActivity main = approvedDoctor("13700010111");
        View settings = settingsTab(main);
        clickIn(settings, R.id.ll_money);
        AccountActivity account = next(main, AccountActivity.class);
        click(account, R.id.tv_account);
        ((RadioButton) account.findViewById(R.id.rb_unionpay)).setChecked(true);
        click(account, R.id.btn_account);
        waitForToast("请输入银行名称！");
        ((RadioButton) account.findViewById(R.id.rb_alipay)).setChecked(true);
        click(account, R.id.btn_account);
        waitForToast("请输入账号\\卡号！");
        type(account, R.id.et_alipay_account, "doc111@example.com");
        click(account, R.id.btn_account);
        waitForToast("请输入账户姓名！");
        type(account, R.id.et_alipay_name, "钱医生");
        click(account, R.id.btn_account);
        waitForToast("账户信息已保存！");

        clickIn(settings, R.id.ll_money);
        final AccountActivity again = next(main, AccountActivity.class);
        waitFor("bound account", () -> text(again, R.id.tv_binding).equals("当前账户绑定：已绑定"));
        assertTrue(((RadioButton) again.findViewById(R.id.rb_alipay)).isChecked());
        assertEquals("doc111@example.com", text(again, R.id.et_alipay_account));
        assertEquals("钱医生", text(again, R.id.et_alipay_name));
    }

    @Test
    public void couponsFromTheBackOfficeAreShownByState() throws Exception {
        registerDoctor("13700010121", "coupon121");
        registerDoctor("13700010122", "doctor122");
        MainActivity main = login("13700010121", "coupon121");
        View settings = settingsTab(main);
        clickIn(settings, R.id.ll_coupon);
        final CouponActivity none = next(main, CouponActivity.class);
        assertEquals("setting", none.getIntent().getStringExtra("come_from"));
        waitFor("no coupons", () -> none.findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);

        // the back office gives three coupons; one is spent on a consult, one has run out
        JsonObject used = server.giveCoupon("13700010121", 100);
        server.giveCoupon("13700010121", 20);
        JsonObject expired = server.giveCoupon("13700010121", 30);
        synchronized (server) {
            expired.addProperty("couponEndTime", LocalDate.now().minusDays(1).toString());
        }
        String payer = cookieOf("13700010121", "coupon121");
        int consultId = acceptedConsult(payer, cookieOf("13700010122", "doctor122"), userId("13700010122"),
                patientWithCase(payer, "王芳", "13800000001", "头痛三天"));
        call(payer, "/hospitalAccountPay/consultPayZero.do", "{\"consultId\":\"" + consultId + "\",\"couponId\":\""
                + used.get("couponId").getAsString() + "\"}");

        clickIn(settings, R.id.ll_coupon);
        final CouponActivity coupons = next(main, CouponActivity.class);
        final ListView list = (ListView) coupons.findViewById(R.id.lv_coupon);
        waitForRows(list, 3);
        assertEquals(View.GONE, coupons.findViewById(R.id.tv_null).getVisibility());
        int red = coupons.getResources().getColor(R.color.text_red_coupon), grey = coupons.getResources().getColor(R.color.text_grey);
        View r0 = row(list, 0), r1 = row(list, 1), r2 = row(list, 2);
        assertEquals("￥ 100 元", text(r0, R.id.tv_coupon_price));
        assertEquals("已使用", text(r0, R.id.tv_coupon_date));
        assertEquals(grey, ((TextView) r0.findViewById(R.id.tv_coupon_price)).getCurrentTextColor());
        assertEquals("有效期至 " + LocalDate.now().plusMonths(1), text(r1, R.id.tv_coupon_date));
        assertEquals(red, ((TextView) r1.findViewById(R.id.tv_coupon_price)).getCurrentTextColor());
        assertEquals("有效期至 " + LocalDate.now().minusDays(1), text(r2, R.id.tv_coupon_date));
        assertEquals(grey, ((TextView) r2.findViewById(R.id.tv_coupon_price)).getCurrentTextColor());
    }

    @Test
    public void inviteCodeListsRegisteredColleaguesAndSharesToWeChat() throws Exception {
        registerDoctor("13700010131", "invite131");
        MainActivity main = login("13700010131", "invite131");
        View settings = settingsTab(main);
        clickIn(settings, R.id.ll_yao);
        final InviteActivity first = next(main, InviteActivity.class);
        waitFor("invite code", () -> text(first, R.id.tv_invite).length() > "我的邀请码：".length());
        String code = text(first, R.id.tv_invite).substring("我的邀请码：".length());
        assertEquals("已邀请 0 位医生", text(first, R.id.tv_invite_num));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_empty).getVisibility());

        // a colleague registers in the app with the code and fills in name and hospital
        registerDoctor("13700010132", "colleague132", code);
        call(cookieOf("13700010132", "colleague132"), "/dcdoctor/dcDoctorUpd.do",
                "{\"userName\":\"孙医生\",\"workOrg\":\"市第一医院\"}");

        clickIn(settings, R.id.ll_yao);
        final InviteActivity invite = next(main, InviteActivity.class);
        waitFor("invited list", () -> text(invite, R.id.tv_invite_num).equals("已邀请 1 位医生"));
        ListView list = (ListView) invite.findViewById(R.id.lv_invite);
        assertEquals("孙医生", text(row(list, 0), R.id.tv_doctor_name));
        assertEquals("市第一医院", text(row(list, 0), R.id.tv_doctor_org));
        assertTrue(text(invite, R.id.tv_content).contains(code));

        click(invite, R.id.btn_share_wx);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) share.findViewById(R.id.tv_share_title)).getText().toString().contains(code));
        share.findViewById(R.id.tv_share_circle).performClick();
        assertTrue(!share.isShowing());
        boolean taken = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
            taken |= item.msg.startsWith("share request webpage") && item.msg.endsWith("taken for YOUR_WX_APP_ID");
        }
        assertTrue("share request taken by the WeChat stand-in", taken);
    }
}
