/*
 * Changes profile data: setUserName hands straight off to MyInfoRetrofit, while setUserFace builds
 * a multipart request on this class's own Retrofit service for Common.MY_INFO. The service uses
 * the default client, so no cookie is added, and identity travels only in the client, method and
 * userid arguments. Each reply reaches the listener as a string on a 2xx status and otherwise
 * through onErrorResponse.
 */
package com.ixtato.paike.volley;

import com.ixtato.paike.service.Common;
import com.ixtato.paike.volley.NetInterface.NetStringListener;

import java.io.File;
import java.io.UnsupportedEncodingException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Singleton for profile changes against Common.MY_INFO: the nickname goes through
 * MyInfoRetrofit.setUserName (same endpoint), the avatar is a multipart upload.
 */
public class UploadNickRetrofit {
	private NetService netService;
	private static volatile UploadNickRetrofit instance;

	private UploadNickRetrofit() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Common.MY_INFO)
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		netService = retrofit.create(NetService.class);
	}

	/**
	 * Double-checked locking on RetrofitUtil.class, the lock shared by the other API holders here.
	 */
	public static UploadNickRetrofit getInstance() {
		if (instance == null) {
			synchronized (RetrofitUtil.class) {
				if (instance == null) {
					instance = new UploadNickRetrofit();
				}
			}
		}
		return instance;
	}

	/**
	 * The nickname is sent form-encoded (UTF-8) by Retrofit itself.
	 */
	public void setUserName(String client, String method, String userid, String nickname, final NetStringListener netStringListener) throws UnsupportedEncodingException {
		MyInfoRetrofit.getInstance().setUserName(client, method, userid, nickname, netStringListener);
	}

	/**
	 * Uploads the avatar image as the part "userface".
	 */
	public void setUserFace(File file, String client, String method, String userid, final NetStringListener netStringListener) {
		// The file is not read here: OkHttp streams it from disk when the request is written, so
		// if the file is gone by then, the call fails and onErrorResponse runs.
		RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
		// The part is named userface and carries the file's own name as its filename.
		MultipartBody.Part body = MultipartBody.Part.createFormData("userface", file.getName(), requestFile);
		Call<String> call = netService.setUserFace(body, client, method, userid);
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
