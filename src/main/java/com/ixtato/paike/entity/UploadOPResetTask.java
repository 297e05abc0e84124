package com.ixtato.paike.entity;

import com.ixtato.paike.util.Tools;

// Resets the main progress bar and the total size label of the upload.
class UploadOPResetTask implements Runnable {
    final UploadOPCompletionHandler handler;

    UploadOPResetTask(UploadOPCompletionHandler handler) {
        this.handler = handler;
    }

    /**
     * Touches views, so it must run on the UI thread. The total is read from the file's current
     * length.
     */
    public void run() {
        handler.op.upload_progress.setProgress(0);
        handler.op.tv_upload_total.setText("/" + Tools.formatSize(handler.op.uploadFile.length()));
    }
}
