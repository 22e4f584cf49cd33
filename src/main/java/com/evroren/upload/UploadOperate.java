/*
 * Uploads local files to a cloud bucket through an upload manager from UploadConfig, and can
 * start, pause or cancel them by local file path. asyncUploadFile builds a FileUploadTask, signs
 * it with the saved sign and submits it. It stores the manager's task id under the path in a
 * private SharedPreferences file. The task listener removes that entry on success or cancel and
 * passes each event to the caller's IUploadCallBack on the main thread. cancel and pause first try
 * the stored id; if the manager returns false, they build a new task for the same source and
 * destination and try that task's id. All manager calls go through
 * upload/pause/resume/cancel(int), which return false when UploadConfig supplies no manager.
 */
package com.evroren.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.evroren.www.util.log.LogUtils;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileUploadTask;

import java.util.Map;

/**
 * 腾讯云上传
 */
public class UploadOperate {

    protected final String TAG = "UploadOperate";

    protected Context mContext;//应用上下文
    /**
     * Upload events are posted through this handler so that IUploadCallBack methods run on the
     * main thread.
     */
    protected Handler mMainHandler;//主线程处理

    protected IUploadCallBack iUploadListener = null;//上传回调

    //本地分享任务Id的SharePreferences存储名称
    protected String localShareTAG = "UPLOAD_TASK_MSG";

    //上传配置
    protected int mPageSize = 5;//(查询最多的)分页大小
    protected int mListPattern = 0;//list命令后,文件、文件夹显示方式
    protected int mMaxConcurrent = 3;//最大并发
    protected boolean mOrder = false;//上传后是否排序
    protected boolean mEnbaleHttpRange = true;//是否允许Range上传，默认允许
    protected boolean mEnbaleCleanDwCache = false;//开启请求成功Cdn刷新
    protected boolean mEnableHttpKeepAlive = true;//开启HttpKeepAlive

