/*
 * Downloads the files listed in an ARSourseDetail one at a time into a cache folder named after
 * the group and sub ids, then writes the detail as JSON to xmlData.txt there. Callers get an
 * instance from getArResourseDownload, call setDownloadDetail and then startDownload. download()
 * walks currentIndex through the resource list, skipping files that already exist or that resolve
 * outside the folder, and starts one asynchronous Xutils download. The callback then advances the
 * index and calls download() again.
 */
package com.cynolor.kquestions.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.ARSourseDetail;
import com.cynolor.kquestions.entity.RequestResult;
import com.cynolor.kquestions.listener.ARDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class ARResourseDownload {

    private ARDownloadListener arDownloadListener;
    ARSourseDetail detail = null;
    String TAG = ARResourseDownload.class.getName();
    /**
     * Index of the next resource to handle; startDownload resets it to 0, and each skip or
     * finished download advances it.
     */
    private int currentIndex = 0;
    /**
     * Instances keyed by "groupId_subId_", e.g. group 3, sub 12 gives "3_12_"; entries are never
     * removed.
     */
    private static final Map<String, ARResourseDownload> arDownloaderMap = new HashMap<>();
    private static ARResourseDownload arResourseDownload;
    private int groupId;
    private int subId;

    public ARResourseDownload(int groupId, int subId) {
        this.groupId = groupId;
        this.subId = subId;
    }

    /**
     * Repeated calls with the same ids return the same object, so its detail, listener and index
     * are shared by those callers.
     */
    public static ARResourseDownload getArResourseDownload(int groupId, int subId) {
        StringBuilder key = new StringBuilder();
        key.append(groupId)
                .append("_")
                .append(subId)
                .append("_");
        ARResourseDownload arResourseDownload = arDownloaderMap.get(key.toString());
        if (arResourseDownload == null) {
            arResourseDownload = new ARResourseDownload(groupId, subId);
            arDownloaderMap.put(key.toString(), arResourseDownload);
        }
        arResourseDownload.groupId = groupId;
        arResourseDownload.subId = subId;
        return arResourseDownload;
    }

    public void setDownloadDetail(ARSourseDetail detail) {
        this.detail = detail;
    }

    public void startDownload(ARDownloadListener listener) {
        arDownloadListener = listener;
        currentIndex = 0;
        download();
    }

    private void download() {
        // A missing or empty detail ends here without calling the listener.
        if (detail == null || detail.getResources().size() == 0) {
            return;
        }
        // Every resource has been handled: onSuccess fires before the JSON is written.
        if (currentIndex == detail.getResources().size()) {
            arDownloadListener.onSuccess();
            //将源文件写入本地
            Gson gson = new Gson();
            String json = gson.toJson(detail);
            writeTxtToFile(json, true);
            return;
        }

        ARSourseDetail.ResourcesBean resource = detail.getResources().get(currentIndex);
        String file = getDownloadFileName(resource);
        // Existing files are skipped, so after a restart only the missing ones are fetched.
        if (checkFileExists(file)) {
            currentIndex++;
            download();
        } else if (!isInsideDownloadFolder(file)) {
            Log.e(TAG, "文件路径无效-" + file);
            currentIndex++;
            download();
        } else {
            Log.e(TAG, "需要下载-" + file);
            resource.getMsrfilecode();
            // The remote folder joins the resource's own ids with no separator, e.g. 1 and 23 give
            // "123/"; the local target below uses this instance's ids.
            String folderName = "" + resource.getGroupId() + resource.getSubId() + "/";
            String fileUrl = ConURL.AR_DOWNLOAD_URL + folderName + resource.getFilnamea() + "." + resource.getFileType();
            // Returns at once; the chain continues only from downLoadCallBack.
            Xutils.getInstance().downLoadFile(fileUrl, null, downLoadCallBack, KQApplication.getInstance().createFile("" + groupId + subId).getAbsolutePath() + "/");
        }

    }

    private Xutils.XDownLoadCallBack downLoadCallBack = new Xutils.XDownLoadCallBack() {
        @Override
        public boolean onResponse(String result) {
            return false;
        }

        @Override
        public void onResponse(File result) {
            if (currentIndex < detail.getResources().size()) {
                currentIndex++;
                download();
            }
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {

        }

        // The index is not advanced, so the chain stops at this file until startDownload is called
        // again.
        @Override
        public void onError(RequestResult resultJson) {
            arDownloadListener.onError();
        }
    };

    /**
     * True only if every resource's file exists; it stops at the first missing one and returns
     * true for an empty list. setDownloadDetail must have been called first.
     */
    public boolean checkDownloadSuccess() {
        boolean result = true;
        for (ARSourseDetail.ResourcesBean resource : detail.getResources()) {
            String fiel = getDownloadFileName(resource);
            result = checkFileExists(fiel);
            if (!result) {
                return result;
            }
        }
        return result;
    }

    public String getDownloadFile() {
        return KQApplication.getInstance().cacheDir.getAbsolutePath() + "/" + groupId + subId + "/";
    }

    public String getDownloadFileName(ARSourseDetail.ResourcesBean resource) {
        return KQApplication.getInstance().cacheDir.getAbsolutePath() + "/" + groupId + subId + "/" + resource.getFilnamea() + "." + resource.getFileType();
    }

    /**
     * Canonical paths resolve "..", and the appended separator keeps a sibling such as
     * <cacheDir>/1234 from matching <cacheDir>/123. An IOException counts as outside.
     */
    private boolean isInsideDownloadFolder(String path) {
        try {
            String base = new File(getDownloadFile()).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean checkFileExists(String fiel) {
        return Utils.checkFileExists(fiel);
    }

    /**
     * Recursive sum of file lengths; on a path that cannot be listed, listFiles returns null, and
     * the exception is caught, so the result is 0.
     */
    public long getFolderSize(String filePath) {
        File file = new File(filePath);
        long size = 0;
        try {
            File[] fileList = file.listFiles();

            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i].getAbsolutePath());
                } else {
                    size = size + fileList[i].length();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * Whatever append is, the file ends up holding only this string plus CRLF: makeFilePath, the
     * delete and the FileOutputStream below each leave it empty, so the seek goes to offset 0.
     */
    public void writeTxtToFile(String strcontent, boolean append) {
        String strFilePath = makeFilePath(getDownloadFile(), "xmlData.txt").getAbsolutePath();
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        File file;
        RandomAccessFile raf;
        try {
            file = new File(strFilePath);
            file.delete();
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            raf = new RandomAccessFile(file, "rwd");
            new FileOutputStream(file).close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
            return;
        }
        try {
            if (append) {
                raf.seek(file.length());
                raf.write(strContent.getBytes());
                raf.close();
            } else {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(strContent.getBytes());
                    out.flush();
                    out.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 生成文件
     */
    public File makeFilePath(String filePath, String fileName) {
        // Deletes any file at filePath + fileName and creates it empty, so filePath needs a
        // trailing separator. Errors are only printed, and the File is returned anyway.
        File file = null;
        try {
            file = new File(filePath + fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

}
