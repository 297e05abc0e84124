package com.ixtato.paike.entity;

import android.content.Intent;
import android.util.Log;

import com.ixtato.paike.service.Common;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.utils.AsyncRun;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Completion of one UploadOP put. The progress display is reset, then the result is handled on the UI
 * thread: a success is recorded and reported to the server, a cancel is left to whoever cancelled, a
 * network or server failure goes to UploadOPFailureTask and any other error to UploadOPErrorTask.
 */
class UploadOPCompletionHandler implements UpCompletionHandler {
	final UploadOP op;
	private final long startTime;

	UploadOPCompletionHandler(UploadOP op, long startTime) {
		this.op = op;
		this.startTime = startTime;
	}

	@Override
	public void complete(String key, ResponseInfo info, JSONObject res) {
		Log.i("paike", "upload " + op.uuid + " done in " + (System.currentTimeMillis() - startTime) + " ms: " + info);
		AsyncRun.run(new UploadOPResetTask(this));
		if (info.isOK()) {
			AsyncRun.run(new Runnable() {
				public void run() {
					op.uploadState = Common.uploadSuccess;
					op.service.update(op.uuid, Common.uploadSuccess, Common.formSuccess);
					List<NameValuePair> params = new ArrayList();
					params.add(new BasicNameValuePair("uuid", "" + op.uuid));
					params.add(new BasicNameValuePair("userSeqId", Common.init().USER_ID));
					params.add(new BasicNameValuePair("verifycode", Common.init().verifycode));
					params.add(new BasicNameValuePair("state", "success"));
					op.http.VideoStateModify(op.context, params, null);
					Intent intent = new Intent();
					intent.setAction("NOTIC_DONWLOAD_FRESH");
					op.context.sendBroadcast(intent);
				}
			});
		} else if (info.isCancelled()) {
			return;
		} else if (info.isNetworkBroken() || info.isServerError()) {
			AsyncRun.run(new UploadOPFailureTask(this));
		} else {
			AsyncRun.run(new UploadOPErrorTask(this));
		}
	}
}
