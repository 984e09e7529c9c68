/*
 * Downloads a zip archive over HTTP, saves it to external storage, unpacks it into a gif folder
 * under the app's package path and records the result per id as a GifDown through SpUtils.
 * checkFileModifie sends a conditional request with the stored Last-Modified value to decide
 * whether a download is needed. Within downFile the calls must run in order: getInputStreamFromUrl
 * creates a fresh mGifDown holding the server's Last-Modified header, downFile fills in and saves
 * the zip details, and UnZipFolder adds gifPath to that same instance and saves it again. download
 * separately fetches a URL as text.
 */
package com.zenraro.down;

import com.zenraro.DamiTVAPP;
import com.zenraro.tools.FileUtil;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.SpUtils;
import com.zenraro.tools.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HttpDownloader
{
    /**
     * Read once when the class loads; used to build the gif output directory that downFile unpacks
     * into.
     */
    private static String packagePath = DamiTVAPP.getInstance().getPackageName();

    /**
     * Returns false only when the server answers 304 to If-Modified-Since, or when an IOException
     * occurs. If no modified value is stored for the id, no request is sent and the result is
     * true, so a first download always goes ahead.
     */
    public static boolean checkFileModifie(String id, String url)
    {
        boolean isModifie = true;
        HttpURLConnection connection = null;
        try
        {
            URL myUrl = new URL(url);
            connection = (HttpURLConnection) myUrl.openConnection();
            GifDown gifDown = SpUtils.getGifDown(id);
            if (!StringUtils.isEmpty(gifDown.modified))
            {
                // The stored value is the raw Last-Modified header captured by
                // getInputStreamFromUrl, echoed back unchanged.
                connection.setRequestProperty("If-Modified-Since", "" + gifDown.modified);
                connection.connect();
                int code = connection.getResponseCode();
                LogUtils.e("down",code + "::" + gifDown.modified);
                if (code == 304)
                {
                    isModifie = false;
                }
            }
        } catch (IOException e)
        {
            isModifie = false;
            e.printStackTrace();
        } finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        return isModifie;
    }

    /**
     * Shared across calls: created in getInputStreamFromUrl, filled in downFile, then completed in
     * UnZipFolder, so a new download on this instance replaces the previous record.
     */
    private GifDown mGifDown;
    /**
     * The zip is written to folderPath/generatedFileName relative to FileUtil.SDPATH, and that
     * same path is stored as zipPath before unzipping. Nothing is saved or unzipped if
     * write2SDFromInput returns null.
     */
    public void downFile(String id, String url, int duration, String folderPath, String generatedFileName)
    {
        InputStream inputStream = null;
        try
        {
            FileUtil fileUtil = new FileUtil();
            inputStream = getInputStreamFromUrl(url);
            File resultFile = fileUtil.write2SDFromInput(folderPath, generatedFileName, inputStream);

            if (resultFile != null)
            {
                mGifDown.id = id;
                mGifDown.zipPath = FileUtil.SDPATH + folderPath + "/" + generatedFileName;
                mGifDown.url = url;
                mGifDown.duration = duration;
                SpUtils.setGifDown(id, mGifDown);
                LogUtils.e("down",mGifDown.toString());
                // Unzipping runs only after the record is saved, so a failed unzip can still
                // overwrite zipPath with an empty string for this id.
                UnZipFolder(id, resultFile.getAbsolutePath(),FileUtil.getFilePath(packagePath +"/gif/"));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                inputStream.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each entry is resolved against outPathString and skipped unless its canonical path stays
     * inside that directory. For example, an entry named "../x.gif" resolves above the base and is
     * not written. gifPath ends up as the last directory entry seen in the archive, and it is only
     * stored when the archive contains at least one directory entry.
     */
    public void UnZipFolder(String id, String zipFileString, String outPathString)
    {
        LogUtils.e("down", zipFileString + "::zipFileString::" + outPathString);
        ZipInputStream inZip = null;
        try
        {
            inZip = new ZipInputStream(new FileInputStream(zipFileString));
            ZipEntry zipEntry = null;
            String szName = "";
            File folder = null;
            File baseDir = new File(outPathString + File.separator);
            while ((zipEntry = inZip.getNextEntry()) != null)
            {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory())
                {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File dir = new File(outPathString + File.separator + szName);
                    if (!isInsideDir(baseDir, dir))
                    {
                        continue;
                    }
                    folder = dir;
                    folder.mkdirs();
                } else
                {
                    File file = new File(outPathString + File.separator + szName);
                    if (!isInsideDir(baseDir, file))
                    {
                        continue;
                    }
                    // Creating the file first and then opening a FileOutputStream truncates any
                    // existing file of the same name, so a re-download overwrites earlier frames.
                    file.createNewFile();
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try
                    {
                        int len;
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1)
                        {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally
                    {
                        out.close();
                    }
                }
            }
            if (folder != null)
            {
                if (mGifDown == null)
                {
                    mGifDown = new GifDown();
                }
                mGifDown.gifPath = folder.getAbsolutePath();
                SpUtils.setGifDown(id, mGifDown);
            }

            inZip.close();
        } catch (IOException e)
        {
            // On any IOException the stored zipPath is cleared while the other fields are kept,
            // which marks the archive as unusable for this id.
            if (mGifDown == null)
            {
                mGifDown = new GifDown();
            }
            mGifDown.zipPath = "";
            SpUtils.setGifDown(id, mGifDown);
            e.printStackTrace();
        } finally
        {
            try
            {
                if (inZip != null)
                {
                    inZip.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
     * is appended so a sibling folder with the same prefix does not count: with base "/a/gif",
     * "/a/gif2/x" fails because it does not start with "/a/gif/". The second test accepts the base
     * directory itself.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
        {
            basePath = basePath + File.separator;
        }
        return targetPath.startsWith(basePath) || (targetPath + File.separator).equals(basePath);
    }

    /**
     * On failure the connection is disconnected and the exception is rethrown. On success mGifDown
     * is replaced, and modified is null when the server sends no Last-Modified header.
     */
    public InputStream getInputStreamFromUrl(String urlStr) throws MalformedURLException, IOException
    {
        InputStream inputStream;
        URL url = new URL(urlStr);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try
        {
            inputStream = urlConnection.getInputStream();
        } catch (IOException e)
        {
            urlConnection.disconnect();
            throw e;
        }
        mGifDown = new GifDown();
        mGifDown.modified = urlConnection.getHeaderField("Last-Modified");
        return inputStream;
    }

    /**
     * Line breaks are dropped when the lines are joined, e.g. "a\nb" returns "ab". On any
     * exception the text read so far is returned, and this is an empty string if nothing was read.
     */
    public String download(String urlStr)
    {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        try
        {
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            while ((line = buffer.readLine()) != null)
            {
                sb.append(line);
            }

        } catch (Exception e)
        {

            e.printStackTrace();
        } finally
        {
            try
            {
                buffer.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
