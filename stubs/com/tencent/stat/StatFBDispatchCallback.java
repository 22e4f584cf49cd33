package com.tencent.stat;

// Stand-in for the analytics SDK's feedback callback: receives the service's JSON reply.
public interface StatFBDispatchCallback {
	void onFBDispatch(String ret);
}
