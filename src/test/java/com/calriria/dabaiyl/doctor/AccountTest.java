/*
 * Drives the account screens through Robolectric against the replacement server set up by
 * AppTestBase: each test registers its doctors first, then types into fields, taps buttons and
 * waits for a toast or for the next activity the screen started. Server state is checked directly
 * through server and through call with a cookie from cookieOf or appCookie. The server is started
 * once and kept for later tests, so each test uses phone numbers of its own to avoid the
 * already-registered path.
 */
package com.calriria.dabaiyl.doctor;

import android.widget.CheckBox;

import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.ui.AgreementActivity;
import com.calriria.dabaiyl.doctor.ui.BasicInformationActivity;
import com.calriria.dabaiyl.doctor.ui.ForgetPasswordActivity;
import com.calriria.dabaiyl.doctor.ui.LoginActivity;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.RegisterActivity;
import com.calriria.dabaiyl.doctor.ui.UpdateUserPasswordActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J3 register, J4 reset a forgotten password, J5 change the password, J6 log out and expired session. */
public class AccountTest extends AppTestBase {

    @Test
    public void registerWithInviteCodeLogsInAndOpensBasicInformation() throws Exception {
        // The inviter must exist first, so that its invite code can be read from the server with
        // its own session and typed into the form.
        registerDoctor("13700010001", "inviter1");
        String inviteCode = call(cookieOf("13700010001", "inviter1"), "/doctorinvite/doctorInviteGet.do", "{}")
                .getAsJsonObject("data").get("inviteCode").getAsString();

        LoginActivity login = loginScreen();
        click(login, R.id.ll_register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        click(reg, R.id.tv_read);
        // The agreement screen is built from the intent reg started; reg itself stays usable for
        // the taps that follow.
        AgreementActivity agreement = next(reg, AgreementActivity.class);
        assertTrue(text(agreement, R.id.tv_agreement).contains("医生服务协议"));

        // With the phone field still empty, asking for a code is refused before any request is
        // sent.
        click(reg, R.id.btn_code);
        waitForToast("手机号不能为空");
        type(reg, R.id.et_phone, "13700010002");
        click(reg, R.id.btn_code);
        waitForToast("请在20分钟内填写您收到的手机验证码");
        assertFalse(reg.findViewById(R.id.btn_code).isEnabled());
        // server.smsCode gives the code the server issued for this phone, as the user would read
        // it from the SMS.
        type(reg, R.id.et_code, server.smsCode("13700010002"));
        type(reg, R.id.et_password, "newdoc2");
        type(reg, R.id.et_repassword, "newdoc2");
        type(reg, R.id.et_inviteCode, inviteCode);
        ((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
        click(reg, R.id.btn_reg);

        BasicInformationActivity basic = next(reg, BasicInformationActivity.class);
        // The extra tells BasicInformationActivity that it was opened right after registering, not
        // from settings.
        assertEquals("from_register", basic.getIntent().getStringExtra("type"));
        assertEquals("13700010002", GetSharedMessage.getDoctor().userTel);
        assertEquals(1, server.doctor("13700010002").get("checkState").getAsInt());
        // the inviter's list now holds the new doctor
        String invited = call(cookieOf("13700010001", "inviter1"), "/doctorinvite/doctorInviteGet.do", "{}")
                .getAsJsonObject("data").get("doctorInvites").toString();
        assertTrue(invited, invited.contains("13700010002"));
    }

    @Test
    public void registerRefusesMissingAgreementRegisteredPhoneAndWrongCode() throws Exception {
        registerDoctor("13700010003", "taken03");
        // Built directly rather than from the login screen, since only this screen's checks are
        // tested.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_phone, "13700010003");
        type(reg, R.id.et_code, "123456");
        type(reg, R.id.et_password, "secret3");
        type(reg, R.id.et_repassword, "secret3");
        // The agreement box is left unchecked, so this refusal comes before the phone is checked.
        click(reg, R.id.btn_reg);
        waitForToast("您未同意服务协议");

        ((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
        // 13700010003 was registered above, so with the agreement accepted the next refusal is the
        // taken phone.
        click(reg, R.id.btn_reg);
        waitForToast("该手机号已注册");

        type(reg, R.id.et_phone, "13700010004");
        click(reg, R.id.btn_code);
        waitForToast("请在20分钟内填写您收到的手机验证码");
        String code = server.smsCode("13700010004");
        // The typed code always differs from the issued one: if the server sent 000000, 000001 is
        // typed, otherwise 000000.
        type(reg, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        click(reg, R.id.btn_reg);
        waitForToast("验证码错误或已过期");
        // A refused code keeps the screen open and creates no doctor record.
        assertFalse(reg.isFinishing());
        assertEquals(null, server.doctor("13700010004"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        registerDoctor("13700010011", "oldpass11");
        LoginActivity login = loginScreen();
        click(login, R.id.tv_forgetpassword);
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.et_phone, "13700010011");
        click(forget, R.id.btn_code);
        waitForToast("请求验证码成功，请耐心等待");
        type(forget, R.id.et_code, server.smsCode("13700010011"));
        type(forget, R.id.et_newpassword, "newpass11");
        type(forget, R.id.et_renewpassword, "newpass12");
        click(forget, R.id.btn_submit);
        // Differing new passwords are refused before the reset is sent; the second attempt repeats
        // them exactly.
        waitForToast("两次密码输入不一致，请重新输入");
        type(forget, R.id.et_renewpassword, "newpass11");
        click(forget, R.id.btn_submit);
        waitForToast("密码已修改成功，请重新登陆");

        LoginActivity again = loginScreen();
        type(again, R.id.et_username, "13700010011");
        type(again, R.id.et_password, "oldpass11");
        click(again, R.id.ll_login);
        // The old password no longer works, and login with the new one must reach MainActivity.
        waitForToast("用户名或密码错误");
        login("13700010011", "newpass11");
    }

    @Test
    public void passwordIsChangedFromSettingsAfterTheOldOneIsChecked() throws Exception {
        registerDoctor("13700010021", "oldpass21");
        MainActivity main = login("13700010021", "oldpass21");
        clickIn(settingsTab(main), R.id.ll_lock);
        UpdateUserPasswordActivity upd = next(main, UpdateUserPasswordActivity.class);
        type(upd, R.id.et_password, "wrongold");
        type(upd, R.id.et_newpassword, "newpass21");
        type(upd, R.id.et_renewpassword, "newpass21");
        click(upd, R.id.btn_submit);
        waitForToast("原密码错误");
        // A wrong old password leaves the screen open so the user can retry.
        assertFalse(upd.isFinishing());

        type(upd, R.id.et_password, "oldpass21");
        click(upd, R.id.btn_submit);
        waitForToast("密码已修改成功");
        waitFor("screen closed", upd::isFinishing);
        // A fresh server session with the new password shows that the change reached the server.
        cookieOf("13700010021", "newpass21");
    }

    @Test
    public void logoutEndsTheServerSessionAndShowsLogin() throws Exception {
        registerDoctor("13700010031", "secret31");
        MainActivity main = login("13700010031", "secret31");
        // Taken before logging out, so the ended session can still be queried afterwards.
        final String cookie = appCookie();
        clickIn(settingsTab(main), R.id.btn_cancel);
        confirm("确认退出当前账户吗?");
        sentToLogin(main);
        // Logout is answered asynchronously, so the test polls until the old cookie gets the
        // expired-session reply.
        waitFor("server session ended", () -> {
            JsonObject r = reply(cookie, "/sysusers/getSession.do", "{}");
            return !r.get("optFlag").getAsBoolean() && "登录过期,请重新登录!".equals(r.get("message").getAsString());
        });
    }

    @Test
    public void callWithASessionTheServerNoLongerKnowsReturnsToLogin() throws Exception {
        registerDoctor("13700010032", "secret32");
        MainActivity main = login("13700010032", "secret32");
        // the session ends elsewhere (the same account logs out on another device)
        call(appCookie(), "/sysusers/logout.do", "{}");
        // The settings tab's next request gets the expired answer, which the app shows as a toast
        // before returning to login.
        click(main, R.id.layout_settings);
        waitForToast("登录过期,请重新登录!");
        sentToLogin(main);
    }
}
