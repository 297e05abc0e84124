/*
 * Builds one Retrofit client on Common.PIC_UPLOAD_URL and exposes getImgUrl. It uploads a local
 * file as a multipart part named pic and passes app and itemid in the query. The Gson-parsed
 * PicUploadResponse or an error goes to a NetClassListener.
 */
package com.ixtato.paike.volley;

import com.ixtato.paike.entity.PicUploadResponse;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class VideoImgRetrofit {
    private static volatile VideoImgRetrofit instance;

    private NetService netService;

    private VideoImgRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(com.ixtato.paike.service.Common.PIC_UPLOAD_URL)
                .addConverterFactory(ScalarsConverterFactory.create()) //添加string解析
                .addConverterFactory(GsonConverterFactory.create()) //添加Gson解析
                .build();
        netService = retrofit.create(NetService.class);
    }

    public static VideoImgRetrofit getInstance() {
        if (instance == null) {
            synchronized (RetrofitUtil.class) {
                if (instance == null) {
                    instance = new VideoImgRetrofit();
                }
            }
        }
        return instance;
    }

    /**
     * The file is streamed when the request is written, so an unreadable path reports through
     * onErrorResponse. A null file fails earlier, in getName, with an exception thrown from this
     * method itself.
     */
    public void getImgUrl(File file, String app, String itemid, final NetInterface.NetClassListener netClassListener){
        //创建RequestBody，把文件放进请求体
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        //创建MultipartBody.Part，表单字段名与后台定义的一致
        MultipartBody.Part body = MultipartBody.Part.createFormData("pic", file.getName(), requestFile);
        Call<PicUploadResponse> call = netService.getExtract(body,app,itemid);
        call.enqueue(new Callback<PicUploadResponse>() {
            @Override
            public void onResponse(Call<PicUploadResponse> call, Response<PicUploadResponse> response) {
               // Gson parses the body into PicUploadResponse. A 2xx with an empty body yields
               // null, while a body that fails conversion is delivered through onFailure instead.
               if (response.isSuccessful()) {
                   netClassListener.onResponse(response.body());
               } else {
                   netClassListener.onErrorResponse();
               }
            }

            @Override
            public void onFailure(Call<PicUploadResponse> call, Throwable t) {
                netClassListener.onErrorResponse();
            }
        });
    }
}
