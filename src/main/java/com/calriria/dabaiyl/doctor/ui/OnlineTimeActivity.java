/*
 * Shows the doctor's weekly online hours as a grid of cells and saves them. timeList backs the
 * grid. The fetch fills it either with the server's entries or, when "data" is null, with 42 empty
 * cells. Tapping a cell toggles it: a set cell is cleared, and an empty cell gets its slot and
 * weekday from its position. Saving posts the whole list.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.OnLineTimeAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.entity.DoctorWorkTime;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTimeActivity extends BaseActivity implements View.OnClickListener {
	private Context context;

	private GridView gridview;
	private OnLineTimeAdapter adapter;

	private List<DoctorWorkTime> timeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_time);
		context = this;
		init();
	}

	private void init() {
		setToolbar("在线时间");

		timeList = new ArrayList<DoctorWorkTime>();
		getWorkTime();

		gridview = (GridView) findViewById(R.id.gridview);
		// The adapter holds the same list object, so entries the fetch callback adds appear when
		// that callback calls notifyDataSetChanged.
		adapter = new OnLineTimeAdapter(context, timeList);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				DoctorWorkTime time = timeList.get(position);
				// A cell counts as selected only when both fields are set. For example, tapping
				// position 9 while it is empty sets timeSlot 9 / 7 = 1 and weekNum 9 % 7 = 2.
				// Tapping it again clears both fields.
				if (time.timeSlot != null && time.weekNum != null) {
					time.timeSlot = null;
					time.weekNum = null;
				} else {
					// Seven cells per row: row is the time slot, column the weekday
					time.timeSlot = position / 7;
					time.weekNum = position % 7;
				}
				adapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	private void getWorkTime() {
		showProgressLoading();

		Api.api_doctorworktimeFind(GetSharedMessage.getDoctor().userId, new HttpHelper.Listener() {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				dismissProgressLoading();

				if (!response.isNull("data")) {
					String data = response.getString("data");
					List<DoctorWorkTime> workTimes = GsonTools.jsonToT(data,
							new TypeToken<List<DoctorWorkTime>>() {
							}.getType());
					// Server entries are appended in the order received. Taps still map each
					// position with the seven-column rule.
					timeList.addAll(workTimes);
					adapter.notifyDataSetChanged();
				} else {
					// 42 cells give six rows of seven, so positions 0 to 41 map to slots 0 to 5.
					// Each null pair marks an unselected cell.
					for (int i = 0; i < 42; i++) {
						DoctorWorkTime workTime = new DoctorWorkTime();
						workTime.timeSlot = null;
						workTime.weekNum = null;
						timeList.add(workTime);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFail(String response) {
				dismissProgressLoading();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			saveWorkTime();
			break;
		}
	}

	private void saveWorkTime() {
		showDialog();

		// The full list is sent, including unselected cells whose slot and weekday are null.
		Api.api_saveDoctorworktime(timeList, new HttpHelper.Listener() {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				hideDialog();
				ToastUtils.shortToast("在线时间设定，保存成功");
			}

			@Override
			public void onFail(String response) {
				hideDialog();
			}
		});
	}
}
