/*
 * Wraps two NetService requests, Get_User_info and setUserName, against Common.MY_INFO through a
 * lazily created singleton proxy. Each method forwards its strings to NetService and queues the
 * call. A 2xx body goes to onResponse, and any other outcome goes to onErrorResponse.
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

public class MyInfoRetrofit {
	private NetService netService;
	private static volatile MyInfoRetrofit instance;

	private MyInfoRetrofit() {
		// Uses Retrofit's default client, so the Referer, User-Agent and cookie capture set up in
		// LoginRetrofit do not apply here.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Common.MY_INFO)
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		netService = retrofit.create(NetService.class);
	}

	public static MyInfoRetrofit getInstance() {
		if(instance == null) {
			synchronized(RetrofitUtil.class) {
				if(instance == null) {
					instance = new MyInfoRetrofit();
				}
			}

		}

		return instance;
	}

	public void Get_User_info(String client, String userid, String method, final NetStringListener netStringListener) {
		Call<String> call = netService.Get_User_info(client,userid,method);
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
	 * The argument order differs from Get_User_info, with method before userid; each value is
	 * passed in the order NetService.setUserName declares.
	 */
	public void setUserName(String client, String method, String userid, String nickname, final NetStringListener netStringListener) {
		Call<String> call = netService.setUserName(client,method,userid,nickname);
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
