/*
 * Wraps a Retrofit client for the WEIXIN_URL base address as a lazily created singleton and offers
 * one asynchronous call that sends an authorization code, app id and source URL and gets back a
 * string reply. The reply goes to a NetStringListener: the raw body on an HTTP success, or
 * onErrorResponse on a non-2xx status or a transport failure.
 */
package com.ixtato.paike.volley;

import com.ixtato.paike.service.Common;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class WeiXinUrlRetrofit {
    private NetService netService;
    private static volatile WeiXinUrlRetrofit instance;

    /**
     * The scalars converter comes before Gson, so Call<String> bodies are read as plain text
     * rather than parsed as JSON, since Retrofit uses the first factory that accepts the type.
     */
    private WeiXinUrlRetrofit(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.WEIXIN_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        netService=retrofit.create(NetService.class);
    }
    public static WeiXinUrlRetrofit getInstance(){
        if (instance==null)
            synchronized (RetrofitUtil.class){
                // The second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                if (instance==null)
                    instance=new WeiXinUrlRetrofit();
            }
        return instance;
    }
    public void getWXUrl(String code,String appid,String from,final NetInterface.NetStringListener netStringListener){
        Call<String> call=netService.getWXUrl(code,appid,from);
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
