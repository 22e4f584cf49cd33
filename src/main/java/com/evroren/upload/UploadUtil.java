/*
 * Uploads a list of local files one after another through UploadOperate and collects a viewing URL
 * for each file. startUpload resets state and starts at index 0. Each success, or a missing file,
 * sends a message to mHandler, which advances uIndex and starts the next file. After the last file
 * it passes the collected URLs to IUploadOperateCallBack. Progress and failures are reported with
 * the current index; a failure other than the special code sends no message, so the chain stops
 * there. cancel and pause delegate to UploadOperate, rebuilding each destination path from the
 * file name.
 */
package com.evroren.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evroren.www.R;
import com.evroren.www.util.log.LogUtils;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Upload Util
 */
public class UploadUtil {
    private final String TAG = "UploadUtil";

    private Context mContext;
    private UploadOperate uOperate;

    /**
     * Index into shareList of the file being uploaded; it is advanced only by mHandler.
     */
    private int uIndex;
    private List<String> shareList;
    /**
     * Filled in upload order with one URL per file counted as uploaded; files skipped as missing
     * add nothing.
     */
    private List<String> shareUrlList = new ArrayList<>();//上传成功后，url访问列表

    private IUploadOperateCallBack iUOperateCallBack = null;

    private static final String VIDEO_Play_URL = "http://share.app.example/video-h5.jsp?url=";
    private static final String JPG_Play_URL = "";
    /**
     * The destination is this prefix plus the bare file name, so two local files with the same
     * name map to the same remote path.
     */
    private static final String CLOUD_PATH = "/";

    private static final String accessUrl_PATH = "http://files.storage.example/bucket/live/";
    /**
     * Set for each file in uploadFile and read by that file's success callbacks.
     */
    private String accessUrl = "";

    /**
     * mHandler handles only UPLOAD_Success and UPLOAD_Next, and both advance to the next file.
     */
    public static final int UPLOAD_Success = 1;
    public static final int UPLOAD_Failure = 2;
    public static final int UPLOAD_Progress = 3;
    public static final int UPLOAD_All_OK = 4;
    public static final int UPLOAD_Next = 5;

    public UploadUtil(Context context) {
        this.mContext = context;
        uOperate = new UploadOperate(mContext);
        // Initialised for each UploadUtil, before any upload can be started through it.
        UploadConfig.getInstance().init(mContext);
    }

    public void setIUploadOperateCallBack(IUploadOperateCallBack callBack) {
        iUOperateCallBack = callBack;
    }

    /**
     * 启动上传任务
     *
     * @param list
     */
    public void startUpload(List<String> list) {
        shareList = list;
        shareUrlList.clear();
        // A null or empty list starts nothing and triggers no callback, though the URL list is
        // still cleared.
        if (shareList != null && shareList.size() > 0) {
            uIndex = 0;
            uploadFile(shareList.get(uIndex));
        }
    }

