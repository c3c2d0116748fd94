/*
 * Exercises the doctor's own profile screens against the test server: basic information and the
 * review it starts, certificate pictures, display texts with a head image, the order switches,
 * prices and the weekly online-time grid. Each test registers or approves its own phone number,
 * drives the screens with clicks, dialog picks and typed text, then reads the stored doctor, files
 * or lists back from the server, and where a screen is reopened checks that it shows them again.
 * The review state moves from 1 (未提交审核, a draft) to 2 (审核中) to approved, and the tiles of the main
 * screen stay closed until approval. The helpers at the end lay a window out at a fixed 1080×1920
 * so that grid cells exist, then click those cells, read a switch image's fill colour and reduce a
 * work-time cell to week and slot.
 */
package com.calriria.dabaiyl.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;
import com.calriria.dabaiyl.doctor.ui.BasicInformationActivity;
import com.calriria.dabaiyl.doctor.ui.CertImgActivity;
import com.calriria.dabaiyl.doctor.ui.ConsultPriceUpdActivity;
import com.calriria.dabaiyl.doctor.ui.ExtraInformationActivity;
import com.calriria.dabaiyl.doctor.ui.MainActivity;
import com.calriria.dabaiyl.doctor.ui.OnlineTimeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7-J12: the doctor's profile, review, certificates, display texts, availability, prices, online time. */
public class ProfileTest extends AppTestBase {

    @Test
    public void basicInformationGoesToReviewAndApprovalOpensTabs() throws Exception {
        String phone = "13700020001";
        registerDoctor(phone, "secret1");
        MainActivity main = login(phone, "secret1");
        // The title picker reads dictionary "22", so it must be loaded before the form is filled.
        waitForDictionary("22");

        click(main, R.id.layout_patient);
        // Before any profile exists the patient tile asks to complete it, and confirming opens the
        // basic information screen.
        confirm("个人信息未完善，是否前去完善?");
        BasicInformationActivity basic = next(main, BasicInformationActivity.class);

        click(basic, R.id.btn_submit);
        // Each submit first asks for confirmation; the field checks run only after confirm().
        confirm();
        waitForToast("姓名不能为空");

        enter(basic, R.id.layout_name, "王医生");
        enter(basic, R.id.layout_org, "南京市第一医院");
        click(basic, R.id.layout_address);
        // The address is picked province, city and district in turn and is stored as the codes
        // 320000/320100/320102.
        pick("江苏省");
        pick("南京市");
        pick("玄武区");
        click(basic, R.id.layout_dep);
        pick("内科");
        // 内科 stores workBigDep "2", and its first sub-department is read from the dictionary so
        // the stored id can be compared.
        SysDicSon dep = DoctorApplication.getDicDao().getDicSon("2").get(0);
        pick(dep.text);
        click(basic, R.id.layout_title);
        SysDicSon title = DoctorApplication.getDicDao().getDicSon("22").get(0);
        pick(title.text);
        click(basic, R.id.btn_submit);
        // On a valid form the confirmation warns that editing starts a new review.
        confirm("修改资料后，将重新审核！");
        waitForToast("完善基本信息成功");
        assertTrue(basic.isFinishing());

        JsonObject d = server.doctor(phone);
        assertEquals("王医生", d.get("userName").getAsString());
        assertEquals("320000/320100/320102/2/" + dep.id + "/" + title.id, d.get("province").getAsString() + "/"
                + d.get("city").getAsString() + "/" + d.get("town").getAsString() + "/" + d.get("workBigDep").getAsString()
                + "/" + d.get("workDep").getAsString() + "/" + d.get("workTitle").getAsString());
        // checkState 2 is the state under review, which the settings tab shows as 审核中.
        assertEquals(2, d.get("checkState").getAsInt());

        click(main, R.id.layout_patient);
        // While under review the tile is still closed, now with a toast instead of the completion
        // dialog.
        waitForToast("账号审核中，请耐心等待");
        View settings = settingsTab(main);
        waitForExactText(settings, R.id.tv_checkState, "审核中");

        // the back office approves; the push reaches the app through its websocket service
        connectPush();
        server.approveDoctor(phone);
        View shown = tabView(main, 4);  // the settings tab reloads (200 ms later) when the stored doctor changes
        waitFor("badge approved", () -> {
            // Advancing 100 ms on each poll gives the delayed 200 ms reload time to run.
            later(100);
            return "审核通过".equals(text(shown, R.id.tv_checkState));
        });
        // The info line is name, three spaces, title, a line break, hospital, a line break,
        // department.
        assertEquals("王医生   " + title.text + "\n南京市第一医院\n" + dep.text, text(shown, R.id.tv_info));
        click(main, R.id.layout_patient);
        // After approval the patient tile opens the fragment tagged tag0, and the index tile opens
        // the one tagged tag1.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag0").isVisible());
        clickIn(tab(main, R.id.layout_index, 2), R.id.tv_fragment_out);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag1").isVisible());
    }

