/*
 * Shows a swipeable full-screen gallery of images, given as an array of local paths or remote
 * addresses plus a starting index, with a "current/total" label. Each page is a zoomable PhotoView
 * filled by downLoadImage: local files directly, other paths from the chat cache or else
 * downloaded through OssHelper. The pager's lock flag is saved with the instance state and
 * restored when the screen is recreated.
 */
package com.calriria.dabaiyl.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.base.BaseActivity;
import com.calriria.dabaiyl.doctor.config.Constants;
import com.calriria.dabaiyl.doctor.http.ChatCache;
import com.calriria.dabaiyl.doctor.http.ImageHelper;
import com.calriria.dabaiyl.doctor.http.OssHelper;
import com.calriria.dabaiyl.doctor.utils.FileUtils;
import com.calriria.dabaiyl.doctor.widget.HackyViewPager;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private static final String ISLOCKED_ARG = "isLocked";
    public static final String MUS="mus";
    public static final String DIARY_FLAG="diary_flag";
    /**
     * Puts the image array under DIARY_FLAG and the index of the first page to show under MUS.
     */
    public static void newInstance(Context context, String[] images, int mus) {
        Intent intent = new Intent(context, ViewPagerActivity.class);
        intent.putExtra(ViewPagerActivity.DIARY_FLAG, images);
        intent.putExtra(ViewPagerActivity.MUS, mus);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        mImageUrls = getIntent().getStringArrayExtra(DIARY_FLAG);
        int mus = getIntent().getIntExtra(MUS, 0);


        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        mTvImgIndex = (TextView) findViewById(R.id.tv_img_index);
        mViewPager.setAdapter(new SamplePagerAdapter(mImageUrls));
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(mus);
        // Calling onPageSelected directly fills the index label for the starting page right away.
        onPageSelected(mus);
        if (savedInstanceState != null) {// 恢复锁定状态
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            ((HackyViewPager) mViewPager).setLocked(isLocked);
        }
    }

    private TextView mTvImgIndex;
    private String[] mImageUrls;
    private int mCurrentPostion=0;

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        mCurrentPostion=arg0;
        // The label is left unset for a missing or single-image array, or before the label view is
        // found. Otherwise positions count from one, so page index 2 of 5 shows "3/5".
        if(mImageUrls==null || mImageUrls.length<=1 || mTvImgIndex==null)
        {
            return;
        }
        mTvImgIndex.setText((mCurrentPostion+1)+"/"+mImageUrls.length);
    }

    /**
     * The returned PhotoView itself is the page key, which is why isViewFromObject compares by
     * identity and destroyItem removes that same view.
     */
    class SamplePagerAdapter extends PagerAdapter {

        String[] mImageUrls;

        public SamplePagerAdapter(String[]images)
        {
            mImageUrls=images;
        }

        @Override
        public int getCount() {
            return mImageUrls.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // The progress view is one view of the activity, so each new page shows it again and
            // whichever image is displayed next hides it.
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            PhotoView photoView = new PhotoView(container.getContext());
            downLoadImage(mImageUrls[position], photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /** 下载图片 **/
    public void downLoadImage(String originPath, final ImageView imageView) {

        // A null path returns at once and leaves the progress view as it is.
        if (originPath == null)
            return;

        // A path containing "/storage/" or the external storage directory counts as a local file
        // and is shown without a cache lookup or download.
        if (originPath.contains("/storage/") || originPath.contains(Environment.getExternalStorageDirectory().getPath())) {

            // isFinishing stops views being touched on a closing activity; the same check guards
            // each branch, including the asynchronous download callback.
            if (isFinishing()) return;

            findViewById(R.id.progress).setVisibility(View.INVISIBLE);
            ImageHelper.displayImage(ViewPagerActivity.this, imageView, originPath, R.drawable.camera_btn_nor);
            return;
        }

        // The path rewritten by changeOssImage is the key for both the cache lookup and the
        // download.
        final String previewPath = FileUtils.changeOssImage(originPath, Constants.IMAGE_ORIGINAL);
        String cachePath = ChatCache.getInstance().getFile(previewPath);

        // A null cache result means no local copy, so the image is downloaded and shown from the
        // returned file path.
        if (cachePath == null) {

            OssHelper.get().download(previewPath, 2, new OssHelper.OSSListener() {

                @Override
                public void onSuccess(String filePath) {

                    if (isFinishing()) return;

                    findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                    ImageHelper.displayImage(ViewPagerActivity.this, imageView, filePath, R.drawable.camera_btn_nor);
                }
            });
        } else {

            if (isFinishing()) return;

            findViewById(R.id.progress).setVisibility(View.INVISIBLE);
            ImageHelper.displayImage(ViewPagerActivity.this, imageView, cachePath, R.drawable.camera_btn_nor);
        }
    }

    /**
     * True only when the pager exists and is a HackyViewPager, the type that carries the lock
     * flag.
     */
    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }
}
