/*
 * Builds one Retrofit client on Common.VIDEO_PALY_URL and wraps the getHttpVideoInfo lookup by
 * pid, delivering the raw text reply or an error to a NetStringListener.
 */
package com.ixtato.paike.volley;

import com.ixtato.paike.service.Common;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class VideoPlayRetrofit {
    private static volatile VideoPlayRetrofit instance;
    /**
     * Public and static, and overwritten by every get_VedioURL_List call, so it refers only to the
     * most recent request; earlier in-flight calls are no longer reachable through it.
     */
    public static Call<String> call;
    private NetService netService;

    private VideoPlayRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.VIDEO_PALY_URL)
                .addConverterFactory(ScalarsConverterFactory.create()) //添加string解析
                .addConverterFactory(GsonConverterFactory.create()) //添加Gson解析
                .build();
        netService = retrofit.create(NetService.class);
    }

    public static VideoPlayRetrofit getInstance() {
        if (instance == null) {
            synchronized (RetrofitUtil.class) {
                if (instance == null) {
                    instance = new VideoPlayRetrofit();
                }
            }
        }
        return instance;
    }

    public void get_VedioURL_List(String pid, final NetInterface.NetStringListener netStringListener) {
        // Assigned before enqueue, so the field already holds this call while it is running.
        call = netService.get_VedioURL_List(pid);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A 2xx reply passes its possibly null body on; anything else ends in
                // onErrorResponse.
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
