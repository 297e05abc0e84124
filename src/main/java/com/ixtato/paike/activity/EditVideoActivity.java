/*
 * Lets the user name a recorded video, pick a cover image and an event to enter, then starts the
 * video's upload. The video loops in a texture view, and a JPEG thumbnail is written to disk as
 * the default cover. One page of events is fetched for a popup chooser. Tapping next runs login,
 * title, selection, agreement, network and busy checks, uploads the cover file, requests an upload
 * token, and then hands off either to a background upload service or to an entry form. The steps
 * share state through fields: path names the cover file, iid, isJoin and noJoinActivity hold the
 * event choice, and toLogin lets onResume continue the flow after the login screen returns.
 */
package com.ixtato.paike.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.PaintDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.MyVideoCodec.VideoFormat;
import com.ixtato.paike.R;
import com.ixtato.paike.adapter.ActivityPopAdapter;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.entity.ActivtyListResponse;
import com.ixtato.paike.entity.PicUploadResponse;
import com.ixtato.paike.entity.QiNiuTokenEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.service.UpLoadFileService;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.util.SystemUtils;
import com.ixtato.paike.view.MojiEditText;
import com.ixtato.paike.volley.AccessTokenRetrofit;
import com.ixtato.paike.volley.ActivityRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.VideoImgRetrofit;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class EditVideoActivity extends BaseActivity implements View.OnClickListener {

    private PLVideoTextureView PLVideoTextureView;

    private LinearLayout join_activity_ll;
    private AccessTokenRetrofit accessTokenRetrofit;
    private ActivityRetrofit mActivityRetrofit;
    private VideoImgRetrofit videoImgRetrofit;
    private ActivityPopAdapter mActivityPopAdapter;
    /**
     * Events shown in the chooser. The whole list is replaced when the list request succeeds, so a
     * popup opened before the response arrives stays empty until it is reopened.
     */
    private List<ActivityEntity> activityEntityList;
    private RelativeLayout video_img_ll;
    private PopupWindow mPopupWindow;
    /**
     * Parameters handed to the upload service. The map is cleared before each no-event upload, so
     * keys from an earlier attempt never carry over.
     */
    Map<String, String> upload_param = new HashMap<>();
    private String videoPath;
    private MyApplication myApp;
    private PreferencesService pre;
    private long uploadTime;
    private String title;
    private String video_duration;
    private MojiEditText edit_video_name;
    private String pic_url;
    private SimpleDraweeView video_img;
    private CheckBox edit_video_cb;
    /**
     * Chosen event id. It is set from the launching intent or from a chooser row, and it is left
     * unchanged when the user picks no event.
     */
    private String iid;
    private TextView activity_name_text;
    /**
     * True only after "no event" is picked in the chooser. uploadFile reads it to choose between
     * the background service and the entry form.
     */
    private boolean noJoinActivity;
    private ImageView icon_img;
    /**
     * Page size and state filter sent with the event list request.
     */
    private int limit = 20;
    private int state = 2;
    /**
     * Gate for the next button. It is true when an id came with the intent, or after any chooser
     * pick, including "no event".
     */
    private boolean isJoin;
    private MediaMetadataRetriever retriever;
    /**
     * Cover file to upload. It first names the generated thumbnail and later the cropped image
     * returned by the crop screen; uploadImg sends whatever file it names at that moment.
     */
    private String path;
    private ProgressDialog dialog;
    private String img_path;
    /**
     * Rotation read from the video metadata. playRotation holds the counter-rotation applied to
     * the player.
     */
    private int videoRotation;
    private int playRotation;
    /**
     * Set in onPause so that onResume restarts playback only after a real pause.
     */
    private boolean isPause;
    private boolean cancelUpload;
    private String uuid;
    /**
     * Request code for the crop screen, matched again in onActivityResult.
     */
    public static final int FOR_IMG_RESULT = 77;
    /**
     * Set when next sends a logged-out user to log in. onResume reads and clears it once.
     */
    private boolean toLogin;
    /**
     * Left empty. The messages this screen sends go to the handler field further down.
     */
    @Override
    protected void handler(Message msg) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);
        myApp = (MyApplication) getApplication();
        // Registering with the application lets finishActivityList in uploadFile close this screen
        // together with the others.
        myApp.addActivityList(this);
        // initView reads the intent extras and writes the thumbnail before initData requests the
        // event list.
        initView();
        initData();
    }

    private void initView() {
        // The metadata, playback and thumbnail steps below all read this extra, so it must name a
        // readable video file.
        videoPath = getIntent().getStringExtra("videoPath");
        iid = getIntent().getStringExtra("iid");
        mActivityRetrofit = ActivityRetrofit.getInstance();
        videoImgRetrofit = VideoImgRetrofit.getInstance();
        accessTokenRetrofit = AccessTokenRetrofit.getInstance();
        pre=new PreferencesService(EditVideoActivity.this);
        join_activity_ll = (LinearLayout) findViewById(R.id.join_activity_ll);

        // An event id passed in means the event is already chosen. The chooser is hidden and the
        // next button's selection check passes.
        if (iid != null) {
            join_activity_ll.setVisibility(View.GONE);
            isJoin = true;
        } else {
            join_activity_ll.setVisibility(View.VISIBLE);
            isJoin = false;
        }
        video_img = (SimpleDraweeView) findViewById(R.id.video_img);
        video_img_ll = (RelativeLayout) findViewById(R.id.video_img_ll);
        PLVideoTextureView = (PLVideoTextureView) findViewById(R.id.PLVideoTextureView);
        PLVideoTextureView.setDisplayAspectRatio(1);
        VideoFormat.VideoInfo videoInfo = VideoFormat.getVideoInfo(videoPath);
        videoRotation = videoInfo.getRotation();
        // Playback is counter-rotated by the metadata rotation. For 90 degrees the player gets 360
        // - 90 = 270; a zero or negative rotation leaves it at 0.
        if (videoRotation > 0) {
            playRotation = 360 - videoInfo.getRotation();
            PLVideoTextureView.setDisplayOrientation(playRotation);

        } else {
            playRotation = 0;
            PLVideoTextureView.setDisplayOrientation(playRotation);
        }

        // Playback starts at once and loops until onPause pauses it.
        PLVideoTextureView.setVideoPath(videoPath);
        PLVideoTextureView.start();
        PLVideoTextureView.setLooping(true);
        icon_img = (ImageView) findViewById(R.id.icon_img);
        edit_video_cb = (CheckBox) findViewById(R.id.edit_video_cb);
        activity_name_text = (TextView) findViewById(R.id.activity_name_text);//不参加任何活动 活动名称
        edit_video_name = (MojiEditText) findViewById(R.id.edit_video_name);
        edit_video_name.setOnEditorActionListener(editorActionListener);
        // Writes the default cover file to path as a side effect. If that fails, the view receives
        // a null bitmap.
        video_img.setImageBitmap(getbitmap(videoPath));
        findViewById(R.id.user_protocol_text).setOnClickListener(this);
        findViewById(R.id.editvideo_img_finish).setOnClickListener(this);
        findViewById(R.id.editvideo_img_next).setOnClickListener(this);
        join_activity_ll.setOnClickListener(this);
        video_img_ll.setOnClickListener(this);
    }

    /**
     * Stores the duration in video_duration, then writes a MINI_KIND thumbnail as a JPEG at
     * quality 50. The file sits under ZIP_PIC_PATH and is named by the current time in
     * milliseconds, and path is set to it. Returns the thumbnail, or null if creating, writing or
     * compressing fails.
     */
    @SuppressLint("NewApi")
    Bitmap getbitmap(String uploadFilePath) {
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(uploadFilePath);
        // Duration is kept as the metadata string, in milliseconds.
        video_duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//播放时长单位为毫秒
        retriever.getFrameAtTime(3000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);//从3秒中获取中影像  .getFrameAtTime()返回的是一个Bitmap对象
        try {
            // The retriever is released before the thumbnail is created; a failure here is only
            // logged.
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // path is assigned before any write is tried, so it names the intended file even when
        // writing fails.
        path = MyApplication.ZIP_PIC_PATH + File.separator + System.currentTimeMillis() + ".jpg";
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(uploadFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the bitmap is dropped and the stream closed, so the caller receives
            // null.
            bitmap = null;
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
        return bitmap;
    }

    private void initData() {
        activityEntityList = new ArrayList<>();
        // Only page 1 is requested, and the chooser disables load-more, so at most limit (20)
        // events are listed.
        get_ActivityList(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPause) {
            PLVideoTextureView.start();
            isPause = false;
        }
        // toLogin is set only when "next" sent the user to log in, and is cleared on the first
        // return. If the user is now logged in and the title, agreement and network checks of
        // onClick pass, the upload continues without another tap. Unlike onClick, no progress
        // dialog is created here.
        if(toLogin){
            toLogin = false;
            Common.init();
            title = edit_video_name.getText().toString();
            // These checks repeat those of the next button except the event check, which already
            // held when toLogin was set. Unlike the button, a failed check returns silently with
            // no toast.
            if (!Common.isLogin || title.replace(" ","").equals("") || !edit_video_cb.isChecked()
                    || !NetWorkUtils.isNetworkAvailable(EditVideoActivity.this)) {
                return;
            }
            // Same busy and wifi-only rules as the next button. On mobile data with the one-time
            // prompt still armed, setDialog asks first.
            if(pre.isUpload()){
                Toast.makeText(EditVideoActivity.this,"正在有音频或视频正在上传中，无法进入",Toast.LENGTH_SHORT).show();
            }else{
                if(pre.getIsOnlyWifiUpload()){
                    Common.init();
                    if (Common.ISMOBILE) {
                        Common.init();
                        if (Common.IS_NO_WIFI_UPLOAD_ONCE) {
                            setDialog();
                        }else{
                            //不符合以上情况，直接上传图片
                            uploadImg();
                        }
                    }else{
                        //不符合以上情况，直接上传图片
                        uploadImg();
                    }
                }else{
                    //不符合以上情况，直接上传图片
                    uploadImg();
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paused rather than stopped, so onResume can restart the same stream.
        PLVideoTextureView.pause();
        isPause = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped before the surface texture is released.
        PLVideoTextureView.stopPlayback();
        PLVideoTextureView.releaseSurfactexture();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editvideo_img_finish:
                finish();
                break;
            case R.id.editvideo_img_next:
                Common.init();
                if (Common.isLogin) {
                    title = edit_video_name.getText().toString();
                    // Spaces are removed only to test for an empty title; the stored title keeps
                    // them.
                    String title1 = title.replace(" ","");//去掉空格
                    if (title1 == null || title1.equals("")) {
                        // A title made only of spaces is cleared from the box before the toast.
                        edit_video_name.setText("");
                        Toast.makeText(EditVideoActivity.this, "请填写视频名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!isJoin) {
                        Toast.makeText(EditVideoActivity.this, "请选择参与的活动", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!edit_video_cb.isChecked()) {
                        Toast.makeText(EditVideoActivity.this,"请阅读并同意用户协议",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!NetWorkUtils.isNetworkAvailable(EditVideoActivity.this)) {
                        Toast.makeText(EditVideoActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An upload already in progress, as recorded in preferences, blocks a new one.
                    if(pre.isUpload()){
                        Toast.makeText(EditVideoActivity.this,"正在有音频或视频正在上传中，无法进入",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The user is asked first only when wifi-only upload is set, the device is on
                    // mobile data and the one-time prompt is armed. Every other case falls through
                    // to the direct upload.
                    if(pre.getIsOnlyWifiUpload()){
                        Common.init();
                        if (Common.ISMOBILE) {
                            Common.init();
                            if (Common.IS_NO_WIFI_UPLOAD_ONCE) {
                                setDialog();
                                return;
                            }
                        }
                    }
                    //不符合以上情况，直接上传图片
                    dialog = new ProgressDialog(EditVideoActivity.this);
                    dialog.setMessage("正在上传图片，请耐心等候...");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                    uploadImg();
                } else {
                    // A logged-out user must still choose an event before being sent to log in.
                    if (!isJoin) {
                        Toast.makeText(EditVideoActivity.this, "请选择参与的活动", Toast.LENGTH_SHORT).show();
                    } else {
                        // Tells onResume to continue the upload once, after the login screen
                        // returns.
                        toLogin = true;
                        Intent in = new Intent(EditVideoActivity.this, LoginActivity.class);
                        in.putExtra("flag", "isEditVideo");
                        startActivity(in);
                    }
                }
                break;
            case R.id.video_img_ll:
                Intent intent = new Intent(EditVideoActivity.this, HeadPortraitActivity.class);//跳转到图片剪切页
                intent.putExtra("title", "title");
                // The crop screen's result comes back through onActivityResult with
                // FOR_IMG_RESULT.
                startActivityForResult(intent, FOR_IMG_RESULT);
                break;
            case R.id.join_activity_ll:
                // The same row both opens and closes the chooser, and the arrow icon switches
                // between its two drawables to match.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    icon_img.setBackgroundResource(R.drawable.icon_morej1);
                } else {
                    mActivityPopupWindow();
                    icon_img.setBackgroundResource(R.drawable.icon_morej2);
                }
                break;
            case R.id.user_protocol_text://用户协议
                Intent intent2 = new Intent(EditVideoActivity.this, UserProtocolActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
   * 非wifi上传 提示框
   */
    private void setDialog() {
        // Confirming starts uploadImg and clears IS_NO_WIFI_UPLOAD_ONCE, so later uploads skip
        // this prompt. Cancelling only closes the dialog, and no progress dialog is created on
        // this path.
        AlertDialog.Builder builder = new AlertDialog.Builder(EditVideoActivity.this);
        builder.setTitle("目前是3G/4G网络，确定上传视频？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        uploadImg();
                        Common.init();
                        Common.IS_NO_WIFI_UPLOAD_ONCE = false;//确定后不再提示
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().setCanceledOnTouchOutside(false);
        // The dialog shown is this second create() from the builder, and it is made
        // non-cancelable.
        AlertDialog alertDialog = builder.create();
        //当点击屏幕时,使其不消失
        alertDialog.setCancelable(false);
        // The dialog is not shown if the activity is already finishing.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Builds and shows the event chooser. The window is created once and reused, but its content
     * view, adapter and listeners are rebuilt from the current activityEntityList on each open.
     */
    public void mActivityPopupWindow() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        View view = LayoutInflater.from(EditVideoActivity.this).inflate(R.layout.activity_popupwindow, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        if (mPopupWindow == null) {
            // Height is two thirds of the screen height using integer division: 1920 gives
            // 1920/3*2 = 1280, and 1000 gives 333*2 = 666.
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height / 3 * 2, false);// 设置整个popupwindow的宽和高
        }
        mPopupWindow.setContentView(view);
        mPopupWindow.setBackgroundDrawable(new PaintDrawable());//无此句 点击popupwindow外部 popupwindow不消失 因为setOutsideTouchable(true)不生效
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        LRecyclerView mRecyclerView = (LRecyclerView) view.findViewById(R.id.pop_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mActivityPopAdapter = new ActivityPopAdapter(EditVideoActivity.this, activityEntityList);
        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(mActivityPopAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLoadMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
        view.findViewById(R.id.activity_pop_cancel).setOnClickListener(new View.OnClickListener() {//取消按钮
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                icon_img.setBackgroundResource(R.drawable.icon_morej1);
            }
        });
        // "No event" sets both isJoin and noJoinActivity and leaves iid as it was.
        view.findViewById(R.id.nojoin_activity_text).setOnClickListener(new View.OnClickListener() {//不参加任何活动
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                icon_img.setBackgroundResource(R.drawable.icon_morej1);
                activity_name_text.setText("不参加任何活动");
                isJoin = true;
                noJoinActivity = true;
            }
        });
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A row pick stores that event's iid as a string and clears noJoinActivity, so
                // uploadFile takes the entry-form branch.
                mPopupWindow.dismiss();
                icon_img.setBackgroundResource(R.drawable.icon_morej1);
                activity_name_text.setText(activityEntityList.get(position).getTitle());
                iid = activityEntityList.get(position).getIid() + "";
                isJoin = true;
                noJoinActivity = false;
            }
        });
        // measure(0, 0) passes UNSPECIFIED for both dimensions, which yields the content's natural
        // size.
        view.measure(0, 0); //测量后才能取得弹窗的宽高
        int popupHeight = view.getMeasuredHeight();
        int popupWidth = view.getMeasuredWidth();
        // showAtLocation(View parent, int gravity, int x,int y) 第一个参数：父控件 第二个参数：显示的位置 第三、四个参数：x、y坐标
        mPopupWindow.showAtLocation(join_activity_ll, Gravity.NO_GRAVITY, join_activity_ll.getWidth() / 2 + width - popupWidth / 2, height - popupHeight);
    }

    /**
     * Requests one page of video-type events using the limit and state fields. Request errors are
     * ignored, and JSON exceptions thrown while sending are only logged.
     */
    private void get_ActivityList(int page) {
        try {
            mActivityRetrofit.activityList(page, limit, state, "video", new NetInterface.NetStringListener() {
                @Override
                public void onResponse(String response) {
                    ActivtyListResponse activtyListResponse = new Gson().fromJson(response, ActivtyListResponse.class);
                    // The list is replaced only when the code is 0 and the message is "success"
                    // together.
                    if (activtyListResponse.getCode() == 0 && activtyListResponse.getMsg().equals("success")) {
                        activityEntityList = activtyListResponse.getData();
                    }
                }

                @Override
                public void onErrorResponse() {

                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonIOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs only when videoPath is non-null. It asks for an upload token tied to the title; on
     * status "success" it stores uuid, timestamps uploadTime and branches on noJoinActivity. Any
     * other status does nothing, and a request error shows a network toast.
     */
    public void uploadFile() {
        if (videoPath != null) {
            cancelUpload = false;
            Common.init();
            Common.init();
            accessTokenRetrofit.getQiNiuToken("YOUR_CLIENT_ID", Common.ACCESS_TOKEN, SystemUtils.getIpAddress(), title, new NetInterface.NetStringListener() {
                @Override
                public void onResponse(String response) {
                    QiNiuTokenEntity qiNiuTokenEntity = new Gson().fromJson(response, QiNiuTokenEntity.class);
                    if (qiNiuTokenEntity.getStatus().equals("success")) {
                        String data = qiNiuTokenEntity.getData().getToken();
                        uuid = qiNiuTokenEntity.getData().getUuid();
                        uploadTime = System.currentTimeMillis();
                        // With no event, the upload runs in UpLoadFileService with the parameter
                        // map, token and uuid. The app then returns to MainActivity and closes
                        // every registered activity.
                        if (noJoinActivity) {
                            upload_param.clear();
                            upload_param.put("title", title);
                            Common.init();
                            upload_param.put("pid", "YOUR_CLIENT_ID");
                            Common.init();
                            upload_param.put("client_id", "YOUR_CLIENT_ID");
                            upload_param.put("uploadTime", String.valueOf(uploadTime));
                            Common.init();
                            // Marks the upload as unfinished in the shared static state before the
                            // service is started.
                            Common.IS_NO_FINISH_UPLOAD = true;//标记上传尚未完成
                            final Intent intent = new Intent(EditVideoActivity.this, UpLoadFileService.class);
                            intent.putExtra("upload_param", (Serializable) upload_param);
                            intent.putExtra("videoPath",videoPath);
                            intent.putExtra("uploadToken", data);
                            intent.putExtra("uuid", String.valueOf(uuid));
                            intent.putExtra("type","noJoinActivity");
                            startService(intent);
                            Intent in = new Intent(EditVideoActivity.this, MainActivity.class);
                            startActivity(in);
                            toLogin=false;
                            // Closes every activity registered with the application, including
                            // this one.
                            myApp.finishActivityList();
                            finish();
                        } else {
                            // With an event chosen, the token, ids, cover URL and video path go to
                            // the entry form, and this screen stays open beneath it.
                            // String.valueOf turns any null value into the text "null".
                            Intent in = new Intent(EditVideoActivity.this, EntryFormActivity.class);
                            in.putExtra("iid", String.valueOf(iid));
                            in.putExtra("title", String.valueOf(title));
                            in.putExtra("uuid", String.valueOf(uuid));
                            in.putExtra("pic_url", String.valueOf(pic_url));
                            in.putExtra("uploadTime",String.valueOf(uploadTime));
                            in.putExtra("uploadToken",data);
                            in.putExtra("videoPath", videoPath);
                            in.putExtra("type","video");
                            startActivity(in);
                            toLogin=false;

                        }
                    }
                }

                @Override
                public void onErrorResponse() {
                    Toast.makeText(EditVideoActivity.this, "网络不给力，请检查网络设置!", Toast.LENGTH_LONG).show();
                }

            });
        }
    }

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME_NULL is the code delivered for the enter key. The method returns true for every
            // action, so the field consumes each one, including those it does not handle.
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return true;
        }
    };

    /**
     * Decodes a file into a bitmap. Returns null when the file is missing or cannot be decoded, or
     * when decoding throws.
     */
    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /***
         * 图片选择切图后返回要设置的地方
         */
        if (requestCode == FOR_IMG_RESULT && resultCode == RESULT_OK) {
            Message msg = new Message();
            msg.what = 110;
            msg.obj = data.getStringExtra("url");
            handler.sendMessage(msg);
        }
    }


    /**
     * Message 110 carries the crop screen's file name. The name is appended to ZIP_PIC_PATH
     * exactly as given, with no separator added, and becomes the new cover path. The image is then
     * shown via a file URI, and playback is restarted.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 110) {
                path = MyApplication.ZIP_PIC_PATH + msg.obj.toString();
                Uri uri = Uri.parse("file://" + path);
                video_img.setImageURI(uri);
                PLVideoTextureView.start();
            }
        }
    };

    /**
     * Uploads the file named by path with fixed arguments. A "200" code stores the returned params
     * as pic_url and continues to uploadFile; any other code, or a request error, shows a retry
     * toast. The progress dialog, if one exists, is dismissed in every case.
     */
    private void uploadImg(){
        videoImgRetrofit.getImgUrl(new File(path), "qr", "attachments", new NetInterface.NetClassListener() {

            @Override
            public void onResponse(Object response) {
                PicUploadResponse picUploadResponse = (PicUploadResponse) response;
                if (picUploadResponse.getCode().equals("200")) {
                    if (dialog != null)
                        dialog.dismiss();
                    pic_url = picUploadResponse.getParams();
                    uploadFile();

                } else {
                    if (dialog != null)
                        dialog.dismiss();
                    Toast.makeText(EditVideoActivity.this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse() {
                if (dialog != null)
                    dialog.dismiss();
                Toast.makeText(EditVideoActivity.this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();

            }
        });
    }

}
