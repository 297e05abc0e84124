/*
 * Builds one Retrofit client on Common.AUDIO_UPLOAD_URL and exposes upload_audio. It wraps a local
 * file in a multipart request and posts it with the token, client id, title, eid and cover in the
 * query string. The text reply or an error is reported to a NetStringListener.
 */
package com.ixtato.paike.volley;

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

public class UploadAudioRetrofit {
    private static volatile UploadAudioRetrofit instance;

    private NetService netService;

    private UploadAudioRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(com.ixtato.paike.service.Common.AUDIO_UPLOAD_URL)
                .addConverterFactory(ScalarsConverterFactory.create()) //添加string解析
                .addConverterFactory(GsonConverterFactory.create()) //添加Gson解析
                .build();
        netService = retrofit.create(NetService.class);
    }

    public static UploadAudioRetrofit getInstance() {
        if (instance == null) {
            synchronized (RetrofitUtil.class) {
                if (instance == null) {
                    instance = new UploadAudioRetrofit();
                }
            }
        }
        return instance;
    }

    /**
     * The file is only referenced here, not read. OkHttp streams its bytes when the request is
     * written, so a missing or unreadable file surfaces as onFailure and then onErrorResponse, not
     * as an exception from this method. The part is sent as application/octet-stream under the
     * field name upload_file, with the file's own name.
     */
    public void upload_audio(String access_token, String clientid, File upload_file, String title, String eid, String audio_cover, final NetInterface.NetStringListener netStringListener) {
        //创建RequestBody，把文件放进请求体
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), upload_file);
        //创建MultipartBody.Part，表单字段名与后台定义的一致
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload_file", upload_file.getName(), requestFile);
        // The file is the only multipart part; every other argument travels in the URL.
        Call<String> call = netService.uploadAudio(body, access_token, clientid, title, eid, audio_cover);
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
