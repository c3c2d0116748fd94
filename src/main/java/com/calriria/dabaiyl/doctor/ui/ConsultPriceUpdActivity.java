/*
 * Lets the doctor set the prices for picture-and-text, phone and video consultations and for
 * patient follow-up. It starts from the doctor record cached by GetSharedMessage and shows the
 * cached system config values as upper limits. Tapping a row opens a text dialog whose accepted
 * value replaces the matching field and its label. Submit sends all five fields to the server,
 * caches the returned doctor record, and calls init again so that the screen shows the saved
 * values.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.entity.DcDoctor;
import com.calriria.dabaiyl.doctor.entity.SysConfig;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.GsonTools;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询方式价格更改
 */

public class ConsultPriceUpdActivity extends BaseActivity implements View.OnClickListener {

	Context context;

	/**
	 * Cached system settings; each price field here serves as the maximum a doctor may enter for
	 * that consultation type.
	 */
	SysConfig config;
	/**
	 * Working copies of the doctor's prices; they change when a dialog entry is accepted and are
	 * sent together on submit.
	 */
	Integer userId, imgOrderPrice, telOrderPrice, videoOrderPrice, followUpPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_zxconsultprice);

		init();
	}

	/**
	 * Also called after a successful submit, where it reloads all fields and labels from the newly
	 * cached doctor record and sets the click listeners again.
	 */
	private void init() {
		setToolbar("收费设置");

		DcDoctor dcDoctor = GetSharedMessage.getDoctor();
		config = GetSharedMessage.getConfig();
		userId = dcDoctor.userId;
		imgOrderPrice = dcDoctor.imgOrderPrice;
		telOrderPrice = dcDoctor.telOrderPrice;
		videoOrderPrice = dcDoctor.videoOrderPrice;
		followUpPrice = dcDoctor.followUpPrice;
		((TextView) findViewById(R.id.tv_price_picture)).setText(imgOrderPrice + "");
		((TextView) findViewById(R.id.tv_price_phone)).setText(telOrderPrice + "");
		((TextView) findViewById(R.id.tv_price_video)).setText(videoOrderPrice + "");
		((TextView) findViewById(R.id.tv_price_sf)).setText(followUpPrice + "");

		// All four limit labels are built from the same zx_scope_picture format string, each with
		// its own config limit.
		String scope_picture = String.format(getResources().getString(R.string.zx_scope_picture), config.imgOrderPrice);
		((TextView) findViewById(R.id.tv_scope_picture)).setText(scope_picture);
		String scope_phone = String.format(getResources().getString(R.string.zx_scope_picture), config.telOrderPrice);
		((TextView) findViewById(R.id.tv_scope_phone)).setText(scope_phone);
		String scope_video = String.format(getResources().getString(R.string.zx_scope_picture), config.videoOrderPrice);
		((TextView) findViewById(R.id.tv_scope_video)).setText(scope_video);
		String scope_sf = String.format(getResources().getString(R.string.zx_scope_picture), config.followUpPrice);
		((TextView) findViewById(R.id.tv_scope_sf)).setText(scope_sf);

		findViewById(R.id.layout_picture).setOnClickListener(this);
		findViewById(R.id.layout_phone).setOnClickListener(this);
		findViewById(R.id.layout_video).setOnClickListener(this);
		findViewById(R.id.layout_sf).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	/**
	 * id is the TextView that shows the price and also chooses which field is updated; scope is
	 * the upper limit taken from config.
	 */
	public void showEditDialog(final int id, final int scope, String hint) {
		DialogUtils.showEditTextDialog(context, hint, true, new DialogUtils.MessageListener() {
			@Override
			public void onMessage(String message) {
				// An empty entry leaves the current price unchanged.
				if (!message.equals("")) {
					// longer values would not fit into an int
					if (message.length() > 9) {
						ToastUtils.shortToast("价格超过当前上限，请重新设置");
						return;
					}
					// Example: with a limit of 200, entering "250" is rejected and "150" is
					// accepted.
					if (Integer.parseInt(message) > scope) {
						ToastUtils.shortToast("价格超过当前上限，请重新设置");
						return;
					}
					switch (id) {
						case R.id.tv_price_picture:
							imgOrderPrice = Integer.parseInt(message);
							break;
						case R.id.tv_price_phone:
							telOrderPrice = Integer.parseInt(message);
							break;
						case R.id.tv_price_video:
							videoOrderPrice = Integer.parseInt(message);
							break;
						case R.id.tv_price_sf:
							followUpPrice = Integer.parseInt(message);
							break;
					}
					((TextView) findViewById(id)).setText(message);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.layout_picture:
				showEditDialog(R.id.tv_price_picture, config.imgOrderPrice, "图文咨询");
				break;
			case R.id.layout_phone:
				showEditDialog(R.id.tv_price_phone, config.telOrderPrice, "电话咨询");
				break;
			case R.id.layout_video:
				showEditDialog(R.id.tv_price_video, config.videoOrderPrice, "视频咨询");
				break;
			case R.id.layout_sf:
				showEditDialog(R.id.tv_price_sf, config.followUpPrice, "患者随访");
				break;
			case R.id.btn_submit:
				submit();
				break;
		}
	}

	private void submit() {
		showDialog(Api.api_doctorprice);
		// All five values are sent even if only one was changed; fields never edited keep their
		// cached values.
		Api.api_doctorprice(userId, imgOrderPrice, telOrderPrice, videoOrderPrice, followUpPrice, new HttpHelper.Listener() {
			@Override
			public void onSuccess(JSONObject jo) throws JSONException {
				hideDialog();
				// The server's copy of the doctor becomes the cached record, so that later screens
				// and the init call below read the saved prices.
				DcDoctor dcDoctor = GsonTools.jsonToBean(jo.getString("data"), DcDoctor.class);
				GetSharedMessage.setDoctor(dcDoctor);
				ToastUtils.shortToast("价格更改成功！");
				init();
			}

			@Override
			public void onFail(String errStr) {
				hideDialog();
			}
		});

	}

}