    @Test
    public void basicInformationChecksFieldsAndKeepsDraftOnLeaving() throws Exception {
        String phone = "13700020002";
        registerDoctor(phone, "secret2");
        MainActivity main = login(phone, "secret2");
        waitForDictionary("22");
        // the index tiles are gated too
        clickIn(tabView(main, 2), R.id.tv_fragment_in);
        waitForToast("基本信息未完善，未提交审核");
        // The gated tile shows both a toast and the completion dialog, which is cancelled here.
        assertEquals("个人信息未完善，是否前去完善?", dialogTitle());
        dialog().findViewById(R.id.btn_dialog_cancel).performClick();

        View settings = settingsTab(main);
        // A doctor who never submitted shows 未提交审核, which matches checkState 1 on the server.
        assertEquals("未提交审核", text(settings, R.id.tv_checkState));
        settings.findViewById(R.id.ll_user).performClick();
        BasicInformationActivity basic = next(main, BasicInformationActivity.class);
        enter(basic, R.id.layout_name, "欧阳诸葛慕容司马上官云");  // 11 characters
        click(basic, R.id.btn_submit);
        confirm();
        // An 11-character name is refused; the 3-character name below passes.
        waitForToast("姓名过长");
        enter(basic, R.id.layout_name, "李医生");
        click(basic, R.id.btn_submit);
        confirm();
        waitForToast("请填写医院名称");
        enter(basic, R.id.layout_org, "杭州市中心医院");
        click(basic, R.id.btn_submit);
        confirm();
        // The checks run in order: name, then hospital, then address, one toast per submit.
        waitForToast("请选择医院地址");

        // leaving while not yet submitted keeps the form as a draft on the server
        basic.onBackPressed();
        // The wait polls the server until workOrg appears, since the draft is saved after the
        // screen is left.
        waitFor("draft", () -> server.doctor(phone).has("workOrg"));
        JsonObject d = server.doctor(phone);
        assertEquals("李医生/杭州市中心医院/1", d.get("userName").getAsString() + "/" + d.get("workOrg").getAsString()
                + "/" + d.get("checkState").getAsString());
        assertTrue(basic.isFinishing());
    }

