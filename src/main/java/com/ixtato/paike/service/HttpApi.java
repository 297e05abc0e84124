/*
 * Turns each server call into one method that builds the URL from a Common base and a path, then
 * hands the form to post. post wires a Reply adapter that maps HttpUtils's OnFinished and OnError
 * onto onReply and onFail. Replies are read by parse into Gson entities, and a body that is not
 * valid JSON for the type becomes null instead of throwing. The list calls share one rule through
 * isFirstPage: a page-1 reply clears the matching Common list before adding, and any other page
 * appends. Results live in static Common fields, so a screen reads them after its handler receives
 * the success code.
 */
package com.ixtato.paike.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixtato.paike.engine.OnLoadDownListener;
import com.ixtato.paike.entity.ActivtyListResponse;
import com.ixtato.paike.entity.AddAttentionEntity;
import com.ixtato.paike.entity.CheckUpdateResponse;
import com.ixtato.paike.entity.DeleteResponse;
import com.ixtato.paike.entity.FormInfoResponse;
import com.ixtato.paike.entity.FormResponse;
import com.ixtato.paike.entity.MyPartAcResponse;
import com.ixtato.paike.entity.VedioListResponse;
import com.ixtato.paike.entity.VideoStateResponse;
import com.ixtato.paike.util.HttpUtils;
import com.ixtato.paike.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The older API: each call posts its form through HttpUtils (with Common.LOGIN_COOKIE when logged
 * in), parses the reply, fills Common and sends the caller's handler the code it switches on.
 * Paths and hosts are those of the Retrofit holders (Common.ACTIVITY_URL, Common.ACTIVITY_PALY_URL).
 */
public class HttpApi {

	private static final String TAG = "HttpApi";

	// Codes of the callers' handlers.
	public static final int STRETCH_PICTURE_OK = 111;
	public static final int STRETCH_PICTURE_ERROR = 222;
	public static final int CHECK_UPDATE_OK = 333;
	public static final int CHECK_UPDATE_ERROR = 444;
	/**
	 * Codes overlap between groups: GET_AC_FINISH and GET_ATTENTION_ERROR are both 1, and
	 * GET_VEDIO_ERROR and CANCLE_ATTENTION_FINISH are both 3. A handler can tell them apart only
	 * if it serves a single group.
	 */
	public static final int GET_AC_FINISH = 1;
	public static final int GET_AC_ERROR = 4;
	public static final int GET_VEDIO_FINISH = 2;
	public static final int GET_VEDIO_ERROR = 3;
	public static final int AC_LIMIT_NOT_REACHED = 2490;
	public static final int AC_LIMIT_REACHED = 2500;
	public static final int CANCLE_ATTENTION_FINISH = 3;
	public static final int GET_ATTENTION_FINISH = 0;
	public static final int GET_ATTENTION_ERROR = 1;
	public static final int GET_PARTLOG_ERROR = 2006;
	public static final int GET_FORM_SUCESS = 1000;
	public static final int POST_FORM_SUCESS = 2000;
	public static final int GET_PLAYLOG_FINISH = 1005;
	public static final int GET_PLAYLOG_ERROR = 1006;
	public static final int CLEAR_PLAYLOG_FINISH = 1009;
	public static final int CLEAR_PLAYLOG_ERROR = 1010;
	public static final int DELETE_PLAYLOG_FINISH = 666666;
	public static final int DELETE_PLAYLOG_ERROR = 666667;

	private static final String NET_ERROR = "网络不给力，请检查后重试";

	/**
	 * One Gson instance is reused by every parse; Gson keeps no per-call state, so sharing it
	 * between replies is fine.
	 */
	private Gson gson = new Gson();

