/*
 * Opens, one after another, each activity the manifest declares, each with the extras its callers
 * pass, and checks that it reaches RESUMED, has a layout in its content view, and is dropped from
 * both of ExitApplication's activity lists once finished and destroyed. The consultation, patient
 * and peer doctor come from a ConsultSetup between two doctors, and the other extras are built by
 * hand. Before anything opens, the manifest's activity names are read with a regex and must equal
 * the table's classes exactly, so a declared activity with no entry fails the test. The table is a
 * LinkedHashMap, so the screens open in the order they are put in, with LoginActivity last.
 */
package com.calriria.dabaiyl.doctor;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.DoctorOutpatient;
import com.calriria.dabaiyl.doctor.entity.MesUserUnread;
import com.calriria.dabaiyl.doctor.entity.PaPatient;
import com.calriria.dabaiyl.doctor.entity.ZxConsultInfo;
import com.calriria.dabaiyl.doctor.ui.*;
import com.calriria.dabaiyl.doctor.ui.imagefile.AlbumActivity;
import com.calriria.dabaiyl.doctor.ui.imagefile.GalleryActivity;
import com.calriria.dabaiyl.doctor.utils.ExitApplication;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.wxapi.WXPayEntryActivity;
import com.tencent.avsdk.activity.AvActivity;
import com.tencent.avsdk.activity.AvPrepareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.senab.photoview.uitl.ImageItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 2: every activity of the manifest opens with its layout, with the extras its callers give. */
public class ScreensTest extends AppTestBase {

