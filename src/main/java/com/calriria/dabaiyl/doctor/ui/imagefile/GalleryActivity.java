/*
 * Shows one image in a zoomable PhotoView under a toolbar titled "图片". It reads the ImageItem
 * serialized under the "ImageItem" extra, the key AlbumActivity uses when a cell is clicked, and
 * displays that item's bitmap.
 */
package com.calriria.dabaiyl.doctor.ui.imagefile;

import android.os.Bundle;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.uitl.ImageItem;

/**
 * 大图切换界面
 */
public class GalleryActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);
		setToolbar("图片");
		init();
	}

	/**
	 * 初始化布局
	 */
	private void init() {
		getIntent();
		ImageItem imageItem = (ImageItem) getIntent().getSerializableExtra(
				"ImageItem");
		PhotoView img_photo = (PhotoView) findViewById(R.id.img_photo);
		img_photo.setImageBitmap(imageItem.getBitmap());
	}
}
