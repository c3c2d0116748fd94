// Replacement for the Aliyun OSS Android SDK (old 1.x style), written from the app's callers:
// an object backed by a local file (upload from it, download into it).
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OSSFile {

    private final OSSBucket bucket;
    private final String objectKey;
    private String uploadFilePath;
    private String contentType;
    private boolean checkMd5;

    public OSSFile(OSSBucket bucket, String objectKey) {
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    public void setUploadFilePath(String localPath, String contentType) throws FileNotFoundException {
        if (localPath == null || !new File(localPath).isFile()) {
            throw new FileNotFoundException(localPath);
        }
        this.uploadFilePath = localPath;
        this.contentType = contentType;
    }

    /** Sends Content-MD5 with the upload so the store can check the bytes. */
    public void enableUploadCheckMd5sum() {
        checkMd5 = true;
    }

    public void upload() throws OSSException {
        if (uploadFilePath == null) {
            throw new OSSException("no upload file set for " + objectKey);
        }
        byte[] body;
        try {
            body = OSSBucket.readAll(new FileInputStream(uploadFilePath));
        } catch (IOException e) {
            throw new OSSException("cannot read " + uploadFilePath, e);
        }
        bucket.request("PUT", objectKey, body, contentType, checkMd5);
    }

    public void downloadTo(String localPath) throws OSSException {
        byte[] body = bucket.request("GET", objectKey, null, null, false);
        File file = new File(localPath);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(body);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new OSSException("cannot write " + localPath, e);
        }
    }
}
