/*
 * Runs OSS uploads, downloads and image-url lookups on AsyncTask background threads and hands each
 * resulting string to OSSListener.onSuccess on the main thread. Uploads and downloads both record
 * an OSS path to local file path pair in ChatCache, so ChatCache.getFile can later find the local
 * copy. Each call makes a new task, because an AsyncTask can run only once. OSSListener has no
 * failure callback, so a failed image-url lookup reaches onSuccess as null.
 */
package com.calriria.dabaiyl.doctor.http;

import android.os.AsyncTask;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.calriria.dabaiyl.doctor.utils.OssUtils;

/**
 * Oss帮助类
 */
public class OssHelper {

    private static OssHelper instance;

    public static OssHelper get() {
        if (instance == null) {
            instance = new OssHelper();
        }
        return instance;
    }

    private OssHelper() {
    }

    /**
     * 上传信息
     * @param filePath
     * 文件路径
     * @param type
     * 文件类型
     * @param ossListener
     */
    public void upload(String filePath, int type, final OSSListener ossListener) {
        // The arguments travel as Object varargs [filePath, type], and doInBackground takes them
        // apart by position, with the int boxed and unboxed on the way.
        new UploadTask(ossListener).execute(filePath, type);
    }

    /**
     * 下载文件
     * @param ossPath
     * oss路径
     * @param type
     * 文件类型
     * @param ossListener
     */
    public void download(String ossPath, int type, final OSSListener ossListener) {
        new DownloadTask(ossListener).execute(ossPath, type);
    }

    /**
     * 下载图片的url
     * @param ossPath
     * @param ossListener
     */
    public void downloadImageUrl(String ossPath, final OSSListener ossListener) {
        new ImageUrlTask(ossListener).execute(ossPath);
    }

    /**
     * 上传任务
     */
    class UploadTask extends AsyncTask {

        OSSListener ossListener;

        public UploadTask(OSSListener ossListener) {
            this.ossListener = ossListener;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String filePath = (String) objects[0];
            int type = (int) objects[1];
            String ossPath = OssUtils.upload(filePath, type);
            // 加入到缓存
            ChatCache.getInstance().put(ossPath, filePath);
            return ossPath;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The listener must not be null; it gets whatever string OssUtils.upload returned.
            ossListener.onSuccess((String) o);
        }
    }

    /**
     * 下载任务
     */
    class DownloadTask extends AsyncTask {

        OSSListener ossListener;

        public DownloadTask(OSSListener ossListener) {
            this.ossListener = ossListener;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String ossPath = (String) objects[0];
            int type = (int) objects[1];
            String filePath = OssUtils.download(ossPath, type);
            // 加入到缓存
            ChatCache.getInstance().put(ossPath, filePath);
            return filePath;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The listener gets the local file path that OssUtils.download returned.
            ossListener.onSuccess((String) o);
        }
    }

    /**
     * 下载图片路径任务
     */
    class ImageUrlTask extends AsyncTask {

        OSSListener ossListener;

        public ImageUrlTask(OSSListener ossListener) {
            this.ossListener = ossListener;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String ossPath = (String) objects[0];
            String downloadImageUrl = null;
            try {
                // An OSSException is only logged, and the url stays null.
                downloadImageUrl = OssUtils.downloadImageUrl(ossPath);
            } catch (OSSException e) {
                e.printStackTrace();
            }
            return downloadImageUrl;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The listener gets the url, or null after an OSSException.
            ossListener.onSuccess((String) o);
        }
    }

    /**
     * oss监听
     */
    public interface OSSListener {
        void onSuccess(String result);
    }

}
