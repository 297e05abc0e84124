/*
 * Shows the installed app version and, when the check button is pressed, asks the server through
 * ActivityRetrofit for update information, starting an APK download only when the server version
 * is newer than the local one. The response is parsed with Gson and also stored in the shared
 * static Common.checkUpdate. The upgrade type, download URL and the split version numbers are held
 * in fields between parsing and the comparison. The local version is read once in onCreate, so
 * CheckUpdate relies on oldVersion already being set, and no request is sent unless NetWorkUtils
 * reports a usable network.
 */
package com.ixtato.paike.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.download.Updater;
import com.ixtato.paike.entity.CheckUpdateResponse;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.volley.ActivityRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.google.gson.Gson;

public class AboutActivity extends AppCompatActivity {
    private TextView version_info;
    private ImageView btnBack;
    private String oldVersion;
    private String type;
    private String apkUrl;
    private int version_net0, version_net1, version_net2;//服务器的版本号
    private int version_local0, version_local1, version_local2;//本地的版本号
    //版本更新
    private ActivityRetrofit mActivityRetrofit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mActivityRetrofit=ActivityRetrofit.getInstance();
        version_info = (TextView) this.findViewById(R.id.version_info);
        btnBack = (ImageView) this.findViewById(R.id.iv_about_back);
        oldVersion = getOldVersion();
        version_info.setText("Ver " + oldVersion);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.bt_check_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetWorkUtils.isNetworkAvailable(AboutActivity.this)) {
                    CheckUpdate();
                } else {
                    Toast.makeText(AboutActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads versionName for this app's own package from the package manager; if the lookup throws
     * NameNotFoundException, the empty string is returned instead.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }

    private String getOldVersion() {
        return getVerName(this);
    }

public void CheckUpdate(){

    mActivityRetrofit.CheckUpdate("46287", "1", new NetInterface.NetStringListener() {
        @Override
        public void onResponse(String o) {

            // Only a message equal to "OK" goes further; any other message leaves every field
            // unchanged and shows nothing to the user.
            CheckUpdateResponse checkUpdateResponse = new Gson().fromJson(o, CheckUpdateResponse.class);
            if ("OK".equals(checkUpdateResponse.getMessage())) {
                Common.init();
                Common.checkUpdate = checkUpdateResponse.getData();
                if (checkUpdateResponse.getData().getBody() != null) {
                    type = checkUpdateResponse.getData().getBody().getUpgrade_type();
                    apkUrl = checkUpdateResponse.getData().getBody().getUrl();

                    Common.init();
                    String version = Common.checkUpdate.getBody().getVersion();//服务器版本号
                    String str_net = new String(version);
                    // The dot is escaped because split takes a regular expression, and an
                    // unescaped "." matches every character, which would leave an empty array.
                    // Both the server and local versions need at least three integer parts, or the
                    // indexing or parseInt below throws.
                    String[] version_net = str_net.split("\\.");
                    version_net0 = Integer.parseInt(version_net[0]);
                    version_net1 = Integer.parseInt(version_net[1]);
                    version_net2 = Integer.parseInt(version_net[2]);
                    String str_local = oldVersion;//本地版本号
                    String[] version_local = str_local.split("\\.");
                    version_local0 = Integer.parseInt(version_local[0]);
                    version_local1 = Integer.parseInt(version_local[1]);
                    version_local2 = Integer.parseInt(version_local[2]);
                }
                // 仅当服务器版本号高于本地版本号时才下载更新
                if (version_net0 > version_local0 || (version_net0 == version_local0 && (version_net1 > version_local1 || (version_net1 == version_local1 && version_net2 > version_local2)))) {
                    // Parts are compared as numbers from first to last, so server 1.2.10 against
                    // local 1.2.9 ties on 1 and 2, then wins on 10 > 9 and downloads from apkUrl.
                    // A string comparison would get this case wrong. Equal versions fall through
                    // to the toast.
                    download(apkUrl);
                } else {
                    Toast.makeText(AboutActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }

            }
        }

        @Override
        public void onErrorResponse() {

        }
    });

}
    /**
     * Builds an Updater for the given URL that saves the file as aixiu.apk under the given
     * notification title, and starts it within the same builder chain.
     */
    private void download(String url) {
        Updater updater = new Updater.Builder(this)
                .setDownloadUrl(url)
                .setApkFileName("aixiu.apk")
                .setNotificationTitle("爱秀")
                .start();
        if (updater == null) {
            Toast.makeText(this, "正在下载新版本...", Toast.LENGTH_SHORT).show();
        }
    }
}
