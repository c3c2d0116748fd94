/*
 * Builds and manages the app's storage paths: local folders under external storage or the data
 * directory, and remote object names under prefixes read from GetSharedMessage.getConfig(). Local
 * helpers pick a root with hasSDCard, append Constants.PATH_FILE and a media subfolder, and create
 * that folder on every call. getFilePath and getOssPath then add a timestamp-plus-random file
 * name. The name helpers split or rewrite a path by its last segment, and the image helpers swap
 * or add configured remote prefixes to move between original and thumbnail forms.
 */
package com.calriria.dabaiyl.doctor.utils;

import android.os.Environment;

import com.calriria.dabaiyl.doctor.config.Constants;
import com.calriria.dabaiyl.doctor.config.GetSharedMessage;
import com.calriria.dabaiyl.doctor.entity.SysConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class FileUtils {
    // SD卡是否存在
    private static boolean hasSDCard() {
        // Only the mounted state counts; a read-only mount or any other state sends
        // getRootFilePath to the internal data directory.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // 获取当前系统的根目录
    private static String getRootFilePath() {
        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        } else {
            return Environment.getDataDirectory() + "/data/";// filePath:/data/data/
        }
    }

    // 获取保存文件的地址
    public static String getSaveFilePath() {
        // Both branches build the same string, because the storage choice is made inside
        // getRootFilePath; the result is that root followed by Constants.PATH_FILE.
        if (hasSDCard()) {
            return getRootFilePath() + Constants.PATH_FILE;
        } else {
            return getRootFilePath() + Constants.PATH_FILE;
        }
    }

    /**
     * 创建文件夹
     *
     * @param dir 目录
     * @return 目录已存在或创建成功则返回true, 无法创建则返回false
     */
    private static boolean createDirectory(String dir) {
        boolean isSuccess;
        if (dir == null)
            isSuccess = false;
        else {
            File dirFile = new File(dir);
            // Any existing path counts as success, even a plain file rather than a folder.
            if (dirFile.exists()) // 该文件夹已存在
                isSuccess = true;
            else // 创建路径
                isSuccess = dirFile.mkdirs();
        }
        return isSuccess;
    }

    /**
     * 删除一个目录(包括其中的文件)或文件
     *
     * @param filePath 目录或文件路径
     * @return 若路径存在返回true
     */
    public static boolean deleteDirectoty(String filePath) {
        boolean result = false;
        if (filePath != null) {
            File f = new File(filePath);
            if (f != null && f.exists()) {
                // Children are removed depth-first so each folder is empty by the time its own
                // delete runs, since File.delete does not remove a non-empty directory.
                if (f.isDirectory()) {
                    File[] files = f.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory())
                            deleteDirectoty(files[i].getAbsolutePath());
                        else
                            files[i].delete();
                    }
                }
                f.delete();
                // Set whenever the path existed; the boolean results of the delete calls are
                // ignored, so true does not confirm removal.
                result = true;
            }
        }
        return result;
    }

    /**
     * 删除一个文件
     *
     * @param filePathName 文件路径(包括文件名)
     * @return 若文件存在返回true
     */
    public static boolean deleteFile(String filePathName) {
        boolean result = false;
        if (filePathName != null) {
            File f = new File(filePathName);
            if (f != null && f.exists()) {
                // As in deleteDirectoty, the result of delete is ignored; a directory path also
                // reaches here and is only removed if it is empty.
                f.delete();
                result = true;
            }
        }
        return result;
    }

    public static boolean isFile(String filePath) {
        boolean result = false;
        if (filePath != null) {
            File f = new File(filePath);
            // exists is also true for directories, so a folder path returns true as well.
            if (f.exists()) {
                result = true;
            }
        }
        return result;
    }

    public static String readFile(String filePath) {
        File f = new File(filePath);
        StringBuilder sb = new StringBuilder();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            String newLineStr;
            while ((newLineStr = reader.readLine()) != null) {
                // A newline is added after each line, so the result ends with one even when the
                // file does not, and CRLF endings come back as LF.
                sb.append(newLineStr + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // After an open or read error, whatever was gathered so far is returned, which is the
        // empty string if the file could not be opened.
        return sb.toString();
    }

    public static String getImageDir() {
        String dirString = getSaveFilePath() + "/img/";
        // The result of createDirectory is ignored, so the path is returned even when the folder
        // could not be made; the other directory getters behave the same way.
        createDirectory(dirString);
        return dirString;
    }

    public static String getThumbnailImageDir() {
        String dirString = getSaveFilePath() + "/thumbnail/";
        createDirectory(dirString);
        return dirString;
    }

    public static String getSoundDir() {
        String dirString = getSaveFilePath() + "/sound/";
        createDirectory(dirString);
        return dirString;
    }

    public static String getVideoDir() {
        String dirString = getSaveFilePath() + "/video/";
        createDirectory(dirString);
        return dirString;
    }

    public static String getRecordDir() {
        String dirString = getSaveFilePath() + "/record/";
        createDirectory(dirString);
        return dirString;
    }


    public static String getOssName(String name) {

        // The regex matches one slash optionally followed by a second, so both / and // separate
        // segments. For example a//b/c.png splits into a, b, c.png and gives c.png. A name with no
        // slash comes back whole, and split drops a trailing empty part, so a/b/ gives b.
        String strings[] = name.split("//?");
        name = strings[strings.length - 1];

        return name;
    }

    public static String FileToOssName(String filePath) {
        //F:/qq/123.png
        String strings[] = filePath.split("//?");
        String ossName = strings[strings.length - 1];  //关键字123.png
        SysConfig config = GetSharedMessage.getConfig();
        // Only names containing .png or .3gp get a remote prefix; for F:/qq/123.png the result is
        // config.ossImagePath followed by 123.png, and any other name, including .jpg, is returned
        // as the bare last segment.
        if (ossName.contains(".png")) {
            ossName = config.ossImagePath + ossName;  //自己oss服务器地址
        } else if (ossName.contains(".3gp")) {
            ossName = config.ossSoundPath + ossName;  //自己oss服务器地址
        }
        return ossName;
    }


    public static String changeOssName(String name, String pre) {

        // 例如 /mobile/txt/1450685619882.txt
        String strings[] = name.split("/");

        // String.replace changes every occurrence of the last segment, so with pre s_ the example
        // becomes /mobile/txt/s_1450685619882.txt, and an earlier part with the same text would
        // get the prefix too.
        String newThumbnailName = name.replace(strings[strings.length - 1], pre + strings[strings.length - 1]);

        return newThumbnailName;
    }

    public static String changeOssImage(String ossImage, int type) {
        if (ossImage != null) {
            SysConfig config = GetSharedMessage.getConfig();
            // The conversion is a plain substring swap of the configured prefixes; a value without
            // the source prefix, or a type other than these two constants, is returned unchanged.
            if (type == Constants.IMAGE_ORIGINAL) {
                ossImage = ossImage.replace(config.ossThumbnailPath, config.ossImagePath);
            } else if (type == Constants.IMAGE_THUMBNAILS) {
                ossImage = ossImage.replace(config.ossImagePath, config.ossThumbnailPath);
            }
        }
        return ossImage;
    }

    public static String getOssPath(int type) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String name = null;
        String filePath = null;

        SysConfig config = GetSharedMessage.getConfig();

        // The name is fourteen digits of local time followed by 0 to 999 without padding, so
        // random 7 and random 700 give names of different lengths, and two calls in the same
        // second can produce the same name.
        name = sdf.format(new Date()) + new Random().nextInt(1000);
        // Types 1 to 4 pick the text, image, sound and video prefix and extension, and 5 is an
        // image name starting with gc; any other type returns null.
        if (type == 1) {
            filePath = config.ossTxtPath + name + ".txt";
        } else if (type == 2) {
            filePath = config.ossImagePath + name + ".jpg";
        } else if (type == 3) {
            filePath = config.ossSoundPath + name + ".m4a";
        } else if (type == 4) {
            filePath = config.ossVideoPath + name + ".3gp";
        } else if (type == 5) {
            //临时压缩图开头不一样
            filePath = config.ossImagePath + "gc" + name + ".jpg";
        }
        return filePath;
    }

    public static String getFilePath(int type) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String name = null;
        String filePath = null;

        name = sdf.format(new Date()) + new Random().nextInt(1000);
        // Type 1 has no local file and returns null, as does any type other than 2 to 4; the
        // directory getters create the target folder before the name is joined.
        if (type == 1) {
            filePath = null;
        } else if (type == 2) {
            filePath = getImageDir() + name + ".jpg";
        } else if (type == 3) {
            filePath = getSoundDir() + name + ".m4a";
        } else if (type == 4) {
            filePath = getVideoDir() + name + ".3gp";
        }
        return filePath;
    }

    public static String getImageUrl(String ossName) {
        // A null name gives an empty string, but a missing config gives null, so callers can get
        // two different kinds of empty result.
        if (ossName == null)
            return "";

        String urlString = "";
        SysConfig config = GetSharedMessage.getConfig();

        if (config == null)
            return null;

        // No separator is inserted: the thumbnail domain, the name and the literal suffix @!style1
        // are joined directly.
        urlString = config.thumbnailDomain + ossName + "@!style1";

        return urlString;
    }
}
