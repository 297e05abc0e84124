/*
 * Handles an upload error for the op held by the completion handler, branching on
 * Network.checkNetWorkType. When the check returns 1, the upload is dropped: an error record is
 * saved with the current time, the FileService row is deleted, matching entries leave
 * Common.init().uploadList, the server is told the state is "failed", and a NOTIC_DONWLOAD_FRESH
 * broadcast is sent. When it returns 2 or 0, the op is cancelled and marked paused both in memory
 * and in the store, so it can be resumed. Any other result does nothing.
 */
package com.ixtato.paike.entity;

import android.content.Intent;

import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.Network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class UploadOPErrorTask implements Runnable {
    final UploadOPCompletionHandler handler;

    UploadOPErrorTask(UploadOPCompletionHandler handler) {
        this.handler = handler;
    }

    public void run() {
        // checkNetWorkType is called again in each else-if, so each branch tests a fresh reading.
        if (Network.checkNetWorkType(handler.op.context) == 1) {
            handler.op.errorInfo = new UploadErrorInfo(handler.op.uuid, "" + System.currentTimeMillis());
            handler.op.service.saveError(handler.op.errorInfo);
            handler.op.service.delete(handler.op.uuid);
            // Entries are matched by uuid against the op being dropped.
            if (Common.init().uploadList.size() > 0) {
                for (int i = 0; i < Common.init().uploadList.size(); i++) {
                    if (Common.init().uploadList.get(i).getUuid().equals(handler.op.uuid)) {
                        Common.init().uploadList.remove(i);
                    }
                }
            }
            // The request carries the uuid, user id and verify code from Common, and passes null
            // as its third argument.
            List<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("uuid", "" + handler.op.uuid));
            params.add(new BasicNameValuePair("userSeqId", Common.init().USER_ID));
            params.add(new BasicNameValuePair("verifycode", Common.init().verifycode));
            params.add(new BasicNameValuePair("state", "failed"));
            handler.op.http.VideoStateModify(handler.op.context, params, null);
            Intent intent = new Intent();
            intent.setAction("NOTIC_DONWLOAD_FRESH");
            handler.op.context.sendBroadcast(intent);
        } else if (Network.checkNetWorkType(handler.op.context) == 2) {
            handler.op.cancelUpload();
            handler.op.service.update(handler.op.uuid, Common.uploadPause, Common.formSuccess);
            handler.op.uploadState = Common.uploadPause;
        } else if (Network.checkNetWorkType(handler.op.context) == 0) {
            handler.op.cancelUpload();
            handler.op.uploadState = Common.uploadPause;
            handler.op.service.update(handler.op.uuid, Common.uploadPause, Common.formSuccess);
        }
    }
}
