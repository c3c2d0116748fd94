/*
 * An ImageView that shows a picture or a video thumbnail from a local file or an OSS path, and
 * reacts to taps. The setters record ossPath or filePath, and the video setters also set isVideo.
 * onClick reads isVideo to choose between launching an external video player, opening an
 * ImageDialog for the ids in imgs, or opening ViewPagerActivity. Remote images load through
 * ImageHelper from a URL built by FileUtils, while videos come from ChatCache or an OssHelper
 * download.
 */
package com.calriria.dabaiyl.doctor.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.dialog.ImageDialog;
import com.calriria.dabaiyl.doctor.entity.PaCaseHistoryPs;
import com.calriria.dabaiyl.doctor.http.ChatCache;
import com.calriria.dabaiyl.doctor.http.ImageHelper;
import com.calriria.dabaiyl.doctor.http.OssHelper;
import com.calriria.dabaiyl.doctor.ui.ViewPagerActivity;
import com.calriria.dabaiyl.doctor.utils.FileUtils;
import com.calriria.dabaiyl.doctor.utils.ImageUtils;

import java.io.File;

public class OssImageView extends ImageView implements View.OnClickListener {

    private Context context;
    private String ossPath = null;
    private String filePath = null;

    /**
     * Only setVideoFilePath sets this to true, and nothing in this class sets it back to false, so
     * once a view shows a video its taps keep starting video playback.
     */
    private boolean isVideo = false;

    /**
     * Ids of views whose taps open the shown bitmap in an ImageDialog instead of the pager; isHave
     * checks against them.
     */
    private final int[] imgs = {R.id.img_zhiyezhen, R.id.img_zhiyezhen2};

    public OssImageView(Context context) {
        super(context);
        this.context = context;
        setOnClickListener(this);
    }

    public OssImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnClickListener(this);
    }

    public OssImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOnClickListener(this);
    }

    public void setOnclickListenerThis(){ setOnClickListener(this); }

    public String getFilePath(){
        return filePath;
    }

    public void setImageFilePath(String filePath) {
        if (filePath == null || filePath.equals("")) return;
        this.filePath = filePath;

        Bitmap bm = ImageUtils.getimage(filePath);
        setImageBitmap(bm);
    }

    public void setImageOSS(String ossPath) {
        if (ossPath == null || ossPath.equals("")) return;
        this.ossPath = ossPath;

        ImageHelper.getInstance().displayImage(
                FileUtils.getImageUrl(ossPath),
                this);
    }

    public void setImageOSS(String ossPath,int default_icon) {
        if (ossPath == null || ossPath.equals("")) return;
        this.ossPath = ossPath;

        // The same default_icon is passed for both of displayImage's icon arguments.
        ImageHelper.getInstance().displayImage(
                FileUtils.getImageUrl(ossPath),
                this,
                default_icon,
                default_icon);
    }

    /**
     * Reads the locally cached file for the path and shows it scaled by ImageUtils.resizeBitmap
     * with 200 and 200; unlike setImageOSS it does not download and does not go through
     * ImageHelper.
     */
    public void setImageOSSCache(String ossPath) {
        if (ossPath == null || ossPath.equals("")) return;
        this.ossPath = ossPath;

        String img = ChatCache.getInstance().getFile(ossPath);
        setImageBitmap(ImageUtils.resizeBitmap(ImageUtils.getBitmapByFile(img),200,200));
    }

    public void setVideoFilePath(String filePath) {
        if (filePath == null || filePath.equals("")) return;
        this.filePath = filePath;

        // 取视频帧作为缩略图
        Bitmap bm = getVideoThumbnail(filePath);
        setImageBitmap(bm);
        isVideo = true;
    }

    public String setVideoOSS(final String ossPath) {
        // Null or empty paths return the filePath already set and leave the view unchanged.
        if (ossPath == null || ossPath.equals("")) return filePath;
        this.ossPath = ossPath;

        // filePath is overwritten by the cache lookup, so on a cache miss it is null until the
        // download finishes.
        filePath = ChatCache.getInstance().getFile(ossPath);
        if (filePath!=null) {
            setVideoFilePath(filePath);
        } else {
            OssHelper.get().download(ossPath, 4, new OssHelper.OSSListener() {
                @Override
                public void onSuccess(String path) {
                    filePath = path;
                    setVideoFilePath(filePath);
                }
            });
        }

        // On a cache miss this returns null at once, because the download stores the path and
        // shows the thumbnail only later; getFilePath gives the final value after that.
        return filePath;
    }

    public void setImageContent(PaCaseHistoryPs paCaseHistoryPs) {

    }

    @Override
    public void onClick(View v) {
        //判断点击事件
        if (isVideo) {
            if (filePath != null) {
                Uri uri = Uri.fromFile(new File(filePath));
                //调用系统自带的播放器
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type is fixed to video/mp4, whatever the file's extension.
                intent.setDataAndType(uri, "video/mp4");
                context.startActivity(intent);
            }
        } else {
            if (isHave(v.getId())) {
                Bitmap bitmap;
                // The bitmap comes from the tapped view's current drawable, which is cast to
                // BitmapDrawable, rather than being reloaded from a path.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView)v).getDrawable();
                bitmap = bitmapDrawable.getBitmap();
                ImageDialog dialog = ImageDialog.newInstance(context,bitmap);
                dialog.show();
            } else if (ossPath != null || filePath != null) {
                // Views without one of those ids open the pager. A local filePath takes precedence
                // over ossPath.
                if (filePath == null)
                    ViewPagerActivity.newInstance(context, new String[]{ossPath}, 0);
                else
                    ViewPagerActivity.newInstance(context, new String[]{filePath}, 0);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // Without a time argument the retriever picks a representative frame; any failure
            // leaves bitmap null, and setImageBitmap(null) then shows no image.
            bitmap = retriever.getFrameAtTime();
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Release sits in finally so the retriever is freed even when setDataSource
                // throws.
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Linear scan over imgs that stops at the first matching id.
     */
    public boolean isHave(int id){
        boolean boo = false;
        for (int i=0;i<imgs.length;i++){
            if(id==imgs[i]){
                boo = true;
                break;
            }
        }
        return boo;
    }
}