    @Test
    public void certificatesUploadReplaceTheSetAndShowBack() throws Exception {
        String phone = "13700020003";
        MainActivity main = approvedDoctor(phone);
        settingsTab(main).findViewById(R.id.ll_user).performClick();
        BasicInformationActivity basic = next(main, BasicInformationActivity.class);
        idle();
        // Before any upload the certificate label does not read 已上传.
        assertTrue(!"已上传".equals(text(basic, R.id.img_certImg)));
        click(basic, R.id.layout_certImg);
        CertImgActivity cert = next(basic, CertImgActivity.class);
        waitFor("certificate list", () -> cell(cert, 0) != null);
        // no picture (only the add tile): refused, nothing is sent
        click(cert, R.id.btn_submit);
        waitForToast("图片数量应为1-5张");
        // A refused submit leaves the screen open.
        assertTrue(!cert.isFinishing());
        // Clearing toasts makes the next wait see only a toast raised by the coming submit, not
        // the earlier one with the same text.
        ShadowToast.reset();
        String[] files = new String[6];
        for (int n = 1; n <= 6; n++) files[n - 1] = picture("cert" + n).getPath();
        // Six pictures are picked from the album opened from the first cell; the album intent's
        // num extra is 9.
        assertEquals(9, pickFromAlbum(cert, cell(cert, 0).findViewById(R.id.img_ps), files).getIntExtra("num", 0));

        click(cert, R.id.btn_submit);
        // Six pictures are over the limit of five and are refused just like none.
        waitForToast("图片数量应为1-5张");
        // Deleting the sixth cell, after confirmation, leaves five pictures, which the submit
        // accepts.
        cell(cert, 5).findViewById(R.id.img_cancel).performClick();
        confirm("确认删除？");
        click(cert, R.id.btn_submit);
        waitFor("upload", () -> cert.isFinishing());
        // The certificate screen's result is handed back with its own intent, and the basic screen
        // then marks the certificates 已上传.
        shadowOf(basic).receiveResult(cert.getIntent(), shadowOf(cert).getResultCode(), shadowOf(cert).getResultIntent());
        assertEquals("已上传", text(basic, R.id.img_certImg));

        JsonArray set = call("/doctorcertimg/doctorcertimgFind.do", "{\"userId\":\"" + userId(phone) + "\"}").getAsJsonArray("data");
        // The server holds exactly the five remaining pictures, replacing the set.
        assertEquals(5, set.size());
        String key = set.get(0).getAsJsonObject().get("certImg").getAsString();
        assertTrue(key, key.startsWith("mobile/image/gc"));
        // The first stored key holds the bytes of the first picked file, so upload keeps the
        // picking order.
        assertArrayEquals(Files.readAllBytes(new File(files[0]).toPath()), getObject(key));

        // opened again, the screen lists the stored set
        click(basic, R.id.layout_certImg);
        CertImgActivity again = next(basic, CertImgActivity.class);
        waitFor("stored set", () -> cell(again, 5) != null);
        // Six adapter items are the five stored pictures plus the add tile.
        assertEquals(6, ((GridView) again.findViewById(R.id.lv_ps)).getAdapter().getCount());
    }

    @Test
    public void displayProfileTextsAndHeadImageShowBack() throws Exception {
        String phone = "13700020004";
        // not approved: the settings tab is open to any doctor, and the index carousel (approved doctors,
        // shown by every later test's main screen) stays free of this head image
        registerDoctor(phone, "secret4");
        MainActivity main = login(phone, "secret4");
        settingsTab(main).findViewById(R.id.ll_pen).performClick();
        ExtraInformationActivity extra = next(main, ExtraInformationActivity.class);
        StringBuilder tooLong = new StringBuilder();
        // 101 characters, one over the accepted length, make the submit fail.
        for (int n = 0; n < 101; n++) tooLong.append('医');
        type(extra, R.id.et_dmotto, tooLong.toString());
        click(extra, R.id.btn_submit);
        waitForToast("擅长领域内容过长");

        type(extra, R.id.et_dmotto, "大医精诚");
        type(extra, R.id.et_personalSpecialty, "冠心病介入治疗");
        type(extra, R.id.et_dresume, "从事心内科临床工作二十年。");
        type(extra, R.id.et_dachievement, "发表论文三十篇。");
        File head = picture("head");
        // The head image is picked from an album opened with num 1.
        assertEquals(1, pickFromAlbum(extra, extra.findViewById(R.id.img_head), head.getPath()).getIntExtra("num", 0));
        click(extra, R.id.btn_submit);
        waitForToast("完善展示信息成功！");
        assertTrue(extra.isFinishing());

        JsonObject d = server.doctor(phone);
        String motto = d.get("dmotto").getAsString();
        // The motto is stored as a text object under mobile/txt/, and the doctor record holds only
        // its key.
        assertTrue(motto, motto.startsWith("mobile/txt/"));
        assertEquals("大医精诚", new String(getObject(motto), "UTF-8"));
        // The head image key points to the exact bytes of the picked file.
        assertArrayEquals(Files.readAllBytes(head.toPath()), getObject(d.get("headImg").getAsString()));

        settingsTab(main).findViewById(R.id.ll_pen).performClick();
        ExtraInformationActivity again = next(main, ExtraInformationActivity.class);
        // Waiting for the last field makes sure the stored texts have loaded before the other
        // fields are read.
        waitForExactText(again.getWindow().getDecorView(), R.id.et_dachievement, "发表论文三十篇。");
        assertEquals("大医精诚|冠心病介入治疗|从事心内科临床工作二十年。", text(again, R.id.et_dmotto) + "|"
                + text(again, R.id.et_personalSpecialty) + "|"
                + text(again, R.id.et_dresume));
    }

