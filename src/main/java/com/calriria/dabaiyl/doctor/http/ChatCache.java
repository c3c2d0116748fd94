/*
 * Keeps one lazily created instance that wraps an ACache for the application context and stores
 * string values keyed by url. OssHelper puts OSS path to local file path pairs in it. getTxt
 * treats a stored empty string as missing, and getFile also treats a path whose file no longer
 * exists as missing.
 */
package com.calriria.dabaiyl.doctor.http;

import com.calriria.dabaiyl.doctor.base.DoctorApplication;

import java.io.File;

/**
 * 聊天缓存
 */
public class ChatCache {

    private static ChatCache instance;

    private ACache cache;

    private ChatCache() {
        cache = ACache.get(DoctorApplication.getContext());
    }

    public static ChatCache getInstance() {
        if (instance == null) {
            instance = new ChatCache();
        }
        return instance;
    }

    /**
     * 缓存数据
     * @param url
     * @param data
     */
    public void put(String url, String data) {
        // A null key or value is ignored, so nothing is stored.
        if (url != null && data != null) {
            cache.put(url, data);
        }
    }

    /**
     * 获取文本
     * @param url
     * @return
     */
    private String get(String url) {
        return url != null ? cache.getAsString(url) : null;
    }

    /**
     * 获取文本数据，查询不到返回null
     * @param url
     * @return
     */
    public String getTxt(String url) {
        String str = get(url);
        if (str != null) {
            // An empty stored string counts as not found.
            if (str.equals("")) {
                str = null;
            }
        }
        return str;
    }

    /**
     * 获取文件，查询不到或文件不存在，返回null
     * @param url
     * @return
     */
    public String getFile(String url) {
        String str = get(url);
        if (str != null) {
            File file = new File(str);
            // A cached path whose file has been deleted counts as not found, so callers never get
            // a dead path.
            if (!file.exists()) {
                str = null;
            }
        }
        return str;
    }

}
