/*
 * Runs the app's main screen: four fragment pages in a non-swipeable pager, switched by a bottom
 * radio group whose fifth button opens ShootActivity instead of a page. On creation it asks for
 * storage permission on API 23+, then requests update info from the server. initCheckApk compares
 * the returned version with the installed one and either shows an optional update popup, sets a
 * manual-update flag, or shows a forced popup, with downloads done by Updater. State is shared
 * through static fields on Common and through PreferencesService. The back key must be pressed
 * twice within two seconds to exit.
 */
package com.ixtato.paike.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.Permissions.PermissionsActivity;
import com.ixtato.paike.Permissions.PermissionsChecker;
import com.ixtato.paike.R;
import com.ixtato.paike.adapter.ViewPagerAdapter;
import com.ixtato.paike.download.Updater;
import com.ixtato.paike.entity.CheckUpdateResponse;
import com.ixtato.paike.fragment.ActivityJoinFragment;
import com.ixtato.paike.fragment.ExpositionsFragment;
import com.ixtato.paike.fragment.HomeFragment;
import com.ixtato.paike.fragment.MyFragment;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.view.NoScrollViewPager;
import com.ixtato.paike.volley.ActivityRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives radio-group changes for tab switching; its onClick is empty, so every navigation goes
 * through onCheckedChanged.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    private RadioButton rb1, rb2, rb3, rb4, rb5;
    private NoScrollViewPager vp;
    private List<Fragment> pagerList;
    private HomeFragment homeFragment;
    private ActivityJoinFragment activityJoinFragment;
    private ExpositionsFragment expositionsFragment;
    private MyFragment myFragment;
    private Handler fragmentHandle;
    private ActivityRetrofit mActivityRetrofit;
    private static final int FOR_RESULT = 10086;
    private boolean setFinish;
    private MyApplication myApp;
    /**
     * Radio-group child index of the last real tab. onResume re-checks it and the shoot button
     * restores it. Values set are 0, 1, 3 and 4, not pager positions.
     */
    private int currentId = 0;
    private static final int MyATTENTION = 0x000f;
    private static final int PLAYRECORD = 0x000e;
    /**
     * Request code whose OK result forwards the returned "url" extra to MyFragment.
     */
    private static final int PHOTO_RESULT = 13;
    // 动态权限
    private static final int REQUEST_CODE = 21;    // 请求码
    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private PreferencesService pre;
    /**
     * The popup checkbox value, loaded from preferences in initview. While true the optional
     * update popup is not shown; it is reset to false when the server reports a version different
     * from the stored one.
     */
    private boolean ischecked = false;
    private boolean isLogin;
    /**
     * Set to true once the optional popup has been shown and never reset here, so the delayed
     * popup check cannot show it twice.
     */
    boolean isShow = false;

    /**
     * Server version string from the latest update response. It is compared with version_old and
     * saved to preferences when the optional popup is cancelled.
     */
    private String version = "";
    /**
     * Version stored in preferences when initview runs. This is before initCheckApk overwrites it,
     * so it holds the previously seen server version.
     */
    private String version_old;
    /**
     * Counts optional popup displays; the popup is only shown while this is 0.
     */
    private int once = 0;


    private String type;
    /**
     * Download URL from the update response, passed to download() by both popups' confirm buttons.
     */
    private String apkUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Common.init();
        Common.ISNOTCOMMIT_UPLOAD = false;
        myApp = (MyApplication) getApplication();
        myApp.addActivity(this);
        initFragment();
        initview();
        // On API 23+ storage permission is granted at runtime. If it is missing,
        // PermissionsActivity runs first and onActivityResult continues with CheckUpdate, so the
        // update check only starts once permission is settled.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(this);
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                startPermissionsActivity();
            } else {
                CheckUpdate();
            }
        } else {
            CheckUpdate();
        }


        // An intent carrying msg 2000 forwards a message with what 2000 to HomeFragment's handler.
        // This requires initFragment to have created homeFragment above.
        int msg = getIntent().getIntExtra("msg", 0);
        if (msg == 2000) {
            String pic_url = getIntent().getStringExtra("pic_url");
            String title = getIntent().getStringExtra("title");
            Message msge = new Message();
            msge.what = 2000;
            msge.obj = pic_url;
            msge.obj = title;
            homeFragment.handler.sendMessage(msge);
        }
        // Launching with flag "palyRecord" selects radio child 3 directly.
        if ("palyRecord".equals(getIntent().getStringExtra("flag"))) {
            mRadioGroup.check(mRadioGroup.getChildAt(3).getId());
        }
    }

    @Override
    protected void handler(Message msg) {
        switch (msg.what) {
        }
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checking the saved tab makes onCheckedChanged run again, which re-selects the pager
        // page and repeats the network check.
        if (mRadioGroup != null) {
            mRadioGroup.check(mRadioGroup.getChildAt(currentId).getId());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Common.init();
        // Flags set elsewhere in Common ask for a specific tab on return: PLAYRECORD selects child
        // 3 and MYATTENTION selects child 1. Each flag is cleared after use so it acts only once.
        if (Common.PLAYRECORD) {
            mRadioGroup.check(mRadioGroup.getChildAt(3).getId());
            Common.init();
            Common.PLAYRECORD = false;
        }
        Common.init();
        if (Common.MYATTENTION) {
            mRadioGroup.check(mRadioGroup.getChildAt(1).getId());
            Common.init();
            Common.MYATTENTION = false;
        }

    }

    /**
     * List order fixes pager positions: 0 home, 1 join, 2 expositions, 3 my. onCheckedChanged and
     * the adapter depend on this order, and it must run before initview builds the adapter from
     * pagerList.
     */
    private void initFragment() {
        pagerList = new ArrayList<Fragment>();
        homeFragment = new HomeFragment();
        myFragment = new MyFragment();
        activityJoinFragment = new ActivityJoinFragment();
        expositionsFragment = new ExpositionsFragment();
        pagerList.add(homeFragment);
        pagerList.add(activityJoinFragment);
        pagerList.add(expositionsFragment);
        pagerList.add(myFragment);
    }

    private void initview() {
        mActivityRetrofit = ActivityRetrofit.getInstance();
        pre = new PreferencesService(this);
        ischecked = pre.get_isCheck();
        version_old = pre.getVerson();

        isLogin = pre.get_isLogin();
        mRadioGroup = (RadioGroup) findViewById(R.id.main_navigation_radiogroup);
        rb1 = (RadioButton) findViewById(R.id.main_rb_home);
        rb2 = (RadioButton) findViewById(R.id.main_rb_join);
        rb3 = (RadioButton) findViewById(R.id.main_rb_screen);
        rb4 = (RadioButton) findViewById(R.id.main_rb_job);
        rb5 = (RadioButton) findViewById(R.id.main_rb_mine);
        vp = (NoScrollViewPager) findViewById(R.id.main_noscroll_vp);
        // With four pages, an offscreen limit of 3 keeps all fragments alive, so their handlers
        // stay usable when another tab is shown.
        vp.setOffscreenPageLimit(3);
        // Swiping is disabled, so pages change only through the radio group.
        vp.setNoScroll(true);
        vp.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), pagerList));

        mRadioGroup.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View view) {
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Each tab case moves the pager and records currentId. A network problem only shows a
        // toast, and the page still changes.
        switch (checkedId) {
            case R.id.main_rb_home:// 推荐
                vp.setCurrentItem(0);
                currentId = 0;
                if (!NetWorkUtils.isNetworkAvailable(MainActivity.this)) {
                    Toast.makeText(MainActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
            case R.id.main_rb_join:// 参与
                vp.setCurrentItem(1);
                currentId = 1;
                if (!NetWorkUtils.isNetworkAvailable(MainActivity.this)) {
                    Toast.makeText(MainActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.main_rb_screen: // 拍剪
                // The shoot button changes no page. With network and no upload in progress
                // (pre.isUpload()), it starts ShootActivity and re-checks the previous tab.
                if (NetWorkUtils.isNetworkAvailable(MainActivity.this)) {
                    if (pre.isUpload()) {
                        Toast.makeText(MainActivity.this, "正在有音频或视频正在上传中，无法进入", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(MainActivity.this, ShootActivity.class);
                        startActivity(intent);
                        // Re-checking the previous child fires onCheckedChanged again for that
                        // tab, so the pager stays on the page the user came from.
                        mRadioGroup.check(mRadioGroup.getChildAt(currentId).getId());
                    }
                } else {
                    Toast.makeText(MainActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.main_rb_job: //拍职
                // The job button shows pager page 2 (expositions) but stores child index 3 for
                // re-selection.
                vp.setCurrentItem(2);
                currentId = 3;
                if (!NetWorkUtils.isNetworkAvailable(MainActivity.this)) {
                    Toast.makeText(MainActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.main_rb_mine: //我
                vp.setCurrentItem(3);
                currentId = 4;
                if (!NetWorkUtils.isNetworkAvailable(MainActivity.this)) {
                    Toast.makeText(MainActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Checking child index1 switches tabs through onCheckedChanged. index2 is stored in
     * Common.INDEX and sent as the message 'what' to ActivityJoinFragment's handler, whatever tab
     * index1 selects.
     */
    public void gotoFragment(int index1, int index2) {
        mRadioGroup.check(mRadioGroup.getChildAt(index1).getId());
        Common.INDEX = index2;
        Message msg = new Message();
        msg.what = index2;
        activityJoinFragment.handler.sendMessage(msg);
    }

    public void gotoFragment2(int index1) {
    }

    public void setHandler(Handler handler2) {
        this.fragmentHandle = handler2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first event of a back press is handled; key repeats from holding the button
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two-press exit. The first press sets setFinish and shows a toast, and a second press within
     * about two seconds finishes the activity and ends the process.
     */
    public void exit() {
        if (!setFinish) {
            setFinish = true;
            Toast.makeText(this, "再按一次退出爱秀", Toast.LENGTH_SHORT).show();
            // A background thread clears setFinish after 2000 ms, which closes the window in which
            // a second press exits.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        setFinish = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        } else {
            // finish() is followed by System.exit(0), which terminates the whole process rather
            // than only this screen.
            finish();
            System.exit(0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If permission is denied the screen closes; any other result proceeds to the update
        // check.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
                finish();
            } else {
                CheckUpdate();
            }
        }
        // data is read without a null check, so this path expects the caller to return an intent
        // on RESULT_OK. The URL reaches MyFragment as message 0x0077.
        if (requestCode == PHOTO_RESULT && resultCode == RESULT_OK) {
            Message msg = new Message();
            msg.what = 0x0077;
            msg.obj = data.getStringExtra("url");
            myFragment.handler.sendMessage(msg);
        }

    }

    /**
     * Called from CheckUpdate after a successful response. It refreshes the stored version and
     * ischecked, parses the server and local versions into three integers each, and picks the
     * update mode.
     */
    private void initCheckApk() {
        Common.init();
        if (Common.checkUpdate != null) {
            Common.init();
            if (Common.checkUpdate.getBody() != null) {
                // A new server version clears the saved checkbox state, so the optional popup can
                // appear again for it.
                if (pre.getVerson() != null) {
                    String verson = pre.getVerson();
                    Common.init();
                    if (!verson.equals(Common.checkUpdate.getBody().getVersion())) {
                        ischecked = false;
                        pre.save_isCheck(ischecked);
                    }
                }
                Common.init();
                // The stored version is overwritten here, while version_old still holds the value
                // read in initview for the comparison in the delayed runnable.
                pre.saveVerson(Common.checkUpdate.getBody().getVersion());
                Common.init();
                version = Common.checkUpdate.getBody().getVersion();
                Common.init();
                Common.APK_ROUTE = Common.checkUpdate.getBody().getUrl();
                // Only a version matching the pattern is split. Otherwise the six version fields
                // keep their previous values, 0 on the first call, and with all zeros no branch
                // below shows anything.
                if (getPattern(version)) {
                    String[] version_net = new String(version).split("\\.");
                    version_net0 = Integer.parseInt(version_net[0]);
                    version_net1 = Integer.parseInt(version_net[1]);
                    version_net2 = Integer.parseInt(version_net[2]);

                    String[] version_local = getVerName(getApplicationContext()).split("\\.");
                    version_local0 = Integer.parseInt(version_local[0]);
                    version_local1 = Integer.parseInt(version_local[1]);
                    version_local2 = Integer.parseInt(version_local[2]);
                }
                if (NetWorkUtils.isNetworkAvailable(this)) {
                    // Example with installed 1.2.3: server 1.3.0 or 2.0.0 fails this test and goes
                    // to the forced popup. Server 1.2.x or 1.1.x stays here, where only a newer
                    // patch on the same major.minor matters.
                    if (version_net0 < version_local0 || (version_net0 == version_local0 && version_net1 <= version_local1)) {
                        if (version_net0 == version_local0 && version_net1 == version_local1 && version_net2 > version_local2) {
                            // Patch parity picks the mode. With installed 1.2.3, server 1.2.5
                            // (odd) schedules the optional popup, while 1.2.4 (even) only sets
                            // CHECK_UPDATE_MANUAL.
                            if (version_net2 % 2 == 1) {
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        // Both branches show the popup under the same guard (not
                                        // opted out, not yet shown, once == 0). When the version
                                        // changed, the checkbox state is also saved as false.
                                        if (version_old.equals(version)) {
                                            if (!ischecked && !isShow && once == 0) {
                                                mPopupWindow_popup();
                                            }
                                        } else {
                                            if (!ischecked && !isShow && once == 0) {
                                                mPopupWindow_popup();
                                                pre.save_isCheck(false);
                                            }
                                        }
                                    }
                                }, 500);

                                Common.init();
                                Common.CHECK_UPDATE_POPUP = true;

                            } else {
                                Common.init();
                                Common.CHECK_UPDATE_MANUAL = true;
                            }
                        }
                    } else {
                        // A higher major, or a higher minor with the same major, triggers the
                        // forced popup after 500 ms and sets CHECK_UPDATE_FORCE.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                Common.init();
                                Common.CHECK_UPDATE_FORCE = true;
                                mPopupWindow();

                            }
                        }, 500);
                    }

                }
            }

        }
    }

    /**
     * Parsed major, minor and patch parts of the installed and server versions, filled by
     * initCheckApk.
     */
    private int version_local0;
    private int version_local1;
    private int version_local2;
    private int version_net0;
    private int version_net1;
    private int version_net2;

    /**
     * Returns the installed versionName, or "" if the package lookup throws.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;

    }

    public boolean getPattern(String version2) {//^[1-9]{1}\d{0}.\d{1,}.\d{1,}
        // The dots here are unescaped, so any single character separates the parts. The first part
        // is one digit from 1 to 9, so "1.2.3" matches but "10.2.3" does not.
        Pattern p = Pattern.compile("^[1-9]{1}\\d{0}.\\d{1,}.\\d{1,}");
        Matcher m = p.matcher(version2);
        return m.matches();
    }

    private PopupWindow mPopupWindow;

    /**
     * Shows the optional update popup filled from Common.checkUpdate. Cancel saves the checkbox
     * choice and the version, confirm starts the download, and each one dismisses the window.
     */
    public void mPopupWindow_popup() {
        View view = LayoutInflater.from(this).inflate(R.layout.check_pop_window, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // A new window is created only when none exists. The back-key handler sets the field to
        // null after dismissing, so the next call builds a fresh one.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        }
        // Incremented before showing, so the guard in initCheckApk's runnable blocks any later
        // optional popup.
        ++once;
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        LinearLayout popup_update_ll = (LinearLayout) view.findViewById(R.id.popup_update_ll);
        TextView check_title = (TextView) view.findViewById(R.id.check_title);
        TextView version_instruction_title = (TextView) view.findViewById(R.id.version_instruction_title);
        TextView version_instruction = (TextView) view.findViewById(R.id.version_instruction);
        Common.init();
        check_title.setText("发现新版本" + Common.checkUpdate.getBody().getVersion());
        Common.init();
        version_instruction_title.setText(Common.checkUpdate.getBody().getVersion() + "版本说明");
        Common.init();
        version_instruction.setText(Common.checkUpdate.getBody().getDescription());
        CheckBox ch_box = (CheckBox) view.findViewById(R.id.ch_box);
        // The checkbox only updates the field. Its value is saved to preferences when cancel is
        // pressed.
        ch_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //isChecked表示CheckBox是否被选中
                if (isChecked) {
                    ischecked = true;
                } else {
                    ischecked = false;
                }

            }
        });
        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button confirm = (Button) view.findViewById(R.id.confirm);
        popup_update_ll.setVisibility(View.VISIBLE);
        ch_box.setVisibility(View.VISIBLE);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving both values makes initCheckApk keep ischecked on the next start while the
                // server version stays the same.
                pre.save_isCheck(ischecked);
                pre.saveVerson(version);
                mPopupWindow.dismiss();

            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // apkUrl is set in CheckUpdate before initCheckApk runs, so it holds the URL from
                // the same response.
                download(apkUrl);
                mPopupWindow.dismiss();

            }
        });
        // The popup is attached to the activity's decor view, centered, and covers the screen at
        // MATCH_PARENT size.
        mPopupWindow.showAtLocation(MainActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        isShow = true;
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses the popup and clears the field, and returning false lets the key
                // event continue.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                    Common.init();
                    if (Common.CHECK_UPDATE_FORCE) {
                    }

                }
                return false;
            }
        });
    }

    /**
     * Shows the forced update popup from a second layout that only offers an update button.
     */
    public void mPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.check_pop_window2, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        }
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.force_update_ll);
        TextView check_title = (TextView) view.findViewById(R.id.check_title);
        TextView version_instruction_title = (TextView) view.findViewById(R.id.version_instruction_title);
        TextView version_instruction = (TextView) view.findViewById(R.id.version_instruction);


        Common.init();
        check_title.setText("发现新版本" + Common.checkUpdate.getBody().getVersion());
        Common.init();
        version_instruction_title.setText(Common.checkUpdate.getBody().getVersion() + "版本说明");
        Common.init();
        version_instruction.setText(Common.checkUpdate.getBody().getDescription());


        Button force_update = (Button) view.findViewById(R.id.force_update);
        // The update button starts the download and sets isForce_update, but it does not dismiss
        // the popup.
        force_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                download(apkUrl);
                isForce_update = true;

            }
        });

        // The window is shown 200 ms later through a new Handler on the calling thread. This adds
        // to the 500 ms delay in initCheckApk.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPopupWindow.showAtLocation(MainActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }, 200);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                    Common.init();
                    if (Common.CHECK_UPDATE_FORCE) {
                    }

                }
                return false;
            }
        });

    }

    private boolean isForce_update;

    /**
     * Requests update info. On an "OK" message it stores the data in Common.checkUpdate for
     * initCheckApk and the popups, and errors are ignored.
     */
    public void CheckUpdate() {
        mActivityRetrofit.CheckUpdate("46287", "1", new NetInterface.NetStringListener() {

            @Override
            public void onResponse(String result) {
                CheckUpdateResponse response = new Gson().fromJson(result, CheckUpdateResponse.class);
                // Any other message leaves Common.checkUpdate and apkUrl unchanged and skips the
                // version check.
                if ("OK".equals(response.getMessage())) {
                    Common.init();
                    Common.checkUpdate = response.getData();
                    // type and apkUrl are only updated when the body exists. initCheckApk also
                    // returns early without a body.
                    if (response.getData().getBody() != null) {
                        type = response.getData().getBody().getUpgrade_type();
                        apkUrl = response.getData().getBody().getUrl();
                    }
                    initCheckApk();
                }
            }

            @Override
            public void onErrorResponse() {
            }
        });
    }


    /**
     * Builds an Updater that downloads url to a file named aixiu.apk, with a notification titled
     * 爱秀.
     */
    public void download(String url) {
        new Updater.Builder(this)
                .setDownloadUrl(url)
                .setApkFileName("aixiu.apk")
                .setNotificationTitle("爱秀")
                .start();
    }

}
