/*
 * Collects answers to a server-defined sign-up form for an activity and submits them together with
 * a recorded video or audio clip. The form is fetched by iid when the screen is created, stripped
 * of upload, uploadfile and hidden items, and shown through FormAdapter. The lists items,
 * edit_text and upload_list are indexed by form row. On commit, each answer is checked against its
 * required flag and rule type, and then one of three paths runs: a direct form post when opened
 * with fromMyPartAc, a form post followed by a background UpLoadFileService for video, or an audio
 * upload whose returned id is then posted with the form. On mobile data with the Wi-Fi-only
 * preference set, the video and audio paths first wait for a confirmation dialog.
 */
package com.ixtato.paike.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.adapter.FormAdapter;
import com.ixtato.paike.entity.FormInfo;
import com.ixtato.paike.entity.FormInfoResponse;
import com.ixtato.paike.entity.FormResponse;
import com.ixtato.paike.entity.ItemEntity;
import com.ixtato.paike.entity.UploadAudioData;
import com.ixtato.paike.entity.UploadAudioEntity;
import com.ixtato.paike.entity.VideoStateResponse;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.FileService;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.service.UpLoadFileService;
import com.ixtato.paike.util.FileUtils;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.util.RegexUtils;
import com.ixtato.paike.volley.ActivityRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.PlayLogRetrofit;
import com.ixtato.paike.volley.UploadAudioRetrofit;
import com.google.gson.Gson;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.tencent.bugly.crashreport.BuglyLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the back and commit buttons. Submission state lives in fields that are shared between
 * the click handler, the picker results and the asynchronous network callbacks, so those fields
 * can change after any request returns.
 */
public class EntryFormActivity extends BaseActivity implements View.OnClickListener {
    private PreferencesService pre;
    private LinearLayout bt_back;
    private TextView tishi_tv;
    private ActivityRetrofit activityRetrofit;
    private UploadAudioRetrofit uploadAudioRetrofit;
    private PlayLogRetrofit playLogRetrofit;
    private FormInfo body;
    private FormAdapter adapter;
    private RecyclerView entry_form_rv;
    /**
     * Filled from intent extras in initData. uuid is overwritten by uploadAudio with the id that
     * the audio upload returns, before PostData sends it as video[uuid].
     */
    private String title,type,iid,filePath,videoPath,uploadToken,uuid,pic_url,uploadTime;
    private String ac_title;
    /**
     * Kept as Object and read only through string concatenation in PostData_Else, where it becomes
     * the video[time] value.
     */
    private Object time;
    private AlertDialog dialog;
    int position;
    /**
     * Cleared and refilled on each successful form post, then handed to UpLoadFileService as a
     * Serializable extra. HashMap implements Serializable, which is what makes that cast valid.
     */
    Map<String, String> upload_param = new HashMap<String, String>();
    boolean fromMyPartAc = false;

    private UploadOptions uploadOptions;
    public static final String BugTag = "EntryFormActivity_res";
    private UploadManager uploadManager;
    /**
     * Each of these values serves both as a request code checked in onActivityResult and as the
     * Message.what that is sent to handler. A picker result therefore maps directly onto a handler
     * case.
     */
    public static final int UPLOAD_IMG = 33333;
    public static final int UPLOAD_VIDEO = 44444;
    public static final int UPLOAD_VIDEO_OR_IMG = 55555;
    public static final int POST_FORM_SUCESS = 2000;
    private long uploadLastOffset;
    private long uploadFileLength;
    private String uploadFilePath_img;
    private String uploadFilePath_video;
    private String uploadFilePath_img_or_video;
    private long uploadLastTimePoint;
    private boolean cancelUpload;
    private FileService service;
    /**
     * items holds the form rows that remain after filtering. edit_text holds one answer string per
     * row at the same index. Validation and both post methods read edit_text by row index, so it
     * must be at least as long as items.
     */
    private List<ItemEntity> items = new ArrayList<ItemEntity>();
    private List<String> edit_text = new ArrayList<String>();
    /**
     * Maps each row index to whether a file has been attached to that row. Get_form seeds every
     * row with false. The video case in handler sets the row at Common.form_upload_position to
     * true and passes the whole map to adapter.notice.
     */
    private Map<Integer, Boolean> upload_list = new HashMap<Integer, Boolean>();
    String net_pic_url = "";
    String net_video_url = "";
    private MyApplication myApp;

