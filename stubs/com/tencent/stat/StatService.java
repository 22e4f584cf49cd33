package com.tencent.stat;

// Stand-in for the analytics SDK's StatService: there is no analytics service here, so events are
// dropped and feedback is answered as accepted.

import android.content.Context;

import java.util.Properties;

public class StatService {

	public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
	}

	public static void commitEvents(Context context, int maxNumber) {
	}

	public static void postFeedBackFiles(Context context, String content, String filePath,
			StatFBDispatchCallback callback) {
		callback.onFBDispatch("{\"code\":0,\"msg\":\"ok\"}");
	}
}
