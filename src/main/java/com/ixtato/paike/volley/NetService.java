/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method's annotations set the
 * verb, the path relative to a base URL, and where each argument goes: the query string, a form
 * field, a multipart part or a whole replacement URL. No base URL is set here. Each wrapper class
 * builds its own Retrofit with a different base from Common and calls retrofit.create on this same
 * interface, so a method reaches a working server only through a wrapper whose base fits its path.
 * Most methods return Call<String> with the raw response text, while RegisterReturn,
 * PicUploadResponse and ModifyPwEntity are parsed from JSON by Gson. Nothing is sent until the
 * caller runs execute or enqueue on the returned Call, and a Call runs only once.
 */
package com.ixtato.paike.volley;

import com.ixtato.paike.entity.ModifyPwEntity;
import com.ixtato.paike.entity.PicUploadResponse;
import com.ixtato.paike.entity.RegisterReturn;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface NetService {
    //活动数量
    @GET("paikeV2/num")
    Call<String> activityNum(@Query("type") String type);

    //注册验证码接口
    @GET("simple/verificationCode.action")
    Call<ResponseBody> getYzmCode();

    //获取验证码
    @GET("regist/getVerifiCode.action")
    Call<String> getSmCode(@Query("method") String method, @Query("mobile") String mobile,
                           @Query("verfiCodeType") String verfiCodeType, @Query("verificationCode") String verificationCode);

    //短信注册接口
    @GET("regist/mobileRegist.do")
    Call<String> registerByMoblie(@Query("method") String method, @Query("mobile") String mobile,
                                  @Query("verfiCode") String verfiCode, @Query("passWd") String passWd,
                                  @Query("verfiCodeType") String verfiCodeType, @Query("addons") String addons);

    //邮箱注册接口
    @GET("api/register.action")
    Call<RegisterReturn> registerByMail(@Query("mailAdd") String mailAdd, @Query("passWd") String passWd,
                                        @Query("verificationCode") String verificationCode, @Query("addons") String addons);

    //登录接口
    @POST("login/login.action")
    Call<String> CNTV_Login(@Query("username") String username, @Query("password") String password,
                            @Query("remuser") String remuser, @Query("service") String service, @Query("from") String from);

    //获取新浪微博授权URL
    @GET("OAuthSinaClient/OAuthSinaAppServlet.do")
    Call<String> getSinaUrl(@Query("accesstoken") String accesstoken, @Query("appid") String appid, @Query("cntv_from") String cntv_from);

    //交换access_token和openid
    @GET
    Call<String> getAccessToken(@Url String url);

    //获取微信授权URL
    @GET("OAuthMobileWeixinServlet.do")
    Call<String> getWXUrl(@Query("code") String code, @Query("appid") String appid, @Query("from") String from);

    //QQ快速登录绑定接口
    @GET("OAuthQzoneClient/OAuthQZoneAppClientServlet.do")
    Call<String> bindQQ(@Query("access_token") String access_token, @Query("appid") String appid, @Query("from") String from);

    //获取用户信息
    @GET("intf/napi/api.php")
    Call<String> Get_User_info(@Query("client") String client, @Query("userid") String userid, @Query("method") String method);

    //更新用户名
    @FormUrlEncoded
    @POST("intf/napi/api.php")
    Call<String> setUserName(@Field("client") String client, @Field("method") String method, @Field("userid") String userid,
                             @Field("nickname") String nickname);

    @GET
    Call<String> oauthBind(@Url String url);

    //返回的时间是服务器时间
    @GET(".")
    Call<String> get_netTime();

    //检查更新
    @POST("cms/first")
    Call<String> CheckUpdate(@Query("config") String config, @Query("column") String column);

    /**
     * Sends exactly the same request shape as CheckUpdate, a POST to cms/first with config and
     * column in the query; only the values the caller passes tell the two apart.
     */
    @POST("cms/first")
    Call<String> StretchPicture(@Query("config") String config, @Query("column") String column);

    // 获取活动List
    @POST("paike/events")
    Call<String> get_ActivityList(@Query("page") String page);

    //获取视频播放URL列表
    @GET("api/getHttpVideoInfo.do")
    Call<String> get_VedioURL_List(@Query("pid") String pid);

    //根据活动ID获取活动视频列表
    @POST("paike/videos")
    Call<String> get_videoPlay_ac_VedioList(@Query("iid") String iid);

    // 获取活动视频列表
    @POST("paike/videos")
    Call<String> get_videoPlay_ac_VedioList2(@Query("page") String page, @Query("iid") String iid);

    // 获取我的关注活动列表
    @POST("follow/log")
    Call<String> get_attention_ac(@Query("page") String page, @Query("limit") String limit,
                                  @Query("column") String column, @Query("type") String type,
                                  @Query("userSeqId") String userSeqId, @Query("verifycode") String verifycode);

    // 关注
    @GET("follow/add")
    Call<String> add_attention(@Query("iid") String iid, @Query("type") String type,
                               @Query("column") String column, @Query("userSeqId") String userSeqId,
                               @Query("verifycode") String verifycode);

    // 一键关注
    @GET("follow/batchAdd")
    Call<String> add_all_attention(@Query("ids[]") String[] ids, @Query("type") String type,
                                   @Query("column") String column, @Query("userSeqId") String userSeqId,
                                   @Query("verifycode") String verifycode);

    /**
     * Reaches the same batchAdd path as add_all_attention, but with POST instead of GET. Each
     * array element becomes its own ids[] parameter, so {"3","8"} yields two ids[] entries
     * carrying 3 and 8. Null elements are dropped, and an empty array sends no ids[] at all.
     */
    @POST("follow/batchAdd")
    Call<String> Add_attention_list(@Query("column") String column, @Query("type") String type,
                                    @Query("userSeqId") String userSeqId, @Query("verifycode") String verifycode,
                                    @Query("ids[]") String[] ids);

    // 取消关注
    @GET("follow/cancel")
    Call<String> cancle_attention(@Query("iid") String iid, @Query("type") String type,
                                  @Query("column") String column, @Query("userSeqId") String userSeqId,
                                  @Query("verifycode") String verifycode);

    // 查看是否关注
    @POST("follow/state")
    Call<String> Get_Ac_state(@Query("iid") String iid, @Query("column") String column, @Query("type") String type,
                              @Query("userSeqId") String userSeqId, @Query("verifycode") String verifycode);

    // 获取表单
    @POST("form/GetForm")
    Call<String> get_FormInfo(@Query("fid") String fid);

    // 提交表单
    @POST("form/PostData")
    Call<String> post_FormInfo(@QueryMap Map<String, String> map);

    //获取参与记录
    @POST("partLog/paike")
    Call<String> get_PartLog(@Query("page") String page, @Query("column") String column, @Query("filter") String filter,
                             @Query("limit") int limit, @Query("userSeqId") String userSeqId, @Query("verifycode") String verifycode);

    //获取参与限制
    @POST("partLog/limit")
    Call<String> GET_AC_LIMIT(@Query("iid") String iid, @Query("userSeqId") String userSeqId,
                              @Query("verifycode") String verifycode);

    //参与活动后  修改视频审核状态
    @POST("xiyou/UpdateState")
    Call<String> VideoStateModify(@Query("uuid") String uuid, @Query("userSeqId") String userSeqId,
                                  @Query("verifycode") String verifycode, @Query("state") String state);

    /**
     * The playlog methods below carry userSeqId and verifycode as query parameters. When they are
     * sent through PlayLogRetrofit, its interceptor also adds the shared values from Common as
     * headers of the same names, so the two copies can differ.
     */
    @POST("playlog/get")
    Call<String> Get_palyLog(@Query("page") String page, @Query("type") String type,
                             @Query("userSeqId") String userSeqId, @Query("verifycode") String verifycode);

    /**
     * Deletes one entry; a null uuid or iid is left out of the query rather than sent as an empty
     * value.
     */
    @POST("playlog/del")
    Call<String> Delete_play_log(@Query("type") String type, @Query("uuid") String uuid, @Query("iid") String iid,
                                 @Query("userSeqId") String userSeqId, @Query("verifycode") String verifycode);

    /**
     * Batch form of Delete_play_log; ids are expanded into repeated ids[] parameters in array
     * order.
     */
    @POST("playlog/batchDel")
    Call<String> Delete_play_logs(@Query("type") String type, @Query("ids[]") String[] ids,
                                  @Query("userSeqId") String userSeqId, @Query("verifycode") String verifycode);

    /**
     * Carries no entry identifiers at all, only type and the user pair.
     */
    @POST("playlog/clear")
    Call<String> CLEAR_play_log(@Query("type") String type, @Query("userSeqId") String userSeqId,
                                @Query("verifycode") String verifycode);

    /**
     * userSeqId is a String here while bindFeature takes it as an int; both end up as the same
     * decimal text in the query.
     */
    @POST("playlog/add")
    Call<String> Set_palyLog(@Query("type") String type, @Query("uuid") String uuid,
                             @Query("userSeqId") String userSeqId, @Query("verifycode") String verifycode);

    /**
     * Same four parameters as getMyVideo at a different path. pagenum is a primitive int, so
     * unlike the String parameters it can never be omitted.
     */
    @GET("video/getUserVideo")
    Call<String> getUserVideo(@Query("client_id") String client_id, @Query("userid") String userid,
                              @Query("format") String format, @Query("pagenum") int pagenum);

    @GET("my/video")
    Call<String> getMyVideo(@Query("client_id") String client_id, @Query("userid") String userid,
                            @Query("format") String format, @Query("pagenum") int pagenum);

    //通过视频的uuid获取播放地址
    @POST("video/getvideoinfo")
    Call<String> getPlayId(@Query("videoid") String videoid, @Query("format") String format,
                           @Query("client_id") String client_id);

    //点赞
    @GET("video/digVideo")
    Call<String> giveUp(@Query("client_id") String client_id, @Query("userid") String userid,
                        @Query("uuid") String uuid);

    //获取七牛token
    @GET("upload/qiniutoken")
    Call<String> getQiNiuToken(@Query("client_id") String client_id, @Query("access_token") String access_token,
                               @Query("userip") String userip, @Query("title") String title);

    //上传音频和标题
    @Multipart
    @POST("audioupload.php")
    Call<String> uploadAudio(@Part MultipartBody.Part file, @Query("access_token") String access_token,
                             @Query("clientid") String clientid, @Query("title") String title,
                             @Query("eid") String eid, @Query("audio_cover") String audio_cover);

    //上传头像
    @Multipart
    @POST("intf/napi/api.php")
    Call<String> setUserFace(@Part MultipartBody.Part file, @Part("client") String clientid,
                             @Part("method") String method, @Part("userid") String userid);

    //增加播放数
    @GET("praise/add")
    Call<String> addPlayCount(@Query("type") String type, @Query("id") String id);

    //上传视频返回提取的图片
    @Multipart
    @POST("comment/upload")
    Call<PicUploadResponse> getExtract(@Part MultipartBody.Part file, @Query("app") String app, @Query("itemid") String itemid);

    //独播频道
    @GET("rank/channel")
    Call<String> qualityAgency(@Query("pid") int pid, @Query("cid") int cid);

    //发布者指纹录入
    @POST("/paike/postReco")
    Call<String> bindFeature(@Query("userSeqId") int userSeqId, @Query("verifycode") String verifycode, @Query("data")String data);

    //参与者人脸比对
    @FormUrlEncoded
    @POST("/faceid/v1/compare")
    Call<String> faceCompare(@Field("feature1") String feature1,@Field("feature2") String feature2);

    /**
     * page, limit and state are ints and always sent, while a null type drops out. For example,
     * page 1, limit 10, state 0 and type null give page=1&limit=10&state=0.
     */
    @GET("paikeV2/events")
    Call<String> getActivity(@Query("page") int page,@Query("limit") int limit,@Query("state") int state,@Query("type") String type);

    /**
     * Paged feed with both page and limit always present in the query.
     */
    @GET("paikeV2/feed")
    Call<String> homePage(@Query("page") int page,@Query("limit") int limit);

    /**
     * A null tag is omitted, while stype, an int, is always sent.
     */
    @GET("paikeV3/materials")
    Call<String> getMatter(@Query("stype") int stype, @Query("tag") String tag);
    //忘记密碼
    @POST("regist/resetPasswdByMobile.action")
    Call<ModifyPwEntity> modifyPW(@Query("mobile") String mobile, @Query("verfiCode") String verfiCode, @Query("passWd") String passWd,@Query("from") String from);

    /**
     * Takes the activity id as a String; unlike the POST paike/videos lookups by iid, this one is
     * a GET.
     */
    @GET("paike/eventDetail")
    Call<String> getActivityDetails(@Query("iid") String iid);

    /**
     * Each element of id becomes its own id[] parameter, and the single type applies to the whole
     * request.
     */
    @GET("praise/batchGet")
    Call<String> getAllGiveUpNum(@Query("type") String type, @Query("id[]") String[] id);
}
