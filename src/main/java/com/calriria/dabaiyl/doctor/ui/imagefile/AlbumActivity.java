/*
 * Lets the user pick images from the device's image buckets, up to a limit, and returns their file
 * paths to the caller. onCreate reads the limit from the "num" extra, loads every bucket through
 * AlbumHelper, then shows the images of all buckets merged in one grid. Checking a cell adds its
 * ImageItem to the shared Bimp.tempSelectBitmap list, and the finish and preview button labels
 * follow that list's size. Finish turns the selection into a path list under "ImageList", clears
 * it and ends with RESULT_OK, while back swaps the grid to the folder adapter.
 */
package com.calriria.dabaiyl.doctor.ui.imagefile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.senab.photoview.uitl.AlbumHelper;
import uk.co.senab.photoview.uitl.Bimp;
import uk.co.senab.photoview.uitl.ImageBucket;
import uk.co.senab.photoview.uitl.ImageItem;

/**
 * 这个是进入相册显示所有图片的界面
 */

public class AlbumActivity extends BaseActivity implements View.OnClickListener {
	// 显示手机里的所有图片的列表控件
	private GridView gridView;
	// 完成按钮,预览按钮
	private Button okButton, previewButton;

	/**
	 * The launching intent is kept and reused: it carries the "ImageList" result back and is also
	 * re-targeted at GalleryActivity when a cell is clicked.
	 */
	private Intent intent;
	// 显示手机里的所有图片的列表的适配器
	private AlbumGridViewAdapter gridImageAdapter;
	// gridView 的Adapter
	private FolderAdapter folderAdapter;
	/**
	 * Filled once in onCreate; showAlbum picks a bucket from it by index.
	 */
	public List<ImageBucket> contentList;
	/**
	 * 选择图片的数量 默认最大9
	 */
	public static int num = 9;
	/**
	 * The adapter is built with this same list object, so showAlbum refills it in place and never
	 * replaces it.
	 */
	public ArrayList<ImageItem> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_show_all_photo);
		intent = getIntent();
		/**
		 * 获取数量
		 */
		num = intent.getIntExtra("num", 9);
		// The helper is initialised with the application context before any bucket list is
		// requested from it.
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		contentList = new ArrayList<ImageBucket>();
		contentList.addAll(helper.getImagesBucketList(true));
		dataList = new ArrayList<ImageItem>();
		// init must come before isShowOkBt, because isShowOkBt writes to okButton and
		// previewButton, which only init looks up.
		init();
		isShowOkBt();
	}

	/**
	 * 初始化，给一些对象赋值
	 */
	private void init() {
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				Bimp.tempSelectBitmap);
		folderAdapter = new FolderAdapter(this);
		findViewById(R.id.showallphoto_cancel).setOnClickListener(this);
		findViewById(R.id.showallphoto_back).setOnClickListener(this);
		okButton = (Button) findViewById(R.id.showallphoto_ok_button);
		okButton.setOnClickListener(this);
		previewButton = (Button) findViewById(R.id.showallphoto_preview);
		previewButton.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.showallphoto_myGrid);
		gridView.setEmptyView(findViewById(R.id.myText));
		// Position -1 asks showAlbum to merge every bucket instead of showing one.
		showAlbum("选择相片", -1);
	}

	/**
	 * 该方法用来显示相册下的所有图片
	 * 
	 * @param albumTitle
	 */
	public void showAlbum(String albumTitle, int position) {
		int length;
		// A title longer than 8 characters keeps its first 9 and gains "...". A 12-character title
		// becomes 9 characters plus "...", and a 9-character one also gets the suffix.
		if (albumTitle.length() > 8) {
			length = 9;
			albumTitle = albumTitle.substring(0, length) + "...";
		}
		((TextView) findViewById(R.id.showallphoto_headtitle))
				.setText(albumTitle);
		dataList.clear();
		// With -1, every bucket's images are appended in list order; any other position takes only
		// that bucket. The reverse then flips the whole list, so the last image of the last bucket
		// shows first.
		if (position == -1) {
			for (int i = 0; i < contentList.size(); i++) {
				dataList.addAll(contentList.get(i).imageList);
			}
		} else {
			dataList.addAll(contentList.get(position).imageList);
		}
		Collections.reverse(dataList);
		/**
		 * 需要把这个 基础路径的适配器需要显示出来
		 */
		findViewById(R.id.showallphoto_bottom_layout).setVisibility(
				View.VISIBLE);
		findViewById(R.id.showallphoto_back).setVisibility(View.VISIBLE);

		// The grid adapter is set again on each call because showImageFile may have swapped in the
		// folder adapter.
		gridView.setAdapter(gridImageAdapter);
		gridImageAdapter
				.setOnToggleClickListener(new AlbumGridViewAdapter.OnToggleClickListener() {

					@Override
					public void onToggleClick(TextView textview,
											  final int position, boolean isChecked,
											  CompoundButton buttonView) {
						// When the selection already holds num items, a new check is undone on
						// both views and a toast is shown. Unchecking is never blocked. With num 9
						// and 9 picked, checking a tenth reverts.
						if (Bimp.tempSelectBitmap.size() >= num && isChecked) {
							textview.setSelected(false);
							buttonView.setChecked(false);
							Toast.makeText(AlbumActivity.this,
									getString(R.string.only_choose_num), Toast.LENGTH_SHORT)
									.show();
						} else {
							if (isChecked) {
								textview.setSelected(true);
								// The position indexes dataList, so it refers to the reversed
								// order the grid shows.
								Bimp.tempSelectBitmap.add(dataList
										.get(position));
								okButton.setText(getString(R.string.finish)
										+ "(" + Bimp.tempSelectBitmap.size()
										+ "/" + num + ")");
								previewButton
										.setText(getString(R.string.preview)
												+ "("
												+ Bimp.tempSelectBitmap.size()
												+ ")");
							} else {
								textview.setSelected(false);
								// Removal finds the entry by ImageItem equality with the item
								// added earlier.
								Bimp.tempSelectBitmap
										.remove(dataList.get(position));
								okButton.setText(getString(R.string.finish)
										+ "(" + Bimp.tempSelectBitmap.size()
										+ "/" + num + ")");
								previewButton
										.setText(getString(R.string.preview)
												+ "("
												+ Bimp.tempSelectBitmap.size()
												+ ")");
							}
							// Recomputes both labels and the enabled state from the new selection
							// size.
							isShowOkBt();
						}
					}

					@Override
					public void onItemClick(int position) {
						// 跳到图片预览的Activit界面进行相片预览
						intent.putExtra("ImageItem", dataList.get(position));
						intent.setClass(AlbumActivity.this,
								GalleryActivity.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * 显示手机里所有含有照片的文件夹的GridView
	 */
	public void showImageFile() {
		((TextView) findViewById(R.id.showallphoto_headtitle))
				.setText(getString(R.string.photo));
		// The folder view hides the bottom bar and the back button, and clears the toggle listener
		// so no selection changes happen while folders are shown.
		findViewById(R.id.showallphoto_bottom_layout).setVisibility(View.GONE);
		findViewById(R.id.showallphoto_back).setVisibility(View.GONE);
		gridView.setAdapter(folderAdapter);
		gridImageAdapter.setOnToggleClickListener(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 点击的是取消按钮
			case R.id.showallphoto_cancel:
				// Cancel empties the shared selection so the next visit starts with nothing
				// picked.
				Bimp.tempSelectBitmap.clear();
				finish();
				break;
			// 点击的是完成按钮，也就是显示添加多张图片就行
			case R.id.showallphoto_ok_button:
				// Disabled at once so a second tap cannot build the result twice.
				okButton.setClickable(false);
				ArrayList<String> list = new ArrayList<String>();
				for (ImageItem item : Bimp.tempSelectBitmap) {
					list.add(item.getImagePath());
				}
				// Cleared only after the paths are copied out; the result carries plain path
				// strings.
				Bimp.tempSelectBitmap.clear();
				intent.putStringArrayListExtra("ImageList", list);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			// 点击的是返回按钮，也就是要显示所有含有图片的List
			case R.id.showallphoto_back:
				showImageFile();
				break;
			default:
				break;
		}
	}

	/**
	 * 判断是否需要 “完成” Button
	 */
	public void isShowOkBt() {
		// With at least one pick, both buttons are enabled in white with counts. With none, both
		// are disabled in grey, the preview label drops its count, and finish still reads
		// "(0/num)".
		if (Bimp.tempSelectBitmap.size() > 0) {
			okButton.setText(getString(R.string.finish) + "("
					+ Bimp.tempSelectBitmap.size() + "/" + num + ")");
			okButton.setPressed(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
			previewButton.setText(getString(R.string.preview) + "("
					+ Bimp.tempSelectBitmap.size() + ")");
			previewButton.setPressed(true);
			previewButton.setClickable(true);
			previewButton.setTextColor(Color.WHITE);
		} else {
			okButton.setText(getString(R.string.finish) + "("
					+ Bimp.tempSelectBitmap.size() + "/" + num + ")");
			okButton.setPressed(false);
			okButton.setClickable(false);

			okButton.setTextColor(Color.parseColor("#E1E0DE"));
			previewButton.setText(getString(R.string.preview));
			previewButton.setPressed(false);
			previewButton.setClickable(false);
			previewButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	public List<ImageBucket> getContentList() {
		return contentList;
	}

	/**
	 * @function 设置显示的结果
	 */
	@Override
	protected void onRestart() {
		// Recomputes the buttons from the shared selection each time the activity returns to the
		// foreground, so changes made while it was stopped appear.
		isShowOkBt();
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 6 with RESULT_OK ends the pick through okButton's click path, exactly as a
		// tap on finish would.
		if (resultCode == Activity.RESULT_OK && requestCode == 6) {
			okButton.performClick();
		}
	}

}
