/*
 * Lazily builds one Retrofit client on Common.PASSPORT_URL and wraps getSinaUrl in an asynchronous
 * call whose outcome goes to a NetStringListener; callers reach it only through getInstance.
 */
package com.ixtato.paike.volley;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class OauthLoginRetrofit {
    private static volatile OauthLoginRetrofit instance;

    private NetService netService;

    private OauthLoginRetrofit() {
        // Scalars is registered before Gson so Call<String> endpoints get the raw body text; Gson
        // would otherwise claim String too and try to parse the body as JSON.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(com.ixtato.paike.service.Common.PASSPORT_URL)
                .addConverterFactory(ScalarsConverterFactory.create()) //添加string解析
                .addConverterFactory(GsonConverterFactory.create()) //添加Gson解析
                .build();
        netService = retrofit.create(NetService.class);
    }

    public static OauthLoginRetrofit getInstance() {
        if (instance == null) {
            // Double-checked locking: the volatile field lets threads that skip the lock see only
            // a fully built instance, and the lock RetrofitUtil.class is shared with the other
            // wrappers.
            synchronized (RetrofitUtil.class) {
                if (instance == null) {
                    instance = new OauthLoginRetrofit();
                }
            }
        }
        return instance;
    }

    public void getSinaUrl(String accesstoken, String appid, String cntv_from, final NetInterface.NetStringListener netStringListener) {
        Call<String> call = netService.getSinaUrl(accesstoken, appid, cntv_from);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A 2xx passes its body, possibly null, on; other codes and transport errors both
                // reach onErrorResponse with no status or cause.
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