	/**
	 * 检查更新: sets Common.checkUpdate. isDialog shows the loading dialog.
	 */
	public void CheckUpdate(Context context, List<NameValuePair> params, final Handler handler, boolean isDialog) {
		// CheckUpdate and StretchPicture post to the same cms/first path and parse the same
		// response type. They differ only in the Common field that takes the data and the codes
		// sent.
		post(context, Common.ACTIVITY_URL + "cms/first", params, Common.LOGIN_COOKIE, isDialog, new Reply() {
			@Override
			void onReply(String result) {
				CheckUpdateResponse response = parse(result, CheckUpdateResponse.class);
				// Success needs message exactly "OK" and non-null data; a reply that parses but
				// fails either test sends 444, the same as a network failure.
				if (response != null && "OK".equals(response.getMessage()) && response.getData() != null) {
					Common.checkUpdate = response.getData();
					send(handler, CHECK_UPDATE_OK, null);
				} else {
					send(handler, CHECK_UPDATE_ERROR, null);
				}
			}

			@Override
			void onFail() {
				send(handler, CHECK_UPDATE_ERROR, null);
			}
		});
	}

	/**
	 * 开屏画面: sets Common.pictrue.
	 */
	public void StretchPicture(Context context, List<NameValuePair> params, final Handler handler) {
		post(context, Common.ACTIVITY_URL + "cms/first", params, Common.LOGIN_COOKIE, false, new Reply() {
			@Override
			void onReply(String result) {
				CheckUpdateResponse response = parse(result, CheckUpdateResponse.class);
				if (response != null && "OK".equals(response.getMessage()) && response.getData() != null) {
					Common.pictrue = response.getData();
					send(handler, STRETCH_PICTURE_OK, null);
				} else {
					send(handler, STRETCH_PICTURE_ERROR, null);
				}
			}

			@Override
			void onFail() {
				send(handler, STRETCH_PICTURE_ERROR, null);
			}
		});
	}

	/**
	 * 活动列表: page 1 replaces Common.acEntityList, later pages are appended.
	 */
	public void get_ActivityList(Context context, final List<NameValuePair> params, final Handler handler) {
		post(context, Common.ACTIVITY_URL + "paike/events", params, Common.LOGIN_COOKIE, false, new Reply() {
			@Override
			void onReply(String result) {
				ActivtyListResponse response = parse(result, ActivtyListResponse.class);
				// These activity lists are judged by numeric code 0 alone, while the video lists
				// also accept msg "success" through isOk.
				if (response != null && response.getCode() == 0 && response.getData() != null) {
					// Clearing waits for a good reply, so a failed page-1 refresh leaves the old
					// list in place.
					if (isFirstPage(params)) {
						Common.acEntityList.clear();
					}
					Common.acEntityList.addAll(response.getData());
					send(handler, GET_AC_FINISH, null);
				} else {
					send(handler, GET_AC_ERROR, null);
				}
			}

			@Override
			void onFail() {
				send(handler, GET_AC_ERROR, null);
			}
		});
	}

	/**
	 * 视频列表: page 1 replaces Common.vedioEntityList, later pages are appended.
	 */
	public void get_VedioList(Context context, final List<NameValuePair> params, final Handler handler) {
		post(context, Common.ACTIVITY_URL + "paike/videos", params, Common.LOGIN_COOKIE, false, new Reply() {
			@Override
			void onReply(String result) {
				VedioListResponse response = parse(result, VedioListResponse.class);
				if (response != null && isOk(response.getCode(), response.getMsg()) && response.getData() != null) {
					if (isFirstPage(params)) {
						Common.vedioEntityList.clear();
					}
					Common.vedioEntityList.addAll(response.getData());
					send(handler, GET_VEDIO_FINISH, null);
				} else {
					send(handler, GET_VEDIO_ERROR, null);
				}
			}

			@Override
			void onFail() {
				send(handler, GET_VEDIO_ERROR, null);
			}
		});
	}

