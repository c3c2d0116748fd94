/*
 * Lists doctors with their avatar, name, organisation and specialty, plus title and department
 * names looked up in the SysDicDao dictionary, and their online state. The consult button opens
 * NewZxConsultActivity with the chosen doctor. It refuses when that doctor's userId equals the
 * logged-in doctor's, read from GetSharedMessage on each bind.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.db.SysDicDao;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.SysDicSon;
import com.calriria.dabaiyl.doctor.ui.NewZxConsultActivity;
import com.calriria.dabaiyl.doctor.utils.DicUtils;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.OssImageView;
import com.calriria.dabaiyl.doctor.widget.OssTextView;

import java.util.List;

public class DcDoctorAdapter extends BaseAdapter {
	private Context context;
	private List<DcDoctor> dcdoctorList;

	public DcDoctorAdapter(Context context, List<DcDoctor> dcdoctorList) {
		this.context = context;
		this.dcdoctorList = dcdoctorList;
	}

	@Override
	public int getCount() {
		return dcdoctorList.size();
	}

	@Override
	public Object getItem(int position) {
		return dcdoctorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SysDicDao dicDao = DoctorApplication.getDicDao();
		// Empty defaults, so setText still gets an object, and the default text, when a lookup is
		// skipped.
		SysDicSon sonOne = new SysDicSon();
		SysDicSon sonTwo = new SysDicSon();
		ItemdcdoctorsLayout viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dcdoctors, null);
			viewHolder = new ItemdcdoctorsLayout(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemdcdoctorsLayout) convertView.getTag();
		}

		final DcDoctor dcdoctor = dcdoctorList.get(position);
		viewHolder.img_head.setImageOSS(dcdoctor.headImg, R.mipmap.ic_picture);
		// Clears any listener on the avatar, so tapping it does nothing in this list.
		viewHolder.img_head.setOnClickListener(null);

		if (dcdoctor.workTitle != null)
			sonTwo = dicDao.getName("22", dcdoctor.workTitle);
		viewHolder.tv_doctor_title.setText(sonTwo.text);

		if (!(dcdoctor.workBigDep == null || dcdoctor.workDep == null))
			sonOne = dicDao.getName(dcdoctor.workBigDep, dcdoctor.workDep);
		viewHolder.tv_doctor_dep.setText(sonOne.text);

		// A missing state is written back as "2" on the list's own DcDoctor, so later binds see
		// "2" too. The value must parse as an int, or parseInt throws NumberFormatException.
		if (dcdoctor.onLineState == null)
			dcdoctor.onLineState = 2 + "";
		viewHolder.tv_onlineState.setText(DicUtils.getOnLineState(Integer
				.parseInt(dcdoctor.onLineState)));

		// Only state 1 gets the blue badge; every other value is grey.
		if (Integer.parseInt(dcdoctor.onLineState) == 1)
			viewHolder.tv_onlineState
					.setBackgroundResource(R.drawable.shape_button_blue);
		else
			viewHolder.tv_onlineState
					.setBackgroundResource(R.drawable.shape_button_gray);

		final DcDoctor fromdoctor = GetSharedMessage.getDoctor();
		viewHolder.tv_doctor_name.setText(DicUtils.isNull(dcdoctor.userName));
		viewHolder.tv_doctor_org.setText(DicUtils.isNull(dcdoctor.workOrg));
		viewHolder.tv_doctor_specialty.setTextOSS(DicUtils.isNull(dcdoctor.personalSpecialty));
		viewHolder.btn_mashanghuizhen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same userId means the doctor would be consulting themself, so only a toast is
				// shown and no screen opens.
				if (dcdoctor.userId.equals(fromdoctor.userId)) {
					ToastUtils.shortToast("不能向自己发起咨询，请选择其他医师！");
				} else {
					Intent intent = new Intent(context,
							NewZxConsultActivity.class);
					// The whole DcDoctor goes into the Intent, so it must be Serializable or
					// Parcelable for putExtra to accept it.
					intent.putExtra("doctor", dcdoctor);
					context.startActivity(intent);
				}
			}
		});
		// dcRole 2 only greys the button; the click listener above still works for it.
		if(dcdoctor.dcRole == 2){
			viewHolder.btn_mashanghuizhen.setBackgroundResource(R.drawable.shape_button_gray);
		}else {
			viewHolder.btn_mashanghuizhen.setBackgroundResource(R.drawable.shape_button_blue);
		}

		return convertView;
	}

	class ItemdcdoctorsLayout {
		OssImageView img_head;
		TextView tv_doctor_name, tv_doctor_title, tv_doctor_dep,tv_doctor_org,tv_onlineState,btn_mashanghuizhen;
		OssTextView tv_doctor_specialty;

		public ItemdcdoctorsLayout(View view) {
			img_head = (OssImageView) view.findViewById(R.id.img_head);
			tv_doctor_name = (TextView) view.findViewById(R.id.tv_doctor_name);
			tv_doctor_title = (TextView) view
					.findViewById(R.id.tv_doctor_title);
			tv_doctor_dep = (TextView) view.findViewById(R.id.tv_doctor_dep);
			tv_doctor_org = (TextView) view.findViewById(R.id.tv_doctor_org);
			tv_doctor_specialty = (OssTextView) view.findViewById(R.id.tv_doctor_specialty);
			tv_onlineState = (TextView) view.findViewById(R.id.tv_onlineState);
			btn_mashanghuizhen = (TextView) view.findViewById(R.id.btn_mashanghuizhen);
		}
	}
}