    public UploadOperate(Context context) {
        mContext = context;
        // Bound to the main looper explicitly, so the object can be constructed on any thread.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 取消某个指定任务
     *
     * @param mContext     上下文
     * @param fPath        本地路径
     * @param destFilePath 腾讯云路径
     */
    public boolean cancel(Context mContext, String fPath, String destFilePath) {
        // With no stored entry, getTaskId yields -1 and that value is still passed to the manager;
        // only a true result skips the task rebuild below.
        boolean isResult = cancel(getTaskId(mContext, fPath));

        if (isResult) {
            //清除任务栈ID
            removeTaskId(mContext, fPath);
        } else {
            //进行存储桶操作,获取任务对象进行任务取消
            IUploadTaskListener iTaskLis = new IUploadTaskListener() {
                @Override
                public void onUploadSucceed(FileInfo result) {
                }

                @Override
                public void onUploadFailed(int errorCode, String errorMsg) {
                }

                @Override
                public void onUploadProgress(long totalSize, long recvDataSize) {
                }

                @Override
                public void onUploadStateChange(ITask.TaskState state) {
                }
            };

            // The empty bizAttr matches what asyncUploadFile uses, so the task is built from the
            // same parameters as at upload time.
            FileUploadTask fTask = getFileUploadTask(fPath, destFilePath, "", iTaskLis);
            if (fTask != null) {
                // Signed the same way as in asyncUploadFile before its id is read.
                fTask.setAuth(UploadConfig.getInstance().getSaveSign(mContext));
                isResult = cancel(fTask.getTaskId());
                // The stored entry is dropped only after a cancel call returns true; on failure
                // the path keeps its id.
                if (isResult) {
                    //清除任务栈ID
                    removeTaskId(mContext, fPath);
                }
            }
        }
        return isResult;
    }

    /**
     * 暂停某个指定任务
     *
     * @param mContext     上下文
     * @param fPath        本地路径
     * @param destFilePath 腾讯云路径
     */
    public boolean pause(Context mContext, String fPath, String destFilePath) {
        // Pausing never removes the stored id, so a later pause or cancel for the same path can
        // still look it up.
        boolean isResult = pause(getTaskId(mContext, fPath));

        if (!isResult) {
            //进行存储桶操作,获取任务对象进行任务暂停
            IUploadTaskListener iTaskLis = new IUploadTaskListener() {
                @Override
                public void onUploadSucceed(FileInfo result) {

                }

                @Override
                public void onUploadFailed(int errorCode, String errorMsg) {

                }

                @Override
                public void onUploadProgress(long totalSize, long recvDataSize) {

                }

                @Override
                public void onUploadStateChange(ITask.TaskState state) {

                }
            };

            FileUploadTask fTask = getFileUploadTask(fPath, destFilePath, "", iTaskLis);
            if (fTask != null) {
                fTask.setAuth(UploadConfig.getInstance().getSaveSign(mContext));
                isResult = pause(fTask.getTaskId());
            }
        }

        return isResult;
    }

    /**
     * 异步上传文件
     *
     * @param fPath        本地路径
     * @param destFilePath 腾讯云路径
     * @return boolean 上传结果(是否执行方法开始工作)
     */
    public boolean asyncUploadFile(final String fPath, String destFilePath, final IUploadCallBack listener) {
        // Stays false when getFileUploadTask returns null, and in that case no listener event
        // follows.
        boolean isResult = false;
        boolean isOpType;//true为上传，false为恢复

        // This is a single field that each call replaces. The posted runnables below report to
        // this call's own listener, so a task started earlier still reaches its caller.
        iUploadListener = listener;

        //获取任务id
        int taskId = getTaskId(mContext, fPath);
        if (taskId == -1) {
            isOpType = true;
        } else {
            isOpType = false;
        }

        isOpType = true;

        //上传任务监听
        IUploadTaskListener iTaskLis = new IUploadTaskListener() {

            // The stored id is removed before the result is posted, so the entry is already gone
            // when the caller's callback runs.
            @Override
            public void onUploadSucceed(final FileInfo result) {
                LogUtils.INSTANCE.e(TAG, "上传成功回调", new Object[0]);
                removeTaskId(mContext, fPath);

                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadSucceed(result);
                    }
                });
            }