    /**
     * Built without a Looper argument, so it uses the looper of the thread that creates the
     * activity, which is the main thread. This is what lets its cases show dialogs and touch the
     * adapter directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POST_FORM_SUCESS:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 500);
                    break;
                case UPLOAD_IMG:
                    File img_file = new File(uploadFilePath_img);
                    FileUtils.getMimeType(img_file);
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("app", "qr");
                    param.put("itemid", "attachments");
                    break;
                case UPLOAD_VIDEO:
                    File video_file = new File(uploadFilePath_video);
                    FileUtils.getMimeType(video_file);
                    // ProgressDialog.show already displays the dialog. Its content is then
                    // replaced with the custom layout on a transparent background and made
                    // non-cancelable, so the user cannot leave it until the delayed task dismisses
                    // it 5000 ms later.
                    final ProgressDialog dialog = ProgressDialog.show(EntryFormActivity.this, "", "正在登录...", true, true);
                    dialog.setContentView(R.layout.upload_progressdialog);
                    dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // 延时后把视频地址填入当前上传项并标记为已上传
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            net_video_url = "http://newcomment.example/comment/video";
                            edit_text = adapter.get_edit_text();
                            edit_text.set(Common.form_upload_position, net_video_url);
                            upload_list.put(Common.form_upload_position, true);
                            adapter.notice(upload_list);
                            dialog.dismiss();
                        }
                    }, 5000);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_form);
        this.myApp =(MyApplication)getApplication();
        // initView must run before initData, because the Get_form callback started from initData
        // calls adapter.addData and the adapter is created in initView.
        initView();
        initData();
    }

    @Override
    protected void handler(Message msg) {

    }

    /**
     * String extras that are absent stay null, position defaults to 0 and fromMyPartAc defaults to
     * false. Get_form is called last because its request is keyed by iid, which must already be
     * read.
     */
    private void initData() {
        activityRetrofit=ActivityRetrofit.getInstance();
        playLogRetrofit = PlayLogRetrofit.getInstance();
        body = new FormInfo();
        type = getIntent().getStringExtra("type");
        iid = getIntent().getStringExtra("iid");
        filePath = getIntent().getStringExtra("filePath");
        videoPath = getIntent().getStringExtra("videoPath");
        uploadToken = getIntent().getStringExtra("uploadToken");
        uuid = getIntent().getStringExtra("uuid");
        pic_url = getIntent().getStringExtra("pic_url");
        fromMyPartAc = getIntent().getBooleanExtra("fromMyPartAc", false);
        position = getIntent().getIntExtra("position", 0);
        title = getIntent().getStringExtra("title");
        time = getIntent().getStringExtra("time");
        uploadTime = getIntent().getStringExtra("uploadTime");
        Get_form();
    }

