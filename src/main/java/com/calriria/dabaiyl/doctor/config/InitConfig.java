package com.calriria.dabaiyl.doctor.config;

import android.content.Context;
import android.content.Intent;

import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.SysConfig;
import com.calriria.dabaiyl.doctor.entity.SysDicMain;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.service.WebsocketService;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.SharedPreferencesTools;
import com.google.gson.reflect.TypeToken;
import com.tencent.avsdk.control.QavsdkControl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Runs after a login (or a valid cached session): refreshes the dictionary when the server's
 * dicVersion changed, starts the push service and the audio/video context.
 */
public class InitConfig {

    // dicVersion the local dictionary was last filled for
    private static final String KEY_DIC_VERSION = "dicVersion";

    private static InitConfig instance;

    private Context context;

    private InitConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InitConfig getInstance(Context context) {
        if (instance == null) {
            instance = new InitConfig(context);
        }
        return instance;
    }

    public void init() {
        DcDoctor doctor = GetSharedMessage.getDoctor();
        SysConfig config = GetSharedMessage.getConfig();
        if (config != null) {
            loadDic(config.dicVersion);
        }
        context.startService(new Intent(context, WebsocketService.class));
        if (doctor != null && config != null) {
            QavsdkControl qavsdkControl = DoctorApplication.getInstance().getQavsdkControl();
            if (!qavsdkControl.hasAVContext()) {
                qavsdkControl.startContext(String.valueOf(doctor.userId), config.tls_Sin);
            }
        }
    }

    /**
     * A null dicVersion cannot be compared, so it always reloads.
     */
    private void loadDic(final String dicVersion) {
        if (dicVersion != null && dicVersion.equals(SharedPreferencesTools.getSPMessage(KEY_DIC_VERSION))) {
            return;
        }
        Api.api_allDic(new HttpHelper.Listener() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                List<SysDicMain> list = GsonTools.jsonToT(response.getString("data"),
                        new TypeToken<List<SysDicMain>>() {
                        }.getType());
                if (list == null) {
                    return;
                }
                SysDicDao dicDao = DoctorApplication.getDicDao();
                dicDao.delete();
                // the version is remembered only when the rows were written
                if (dicDao.insertDic(list) && dicVersion != null) {
                    SharedPreferencesTools.setSPMessage(KEY_DIC_VERSION, dicVersion);
                }
            }

            @Override
            public void onFail(String response) {
                // the old dictionary stays; the next init tries again
            }
        });
    }
}
