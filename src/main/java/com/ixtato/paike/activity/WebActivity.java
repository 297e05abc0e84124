/*
 * Shows a passport web page chosen by the "value" intent extra, and for the QQ and Sina logins
 * turns the page's verifycode cookie into a stored app login. MyWebViewClient keeps navigation
 * inside the WebView. When a finished page carries a verifycode cookie, it saves the cookie's
 * value to Common and calls mGetAccessToken. That call stores the token and user id in Common and
 * in the LoginResponse row with id 1, then chains to Get_User_info, which adds nickname and
 * avatar, re-sends follows for locally stored activities and closes the screen. The
 * verifycodeHandled counter lets this chain start once per attempt, and showDialog resets it after
 * a failure so a later page load can retry.
 */
package com.ixtato.paike.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.entity.LoginResponse;
import com.ixtato.paike.entity.UserInfo;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.DialogUtil;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.volley.AccessTokenRetrofit;
import com.ixtato.paike.volley.AttentionRetrofit;
import com.ixtato.paike.volley.MyInfoRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.google.gson.Gson;

import java.util.List;

import org.litepal.crud.DataSupport;

public class WebActivity extends AppCompatActivity {
    private WebView webview;
    /**
     * Column values for the row with id 1. They are created in mGetAccessToken and extended in
     * Get_User_info, so the second updateAll also rewrites the token fields.
     */
    private ContentValues values;
    /**
     * Login record shared by the two callbacks: mGetAccessToken creates and saves it, and
     * Get_User_info adds the name and image to this same object, so Get_User_info must run after
     * mGetAccessToken has set it.
     */
    private LoginResponse res;
    private RelativeLayout web_view;
    private AccessTokenRetrofit mAccessTokenRetrofit;
    private String type;
    private  String jsonString;
    private MyInfoRetrofit myInfoRetrofit;
    private AttentionRetrofit attentionRetrofit;
    private PreferencesService pre;
    private List<ActivityEntity> activityEntityList;
    public static final int GET_ACCESSTOKEN_FINISH = 1;
    /**
     * 0 means no verifycode cookie has been acted on yet; it becomes 1 once one has, and only
     * showDialog puts it back to 0.
     */
    int verifycodeHandled = 0;
    /**
     * On GET_ACCESSTOKEN_FINISH this marks the verifycode as handled, setting the same guard that
     * onPageFinished checks.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ACCESSTOKEN_FINISH:
                    if (verifycodeHandled==0) {
                        verifycodeHandled++;
                    }
                    break;

            }
        };
    };
    private ProgressDialog dialog = null;
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        Common.init();
        Common.acStack.add(this);

        web_view = (RelativeLayout) findViewById(R.id.web_view);
        webview = (WebView) findViewById(R.id.webview);
        myInfoRetrofit = MyInfoRetrofit.getInstance();
        mAccessTokenRetrofit = AccessTokenRetrofit.getInstance();
        attentionRetrofit = AttentionRetrofit.getInstance();
        pre = new PreferencesService(WebActivity.this);
        String value = getIntent().getStringExtra("value");
        if (value.equals("QQ")) {
            type="QQ登录";
            webview.loadUrl(Common.PASSPORT_URL + "oauth/qq/authorize"); // 加载要显示的页面
        } else if (value.equals("WX")) {
            webview.loadUrl(Common.PASSPORT_URL + "oauth/weixin/authorize"); // 加载要显示的页面
        } else if (value.equals("Sina")) {
            type="微博登录";
            webview.loadUrl(Common.PASSPORT_URL + "oauth/weibo/authorize"); // 加载要显示的页面
        } else if (value.equals("FindPassword")) {
            webview.loadUrl(Common.PASSPORT_URL + "forgetPassword/findPassword.action");
        } else if (value.equals("Regist")) {
            webview.loadUrl(Common.PASSPORT_URL + "regist.html?from=http://reg.example");
        }
        webview.getSettings().setBuiltInZoomControls(true);// 显示放大缩小
        webview.getSettings().setJavaScriptEnabled(true); // 支持js
        webview.getSettings().setSavePassword(false);
        // Only these two logins get the custom client, so cookie capture and the token chain run
        // only for QQ and Sina; the other pages keep the default WebView handling.
        if (value.equals("QQ")||value.equals("Sina")){
            webview.setWebViewClient(new MyWebViewClient()); // 单独通过webview加载，通过setWebViewClient()可以避免跳转到外部浏览器
        }


    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every redirect in this WebView, so the
            // final page's cookies can be read in onPageFinished.
            webview.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            String CookieStr = cookieManager.getCookie(url);
            if (CookieStr != null) {
                if (CookieStr!=null){
                    CookieStr=CookieStr.trim();
                }
                // The counter check stops later page loads from firing another token request once
                // one has started.
                if (CookieStr.contains("verifycode") && verifycodeHandled==0){
                    verifycodeHandled++;
                    web_view.setVisibility(View.VISIBLE);
                    // Cookies come as "name=value" pairs joined by ";". For "a=1; verifycode=abc"
                    // the split gives " verifycode=abc", which is trimmed to "verifycode=abc". If
                    // several entries match, the last one wins.
                    String[] cookie=CookieStr.split(";");
                    String verifyCookie=null;
                    for (int i=0;i<cookie.length;i++){
                        if (cookie[i].contains("verifycode")){
                            verifyCookie=cookie[i].trim();
                        }
                    }
                    int pos = verifyCookie.indexOf("=");
                    //获取verifycode
                    String verifycode = verifyCookie.substring(pos+1, verifyCookie.length());
                    Common.init();
                    Common.verifycode=verifycode;
                    mGetAccessToken();
                }
                super.onPageFinished(view, url); // 这里必须调用这个方法
            }

        }
    }

    public void mGetAccessToken(){
        String url = Common.VIDEO_API_URL + "oauth2/authorize?display=json&client_id=YOUR_CLIENT_ID&response_type=token&redirect_uri=http%3A%2F%2Fstatic.video.example%2Fflash%2Foauth2%2Fconnector.html";
        mAccessTokenRetrofit.getAccessToken(url, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                // Token and user id from the response go into Common first, and the fields below
                // are then read back from Common.
                res = new Gson().fromJson(response, LoginResponse.class);
                Common.init();
                Common.ACCESS_TOKEN = res.getAccess_token();
                Common.init();
                Common.USER_ID = res.getUser_id();
                // A fresh record with id 1 and login set to true is saved. updateAll then writes
                // the same fields into the row whose id is 1, so that row holds the current login.
                res = new LoginResponse();
                values = new ContentValues();
                res.setId(1);
                res.setLogin(true);
                Common.init();
                res.setAccess_token(Common.ACCESS_TOKEN);
                Common.init();
                res.setUser_id(Common.USER_ID);
                Common.init();
                res.setVerifycode(Common.verifycode);
                res.save();

                Common.init();
                values.put("access_token", Common.ACCESS_TOKEN);
                Common.init();
                values.put("user_id", Common.USER_ID);
                Common.init();
                values.put("verifycode",Common.verifycode);
                values.put("isLogin", true);
                DataSupport.updateAll(LoginResponse.class, values, "id = 1");
                Common.init();
                Common.init();
                // With USER_ID 42 and verifycode "abc" this is "userSeqId=42;verifycode=abc".
                Common.LOGIN_COOKIE = "userSeqId=" + Common.USER_ID + ";" + "verifycode=" + Common.verifycode;
                Get_User_info();
            }
            @Override
            public void onErrorResponse() {
                showDialog();
            }
        });
    }

    /**
     * Fetches nickname and avatar for Common.USER_ID. It reuses res and values, so it is only
     * called from the success path of mGetAccessToken.
     */
    public void Get_User_info() {
        Common.init();
        myInfoRetrofit.Get_User_info("paike", Common.USER_ID, "user.getNickNameAndFace", new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                UserInfo userInfo = new Gson().fromJson(response, UserInfo.class);
                // Only a code of "0" counts as success; any other code goes to the failure dialog,
                // the same as a network error.
                if (userInfo.getCode().equals("0")) {
                    if (dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Common.init();
                    Common.username = userInfo.getContent().getNickname();
                    // The regex removes each slash that is followed by a double quote from the
                    // face URL.
                    String userHead= userInfo.getContent().getUserface().replaceAll("/\"", "");
                    Common.init();
                    Common.userHead=userHead;

                    res.setUsername(userInfo.getContent().getNickname());
                    res.setUserImg(userHead);
                    res.save();
                    values.put("username",userInfo.getContent().getNickname());
                    values.put("userImg",userHead);
                    values.put("isLogin", true);
                    DataSupport.updateAll(LoginResponse.class, values, "id = 1");
                    Common.init();
                    Common.isLogin = true;
                    pre.save_isLogin(true);

                    // Each stored activity's iid is sent in one follow request for the newly
                    // logged-in user; with no stored activities no request is made.
                    activityEntityList=DataSupport.findAll(ActivityEntity.class);
                    if (activityEntityList.size()>0){
                        String[] activityIds=new String[activityEntityList.size()];
                        for (int i=0;i<activityEntityList.size();i++){
                            activityIds[i]=String.valueOf(activityEntityList.get(i).getIid());
                        }
                        add_all_attention(activityIds);
                    }
                    Toast.makeText(WebActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                    // The screen closes without waiting for the follow request, whose callbacks do
                    // nothing.
                    finish();
                } else {
                    showDialog();
                }
            }
            @Override
            public void onErrorResponse() {
                showDialog();
            }
        });
    }
    private  void add_all_attention(String[] activityIds) {
        Common.init();
        attentionRetrofit.add_all_attention(activityIds, "form", "2815", Common.USER_ID, Common.verifycode, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onErrorResponse() {

            }
        });
    }


    /**
     * Dismisses a showing progress dialog, resets verifycodeHandled so the next verifycode cookie
     * restarts the login chain, then shows the failure message.
     */
    private void showDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        verifycodeHandled = 0;
        DialogUtil.createDialog(WebActivity.this,null, 11, "登录失败，请重新登录！");
    }

}