    /**
     * 上传文件
     *
     * @param fPath 文件路径
     */
    public void uploadFile(String fPath) {
        File file = new File(fPath);
        if (!file.exists()) {
            //确保文件存在
            Toast.makeText(mContext, file.getName() + mContext.getString(R.string.fileNotExist), Toast.LENGTH_SHORT).show();
            // Advancing through the handler, rather than calling uploadFile directly, keeps the
            // same step-by-step path as a successful upload.
            mHandler.sendEmptyMessage(UPLOAD_Next);
        } else {
            final boolean isVideo;
            // Takes the text after the last dot and lowercases it, so "clip.MP4" gives "mp4" and
            // counts as video. With no dot, lastIndexOf gives -1 and the whole path is compared,
            // so the file is not a video.
            String expandedName = fPath.substring(fPath.lastIndexOf(".") + 1).toLowerCase();
            switch (expandedName) {
                case "mp4":
                    isVideo = true;
                    break;
                default:
                    isVideo = false;
                    break;
            }

            if (isVideo) {
                //拼接视频观看地址
                accessUrl = VIDEO_Play_URL +  file.getName();
            } else {
                //拼接图片观看地址
                accessUrl = accessUrl_PATH + file.getName();
            }

            // For example "/sdcard/DCIM/a.jpg" becomes "/a.jpg".
            String destFilePath = CLOUD_PATH + file.getName();
            LogUtils.INSTANCE.i(TAG, "uploadFile:" + fPath + " destFilePath:" + destFilePath);
            uOperate.asyncUploadFile(fPath, destFilePath, new IUploadCallBack() {
                @Override
                public void onUploadSucceed(FileInfo result) {
                    LogUtils.INSTANCE.i(TAG, "onUploadSucceed url:" + result.url);
                    shareUrlList.add(accessUrl);
                    mHandler.sendEmptyMessage(UPLOAD_Success);
                }

                @Override
                public void onUploadStateChange(ITask.TaskState state) {
                    LogUtils.INSTANCE.i(TAG, "onUploadStateChange");
                }

                @Override
                public void onUploadProgress(long totalSize, long recvDataSize) {
                    // Multiplies before dividing so integer division keeps the percentage: 250 of
                    // 1000 bytes gives 25000 / 1000 = 25.
                    int progress = (int) ((recvDataSize * 100) / totalSize);
                    if (iUOperateCallBack != null){
                        iUOperateCallBack.onUploadProgress(uIndex, progress);
                    }
                }

                @Override
                public void onUploadFailed(int errorCode, String errorMsg) {
                    LogUtils.INSTANCE.i(TAG, "onUploadFailed errorCode:" + errorCode + " errorMsg:" + errorMsg);
                    //错误码-4018按上传成功处理，继续下一个
                    if (errorCode == -4018) {
                        shareUrlList.add(accessUrl);
                        mHandler.sendEmptyMessage(UPLOAD_Success);
                    } else if (iUOperateCallBack != null) {
                        iUOperateCallBack.onUploadFailed(uIndex, errorCode, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates
     * UploadUtil, so that thread must have a Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_Success:
                case UPLOAD_Next:
                    uIndex++;
                    LogUtils.INSTANCE.i(TAG, "UPLOAD_Success " + uIndex + " shareList.size:" + shareList.size());
                    // Once the index passes the last entry, the callback receives only the URLs
                    // gathered for uploaded files.
                    if (uIndex < shareList.size()) {
                        uploadFile(shareList.get(uIndex));
                    } else {
                        if (iUOperateCallBack != null){
                            iUOperateCallBack.onUploadSucceed(shareUrlList);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 根据传入的任务id和文件绝对路径的集合，取消正在上传的任务
     *
     * @param taskNo  任务id
     * @param uList   文件绝对路径的集合
     */
    public void cancel(int taskNo, List<String> uList) {
        try {
            // taskNo is used only in this log line.
            LogUtils.INSTANCE.e(TAG, "移除的任务栈id：" + taskNo + ",上传资源索引：" + uIndex);

            int count = uList.size();
            // Each path is cancelled separately; an exception stops the loop and is only logged,
            // so any remaining paths are not cancelled.
            for (int i = 0; i < count; i++) {
                String fPath = uList.get(i);
                File file = new File(fPath);
                String destFilePath = CLOUD_PATH + file.getName();

                boolean isCancelResult = uOperate.cancel(mContext, fPath, destFilePath);
                LogUtils.INSTANCE.e(TAG, "上传资源：" + fPath + " , 取消结果：" + isCancelResult);
            }
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, e.getMessage());
        }
    }

    /**
     * 根据传入的任务id，暂停当前正在上传的任务
     *
     * @param taskNo  任务id
     * @param uList   文件绝对路径的集合
     */
    public void pause(int taskNo, List<String> uList) {
        try {
            LogUtils.INSTANCE.e(TAG, "暂停的任务栈id：" + taskNo + ",上传资源索引：" + uIndex);

            // The file to pause comes from the list given to startUpload at uIndex, not from
            // uList.
            String fPath = shareList.get(uIndex);
            File file = new File(fPath);
            String destFilePath = CLOUD_PATH + file.getName();

            uOperate.pause(mContext, fPath, destFilePath);
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, e.getMessage());
        }
    }

}
