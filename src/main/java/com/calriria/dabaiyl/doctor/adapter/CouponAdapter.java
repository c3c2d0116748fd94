/*
 * Lists a doctor's coupons, showing each amount. The state code "1", "2" or "3" picks the date
 * text, background and price colour.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.entity.AcDoctorCoupon;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private Context context;
	private List<AcDoctorCoupon> couponList;

	public CouponAdapter(Context context, List<AcDoctorCoupon> couponList) {
		this.context = context;
		this.couponList = couponList;
	}

	@Override
	public int getCount() {
		return couponList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AcDoctorCoupon coupon = couponList.get(position);
		ItemCouponsLayout viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_coupons, null);
			viewHolder = new ItemCouponsLayout(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemCouponsLayout) convertView.getTag();
		}
		// couponSum 50 shows as "￥ 50 元".
		viewHolder.tv_coupon_price.setText("￥ " + coupon.couponSum + " 元");
		// State "1" shows the end date with a red price on the normal background. "2" shows "已使用"
		// in grey. "3" shows the end date in grey. Any other state keeps the recycled row's
		// previous text, colour and background, and state must not be null.
		if (coupon.state.equals("1")) {
			viewHolder.tv_coupon_date.setText("有效期至 " + coupon.couponEndTime);
			// The background view is looked up on the row at each bind because the holder does not
			// keep it.
			convertView.findViewById(R.id.layout_coupon).setBackgroundResource(
					R.mipmap.item_coupon);
			viewHolder.tv_coupon_price.setTextColor(context.getResources()
					.getColor(R.color.text_red_coupon));
		}
		if (coupon.state.equals("2")) {
			viewHolder.tv_coupon_date.setText("已使用");
			convertView.findViewById(R.id.layout_coupon).setBackgroundResource(
					R.mipmap.item_coupon_grey);
			viewHolder.tv_coupon_price.setTextColor(context.getResources()
					.getColor(R.color.text_grey));
		}
		if (coupon.state.equals("3")) {
			viewHolder.tv_coupon_date.setText("有效期至 " + coupon.couponEndTime);
			convertView.findViewById(R.id.layout_coupon).setBackgroundResource(
					R.mipmap.item_coupon_grey);
			viewHolder.tv_coupon_price.setTextColor(context.getResources()
					.getColor(R.color.text_grey));
		}
		return convertView;
	}

	class ItemCouponsLayout {
		TextView tv_coupon_price, tv_coupon_date;

		public ItemCouponsLayout(View view) {
			tv_coupon_price = (TextView) view.findViewById(R.id.tv_coupon_price);
			tv_coupon_date = (TextView) view.findViewById(R.id.tv_coupon_date);
		}
	}
}
