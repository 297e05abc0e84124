/*
 * Static helpers that read device, network and app details from Android system services, hash
 * strings with MD5, show toasts and check password and email input against regular expressions.
 * The methods do not call one another, except isWifi, which builds on getAvailableNetWorkInfo. The
 * only shared state is the public debug flag. Several getters turn a null or empty system value
 * into "" so that callers can concatenate the result directly.
 */
package com.ixtato.paike.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description：提供系统参数工具类
 */
public class SystemUtils {

    /**
     * A public mutable flag: isDebug only reads it, and nothing in this class sets it.
     */
    public static boolean debug = false;// 是否为调试模式

    /**
     * WIFI 网络类型
     */
    public final static String NETTYPE_WIFI = "WIFI";
    /**
     * 3G 网络类型
     */
    public final static String NETTYPE_3G = "3G";

    public static boolean isDebug() {
        return debug;
    }

    /**
     * 获取可用网络
     */
    public static NetworkInfo getAvailableNetWorkInfo(Context context) {
        if (context == null) {
            return null;
        }
        // Unlike getNetType, the ConnectivityManager is not checked for null here.
        ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            info = null;
        }
        return info;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getAvailableNetWorkInfo(context);
        return (info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 获取运营网络类型,eg. wifi,3G等
     */
    public static String getNetType(Context ctx) {
        String netType = null;

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {

                if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                    netType = "wifi";

                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    netType = NETTYPE_3G;
                } else {
                    netType = info.getTypeName();
                }
            }
        }
        return netType;
    }

    /**
     * 获取设备IMEI
     */
    public static String getIMEI(Context context) {
        String deviceId = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        if (deviceId != null && deviceId.length() > 0) {
            deviceId = deviceId.replace(" ", "");
        } else {
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * 获取MacAddress
     */
    public static String getMacAddress(Context mcontext) {
        String macAddress = "";
        WifiManager wifiManager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        macAddress = wifiInfo.getMacAddress();
        // The empty branch keeps a non-empty address as it is; only null or empty becomes "".
        if (null != macAddress && macAddress.length() > 0) {
        } else {
            macAddress = "";
        }
        return macAddress;
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 获取屏幕dpi
     */
    public static String getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return String.valueOf(dm.density);
    }

    /**
     * 获取机型
     */
    public static String getDeviceName() {
        String DeviceName = Build.MODEL;
        if (null != DeviceName && DeviceName.length() > 0) {
        } else {
            DeviceName = "";
        }

        return DeviceName;
    }

    /**
     * 获取生产商
     */
    public static String getBrandName() {
        String BrandName;
        BrandName = Build.BRAND;
        if (null != BrandName && BrandName.length() > 0) {
        } else {
            BrandName = "";
        }
        return BrandName;
    }

    /**
     * 获够取客户端版本号名称
     */
    public static String getClientVersionName(Context ctx) {
        if (ctx == null) {
            return "";
        }

        String version = "";
        try {
            PackageInfo packInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }

    /**
     * 获取客户端versionCode
     */
    public static String getClientVersionCode(Context ctx) {

        if (ctx == null) {
            return "0";
        }

        String version = "";
        try {
            PackageInfo packInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = packInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "0";
        }

        return version;
    }

    /**
     * 获取操作系统SDK版本
     */
    public static String getOsVersion() {
        // Build.VERSION.SDK, the API level as a string.
        return Build.VERSION.SDK;
    }

    /**
     * 获取Android OS版本号
     */
    public static String getOSVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 计算MD5摘要（十六进制小写）
     */
    public static String MD5Helper(String userPwd) {
        byte[] secretBytes;
        try {
            // 生成一个MD5计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // Encoding as UTF-8 makes the digest independent of the device's default charset.
            md.update(userPwd.getBytes("UTF-8"));
            // 获得摘要数据
            secretBytes = md.digest();

            StringBuilder md5code = new StringBuilder();
            for (int i = 0; i < secretBytes.length; i++) {
                // 将整数转换成两位十六进制形式
                if (Integer.toHexString(0xFF & secretBytes[i]).length() == 1) {
                    md5code.append("0").append(Integer.toHexString(0xFF & secretBytes[i]));
                } else {
                    md5code.append(Integer.toHexString(0xFF & secretBytes[i]));
                }
            }

            return md5code.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        throw new RuntimeException("no device Id");
    }

    /**
     * 获取本机Ip地址
     */
    public static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface mNetworkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = mNetworkInterface
                        .getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress mInetAddress = enumIpAddress.nextElement();
                    if (!mInetAddress.isLoopbackAddress()) {
                        return mInetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    public static void toast_short(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast_short(Context context, int mst_id) {
        Toast.makeText(context, mst_id, Toast.LENGTH_SHORT).show();
    }

    public static void toast_long(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void toast_long(Context context, int mst_id) {
        Toast.makeText(context, mst_id, Toast.LENGTH_LONG).show();
    }

    /**
     * 密码格式输入检查
     */
    public static boolean passwordFormat(String password) {
        boolean isMatch = false;
        if (null != password) {
            String regular = "^[a-zA-Z0-9_]{6,16}$";

            Pattern pattern = Pattern.compile(regular);
            Matcher matcher = pattern.matcher(password);
            boolean passwordLength = matcher.matches();
            if (passwordLength == true) {
                isMatch = true;
            }
        }
        return isMatch;
    }

    /**
     * 证邮箱输入符合规范
     */
    public static boolean emailFormats(String email) {
        boolean isMatch = false;
        // A cheap pre-check: input without "@", or shorter than 6 or longer than 40 characters, is
        // rejected before the regex runs.
        if (email == null || !email.contains("@") || email.length() < 6 || email.length() > 40) {
        } else {
            String regular = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";

            Pattern pattern = Pattern.compile(regular);
            Matcher matcher = pattern.matcher(email);
            boolean verticalFormat = matcher.matches();
            if (verticalFormat == true)
                isMatch = true;
        }

        return isMatch;
    }
}
