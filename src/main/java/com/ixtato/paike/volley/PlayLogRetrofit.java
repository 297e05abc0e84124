/*
 * Holds one Retrofit client on Common.ACTIVITY_PALY_URL whose OkHttp layer stamps every outgoing
 * request with userSeqId and verifycode headers taken from the shared static fields of Common,
 * with 10-second connect, write and read timeouts. Each public method builds the matching
 * NetService call, enqueues it and maps the result onto a NetStringListener: the body on a 2xx
 * response, onErrorResponse otherwise. The headers are read at send time, so a later change to
 * Common applies to requests sent after it, even through the already-built singleton.
 */
package com.ixtato.paike.volley;

import com.ixtato.paike.service.Common;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class PlayLogRetrofit {
    private static volatile PlayLogRetrofit instance;
    /**
     * Seconds. It is used for the connect, write and read timeouts alike, so a stalled read fails
     * after 10 s and lands in onFailure.
     */
    private static final int DEFAULT_TIMEOUT = 10;
    private NetService netService;

    private PlayLogRetrofit() {
        // An application interceptor runs once per call, outside OkHttp's own retries and
        // redirects, so the headers it adds stay on any retried attempt.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {//这里使用应用拦截器添加的userSeqId和verifycode会传递到网络拦截器里
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        //添加header
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        // OkHttp rejects a null header value, so nulls are replaced with empty
                        // strings first. If either field is null both are reset, which also blanks
                        // a non-null USER_ID when only verifycode is missing. This writes to the
                        // shared Common fields, not a local copy, so other code reading them
                        // afterwards sees the empty strings.
                        if (Common.USER_ID == null || Common.verifycode == null) {
                            Common.USER_ID = "";
                            Common.verifycode = "";
                        }
                        // addHeader appends rather than replaces, so a request that already
                        // carried these names would send them twice.
                        request = builder
                                .addHeader("userSeqId", Common.USER_ID)
                                .addHeader("verifycode", Common.verifycode)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .retryOnConnectionFailure(true)//连接失败重试
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)//连接超时时间
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)//写
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)//读
                .build();
        // Scalars precedes Gson so Call<String> responses arrive as raw text. Passing the custom
        // client is what makes the header interceptor and timeouts apply here; the other wrappers
        // set no client and get Retrofit's default one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Common.ACTIVITY_PALY_URL)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())//添加String解析
                .addConverterFactory(GsonConverterFactory.create())//添加Json解析
                .build();
        this.netService = retrofit.create(NetService.class);
    }

    public static PlayLogRetrofit getInstance() {
        if (instance == null) {
            // Double-checked locking on the volatile instance; the lock is RetrofitUtil.class, the
            // same one the other wrappers use.
            synchronized (RetrofitUtil.class) {
                if (instance == null) {
                    instance = new PlayLogRetrofit();
                }
            }
        }
        return instance;
    }

    /**
     * Every wrapper method has the same shape: the Call is enqueued, so the method returns at once
     * and the listener fires later from Retrofit's callback.
     */
    public void Get_palyLog(String page, String type, String userSeqId, String verifycode, final NetInterface.NetStringListener netStringListener) {
        Call<String> call = netService.Get_palyLog(page, type, userSeqId, verifycode);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                // isSuccessful means a status from 200 to 299. The body can still be null, for
                // example on a 204, and is passed on as is.
                if (response.isSuccessful()) {
                    netStringListener.onResponse(response.body());
                } else {
                    netStringListener.onErrorResponse();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network errors, timeouts and cancellation end here and are reported the same way
                // as a non-2xx status, with the Throwable discarded.
                netStringListener.onErrorResponse();
            }
        });
    }

    /**
     * limit is a primitive int and therefore always sent, e.g. limit 20 becomes limit=20, while a
     * null page, column or filter is omitted.
     */
    public void get_PartLog(String page, String column, String filter, int limit, String userSeqId, String verifycode, final NetInterface.NetStringListener netStringListener) {
        Call<String> call = netService.get_PartLog(page, column, filter, limit, userSeqId, verifycode);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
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
     * Posts to follow/state on this host. The explicit userSeqId and verifycode go in the query,
     * while the interceptor repeats Common's values as headers.
     */
    public void Get_Ac_state(String iid, String column, String type, String userSeqId, String verifycode, final NetInterface.NetStringListener netStringListener) {
        Call<String> call = netService.Get_Ac_state(iid, column, type, userSeqId, verifycode);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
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
     * Every map entry becomes one query parameter. A null map, key or value makes Retrofit fail
     * while building the request, before anything is sent, and that failure arrives here as
     * onErrorResponse.
     */
    public void post_FormInfo(Map<String, String> map, final NetInterface.NetStringListener netStringListener) {
        Call<String> call = netService.post_FormInfo(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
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

    public void VideoStateModify(String uuid, String userSeqId, String verifycode, String state, final NetInterface.NetStringListener netStringListener) {
        Call<String> call = netService.VideoStateModify(uuid, userSeqId, verifycode, state);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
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

    public void Delete_play_log(String type, String uuid, String iid, String userSeqId, String verifycode, final NetInterface.NetStringListener netStringListener) {
        Call<String> call = netService.Delete_play_log(type, uuid, iid, userSeqId, verifycode);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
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
     * ids is expanded into one ids[] parameter per element; an empty array sends none, leaving
     * only type and the user pair.
     */
    public void Delete_play_logs(String type, String[] ids, String userSeqId, String verifycode, final NetInterface.NetStringListener netStringListener) {
        Call<String> call = netService.Delete_play_logs(type, ids, userSeqId, verifycode);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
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

    public void CLEAR_play_log(String type, String userSeqId, String verifycode, final NetInterface.NetStringListener netStringListener) {
        Call<String> call = netService.CLEAR_play_log(type, userSeqId, verifycode);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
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
     * Takes no user arguments, yet the interceptor still attaches Common's userSeqId and
     * verifycode headers to this praise/add request.
     */
    public void addPlayCount(String type, String id, final NetInterface.NetStringListener netStringListener) {
        Call<String> call = netService.addPlayCount(type, id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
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