    @Test
    public void everyManifestActivityOpens() throws Exception {
        ConsultSetup s = new ConsultSetup("13700050901", "13700050902");
        // Doctor A is logged in, so each screen opens with a session.
        login(s.phoneA, password(s.phoneA));
        // The server's consultation JSON is turned into the app's entity so it can be put into the
        // intents.
        ZxConsultInfo consult = GsonTools.jsonToBean(s.consult.toString(), ZxConsultInfo.class);
        DcDoctor peer = GsonTools.jsonToBean(server.doctor(s.phoneB).toString(), DcDoctor.class);
        PaPatient patient = new PaPatient();
        patient.patientId = consult.patientId;
        patient.patientName = consult.patientName;
        DoctorOutpatient outpatient = new DoctorOutpatient();
        outpatient.userId = s.idA;
        outpatient.outpatientTime = "2030-01-02";
        outpatient.timeState = "1";
        MesUserUnread<String> info = new MesUserUnread<String>();
        info.mesType = 3;
        info.sendTime = "2030-01-02 10:00:00";
        info.mesTitle = "会诊消息";
        // A type 3 message whose payload holds the consultation id, as a consultation push would.
        info.message = "{\"consultId\":" + s.consultId() + ",\"content\":\"对方已接受会诊\"}";
        ImageItem image = new ImageItem();
        image.setImagePath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.jpg").getPath());
        // A real JPEG is written to the cache directory for the gallery screen.
        jpeg(image.getImagePath());

        // Insertion order is kept, so LoginActivity, put in last, opens last.
        Map<Class<? extends Activity>, Intent> screens = new LinkedHashMap<>();
        screens.put(WelcomeActivity.class, intent());
        screens.put(GuideActivity.class, intent());
        screens.put(AgreementActivity.class, intent());
        screens.put(RegisterSuccessActivity.class, intent());
        screens.put(AccountActivity.class, intent());
        screens.put(BasicInformationActivity.class, intent().putExtra("type", "not_first"));
        screens.put(CancelConsultActivity.class, intent().putExtra("zxConsultInfo", consult));
        screens.put(CertImgActivity.class, intent());
        screens.put(ConsultPriceUpdActivity.class, intent());
        screens.put(ConsultationActivity.class, intent().putExtra("zxConsultInfo", consult).putExtra("isOut", false)
                .putExtra("patientId", consult.patientId).putExtra("caseId", consult.caseId));
        screens.put(CouponActivity.class, intent().putExtra("come_from", "setting"));
        screens.put(DcDoctorActivity.class, intent());
        screens.put(DcDoctorInfoActivity.class, intent().putExtra("type", "doctor").putExtra("userId", s.idB));
        screens.put(ExpertInfoActivity.class, intent().putExtra("expert", peer));
        screens.put(ExtraInformationActivity.class, intent());
        screens.put(ForgetPasswordActivity.class, intent());
        screens.put(InformationActivity.class, intent());
        screens.put(InformationDetailActivity.class, intent().putExtra("info", info));
        screens.put(InviteActivity.class, intent());
        screens.put(MainActivity.class, intent());
        screens.put(NewPlusActivity.class, intent().putExtra("state", "1")
                .putExtra("timestamps", new ArrayList<>(Arrays.asList("2030-01-02"))));
        screens.put(NewZxConsultActivity.class, intent().putExtra("doctor", peer));
        screens.put(NotAcceptConsultActivity.class, intent().putExtra("zxConsultInfo", consult));
        screens.put(OnlineTimeActivity.class, intent());
        screens.put(OutpatientActivity.class, intent().putExtra("doctorOutpatient", outpatient));
        screens.put(PaCaseHistoryActivity.class, intent().putExtra("patientId", consult.patientId));
        screens.put(PaCaseHistoryInsertActivity.class, intent().putExtra("patient", patient));
        screens.put(PatientActivity.class, intent());
        screens.put(PatientInfoActivity.class, intent().putExtra("patientId", consult.patientId).putExtra("caseId", consult.caseId));
        screens.put(PatientInsertActivity.class, intent());
        screens.put(PayQrCodeActivity.class, intent().putExtra(PayQrCodeActivity.CONSULTID, s.consultId())
                .putExtra(PayQrCodeActivity.PAY_TYPE, 0));
        screens.put(PaymentActivity.class, intent().putExtra("zxConsultInfo", consult));
        screens.put(PlusActivity.class, intent());
        screens.put(RegisterActivity.class, intent());
        screens.put(UpdateUserPasswordActivity.class, intent());
        screens.put(ViewPagerActivity.class, intent().putExtra(ViewPagerActivity.DIARY_FLAG, new String[]{"mobile/image/x.jpg"})
                .putExtra(ViewPagerActivity.MUS, 0));
        screens.put(ZxConsultInfoActivity.class, intent().putExtra("zxConsultInfo", consult));
        screens.put(AlbumActivity.class, intent());
        screens.put(GalleryActivity.class, intent().putExtra("ImageItem", image));
        screens.put(WXPayEntryActivity.class, intent().putExtra("flag", true).putExtra("consultId", s.consultId()));
        screens.put(AvPrepareActivity.class, intent().putExtra("extraName", "医生0902").putExtra("isVideo", true));
        screens.put(AvActivity.class, intent());
        screens.put(LoginActivity.class, intent()); // last: it forgets the logged-in doctor

        // the table covers the manifest
        Set<String> declared = new TreeSet<>(), listed = new TreeSet<>();
        // The regex matches activity tags written with android:name right after "<activity ".
        Matcher m = Pattern.compile("<activity android:name=\"([^\"]+)\"")
                .matcher(new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8"));
        while (m.find()) declared.add(m.group(1).replaceFirst("^\\.", "com.calriria.dabaiyl.doctor."));
        for (Class<?> c : screens.keySet()) listed.add(c.getName());
        // The two sorted sets must match both ways: no declared activity is left out and none is
        // listed that is not declared.
        assertEquals(declared, listed);

        for (Map.Entry<Class<? extends Activity>, Intent> e : screens.entrySet()) {
            // The blank intent is pointed at the activity only here, after its extras were set.
            Intent i = e.getValue().setClass(RuntimeEnvironment.getApplication(), e.getKey());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(e.getKey(), i).setup();
            // idle() lets posted start-up work run before the lifecycle stage is checked.
            idle();
            String name = e.getKey().getSimpleName();
            // The lifecycle monitor must report RESUMED, with the activity's name as the failure
            // message.
            assertEquals(name, Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(c.get()));
            assertTrue(name + " layout", ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildCount() > 0);
            c.get().finish(); // left as with back
            // The rest of the lifecycle is driven through the controller, ending in destroy.
            c.pause().stop().destroy();
            for (String held : new String[]{"activityList", "activityList2"}) {
                // Both lists are private fields of ExitApplication's instance, read by reflection;
                // a destroyed activity still held there fails.
                assertFalse(name + " let go", ((List<?>) field(ExitApplication.class, held).get(ExitApplication.getInstance())).contains(c.get()));
            }
        }
    }

    private static Intent intent() {
        // A new Intent for each entry, so extras put on one screen never reach another.
        return new Intent();
    }
}
