package com.tencent.upload.task;

// Stand-in for the cloud upload SDK's ITask: the states an upload task goes through.
public interface ITask {
	enum TaskState { WAITING, CONNECTING, SENDING, PAUSE, SUCCEED, FAILED, CANCEL }
}
