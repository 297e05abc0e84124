/*
 * Fetches the server time as a plain string through a Retrofit service with the default client, so
 * no session cookie is sent. A 2xx reply gives the body to the listener's onResponse, and any
 * other reply or a failed call goes to onErrorResponse.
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

/**
 * Singleton for the server time against Common.NET_TIME_URL.
 */
public class NetTimeRetrofit {
	private NetService netService;
	private static volatile NetTimeRetrofit instance;

	private NetTimeRetrofit() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Common.NET_TIME_URL)
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		netService = retrofit.create(NetService.class);
	}

	/**
	 * Lazily built with double-checked locking on RetrofitUtil.class, the lock shared by the other
	 * API holders.
	 */
	public static NetTimeRetrofit getInstance() {
		if (instance == null) {
			synchronized (RetrofitUtil.class) {
				if (instance == null) {
					instance = new NetTimeRetrofit();
				}
			}
		}
		return instance;
	}

	public void get_NetTime(final NetStringListener netStringListener) {
		Call<String> call = netService.get_netTime();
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