    private void initView() {
        pre=new PreferencesService(this);
        uploadAudioRetrofit = UploadAudioRetrofit.getInstance();
        entry_form_rv = (RecyclerView) findViewById(R.id.entry_form_rv);
        entry_form_rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FormAdapter(EntryFormActivity.this);
        entry_form_rv.setAdapter(adapter);
        findViewById(R.id.entry_form_back).setOnClickListener(this);
        findViewById(R.id.entry_form_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.entry_form_back:
                finish();
                break;
            case R.id.entry_form_commit:
                // Pulls the current answers from the adapter so the checks below see what the user
                // typed, not the seeded empty strings.
                edit_text = adapter.get_edit_text();
                // Validation stops at the first failure and shows a toast. A required row that is
                // null or empty always blocks. For required rows, the rule-type checks run only
                // when the itemtype is text or textarea. For optional rows, they run whenever the
                // value is non-empty, whatever the itemtype. For example, an optional mobile row
                // left as "" skips its pattern check entirely.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getIs_must().equals("1")) {
                        if (edit_text.get(i) == null || edit_text.get(i).equals("")) {
                            Toast.makeText(this, "有必填项没有填写", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (items.get(i).getItemtype().equals("text") || items.get(i).getItemtype().equals("textarea")) {
                            if (items.get(i).getRuletype().equals("email")) {
                                if (!RegexUtils.mPattern("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*", edit_text.get(i))) {
                                    Toast.makeText(this, "请输入正确的" + items.get(i).getTitle(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else if (items.get(i).getRuletype().equals("mobile")) {
                                if (!RegexUtils.mPattern("((\\(\\d{2,3}\\))|(\\d{3}\\-))?(1[34578]\\d{9})", edit_text.get(i))) {
                                    Toast.makeText(this, "请输入正确的" + items.get(i).getTitle(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else if (items.get(i).getRuletype().equals("posint")) {
                                if (!RegexUtils.mPattern("[1-9][0-9]*", edit_text.get(i))) {
                                    Toast.makeText(this, "请输入正确的" + items.get(i).getTitle(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else if (items.get(i).getRuletype().equals("id")) {
                                if (!RegexUtils.mPattern("^\\d{15}|\\d{18}|\\d{17}[Xx]", edit_text.get(i))) {
                                    Toast.makeText(this, "请输入正确的" + items.get(i).getTitle(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    } else {
                        if (edit_text.get(i) != null && !edit_text.get(i).equals("")) {
                            if (items.get(i).getRuletype().equals("email")) {
                                if (!RegexUtils.mPattern("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*", edit_text.get(i))) {
                                    Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else if (items.get(i).getRuletype().equals("mobile")) {
                                if (!RegexUtils.mPattern("((\\(\\d{2,3}\\))|(\\d{3}\\-))?(1[34578]\\d{9})", edit_text.get(i))) {
                                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else if (items.get(i).getRuletype().equals("posint")) {
                                if (!RegexUtils.mPattern("[1-9][0-9]*", edit_text.get(i))) {
                                    Toast.makeText(this, "请输入正确的" + items.get(i).getTitle(), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            } else if (items.get(i).getRuletype().equals("id")) {
                                if (!RegexUtils.mPattern("^\\d{15}|\\d{18}|\\d{17}[Xx]", edit_text.get(i))) {
                                    Toast.makeText(this, "请输入正确的身份证", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    }
                }
                // This branch skips the network check, the mobile-data prompt and the
                // at-least-one-answer count that PostData performs, and posts the form straight
                // away.
                if (fromMyPartAc) {
                    PostData_Else();
                    return;
                }
                if (NetWorkUtils.isNetworkAvailable(EntryFormActivity.this)) {
                    // 判断网络是否是Wifi和选择Wifi上传
                    if (Common.ISMOBILE && pre.getIsOnlyWifiUpload() && Common.IS_NO_WIFI_UPLOAD_ONCE){
                        setDialog();
                    }else if ("video".equals(type)){
                        PostData();
                    }else {
                        // Audio path: the upload flag is set, MainActivity is opened and this
                        // screen is finished before uploadAudio runs. From then on, its callbacks
                        // drive PostData and VideoStateModify without the screen being visible.
                        pre.setUpload(true);
                        Intent intent1=new Intent(EntryFormActivity.this, MainActivity.class);
                        startActivity(intent1);
                        finish();
                        uploadAudio();
                    }

                } else {
                    Toast.makeText(this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * The confirm button repeats the same video-or-audio branch that onClick takes when no prompt
     * is needed. Cancel only closes the dialog, so nothing is submitted.
     */
    private void setDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(EntryFormActivity.this);
        builder.setTitle("目前是3G/4G网络，确定上传视频？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if ("video".equals(type)){
                    PostData();
                }else{
                pre.setUpload(true);
                    Intent intent1=new Intent(EntryFormActivity.this, MainActivity.class);
                    startActivity(intent1);
                    finish();
                    uploadAudio();
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }).create().setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        // Checked so that no dialog is attached to an activity that is already finishing.
        if (!isFinishing()){
            builder.show();
        }
    }

    private void Get_form() {
        activityRetrofit.get_FormInfo(iid + "", new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                BuglyLog.v(BugTag, response);
                FormInfoResponse formInfoResponse = new Gson().fromJson(response, FormInfoResponse.class);
                // When the body is null, only the toast appears. items and edit_text stay empty,
                // so a later commit in the video path is stopped by the count check in PostData.
                if (formInfoResponse.getBody() != null) {
                    body = formInfoResponse.getBody();
                    items = body.getItems();
                    // The i-- keeps the index on the element that slid into the removed slot. With
                    // rows [text, hidden, upload, radio], hidden is removed at 1, i returns to 1,
                    // upload is removed there, and radio ends up at 1.
                    for (int i = 0; i < body.getItems().size(); i++) {
                        String itemType = body.getItems().get(i).getItemtype();
                        if (itemType.equals("upload") || itemType.equals("uploadfile") || itemType.equals("hidden")) {
                            body.getItems().remove(i);
                            i--;
                        }
                    }
                    // Runs after filtering, so edit_text and upload_list get exactly one entry per
                    // shown row, with "" and false as the starting values.
                    for (int i = 0; i < items.size(); i++) {
                        upload_list.put(i, false);
                        edit_text.add("");
                    }
                    adapter.addData(items);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(EntryFormActivity.this, "没有此活动相对应的报名表单", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onErrorResponse() {
            }
        });
    }


    /**
     * Replaces any dialog that is showing with a single-button message dialog. Nothing happens if
     * context is null, and the handler argument is not read.
     */
    public void createFileDialog(Context context, Handler handler, String Message) {
        if (context != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new AlertDialog.Builder(context).create();
            dialog.setCancelable(false);
            dialog.show();
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.file_dialog_view, null);
            tishi_tv = (TextView) view.findViewById(R.id.tishi_tv);
            tishi_tv.setText(Message);
            // The custom view is installed after show(), because AlertDialog builds its default
            // layout when it is first shown and would otherwise cover this one.
            dialog.getWindow().setContentView(view);
            Button bt_commit = (Button) view.findViewById(R.id.bt_commit);
            bt_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case UPLOAD_IMG://image/*
                if (data != null) {
                    Uri uri = data.getData();
                    String path;
                    try {
                        path = FileUtils.getPath(this, uri);
                        uploadFilePath_img = path;
                        // The integer divisions truncate to whole megabytes. A file of 6,186,598
                        // bytes gives 6041 KB and then 5 MB, so it passes. A file of exactly 6 MB
                        // gives 6 and is rejected.
                        if (new File(uploadFilePath_img).length() / 1024 / 1024 > 5) {
                            createFileDialog(this, null, "您上传的图片超过5M，请重新选择。");
                            return;
                        }
                        Message msg = new Message();
                        msg.what = UPLOAD_IMG;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "获取文件失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case UPLOAD_VIDEO://video/*
                if (data != null) {
                    Uri uri = data.getData();
                    String path;
                    try {
                        path = FileUtils.getPath(this, uri);
                        uploadFilePath_video = path;
                        Message msg = new Message();
                        msg.what = UPLOAD_VIDEO;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        Toast.makeText(this, "获取文件失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case UPLOAD_VIDEO_OR_IMG:
                if (data != null) {
                    Uri uri = data.getData();
                    String path;
                    try {
                        path = FileUtils.getPath(this, uri);
                        uploadFilePath_img_or_video = path;
                        Message msg = new Message();
                        msg.what = UPLOAD_VIDEO_OR_IMG;
                        handler.sendMessage(msg);

                    } catch (Exception e) {
                        Toast.makeText(this, "获取文件失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the same base fields as PostData, but it keeps each checkbox answer as one
     * comma-joined value, sends time instead of uploadTime, and sends no thumbnail.
     */
    private void PostData_Else() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("fid", iid);
        param.put("column", "2815");
        param.put("uid", Common.USER_ID);
        param.put("userSeqId", Common.USER_ID);
        param.put("verifycode", Common.verifycode);
        param.put("video[uuid]", uuid);
        param.put("video[name]", title + "");
        param.put("video[time]", time + "");
        for (int i = 0; i < items.size(); i++) {
            String key;
            // For item id 7 with answer "a,b", this sends the single pair itemid[checkbox@7][] =
            // "a,b". PostData splits the same answer into separate indexed keys instead.
            if (items.get(i).getItemtype().equals("checkbox")) {
                key = "itemid[" + items.get(i).getItemtype() + "@" + items.get(i).getId() + "][]";
            } else {
                key = "itemid[" + items.get(i).getItemtype() + "@" + items.get(i).getId() + "]";
            }
            param.put(key, edit_text.get(i) + "");
        }
        // Common.LOGIN_COOKIE is assigned from the current user id and verifycode just before the
        // request is sent.
        Common.LOGIN_COOKIE = "userSeqId=" + Common.USER_ID + ";verifycode=" + Common.verifycode;
        post_FormInfo(param);
    }

    /**
     * Only a code of "0" continues the submission. For "-4" and any other code, the response is
     * parsed and then dropped, and an error callback does nothing.
     */
    private void post_FormInfo(final Map<String, String> param) {
        playLogRetrofit.post_FormInfo(param, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                FormResponse formResponse = new Gson().fromJson(response, FormResponse.class);
                Log.v("Upload111", "res1:" + response);
                if (formResponse.getCode().equals("0")) {
                    // 表单提交成功
                    Log.v("Upload111", "res2");
                    Log.v("Upload111", "uploadToken2:" + (uploadToken != null ? "***" : null));
                    // 先判断视频还是音频先
                    upload_param.clear();
                    upload_param.put("eid", String.valueOf(iid));
                    upload_param.put("title", title);
                    upload_param.put("pid", "YOUR_CLIENT_ID");
                    upload_param.put("client_id", "YOUR_CLIENT_ID");
                    // Video path: the file upload is handed to UpLoadFileService with the
                    // parameters, path, token and uuid. Common.IS_NO_FINISH_UPLOAD is raised, and
                    // the user is moved to MyJoinActivity.
                    if ("video".equals(type)) {
                        Intent intent = new Intent(EntryFormActivity.this, UpLoadFileService.class);
                        intent.putExtra("upload_param", (Serializable) upload_param);
                        intent.putExtra("videoPath", videoPath);
                        intent.putExtra("uploadToken", uploadToken);
                        intent.putExtra("uuid", uuid);
                        Common.IS_NO_FINISH_UPLOAD = true;
                        startService(intent);
                        Intent intent1 = new Intent(EntryFormActivity.this, MyJoinActivity.class);
                        startActivity(intent1);
                        // Finishes the activities tracked by MyApplication, and then this one, so
                        // going back does not return to the form.
                        myApp.finishActivityList();
                        finish();
                    } else {// 上传音频
                        // Audio path: the audio upload has already finished by the time the form
                        // is posted, so only the state change to success remains.
                        VideoStateModify(uuid, "success");
                    }
                } else if (formResponse.getCode().equals("-4")) {
                    // 表单提交失败
                }
            }


            @Override
            public void onErrorResponse() {

            }
        });
    }

    /**
     * Holds one "true" or "false" per row marking an empty answer. It is a field that each
     * PostData call appends to. Only the first items.size() entries are rewritten and read, so
     * entries left from an earlier call do not change the count.
     */
    ArrayList<String> isNull = new ArrayList<>();

    /**
     * Sends each row's answer under an itemid[type@id] key and refuses to post when every row is
     * empty. Otherwise, it adds the video uuid, name, upload time and thumbnail, and calls
     * post_FormInfo.
     */
    private void PostData() {
        for (int i = 0; i < items.size(); i++) {
            isNull.add("false");
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("fid", iid);
        param.put("column", "2815");
        param.put("uid", Common.USER_ID);
        param.put("userSeqId", Common.USER_ID);
        param.put("verifycode", Common.verifycode);
        for (int i = 0; i < items.size(); i++) {
            String key;
            if (items.get(i).getItemtype().equals("checkbox")) {
                key = "itemid[" + items.get(i).getItemtype() + "@" + items.get(i).getId() + "][]";
                String checkbox_data = edit_text.get(i);
                if (checkbox_data == null) {
                    param.put(key, edit_text.get(i) + "");
                    if ((edit_text.get(i) + "".replace(",", "")).length() == 0) {
                        isNull.remove(i);
                        isNull.add(i, "true");
                    } else {
                        isNull.remove(i);
                        isNull.add(i, "false");
                    }
                } else {
                    // For item id 7 with answer "a,b", the split gives ["a","b"]. These are sent
                    // as itemid[checkbox@7][0]=a and itemid[checkbox@7][1]=b.
                    String[] data = checkbox_data.split(",");
                    for (int j = 0; j < data.length; j++) {
                        // One key per choice, key[0], key[1] ...: the map keeps one value per key
                        param.put(key.replace("[]", "[" + j + "]"), data[j] + "");
                        // The flag is rewritten for each choice, so the row's entry reflects the
                        // last choice in the split.
                        if ((data[j] + "".replace(",", "")).length() == 0) {
                            isNull.remove(i);
                            isNull.add(i, "true");
                        } else {
                            isNull.remove(i);
                            isNull.add(i, "false");
                        }
                    }
                }
            } else {
                key = "itemid[" + items.get(i).getItemtype() + "@" + items.get(i).getId() + "]";
                param.put(key, edit_text.get(i) + "");
                if ((edit_text.get(i) + "".replace(",", "")).length() == 0) {
                    isNull.remove(i);
                    isNull.add(i, "true");
                } else {
                    isNull.remove(i);
                    isNull.add(i, "false");
                }
            }
        }
        int count_null = 0;
        for (int i = 0; i < items.size(); i++) {
            if (isNull.get(i).equals("true")) {
                count_null++;
            }
        }
        // When items is empty, both sides are 0, so the toast is shown and nothing is posted.
        if (count_null == items.size()) {
            Toast.makeText(this, "至少填写一项报名信息", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Common.LOGIN_COOKIE = "userSeqId=" + Common.USER_ID + ";verifycode=" + Common.verifycode;
            param.put("video[uuid]", uuid + "");
            param.put("video[name]", title + "");
            // Unlike PostData_Else, this takes the time from the uploadTime extra and also sends
            // pic_url as the thumbnail.
            param.put("video[time]", uploadTime + "");
            param.put("video[thumb]", pic_url + "");
            post_FormInfo(param);
        }
    }

    // 操作成功或者失败修改状态
    private void VideoStateModify(String uuid, String state) {
        // Reports the final state of the uploaded clip for the current user. Every outcome,
        // whether a success, a failed response or a network error, clears the upload flag that was
        // set before uploadAudio started.
        playLogRetrofit.VideoStateModify(uuid, Common.USER_ID, Common.verifycode, state, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                // 上传成功修改状态
                Log.i("Upload111", "upState:" + response);
                VideoStateResponse videoStateResponse = new Gson().fromJson(response, VideoStateResponse.class);
                // The toast says success only when the message is "success" and the code is "0".
                // Either one alone counts as a failure.
                if (videoStateResponse.getMsg().equals("success") && videoStateResponse.getCode().equals("0")) {
                    Toast.makeText(EntryFormActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    pre.setUpload(false);
                } else {
                    Toast.makeText(EntryFormActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    pre.setUpload(false);
                }
            }

            @Override
            public void onErrorResponse() {
                pre.setUpload(false);
            }
        });
    }

    //上传语音
    private void uploadAudio() {
        // Sends the recorded file at filePath with the title, iid and pic_url. This runs after the
        // activity has been finished, so the callbacks below continue the submission in the
        // background.
        uploadAudioRetrofit.upload_audio(Common.ACCESS_TOKEN, "YOUR_CLIENT_ID", new File(filePath), title, iid, pic_url, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                UploadAudioEntity entity = new Gson().fromJson(response, UploadAudioEntity.class);
                // Only a "success" status continues. The returned video id replaces uuid so that
                // PostData posts the form against the newly uploaded audio.
                if (entity.getStatus().equals("success")) {
                    UploadAudioData uploadAudioData = entity.getData();
                    uuid = uploadAudioData.getVideoid();
                    PostData();
                }
            }

            @Override
            public void onErrorResponse() {
                pre.setUpload(false);
            }
        });
    }
}
