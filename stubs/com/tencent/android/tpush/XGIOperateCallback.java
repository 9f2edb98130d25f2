package com.tencent.android.tpush;

/** Stand-in for Tencent push's (XG) callback of an operation (the SDK cannot be had here). */
public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
