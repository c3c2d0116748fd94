/*
 * Lets the doctor view, add, remove and submit images of their practising certificate, shown in a
 * single-row horizontal grid. On startup it loads the doctor's existing certificate image URLs
 * from the server into imgList and appends an "insert" placeholder entry; setData and removeData
 * change that list and recompute the grid layout. On submit the placeholder is dropped, an
 * AsyncTask uploads entries that are local file paths and replaces them with the strings returned
 * by OssUtils.upload, and the resulting list is posted to the server. On success the activity
 * returns RESULT_OK to its caller and finishes.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.CertImgAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.entity.DoctorCertImg;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.OssUtils;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执业资格证上传
 */

public class CertImgActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Image paths or URLs shown in the grid, plus the "insert" placeholder; this same list is
	 * handed to the adapter, and setData and removeData change it in place.
	 */
	private List<String> imgList;
	private GridView lv_ps;
	private CertImgAdapter adapter;
	private Context context;

	/**
	 * Built on submit from imgList without the placeholder, then passed to UploadTasks as its only
	 * parameter.
	 */
	private List<DoctorCertImg> doctorCertImgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certimg);
		init();
	}

	private void init() {
		setToolbar("上传执业资格证");

		context = this;

		imgList = new ArrayList<>();
		lv_ps = (GridView) findViewById(R.id.lv_ps);
		adapter = new CertImgAdapter(context, imgList);
		lv_ps.setAdapter(adapter);

		findViewById(R.id.btn_submit).setOnClickListener(this);

		setCertImg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				// imgList normally ends with the "insert" entry, so a size of 1 means no real
				// image and a size of 6 means five images plus the placeholder.
				if (imgList.size() <= 1 || imgList.size() > 6) {
					ToastUtils.shortToast("图片数量应为1-5张");
					return;
				}

				doctorCertImgList = new ArrayList<>();
				for (int i = 0; i < imgList.size(); i++) {
					DoctorCertImg doctorCertImg = new DoctorCertImg();
					String img = imgList.get(i);
					// Skips the placeholder so that only real images are sent.
					if (!img.equals("insert")) {
						doctorCertImg.certImg = img;
						doctorCertImgList.add(doctorCertImg);
					}
				}
				showDialog(Api.api_doctorcertimgInsert);
				new UploadTasks().execute(doctorCertImgList);
				break;
		}
	}

	//执业资格证图片上传
	class UploadTasks extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			// params[0] is the list passed to execute; each entry's certImg is rewritten in place
			// before the list is returned to onPostExecute.
			List<DoctorCertImg> list = (List<DoctorCertImg>) params[0];
			for (int i = 0; i < list.size(); i++) {
				DoctorCertImg doctorCertImg = list.get(i);

				// Every entry is stamped with the cached doctor's userId, whether or not its image
				// is uploaded.
				doctorCertImg.userId = GetSharedMessage.getDoctor().userId;

				// only local files are uploaded, remote urls are kept as they are
				if (doctorCertImg.certImg.contains("/storage/") || doctorCertImg.certImg.contains(Environment.getExternalStorageDirectory().getPath())) {
					// The string returned by OssUtils.upload replaces the local path, so the
					// server only receives stored image references.
					doctorCertImg.certImg = OssUtils.upload(doctorCertImg.certImg, 5);
				}
				list.set(i, doctorCertImg);

			}
			return list;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			// onPostExecute runs on the UI thread, so the dialog that onClick opened can be hidden
			// here from the network callbacks.
			final List<DoctorCertImg> list = (List<DoctorCertImg>) o;
			Api.api_doctorcertimgInsert(list, new HttpHelper.Listener() {
				@Override
				public void onSuccess(JSONObject jo) throws JSONException {
					hideDialog();

					Intent intent = new Intent();
					// Tells the calling screen through its result that the certificate images were
					// saved.
					intent.putExtra("imgList", 1);
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void onFail(String errStr) {
					hideDialog();
				}
			});
		}
	}

	/**
	 * Inserts at pos rather than appending, so a caller can place a new image before the trailing
	 * placeholder; the grid width is then recomputed.
	 */
	public void setData(String img, int pos) {
		imgList.add(pos, img);
		setGridView();
	}

	public void removeData(int pos) {
		imgList.remove(pos);
		setGridView();
	}

	/**
	 * If the request fails, nothing is added, so the grid stays empty and has no placeholder cell.
	 */
	private void setCertImg() {
		Api.api_doctorcertimgFind(GetSharedMessage.getDoctor().userId, new HttpHelper.Listener() {
			@Override
			public void onSuccess(JSONObject jo) throws JSONException {
				if (!jo.isNull("data")) {
					List<DoctorCertImg> list = GsonTools.jsonToT(jo.getString("data"), new TypeToken<List<DoctorCertImg>>() {
					}.getType());
					for (int i = 0; i < list.size(); i++) {
						imgList.add(list.get(i).certImg);
					}
				}
				// trailing placeholder cell for adding a new image
				imgList.add("insert");
				setGridView();
			}

			@Override
			public void onFail(String errStr) {

			}
		});
	}

	/**
	 * Makes the grid one row with one column per entry, each cell 100dp wide plus about 4dp of
	 * spacing. Example: 3 entries at density 2.0 gives a width of 3 × 104 × 2 = 624 px and a
	 * column width of 200 px.
	 */
	private void setGridView() {
		int size = imgList.size();
		int length = 100;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		lv_ps.setLayoutParams(params);
		lv_ps.setColumnWidth(itemWidth);
		lv_ps.setHorizontalSpacing(2);
		lv_ps.setNumColumns(size);
	}
}
