/*
 * Shows one image full screen in a dialog, either from a ready Bitmap or from a remote path that
 * is checked against ChatCache and downloaded through OssHelper when no local file exists. Both
 * paths end in a setImgControl overload, which measures the visible window and hands the bitmap to
 * an ImageControl that becomes the dialog's content. onTouchEvent then forwards touches to that
 * ImageControl. The dialog's context must be an Activity, because setImgControl casts it to one.
 */
package com.calriria.dabaiyl.doctor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.calriria.dabaiyl.doctor.config.Constants;
import com.calriria.dabaiyl.doctor.http.ChatCache;
import com.calriria.dabaiyl.doctor.http.OssHelper;
import com.calriria.dabaiyl.doctor.utils.FileUtils;
import com.calriria.dabaiyl.doctor.utils.ToastUtils;
import com.calriria.dabaiyl.doctor.widget.ImageControl;

public class ImageDialog extends Dialog {
    private Context context;
    /**
     * Null until a setImgControl overload runs, so onTouchEvent ignores touches while a download
     * is pending or when no path was given.
     */
    ImageControl imgControl;
    private ProgressBar progress;

    /**
     * The returned dialog may still be waiting on a download, in which case it shows a spinner
     * until OssHelper reports success.
     */
    public static ImageDialog newInstance(Context context,String ossPath){
        ImageDialog imageDialog=new ImageDialog(context,ossPath);
        return imageDialog;
    }

    public static ImageDialog newInstance(Context context,Bitmap bitmap){
        ImageDialog imageDialog=new ImageDialog(context);
        imageDialog.setImgControl(bitmap);
        return imageDialog;
    }

    /**
     * 缩放大图，浏览大图
     */
    private ImageDialog(Context context, String _ossPath) {
        super(context, android.R.style.Theme);
        this.context = context;
        // With a null path no content is set and imgControl stays null, so the dialog opens empty
        // and ignores touches.
        if (_ossPath!=null){
            // The converted path is used for both the cache lookup and the download, so both refer
            // to the same image variant.
            String ossPath=FileUtils.changeOssImage(_ossPath, Constants.IMAGE_ORIGINAL);
            String filePath= ChatCache.getInstance().getFile(ossPath);
            if (filePath==null){
                //netPath转换为localPath失败，需从网络下载图片
                progress = new ProgressBar(context);
                // The spinner is only a placeholder: once the download succeeds, setImgControl
                // replaces the content with the ImageControl.
                setContentView(progress);
                OssHelper.get().download(ossPath, 2, new OssHelper.OSSListener() {
                    @Override
                    public void onSuccess(String path) {
                        progress.setVisibility(View.GONE);
                        setImgControl(path);
                    }
                });
            }else {
                setImgControl(filePath);
            }
        }
    }
    private ImageDialog(Context context) {
        super(context, android.R.style.Theme);
        this.context = context;
    }

    public void setImgControl(String filePath) {
        // Casts context to Activity here and below, so a non-Activity context throws
        // ClassCastException.
        setOwnerActivity((Activity)context);
        imgControl = new ImageControl(context);//自定义组件
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and half height, so a 4000x3000 file becomes a
        // 2000x1500 bitmap with a quarter of the pixels.
        opts.inSampleSize = 2;
        Bitmap bmp = BitmapFactory.decodeFile(filePath,opts);
        // Rect类用来描述一个矩形对象，获取它的上下左右边界
        Rect frame = new Rect();
        // 获取当前窗口
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // 状态栏的高度
        int statusBarHeight = frame.top;
        int screenW = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        // The usable height excludes the status bar, e.g. a 1920 px display with frame.top 72
        // gives screenH 1848.
        int screenH = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;
        // decodeFile returns null when the file is missing or cannot be decoded; the toast is
        // shown, but the uninitialised ImageControl still becomes the content.
        if (bmp!=null){
            imgControl.imageInit(bmp,screenW,screenH,statusBarHeight, new ImageControl.ICustomMethod() {
                @Override
                public void customMethod(Boolean currentStatus) {
                }
            });
        }else{
            ToastUtils.shortToast("图片加载失败，请稍候再试！");
        }
        setContentView(imgControl);
    }

    /**
     * Same layout steps as the file overload, but the bitmap is used as given, with no
     * downsampling.
     */
    public void setImgControl(Bitmap bitmap) {
        setOwnerActivity((Activity)context);
        imgControl = new ImageControl(context);//自定义组件
        // Rect类用来描述一个矩形对象，获取它的上下左右边界
        Rect frame = new Rect();
        // 获取当前窗口
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // 状态栏的高度
        int statusBarHeight = frame.top;
        int screenW = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        int screenH = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;
        if (bitmap!=null){
            imgControl.imageInit(bitmap,screenW,screenH,statusBarHeight, new ImageControl.ICustomMethod() {
                @Override
                public void customMethod(Boolean currentStatus) {
                }
            });
        }else{
            ToastUtils.shortToast("图片加载失败，请稍候再试！");
        }
        setContentView(imgControl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imgControl!=null){
            // Masking strips the pointer index bits, so a second finger's ACTION_POINTER_DOWN
            // matches its case; other actions, such as a pointer going up, are not forwarded.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    //第一个手指按下事件，只需要执行一次，无论多两个手指
                    imgControl.mouseDown(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    //这是有两点触摸的事件，两个手指的情况下，每次执行
                    imgControl.mousePointDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    //移动时执行
                    imgControl.mouseMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    //手指抬起时执行，如果两个手指抬起，只执行一次
                    imgControl.mouseUp();
                    break;
            }
        }

        // Forwarding to ImageControl does not consume the event; the result still comes from the
        // base Dialog.
        return super.onTouchEvent(event);
    }
}