            @Override
            public void onUploadProgress(final long totalSize, final long recvDataSize) {
                // Each progress event posts its own runnable, with the sizes passed through
                // unchanged.
                LogUtils.INSTANCE.e(TAG, "上传进度回调：" + totalSize + "  ,  " + recvDataSize, new Object[0]);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadProgress(totalSize, recvDataSize);
                    }
                });
            }

            @Override
            public void onUploadFailed(final int errorCode, final String errorMsg) {
                // A failure leaves the stored id in place, so pause and cancel can still find the
                // task by path.
                LogUtils.INSTANCE.e(TAG, "上传失败回调", new Object[0]);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadFailed(errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onUploadStateChange(final ITask.TaskState state) {
                LogUtils.INSTANCE.e(TAG, "上传任务状态变化回调 ： " + state.name(), new Object[0]);
                // Only CANCEL and SUCCEED clear the entry. A success can clear it twice (here and
                // in onUploadSucceed), and removing a key that is already absent has no effect in
                // SharedPreferences.
                if (state == ITask.TaskState.CANCEL || state == ITask.TaskState.SUCCEED) {
                    removeTaskId(mContext, fPath);
                }

                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadStateChange(state);
                    }
                });
            }
        };

        // Source and destination are taken as given; the bucket is fixed inside getFileUploadTask.
        FileUploadTask fTask = getFileUploadTask(fPath, destFilePath, "", iTaskLis);
        if (fTask != null) {
            fTask.setAuth(UploadConfig.getInstance().getSaveSign(mContext));
            if (isOpType) {
                isResult = upload(fTask);
                // The id is recorded only when the manager accepts the task; putInt keyed by fPath
                // replaces any id stored earlier for the same path.
                if (isResult) {
                    int taskId_ = fTask.getTaskId();
                    LogUtils.INSTANCE.e(TAG, "获取ID：" + taskId_, new Object[0]);
                    addTaskId(mContext, fPath, taskId_);
                }
            } else {
                isResult = resume(fTask.getTaskId());
            }
        }
        LogUtils.INSTANCE.e(TAG, "调用结果：" + isResult + ",调用类型：" + (isOpType ? "上传" : "恢复"), new Object[0]);
        return isResult;
    }

    /**
     * 获取上传任务对象
     *
     * @param srcFilePath 来源路径(绝对路径)
     * @param destFile    目的文件路径(绝对路径)
     * @param bizAttr     文件属性
     * @param listener    任务回调接口
     * @return 上传任务对象，创建失败时为null
     */
    protected FileUploadTask getFileUploadTask(String srcFilePath, String destFile, String bizAttr,
                                               IUploadTaskListener listener) {
        // Inputs are logged before the task is built, so a failed construction can be traced to
        // its paths.
        printFileUploadTask(srcFilePath, destFile, bizAttr);
        FileUploadTask fTask = null;

        // Any constructor exception is caught and logged, and null is returned; each caller in
        // this class checks for null before use.
        try {
            //这里使用UploadConfig.BUCKET进行上传
            fTask = new FileUploadTask(UploadConfig.BUCKET, srcFilePath, destFile, bizAttr, listener);
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "初始化 FileUploadTask 出错：" + e.getMessage(), new Object[0]);
        }
        return fTask;
    }

    /**
     * 获取上传管理面板对象
     *
     * @return (UploadManager)
     */
    protected UploadManager getUploadManager() {
        // May be null; every wrapper below checks for that and returns false instead of throwing.
        return UploadConfig.getInstance().getUploadManager();
    }

    /**
     * Upload file.
     *
     * @param task the task
     */
    protected boolean upload(FileUploadTask task) {
        boolean isResult = false;
        UploadManager uManager = getUploadManager();
        // With no manager the task is not submitted and false is returned.
        if (uManager == null) {
            LogUtils.INSTANCE.e(TAG, "上传任务：上传管理对象为null", new Object[0]);
        } else {
            LogUtils.INSTANCE.e(TAG, "调用upload方法--上传任务id：" + task.getTaskId(), new Object[0]);
            isResult = uManager.upload(task);
        }
        return isResult;
    }

    /**
     * 暂停指定的上传任务
     *
     * @param taskId 暂停任务栈id
     * @return boolean 是否请求成功
     */
    protected boolean pause(int taskId) {
        // Returns the manager's own answer for this id, or false when there is no manager.
        boolean isResult = false;
        UploadManager uManager = getUploadManager();
        if (uManager == null) {
            LogUtils.INSTANCE.e(TAG, "暂停指定的上传任务：上传管理对象为null", new Object[0]);
        } else {
            LogUtils.INSTANCE.e(TAG, "暂停指定的上传任务：" + taskId, new Object[0]);
            isResult = uManager.pause(taskId);
        }
        return isResult;
    }

    /**
     * 恢复指定的上传任务
     *
     * @param taskId 恢复任务栈id
     * @return boolean 是否请求成功
     */
    protected boolean resume(int taskId) {
        // Same null-manager handling as pause(int); the manager decides whether the id can be
        // resumed.
        boolean isResult = false;
        UploadManager uManager = getUploadManager();
        if (uManager == null) {
            LogUtils.INSTANCE.e(TAG, "恢复指定的上传任务：上传管理对象为null", new Object[0]);
        } else {
            LogUtils.INSTANCE.e(TAG, "恢复指定的上传任务：" + taskId, new Object[0]);
            isResult = uManager.resume(taskId);
        }
        return isResult;
    }

    /**
     * 取消指定的上传任务
     *
     * @param taskId 取消任务栈id
     * @return boolean 是否请求成功
     */
    protected boolean cancel(int taskId) {
        // Same null-manager handling as pause(int); cancel(Context, ...) uses the boolean to
        // decide whether to clear the stored id.
        boolean isResult = false;
        UploadManager uManager = getUploadManager();
        if (uManager == null) {
            LogUtils.INSTANCE.e(TAG, "取消指定的上传任务：上传管理对象为null", new Object[0]);
        } else {
            LogUtils.INSTANCE.e(TAG, "取消指定的上传任务：" + taskId, new Object[0]);
            isResult = uManager.cancel(taskId);
        }
        return isResult;
    }

    /**
     * 获取某个指定任务的栈id
     *
     * @param mContext 上下文
     * @param fPath    任务路径 (本地路径)
     * @return int 任务id
     */
    protected int getTaskId(Context mContext, String fPath) {
        // -1 marks "no stored task". It is also returned when the read throws, for example a
        // ClassCastException if the key holds a non-int value.
        int taskId = -1;
        LogUtils.INSTANCE.e(TAG, "获取某个任务(本地路径)：" + fPath, new Object[0]);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(localShareTAG, Context.MODE_PRIVATE);
        try {
            taskId = sharedPreferences.getInt(fPath, -1);
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "获取任务栈Id出错", new Object[0]);
        }
        return taskId;
    }

    /**
     * 清除某个指定任务的栈id
     *
     * @param mContext 上下文
     * @param fPath    任务路径 (本地路径)
     */
    protected void removeTaskId(Context mContext, String fPath) {
        // The whole preference file is logged before and after the change, so each edit shows up
        // as a diff in the log.
        printSharePreferencesAll(mContext, true);
        LogUtils.INSTANCE.e(TAG, "清除某个任务(本地路径)：" + fPath, new Object[0]);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(localShareTAG, Context.MODE_PRIVATE);
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(fPath);
            // commit writes synchronously on the calling thread; any exception is only logged.
            editor.commit();
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "清除某个任务id出错", new Object[0]);
        }

        printSharePreferencesAll(mContext, false);
    }

    /**
     * 添加某个指定任务栈ID
     *
     * @param mContext 上下文
     * @param fPath    任务路径 (本地路径)
     * @param taskId   任务ID
     */
    protected void addTaskId(Context mContext, String fPath, int taskId) {
        //打印全部任务ID
        printSharePreferencesAll(mContext, true);
        LogUtils.INSTANCE.e(TAG, "添加某个任务id：" + taskId + ",本地路径：" + fPath, new Object[0]);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(localShareTAG, Context.MODE_PRIVATE);
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The local path is the key, so one path can hold only one task id at a time.
            editor.putInt(fPath, taskId);
            editor.commit();
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "添加某个任务id出错", new Object[0]);
        }

        printSharePreferencesAll(mContext, false);
    }

    /**
     * 打印分享任务集合全部信息
     */
    protected void printSharePreferencesAll(Context mContext, boolean isBefore) {
        // Everything is built into one string so the dump appears as a single log entry.
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(isBefore ? "操作前" : "操作后");
        sBuilder.append("\n===================================");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(localShareTAG, Context.MODE_PRIVATE);

        try {
            Map<String, ?> sMap = sharedPreferences.getAll();
            // One line per stored path with its task id; an empty file logs only the header and
            // separators.
            for (String key : sMap.keySet()) {
                sBuilder.append("\nkey -- " + key + ",value -- " + sMap.get(key));
            }
        } catch (Exception e) {
            sBuilder.append("出现异常：" + e.getMessage());
        }

        sBuilder.append("\n===================================");
        LogUtils.INSTANCE.e(TAG, sBuilder.toString(), new Object[0]);
    }

    protected void printFileUploadTask(String srcFilePath, String destFile, String bizAttr) {

        // Labels are joined directly to the values with no separator, for example "\n
        // srcFilePath/sdcard/a.jpg".
        String srcText = "\n srcFilePath" + srcFilePath;
        String destText = "\n destFilePath" + destFile;
        String bizText = "\n bizAttr" + bizAttr;

        LogUtils.INSTANCE.e(TAG, srcText + destText + bizText, new Object[0]);

    }

}
