/*
 * Base screen that subclasses extend to get shared setup, network watching and upload resumption.
 * onCreate records the screen size and points the one static main-looper handler at this instance,
 * and onResume does so again so the screen in front receives its messages through handler(msg).
 * While resumed, a connectivity receiver reacts to network changes. Below API 21 it only shows a
 * toast. From API 21 it picks Wi-Fi over mobile, updates Common flags, sends WIFI, MOBILE or
 * NETERROR to the shared handler, and either starts UpLoadFileService for a stored pending upload,
 * asks first when uploads are limited to Wi-Fi, or stops the service and shows a no-network popup.
 */
package com.ixtato.paike.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.UpLoadEntiy;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.UpLoadFileService;
import com.ixtato.paike.util.ActivityManager;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.util.UIHandler;
import com.ixtato.paike.view.CustomDialog;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Abstract so that only concrete subclasses are instantiated; each inherits the receiver, popup
 * and upload logic below.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Message "what" codes that the receiver sends on the shared handler; subclasses compare
     * msg.what against them in handler(msg).
     */
    public static final int WIFI = 4;
    public static final int MOBILE = 5;
    public static final int NETERROR = 6;

    /**
     * 公共handler
     */
    protected static UIHandler handler = new UIHandler(Looper.getMainLooper());
    /**
     * Set only by initDialog, which replaces it with a new CustomDialog on every call.
     */
    private CustomDialog dialog;
    // Read by the older subclasses, as in BaseFragmentActivity; width/height = screen size
    public Context context;
    public int width, height;
    /**
     * Taken from ActivityManager.getScreenManager() on each onCreate.
     */
    public ActivityManager activityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so older subclasses can read a Context without calling this themselves.
        context = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        activityManager = ActivityManager.getScreenManager();
        setHandler();//子线程通讯handler
    }

    /**
     * The handler is static and shared by every subclass. Each onCreate and onResume installs its
     * own callback on that one instance.
     */
    private void setHandler() {
        handler.setHandler(new UIHandler.IHandler() {
            @Override
            public void handleMessage(Message msg) {
                handler(msg); // 抽象方法，需要在继承BaseActivity类的时候进行实现
            }
        });
    }

    /**
     * Default does nothing, so subclasses that ignore network messages need not override it.
     */
    protected void handler(Message msg) {} // older subclasses use their own Handler field

    @Override
    protected void onResume() {
        setHandler(); // the screen in front takes the shared handler's messages again
        // Created lazily and reused, so the same instance is registered on every resume and
        // unregistered on every pause.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netWorkStateReceiver, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Must stay paired with registerReceiver in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(netWorkStateReceiver);
        super.onPause();
    }


    NetWorkStateReceiver netWorkStateReceiver;

    /**
     * 网络状态改变时的广播
     */
    class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT < 21) {
                // 低版本处理方式
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  // wifi
                NetworkInfo dataNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  // 移动数据

                // The four branches cover every combination of the Wi-Fi and mobile connected
                // flags, and a null mobile NetworkInfo counts as disconnected.
                if (wifiNetworkInfo.isConnected() && dataNetworkInfo != null && dataNetworkInfo.isConnected()) {
                    Toast.makeText(context, "WIFI已连接,移动数据已连接", Toast.LENGTH_SHORT).show();
                } else if (wifiNetworkInfo.isConnected() && (dataNetworkInfo == null || !dataNetworkInfo.isConnected())) {
                    Toast.makeText(context, "WIFI已连接,移动数据已断开", Toast.LENGTH_SHORT).show();
                } else if (!wifiNetworkInfo.isConnected() && dataNetworkInfo != null && dataNetworkInfo.isConnected()) {
                    Toast.makeText(context, "WIFI已断开,移动数据已连接", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "WIFI已断开,移动数据已断开", Toast.LENGTH_SHORT).show();
                }
            } else {
                // 新版本处理方式
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // After the loop networkInfo holds a connected Wi-Fi network if there is one, else a
                // connected mobile network. With neither it stays null, which is treated as no
                // connection.
                Network[] networks = connMgr.getAllNetworks();
                NetworkInfo networkInfo = null;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < networks.length; i++) {
                    NetworkInfo info = connMgr.getNetworkInfo(networks[i]);
                    if (info == null) continue;
                    sb.append(info.getTypeName()
                            + " connect is "
                            + info.isConnected());//遍历数据添加到字符串中
                    // Example: networks [MOBILE connected, WIFI connected] first take MOBILE
                    // because networkInfo is null, then WIFI replaces it; with [WIFI, MOBILE] the
                    // MOBILE entry is skipped because networkInfo is already set.
                    if (info.isConnected() && (info.getTypeName().equals("WIFI")
                            || (networkInfo == null && info.getTypeName().equals("MOBILE")))) {
                        networkInfo = info;
                    }

                }
                // Wi-Fi case: marks Wi-Fi as active, closes any no-network popup and resumes a
                // pending upload without asking.
                if (networkInfo != null && networkInfo.getTypeName()
                        .equals("WIFI") && networkInfo.isConnected()) { // 连接WiFi
                    Common.init();
                    Common.ISWIFI = true;
                    Common.init();
                    Common.ISMOBILE = false;
                    handler.sendEmptyMessage(WIFI);
                    // 收起提示窗口
                    if (mPopupWindow!=null&&mPopupWindow.isShowing()){
                        mPopupWindow.dismiss();
                    }
                    UploadFileCom();

                } else if (networkInfo != null && networkInfo.getTypeName()
                        .equals("MOBILE") && networkInfo.isConnected()) {// 连接数据机
                    Common.init();
                    Common.ISWIFI = false;
                    Common.init();
                    Common.ISMOBILE = true;
                    handler.sendEmptyMessage(MOBILE);
                    // 收起提示窗口
                    if (mPopupWindow!=null&&mPopupWindow.isShowing()){
                        mPopupWindow.dismiss();
                    }
                    // 判断是否只能在wifi下上传
                    PreferencesService sp =new PreferencesService(BaseActivity.this);
                    // When uploads are limited to Wi-Fi, the user is asked before the service
                    // starts; otherwise the pending upload resumes straight away as on Wi-Fi.
                    if (sp.getIsOnlyWifiUpload()) {
                        // 在原生程序未点击弹框提示 上传列表/准备上传 界面之前
                        Common.init();
                        // ISNOTCOMMIT_UPLOAD is set to true by either dialog button and reset to
                        // false only in the no-network branch, so the prompt appears at most once
                        // per loss of connection.
                        if (!Common.ISNOTCOMMIT_UPLOAD) {
                            if (Common.USER_ID != null) {
                                // 切换至移动网络进行检查数据库是否有未传上去的视频
                                // 查询UpLoadEntiy
                                List<UpLoadEntiy> upLoadEntiys = DataSupport.where(
                                        "userId = ?", Common.USER_ID).find(
                                        UpLoadEntiy.class);
                                // Nothing is shown when the user has no stored UpLoadEntiy rows.
                                if (upLoadEntiys.size() > 0) {
                                    // 判断列表界面 是否 没有不能恢复上传
                                    Common.init();
                                    // IS_NO_FINISH_UPLOAD set to true suppresses the prompt, but
                                    // the popup below is still dismissed.
                                    if (!Common.IS_NO_FINISH_UPLOAD) {
                                        showDialog();
                                    }
                                    if (mPopupWindow!=null&&mPopupWindow.isShowing()){
                                        mPopupWindow.dismiss();
                                    }

                                }
                            }
                        }
                    } else {
                        UploadFileCom();
                    }
                } else if (networkInfo != null && networkInfo.getTypeName()
                        .equals("WIFI") && networkInfo.isConnected() && networkInfo.getTypeName()
                        .equals("MOBILE") && networkInfo.isConnected()) {
                    // 同时连接WiFi和数据机流量
                    Common.init();
                    Common.ISWIFI = true;
                    Common.init();
                    Common.ISMOBILE = false;
                    handler.sendEmptyMessage(WIFI);
                    // 收起提示窗口
                    if (mPopupWindow!=null&&mPopupWindow.isShowing()){
                        mPopupWindow.dismiss();
                    }
                    UploadFileCom();
                } else if (networkInfo == null) {//无网络连接
                    Common.init();
                    // Clearing the flag lets the mobile-network prompt appear again after the
                    // connection comes back.
                    Common.ISNOTCOMMIT_UPLOAD = false;// 设置无更新标识
                    // The upload service is stopped here and restarted by UploadFileCom when
                    // Wi-Fi, or an allowed mobile connection, returns.
                    stopService(new Intent(BaseActivity.this,UpLoadFileService.class));// 停止上传服务
                    handler.sendEmptyMessage(NETERROR);

                    // The popup appears after the one-second delay set in popwindow.
                    popwindow();
                }
            }
        }

    }
    /**
     * Protected so subclasses can check or dismiss the no-network popup; built on the first
     * popwindow call and reused after that.
     */
    protected PopupWindow mPopupWindow;
    //没网时的弹出框
    private void popwindow() {
        // The layout is inflated again on every call, but the PopupWindow only takes the view
        // passed when it is first built.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_commom,null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        if(mPopupWindow==null){
            mPopupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        }
        // Not focusable yet touchable, so its buttons respond while the activity window keeps key
        // focus; outside touches do not dismiss it.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        //取消按钮
        TextView btn1 = (TextView) view.findViewById(R.id.cancel);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //销毁弹出框
                mPopupWindow.dismiss();
            }
        });
        //确定按钮
        TextView btn2 = (TextView) view.findViewById(R.id.submit);
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //打开数据漫游设置
                Intent intent =new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                // Opens the system data roaming settings screen so the user can enable a
                // connection.
                startActivity(intent);
            }
        });

        //显示PopupWindow
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delayed runnable runs, so a popup that is already visible is
                // not shown twice and nothing is attached to a finishing activity.
                if (!mPopupWindow.isShowing() && !isFinishing()) {
                    mPopupWindow.showAtLocation(BaseActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        }, 1000);

    }
    /**
     * Built once by showDialog and reused for every later mobile-network prompt.
     */
    private AlertDialog alertDialog;

    /**
     * 弹框提示上传视频的操作
     */
    private void showDialog() {
        // Both buttons set ISNOTCOMMIT_UPLOAD to true; only "是" also resumes the upload through
        // UploadFileCom.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                    .setMessage("有未上传完的视频，当前已切换至移动网络，是否继续上传")
                    .setPositiveButton("是",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    UploadFileCom();
                                    Common.init();
                                    Common.ISNOTCOMMIT_UPLOAD = true;
                                }
                            })
                    .setNegativeButton("否",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    Common.init();
                                    Common.ISNOTCOMMIT_UPLOAD = true;
                                }
                            }).create();
        }
        // The isShowing check stops a second show when several connectivity broadcasts arrive
        // while the dialog is open.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }
    /**
     * 恢复上传
     */
    private void UploadFileCom() {
        // Does nothing without a logged-in USER_ID or without stored rows for that user.
        if (Common.USER_ID != null) {
            // 查询UpLoadEntiy
            List<UpLoadEntiy> upLoadEntiys = DataSupport.where("userId = ?",
                    Common.USER_ID).find(UpLoadEntiy.class);
            if (upLoadEntiys.size() > 0) {
                // Only the first stored row is passed on, so one call starts one upload; each
                // value is copied into an extra under the key that UpLoadFileService reads.
                UpLoadEntiy upLoadEntiy = upLoadEntiys.get(0);
                Intent intent = new Intent(BaseActivity.this,
                        UpLoadFileService.class);
                intent.putExtra("upload_param",
                        (Serializable) upLoadEntiy.getUpload_param());
                intent.putExtra("videoPath", upLoadEntiy.getVideoPath());
                intent.putExtra("uploadToken", upLoadEntiy.getUploadToken());
                intent.putExtra("uuid", upLoadEntiy.getUuid());
                intent.putExtra("type", upLoadEntiy.getType());

                // startService on a service that is already running delivers the new intent to
                // that instance rather than creating a second one.
                startService(intent);
            }
        }
    }
    /**
     * Builds a CustomDialog with the dialog style and shows it at once; confirming shows a toast
     * and cancelling does nothing.
     */
    private void initDialog() {
        //		1.创建CustomDialog对象与对话框的样式
        dialog = new CustomDialog(this,R.style.dialog, new CustomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm){
                    Toast.makeText(BaseActivity.this, "点击确定", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //2.显示Dialog对话框
        dialog.show();
    }
}
