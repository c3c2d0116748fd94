/*
 * Caches strings on disk, one UTF-8 file per key. The file name is the key's MD5 digest in hex, so
 * any key string maps to a fixed-length, file-safe name. put overwrites the file for the key, and
 * getAsString reads the whole file back, giving null when it is missing or cannot be read. Every
 * ACache made by get uses the same folder, so instances share the stored entries.
 */
package com.calriria.dabaiyl.doctor.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String cache on disk: one file per key in the app's cache folder, named by the key's MD5.
 */
public class ACache {

    private static final String DIR_NAME = "ACache";

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /**
     * Makes the folder on each call if needed and returns a new instance over the same folder.
     */
    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        dir.mkdirs();
        return new ACache(dir);
    }

    /**
     * Overwrites any earlier value for the key; value must not be null. A write error is only
     * logged.
     */
    public void put(String key, String value) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file(key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * The stored string, or null when the key was never stored or cannot be read.
     */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at end of file, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            // The whole file is decoded at once, so a multibyte character cut between buffers is
            // still decoded correctly.
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private File file(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive, and %032x pads with leading zeros, so every name
            // is 32 hex characters.
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException | IOException e) {
            // MD5 and UTF-8 are always present on Android
            throw new IllegalStateException(e);
        }
    }

    /**
     * Errors while closing are logged and then ignored.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