	/**
	 * 参与限制: code "0" means the user may take part again.
	 */
	public void GET_AC_LIMIT(final Context context, List<NameValuePair> params, final Handler handler) {
		post(context, Common.ACTIVITY_PALY_URL + "partLog/limit", params, Common.LOGIN_COOKIE, false, new Reply() {
			@Override
			void onReply(String result) {
				try {
					// optString gives an empty result when code is missing, so such a reply counts
					// as limit reached (2500). Only a body that is not a JSON object lands in the
					// catch.
					String code = new JSONObject(result).optString("code");
					send(handler, "0".equals(code) ? AC_LIMIT_NOT_REACHED : AC_LIMIT_REACHED, null);
				} catch (JSONException e) {
					Log.e(TAG, "partLog/limit: " + result, e);
					// Neither this path nor onFail sends a handler message; the caller gets only
					// the toast.
					ToastUtils.show(context, NET_ERROR);
				}
			}

			@Override
			void onFail() {
				ToastUtils.show(context, NET_ERROR);
			}
		});
	}

	/**
	 * 关注 (isAdd) or 取消关注; on success the handler gets 3 with the list position.
	 */
	public void addOrCancle_attention(final Context context, List<NameValuePair> params, final Handler handler,
			final boolean isAdd, final int position) {
		// isAdd picks both the path and the toast wording; the reply handling is shared by the two
		// directions.
		String path = isAdd ? "follow/add" : "follow/cancel";
		post(context, Common.ACTIVITY_PALY_URL + path, params, Common.LOGIN_COOKIE, false, new Reply() {
			@Override
			void onReply(String result) {
				AddAttentionEntity response = parse(result, AddAttentionEntity.class);
				if (response != null && isOk(response.getCode(), response.getMsg())) {
					ToastUtils.show(context, isAdd ? "关注成功" : "取消关注成功");
					// position is boxed into msg.obj. A failed reply shows a toast and sends no
					// message at all.
					send(handler, CANCLE_ATTENTION_FINISH, position);
				} else {
					ToastUtils.show(context, isAdd ? "关注失败" : "取消关注失败");
				}
			}

			@Override
			void onFail() {
				ToastUtils.show(context, NET_ERROR);
			}
		});
	}

	/**
	 * 我关注的活动: page 1 replaces Common.attention_acEntityList, later pages are appended.
	 */
	public void get_attention_ac(Context context, final List<NameValuePair> params, final Handler handler) {
		post(context, Common.ACTIVITY_PALY_URL + "follow/log", params, Common.LOGIN_COOKIE, false, new Reply() {
			@Override
			void onReply(String result) {
				ActivtyListResponse response = parse(result, ActivtyListResponse.class);
				if (response != null && response.getCode() == 0 && response.getData() != null) {
					if (isFirstPage(params)) {
						Common.attention_acEntityList.clear();
					}
					Common.attention_acEntityList.addAll(response.getData());
					send(handler, GET_ATTENTION_FINISH, null);
				} else {
					send(handler, GET_ATTENTION_ERROR, null);
				}
			}

			@Override
			void onFail() {
				send(handler, GET_ATTENTION_ERROR, null);
			}
		});
	}

	/**
	 * 参与记录: page 1 replaces Common.myPart_MyPartEntityList, later pages are appended; success
	 * sends the caller's code, failure 2006. dialogText, when given, shows the loading dialog.
	 */
	public void get_PartLog(Context context, final List<NameValuePair> params, final Handler handler,
			final int what, String cookie, String dialogText) {
		// This call uses the cookie passed in rather than Common.LOGIN_COOKIE, and post skips
		// setCookie when it is null.
		post(context, Common.ACTIVITY_PALY_URL + "partLog/paike", params, cookie, dialogText != null, new Reply() {
			@Override
			void onReply(String result) {
				MyPartAcResponse response = parse(result, MyPartAcResponse.class);
				// Success here needs msg exactly "success"; a code of "0" alone is not enough,
				// unlike isOk.
				if (response != null && "success".equals(response.getMsg()) && response.getData() != null) {
					if (isFirstPage(params)) {
						Common.myPart_MyPartEntityList.clear();
					}
					Common.myPart_MyPartEntityList.addAll(response.getData());
					// On success the caller's own what is sent, so each caller picks the code it
					// switches on; failure always sends 2006.
					send(handler, what, null);
				} else {
					send(handler, GET_PARTLOG_ERROR, null);
				}
			}

			@Override
			void onFail() {
				send(handler, GET_PARTLOG_ERROR, null);
			}
		});
	}

