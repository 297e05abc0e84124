/*
 * Handles an upload failure for the op held by the completion handler, branching on
 * Network.checkNetWorkType. When the check returns 1 and Common.isAppFinish is set, the upload is
 * only paused. Otherwise it is dropped: the server is first told the state is "failed", then the
 * FileService row is deleted, matching entries are removed from Common.init().uploadList, and a
 * NOTIC_DONWLOAD_FRESH broadcast is sent. When the check returns 2 or 0, the op is cancelled and
 * stored as paused with form state success. Any other result does nothing.
 */
package com.ixtato.paike.entity;

import android.content.Intent;

import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.Network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class UploadOPFailureTask implements Runnable {
    final UploadOPCompletionHandler handler;

    UploadOPFailureTask(UploadOPCompletionHandler handler) {
        this.handler = handler;
    }

    public void run() {
        if (Network.checkNetWorkType(handler.op.context) == 1) {
            // While the app is finishing, the failure is treated as a pause, keeping the row so
            // the upload can resume later. The return skips the failed report and the deletion
            // below.
            if (Common.isAppFinish) {
                handler.op.cancelUpload();
                handler.op.uploadState = Common.uploadPause;
                handler.op.service.update(handler.op.uuid, Common.uploadPause, Common.formSuccess);
                return;
            }
            // The state report is sent before the local row is deleted. This task builds the
            // parameters with the same four fields as the error task.
            List<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("uuid", "" + handler.op.uuid));
            params.add(new BasicNameValuePair("userSeqId", Common.init().USER_ID));
            params.add(new BasicNameValuePair("verifycode", Common.init().verifycode));
            params.add(new BasicNameValuePair("state", "failed"));
            handler.op.http.VideoStateModify(handler.op.context, params, null);
            // An UploadErrorInfo is assigned to the op here but is not passed to saveError in this
            // task.
            handler.op.errorInfo = new UploadErrorInfo(handler.op.uuid, "" + System.currentTimeMillis());
            handler.op.service.delete(handler.op.uuid);
            if (Common.init().uploadList.size() > 0) {
                for (int i = 0; i < Common.init().uploadList.size(); i++) {
                    if (Common.init().uploadList.get(i).getUuid().equals(handler.op.uuid)) {
                        Common.init().uploadList.remove(i);
                    }
                }
            }
            Intent intent = new Intent();
            intent.setAction("NOTIC_DONWLOAD_FRESH");
            handler.op.context.sendBroadcast(intent);
        } else if (Network.checkNetWorkType(handler.op.context) == 2) {
            handler.op.cancelUpload();
            handler.op.uploadState = Common.uploadPause;
            handler.op.service.update(handler.op.uuid, Common.uploadPause, Common.formSuccess);
        } else if (Network.checkNetWorkType(handler.op.context) == 0) {
            handler.op.cancelUpload();
            handler.op.uploadState = Common.uploadPause;
            handler.op.service.update(handler.op.uuid, Common.uploadPause, Common.formSuccess);
        }
    }
}
