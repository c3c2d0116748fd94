package com.calriria.dabaiyl.doctor;

import android.content.Intent;
import android.graphics.Bitmap;

import com.calriria.dabaiyl.doctor.config.Constants;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.service.WebsocketService;
import com.calriria.dabaiyl.doctor.ui.ZxConsultInfoActivity;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.websocket.WebSocketConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Helpers of the consultation and payment tests: the other doctors' side through the server, lists and dialogs. */
public abstract class ConsultTestSupport extends AppTestBase {

    /** The phone's part for the push service the app starts: created with the stored session, on a fresh connection. */
    static ServiceController<WebsocketService> connectPush() throws Exception {
        Field f = WebsocketService.class.getDeclaredField("mConnection");
        f.setAccessible(true);
        ((WebSocketConnection) f.get(null)).disconnect();
        f.set(null, new WebSocketConnection());
        final ServiceController<WebsocketService> c =
                Robolectric.buildService(WebsocketService.class).create();
        final int me = GetSharedMessage.getDoctor().userId;
        final String cookie = SharedPreferencesTools.getSPMessage(Constants.COOKIE);
        waitFor("push connection", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "1".equals(ServerSide.call(cookie, "/dcdoctor/dcdoctorFind.do", "{\"userId\":" + me + "}")
                        .getAsJsonArray("data").get(0).getAsJsonObject().get("onLineState").getAsString());
            }
        });
        return c;
    }

    /** The consultation screen as a notification opens it. */
    static ZxConsultInfoActivity open(int consultId) {
        return Robolectric.buildActivity(ZxConsultInfoActivity.class,
                new Intent().putExtra("consultId", consultId)).setup().get();
    }

    /** A small picture in the phone's storage. */
    static String photo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f.getPath();
    }
}
