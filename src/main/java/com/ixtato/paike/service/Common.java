package com.ixtato.paike.service;

import android.app.Activity;

import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.entity.CheckUpdateResponse;
import com.ixtato.paike.entity.FormInfo;
import com.ixtato.paike.entity.MyPartEntity;
import com.ixtato.paike.entity.MyWorkData;
import com.ixtato.paike.entity.UploadInfo;
import com.ixtato.paike.entity.UploadOP;
import com.ixtato.paike.entity.VedioEntity;
import com.tencent.mm.sdk.openapi.BaseResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the app: server addresses, login session, flags and the lists handed between
 * screens. Everything is static; init() returns the one instance for the Common.init().X form.
 */
public class Common {

	private static Common instance;

	public static Common init() {
		if (instance == null) {
			instance = new Common();
		}
		return instance;
	}

	// ---------------------------------------------------------------- server
	/**
	 * The one server setting. Every base URL below is a path under it. Defaults to this machine;
	 * the system property "paike.server" overrides it (read once, when Common is loaded).
	 */
	public static final String SERVER = server(System.getProperty("paike.server", "http://127.0.0.1:8090/"));

	private static String server(String url) {
		return url.endsWith("/") ? url : url + "/";
	}

	/** Activities, videos, forms, materials, cms (ActivityRetrofit, HttpApi). */
	public static final String ACTIVITY_URL = SERVER + "activity/";
	/** Follows, play log, entries, video state (AttentionRetrofit, PlayLogRetrofit, HttpApi). */
	public static final String ACTIVITY_PALY_URL = SERVER + "activity-play/";
	/** Account login (LoginRetrofit). */
	public static final String LOGIN_URL = SERVER + "login/";
	/** Nickname and face (MyInfoRetrofit, UploadNickRetrofit). */
	public static final String MY_INFO = SERVER + "myinfo/";
	/** WeChat OAuth address (WeiXinUrlRetrofit). */
	public static final String WEIXIN_URL = SERVER + "weixin/";
	/** Play addresses (VideoPlayRetrofit). */
	public static final String VIDEO_PALY_URL = SERVER + "video-play/";
	/** Video API: oauth2 token, videos, Qiniu token, rank (AccessTokenRetrofit, LoginUtils, WebActivity, WXEntryActivity). */
	public static final String VIDEO_API_URL = SERVER + "video-api/";
	/** Passport: register, SMS code, password reset, OAuth and the web pages (RetrofitUtil, OauthLoginRetrofit, OauthBindRetrofit, WebActivity). */
	public static final String PASSPORT_URL = SERVER + "passport/";
	/** Captcha image (ImageCodeRetrofitUtil); on the passport, which checks the code. */
	public static final String CAPTCHA_URL = PASSPORT_URL;
	/** Server time (NetTimeRetrofit). */
	public static final String NET_TIME_URL = SERVER + "nettime/";
	/** Cover picture upload (VideoImgRetrofit, HttpUtils.Pic_upload callers). */
	public static final String PIC_UPLOAD_URL = SERVER + "picupload/";
	/** Audio upload (UploadAudioRetrofit). */
	public static final String AUDIO_UPLOAD_URL = SERVER + "audioupload/";

	/** Set from the WeChat OAuth reply. */
	public static String OAUTH_BIND_URL;
	/** APK address of the latest version (from the update check). */
	public static String APK_ROUTE;

	// ---------------------------------------------------------------- session
	public static String USER_ID;
	public static String ACCESS_TOKEN;
	public static String verifycode;
	/** "userSeqId=...;verifycode=..." once logged in, null before. */
	public static String LOGIN_COOKIE;
	public static String username;
	public static String userHead;
	public static boolean isLogin = false;
	public static boolean isLogout = false;
	public static BaseResp resp;

	// ---------------------------------------------------------------- flags
	public static boolean ISWIFI = false;
	public static boolean ISMOBILE = false;
	public static boolean ISNOTCOMMIT_UPLOAD = false;
	public static boolean IS_NO_FINISH_UPLOAD = false;
	/** Ask once before uploading on a mobile network. */
	public static boolean IS_NO_WIFI_UPLOAD_ONCE = true;
	/** Ask once before playing on a mobile network. */
	public static boolean IS_NO_WIFI_PLAY_VIDEO_ONCE = true;
	/** The Wi-Fi-only switches of the Me tab are in use. */
	public static boolean ONLY_WIFI_UPLOAD = true;
	public static boolean ONLY_WIFI_PLAY = true;
	public static boolean CHECK_UPDATE_FORCE = false;
	public static boolean CHECK_UPDATE_MANUAL = false;
	public static boolean CHECK_UPDATE_POPUP = false;
	public static boolean MYATTENTION = false;
	public static boolean PLAYRECORD = false;
	/** The next list refresh may show the entry just uploaded. */
	public static boolean isFirst = true;
	public static boolean isFirstComein = false;
	public static boolean isAppFinish = false;
	public static String Statis_isFrom;
	/** Tab of the join page to show next (1 or 2; 0 = none). */
	public static int INDEX = 0;
	/** Position of the edited video, kept while the form screen is open. */
	public static int back_position = 0;
	/** Row of the entry form whose upload is running. */
	public static int form_upload_position = 0;

	// ---------------------------------------------------------------- upload states
	public static final String isUploading = "isUploading";
	public static final String uploadPause = "uploadPause";
	public static final String uploadSuccess = "uploadSuccess";
	public static final String uploadError = "uploadError";
	public static final String formSuccess = "formSuccess";
	public static final String formError = "formError";

	// ---------------------------------------------------------------- shared data
	/** Reply of the update check (cms/first). */
	public static CheckUpdateResponse.Data checkUpdate;
	/** Reply of the splash picture request (cms/first); body.image is the picture. */
	public static CheckUpdateResponse.Data pictrue;
	public static FormInfo body;
	public static UploadOP op;
	public static UploadInfo info;
	public static MyPartEntity newupload_MyPartEntity;
	public static VedioEntity unlogin_vedioEntity;

	public static List<ActivityEntity> acEntityList = new ArrayList<ActivityEntity>();
	public static List<ActivityEntity> attention_acEntityList = new ArrayList<ActivityEntity>();
	public static List<ActivityEntity> unlogin_attention_ac = new ArrayList<ActivityEntity>();
	public static List<String> unlogin_attention = new ArrayList<String>();
	public static List<VedioEntity> vedioEntityList = new ArrayList<VedioEntity>();
	public static List<VedioEntity> ac_VedioEntityList = new ArrayList<VedioEntity>();
	public static List<VedioEntity> videoPlay_ac_VedioEntityList = new ArrayList<VedioEntity>();
	public static List<VedioEntity> playLog_VedioEntityList = new ArrayList<VedioEntity>();
	public static List<VedioEntity> delete_VedioEntityList = new ArrayList<VedioEntity>();
	public static List<VedioEntity> unlogin_vedioEntityList = new ArrayList<VedioEntity>();
	public static List<MyWorkData> myWork_VedioEntityList = new ArrayList<MyWorkData>();
	public static List<MyPartEntity> myPart_MyPartEntityList = new ArrayList<MyPartEntity>();
	public static List<MyPartEntity> newupload_MyPartEntityList = new ArrayList<MyPartEntity>();
	public static List<UploadOP> uploadList = new ArrayList<UploadOP>();
	public static List<Integer> delete_pos = new ArrayList<Integer>();
	/** Login screens, closed together after a login. */
	public static List<Activity> acStack = new ArrayList<Activity>();
	/** Entry-form screens, closed together after a submit. */
	public static List<Activity> formStack = new ArrayList<Activity>();
}
