/*
 * Loads network images in two ways. The single, lazily created instance uses a Volley ImageLoader
 * on its own request queue, with an in-memory LRU cache capped at 10 MB of bitmap bytes. The
 * static methods use Glide tied to the given Activity. In the Volley methods, 0 for the maximum
 * width or height means no limit, and 0 for a resource id means no placeholder or error image is
 * set.
 */
package com.calriria.dabaiyl.doctor.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;

/**
 * 图片加载
 */
public class ImageHelper {

    private static ImageHelper instance;

    private ImageLoader imageLoader;

    // 获取单例
    public static ImageHelper getInstance() {
        if (instance == null) {
            instance = new ImageHelper();
        }
        return instance;
    }

    // 构造
    private ImageHelper() {
        // This queue is separate from the one HttpHelper uses.
        RequestQueue requestQueue = Volley.newRequestQueue(DoctorApplication.getContext());
        imageLoader = new ImageLoader(requestQueue, new MyImageCache());
    }

    /**
     * 获取图片
     * @param imgUrl
     * @return
     */
    public Bitmap getImage(String imgUrl) {
        // The loader calls its listener at once, so it gets one that does nothing; the bitmap is
        // there only when it is already in the cache.
        return imageLoader.get(imgUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }).getBitmap();
    }

    /**
     * 网络图片 -- 设置图片
     * @param imgUrl
     * @param imgView
     */
    public void displayImage(String imgUrl, ImageView imgView) {
        // Zeros mean no size limit and no placeholder or error image.
        displayImage(imgUrl, imgView, 0, 0, 0, 0);
    }

    /**
     * 网络图片 -- 设置图片
     * @param imgUrl
     * @param imgView
     * @param defImgRId
     * @param errImgRId
     */
    public void displayImage(String imgUrl, ImageView imgView, int defImgRId, int errImgRId) {
        displayImage(imgUrl, imgView, 0, 0, defImgRId, errImgRId);
    }

    /**
     * 网络图片 -- 设置图片
     * @param imgUrl
     * @param imgView
     * @param maxWidth
     * @param maxHeight
     * @param defImgRId
     * @param errImgRId
     */
    public void displayImage(String imgUrl, ImageView imgView, int maxWidth, int maxHeight, int defImgRId, int errImgRId) {
        // Volley's standard listener shows defImgRId while loading, errImgRId on failure and the
        // bitmap once it arrives.
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imgView, defImgRId, errImgRId);
        imageLoader.get(imgUrl, imageListener, maxWidth, maxHeight);
    }

    /**
     * 使用glide加载图片
     * @param activity
     * @param imgView
     * @param imgUrl
     * @param defImgRId
     */
    public static void displayImage(Context activity, ImageView imgView, String imgUrl, int defImgRId) {
        // A null context loads nothing; any other context must be an Activity, because of the
        // cast.
        if (activity != null) {
            // A non-positive id gives only a placeholder; a positive id is used both as the
            // placeholder and as the error image.
            if (defImgRId <= 0) {
                Glide.with((Activity) activity)
                        .load(imgUrl)
                        .placeholder(defImgRId)
                        .into(imgView);
            } else {
                Glide.with((Activity) activity)
                        .load(imgUrl)
                        .placeholder(defImgRId)
                        .error(defImgRId)
                        .into(imgView);
            }
        }
    }

    /**
     * 使用glide加载网络图片，同时可以设置图片的大小
     */
    public static void displayImage(Context activity, ImageView imgView, String imgUrl, int defImgRId, int width, int height) {
        if (activity != null) {
            // Glide resizes the image to width × height before showing it.
            Glide.with((Activity) activity)
                    .load(imgUrl)
                    .placeholder(defImgRId)
                    .error(defImgRId)
                    .override(width, height)
                    .into(imgView);
        }
    }

    /**
     * 自定义缓存功能
     */
    class MyImageCache implements ImageLoader.ImageCache {

        private LruCache<String, Bitmap> mCache;

        public MyImageCache() {
            // 10 × 1024 × 1024 = 10485760 bytes.
            int maxSize = 10 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // The size is in bytes: a 100×100 ARGB_8888 bitmap has 400 row bytes × 100
                    // rows = 40000, so about 262 of them fit before the least recently used one is
                    // evicted.
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            // The key is the one ImageLoader builds, which combines the url with the requested
            // size.
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }

}
