/*
 * Shows certificate images in a list, with the entry "insert" standing for an add tile instead of
 * a picture. Every other entry is shown from a local file path or loaded as an OSS key. Delete and
 * add actions call removeData and setData on the hosting CertImgActivity, so the Context passed in
 * must be that activity. Tapping a picture opens ViewPagerActivity on the list without the
 * placeholder, starting at the tapped position.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.dialog.DialogUtils;
import com.calriria.dabaiyl.doctor.ui.CertImgActivity;
import com.calriria.dabaiyl.doctor.ui.ViewPagerActivity;
import com.calriria.dabaiyl.doctor.widget.OssImageView;

import java.util.ArrayList;
import java.util.List;

public class CertImgAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, so changes the activity makes to its list show here once the view is
	 * refreshed.
	 */
	private List<String> imgList;

	public CertImgAdapter(Context context, List<String> imgList) {
		this.context = context;
		this.imgList = imgList;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemPatientsLayout viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pacasehistoryps, null);
			viewHolder = new ItemPatientsLayout(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemPatientsLayout) convertView.getTag();
		}
		final String img = imgList.get(position);
		// Set on every bind, including the placeholder row where the button is hidden; position is
		// the value captured for this bind.
		viewHolder.img_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showValidationDialog(context, "确认删除？",
						new DialogUtils.MessageListener() {

							@Override
							public void onMessage(String message) {
								((CertImgActivity) context).removeData(position);
							}
						});

			}
		});
		// The placeholder tile hides the delete button and shows the add-picture resource
		// stretched to fill.
		if (img.equals("insert")) {
			viewHolder.img_cancel.setVisibility(View.GONE);
			viewHolder.img_ps.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.img_ps.setImageResource(R.mipmap.ic_addpicture);

			viewHolder.img_ps.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((CertImgActivity) context)
							.showImagePickDialog(new BaseActivity.ImageListener() {
								@Override
								public void onImagePath(String[] imagePath) {
									// Each picked path n is stored at position + n, e.g. a
									// placeholder at index 2 and three picks call setData at 2, 3
									// and 4.
									for (int n = 0; n < imagePath.length; n++)
										((CertImgActivity) context).setData(
												imagePath[n], position + n);
								}
							});
				}
			});
		} else {
			viewHolder.img_cancel.setVisibility(View.VISIBLE);
			viewHolder.img_ps.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A path containing "/storage/" or the external storage root is read as a local file;
			// anything else is treated as an OSS object key.
			if (img.contains("/storage/") || img.contains(Environment.getExternalStorageDirectory().getPath())) {
				viewHolder.img_ps.setImageFilePath(img);
			} else {
				viewHolder.img_ps.setImageOSS(img);
			}

			viewHolder.img_ps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer gets a copy without the placeholder. remove drops only the first
					// "insert". position is passed as the start index.
					List<String> strings = new ArrayList<>();
					strings.addAll(imgList);
					if (strings.contains("insert"))
						strings.remove("insert");
					ViewPagerActivity.newInstance(context,
							strings.toArray(new String[strings.size()]), position);
				}
			});
		}

		return convertView;
	}

	class ItemPatientsLayout {
		OssImageView img_ps;
		ImageView img_cancel;

		public ItemPatientsLayout(View view) {
			img_ps = (OssImageView) view.findViewById(R.id.img_ps);
			img_cancel = (ImageView) view.findViewById(R.id.img_cancel);
		}
	}
}
