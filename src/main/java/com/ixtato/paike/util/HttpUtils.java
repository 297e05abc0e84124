/*
 * Runs HTTP requests on worker threads and hands the results back through a Handler to the thread
 * that built the object. setHttp posts URL-encoded form pairs, setHttp1 sends a GET with the pairs
 * appended to the URL, and Pic_upload and Video_upload send a multipart form with one file. Each
 * worker writes the response body into jsonString and posts a message code; handleMessage
 * dismisses any progress dialog and calls OnLoadDownListener with the body or an error text.
 * Timeouts and transport errors post codes 10000-10002, whose dialogs carry codes 11-13, and those
 * codes replay the last call from the url, params, param and file fields.
 */
package com.ixtato.paike.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixtato.paike.engine.OnBitmapLoadDownListener;
import com.ixtato.paike.engine.OnLoadDownListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/*
 * HTTP相关操作类，由于所有的网络请求相关的操作都是在子线程中，因此RUI和JSON数据的返回全程通过监听OnLoadDownListener来实现，不推荐通过set的方式去获取String jsonString
 */
public class HttpUtils {
	public static String NETWORK_ERROR = "Network Exception";

	/**
	 * Receives OnFinished or OnError from handleMessage, which calls it without a null check in
	 * codes 0, 1 and 10000-10002, so set it before starting a request.
	 */
	OnLoadDownListener listener;
	OnBitmapLoadDownListener bitmapListener;
	/**
	 * Sent as the Cookie header, read at request time by the setHttp worker and only when
	 * non-null; the GET and upload paths do not send it.
	 */
	String cookie = null;
	/**
	 * Handed to bitmapListener by code 2; when it is null, code 2 shows the message's error text
	 * instead.
	 */
	Bitmap bitmap = null;
	/**
	 * Progress dialog of the current request; codes 0, 1, 3 and 10000-10002 dismiss it only if it
	 * is still showing, so a dialog the user already closed is skipped.
	 */
	ProgressDialog dialog = null;
	/**
	 * Used for toasts, dialogs and the action.DIALOG broadcast; each request method overwrites it,
	 * and once setContextNull clears it, codes 0, 1, 2 and 10000-10002 and the POST worker's
	 * broadcasts skip their context-based UI.
	 */
	Context cxt = null;
	/**
	 * Shared by setHttp and both upload methods, so an upload replaces the address that a later
	 * code 11 retry would post to.
	 */
	private String url; // 地址
	/**
	 * Multipart text fields for the uploads, replayed by codes 12 and 13.
	 */
	private Map<String, String> param; // 上传参数
	/**
	 * Form pairs for setHttp, replayed by code 11 through reConnect; setHttp1 keeps its pairs
	 * local and does not store them here.
	 */
	private List<NameValuePair> params; // 封装请求参数，如果请求有参数则传参数，否则为null
	private File file; // 上传文件
	/**
	 * This field and hasDialog are stored only so that reConnect can repeat setHttp with the same
	 * dialog choice.
	 */
	private String dialogText;
	private boolean hasDialog;
	/**
	 * Written by a worker thread just before it posts code 1 and read by code 1 on the handler
	 * thread; only setHttp passes the body through NUMUtil.decode1 first.
	 */
	private String jsonString; // 返回后台RUI的String数据

	/**
	 * new Handler() binds to the Looper of the constructing thread, so this object must be built
	 * on a thread with a Looper, normally the UI thread, for these callbacks to run there.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The "error" entry holds either a fixed text or the HTTP status as a string; a 404
			// reply, for example, gives "404" to both the toast and OnError.
			case 0:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				if (cxt != null) {
					CommonUtils.commonToast(cxt, msg.getData().getString("error"));
				}
				listener.OnError(msg.getData().getString("error"));
				break;
			case 1:

				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				// An empty body, such as a 200 reply with no content, shows a dialog and skips
				// OnFinished, so the listener receives neither callback in that case.
				if (jsonString.equals("")) {
					if (cxt != null) {
						DialogUtil.createDialog(cxt, null, 11, "json字符串为空，后台数据异常！");
					}
				} else {
					listener.OnFinished(jsonString);
				}
				break;

			case 2:
				if (bitmap == null) {
					if (cxt != null) {
						DialogUtil.createDialog(cxt, null, 11, msg.getData().getString("error"));
					}
				} else
					bitmapListener.OnBitmapFinished(bitmap);
				break;

			case 3: // 图片异常
				CommonUtils.commonToast(cxt, msg.getData().getString("error"));
				bitmapListener.OnBitmapFinished(null);
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;
			// POST timeout or transport error; OnError gets a fixed text rather than the message's
			// error text, and setNoDialog suppresses only this branch's retry dialog, whose code
			// 11 matches the reConnect case below.
			case 10000:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				listener.OnError("系统繁忙");
				if (cxt != null && !isNoDialog) {
					DialogUtil.createDialog(cxt, handler, 11, "连接超时或系统繁忙");
				}
				break;
			// Video upload failure, including a non-200 status; the dialog carries code 12, the
			// case that re-runs Video_upload with the stored fields.
			case 10001:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				listener.OnError("系统繁忙");
				if (cxt != null) {
					DialogUtil.createDialog(cxt, handler, 12, "连接超时或系统繁忙");
				}
				break;
			// Picture upload failure, including a non-200 status; the dialog carries code 13, the
			// case that re-runs Pic_upload with the stored fields.
			case 10002:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				listener.OnError("系统繁忙");
				if (cxt != null) {
					DialogUtil.createDialog(cxt, handler, 13, "连接超时或系统繁忙");
				}
				break;
			// Codes 11-13 replay requests from the stored fields, not from message data, so they
			// repeat whatever call last set url, params, param and file.
			case 11:
				reConnect();
				break;
			case 12:
				Video_upload(cxt, url, param, file);
				break;
			case 13:
				Pic_upload(cxt, url, param, file);
				break;
			}
		};
	};
	/**
	 * Set by setNoDialog and never reset in this class, so the setting lasts for the object's
	 * lifetime.
	 */
	private boolean isNoDialog = false;