	/**
	 * 修改视频审核状态 (state success / failed). The callers pass no handler and wait for nothing.
	 */
	public void VideoStateModify(Context context, List<NameValuePair> params, final Handler handler) {
		// The outcome only reaches the log; no message is sent and no toast is shown on either
		// path.
		post(context, Common.ACTIVITY_PALY_URL + "xiyou/UpdateState", params, Common.LOGIN_COOKIE, false, new Reply() {
			@Override
			void onReply(String result) {
				VideoStateResponse response = parse(result, VideoStateResponse.class);
				if (response == null || !isOk(response.getCode(), response.getMsg())) {
					Log.w(TAG, "xiyou/UpdateState: " + result);
				}
			}

			@Override
			void onFail() {
				Log.w(TAG, "xiyou/UpdateState failed");
			}
		});
	}

	/**
	 * 获取报名表单: sets Common.body and sends 1000.
	 */
	public void get_FormInfo(final Context context, List<NameValuePair> params, final Handler handler) {
		post(context, Common.ACTIVITY_URL + "form/GetForm", params, Common.LOGIN_COOKIE, true, new Reply() {
			@Override
			void onReply(String result) {
				FormInfoResponse response = parse(result, FormInfoResponse.class);
				// Only a non-null body counts, so 1000 arrives only once Common.body is set;
				// otherwise a toast is shown and no message is sent.
				if (response != null && response.getBody() != null) {
					Common.body = response.getBody();
					send(handler, GET_FORM_SUCESS, null);
				} else {
					ToastUtils.show(context, "没有此活动相对应的报名表单");
				}
			}

			@Override
			void onFail() {
				ToastUtils.show(context, NET_ERROR);
			}
		});
	}

	/**
	 * 提交报名表单 for the video uuid; on success the handler gets 2000 with the uuid.
	 */
	public void post_FormInfo(final Context context, List<NameValuePair> params, final Handler handler,
			String dialogText, final String uuid) {
		// Only the nullness of dialogText is used, to decide whether post shows the loading
		// dialog.
		post(context, Common.ACTIVITY_PALY_URL + "form/PostData", params, Common.LOGIN_COOKIE, dialogText != null,
				new Reply() {
					@Override
					void onReply(String result) {
						FormResponse response = parse(result, FormResponse.class);
						// code is compared here as the string "0", unlike the int code of the
						// activity lists.
						if (response != null && "0".equals(response.getCode())) {
							// The uuid given by the caller comes back in msg.obj, tying the reply
							// to the video whose form was sent.
							send(handler, POST_FORM_SUCESS, uuid);
						} else {
							ToastUtils.show(context, "报名表单提交失败");
						}
					}

					@Override
					void onFail() {
						ToastUtils.show(context, NET_ERROR);
					}
				});
	}

	/**
	 * 播放记录: page 1 replaces Common.playLog_VedioEntityList, later pages are appended.
	 */
	public void Get_palyLog(Context context, final List<NameValuePair> params, final Handler handler) {
		post(context, Common.ACTIVITY_PALY_URL + "playlog/get", params, Common.LOGIN_COOKIE, false, new Reply() {
			@Override
			void onReply(String result) {
				VedioListResponse response = parse(result, VedioListResponse.class);
				if (response != null && isOk(response.getCode(), response.getMsg()) && response.getData() != null) {
					if (isFirstPage(params)) {
						Common.playLog_VedioEntityList.clear();
					}
					Common.playLog_VedioEntityList.addAll(response.getData());
					send(handler, GET_PLAYLOG_FINISH, null);
				} else {
					send(handler, GET_PLAYLOG_ERROR, null);
				}
			}

			@Override
			void onFail() {
				send(handler, GET_PLAYLOG_ERROR, null);
			}
		});
	}

