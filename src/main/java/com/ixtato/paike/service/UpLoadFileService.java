/*
 * Runs one video upload as a foreground service. Each start intent's extras are copied into fields
 * and saved as an UpLoadEntiy record, a progress notification is posted, and the first start hands
 * the file to the upload SDK's UploadManager, aimed at Common.SERVER. Progress updates the
 * notification and is re-sent as a local UPLOAD_ACTION broadcast. On completion, a successful
 * "noJoinActivity" upload ends at once, and every other outcome goes to VideoStateModify, whose
 * callbacks clear the notification and stop the service. The PreferencesService upload flag is set
 * on each start, and onDestroy raises isCancelled so the SDK abandons the transfer.
 */
package com.ixtato.paike.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.entity.Data;
import com.ixtato.paike.entity.UpLoadEntiy;
import com.ixtato.paike.entity.VideoStateResponse;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.PlayLogRetrofit;
import com.google.gson.Gson;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.http.UrlConverter;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class UpLoadFileService extends Service {

    /**
     * These fields hold the extras of the latest start intent; the completion handler reads type
     * and uuid when it runs, so a later start command changes what it sees.
     */
    private String uploadToken;
    private String videoPath;
    private  String uuid;
    private String type;
    private Map<String, String> upload_param;
    private NotificationManager nm;
    /**
     * Created with nm by setNotification and then used by the progress and completion callbacks,
     * so both must exist before upLoadFile starts a transfer.
     */
    private Notification.Builder mBuilder;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Sent only through LocalBroadcastManager, so receivers must register there to get progress
     * events.
     */
    public static final String UPLOAD_ACTION = "com.ixtato.paike.UPLOAD_ACTION";
    private PlayLogRetrofit playLogRetrofit;
    private PreferencesService pre;
    /**
     * Built on the first upload only; once it is non-null, later start commands save their record
     * but start no new transfer.
     */
    private UploadManager uploadManager;
    /**
     * volatile so the value written by onDestroy is seen on whatever thread the SDK calls
     * isCancelled from.
     */
    private volatile boolean isCancelled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init() {
        playLogRetrofit = PlayLogRetrofit.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        pre = new PreferencesService(getApplicationContext());
        isCancelled = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a killed service; with no extras to
        // upload, the service stops and asks not to be restarted for this command.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Order matters: getData fills the fields that the upload reads, and setNotification
        // creates nm and mBuilder before any progress callback can use them.
        pre.setUpload(true);
        getData(intent);
        setNotification();
        upLoadFile();
        // The inherited result is normally START_STICKY, so a killed service comes back with the
        // null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound.
        return null;
    }

    private void  getData(Intent intent){
        // Unchecked cast: the extra must be a serializable Map<String, String>; a missing extra
        // gives null, which is passed on as the upload's custom parameters.
        upload_param = (Map<String, String>) intent.getSerializableExtra("upload_param");
        videoPath =intent.getStringExtra("videoPath");
        uploadToken = intent.getStringExtra("uploadToken");
        uuid = intent.getStringExtra("uuid");
        type = intent.getStringExtra("type");
        // The request is saved even when no new transfer starts; the completion handler deletes it
        // after success, and VideoStateModify counts what remains for the user.
        UpLoadEntiy upLoadEntiy = new UpLoadEntiy();
        upLoadEntiy.setUpload_param(upload_param);
        upLoadEntiy.setVideoPath(videoPath);
        upLoadEntiy.setUploadToken(uploadToken);
        upLoadEntiy.setUuid(uuid);
        upLoadEntiy.setType(type);
        upLoadEntiy.setUserId(Common.USER_ID);
        upLoadEntiy.save();
    }

    private void upLoadFile() {
        if (uploadManager==null) {
            // FileRecorder stores resume records for interrupted uploads in this directory; if its
            // construction throws, recorder stays null and the upload runs without them.
            String dirpath = MyApplication.APP_PATH + "UpLoad/";
            Recorder recorder = null;
            try {
                recorder = new FileRecorder(dirpath);
            } catch (Exception e) {
            }
            Configuration config = new Configuration.Builder()
                    .connectTimeout(10)
                    .responseTimeout(30)
                    .recorder(recorder)
                    .zone(new Zone(new ServiceAddress(Common.SERVER), new ServiceAddress(Common.SERVER)))
                    // The system resolver only: the SDK's own DNS manager would ask a public DNS server
                    .dns(null)
                    .urlConverter(new UrlConverter() {
                        // The SDK drops the up address's port from the mkfile URL; put it back
                        @Override
                        public String convert(String url) {
                            URI up = URI.create(Common.SERVER);
                            return up.getPort() < 0 ? url : url.replace("://" + up.getHost() + "/", "://" + up.getHost() + ":" + up.getPort() + "/");
                        }
                    })
                    .build();
            uploadManager = new UploadManager(config);
            // Captured at setup, so the record deleted after success matches this transfer even if
            // a later start overwrites videoPath.
            final String currentVideoPath = videoPath;
            UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    // If res is null or its "data" cannot be parsed, the exception is swallowed
                    // and myuuid stays null, which is then sent to VideoStateModify.
                    String myuuid = null;
                    try {
                        // "noJoinActivity" uploads take their uuid from the intent; the others
                        // read it from the JSON string in the reply's "data" field, parsed into
                        // Data.
                        if ("noJoinActivity".equals(type)) {
                            myuuid = uuid;
                        } else {
                            String jso = res.getString("data");
                            Gson gson = new Gson();
                            Data response = gson.fromJson(jso, Data.class);
                            myuuid = response.getUuid();
                        }
                    } catch (Exception e) {
                    }
                    if (info.isOK()) {
                        // A successful "noJoinActivity" upload clears the flag, notification 1 and
                        // the service right here, with no state report.
                        if ("noJoinActivity".equals(type)) {
                            pre.setUpload(false);
                            Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                            nm.cancel(1);
                            UpLoadFileService.this.stopSelf();
                        } else {
                            // For this branch, VideoStateModify's callbacks clear the notification
                            // and stop the service.
                            VideoStateModify(myuuid, "success");
                        }
                        // Removes this user's saved requests for the uploaded video only.
                        if (Common.USER_ID != null) {
                            DataSupport.deleteAll(UpLoadEntiy.class, "userId = ? and videoPath = ?", Common.USER_ID, currentVideoPath);
                        }
                    } else {
                        // Failure is reported for both types, and the saved record is kept.
                        VideoStateModify(myuuid, "failed");
                    }
                }
            };
            // Arguments: custom params, no MIME type, no CRC check, then the progress handler and
            // the cancellation signal.
            UploadOptions options = new UploadOptions(upload_param, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {

                    // Converts the 0–1 fraction to a whole percent by truncation, e.g. 0.437 gives
                    // 43.
                    int i = (int) (100 * percent);
                    mBuilder.setProgress(100, i, false);
                    mBuilder.setContentText("正在" + i + "%");
                    nm.notify(1, mBuilder.build());
                    sendBroadcast(i, percent);

                }
            }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    // Polled by the SDK; once onDestroy sets it, the SDK abandons the upload.
                    return isCancelled;
                }
            });

            // A null key leaves the stored object's name to the server and the upload token.
            uploadManager.put(videoPath, null, uploadToken, upCompletionHandler, options);

        }
    }

    private void VideoStateModify(String uuid, String state) {
        // Reports the upload state with the user id and verifycode; each response or error ends by
        // cancelling notification 1 and stopping the service.
        playLogRetrofit.VideoStateModify(uuid, Common.init().USER_ID, Common.init().verifycode, state, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {

                Gson gson = new Gson();
                VideoStateResponse videoStateResponse = gson.fromJson(response, VideoStateResponse.class);
                // Only a reply with both msg "success" and code "0" counts; anything else takes
                // the failure path.
                if (videoStateResponse.getMsg().equals("success") && videoStateResponse.getCode().equals("0")) {
                    pre.setUpload(false);
                    Toast.makeText(getApplicationContext(), "上传成功，正在发布", Toast.LENGTH_SHORT).show();
                    // -101 lies outside the 0–100 range sent by the progress callback, so
                    // receivers can tell this event from progress.
                    sendBroadcast(-101, 0.0);
                } else {
                    // The upload flag is cleared only when no UpLoadEntiy is left for the user, so
                    // a kept record holds it true; with a null USER_ID it stays unchanged.
                    if (Common.USER_ID != null) {
                        List<UpLoadEntiy> upLoadEntiyList = DataSupport.where("userId = ?", Common.USER_ID).find(UpLoadEntiy.class);
                        if (upLoadEntiyList.size() == 0) {
                            pre.setUpload(false);
                        }
                    }
                    Toast.makeText(getApplicationContext(), "刷新上传状态失败", Toast.LENGTH_SHORT).show();
                }
                nm.cancel(1);
                UpLoadFileService.this.stopSelf();
            }

            @Override
            public void onErrorResponse() {
                if (Common.USER_ID != null) {
                    List<UpLoadEntiy> upLoadEntiyList = DataSupport.where("userId = ?", Common.USER_ID).find(UpLoadEntiy.class);
                    if (upLoadEntiyList.size() == 0) {
                        pre.setUpload(false);
                    }
                }
                Toast.makeText(getApplicationContext(), "刷新上传状态失败", Toast.LENGTH_SHORT).show();
                nm.cancel(1);
                UpLoadFileService.this.stopSelf();
            }
        });
    }

    private void setNotification(){
        // Built once per service instance; later start commands reuse the same notification.
        if(mBuilder == null){
            mBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("正在上传")
                    .setProgress(100, 0, false);
            Intent resultIntent = new Intent(this, MainActivity.class);
            // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT updates any
            // existing PendingIntent with request code 0.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = mBuilder.build();
            nm.notify(1, notification);
            // Id 1 matches the progress updates and every nm.cancel(1), so they all act on this
            // one notification, which also makes the service foreground during the upload.
            startForeground(1, notification);
        }
    }

    /**
     * The fraction goes under the key "precent", so receivers must read that spelling.
     */
    private void sendBroadcast(int i, double precent) {
        Intent intent = new Intent(UPLOAD_ACTION);
        intent.putExtra("uuid", uuid);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("progress",i);
        intent.putExtra("precent",precent);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; the SDK sees it at its next cancellation check.
        isCancelled=true;
    }

}
