/*
 * Wraps five NetService requests that each carry a userSeqId and a verifycode, sent through one
 * Retrofit proxy bound to Common.ACTIVITY_PALY_URL. Like ActivityRetrofit, it is a lazily created
 * singleton. Each method queues its call asynchronously and maps a 2xx body to onResponse and
 * anything else to onErrorResponse. The user id and verifycode are never looked up here; every
 * call takes them as arguments and forwards them unchanged.
 */
package com.ixtato.paike.volley;

import com.ixtato.paike.service.Common;
import com.ixtato.paike.volley.NetInterface.NetStringListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AttentionRetrofit {
	/**
	 * Bound to Common.ACTIVITY_PALY_URL, a different base URL from ActivityRetrofit, although both
	 * proxies come from the same NetService interface.
	 */
	private NetService netService;
	private static volatile AttentionRetrofit instance;

	private AttentionRetrofit() {
		// No custom OkHttpClient is given, so these requests get Retrofit's default client without
		// the extra headers and cookie capture of LoginRetrofit's interceptor.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Common.ACTIVITY_PALY_URL)
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		netService = retrofit.create(NetService.class);
	}

	public static AttentionRetrofit getInstance() {
		if(instance == null) {
			// Shares the RetrofitUtil.class monitor with the other singletons in this package.
			synchronized(RetrofitUtil.class) {
				if(instance == null) {
					instance = new AttentionRetrofit();
				}
			}
		}

		return instance;
	}

	/**
	 * verifycode is sent as given; LoginRetrofit's interceptor stores a cookie-derived verifycode
	 * in Common.verifycode, but nothing here reads it.
	 */
	public void add_attention(String iid, String type, String column, String userSeqId, String verifycode, final NetStringListener netStringListener) {
		Call<String> call = netService.add_attention(iid, type, column, userSeqId, verifycode);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse (Call < String > call, Response < String > response) {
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

	public void cancle_attention(String iid, String type, String column, String userSeqId, String verifycode, final NetStringListener netStringListener) {
		Call<String> call = netService.cancle_attention(iid, type, column, userSeqId, verifycode);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse (Call < String > call, Response < String > response) {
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

	public void Set_palyLog(String type, String uuid, String userSeqId, String verifycode, final NetStringListener netStringListener) {
		Call<String> call = netService.Set_palyLog(type, uuid, userSeqId, verifycode);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse (Call < String > call, Response < String > response) {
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
	 * page and limit are Strings here, unlike the int paging arguments of
	 * ActivityRetrofit.activityList, so callers convert them before calling.
	 */
	public void get_attention_ac(String page, String limit, String column, String type, String userSeqId, String verifycode, final NetStringListener netStringListener) {
		Call<String> call = netService.get_attention_ac(page, limit, column, type, userSeqId, verifycode);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse (Call < String > call, Response < String > response) {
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
	 * All ids travel in one request rather than one call per id, so a single failure reports
	 * onErrorResponse for the whole batch.
	 */
	public void add_all_attention(String[] ids, String type, String column, String userSeqId, String verifycode, final NetStringListener netStringListener) {
		Call<String> call = netService.add_all_attention(ids, type, column, userSeqId, verifycode);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse (Call < String > call, Response < String > response) {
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
