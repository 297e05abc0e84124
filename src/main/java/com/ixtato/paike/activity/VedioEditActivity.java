/*
 * Lets the user pick a local video, preview it, set a title and a cropped cover image, and then
 * hand the upload off to the next screen. On creation the system content picker opens at once;
 * onActivityResult accepts a pick only if its MIME type contains "video", it runs at least 5 s, it
 * is no more than 500 MB in whole megabytes and it is not already in Common.uploadList. The
 * accepted file plays in a small video view under a thumbnail overlay, and the handler moves a
 * seek bar once per second. The cover comes from the system crop action, is saved as a JPEG and is
 * posted to the server, which fills pic_url. Pressing next fetches an upload token and uuid,
 * upload_new stores UploadInfo and UploadOP in Common and opens SetUserInformationActivity, and
 * upload holds a direct upload path with a progress popup.
 */
package com.ixtato.paike.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.engine.OnLoadDownListener;
import com.ixtato.paike.entity.Data;
import com.ixtato.paike.entity.PicUploadResponse;
import com.ixtato.paike.entity.QiNiuTokenEntity;
import com.ixtato.paike.entity.UploadInfo;
import com.ixtato.paike.entity.UploadOP;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.FileService;
import com.ixtato.paike.util.DialogUtil;
import com.ixtato.paike.util.FileUtils;
import com.ixtato.paike.util.HttpUtils;
import com.ixtato.paike.util.Network;
import com.ixtato.paike.util.SystemUtils;
import com.ixtato.paike.util.ToastUtils;
import com.ixtato.paike.util.Tools;
import com.ixtato.paike.view.MediaController;
import com.ixtato.paike.view.MojiEditText;
import com.ixtato.paike.view.VideoView_small;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.AsyncRun;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VedioEditActivity extends BaseActivity implements
		View.OnClickListener, MediaPlayer.OnCompletionListener {
	private LinearLayout bt_back;
	private TextView tishi_tv;
	private VideoView_small videoView;
	/**
	 * File URI of the thumbnail JPEG written by getbitmap; img_set passes it to the cropper as the
	 * input image.
	 */
	private Uri uri;
	private TextView tv_next;
	/**
	 * Set by getbitmap to the location of the thumbnail file on external storage.
	 */
	private String path;
	private MediaController mediacontroller;
	/**
	 * Static, so one dialog is shared by every instance; createFileDialog dismisses a dialog that
	 * is still showing before it builds a new one.
	 */
	private static AlertDialog dialog;
	private ImageView img_video;
	/**
	 * Video thumbnail, shown in img_video on handler message 1, in onResume and in onCompletion.
	 */
	private Bitmap img_bitmap;
	/**
	 * Duration in milliseconds as the metadata string, passed on unparsed to UploadInfo and
	 * UploadOP.
	 */
	private String video_duration;
	/**
	 * Cropped cover returned by the crop activity; tv_next refuses to go on while this or pic_url
	 * is null.
	 */
	private Bitmap bmap;
	private File crop_file;
	/**
	 * Set only when the cover upload answers code "200"; upload_new later strips ".thumb.jpg" from
	 * it.
	 */
	private String pic_url;
	private LinearLayout img_set;
	private Drawable img;
	private ImageView img_test;
	private RelativeLayout vedio_rl;
	/**
	 * Comes from the token response, so it is still null if back is pressed before uploadFile has
	 * succeeded.
	 */
	private String uuid;
	private MediaMetadataRetriever retriever;
	private ImageView play_pause;
	private ImageView playOrpause;
	private SeekBar play_seekbar;
	private static final int REQUEST_CODE = 8090;
	private static final int REQUEST_CODE_ELSE = 9080;
	/**
	 * True while the video picker is open; a result with no data then finishes the activity
	 * instead of leaving an empty editor.
	 */
	private boolean isVideo;
	private boolean isPic;
	private CheckedTextView checked;
	private String title;
	private String uploadFilePath;

	private MojiEditText tv_vedioName;
	private boolean isPause;
	/**
	 * Cleared and filled again on each call to upload or upload_new, so values never carry over
	 * between attempts.
	 */
	Map<String, String> upload_param = new HashMap<String, String>();

	/**
	 * Set by initVedio and read again by onCompletion to reload the same clip.
	 */
	private File file;

	/**
	 * Public so other code holding this handler can post it; receiving it calls uploadFile.
	 */
	public static final int NOWIFI_GO = 2323;

	private final static int HIDE_FULLSCREEN = 1001;
	private final static int REFRESH_PRORESS = 1002;
	private String iid;
	private String type;
	private String ac_title;
	/**
	 * Created with no Looper argument while the activity is built, so every case below runs on the
	 * UI thread and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case NOWIFI_GO:
				uploadFile();
				break;
			case HIDE_FULLSCREEN:
				play_pause.setVisibility(View.GONE);
				break;
			case REFRESH_PRORESS:
				// Milliseconds become whole seconds to match the seek bar maximum of duration /
				// 1000; for example 12,400 ms gives progress 12.
				long current = videoView.getCurrentPosition() / 1000;
				play_seekbar.setProgress((int) current);
				// The message reposts itself every second until play_pause, the clip's end or
				// onPause removes it.
				handler.sendEmptyMessageDelayed(REFRESH_PRORESS, 1000);
				break;
			// Hides the thumbnail overlay, but only if it is still visible.
			case 0:

				if (img_video.getVisibility() == View.VISIBLE)
					img_video.setVisibility(View.GONE);
				break;
			case 1:
				img_video.setImageBitmap(img_bitmap);
				break;
			// Sent once the cropped cover file exists; it posts that file with app and itemid
			// fields to the comment/upload endpoint.
			case 4:
				HttpUtils http = new HttpUtils();
				Map<String, String> param = new HashMap<String, String>();
				param.put("app", "qr");
				param.put("itemid", "attachments");
				Common.init();
				http.Pic_upload(VedioEditActivity.this,
						Common.PIC_UPLOAD_URL + "comment/upload", param, crop_file);
				http.setOnLoadDownListener(new OnLoadDownListener() {

					@Override
					public void OnFinished(String jsonString) {
						// A leading byte-order mark is removed first, because Gson would not parse
						// the text with it in place.
						String player_json = jsonString.replace("\uFEFF", "");
						Gson gson = new Gson();
						PicUploadResponse response = gson.fromJson(player_json,
								PicUploadResponse.class);
						// On any other code the server message is shown and pic_url keeps its old
						// value.
						if (response.getCode().equals("200"))
							pic_url = response.getParams();
						else
							DialogUtil.createDialog(context, null, 0,
									response.getMsg());
					}

					@Override
					public void OnError(String jsonString) {
						DialogUtil.createDialog(context, handler, 0,
								"图片上传失败，请重新上传");
					}
				});
				break;
			}
		}

	};
	/**
	 * Hides the keyboard on the Done action or on Enter (IME_NULL); it returns true for every
	 * action, so the editor never handles any action itself.
	 */
	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_NULL
					|| actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			return true;
		}
	};
	/**
	 * Volatile because the upload library reads it through isCancelled on its own thread while the
	 * UI thread sets it.
	 */
	private volatile boolean cancelUpload;
	private Button bt_cancle;
	private Button bt_upload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		iid = getIntent().getStringExtra("ac_current_iid");
		ac_title = getIntent().getStringExtra("ac_title");
		// getVedio runs before initview, so the picker starts first; its result comes back through
		// onActivityResult, by which time the views are bound.
		service = new FileService(context);
		getVedio();
		initview();
	}

	/**
	 * Gives the path to the video view only if the file exists, but the file field is set either
	 * way.
	 */
	void initVedio() {
		file = new File(uploadFilePath);
		if (file.exists()) {
			videoView.setVideoPath(file.getAbsolutePath());
			videoView.requestFocus();
		}
	}

	private void initview() {
		img_test = (ImageView) findViewById(R.id.img_test);
		img_set = (LinearLayout) findViewById(R.id.img_set);
		img_set.setOnClickListener(this);
		play_pause = (ImageView) findViewById(R.id.play_pause);
		play_pause.setOnClickListener(this);
		vedio_rl = (RelativeLayout) findViewById(R.id.vedio);
		vedio_rl.setOnClickListener(this);
		videoView = (VideoView_small) findViewById(R.id.videoView);
		videoView.setOnClickListener(this);
		videoView.setOnCompletionListener(this);

		play_seekbar = (SeekBar) findViewById(R.id.play_seekbar);
		// Placeholder maximum; onActivityResult replaces it with the clip length in seconds.
		play_seekbar.setMax(1000);

		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		tv_vedioName = (MojiEditText) findViewById(R.id.tv_vedioName);
		tv_vedioName.setOnEditorActionListener(editorActionListener);
		img_video = (ImageView) findViewById(R.id.img_video);
		img_video.setVisibility(View.VISIBLE);
	}

	private void getVedio() {
		// Marks that the picker is open, so cancelling it ends this screen.
		isVideo = true;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		try {
			startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the thumbnail through getbitmap and posts message 1, so the handler puts it into
	 * img_video.
	 */
	void getThum(final Uri uri) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (uploadFilePath != null) {
					img_bitmap = getbitmap(uploadFilePath);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		}).run();
	}

	@SuppressLint("NewApi")
	long getVideoDuration(String path) {
		retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);
		video_duration = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		return Long.parseLong(video_duration);
	}

	@SuppressLint("NewApi")
	Bitmap getbitmap(String path) {
		retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);
		video_duration = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		retriever.getFrameAtTime(3000 * 1000,
				MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		Bitmap bitmap = null;
		this.path = Environment.getExternalStorageDirectory() + "/Paike_Pictures"
				+ File.separator + System.currentTimeMillis() + ".jpg";
		try {
			bitmap = ThumbnailUtils.createVideoThumbnail(path,
					MediaStore.Video.Thumbnails.MINI_KIND);
			FileOutputStream fos = new FileOutputStream(this.path);
			bitmap.compress(CompressFormat.JPEG, 50, fos);
			fos.close();
			uri = Uri.fromFile(new File(this.path));
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			Intent data) {
		// No data means the user cancelled: a cancelled video pick ends the activity, and a
		// cancelled crop keeps the editor open.
		if (data == null) {
			if (isVideo)
				finish();
			else if (isPic) {
			}
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE:
			// -1 is Activity.RESULT_OK.
			if (resultCode == -1) {
				if (data != null) {
					Uri uri = data.getData();
					String path = FileUtils.getPath(this, uri);
					uploadFilePath = path;
					File file = new File(uploadFilePath);
					type = FileUtils.getMimeType(file);
					try {
						long length = file.length();
						long duration = getVideoDuration(path);
						play_seekbar.setMax((int) (duration / 1000));
						// Integer division rounds down, so 525,000,000 bytes gives 512,695 KB and
						// then 500 MB, which still passes the "> 500" check below.
						length = length / 1024 / 1024;
						boolean isSame = false;
						Common.init();
						// File.equals compares path strings, so the same video reached through a
						// different path is not caught here.
						for (UploadOP op : Common.uploadList) {
							if (op.getFile().equals(file)) {
								isSame = true;
							}
						}
						// Checks run in this order: MIME type, then at least 5000 ms, then size,
						// then a duplicate upload; each rejection opens a dialog whose button
						// starts the picker again.
						if (!type.contains("video")) {
							createFileDialog(context, null, "非视频文件，请重新选择。 ");
						} else {
							if (duration < 5000)
								createFileDialog(context, null,
										"上传的视频需大于5秒，请重新选择。");
							else if (length > 500)
								createFileDialog(context, null,
										"您上传的视频超过500M，请重新选择。");
							else if (isSame) {
								createFileDialog(context, null,
										"您选择的视频正在上传中，请重新选择。");
							} else {
								// From here a result with no data no longer finishes the activity.
								isVideo = false;
								initVedio();
								getThum(uri);
							}
						}
					} catch (Exception e) {
						// Metadata failures, such as a missing duration, end up here.
						if (!type.contains("video")) {
							createFileDialog(context, null, "非视频文件，请重新选择。 ");
						} else {
							Toast.makeText(this, "获取视频文件失败", Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			break;
		case REQUEST_CODE_ELSE:
			if (resultCode == -1) {
				// The bitmap is present because the crop intent asked for return-data.
				bmap = data.getParcelableExtra("data");

				img_test.setImageBitmap(bmap);
				// Saved as a quality-80 JPEG; if the write fails the file does not exist and
				// message 4 is never sent.
				String crop_path = Environment.getExternalStorageDirectory() + "/Paike_Pictures"
						+ File.separator + System.currentTimeMillis()
						+ "_crop.jpg";
				try {
					FileOutputStream fos = new FileOutputStream(crop_path);
					bmap.compress(CompressFormat.JPEG, 80, fos);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				crop_file = new File(crop_path);
				if (crop_file.exists()) {
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			System.gc();
			break;
		case R.id.tv_next:
			title = tv_vedioName.getText().toString(); // 返回的视频名称
			String title_ = title.replace(" ", "");
			// Only spaces are removed first, so a title made only of spaces counts as empty.
			if (title_ == null || title_.equals("")) {
				tv_vedioName.setText("");
				ToastUtils.show(context, "请填写视频名称");
				break;
			}
			// The cover has to be uploaded as well as chosen, because pic_url is set only by the
			// upload callback.
			if (bmap == null || pic_url == null) {
				ToastUtils.show(context, "请设置视频封面");
				break;
			}
			if (!Network.checkNetWork(context)) {
				ToastUtils.show(VedioEditActivity.this, "网络不给力，请检查后重试");
				break;
			}
			videoView.pause();
			isPause = true;
			uploadFile();
			break;

		// Each tap queues its own HIDE_FULLSCREEN message, so the button hides 3 s after the
		// earliest tap that is still pending.
		case R.id.vedio:
			play_pause.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(HIDE_FULLSCREEN, 3000);
			break;

		// Toggles playback; the pk_play icon shows while paused, and the once-per-second progress
		// refresh runs only while playing.
		case R.id.play_pause:
			if (videoView.isPlaying()) {
				play_pause.setBackgroundResource(R.drawable.pk_play);
				videoView.pause();
				handler.removeMessages(REFRESH_PRORESS);
			} else {
				play_pause.setBackgroundResource(R.drawable.pk_stop);
				videoView.start();
				img_video.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(REFRESH_PRORESS, 1000);
			}
			break;
		case R.id.img_set:
			if (!Network.checkNetWork(context)) {
				ToastUtils.show(VedioEditActivity.this, "网络不给力，请检查后重试");
				break;
			}
			// 调用系统裁剪应用
			isPic = true;
			Intent intent = new Intent();

			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(this.uri, "image/*");

			// 设置是否可以裁剪
			intent.putExtra("crop", "true");
			// Asks for a 35:22 crop scaled to 350 x 220 pixels, taken from the thumbnail at
			// this.uri.
			intent.putExtra("aspectX", 35);
			intent.putExtra("aspectY", 22);
			intent.putExtra("outputX", 350);
			intent.putExtra("outputY", 220);
			intent.putExtra("outputFormat", "JPEG");

			intent.putExtra("noFaceDetection", true); // no face detection
			intent.putExtra("return-data", true);

			startActivityForResult(intent, REQUEST_CODE_ELSE);
			break;

		default:
			break;
		}
	}

	/**
	 * The dialog cannot be cancelled, so its only way out is the button, which starts the picker
	 * again and then closes the dialog.
	 */
	public void createFileDialog(Context context, Handler handler, String msg) {
		if (context == null)
			return;
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.show();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 自定义弹出框
		View view = inflater.inflate(R.layout.file_dialog_view, null);
		tishi_tv = (TextView) view.findViewById(R.id.tishi_tv);
		tishi_tv.setText(msg);
		dialog.getWindow().setContentView(view);
		Button bt_commit = (Button) view.findViewById(R.id.bt_commit);
		bt_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getVedio();
				dialog.cancel();
			}
		});
	}

	private FileService service;

	/**
	 * Back deletes the record for uuid through FileService and finishes; the method returns true
	 * for every key, so all key events stop here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 拦截返回键
		case KeyEvent.KEYCODE_BACK:
			service.delete(uuid);
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	private PopupWindow loading_view;
	private ProgressBar uploadProgressBar;
	private LinearLayout uploadStatusLayout;
	private TextView uploadSpeedTextView;
	private TextView uploadFileLengthTextView;
	private TextView uploadPercentageTextView;

	/**
	 * Builds the upload progress popup; it is neither focusable nor closable by touching outside
	 * it. Its upload button goes straight to uploadFile on network type 1 and otherwise asks for
	 * confirmation through DialogUtil with this handler.
	 */
	private void showLoadingView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_uploading, null);
		loading_view = new PopupWindow(view, width, height);
		uploadProgressBar = (ProgressBar) view
				.findViewById(R.id.resumable_upload_without_key_upload_progressbar);
		uploadProgressBar.setMax(100);
		uploadStatusLayout = (LinearLayout) view
				.findViewById(R.id.resumable_upload_without_key_status_layout);
		uploadSpeedTextView = (TextView) view
				.findViewById(R.id.resumable_upload_without_key_upload_speed_textview);
		bt_cancle = (Button) view
				.findViewById(R.id.resumable_upload_without_key_cancel_button);
		bt_upload = (Button) view
				.findViewById(R.id.resumable_upload_without_key_upload_button);
		bt_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelUpload();
			}
		});
		bt_upload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bt_cancle.setVisibility(View.VISIBLE);
				// 非 WiFi 网络时先弹窗确认
				if (Network.checkNetWorkType(context) != 1) {
					DialogUtil.createUploadDialog(context, handler, null);
				} else {
				uploadFile();
				}
			}
		});
		uploadFileLengthTextView = (TextView) view
				.findViewById(R.id.resumable_upload_without_key_upload_file_length_textview);
		uploadPercentageTextView = (TextView) view
				.findViewById(R.id.resumable_upload_without_key_upload_percentage_textview);
		loading_view.setFocusable(false);
		loading_view.setOutsideTouchable(false);
		loading_view.setBackgroundDrawable(new BitmapDrawable());
		loading_view.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
				0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Common.init();
		// Resets the shared position so the next editor starts the preview from the beginning.
		Common.back_position = 0;
		if (videoView != null) {
			if (videoView.isPlaying())
				videoView.stopPlayback();
			finish();
			System.gc();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver); // registered again in onResume
		handler.removeMessages(REFRESH_PRORESS); // the video is paused below and stays paused on resume
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.pause();
				isPause = true;
			}

		}
	}

	/**
	 * Hides the play button when a "DISMISS_BT" broadcast arrives; it is registered only between
	 * onResume and onPause.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("DISMISS_BT")) {
				if (play_pause.getVisibility() == View.VISIBLE)
					play_pause.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onResume() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("DISMISS_BT");
		registerReceiver(receiver, mIntentFilter);
		super.onResume();
		img_video.setVisibility(View.VISIBLE);
		img_video.setImageBitmap(img_bitmap);
		if (videoView != null) {
			if (videoView.isPlaying())
				videoView.pause();
		}
		Common.init();
		videoView.seekTo(Common.back_position);
		play_pause.setVisibility(View.VISIBLE);
		play_pause.requestFocus();
		if (videoView.isPlaying()) {
			play_pause.setBackgroundResource(R.drawable.pk_stop);
			videoView.pause();
		} else {
			play_pause.setBackgroundResource(R.drawable.pk_play);
		}

	}

	/**
	 * Does nothing if no video has been chosen. Otherwise it clears any cancel flag and posts
	 * client_id, access token, device IP and title to upload/qiniutoken. Only a "success" status
	 * goes on to upload_new, with the token and uuid; other statuses do nothing.
	 */
	public void uploadFile() {
		if (uploadFilePath == null) {
			return;
		}
		cancelUpload = false;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Common.init();
		params.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));
		Common.init();
		String access_token = Common.ACCESS_TOKEN;
		params.add(new BasicNameValuePair("access_token", access_token));

		String userip = SystemUtils.getIpAddress();
		params.add(new BasicNameValuePair("userip", userip));
		params.add(new BasicNameValuePair("title", this.title));
		HttpUtils http = new HttpUtils();
		http.setHttp(context, Common.VIDEO_API_URL + "upload/qiniutoken", params, "获取UploadToken...",
				true);
		http.setOnLoadDownListener(new OnLoadDownListener() {

			@Override
			public void OnFinished(String jsonString) {
				// 解析获取Token返回的json
				Gson gson = new Gson();
				QiNiuTokenEntity response = gson.fromJson(jsonString,
						QiNiuTokenEntity.class);
				if (response.getStatus().equals("success")) {
					String uploadToken = response.getData().getToken();
					uuid = response.getData().getUuid();
					upload_new(uploadToken, uuid);
				}
			}

			@Override
			public void OnError(String jsonString) {
				Toast.makeText(context, "获取上传token失败!", Toast.LENGTH_LONG).show();
			}
		});
	}

	private long uploadTime;
	private UploadManager uploadManager;

	/**
	 * Creates the UploadManager once. Its FileRecorder stores resume records in the app files
	 * folder, named by URL-safe Base64 of the SHA-1 of "path:lastModified", so the same unchanged
	 * file always maps to the same record. If hashing fails, the name falls back to the current
	 * milliseconds.
	 */
	public void upload_new(final String uploadToken, final String uuid) {
		if (uploadManager == null) {
			if (uploadManager == null) {
				try {
					uploadManager = new UploadManager(new FileRecorder(
							getFilesDir() + "/PaikeAndroid"),
							new KeyGenerator() {
								@Override
								public String gen(String key, File file) {
									String recorderName = System
											.currentTimeMillis() + ".progress";
									try {
										recorderName = UrlSafeBase64
												.encodeToString(Tools
														.sha1(file
																.getAbsolutePath()
																+ ":"
																+ file.lastModified()))
												+ ".progress";
									} catch (NoSuchAlgorithmException e) {
									} catch (UnsupportedEncodingException e) {
									}
									return recorderName;
								}
							});
				} catch (IOException e) {
				}
			}
		}
		final File uploadFile = new File(uploadFilePath);
		upload_param.clear();
		upload_param.put("eid", iid + "");
		upload_param.put("title", title);
		Common.init();
		upload_param.put("pid", "YOUR_CLIENT_ID");
		Common.init();
		upload_param.put("client_id", "YOUR_CLIENT_ID");
		LayoutInflater inflater = LayoutInflater.from(VedioEditActivity.this);
		View v = inflater.inflate(R.layout.upload_item, null);
		View v1 = inflater.inflate(R.layout.upload_item1, null);
		View v2 = inflater.inflate(R.layout.upload_item, null);
		// This changes the field itself, so the stripped URL is what goes into UploadInfo,
		// UploadOP and the next screen.
		pic_url = pic_url.replace(".thumb.jpg", "");
		uploadTime = System.currentTimeMillis();
		// Milliseconds become whole seconds by long division before rounding; for example
		// 123,456,789 ms gives 123,456.
		uploadTime = Math.round(uploadTime / 1000);
		final UploadInfo info = new UploadInfo(uuid, uploadFilePath, "0",
				uploadToken, iid, video_duration, pic_url, "", Common.formError,
				title, ac_title);
		final UploadOP op = new UploadOP(uploadFile, uploadToken,
				uploadTime + "", uuid, String.valueOf(iid), upload_param,
				video_duration, title, ac_title, v, v1, v2, context, pic_url);
		Common.init();
		// Common.op and Common.info carry this upload to the next screen.
		Common.op = op;
		Common.init();
		Common.info = info;
		// After 300 ms it saves the playback position for onResume and opens
		// SetUserInformationActivity, then adds this activity to Common.formStack.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Common.init();
				Common.back_position = videoView.getCurrentPosition();
				Intent in = new Intent(VedioEditActivity.this,
						SetUserInformationActivity.class);
				in.putExtra("iid", String.valueOf(iid));
				in.putExtra("title", String.valueOf(title));
				in.putExtra("uuid", String.valueOf(uuid));
				in.putExtra("pic_url", String.valueOf(pic_url));
				in.putExtra("uploadTime", String.valueOf(uploadTime));
				startActivity(in);
				Common.formStack.add(VedioEditActivity.this);
			}
		}, 300);
	}

	/**
	 * Uploads the file straight through the library. UploadOptions carries upload_param, a
	 * progress callback to updateStatus and a cancel signal that reads cancelUpload. It writes
	 * into the popup views, so showLoadingView must already have run.
	 */
	public void upload(String uploadToken) {
		if (uploadManager == null) {
			if (uploadManager == null) {
				try {
					uploadManager = new UploadManager(new FileRecorder(
							getFilesDir() + "/PaikeAndroid"),
							new KeyGenerator() {
								@Override
								public String gen(String key, File file) {
									String recorderName = System
											.currentTimeMillis() + ".progress";
									try {
										recorderName = UrlSafeBase64
												.encodeToString(Tools
														.sha1(file
																.getAbsolutePath()
																+ ":"
																+ file.lastModified()))
												+ ".progress";
									} catch (NoSuchAlgorithmException e) {
									} catch (UnsupportedEncodingException e) {
									}
									return recorderName;
								}
							});
				} catch (IOException e) {
				}
			}
		}
		final File uploadFile = new File(uploadFilePath);
		upload_param.clear();
		upload_param.put("eid", iid + "");
		upload_param.put("title", title);
		Common.init();
		upload_param.put("pid", "YOUR_CLIENT_ID");
		Common.init();
		upload_param.put("client_id", "YOUR_CLIENT_ID");
		UploadOptions uploadOptions = new UploadOptions(upload_param, null,
				false, new UpProgressHandler() {

					@Override
					public void progress(String key, double percent) {
						updateStatus(percent);
					}
				}, new UpCancellationSignal() {

					@Override
					public boolean isCancelled() {
						return cancelUpload;
					}
				});
		final long startTime = System.currentTimeMillis();
		final long fileLength = uploadFile.length();
		// Resets the baseline that updateStatus uses to compute speed for this attempt.
		uploadFileLength = fileLength;
		uploadLastTimePoint = startTime;
		uploadLastOffset = 0;
		// AsyncRun posts to the UI thread, because the popup views must not be changed from the
		// upload thread.
		AsyncRun.run(new Runnable() {
			@Override
			public void run() {
				uploadPercentageTextView.setText("0 %");
				uploadSpeedTextView.setText("0 KB/s");
				uploadFileLengthTextView.setText(Tools.formatSize(fileLength));
				uploadStatusLayout.setVisibility(View.VISIBLE);
			}
		});
		// A null key leaves the stored object name to the server and the token.
		uploadManager.put(uploadFile, null, uploadToken,
				new UpCompletionHandler() {
					// Shadows the activity's uuid, so the value parsed here is used only to open
					// the next screen.
					private String uuid = "";

					@Override
					public void complete(String key, ResponseInfo respInfo,
							JSONObject jsonData) {
						AsyncRun.run(new Runnable() {
							@Override
							public void run() {
								uploadStatusLayout.setVisibility(View.VISIBLE);
								uploadProgressBar.setProgress(0);
							}
						});
						final long elapsed = System.currentTimeMillis()
						- startTime;
						// 上传成功
						if (respInfo.isOK()) {
							try {
								String res = jsonData.getString("data");
								Gson gson = new Gson();
								Data response = gson.fromJson(res,
										Data.class);
								uuid = response.getUuid();
								ToastUtils.show(context, "上传成功");
								if (loading_view != null
										&& loading_view.isShowing()) {
									loading_view.dismiss();
								}
								if (uuid != null && !uuid.equals("")) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											Intent in = new Intent(
													VedioEditActivity.this,
													SetUserInformationActivity.class);
											in.putExtra("uuid", uuid);
											in.putExtra("iid",
													String.valueOf(iid));
											startActivity(in);
											finish();
										}
									}, 500);
								}
							} catch (JSONException e) {
								AsyncRun.run(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context,
												"上传回复解析错误!", Toast.LENGTH_LONG)
										.show();
									}
								});
							}
						} else {
							// If the user cancelled, the failure toast is not shown.
							AsyncRun.run(new Runnable() {
								@Override
								public void run() {
									if (!cancelUpload) {
										Toast.makeText(context, "上传失败",
												Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					}
				}, uploadOptions);
	}

	private long uploadFileLength;
	private long uploadLastTimePoint;
	private long uploadLastOffset;

	/**
	 * 更新文件上传进度
	 */
	private void updateStatus(final double percentage) {
		long nowTime = System.currentTimeMillis();
		long deltaTime = nowTime - uploadLastTimePoint;
		long currentOffset = (long) (uploadFileLength * percentage);
		long deltaSize = currentOffset - uploadLastOffset;
		if (deltaTime > 100) {
			final String speed = Tools.formatSpeed(deltaSize, deltaTime);
			uploadLastTimePoint = nowTime;
			uploadLastOffset = currentOffset;
			AsyncRun.run(new Runnable() {
				public void run() {
					int progress = (int) (percentage * 100);
					uploadProgressBar.setProgress(progress);
					uploadPercentageTextView.setText(progress + " %");
					uploadSpeedTextView.setText(speed);
				}
			});
		}
	}

	/**
	 * 取消上传文件
	 */
	public void cancelUpload() {
		// Only sets the flag; the upload stops when the library next polls isCancelled.
		cancelUpload = true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		videoView.reset(true);
		videoView.setVideoPath(file.getAbsolutePath());
		handler.removeMessages(REFRESH_PRORESS);
		play_pause.setVisibility(View.GONE);
		img_video.setVisibility(View.VISIBLE);
		img_video.setImageBitmap(img_bitmap);
	}
}
