/*
 * Builds one Retrofit service for the video API whose client adds the session cookie, and sends
 * every call through a shared enqueue that passes the reply to a string listener. The cookie value
 * is read from Common.verifycode as each request is sent, not when the client is built, so a login
 * that sets it after the singleton exists still takes effect. OauthBindRetrofit sets that value
 * from the bind reply, so calls made before the bind finishes go out without the cookie.
 */
package com.ixtato.paike.volley;

import com.ixtato.paike.service.Common;
import com.ixtato.paike.volley.NetInterface.NetStringListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Singleton for the video API against Common.VIDEO_API_URL: access token, works, play id, likes,
 * upload token and creator ranking. The access token is issued to the session of the login, so
 * each request carries Common.verifycode as the cookie "verifycode".
 */
public class AccessTokenRetrofit {
	private NetService netService;
	private static volatile AccessTokenRetrofit instance;

	private AccessTokenRetrofit() {
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(new Interceptor() {
					@Override
					public okhttp3.Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						Common.init();
						// When verifycode is null or empty, the request goes out unchanged, with
						// no Cookie header.
						if (Common.verifycode != null && !"".equals(Common.verifycode)) {
							request = request.newBuilder()
									.addHeader("Cookie", "verifycode=" + Common.verifycode)
									.build();
						}
						return chain.proceed(request);
					}
				})
				.build();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Common.VIDEO_API_URL)
				.client(client)
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		netService = retrofit.create(NetService.class);
	}

	/**
	 * Double-checked locking: the volatile field makes a fully built instance visible to other
	 * threads. The lock is RetrofitUtil.class, the same one the other API holders use, so their
	 * construction is serialised.
	 */
	public static AccessTokenRetrofit getInstance() {
		if (instance == null) {
			synchronized (RetrofitUtil.class) {
				if (instance == null) {
					instance = new AccessTokenRetrofit();
				}
			}
		}
		return instance;
	}

	/**
	 * url is the full authorize URL.
	 */
	public void getAccessToken(String url, final NetStringListener netStringListener) {
		enqueue(netService.getAccessToken(url), netStringListener);
	}

	public void getMyVideo(String clientId, String userid, String format, int pagenum, final NetStringListener netStringListener) {
		enqueue(netService.getMyVideo(clientId, userid, format, pagenum), netStringListener);
	}

	public void getUserVideo(String clientId, String userid, String format, int pagenum, final NetStringListener netStringListener) {
		enqueue(netService.getUserVideo(clientId, userid, format, pagenum), netStringListener);
	}

	public void getPlayId(String uuid, String format, String clientId, final NetStringListener netStringListener) {
		enqueue(netService.getPlayId(uuid, format, clientId), netStringListener);
	}

	public void giveUp(String clientId, String userid, String uuid, final NetStringListener netStringListener) {
		enqueue(netService.giveUp(clientId, userid, uuid), netStringListener);
	}

	public void getQiNiuToken(String clientId, String accessToken, String userIp, String title, final NetStringListener netStringListener) {
		enqueue(netService.getQiNiuToken(clientId, accessToken, userIp, title), netStringListener);
	}

	public void getQualityAgency(int pid, int cid, final NetStringListener netStringListener) {
		enqueue(netService.qualityAgency(pid, cid), netStringListener);
	}

	/**
	 * A non-2xx reply and a transport failure both reach onErrorResponse, so the listener cannot
	 * tell them apart. Only a 2xx reply passes its body, which the scalars converter reads as a
	 * plain string.
	 */
	private void enqueue(Call<String> call, final NetStringListener netStringListener) {
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if (!response.isSuccessful()) {
					netStringListener.onErrorResponse();
					return;
				}
				netStringListener.onResponse(response.body());
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				netStringListener.onErrorResponse();
			}
		});
	}
}
