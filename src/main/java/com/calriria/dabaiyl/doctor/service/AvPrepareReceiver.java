/*
 * Opens a call-preparation screen for an incoming invite, unless the call screen is already in
 * front. onReceive asks getTopActivity for the foreground activity. For the invite action it reads
 * the peer identifier from the application's AV control and requests that doctor by numeric id. On
 * success it starts AvPrepareActivity with the peer's user name and the video flag; a failed
 * request starts nothing.
 */
package com.calriria.dabaiyl.doctor.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.tencent.avsdk.activity.AvActivity;
import com.tencent.avsdk.activity.AvPrepareActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AvPrepareReceiver extends BroadcastReceiver {
	private static final String TAG = "AvPrepareReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.e(TAG, "WL_DEBUG onReceive action = " + action);

		Log.e(TAG, "WL_DEBUG ANR CreateRoomActivity onReceive action = " + action + " In");
		String topActivity = getTopActivity(context);
		String acActivity = AvActivity.class.getName();

		// The whole invite branch is skipped while AvActivity is the top activity.
		if (!topActivity.equals(acActivity)) {
			if (action.equals("com.calriria.dabaiyl.doctor.ACTION_RECV_INVITE")) {
				// The peer identifier must be a decimal integer string, because it is passed
				// through Integer.parseInt as the doctor id.
				String dcId = DoctorApplication.getInstance().getQavsdkControl().getPeerIdentifier();
				// Declared final so the anonymous listener can read it; it is false when the extra
				// is absent.
				final boolean mIsVideo = intent.getBooleanExtra("isVideo", false);
				Api.api_dcdoctorFind(Integer.parseInt(dcId), new HttpHelper.Listener() {
					@Override
					public void onSuccess(JSONObject response) throws JSONException {
						List<DcDoctor> DcDoctorList = GsonTools.jsonToT(response.getString("data"),new TypeToken<List<DcDoctor>>() {}.getType());  //集合反转（字符串==》集合）
						// Only the first doctor in the returned list is used; an empty list starts
						// no activity.
						if (DcDoctorList.size()>=1){
							String peerName=DcDoctorList.get(0).userName;
							Intent pintent = new Intent().setClass(context, AvPrepareActivity.class);
							pintent.putExtra("extraName", peerName);
							pintent.putExtra("isVideo", mIsVideo);
							// A receiver's context is not an activity, so Android requires
							// NEW_TASK to start an activity from it.
							pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //在 Receiver 中开启一个Activity,
							context.startActivity(pintent);
						}
					}
					@Override
					public void onFail(String response) {
					}
				});
			}

			Log.e(TAG, "WL_DEBUG ANR CreateRoomActivity onReceive action = " + action + " Out");
		}
	}

	/**
	 * Asks for at most one running task and returns the class name of that task's top activity, or
	 * null when the task list is null.
	 */
	private String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if (runningTaskInfos != null) return runningTaskInfos.get(0).topActivity.getClassName();
		else return null;
	}
}
