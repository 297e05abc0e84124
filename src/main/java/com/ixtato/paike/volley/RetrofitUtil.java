package com.ixtato.paike.volley;

import com.ixtato.paike.entity.ModifyPwEntity;
import com.ixtato.paike.entity.RegisterReturn;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.volley.NetInterface.NetClassListener;
import com.ixtato.paike.volley.NetInterface.NetStringListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Singleton for the passport calls against Common.PASSPORT_URL: SMS code, registration by mobile
 * or e-mail and password reset. It shares one cookie session with ImageCodeRetrofitUtil, so the
 * server can match the image code it issued. Its class is also the lock of every holder.
 */
public class RetrofitUtil {
	// Values of the fixed parameters; the server does not check them.
	private static final String METHOD_SMS_CODE = "getVerifiCode";
	private static final String METHOD_REGIST = "mobileRegist";
	private static final String FROM = "paike";
	// verfiCodeType of a registration
	private static final String TYPE_REGIST = "1";

	private static OkHttpClient sessionClient;
	private NetService netService;
	private static volatile RetrofitUtil instance;

	private RetrofitUtil() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Common.PASSPORT_URL)
				.client(sessionClient())
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		netService = retrofit.create(NetService.class);
	}

	public static RetrofitUtil getInstance() {
		if (instance == null) {
			synchronized (RetrofitUtil.class) {
				if (instance == null) {
					instance = new RetrofitUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * The client of the passport session (image code, then SMS code). Cookies are kept in memory
	 * for the whole process and sent with every request of this client.
	 */
	static OkHttpClient sessionClient() {
		synchronized (RetrofitUtil.class) {
			if (sessionClient == null) {
				sessionClient = new OkHttpClient.Builder()
						.cookieJar(new CookieJar() {
							private final List<Cookie> cookies = new ArrayList<Cookie>();

							@Override
							public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
								for (Cookie cookie : list) {
									for (int i = cookies.size() - 1; i >= 0; i--) {
										if (cookies.get(i).name().equals(cookie.name())) {
											cookies.remove(i);
										}
									}
									cookies.add(cookie);
								}
							}

							@Override
							public synchronized List<Cookie> loadForRequest(HttpUrl url) {
								return new ArrayList<Cookie>(cookies);
							}
						})
						.build();
			}
			return sessionClient;
		}
	}

	/**
	 * type: 1 register, 2 reset password. The reply is plain text ("success", ...).
	 */
	public void getSmCode(String mobile, int type, String imageCode, final NetStringListener netStringListener) {
		Call<String> call = netService.getSmCode(METHOD_SMS_CODE, mobile, String.valueOf(type), imageCode);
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

	public void registerByMoblie(String mobile, String smsCode, String passWd, final NetStringListener netStringListener) {
		Call<String> call = netService.registerByMoblie(METHOD_REGIST, mobile, smsCode, passWd, TYPE_REGIST, FROM);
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

	/**
	 * onResponse gets a RegisterReturn.
	 */
	public void registerByMail(String mail, String passWd, String imageCode, final NetClassListener netClassListener) {
		Call<RegisterReturn> call = netService.registerByMail(mail, passWd, imageCode, FROM);
		call.enqueue(new Callback<RegisterReturn>() {
			@Override
			public void onResponse(Call<RegisterReturn> call, Response<RegisterReturn> response) {
				if (response.isSuccessful()) {
					netClassListener.onResponse(response.body());
				} else {
					netClassListener.onErrorResponse();
				}
			}

			@Override
			public void onFailure(Call<RegisterReturn> call, Throwable t) {
				netClassListener.onErrorResponse();
			}
		});
	}

	/**
	 * onResponse gets a ModifyPwEntity.
	 */
	public void modifyPW(String mobile, String smsCode, String passWd, final NetClassListener netClassListener) {
		Call<ModifyPwEntity> call = netService.modifyPW(mobile, smsCode, passWd, FROM);
		call.enqueue(new Callback<ModifyPwEntity>() {
			@Override
			public void onResponse(Call<ModifyPwEntity> call, Response<ModifyPwEntity> response) {
				if (response.isSuccessful()) {
					netClassListener.onResponse(response.body());
				} else {
					netClassListener.onErrorResponse();
				}
			}

			@Override
			public void onFailure(Call<ModifyPwEntity> call, Throwable t) {
				netClassListener.onErrorResponse();
			}
		});
	}
}
