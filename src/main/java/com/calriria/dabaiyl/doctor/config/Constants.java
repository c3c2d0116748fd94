package com.calriria.dabaiyl.doctor.config;

public class Constants {
    // HTTP header name of the session cookie, and the SharedPreferences key it is stored under
    public static final String COOKIE = "Cookie";
    // SharedPreferences key of the cached doctor (MainActivity watches keys containing it)
    public static final String DOCTOR = "doctor";
    // FileUtils.changeOssImage: to the original image path / to the thumbnail path
    public static final int IMAGE_ORIGINAL = 1;
    public static final int IMAGE_THUMBNAILS = 2;
    // app folder under the storage root (FileUtils.getSaveFilePath)
    public static final String PATH_FILE = "DabaiDoctor";
}
