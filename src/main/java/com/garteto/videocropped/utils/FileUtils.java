/*
 * Static file helpers: creating a "VideoCut" folder under external storage, existence checks,
 * recursive deletion, splitting paths into base name and extension, size strings, a FileInfo
 * snapshot and matching common video suffixes. selectedPaths and selectionMode are public static
 * fields, so every caller reads and changes the same selection state for the life of the process.
 */
package com.garteto.videocropped.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件工具类
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getCanonicalName();
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    public static boolean selectionMode = false;


    public static File getVideoDir(Context context) {
        // The folder is created on first use; if mkdirs fails, the failure is only logged and the
        // same File is still returned, so callers may get a path that does not exist.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        LogUtils.logDebug(TAG, "onResult: root: " + root);
        String filesDirectory = root + "/VideoCut";
        File videoDir = new File(filesDirectory);
        if (!videoDir.exists()) {
            boolean isSuccess = videoDir.mkdirs();
            if (!isSuccess) {
                LogUtils.logDebug(TAG, "createFileName: 创建文件失败");
            }
        }
        return videoDir;
    }

    public static String formatSize(Long size) {
        String f = "0";
        // Integer division with no unit suffix: 1536 bytes gives "1", 3145728 gives "3", and 500
        // gives "500"; a null size throws on unboxing.
        if (size >= 1048576) {
            f = String.valueOf(size / 1048576);
        } else if (size >= 1024) {
            f = String.valueOf(size / 1024);
        } else if (size < 1024) {
            f = String.valueOf(size);
        }
        return f;
    }

    public static void shareVideo(Activity activity, String caption, File file) {
        new a.a.a.b_2.a_2(activity)
                .a(caption)
                .a(a.a.a.a_2.a(activity, "video/*", file))
                .b("分享给朋友")
                .a()
                .a();
    }

    /**
     * 删除文件夹
     */
    public static boolean deleteRecursively(File file) {
        boolean status = false;
        // Children are deleted first so each directory is empty when its own delete runs; the
        // result covers only this top-level delete, while child results are just logged. Null or
        // missing input returns false.
        if (null != file && file.exists()) {
            String[] children = file.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    File childFile = new File(file, children[i]);
                    boolean ret = deleteRecursively(childFile);
                    Log.d(TAG, "delete file:" + children[i] + " = " + ret);
                }
            }

            status = file.delete();
        }
        return status;
    }

    /**
     * 是否存在文件
     */
    public static boolean checkFileExists(String path) {
        boolean isFileExisted = false;
        try {
            // new File(null) throws NullPointerException, which is caught here, so a null path
            // gives false; hasFile and fileExists behave the same way.
            File file = new File(path);
            if (file.exists()) {
                isFileExisted = true;
            }
        } catch (Exception e) {
            isFileExisted = false;
        }
        return isFileExisted;
    }


    public static String getExtension(String filePath){
        // Same as CommonUtils.getExtension: without a usable dot the input comes back unchanged.
        String extension = filePath;
        if (filePath != null && filePath.length() > 0) {
            int pos = filePath.lastIndexOf('.');
            if (pos > -1 && pos < filePath.length() - 1) {
                extension = filePath.substring(pos + 1);
            }
        }
        return extension;
    }

    /**
     * 获取不含路径和扩展名的文件名
     */
    public static String getFileBaseName(String filePath) {
        // Needs a slash and a dot after it, so "a.mp4" and "/a.b/c" give "".
        if(TextUtils.isEmpty(filePath)) return "";
        int startIndex = filePath.lastIndexOf("/");
        int endIndex = filePath.lastIndexOf(".");
        if (startIndex != -1 && endIndex > startIndex) {
            return filePath.substring(startIndex + 1, endIndex);
        } else {
            return "";
        }
    }

    public static FileInfo getFileInfo(String targetPath) {
        // A missing file gives a FileInfo with every field null; the size comes from formatSize,
        // so it has no unit.
        File file = new File(targetPath);
        FileInfo info = new FileInfo();
        if (file.exists()) {
            try {
                info.setName(file.getName());
                // Uses the path string as passed in, not file.getName().
                info.setBaseName(getFileBaseName(targetPath));
                info.setPath(file.getPath());
                info.setAbsolutePath(file.getAbsolutePath());
                info.setSize(formatSize(file.length()));
                info.setLastModified(file.lastModified());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public static boolean hasFile(final String path) {
        boolean filePresent = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                filePresent = true;
            }
        } catch (Exception e) {
            filePresent = false;
        }
        return filePresent;
    }

    public static String removeExtension(String path) {
        // "/a/b.mp4" becomes "/a/b"; a path with no dot returns null, and the dot search ignores
        // slashes, so "/a.b/c" becomes "/a".
        int extensionIndex = path.lastIndexOf(".");
        if (extensionIndex != -1) {
            return path.substring(0, extensionIndex);
        } else {
            return null;
        }
    }

    public static String getFileBaseNameOrNull(String path) {
        String baseName = null;
        // Same rule as getFileBaseName, but gives null instead of "" and does not accept a null
        // path.
        int startIndex = path.lastIndexOf("/");
        int endIndex = path.lastIndexOf(".");
        if (startIndex != -1 && endIndex > startIndex) {
            baseName = path.substring(startIndex + 1, endIndex);
        }
        return baseName;
    }

    public static boolean fileExists(final String path) {
        boolean filePresent = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                filePresent = true;
            }
        } catch (Exception e) {
            filePresent = false;
        }
        return filePresent;
    }

    /**
     * 文件详情介绍类
     */
    public static class FileInfo {
        /**
         * Holds the formatSize string, not a byte count.
         */
        private String size; //大小
        private String baseName; //不含扩展名的文件名
        private String name; //准确名
        private String path;
        private String absolutePath;
        private Long lastModified;

        public String getSize() {
            return size;
        }

        public void setLastModified(Long lastModified) {
            this.lastModified = lastModified;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getBaseName() {
            return baseName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getLastModified() {
            return lastModified;
        }

        public void setBaseName(String baseName) {
            this.baseName = baseName;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setAbsolutePath(String absolutePath) {
            this.absolutePath = absolutePath;
        }
    }

    /**
     * 是否为常用的视频后缀名
     */
    public static boolean isVideoFile(String path) {
        if (path == null) {
            return false;
        }
        // Matching is case-insensitive on the end of the whole path, so "/x/CLIP.MP4" matches
        // ".mp4".
        String lowerPath = path.toLowerCase();
        for (String suffix : videoSuffixes) {
            if (lowerPath.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    //常用的视频后缀名
    private static String videoSuffixes[] = new String[]{".3g2", ".3gp", ".3gp2", ".3gpp", ".amv", ".asf", ".avi",
    ".divx", ".drc", ".dv", ".f4v", ".flv", ".gvi", ".gxf", ".ismv", ".iso", ".m1v", ".m2v", ".m2t", ".m2ts",
    ".m3u8", ".mkv", ".mov", ".mp2", ".mp2v", ".mp4", ".mp4v", ".m4v", ".mpe", ".mpeg", ".mpeg1", ".mpeg2",
    ".mpeg4", ".mpg", ".mpv2", ".mts", ".mtv", ".mxf", ".mxg", ".nsv", ".nut", ".nuv", ".ogm", ".ogv",
    ".ogx", ".ps", ".rec", ".rm", ".rmvb", ".tod", ".trp", ".ts", ".tts", ".vob", ".vro", ".webm",
    ".wm", ".wmv", ".wtv", ".xesc"};

}
