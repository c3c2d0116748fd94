/*
 * Lists the signed-in doctor's coupons and, when opened from payment, lets the user pick one or
 * choose none and returns that choice as the activity result. init builds the list and its
 * adapter, turns picking on only when the come_from extra is "payment", and then calls
 * setListView. setListView fetches the doctor's coupons, passing state "1" in the payment case and
 * null otherwise, and appends them to the list the adapter shows.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.CouponAdapter;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.entity.AcDoctorCoupon;
import com.calriria.dabaiyl.doctor.http.Api;
import com.calriria.dabaiyl.doctor.http.HttpHelper;
import com.calriria.dabaiyl.doctor.utils.GsonTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared by the adapter and the item click handler, so a row position indexes straight into
	 * this list.
	 */
	private List<AcDoctorCoupon> couponList;

	private CouponAdapter adapter;

	private Context context;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		init();
	}

	private void init() {
		setToolbar("优惠券");
		context = this;
		couponList = new ArrayList<>();
		adapter = new CouponAdapter(context, couponList);
		intent = getIntent();
		ListView lv_coupon = (ListView) findViewById(R.id.lv_coupon);
		lv_coupon.setAdapter(adapter);
		findViewById(R.id.tv_use_coupon).setVisibility(View.GONE);
		// come_from is read here and again in setListView; only "payment" shows the no-coupon row
		// and makes rows tappable.
		if (intent.getStringExtra("come_from").equals("payment")) {//需要从支付页面过来
			findViewById(R.id.layout_without_coupon).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_use_coupon).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_without_coupon).setOnClickListener(this);
			// A tapped row returns its couponId and couponSum with RESULT_OK and closes the
			// screen.
			lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					Intent intent = new Intent();
					intent.putExtra("couponId", couponList.get(i).couponId);
					intent.putExtra("couponSum", couponList.get(i).couponSum);
					setResult(RESULT_OK,intent);
					finish();
				}
			});
		}
		setListView();
	}

	private void setListView() {
		showProgressLoading();
		// Stays null for any caller other than payment, so the request is sent with no state.
		String state = null;
		if (intent.getStringExtra("come_from").equals("payment")) {//需要从支付页面过来
			state = "1";
		}
		Api.api_acdoctorcouponFind(GetSharedMessage.getDoctor().userId,
				state, new HttpHelper.Listener() {
					@Override
					public void onSuccess(JSONObject response)
							throws JSONException {
						dismissProgressLoading();
						// A null "data" shows the empty message and hides the "use coupon" label
						// again.
						if (!response.isNull("data")) {
							findViewById(R.id.tv_null).setVisibility(View.GONE);
							List<AcDoctorCoupon> list = GsonTools
									.jsonToT(response.getString("data"),
											new TypeToken<List<AcDoctorCoupon>>() {
											}.getType());
							// Appends without clearing, which is enough because setListView runs
							// only once, from init.
							couponList.addAll(list);
							adapter.notifyDataSetChanged();
						} else {
							findViewById(R.id.tv_use_coupon).setVisibility(View.GONE);
							findViewById(R.id.tv_null).setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFail(String response) {
						dismissProgressLoading();
					}
				});

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.layout_without_coupon) {
			Intent intent = new Intent();
			// The no-coupon choice returns couponSum "0" and no couponId.
			intent.putExtra("couponSum", "0");
			setResult(RESULT_OK,intent);
			finish();
		}
	}
}
