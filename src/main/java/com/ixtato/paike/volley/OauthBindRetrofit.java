/*
 * Sends the bind request to a full URL. On the way back, an interceptor copies the session value
 * from the Set-Cookie headers into Common.verifycode before the reply reaches the listener.
 * AccessTokenRetrofit reads that field for each later request, so the bind has to finish before
 * those calls carry the cookie.
 */
package com.ixtato.paike.volley;

import com.ixtato.paike.service.Common;
import com.ixtato.paike.volley.NetInterface.NetStringListener;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Singleton for the OAuth bind call (full URL from the WeChat URL reply). The bind opens the
 * session: a Set-Cookie pair containing "verifycode" sets Common.verifycode, as LoginRetrofit does
 * for the password login.
 */
public class OauthBindRetrofit {
	private NetService netService;
	private static volatile OauthBindRetrofit instance;

	private OauthBindRetrofit() {
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(new Interceptor() {
					@Override
					public okhttp3.Response intercept(Chain chain) throws IOException {
						okhttp3.Response originalResponse = chain.proceed(chain.request());
						List<String> cookieList = originalResponse.headers("Set-Cookie");
						// Each Set-Cookie line is checked, and if several match, the last one wins
						// because each overwrites Common.verifycode.
						for (int i = 0; i < cookieList.size(); i++) {
							// "verifycode=ab12; Path=/" gives "ab12"
							String cookie_str = cookieList.get(i).split(";")[0];
							if (cookie_str.contains("verifycode")) {
								Common.init();
								// The value kept is everything after the first '=', so an '='
								// inside the value survives.
								Common.verifycode = cookie_str.substring(cookie_str.indexOf("=") + 1);
							}
						}
						// The response is passed on untouched, because reading its headers does
						// not consume the body.
						return originalResponse;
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

	public static OauthBindRetrofit getInstance() {
		if (instance == null) {
			synchronized (RetrofitUtil.class) {
				if (instance == null) {
					instance = new OauthBindRetrofit();
				}
			}
		}
		return instance;
	}

	/**
	 * A 2xx reply hands its plain-text body to onResponse, and other replies and failed calls go
	 * to onErrorResponse.
	 */
	public void oauthBind(String url, final NetStringListener netStringListener) {
		Call<String> call = netService.oauthBind(url);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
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