    @Test
    public void aPhotoReturnedToARecreatedScreenDoesNotCloseIt() throws Exception {
        registerDoctor("13700020010", "secret10");
        login("13700020010", "secret10");
        // The screen is built directly so it can be recreated through its controller.
        ActivityController<ExtraInformationActivity> extra = Robolectric.buildActivity(ExtraInformationActivity.class).setup();
        click(extra.get(), R.id.img_head);
        // A content provider is registered under the MediaStore authority before the camera choice
        // is taken.
        Robolectric.setupContentProvider(ChatTest.MediaScanner.class, MediaStore.AUTHORITY);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);  // 拍照
        idle();
        Intent camera = shadowOf(extra.get()).getNextStartedActivityForResult().intent;
        // A JPEG is written to the output path handed to the camera, as a camera app would.
        jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // the phone recreates the screen while the camera is open
        extra.recreate();
        // The result reaches the recreated instance with null data, which must not make it close.
        shadowOf(extra.get()).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertTrue(!extra.get().isFinishing());
    }

    @Test
    public void orderSwitchesChangeAvailability() throws Exception {
        String phone = "13700020005";
        MainActivity main = approvedDoctor(phone);
        View settings = settingsTab(main);
        assertEquals("审核通过", text(settings, R.id.tv_checkState));
        ImageView zx = (ImageView) settings.findViewById(R.id.img_zx);
        assertTrue(!zx.isSelected());
        // The fill colour of the off state is kept for comparison after the switch is turned on
        // and off.
        int off = color(zx);

        settings.findViewById(R.id.ll_switch_zx).performClick();
        // begOrderState is 1 when on and 2 when off; the wait also needs the image to be selected.
        waitFor("image-text on", () -> server.doctor(phone).get("begOrderState").getAsInt() == 1 && zx.isSelected());
        assertTrue("on and off look different", color(zx) != off);
        settings.findViewById(R.id.ll_switch_video).performClick();
        waitFor("video on", () -> server.doctor(phone).get("videoOrderState").getAsInt() == 1);
        settings.findViewById(R.id.ll_switch_zx).performClick();  // tapped again: off
        waitFor("image-text off", () -> server.doctor(phone).get("begOrderState").getAsInt() == 2 && !zx.isSelected());
        assertEquals(off, color(zx));
        assertTrue(settings.findViewById(R.id.img_video).isSelected() && !settings.findViewById(R.id.img_phone).isSelected());
        // The phone switch is never tapped and keeps telOrderState 2.
        assertEquals(2, server.doctor(phone).get("telOrderState").getAsInt());
    }

    @Test
    public void pricesAreCappedByTheConfig() throws Exception {
        String phone = "13700020006";
        MainActivity main = approvedDoctor(phone);
        settingsTab(main).findViewById(R.id.ll_set).performClick();
        ConsultPriceUpdActivity price = next(main, ConsultPriceUpdActivity.class);
        // The picture price starts at 100.
        assertEquals("100", text(price, R.id.tv_price_picture));

        enter(price, R.id.layout_picture, "501");
        // 501 is over the configured cap, so the field keeps 100; 500 is accepted.
        waitForToast("价格超过当前上限，请重新设置");
        assertEquals("100", text(price, R.id.tv_price_picture));
        enter(price, R.id.layout_picture, "500");
        enter(price, R.id.layout_sf, "250");
        click(price, R.id.btn_submit);
        waitForToast("价格更改成功！");
        JsonObject d = server.doctor(phone);
        assertEquals("500/200/300/250", d.get("imgOrderPrice").getAsString() + "/" + d.get("telOrderPrice").getAsString()
                + "/" + d.get("videoOrderPrice").getAsString() + "/" + d.get("followUpPrice").getAsString());
        // The locally stored doctor also carries the new follow-up price.
        assertEquals(250, (int) GetSharedMessage.getDoctor().followUpPrice);
    }

    @Test
    public void onlineTimeGridIsSavedAndReadBack() throws Exception {
        String phone = "13700020007";
        MainActivity main = approvedDoctor(phone);
        settingsTab(main).findViewById(R.id.ll_zai).performClick();
        OnlineTimeActivity online = next(main, OnlineTimeActivity.class);
        // The grid has 42 cells, positions 0 to 41, and cell 41 exists only once the whole grid is
        // laid out.
        waitFor("empty grid", () -> cell(online, R.id.gridview, 41) != null);
        tap(online, 0);
        tap(online, 9);
        tap(online, 3);
        tap(online, 3);  // a slip, tapped off again
        click(online, R.id.btn_submit);
        waitForToast("在线时间设定，保存成功");

        JsonArray cells = call("/doctorworktime/doctorworktimeFind.do", "{\"userId\":\"" + userId(phone) + "\"}").getAsJsonArray("data");
        assertEquals(42, cells.size());
        // A cell n is stored as weekNum n % 7 and timeSlot n / 7: cell 9 gives 2/1, cell 0 gives
        // 0/0, and cell 3, tapped twice, has no weekNum and prints "null".
        assertEquals("0/0 2/1 null", weekSlot(cells.get(0)) + " " + weekSlot(cells.get(9)) + " " + weekSlot(cells.get(3)));

        settingsTab(main).findViewById(R.id.ll_zai).performClick();
        OnlineTimeActivity again = next(main, OnlineTimeActivity.class);
        waitFor("stored grid", () -> cell(again, R.id.gridview, 41) != null);
        StringBuilder on = new StringBuilder();
        for (int n = 0; n < 42; n++) {
            if ("在线".equals(((TextView) cell(again, R.id.gridview, n)).getText().toString())) on.append(n).append(' ');
        }
        // On reopening, cells 0 and 9 alone read 在线.
        assertEquals("0 9 ", on.toString());
    }

    // ---------------------------------------------------------------- helpers

    /** The phone draws the screen; returns the cell of the grid shown at the position, or null. */
    static View cell(Activity a, int gridId, int position) {
        View root = a.getWindow().getDecorView();
        // Measuring and laying out the decor view at 1080×1920 makes the GridView create its child
        // views.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        GridView grid = (GridView) a.findViewById(gridId);
        // Children are indexed from the first visible position; a position outside the laid-out
        // children returns null.
        int i = position - grid.getFirstVisiblePosition();
        return i >= 0 && i < grid.getChildCount() ? grid.getChildAt(i) : null;
    }

    static View cell(CertImgActivity a, int position) {
        return cell(a, R.id.lv_ps, position);
    }

    static void tap(Activity a, int position) {
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        // The cell view is passed with its position as both position and id, and idle() lets the
        // click's work run.
        grid.performItemClick(cell(a, R.id.gridview, position), position, position);
        idle();
    }

    static int color(ImageView v) {
        // The image's current drawable, chosen by its selected state, is a GradientDrawable whose
        // colour tells on from off.
        return ((GradientDrawable) v.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    static String weekSlot(JsonElement cell) {
        JsonObject o = cell.getAsJsonObject();
        // Returns "weekNum/timeSlot", or "null" when weekNum is missing or JSON null.
        return o.has("weekNum") && !o.get("weekNum").isJsonNull() ? o.get("weekNum").getAsInt() + "/" + o.get("timeSlot").getAsInt() : "null";
    }
}
