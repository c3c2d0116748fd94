/*
 * Uploads and downloads text and files to an Alibaba OSS bucket named in the shared SysConfig, and
 * builds resource links for images. Every transfer calls getOssService, which reconfigures the
 * single static OSSService with the app context, the device clock, a request signer using the
 * configured key pair, the endpoint and a private ACL, and then opens the bucket. Type 1 means the
 * payload is a string held in memory; other types mean a local file path, with remote and local
 * names produced by FileUtils. Each successful transfer records the remote path with its text or
 * local path in ChatCache.
 */
package com.calriria.dabaiyl.doctor.utils;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.calriria.dabaiyl.doctor.base.DoctorApplication;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.entity.SysConfig;
import com.calriria.dabaiyl.doctor.http.ChatCache;

import java.io.FileNotFoundException;

/**
 * Oss 客户端服务
 */
public class OssUtils {

    private static final String TAG = "OssUtils";
    /**
     * All calls share this one service instance, and every getOssService call overwrites its
     * global settings.
     */
    public static OSSService ossService = OSSServiceProvider.getService();

    /**
     * 获取oss服务
     *
     * @return
     */
    public static OSSService getOssService() {
        // The signer below captures the config read here, so a later config change only takes
        // effect on the next getOssService call.
        SysConfig config = GetSharedMessage.getConfig();
        ossService.setApplicationContext(DoctorApplication.getContext());
        // Sets the SDK's standard time from the device clock, converted from milliseconds to epoch
        // seconds.
        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
        ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            @Override
            public String generateToken(String httpMethod, String md5, String type,
                                        String date, String ossHeaders, String resource) {
                // The string to sign is the method, MD5, content type and date, each followed by a
                // newline, then the OSS headers and the resource joined with no separator, so any
                // separator between those two must come from the headers value.
                String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date
                        + "\n"
                        + ossHeaders
                        + resource;
                return OSSToolKit.generateToken(config.ossAccessKeyID, config.ossAccessKeySecret,
                        content);
            }
        });
        ossService.setGlobalDefaultHostId(config.ossEndPointIsApp);
        ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
        return ossService;
    }

    /**
     * 上传文件或图片
     * <p/>
     * 注意: 上传路径的格式是 /文件夹/文件名, 例如：/PhonePic/abc.jpg
     *
     * @return 成功返回上传地址,失败返回null
     */
    public static String upload(String ossPath, String data, Integer type) {
        if (ossPath == null || data == null) {
            return null;
        }
        try {
            // type must not be null: unboxing it for this comparison would throw a
            // NullPointerException, which neither catch clause handles.
            if (type == 1) {
                uploadStr(ossPath, data);
            } else {
                uploadFile(ossPath, data);
            }
            // The remote path is returned only if the upload call finished without an exception;
            // the two caught exceptions both turn into null.
            return ossPath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OSSException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 上传文件
     *
     * @param ossPath
     * @param filePath
     * @throws OSSException
     * @throws FileNotFoundException
     */
    private static void uploadFile(String ossPath, String filePath) throws OSSException, FileNotFoundException {
        final String bucket = GetSharedMessage.getConfig().ossBucket;// 填写Bucket名称

        OSSBucket bs = getOssService().getOssBucket(bucket);
        OSSFile object = new OSSFile(bs, ossPath);

        object.setUploadFilePath(filePath, "raw");

        // 获取上传内容md5sum并与服务器比较，不相同则上传失败。用于客户端验证上传文件的正确性
        // 通过比较后服务器会保存文件md5sum信息，并通过下载的http response header中返回，用于下载验证
        object.enableUploadCheckMd5sum();
        // 上传
        object.upload();

        // The cache entry is written only after upload returns, so a failed upload leaves no
        // mapping from the remote path to the local file.
        ChatCache.getInstance().put(ossPath, filePath);
    }

    /**
     * 上传字符串
     *
     * @param ossPath
     * @param str
     * @throws OSSException
     */
    private static void uploadStr(String ossPath, String str) throws OSSException {
        final String bucket = GetSharedMessage.getConfig().ossBucket;// 填写Bucket名称
        // 简单文件读写
        OSSBucket bs = getOssService().getOssBucket(bucket);
        OSSData data = new OSSData(bs, ossPath);
        // getBytes uses the platform default charset, which downloadStr also uses when it turns
        // the bytes back into text.
        data.setData(str.getBytes(), "raw");
        // 获取上传内容md5sum并与服务器比较，不相同则上传失败。用于客户端验证上传文件的正确性
        // 通过比较后服务器会保存文件md5sum信息，并通过下载的http response header中返回，用于下载验证
        data.enableUploadCheckMd5sum();
        // 上传
        data.upload();

        ChatCache.getInstance().put(ossPath, str);
    }

    public static String upload(String filePathName, Integer type) {

        // Returns null for types outside 1 to 5, which upload then reports as null. For type 2 the
        // path is config.ossImagePath, then the timestamp name, then .jpg. With type 1,
        // filePathName is uploaded as text content and is not read as a file.
        String ossPath = FileUtils.getOssPath(type);

        return upload(ossPath, filePathName, type);

    }


    /**
     * 下载文件或图片
     * <p/>
     * 注意: 下载路径的格式是 /文件夹/文件名, 例如：/PhonePic/abc.jpg
     *
     * @param ossPath 下载路径 /文件夹/文件名
     * @param type    data 数据 1、 text 文字 2、图片  3 声音 4 视频
     * @return 成功返回文件或者内容, null下载失败
     */
    public static String download(String ossPath, int type) {
        String result = null;
        if (ossPath != null) {
            try {
                if (type == 1) {
                    result = downloadStr(ossPath);
                } else {
                    // Type 1 never reaches here; types 2 to 4 get a fresh timestamped file in the
                    // matching local folder, and other types get a null destination.
                    String dstPath = FileUtils.getFilePath(type);
                    result = downloadFile(ossPath, dstPath);
                }
            } catch (Exception e) {
                // Any failure, including one from downloadStr, is printed and results in null.
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 下载文件到本地
     * <p/>
     * 注意: 下载路径的格式是 /文件夹/文件名, 例如：/PhonePic/abc.jpg
     *
     * @param ossPath 远程OSS路径
     * @param dstPath 文件保存路径
     * @throws OSSException
     */
    public static String downloadFile(String ossPath, String dstPath) throws OSSException {

        final String bucket = GetSharedMessage.getConfig().ossBucket;// 填写Bucket名称

        OSSBucket bs = getOssService().getOssBucket(bucket);
        OSSFile object = new OSSFile(bs, ossPath);

        object.downloadTo(dstPath);

        // The destination path is both cached against the remote path and returned, so callers get
        // the local file location.
        ChatCache.getInstance().put(ossPath, dstPath);

        return dstPath;
    }

    /**
     * 下载字符串Data
     * <p/>
     * 注意: 下载路径的格式是 /文件夹/文件名, 例如：/PhonePic/abc.jpg
     *
     * @param ossPath 远程OSS路径
     * @throws Exception
     */
    private static String downloadStr(String ossPath) throws Exception {

        final String bucket = GetSharedMessage.getConfig().ossBucket;// 填写Bucket名称
        OSSBucket bs = getOssService().getOssBucket(bucket);
        OSSData data = new OSSData(bs, ossPath);
        byte[] bin = data.get();
        // Decoded with the platform default charset, matching uploadStr.
        String downStr = new String(bin);

        ChatCache.getInstance().put(ossPath, downStr);

        return downStr;
    }


    /**
     * 病例组下载图片
     */
    public static String downloadImageUrl(String ossImage) throws OSSException {
        String url;
        SysConfig config = GetSharedMessage.getConfig();
        final String bucket = config.ossBucket;// 填写Bucket名称
        OSSBucket bs = getOssService().getOssBucket(bucket);
        OSSData data = new OSSData(bs, ossImage);
        // Builds a link to the object from the configured access key ID with 3600 as the period
        // argument; no data is fetched here.
        url = data.getResourceURL(config.ossAccessKeyID, 3600);
        return url;
    }

}
