/*
 * Wraps activity requests from NetService in callback-style methods that share one Retrofit proxy
 * built for Common.ACTIVITY_URL. getInstance creates that proxy lazily on first use. Every public
 * method then builds a Call from the proxy, queues it asynchronously and reports back through a
 * NetStringListener. A 2xx response passes its raw body string to onResponse. A non-2xx status or
 * a transport failure calls onErrorResponse with no detail, so callers cannot tell the two apart.
 */
package com.ixtato.paike.volley;

import com.ixtato.paike.service.Common;
import com.ixtato.paike.volley.NetInterface.NetStringListener;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ActivityRetrofit {
	/**
	 * Built once in the constructor and never reassigned; every request method goes through this
	 * proxy.
	 */
	private NetService netService;
	/**
	 * volatile is what lets the double-checked locking in getInstance publish a fully constructed
	 * object to other threads.
	 */
	private static volatile ActivityRetrofit instance;

	private ActivityRetrofit() {
		// Retrofit asks converter factories in the order they were added, so the scalars converter
		// claims String bodies and hands them over as plain text, and Gson only sees other types.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Common.ACTIVITY_URL)
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		netService = retrofit.create(NetService.class);
	}

	public static ActivityRetrofit getInstance() {
		if(instance == null) {
			// The lock is RetrofitUtil.class, the same monitor used by AttentionRetrofit,
			// LoginRetrofit and MyInfoRetrofit, so first-time creation of any of these singletons
			// waits on the others.
			synchronized(RetrofitUtil.class) {
				// Second check inside the lock: a thread that waited here must not build a second
				// instance after another thread already built one.
				if(instance == null) {
					instance = new ActivityRetrofit();
				}
			}

		}

		return instance;
	}

	/**
	 * The pattern is shared by every request method below: the method returns at once, and the
	 * listener fires later with either onResponse or onErrorResponse.
	 */
	public void get_FormInfo(String fid, final NetStringListener netStringListener) {
		Call<String> call = netService.get_FormInfo(fid);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				// On Android this callback runs on the main thread.
				if (response.isSuccessful()) {
					// isSuccessful covers status 200 to 299; the body can still be null, for
					// example on a 204, so listeners should check for it.
					netStringListener.onResponse(response.body());
				} else {
					netStringListener.onErrorResponse();
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				// Network errors, timeouts and conversion failures land here; the Throwable is
				// dropped, so the listener never learns the cause.
				netStringListener.onErrorResponse();
			}
		});
	}

	public void CheckUpdate(String config, String column, final NetStringListener netStringListener) {
		Call<String> call = netService.CheckUpdate(config, column);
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

	public void StretchPicture(String config, String column, final NetStringListener netStringListener) {
		Call<String> call = netService.StretchPicture(config, column);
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

	public void get_videoPlay_ac_VedioList(String iid, final NetStringListener netStringListener) {
		Call<String> call = netService.get_videoPlay_ac_VedioList(iid);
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
	 * JSONException is checked, so every caller must catch or declare it; the Gson exceptions
	 * listed are unchecked and add no such duty.
	 */
	public void get_videoPlay_ac_VedioList2(String page, String iid, final NetStringListener netStringListener) throws JSONException, JsonIOException, JsonParseException, JsonSyntaxException {
		Call<String> call = netService.get_videoPlay_ac_VedioList2(page, iid);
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
	 * The int arguments are handed to NetService unchanged; how they become request fields is set
	 * by its annotations.
	 */
	public void activityList(int page, int limit, int state, String type, final NetStringListener netStringListener) throws JSONException, JsonIOException, JsonSyntaxException, JsonParseException {
		Call<String> call = netService.getActivity(page, limit, state, type);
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

	public void getHomePage(int page, int limit, final NetStringListener netStringListener) {
		Call<String> call = netService.homePage(page, limit);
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

	public void getActivityNum(String type, final NetStringListener netStringListener) {
		Call<String> call = netService.activityNum(type);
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

	public void getActivityDetails(String iid, final NetStringListener netStringListener) {
		Call<String> call = netService.getActivityDetails(iid);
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

	public void getMatter(int stype, String tag, final NetStringListener netStringListener) {
		Call<String> call = netService.getMatter(stype, tag);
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
	 * The ids array is passed through as one argument; how it is encoded into the request depends
	 * on the matching NetService annotation.
	 */
	public void getAllGiveUpNum(String type, String[] ids, final NetStringListener netStringListener) {
		Call<String> call = netService.getAllGiveUpNum(type, ids);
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
