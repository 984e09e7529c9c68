/*
 * Manages files on external storage in two groups: daily error logs under ERR_PATH, and date-named
 * .log files in a per-package "log" folder, plus directory, zip and stream-copy helpers. Error
 * text is appended by writeErrorFile, detected by checkErrorFiles, pruned by filterErrorFiles and
 * can be packed with zipFile, which opens the archive and hands each file to the recursive zip
 * method. The .log helpers all resolve their folder through getAVideoLogFolder, which creates it
 * on every call, and select files by whether the name starts with DateUtil.getToday(). The only
 * shared state is the path and suffix constants.
 */
package com.zenraro.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {

    public static final String IXSATRO_PATH = "/sdcard/ixsatro/";

    /**
     * Resolves to "/sdcard/ixsatro/.error/", with a trailing slash so file names can be appended
     * directly.
     */
    public static final String ERR_PATH = IXSATRO_PATH + ".error/";
    /**
     * Error log names are "<yyyy-MM-dd>" plus this suffix; checkErrorFiles matches on the suffix,
     * filterErrorFiles on whole names.
     */
    private static final String ERROR_FILE_ENDS = "_error.txt";
    public static final String ZIP_FILE_ENDS = "_error.zip";

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount returns false here but true in
     * isExternalStorageReadable.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs also returns false when the folder already exists, so this logs on every call
        // after the first even though the returned File is usable.
        if (!file.mkdirs()) {
            LogUtils.e("Directory not created");
        }
        return file;
    }

    /**
     * Same as the one-argument version but under the app-specific pictures folder from the
     * Context.
     */
    public static File getAlbumStorageDir(Context context, String albumName) {
        // Get the directory for the app's private pictures directory.
        File file = new File(context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs()) {
            LogUtils.e("Directory not created");
        }
        return file;
    }

    //写本地error日志
    public static String writeErrorFile(StringBuffer buff) throws NullPointerException{
        String error = "";
        // Null or empty input writes nothing and returns "", so callers can test the result for
        // emptiness.
        if (TextUtils.isEmpty(buff)) return error;

        //通过时间命令日志文件
        error = DateUtil.getDateFormat(System.currentTimeMillis(), "yyyy-MM-dd") + ERROR_FILE_ENDS;
        File fileDir = new File(ERR_PATH);
        if(!fileDir.exists()) {
            fileDir.mkdirs();
        }

        File file = new File(ERR_PATH + error);
        FileWriter writer = null;
        try {
            // Append mode keeps the day's earlier entries; the timestamp is written after the
            // text, then blank lines separate entries.
            writer = new FileWriter(file, true);
            writer.write(buff.toString());
            String date = DateUtil.getDateFormat(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            writer.write(date + "\n\n\n");
        } catch (IOException e) {
            // Write failures are only printed, so a returned name does not prove the text reached
            // the file.
            e.printStackTrace();
        } finally {
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only the bare file name is returned; prefix ERR_PATH to reach the file.
        return error;
    }

    /**
     * Returns true on the first regular file directly inside path whose name ends with the error
     * suffix; a missing or unlistable folder gives false and subfolders are not searched.
     */
    public static boolean checkErrorFiles(String path) {
        boolean isExitError = false;
        File fileDir = new File(path);
        if(fileDir.exists()) {
            File[] files = fileDir.listFiles();
            if(files != null && files.length > 0) {
                for(File file : files) {
                    if(file.isFile() && file.getAbsolutePath().endsWith(ERROR_FILE_ENDS)) {
                        isExitError = true;
                        break;
                    }
                }
            }
        }

        return isExitError;
    }

    /**
     * Same check as above, fixed to ERR_PATH.
     */
    public static boolean checkErrorFiles() {
        boolean isExitError = false;
        File fileDir = new File(ERR_PATH);
        if(fileDir.exists()) {
            File[] files = fileDir.listFiles();
            if(files != null && files.length > 0) {
                for(File file : files) {
                    if(file.isFile() && file.getAbsolutePath().endsWith(ERROR_FILE_ENDS)) {
                        isExitError = true;
                        break;
                    }
                }
            }
        }

        return isExitError;
    }


    /**
     * Each listed file becomes a top-level entry under its own name; directories are walked by zip
     * with that name as the prefix.
     */
    public static File zipFile(String zipFilePath, List<File> files) {
        ZipOutputStream zipOut = null;
        BufferedOutputStream buff = null;
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(zipFilePath));
            buff = new BufferedOutputStream(zipOut);
            for (File file : files) {
                zip(zipOut, file, file.getName(), buff);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }  finally {
            // Closing buff first flushes its pending bytes into zipOut and closes it, so the
            // archive is finished before the second close.
            if(buff != null) {
                try {
                    buff.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(zipOut != null) {
                try {
                    zipOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A File for the path is returned even when the archive could not be opened, so callers
        // should check that it exists.
        return new File(zipFilePath);
    }

    /**
     * Passes an empty base, so a directory's children get entry names starting with "/", e.g.
     * folder with a.txt gives "/a.txt".
     */
    public static File zipFile(String zipFilePath, File file) {
        ZipOutputStream zipOut = null;
        BufferedOutputStream buff = null;
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(zipFilePath));
            buff = new BufferedOutputStream(zipOut);
            zip(zipOut, file, "", buff);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(buff != null) {
                try {
                    buff.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(zipOut != null) {
                try {
                    zipOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return new File(zipFilePath);
    }


    /**
     * 写入xmpp发送信息日志
     * @param sb StringBuffer
     * @param text
     */
    public static void appendXmppInfo(StringBuffer sb, String text) {
        String time = DateUtil.getCurrentDate();
        // Adds one line per call: current time, a tab, the text, a newline; the caller owns and
        // later flushes sb.
        sb.append(time + "\t" + text + "\n");
    }

    /**
     * base is the entry name; a directory adds "/" plus each child's name and recurses, and an
     * empty directory gets its own "base/" entry so it survives in the archive.
     */
    public static void zip(ZipOutputStream out, File f, String base, BufferedOutputStream bo) {
        try {
            if (f.isDirectory()) {
                File[] fl = f.listFiles();
                if (fl.length == 0) {
                    out.putNextEntry(new ZipEntry(base + "/"));
                }
                for (int i = 0; i < fl.length; i++) {
                    zip(out, fl[i], base + "/" + fl[i].getName(), bo);
                }
            } else {
                out.putNextEntry(new ZipEntry(base));
                FileInputStream in = new FileInputStream(f);
                BufferedInputStream bi = new BufferedInputStream(in);
                try {
                    byte[] buff = new byte[1024];
                    int len = 0;
                    while ((len = bi.read(buff)) > 0) {
                        // Bytes go through bo, which wraps out, so the flush below must run before
                        // the next putNextEntry or data would land in the wrong entry.
                        bo.write(buff, 0, len);
                    }
                    bo.flush();
                } finally {
                    bi.close();
                    in.close();
                }
            }

        } catch (IOException e) {
            // An I/O error stops only this branch; sibling files at the caller's level are still
            // zipped.
            e.printStackTrace();
        }
    }


    /**
     * @param fatalism 天数范围（0 ~ 10)
     */
    public static void filterErrorFiles(int fatalism) throws IllegalArgumentException{
        // Accepts 0 to 10 days; anything else throws before any file is touched.
        if(fatalism < 0 || fatalism > 10) throw new IllegalArgumentException();

        // Milliseconds in one day.
        long msec = 86400000;
        String currentTime;
        List<String> errorList = new ArrayList<String>();
        // Builds fatalism + 1 allowed names, from today back; e.g. 2 keeps today, yesterday and
        // the day before.
        for(int i = 0; i <= fatalism; i++) {
            currentTime = DateUtil.getDateFormat(System.currentTimeMillis() - i * msec, "yyyy-MM-dd");
            errorList.add(currentTime + ERROR_FILE_ENDS);
        }
        File fileDir = new File(ERR_PATH);
        File[] files = fileDir.listFiles();
        // listFiles is null when the folder is missing, leaving nothing to prune.
        if (files == null) {
            return;
        }
        int size = errorList.size();
        for (int i = 0; i < files.length; i++) {
            boolean isDel = true;
            for(int j = 0; j < size; j++) {
                if(files[i].getName().equals(errorList.get(j))) {
                    isDel = false;
                    break;
                }
            }

            // Every entry whose name is not an exact allowed name is deleted, including zip
            // archives or other files kept in the folder.
            if(isDel) {
                files[i].delete();
            }
        }

    }


    /**
     * 移除文件
     * @param path
     */
    public static void removeFile(String path) {
        // Deletes only direct children, then the folder; a non-empty subfolder cannot be deleted,
        // which also leaves the folder itself in place.
        if(TextUtils.isEmpty(path)) return;

        File fileDir = new File(path);
        if (fileDir.exists() ) {
            File[] listFile = fileDir.listFiles();
            if (listFile != null) {
                for (File file : listFile) {
                    file.delete();
                }
            }
            fileDir.delete();
        }
    }

    /**
     * 创建文件夹
     * @param path
     * @return 是否成功
     */
    public static boolean createDir(String path) {
        // True when the folder was created or already is a directory; false for an empty path or
        // an existing regular file.
        boolean flag = false;
        if (!TextUtils.isEmpty(path)) {
            File fileDir = new File(path);
            if (!fileDir.exists()) {
                flag = fileDir.mkdirs();
            } else if (fileDir.isDirectory()) {
                flag = true;
            }
        }
        return flag;
    }


    /**
     * 获得指定日期的转化格式
     * @param ms
     * @return
     */
    public static String getTimeFileName(long ms, String format) {
        String strTime = "";
        try {
            SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
            Date date = new Date(ms);
            strTime = sDateFormat.format(date);
        }catch(Exception e){}
        return strTime;
    }

    /**
     * Same test as isExternalStorageWritable.
     */
    public static boolean isSDCardAvailable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getAVideoLogFolder(Context context) {
        // Gives "<external root>/<package name>/log" with no trailing slash, creating it if
        // needed.
        String folderPath = loadStorageState(context) + "log";
        makeDirectory(folderPath);
        return folderPath;
    }

    private static String loadStorageState(Context context) {
        String path = Environment.getExternalStorageDirectory().getPath();
        path += "/" + context.getPackageName() + "/";
        return path;
    }

    /**
     * True when the path exists afterwards, whether as file or folder; callers here ignore the
     * result.
     */
    private static boolean makeDirectory(String path) {
        File file = new File(path);
        boolean exist = file.exists();
        if (!exist) {
            exist = file.mkdirs();
        }
        return exist;
    }

    // 查询是否存在指定日期的log文件
    public static boolean hasAVLogFile(Context context, String dateStr) {
        // Looks for "<dateStr>.log" and creates the log folder as a side effect.
        String path = getAVideoLogFolder(context);
        File file = new File(path, dateStr + ".log");
        if (file.exists()) {
            return true;
        }
        return false;
    }

    // 获取指定日期的log文件
    public static File getAVLogFile(Context context, String dateStr) {
        String path = getAVideoLogFolder(context);
        // Only builds the File; nothing is created on disk.
        return new File(path, dateStr + ".log");
    }

    // 删除指定的log文件
    public static void deleteLogFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }


    // 删除以前的log
    public static void deletePreLogFile(Context context) {
        String path = getAVideoLogFolder(context);

        File folder = new File(path);
        File[] folderFiles = folder.listFiles();

        String today = DateUtil.getToday();
        if (folderFiles != null && folderFiles.length > 0) {
            for (File file : folderFiles) {
                // Keeps files whose names start with today's string and deletes all others.
                if (!file.getName().startsWith(today)) {
                    file.delete();
                }
            }
        }
    }

    // 删除当天的log
    public static void deleteCurLogFile(Context context) {
        String path = getAVideoLogFolder(context);

        File folder = new File(path);
        File[] folderFiles = folder.listFiles();

        String today = DateUtil.getToday();
        if (folderFiles != null && folderFiles.length > 0) {
            for (File file : folderFiles) {
                if (file.getName().startsWith(today)) {
                    file.delete();
                    // Stops after the first match, so at most one of today's files is deleted per
                    // call.
                    break;
                }
            }
        }
    }

    /**
     * LOG名 : 日期_UID_平台(android)_用户级别
     *
     * @return
     */
    public static String buildLogFileName(String date, String uid, int serviceLevel) {
        // Example: date "D", uid "42", level 0 gives "D_42_android_sys"; any nonzero level gives
        // "..._user".
        StringBuffer logName = new StringBuffer(date);
        // userid
        logName.append("_").append(uid).append("_").append("android").append("_");
        if(serviceLevel==0) {
            logName.append("sys");
        }else {
            logName.append("user");
        }
        return logName.toString();
    }

    /**
     * 查询存在且未上传的log
     *
     * @param context
     * @return
     */
    public static File getUnuploadedLog(Context context) {
        String path = getAVideoLogFolder(context);
        File folder = new File(path);
        LogUtils.w("~~~ check folder path=" + folder.getAbsolutePath());
        File[] folderFiles = folder.listFiles();
        if (folderFiles != null && folderFiles.length > 0) {
            for (File file : folderFiles) {
                // A log counts as not uploaded only by its name not starting with today; listFiles
                // order is unspecified, so which such file is returned can vary, and null means
                // none.
                if (!file.getName().startsWith(DateUtil.getToday())) {
                    return file;
                }
            }
        }
        return null;
    }

    /** External storage root with a trailing "/"; the gift downloads live under it. */
    public static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/";

    /** SDPATH + dir, created if missing. */
    public static String getFilePath(String dir) {
        String path = SDPATH + dir;
        makeDirectory(path);
        return path;
    }

    /** Copies the stream to SDPATH + dir + "/" + fileName; returns the file, or null on failure. */
    public File write2SDFromInput(String dir, String fileName, java.io.InputStream input) {
        makeDirectory(SDPATH + dir);
        File file = new File(SDPATH + dir + "/" + fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (IOException e) {
            LogUtils.w("FileUtil", LogUtils.getStackTraceString(e));
            // A partly written file can remain on disk when null is returned.
            return null;
        }
    }
}
