package com.ixtato.paike.volley;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtato.paike.service.Common;
import com.ixtato.paike.volley.NetInterface.NetImageListener;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Singleton for the image code (captcha) against Common.CAPTCHA_URL. It uses the session client
 * of RetrofitUtil, so the SMS code request carries the same cookies.
 */
public class ImageCodeRetrofitUtil {
	private NetService netService;
	private static volatile ImageCodeRetrofitUtil instance;

	private ImageCodeRetrofitUtil() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Common.CAPTCHA_URL)
				.client(RetrofitUtil.sessionClient())
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		netService = retrofit.create(NetService.class);
	}

	public static ImageCodeRetrofitUtil getInstance() {
		if (instance == null) {
			synchronized (RetrofitUtil.class) {
				if (instance == null) {
					instance = new ImageCodeRetrofitUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * The body is already buffered when onResponse runs, so it is decoded here. A reply that is
	 * not an image counts as an error.
	 */
	public void getImageIcode(final NetImageListener netImageListener) {
		Call<ResponseBody> call = netService.getYzmCode();
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				Bitmap bitmap = null;
				ResponseBody body = response.body();
				if (body != null) {
					bitmap = BitmapFactory.decodeStream(body.byteStream());
					body.close();
				}
				if (bitmap != null) {
					netImageListener.onResponse(bitmap);
				} else {
					netImageListener.onErrorResponse();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				netImageListener.onErrorResponse();
			}
		});
	}
}
