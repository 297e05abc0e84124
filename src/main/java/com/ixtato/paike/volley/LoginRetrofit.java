/*
 * Builds the login client: an OkHttpClient whose interceptor adds fixed Referer and User-Agent
 * headers to each request and inspects the Set-Cookie headers of each response. A cookie whose
 * name=value part contains verifycode has its value copied into Common.verifycode. The first
 * Set-Cookie header is saved in shared preferences under Cookie. The singleton's one login method
 * queues the request and reports through a NetStringListener.
 */
package com.ixtato.paike.volley;

import android.content.SharedPreferences;

import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.volley.NetInterface.NetStringListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LoginRetrofit {
	private static volatile LoginRetrofit instance;
	private NetService netService;

	public static LoginRetrofit getInstance() {
		if (instance == null) {
			synchronized (RetrofitUtil.class) {
				if (instance == null) {
					instance = new LoginRetrofit();
				}
			}

		}

		return instance;
	}

	//接口超时最大时间单位 秒
	private static final int DEFAULT_TIMEOUT = 10;
	private static final String REFERER = "http://referer.example";
	private static final String USER_AGENT = "SAMPLE_APP_CLIENT-Demo";

	private Retrofit retrofit;

	private LoginRetrofit() {
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						Request newRequest = request.newBuilder().
								//添加Referer和User-Agent Header
										addHeader("Referer", REFERER).
										addHeader("User-Agent", USER_AGENT).build();
						// Everything after proceed runs on OkHttp's worker thread once the
						// response headers arrive, before Retrofit reads the body.
						Response originalResponse = chain.proceed(newRequest);
						if (!originalResponse.headers("Set-Cookie").isEmpty()) {
							List<String> Cookielist = originalResponse.headers("Set-Cookie");
							for (int i = 0; i < Cookielist.size(); i++) {
								String Cookie_str = Cookielist.get(i);
								// Keeps only the part before the first semicolon; for example,
								// verifycode=abc; Path=/ becomes verifycode=abc, and the lines
								// below then yield abc.
								Cookie_str = Cookie_str.split(";")[0];
								// contains matches the text anywhere, including inside the value;
								// if no = is present, indexOf gives -1 and the whole string is
								// stored. If several cookies match, the last one wins.
								if (Cookie_str.contains("verifycode")) {
									int pos = Cookie_str.indexOf("=");
									String verifycode = Cookie_str.substring(pos + 1, Cookie_str.length());
									// Common.init runs before each assignment, so it executes once
									// per matching cookie.
									Common.init();
									Common.verifycode = verifycode;
								}
							}
							//保存cookie
							SharedPreferences.Editor prefEditor = MyApplication.getSharedPreferences().edit();
							// Only the first Set-Cookie header is stored, attributes included, and
							// it overwrites any earlier value; commit writes synchronously on this
							// network thread.
							prefEditor.putString("Cookie", Cookielist.get(0));
							prefEditor.commit();
						}
						return originalResponse;
					}
				})
				//连接失败时重试
				.retryOnConnectionFailure(true)
				.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
				.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
				.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
				.build();
		retrofit = new Retrofit.Builder()
				.baseUrl(Common.LOGIN_URL)
				.client(client)
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		netService = retrofit.create(NetService.class);
	}

	public void CNTV_Login(String username, String password, String remuser, String service, String from, final NetStringListener netStringListener) {
		Call<String> call = netService.CNTV_Login(username, password, remuser, service, from);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse (Call < String > call, retrofit2.Response < String > response) {
				if (response.isSuccessful()) {
					netStringListener.onResponse(response.body());
				} else {
					netStringListener.onErrorResponse();
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				netStringListener.onErrorResponse();
			}
		});
	}

}
