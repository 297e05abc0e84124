/*
 * Shows a sign-up form fetched from the server for form id iid, checks the user's answers and
 * posts them together with the work's uuid, title, time and thumbnail. onCreate reads the intent
 * extras, requires Common.op and Common.info to exist, sets up the list and requests the form, and
 * the handler's GET_FORM_SUCESS case then reads the items from Common.body and fills the adapter.
 * The submit button copies the adapter's entered values into edit_text, validates them, and calls
 * PostData or PostData_Else. The POST_FORM_SUCESS case saves the upload record, queues Common.op
 * at the head of Common.uploadList, starts it on a new thread and finishes the screens in
 * Common.formStack. Picked files return through onActivityResult as handler messages, and the
 * handler uploads them and writes the returned address into the matching form slot.
 */
package com.ixtato.paike.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.adapter.FormAdapter;
import com.ixtato.paike.engine.OnLoadDownListener;
import com.ixtato.paike.entity.ItemEntity;
import com.ixtato.paike.entity.PicUploadResponse;
import com.ixtato.paike.entity.UploadInfo;
import com.ixtato.paike.entity.UploadOP;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.FileService;
import com.ixtato.paike.service.HttpApi;
import com.ixtato.paike.util.DialogUtil;
import com.ixtato.paike.util.FileUtils;
import com.ixtato.paike.util.HttpUtils;
import com.ixtato.paike.util.Network;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.util.RegexUtils;
import com.ixtato.paike.util.StatisticsUtils;
import com.ixtato.paike.util.ToastUtils;
import com.ixtato.paike.view.SoftKeyboardStateHelper;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetUserInformationActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout bt_back;
	private RecyclerView lv_form;
	private FormAdapter adapter;
	private HttpApi http;

	public static final int GET_FORM_SUCESS = 1000;
	public static final int POST_FORM_SUCESS = 2000;
	/**
	 * The three upload codes serve both as handler message codes and as activity request codes, so
	 * a result with requestCode UPLOAD_IMG becomes a handler message with the same value.
	 */
	public static final int UPLOAD_IMG = 33333;
	public static final int UPLOAD_VIDEO = 44444;
	public static final int UPLOAD_VIDEO_OR_IMG = 55555;

	private String uuid;

	private AlertDialog dialog;
	private TextView tishi_tv;

	private Button submit;

	/**
	 * After GET_FORM_SUCESS this refers to the same list as Common.body.getItems(), so removals
	 * from that list also shrink it; edit_text and upload_list use the same indexes.
	 */
	private List<ItemEntity> items = new ArrayList<ItemEntity>();

	private String iid;

	private Button bt_submit;

	private String ac_title;
	private PopupWindow SelectPop;
	private RelativeLayout relativeLayout;
	private View rootview;

	private String pic_url;

	private FileService service;
	private UploadInfo info;
	private UploadOP op;

	int position;

	private Object time;

	private String title;
	private String uploadTime;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_set_user_information);
		// iid is sent as fid both when fetching the form and when posting it.
		iid = getIntent().getStringExtra("iid");
		uuid = getIntent().getStringExtra("uuid");
		pic_url = getIntent().getStringExtra("pic_url");
		fromMyPartAc = getIntent().getBooleanExtra("fromMyPartAc", false);
		position = getIntent().getIntExtra("position", 0);
		title = getIntent().getStringExtra("title");
		time = getIntent().getStringExtra("time");

		uploadTime = getIntent().getStringExtra("uploadTime");
		// Registering here lets a successful post finish this screen together with the other form
		// screens pushed onto Common.formStack.
		Common.formStack.add(this);
		service = new FileService(context);
		// Both shared upload objects are needed later by POST_FORM_SUCESS; without them the screen
		// shows a toast and finishes, but finish does not return, so the rest of onCreate still
		// runs.
		if (Common.op != null && Common.info != null) {

		} else {
			ToastUtils.show(context, "获取数据失败，请重试");
			finish();
		}

		initiew();
		Get_form();
		initKeyBorad();
	}

	/**
	 * When the soft keyboard closes, focus moves to the window's decor view, so the field being
	 * edited loses focus.
	 */
	private void initKeyBorad() {

		SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(
				relativeLayout);
		softKeyboardStateHelper
				.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
					@Override
					public void onSoftKeyboardOpened(int keyboardHeightInPx) {

					}

					@Override
					public void onSoftKeyboardClosed() {
						rootview.setFocusable(true);
						rootview.setFocusableInTouchMode(true);
						rootview.requestFocus();
					}
				});
	}

	/**
	 * The adapter is created here but attached to the RecyclerView only once the form items arrive
	 * in the handler.
	 */
	private void initiew() {
		bt_back = (LinearLayout) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		lv_form = (RecyclerView) findViewById(R.id.lv_form);
		lv_form.setLayoutManager(new LinearLayoutManager(this));
		adapter = new FormAdapter(this);
		adapter.clear();
		bt_submit = (Button) findViewById(R.id.submit);
		bt_submit.setOnClickListener(this);

		relativeLayout = (RelativeLayout) findViewById(R.id.set_uset_viewroot);
		rootview = this.getWindow().getDecorView();
	}

	/**
	 * Created on the main thread, so every case runs there; it serves the form fetch, the form
	 * post and the file uploads.
	 */
	private Handler handler = new Handler() {
		private HttpUtils http;

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2323:
				PostData();
				break;
			case GET_FORM_SUCESS:// 获取报名表单

				// items now shares the list with Common.body, so the loop below filters both at
				// once.
				items = Common.body.getItems();
				for (int i = 0; i < Common.body.getItems().size(); i++) {
					String itemType = Common.body.getItems().get(i)
							.getItemtype();
					// 剔除 upload、uploadfile、hidden 类型的表单项
					if (itemType.equals("upload") || itemType.equals("uploadfile")
							|| itemType.equals("hidden")) {
						// Stepping i back after a removal keeps the item that shifted into slot i
						// from being skipped; with types text, upload, hidden, email, index 1 is
						// removed twice and text, email remain.
						Common.body.getItems().remove(i);
						i--;
					}
				}

				adapter.clear();
				// One false upload flag and one empty value per remaining item, so later writes by
				// index stay in range.
				for (int i = 0; i < items.size(); i++) {
					upload_list.put(i, false);
					edit_text.add("");
				}

				adapter.addData(items);
				lv_form.setAdapter(adapter);

				break;
			case POST_FORM_SUCESS:// 提交报名表单结果

				// Order matters: save the record, put Common.op at index 0, then mark the database
				// row for uuid and that queue entry as uploading with form success, so the entry
				// started below is the one just added.
				service.save(Common.info);
				// 将报名成功后的报名表单添加到服务队列中
				Common.uploadList.add(0, Common.op);

				// 更新数据库状态
				service.update(uuid, Common.isUploading, Common.formSuccess);
				// 更新队列状态
				Common.uploadList.get(0).setUploadState(Common.isUploading);
				Common.uploadList.get(0).setFormState(Common.formSuccess);
				if (Common.uploadList.size() >= 1) {
					Runnable r = Common.uploadList.get(0);
					new Thread(r).start();
				}
				Intent intent = new Intent();
				intent.setAction("NOTIC_DONWLOAD_START");
				sendBroadcast(intent);

				// Finishes each non-null screen in Common.formStack, this one included.
				for (Activity ac : Common.formStack) {
					if (ac != null)
						ac.finish();
				}
				
				Common.back_position=0;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500);
				break;
			case UPLOAD_IMG:

				// 执行上传
				File img_file = new File(uploadFilePath_img);
				FileUtils.getMimeType(img_file);

				http = new HttpUtils();
				Map<String, String> param = new HashMap<String, String>();
				param.put("app", "qr");
				param.put("itemid", "attachments");
				http.Pic_upload(SetUserInformationActivity.this,
						Common.PIC_UPLOAD_URL + "comment/upload", param, img_file);
				// The listener is set after Pic_upload is called; it parses the reply with Gson
				// into PicUploadResponse.
				http.setOnLoadDownListener(new OnLoadDownListener() {

					@Override
					public void OnFinished(String jsonString) {

						Gson gson = new Gson();
						PicUploadResponse response = gson.fromJson(jsonString,
								PicUploadResponse.class);
						// On code "200" the returned params become the value of the item at
						// Common.form_upload_position and that index is flagged as uploaded.
						if (response.getCode().equals("200")) {
							net_pic_url = response.getParams();

							// 获取listview中的edittext中数据
							edit_text = adapter.get_edit_text();

							edit_text.set(Common.form_upload_position,
									net_pic_url);
							upload_list.put(Common.form_upload_position, true);

							// 保存指定upload按钮的状态，来达到，该按钮事件的锁定，防止多次点击
							adapter.notice(upload_list);
						} else {
							// Any other code shows the server's msg in a dialog and leaves the
							// slot unchanged.
							DialogUtil.createDialog(context, null, 0,
									response.getMsg());

						}
					}

					@Override
					public void OnError(String jsonString) {

						DialogUtil.createDialog(context, handler, 0,
								"图片上传失败，请重新上传");

					}

				});

				break;
			case UPLOAD_VIDEO:
				// 执行上传
				File video_file = new File(uploadFilePath_video);
				FileUtils.getMimeType(video_file);

				// The progress dialog uses a custom layout and cannot be cancelled by the user;
				// only the delayed task below dismisses it.
				final ProgressDialog dialog = ProgressDialog.show(context, "",
						"正在登录...", true, true);
				dialog.setContentView(R.layout.upload_progressdialog);
				dialog.getWindow().setBackgroundDrawableResource(
						R.color.transparent);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						net_video_url = "http://newcomment.example/comment/video";
						edit_text = adapter.get_edit_text();
						edit_text.set(Common.form_upload_position,
								net_video_url);
						upload_list.put(Common.form_upload_position, true);

						// 保存指定upload按钮的状态，来达到，该按钮事件的锁定，防止多次点击
						adapter.notice(upload_list);
						dialog.dismiss();
					}
				}, 5000);
				break;
			case UPLOAD_VIDEO_OR_IMG:
				// 执行图片或者视频上传
				File videos_file = new File(uploadFilePath_video);
				String mimetypes_video = FileUtils.getMimeType(videos_file);
				// The MIME type picks the route: a type containing image re-posts as UPLOAD_IMG,
				// one containing video as UPLOAD_VIDEO, and any other type does nothing.
				if (mimetypes_video.contains("image")) {
					Message video_imgMsg = new Message();
					video_imgMsg.what = UPLOAD_IMG;
					handler.sendMessage(video_imgMsg);
				} else if (mimetypes_video.contains("video")) {

					Message video_videoMsg = new Message();
					video_videoMsg.what = UPLOAD_VIDEO;
					handler.sendMessage(video_videoMsg);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Also the only place the http field is assigned, and both post methods use it, so this must
	 * run before any submit.
	 */
	private void Get_form() {

		http = new HttpApi();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fid", "" + iid));
		http.get_FormInfo(this, params, handler);
	}

	/**
	 * One "true"/"false" string per item marking an empty value; PostData adds items.size()
	 * entries and then replaces each index in place.
	 */
	ArrayList<String> isNull = new ArrayList<String>();

	/**
	 * Builds the post body: fid, column, user id and verify code, then one pair per item keyed
	 * itemid[type@id]. For checkboxes the key gets a trailing [] and each comma-separated value is
	 * its own pair, e.g. checkbox id 7 with value a,b gives itemid[checkbox@7][]=a and
	 * itemid[checkbox@7][]=b. If every item is empty, only a toast is shown.
	 */
	private void PostData() {

		for (int i = 0; i < items.size(); i++) {
			isNull.add("false");
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fid", iid));
		params.add(new BasicNameValuePair("column", 2815 + ""));
		params.add(new BasicNameValuePair("uid", Common.USER_ID));
		params.add(new BasicNameValuePair("userSeqId", Common.USER_ID));
		params.add(new BasicNameValuePair("verifycode", Common.verifycode));

		// 传输表单项元素

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getItemtype().equals("checkbox")) {
				String str = "itemid[" + items.get(i).getItemtype() + "@"
						+ items.get(i).getId() + "][]";
				if (edit_text.get(i) == null) {
					String data = "" + edit_text.get(i);
					params.add(new BasicNameValuePair(str, "" + data));
					if ((edit_text.get(i) + "".replace(",", "")).length() == 0) {
						isNull.remove(i);
						isNull.add(i, "true");
					} else {
						isNull.remove(i);
						isNull.add(i, "false");
					}
				} else {
					String[] items_data = edit_text.get(i).split(",");
					for (int j = 0; j < items_data.length; j++) {
						String data = "" + items_data[j];
						params.add(new BasicNameValuePair(str, data));

						if ((items_data[j] + "".replace(",", "")).length() == 0) {
							isNull.remove(i);
							isNull.add(i, "true");
						} else {
							isNull.remove(i);
							isNull.add(i, "false");
						}
					}
				}
			} else {
				String str = "itemid[" + items.get(i).getItemtype() + "@"
						+ items.get(i).getId() + "]";
				String data = "" + edit_text.get(i);

				params.add(new BasicNameValuePair(str, data));
				if ((edit_text.get(i) + "".replace(",", "")).length() == 0) {
					isNull.remove(i);
					isNull.add(i, "true");
				} else {
					isNull.remove(i);
					isNull.add(i, "false");
				}
			}
		}

		// count tallies the items flagged empty; the post goes ahead only when at least one item
		// has a value.
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			if (isNull.get(i).equals("true")) {
				count++;
			}
		}

		if (count == items.size()) {

			ToastUtils.show(context, "至少填写一项报名信息");
		} else {

			// The cookie is rebuilt from the current user id and verify code just before posting.
			Common.LOGIN_COOKIE = "userSeqId=" + Common.USER_ID
					+ ";verifycode=" + Common.verifycode;

			// 传输作品基本信息
			String uuid_name = "" + uuid;
			params.add(new BasicNameValuePair("video[uuid]", "" + uuid_name));
			String title_name = "" + title;
			params.add(new BasicNameValuePair("video[name]", "" + title_name));
			String uploadTime_name = "" + uploadTime;
			params.add(new BasicNameValuePair("video[time]", ""
					+ uploadTime_name));
			String pic_url_name = "" + pic_url;
			params.add(new BasicNameValuePair("video[thumb]", ""
					+ pic_url_name));
			http.post_FormInfo(context, params, handler, null, uuid);

			// Records a statistics event for form iid after the post request is issued.
			StatisticsUtils.upload_Statistics(SetUserInformationActivity.this,
					"发布", "作品征集", String.valueOf(iid),
					"发布", String.valueOf(iid));

		}

	}

	/**
	 * Read from the intent; when true, submit skips the network check and the all-empty check and
	 * uses PostData_Else.
	 */
	boolean fromMyPartAc = false;

	/**
	 * Uses the same key layout as PostData, but sends each checkbox value whole in one pair, takes
	 * video[time] from the time extra instead of uploadTime, and sends no thumbnail.
	 */
	private void PostData_Else() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fid", iid));
		params.add(new BasicNameValuePair("column", 2815 + ""));
		params.add(new BasicNameValuePair("uid", Common.USER_ID));
		params.add(new BasicNameValuePair("userSeqId", Common.USER_ID));
		params.add(new BasicNameValuePair("verifycode", Common.verifycode));
		params.add(new BasicNameValuePair("video[uuid]", uuid));
		String title_name = "" + title;
		params.add(new BasicNameValuePair("video[name]", "" + title_name));
		String time_name = "" + time;
		params.add(new BasicNameValuePair("video[time]", "" + time_name));
		for (int i = 0; i < items.size(); i++) {
			String str = "";
			if (items.get(i).getItemtype().equals("checkbox")) {
				str = "itemid[" + items.get(i).getItemtype() + "@"
						+ items.get(i).getId() + "][]";
			} else {
				str = "itemid[" + items.get(i).getItemtype() + "@"
						+ items.get(i).getId() + "]";
			}
			String data = "" + edit_text.get(i);

			params.add(new BasicNameValuePair(str, data));
		}
		Common.LOGIN_COOKIE = "userSeqId=" + Common.USER_ID
				+ ";verifycode=" + Common.verifycode;

		// 上传提交表单数据
		http.post_FormInfo(this, params, handler, null, uuid);

	};

	/**
	 * Holds one value per item, in the same order as items; it is replaced by the adapter's list
	 * at submit and before an upload result is written.
	 */
	private List<String> edit_text = new ArrayList<String>();// 表单里非upload的数据

	/**
	 * Maps an item index to whether its upload finished; passed to adapter.notice.
	 */
	private Map<Integer, Boolean> upload_list = new HashMap<Integer, Boolean>();// 记录是否上传upload数据
	String net_pic_url = "";
	String net_video_url = "";

	private String uploadFilePath;
	private String uploadFilePath_img;
	private String uploadFilePath_video;

	private String itemtype = "text";

	private String uploadFilePath_img_or_video;// 图片或视频的文件路径

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.submit:

			// Reads the latest typed values before validating them.
			edit_text = adapter.get_edit_text();

			for (int j = 0; j < edit_text.size(); j++) {
			}

			// Required items must be non-empty, and text or textarea items must also match their
			// ruletype: email, mobile, posint or id. Optional items are checked by ruletype only
			// when filled, whatever their type. The first failure shows a toast and returns, so
			// nothing is posted.
			for (int i = 0; i < items.size(); i++) {
				// 上传文件的验证无需

				if (items.get(i).getIs_must().equals("1")) {
					if (edit_text.get(i) == null || edit_text.get(i).equals("")) {
						ToastUtils.show(context, "有必填项没有填写");
						return;
					} else if (items.get(i).getItemtype().equals("text")
							|| items.get(i).getItemtype().equals("textarea")) {
						if (items.get(i).getRuletype().equals("email")) {
							if (!RegexUtils
									.mPattern(
											"\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*",
											edit_text.get(i))) {
								ToastUtils.show(context,
										"请输入正确的" + items.get(i).getTitle());
								return;
							}
						} else if (items.get(i).getRuletype().equals("mobile")) {
							if (!RegexUtils.mPattern(
									"((\\(\\d{2,3}\\))|(\\d{3}\\-))?(1[3458]\\d{9})",
									edit_text.get(i))) {
								ToastUtils.show(context,
										"请输入正确的" + items.get(i).getTitle());
								return;
							}
						} else if (items.get(i).getRuletype().equals("posint")) {
							if (!RegexUtils.mPattern("[1-9][0-9]*",
									edit_text.get(i))) {
								ToastUtils.show(context,
										"请输入正确的" + items.get(i).getTitle());
								return;
							}
						} else if (items.get(i).getRuletype().equals("id")) {
							if (!RegexUtils.mPattern(
									"^\\d{15}|\\d{18}|\\d{17}[Xx]",
									edit_text.get(i))) {
								ToastUtils.show(context,
										"请输入正确的" + items.get(i).getTitle());
								return;
							}
						}
					}
				} else {
					// An empty optional item passes without any pattern check.
					if (edit_text.get(i) == null || edit_text.get(i).equals("")) {

					} else if (items.get(i).getRuletype().equals("email")) {
						if (!RegexUtils
								.mPattern(
										"\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*",
										edit_text.get(i))) {
							ToastUtils.show(context, "请输入正确的邮箱");
							return;
						}
					} else if (items.get(i).getRuletype().equals("mobile")) {
						if (!RegexUtils.mPattern(
								"((\\(\\d{2,3}\\))|(\\d{3}\\-))?(1[3458]\\d{9})",
								edit_text.get(i))) {
							ToastUtils.show(context, "请输入正确的手机号码");
							return;
						}
					} else if (items.get(i).getRuletype().equals("posint")) {
						if (!RegexUtils.mPattern("[1-9][0-9]*",
								edit_text.get(i))) {
							ToastUtils.show(context, "请输入正确的"
									+ items.get(i).getTitle());
							return;
						}
					} else if (items.get(i).getRuletype().equals("id")) {
						if (!RegexUtils.mPattern(
								"^\\d{15}|\\d{18}|\\d{17}[Xx]",
								edit_text.get(i))) {
							ToastUtils.show(context, "请输入正确的身份证");
							return;
						}
					}
				}
			}

			// 从我的作品页面进入
			if (fromMyPartAc) {

				PostData_Else();
			} else {
				// The result of Network.checkNetWorkType picks the path: 1 posts at once; 2 posts
				// at once unless the saved wifi-setting preference is on, in which case an upload
				// dialog is shown with the handler. Any other value sends nothing.
				if (Network.checkNetWorkType(context) == 1) {
					PostData();
				} else if (Network.checkNetWorkType(context) == 2) {
					PreferencesService p = new PreferencesService(context);
					if (p.getPerferences_wifiSetting()) {
						DialogUtil.createUploadDialog(context, handler, null);// 上传对话框
					} else {
						PostData();
					}
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Dismisses a dialog that is still showing, then opens a non-cancelable one whose text is name
	 * and whose bt_commit button cancels it.
	 */
	public void createFileDialog(Context mContext, Handler handler,
			final String name) {
		if (mContext != null) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = new AlertDialog.Builder(mContext).create();
			dialog.setCancelable(false);
			dialog.show();
			View views = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.file_dialog_view, null);
			tishi_tv = (TextView) views.findViewById(R.id.tishi_tv);
			tishi_tv.setText(name);
			dialog.getWindow().setContentView(views);
			Button bt_commit = (Button) views.findViewById(R.id.bt_commit);
			bt_commit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

		}
	}

	/**
	 * Each request code stores the picked file's path and posts the handler message with the same
	 * code. A null data intent is ignored, and a failure to resolve the path shows a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case UPLOAD_VIDEO_OR_IMG:
			if (data != null) {
				Uri mUri = data.getData();
				try {
					String path = FileUtils.getPath(this, mUri);

					uploadFilePath_img_or_video = path;
					Message imgOrVideoMsg = new Message();
					imgOrVideoMsg.what = UPLOAD_VIDEO_OR_IMG;
					handler.sendMessage(imgOrVideoMsg);
				} catch (Exception e) {
					Toast.makeText(SetUserInformationActivity.this, "获取文件失败",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case UPLOAD_IMG:
			if (data != null) {
				Uri mImageCaptureUri = data.getData();
				try {
					String path = FileUtils.getPath(this, mImageCaptureUri);

					uploadFilePath_img = path;
					File IMG_File = new File(uploadFilePath_img);

					// Integer division floors to whole megabytes: a 5.9 MB file gives 5 and is
					// uploaded, a 6 MB file gives 6 and is refused.
					long size = IMG_File.length() / 1024 / 1024; // 判断S为多少M

					if (size > 5) {
						String dialogName = "您上传的图片超过5M，请重新选择。";
						createFileDialog(context, null, dialogName);
						return;
					}
					// 普通上传

					else {
						Message imgMsg = new Message();
						imgMsg.what = UPLOAD_IMG;
						handler.sendMessage(imgMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SetUserInformationActivity.this, "获取文件失败",
							Toast.LENGTH_LONG).show();

				}
			}

			break;
		case UPLOAD_VIDEO:
			if (data != null) {

				Uri mVideoUri = data.getData();
				try {
					uploadFilePath_video = FileUtils.getPath(this, mVideoUri);

					Message videoMsg = new Message();
					videoMsg.what = UPLOAD_VIDEO;
					handler.sendMessage(videoMsg);

				} catch (Exception e) {
					Toast.makeText(SetUserInformationActivity.this, "获取文件失败",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back finishes the screen; returning true for every key means all key presses are consumed
	 * here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return true;
	}
}
