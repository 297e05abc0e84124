/*
 * Runs one video upload through the Qiniu UploadManager and mirrors its progress into three views:
 * mainView, firstView and secondView. The constructor finds the labels, progress bars and
 * thumbnails in each view and fills them with the title, duration, deadline, thumbnail and a zero
 * progress. run() clears the cancel flag and starts a resumable put. Progress callbacks are
 * throttled, then posted to the UI thread to move all three bars and persist the percentage
 * through FileService. cancelUpload() sets a volatile flag that the SDK polls. The put reports its
 * outcome to an UploadOPCompletionHandler that holds this op, and the task classes in this package
 * read the op's package-private fields (context, uuid, service, http, uploadState).
 */
package com.ixtato.paike.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.service.FileService;
import com.ixtato.paike.service.HttpApi;
import com.ixtato.paike.util.NUMUtil;
import com.ixtato.paike.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.AsyncRun;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class UploadOP implements Runnable {
	private ViewGroup parent;
	String iid;
	String formState;
	/**
	 * Declared volatile because cancelUpload() may run on another thread while the SDK's
	 * cancellation signal reads the flag on the upload thread.
	 */
	public volatile boolean cancelUpload;
	String uploadState;
	File uploadFile;
	Context context;
	private Map<String, String> param;
	private UploadOptions uploadOptions;
	private UploadManager uploadManager;
	private View mainView;
	private View firstView;
	private String pic_url;
	private View secondView;
	ProgressBar upload_progress;
	private TextView upload_time, upload_time2;
	private int progress;
	private ProgressBar upload_progress1;
	private ProgressBar upload_progress2;
	private RelativeLayout rl_progress;
	private LinearLayout rl_deleteOrretry;
	private RelativeLayout rl_edit;
	private TextView tv_time;
	private TextView tv_ac;
	private TextView tv_ac2;
	private TextView tv_title;
	private TextView tv_title1;
	private TextView tv_title2;
	private String video_duration;
	TextView tv_upload_total;
	private TextView tv_upload_num;
	private TextView tv_upload_total1;
	private TextView tv_upload_num1;
	private TextView tv_upload_total2;
	private TextView tv_upload_num2;
	private ImageView thumb_pic;
	private ImageView thumb_pic1;
	private ImageView thumb_pic2;
	private Bitmap bitmap;
	private List<NameValuePair> params;
	String uuid;
	private String uploadTime;
	private String uploadToken;
	HttpApi http;
	FileService service;
	private String videoTitle;
	private String acTitle;
	UploadErrorInfo errorInfo;
	/**
	 * uploadLastOffset and uploadFileLength let updateStatus turn the SDK's progress fraction into
	 * bytes. upload() resets both at the start of every run.
	 */
	private long uploadLastOffset;
	private long uploadFileLength;
	// 上次更新的时间
	private long uploadLastTimePoint;
	private final UploadOP self = this;

	public UploadOP() {
	}

	@SuppressWarnings("deprecation")
	public UploadOP(File uploadFile, String uploadToken, String uploadTime,
			String uuid, String iid, Map<String, String> param,
			String video_duration, String videoTitle, String acTitle,
			View mainView, View firstView, View secondView, Context context,
			String pic_url) {
		this.mainView = mainView;
		this.firstView = firstView;
		this.secondView = secondView;
		this.iid = iid;
		this.context = context;
		this.uploadFile = uploadFile;
		this.uploadToken = uploadToken;
		this.uploadTime = uploadTime;
		this.uuid = uuid;
		this.bitmap = bitmap;
		this.param = param;
		this.video_duration = video_duration;
		this.videoTitle = videoTitle;
		this.acTitle = acTitle;
		this.pic_url = pic_url;
		// initOptions() must run before the displayImage calls below, because they pass the
		// options it builds. imageLoader and animateFirstListener come from field initializers,
		// which Java runs before this constructor body, so they are already set.
		initOptions();
		http = new HttpApi();
		service = new FileService(context);
		rl_progress = (RelativeLayout) mainView.findViewById(R.id.rl_progress);
		rl_deleteOrretry = (LinearLayout) mainView
				.findViewById(R.id.rl_deleteOrretry);
		rl_edit = (RelativeLayout) mainView.findViewById(R.id.rl_edit);
		tv_time = (TextView) mainView.findViewById(R.id.tv_time);
		// The duration string is parsed as an int, divided by 1000 and rounded up. For example,
		// "1500" gives 1.5 and becomes 2. A non-integer string throws NumberFormatException out of
		// the constructor.
		double du = Integer.parseInt(video_duration) / 1000.0;
		long duration = (long) Math.ceil(du);
		tv_time.setText(NUMUtil.getStandardTime1(duration) + "时长");
		thumb_pic = (ImageView) mainView.findViewById(R.id.thumb_pic);
		thumb_pic1 = (ImageView) firstView.findViewById(R.id.thumb_pic_1);
		thumb_pic2 = (ImageView) secondView.findViewById(R.id.thumb_pic);
		imageLoader.displayImage(pic_url, thumb_pic, options,
				animateFirstListener);
		imageLoader.displayImage(pic_url, thumb_pic1, options,
				animateFirstListener);
		imageLoader.displayImage(pic_url, thumb_pic2, options,
				animateFirstListener);
		tv_ac2 = (TextView) secondView.findViewById(R.id.tv_ac);
		tv_title2 = (TextView) secondView.findViewById(R.id.tv_title);
		tv_ac = (TextView) mainView.findViewById(R.id.tv_ac);
		tv_title = (TextView) mainView.findViewById(R.id.tv_title);
		tv_title1 = (TextView) firstView.findViewById(R.id.tv_title_1);
		upload_time = (TextView) mainView.findViewById(R.id.upload_time);
		upload_time2 = (TextView) secondView.findViewById(R.id.upload_time);
		// uploadTime must parse as a long. Both the main and second views show the same deadline
		// text.
		upload_time.setText("" + NUMUtil.getAcDeadline(Long.parseLong(uploadTime)));
		upload_time2.setText("" + NUMUtil.getAcDeadline(Long.parseLong(uploadTime)));
		upload_progress = (ProgressBar) mainView.findViewById(R.id.upload_progress);
		tv_upload_num = (TextView) mainView.findViewById(R.id.tv_upload_num);
		tv_upload_total = (TextView) mainView.findViewById(R.id.tv_upload_total);
		upload_progress1 = (ProgressBar) firstView.findViewById(R.id.upload_progress_1);
		tv_upload_num1 = (TextView) firstView.findViewById(R.id.tv_upload_num_1);
		tv_upload_total1 = (TextView) firstView.findViewById(R.id.tv_upload_total_1);
		upload_progress2 = (ProgressBar) secondView.findViewById(R.id.upload_progress);
		tv_upload_num2 = (TextView) secondView.findViewById(R.id.tv_upload_num);
		tv_upload_total2 = (TextView) secondView.findViewById(R.id.tv_upload_total);
		tv_title.setText(this.videoTitle);
		tv_title1.setText(this.videoTitle);
		tv_title2.setText(this.videoTitle);
		tv_ac.setText(this.acTitle);
		tv_ac2.setText(this.acTitle);
		upload_progress.setProgress(0);
		tv_upload_num.setText("0M");
		// The total label reads "/" followed by the formatted file size, so it sits right after
		// the "0M" counter.
		tv_upload_total.setText("/" + Tools.formatSize(uploadFile.length()));
		upload_progress1.setProgress(0);
		tv_upload_num1.setText("0M");
		tv_upload_total1
				.setText("/" + Tools.formatSize(uploadFile.length()));
		upload_progress2.setProgress(0);
		tv_upload_num2.setText("0M");
		tv_upload_total2
				.setText("/" + Tools.formatSize(uploadFile.length()));
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public ViewGroup getParent() {
		return parent;
	}

	public void setParent(ViewGroup parent) {
		this.parent = parent;
	}

	public String getFormState() {
		return formState;
	}

	public void setFormState(String formState) {
		this.formState = formState;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getUploadState() {
		return uploadState;
	}

	public int getCurrentProgress() {
		return progress;
	}

	public void setCurrentProgress(int progress) {
		this.progress = progress;
	}

	public void setUploadState(String uploadState) {
		this.uploadState = uploadState;
	}

	public String getVideoDuration() {
		return video_duration;
	}

	public String getUuid() {
		return uuid;
	}

	public View getV() {
		return mainView;
	}

	public View getV2() {
		return secondView;
	}

	public View getV1() {
		return firstView;
	}

	public String getIid() {
		return iid;
	}

	public File getFile() {
		return uploadFile;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}

	public void run() {
		// The flag is cleared so that an op stopped by cancelUpload() can be started again with a
		// new run.
		cancelUpload = false;
		upload();
	}

	private void upload() {
		if (uploadManager == null) {
			if (uploadManager == null) {
				try {
					// The FileRecorder keeps resume records under the app's files directory in
					// "PaikeAndroid", so a later put of the same file can continue. The manager is
					// created once per op and reused on later runs. On IOException, only a log
					// entry is made and uploadManager stays null.
					uploadManager = new UploadManager(new FileRecorder(
							context.getFilesDir() + "/PaikeAndroid"),
							new KeyGenerator() {

								@Override
								public String gen(String key, File file) {
									String keyShouldBe = System
											.currentTimeMillis() + ".progress";
									try {
										// The record name is the URL-safe Base64 of the SHA-1 of
										// the absolute path plus ":" plus lastModified, followed
										// by ".progress". An unchanged file therefore maps to the
										// same record across runs. If hashing throws, the
										// time-based name set above is kept, and that name differs
										// on every call.
										keyShouldBe = UrlSafeBase64
												.encodeToString(Tools.sha1(file
														.getAbsolutePath()
														+ ":"
														+ file.lastModified()))
												+ ".progress";
									} catch (NoSuchAlgorithmException e) {
										Log.e("paike", e.getMessage());
									} catch (UnsupportedEncodingException e) {
										Log.e("paike", e.getMessage());
									}
									return keyShouldBe;
								}
							});
				} catch (IOException e) {
					Log.e("paike", e.getMessage());
				}
			}
		}
		// A new UploadOptions is built on every run. It forwards param, routes progress to
		// updateStatus and lets the SDK poll cancelUpload to stop the put.
		uploadOptions = new UploadOptions(param, null, false,
				new UpProgressHandler() {
					@Override
					public void progress(String key, final double percentage) {
						updateStatus(percentage);
					}
				}, new UpCancellationSignal() {
					@Override
					public boolean isCancelled() {
						return cancelUpload;
					}
				});
		// 初始化进度更新的时间和文件大小
		long startTime = System.currentTimeMillis();
		uploadFileLength = uploadFile.length();
		uploadLastTimePoint = startTime;
		uploadLastOffset = 0;

		// The key is null and the completion handler receives this op together with startTime.
		uploadManager.put(uploadFile, null, uploadToken,
				new UploadOPCompletionHandler(this, startTime), uploadOptions);
	}

	private void updateStatus(final double percentage) {
		long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - uploadLastTimePoint;
        // The fraction is scaled by the length captured in upload(). For example, a
        // 10,000,000-byte file at 0.25 gives currentOffset 2,500,000, and with a previous offset
        // of 1,000,000 the deltaSize is 1,500,000.
        final long currentOffset = (long) (uploadFileLength * percentage);
        final long deltaSize = currentOffset - uploadLastOffset;
        // UI and store updates happen only when more than 100 ms have passed since the last
        // accepted update. Callbacks that arrive sooner are dropped and do not move the time or
        // offset markers.
        if (deltaTime > 100) {
            Tools.formatSpeed(deltaSize, deltaTime);

            // 进度回调时的处理
            // 更新进度时的相关处理放在 UI 线程中
            uploadLastTimePoint = currentTime;
            uploadLastOffset = currentOffset;
            AsyncRun.run(new Runnable() {
                public void run() {
                	// The percentage is truncated, so 0.257 becomes 25. The same value is written
                	// to FileService as text and to all three progress bars.
                	progress = (int) (percentage*100);
            		service.update_progress(uuid, progress+"");
            		upload_progress2.setProgress(progress);
            		// All three views show the same byte count, while the total labels are
            		// reformatted from the file's current length.
            		tv_upload_num.setText(""+Tools.formatSize(currentOffset));
            		tv_upload_num1.setText(""+Tools.formatSize(currentOffset));
            		tv_upload_num2.setText(""+Tools.formatSize(currentOffset));
            		tv_upload_total2.setText("/"+Tools.formatSize(uploadFile.length()));
            		upload_progress1.setProgress(progress);
            		tv_upload_total1.setText("/"+Tools.formatSize(uploadFile.length()));
            		upload_progress.setProgress(progress);
            		tv_upload_total.setText("/"+Tools.formatSize(uploadFile.length()));
                }
            });
        }
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private void initOptions() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.video_default)
				.showImageForEmptyUri(R.drawable.video_default)
				.showImageOnFail(R.drawable.video_default).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer())
				.resetViewBeforeLoading().build();
	}

	/**
	 * Fades in a thumbnail only the first time its URI finishes loading. Any later display of the
	 * same URI skips the animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static and synchronized, so it is shared by every UploadOP and by all three
		 * thumbnails of each op. It is never cleared, so each URI animates at most once per
		 * process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A null bitmap skips both the animation and the bookkeeping, so a URI that failed
				// to load can still fade in when it later succeeds.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * This only raises the flag. The put stops when the SDK next calls isCancelled().
	 */
	public void cancelUpload() {
		cancelUpload = true;
	}
}