	/**
	 * 删除选中的播放记录 (params ids[] = "iid|uuid").
	 */
	public void Delete_play_log(Context context, List<NameValuePair> params, final Handler handler) {
		post(context, Common.ACTIVITY_PALY_URL + "playlog/batchDel", params, Common.LOGIN_COOKIE, false, new Reply() {
			@Override
			void onReply(String result) {
				DeleteResponse response = parse(result, DeleteResponse.class);
				boolean ok = response != null && isOk(response.getCode(), response.getMsg());
				send(handler, ok ? DELETE_PLAYLOG_FINISH : DELETE_PLAYLOG_ERROR, null);
			}

			@Override
			void onFail() {
				send(handler, DELETE_PLAYLOG_ERROR, null);
			}
		});
	}

	/**
	 * 清空播放记录.
	 */
	public void CLEAR_play_log(Context context, List<NameValuePair> params, final Handler handler) {
		// Clear and batch delete parse the same DeleteResponse and pass the same isOk test; only
		// the path and the codes sent differ.
		post(context, Common.ACTIVITY_PALY_URL + "playlog/clear", params, Common.LOGIN_COOKIE, false, new Reply() {
			@Override
			void onReply(String result) {
				DeleteResponse response = parse(result, DeleteResponse.class);
				boolean ok = response != null && isOk(response.getCode(), response.getMsg());
				send(handler, ok ? CLEAR_PLAYLOG_FINISH : CLEAR_PLAYLOG_ERROR, null);
			}

			@Override
			void onFail() {
				send(handler, CLEAR_PLAYLOG_ERROR, null);
			}
		});
	}

	// ---------------------------------------------------------------- transport

	/** Reply of one request, on the main thread. */
	private abstract static class Reply implements OnLoadDownListener {
		/**
		 * onReply receives the raw body; onFail receives none of HttpUtils's error text.
		 */
		abstract void onReply(String result);

		abstract void onFail();

		@Override
		public void OnFinished(String result) {
			onReply(result);
		}

		@Override
		public void OnError(String error) {
			onFail();
		}
	}

	/**
	 * One HttpUtils per request, so calls made together do not share its state. Failures reach
	 * the reply; HttpUtils shows no retry dialog of its own.
	 */
	private void post(Context context, String url, List<NameValuePair> params, String cookie, boolean hasDialog,
			Reply reply) {
		HttpUtils http = new HttpUtils();
		http.setNoDialog();
		// With a null cookie setCookie is skipped, so the request carries no login cookie.
		if (cookie != null) {
			http.setCookie(cookie);
		}
		http.setOnLoadDownListener(reply);
		http.setHttp(context, url, params, "", hasDialog);
	}

	private <T> T parse(String json, Class<T> type) {
		try {
			// fromJson returns null for a null body, which callers treat like a failed reply;
			// malformed JSON throws JsonSyntaxException, a JsonParseException, and is caught
			// below.
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			Log.e(TAG, "unreadable reply: " + json, e);
			return null;
		}
	}

	private static boolean isOk(String code, String msg) {
		// Either test alone passes: code "1" with msg "success" is OK, and so is code "0" with any
		// msg.
		return "0".equals(code) || "success".equals(msg);
	}

	private static boolean isFirstPage(List<NameValuePair> params) {
		// The first pair named page decides: value "1" means first page, while "2" or "01" does
		// not.
		for (NameValuePair pair : params) {
			if ("page".equals(pair.getName())) {
				return "1".equals(pair.getValue());
			}
		}
		// With no page parameter at all the request counts as page 1, so its list is replaced.
		return true;
	}

	private static void send(Handler handler, int what, Object obj) {
		// A null handler turns every send into a no-op, so a caller may pass null and receive
		// nothing.
		if (handler != null) {
			// obtainMessage takes a Message from the shared pool with this handler as its target;
			// sendMessage queues it on that handler's looper.
			Message msg = handler.obtainMessage(what, obj);
			handler.sendMessage(msg);
		}
	}
}