	@SuppressLint("HandlerLeak")
	public void setContextNull() {
		cxt = null;
	}

	/**
	 * Stores every argument for reConnect, then requires both an active network and background
	 * data to be allowed; if both hold, it optionally shows a loading dialog and starts the POST
	 * worker, otherwise it posts code 0 so that OnError still runs.
	 */
	public void setHttp(Context cxt, String url, List<NameValuePair> params, String dialogText, boolean hasDialog) {
		this.cxt = cxt;
		this.url = url;
		this.params = params;
		this.dialogText = dialogText;
		this.hasDialog = hasDialog;
		ConnectivityManager mConnectivity = (ConnectivityManager) cxt.getSystemService(cxt.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info != null && mConnectivity.getBackgroundDataSetting()) {
			if (hasDialog) {
				dialog = DialogUtil.createLoadingDialog(cxt, handler, "正在努力加载中...");
				dialog.show();
			}
			Thread(url, params);
		} else {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("error", "没有网络，请检查网络设置！");
			msg.setData(data);
			msg.what = 0;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Sends params on a new thread as a UTF-8 form-encoded POST, using the client from
	 * MyHttpClient.getInstance(); the pairs a=1 and b=x y, for example, become the body a=1&b=x+y.
	 */
	private void Thread(final String url, final List<NameValuePair> params) {

		new Thread(new Runnable() {
			private String json;

			@Override
			public void run() {
				HttpPost request = new HttpPost(url);
				try {
					// post方式请求参数时，参数需要封装到HttpEntity实体中
					HttpEntity httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
					request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
					if (cookie != null) {
						request.setHeader("Cookie", cookie);
					}
					request.setEntity(httpentity);// 设置请求参数
					DefaultHttpClient client = MyHttpClient.getInstance();
					// Both 15-second limits are written into the returned client's parameters on
					// every call, not into this single request.
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);// 请求超时
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);// 读取超时
					System.out.println("DefaultHttpClient:" + client);
					HttpResponse httpResponse = client.execute(request);
					httpResponse.getAllHeaders();
					// Only 200 counts as success; any other status, such as 500, becomes code 0
					// with "500" as the error text.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						byte[] jsonByte = EntityUtils.toByteArray(httpResponse.getEntity());
						json = new String(jsonByte, 0, jsonByte.length, "UTF-8");
						jsonString = NUMUtil.decode1(json);
						System.out.println("JSON" + jsonString);
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else {

						String str = String.valueOf(httpResponse.getStatusLine().getStatusCode());
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("error", str);
						msg.setData(data);
						msg.what = 0;
						handler.sendMessage(msg);
						// A non-200 status also sends an ordered "action.DIALOG" broadcast through
						// cxt, which is skipped once setContextNull has cleared it.
						Intent intent = new Intent("action.DIALOG");
						Context c = cxt;
						if (c != null)
							c.sendOrderedBroadcast(intent, null);
					}
				} catch (UnsupportedEncodingException e) {
					System.out.println("UnsupportedEncodingException 异常");
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					// Both timeout types are caught before IOException, which they extend, and map
					// to code 10000 without a broadcast; ClientProtocolException and other
					// IOExceptions also give 10000 but send action.DIALOG as well.
					System.out.println("socket超时");
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error", "连接超时，请联系服务器客服！");
					msg.setData(data);
					msg.what = 10000;
					handler.sendMessage(msg);

					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error", "连接超时，请联系服务器客服！");
					msg.setData(data);
					msg.what = 10000;
					handler.sendMessage(msg);
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error", "连接超时，请联系服务器客服！");
					msg.setData(data);
					msg.what = 10000;
					handler.sendMessage(msg);
					Intent intent = new Intent("action.DIALOG");
					Context c = cxt;
					if (c != null)
						c.sendOrderedBroadcast(intent, null);
					e.printStackTrace();
				} catch (IOException e) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error", "连接超时，请联系服务器客服！");
					msg.setData(data);
					msg.what = 10000;
					handler.sendMessage(msg);
					Intent intent = new Intent("action.DIALOG");
					Context c = cxt;
					if (c != null)
						c.sendOrderedBroadcast(intent, null);
					e.printStackTrace();
				}
			}
		}).start();
	}

	// GET 请求，参数拼接在URL之后
	public void setHttp1(final Context cxt, final String url, final List<NameValuePair> params, String dialogText, boolean hasDialog) {

		// Only cxt is stored; url, params and the dialog settings stay local, and neither the
		// cookie nor explicit timeouts are applied on this path.
		this.cxt = cxt;
		ConnectivityManager mConnectivity = (ConnectivityManager) cxt.getSystemService(cxt.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info != null && mConnectivity.getBackgroundDataSetting()) {

			if (hasDialog) {
				// The dialog is indeterminate and can be cancelled with the back key, while
				// setCanceledOnTouchOutside(false) stops a touch outside it from closing it.
				dialog = ProgressDialog.show(cxt, "", dialogText, true, true);
				dialog.setCanceledOnTouchOutside(false);
			}
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						StringBuilder builder = new StringBuilder(url);
						if (params != null && !params.isEmpty()) {
							builder.append('?');
							for (NameValuePair pair : params) {

								builder.append(pair.getName()).append('=').append(pair.getValue()).append('&');
							}

							// Removes the '&' left after the last pair.
							builder.deleteCharAt(builder.length() - 1);

						}
						HttpGet request = new HttpGet(builder.toString());

						DefaultHttpClient client = MyHttpClient.getInstance();
						HttpResponse httpResponse = client.execute(request);

						// Failures on this path use code 0, not 10000, so a GET never offers the
						// retry dialog.
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							byte[] jsonByte = EntityUtils.toByteArray(httpResponse.getEntity());
							jsonString = new String(jsonByte, 0, jsonByte.length, "UTF-8");
							Log.i("JSON", jsonString);
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);

						} else {

							String str = String.valueOf(httpResponse.getStatusLine().getStatusCode());
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("error", str);
							msg.setData(data);
							msg.what = 0;
							handler.sendMessage(msg);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("error", "连接超时，请检查网络！");
						msg.setData(data);
						msg.what = 0;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("error", "连接超时，请检查网络！");
						msg.setData(data);
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			// Without a network, the GET path only shows a toast and calls no listener method,
			// unlike setHttp.
			ToastUtils.show(cxt, "没有网络，请检查网络设置！");
		}
	}

	/**
	 * @param listener
	 *            回调接口， 返回JSON数据正确时回调接口OnFinished()
	 */
	public void setOnLoadDownListener(OnLoadDownListener listener) {
		this.listener = listener;
	}

	// 设置图片获取监听器
	public void setOnBitmapLoadDownListener(OnBitmapLoadDownListener listener) {
		bitmapListener = listener;
	}

	/**
	 * @param cookie
	 *            设置Cookie，该方法需要在setHttp方法之前执行
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	/**
	 * 设置不弹出对话框
	 */
	public void setNoDialog() {
		isNoDialog = true;
	}

	private void reConnect() {
		// Repeats setHttp with the fields that setHttp last stored; reached from code 11.
		setHttp(cxt, url, params, dialogText, hasDialog);
	}

	/**
	 * Pic_upload 图片上传。 参数意义： context 上下文 url 服务器接口地址，例如（http://203.0.113.10:7070/portlet.board）
	 * param 这需是像文本框外的其他一些参数，如house参数。 例如param.put("house", "game")，就是参数house ,值为game。如果没有其他，那就传null进来。
	 * file 图片
	 */

	public void Pic_upload(Context context, String url, Map<String, String> param, File file) {

		// Stores its arguments so code 13 can repeat the upload, always shows a loading dialog,
		// and posts on a new thread with a fresh DefaultHttpClient, so the cookie and the
		// 15-second limits of setHttp do not apply.
		this.cxt = context;
		this.url = url;
		this.param = param;
		this.file = file;

		dialog = DialogUtil.createLoadingDialog(cxt, handler, "正在上传图片...");
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					HttpPost post = new HttpPost(url);
					HttpClient client = new DefaultHttpClient();
					MultipartEntity entity = new MultipartEntity(); // 可以实现模拟post表单提交，可以上传文件
					// 将参数逐个添加
					if (param != null && !param.isEmpty()) {
						for (Map.Entry<String, String> entry : param.entrySet()) {
							// Null or blank values are skipped: with house=game and note="  ",
							// only house is sent, encoded as UTF-8.
							if (entry.getValue() != null && entry.getValue().trim().length() > 0) {
								entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
							}
						}
					}
					// 添加二进制图片数据编码
					if (file != null && file.exists()) {
						// The file is added under the part name "pic" only if it exists; otherwise
						// the form carries just the text fields.
						entity.addPart("pic", new FileBody(file, "image/*"));
					}

					post.setEntity(entity);
					HttpResponse response = client.execute(post);

					int stateCode = response.getStatusLine().getStatusCode();

					StringBuffer sb = new StringBuffer();
					// A 200 reply reuses code 1 and OnFinished; any other status and the timeout
					// and IO errors below use code 10002, whose dialog retries through code 13.
					if (stateCode == 200) {

						byte[] jsonByte = EntityUtils.toByteArray(response.getEntity());
						jsonString = new String(jsonByte, 0, jsonByte.length, "UTF-8");

						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);

					} else {

						String str = String.valueOf(response.getStatusLine().getStatusCode());
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("error", str);
						msg.setData(data);
						msg.what = 10002;
						handler.sendMessage(msg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error", "连接超时，请联系服务器客服！");
					msg.setData(data);
					msg.what = 10002;
					handler.sendMessage(msg);
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error", "连接超时，请联系服务器客服！");
					msg.setData(data);
					msg.what = 10002;
					handler.sendMessage(msg);
					Intent intent = new Intent("action.DIALOG");
					cxt.sendOrderedBroadcast(intent, null);
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error", "连接超时，请联系服务器客服！");
					msg.setData(data);
					msg.what = 10002;
					handler.sendMessage(msg);
					Intent intent = new Intent("action.DIALOG");
					cxt.sendOrderedBroadcast(intent, null);
					e.printStackTrace();
				} catch (IOException e) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error", "连接超时，请联系服务器客服！");
					msg.setData(data);
					msg.what = 10002;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 视频上传。 参数意义： context 上下文 url 服务器接口地址，例如（http://203.0.113.10:7070/portlet.board?）
	 * param 这需是像文本框外的其他一些参数，如house参数。 例如param.put("house", "game")，就是参数house ,值为game。如果没有其他，那就传null进来。
	 * file 视频
	 */
	public void Video_upload(Context context, String url, Map<String, String> param, File file) {

		this.cxt = context;
		this.url = url;
		this.param = param;
		this.file = file;

		dialog = DialogUtil.createLoadingDialog(cxt, handler, "正在上传视频...");
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					HttpPost post = new HttpPost(url);
					HttpClient client = new DefaultHttpClient();
					MultipartEntity entity = new MultipartEntity(); // 可以实现类似模拟post表单提交提交的功能，可以上传文件
					// 将参数逐个添加
					if (param != null && !param.isEmpty()) {
						for (Map.Entry<String, String> entry : param.entrySet()) {
							if (entry.getValue() != null && entry.getValue().trim().length() > 0) {
								entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
							}
						}

					}
					// 添加二进制视频数据编码
					if (file != null && file.exists()) {
						entity.addPart("video", new FileBody(file, "video/*"));
					}

					post.setEntity(entity);
					HttpResponse response = client.execute(post);

					int stateCode = response.getStatusLine().getStatusCode();

					StringBuffer sb = new StringBuffer();
					if (stateCode == 200) {

						byte[] jsonByte = EntityUtils.toByteArray(response.getEntity());
						jsonString = new String(jsonByte, 0, jsonByte.length, "UTF-8");

						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);

					} else {

						String str = String.valueOf(response.getStatusLine().getStatusCode());
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("error", str);
						msg.setData(data);
						msg.what = 10001;
						handler.sendMessage(msg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error", "连接超时，请联系服务器客服！");
					msg.setData(data);
					msg.what = 10001;
					handler.sendMessage(msg);
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error", "连接超时，请联系服务器客服！");
					msg.setData(data);
					msg.what = 10001;
					handler.sendMessage(msg);
					Intent intent = new Intent("action.DIALOG");
					cxt.sendOrderedBroadcast(intent, null);
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error", "连接超时，请联系服务器客服！");
					msg.setData(data);
					msg.what = 10001;
					handler.sendMessage(msg);
					Intent intent = new Intent("action.DIALOG");
					cxt.sendOrderedBroadcast(intent, null);
					e.printStackTrace();
				} catch (IOException e) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("error", "连接超时，请联系服务器客服！");
					msg.setData(data);
					msg.what = 10001;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

}
