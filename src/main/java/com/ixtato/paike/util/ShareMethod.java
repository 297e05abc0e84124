/*
 * Builds and opens share dialogs through OnekeyShare for a contest entry, one of the user's own
 * works, an activity, or a local image file. Every method follows the same order: set the platform
 * when one is given, disable SSO on authorisation, then pick the title and text by comparing the
 * platform string with the simple class names of the WeChat friends and Moments platforms, and
 * finally show the dialog. Links are the base URL plus an id and the title, URL-encoded through
 * NUMUtil. The listener callbacks log only a completed share, and two static checks scan installed
 * packages for a client app.
 */
package com.ixtato.paike.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.entity.MyPartEntity;
import com.ixtato.paike.entity.MyWorkData;
import com.ixtato.paike.onekeyshare.OnekeyShare;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ShareMethod implements PlatformActionListener {
    /**
     * Base page for video shares; callers append "uuid=" and "&active_title=" query pairs to it.
     */
    private final String SHAREURL = "http://video-share.example/html/ishow/share.html?";
    /**
     * Base page for activity shares, which take "iid=" instead of "uuid=" before the title pair.
     */
    private final String SHAREURL_NEW = "http://activity-share.example/sharedown.html?";

    /**
     * Shares the entry at position in list, so position must be a valid index and the entry's
     * video must be non-null. The hashtag title comes from the entry, while the plain title, image
     * and uuid come from its video.
     */
    public void showShare(Context context, String platform, int position, List<MyPartEntity> list) {
        OnekeyShare oks = new OnekeyShare();
        // With a null platform nothing is set, and each equals check below is false, so the
        // generic title and text branches are taken.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.disableSSOWhenAuthorize();
        // The platform string must be exactly the simple class name, "WechatMoments" here and
        // "Wechat" below, for the WeChat-specific wording to be chosen.
        if (WechatMoments.class.getSimpleName().equals(platform)) {
            oks.setTitle("#" + list.get(position).getTitle() + "#  来自【爱秀】");
        } else {
            oks.setTitle(list.get(position).getVideo().getTitle());
        }
        // The same link is built three times, as the title URL, inside the generic text and as the
        // share URL, so any change to the query must be made in all three.
        oks.setTitleUrl(SHAREURL + "uuid=" + list.get(position).getVideo().getUuid() + "&active_title=" + NUMUtil.toURLEncoded(list.get(position).getTitle()));

        // WeChat friends get a hashtag invitation, Moments get only the short tag line, and any
        // other platform gets a full sentence with the link appended at the end.
        if (Wechat.class.getSimpleName().equals(platform)) {
            oks.setText("我参加了#" + list.get(position).getTitle() + "#,快来看我的作品吧！来自【爱秀】");
        } else if (WechatMoments.class.getSimpleName().equals(platform)) {
            oks.setText("来自【爱秀】");
        } else {
            oks.setText("我参与了爱秀活动#" + list.get(position).getTitle() + "#,这是我的参赛作品《"
                    + list.get(position).getVideo().getTitle()
                    + "》。如果你愿意，跟我一起来参与！来自【爱秀】" + SHAREURL + "uuid=" + list.get(position).getVideo().getUuid() + "&active_title=" + NUMUtil.toURLEncoded(list.get(position).getTitle()));
        }
        oks.setImageUrl(list.get(position).getVideo().getImg());
        oks.setUrl(SHAREURL + "uuid=" + list.get(position).getVideo().getUuid() + "&active_title=" + NUMUtil.toURLEncoded(list.get(position).getTitle()));
        oks.show(context);
    }

    /**
     * Same flow as showShare, but a MyWorkData entry carries its own title, uuid and thumbnail
     * path, with no nested video object.
     */
    public void showShareMyWork(Context context, String platform, int position, List<MyWorkData> list) {
        OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.disableSSOWhenAuthorize();
        if (WechatMoments.class.getSimpleName().equals(platform)) {
            oks.setTitle("#" + list.get(position).getTitle() + "#  来自【爱秀】");
        } else {
            oks.setTitle(list.get(position).getTitle());
        }
        oks.setTitleUrl(SHAREURL + "uuid=" + list.get(position).getUuid() + "&active_title=" + NUMUtil.toURLEncoded(list.get(position).getTitle()));

        if (Wechat.class.getSimpleName().equals(platform)) {
            oks.setText("我参加了#" + list.get(position).getTitle() + "#,快来看我的作品吧！来自【爱秀】");
        } else if (WechatMoments.class.getSimpleName().equals(platform)) {
            oks.setText("来自【爱秀】");
        } else {
            oks.setText("我参与了爱秀活动#" + list.get(position).getTitle() + "#,这是我的参赛作品《"
                    + list.get(position).getTitle()
                    + "》。如果你愿意，跟我一起来参与！来自【爱秀】" + SHAREURL + "uuid=" + list.get(position).getUuid() + "&active_title=" + NUMUtil.toURLEncoded(list.get(position).getTitle()));
        }
        oks.setImageUrl(list.get(position).getThumbpath());
        oks.setUrl(SHAREURL + "uuid=" + list.get(position).getUuid() + "&active_title=" + NUMUtil.toURLEncoded(list.get(position).getTitle()));
        oks.show(context);
    }

    /**
     * 用于活动分享
     */
    public void showShareForObject(Context context, String platform, ActivityEntity activityEntity) {
        OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.disableSSOWhenAuthorize();
        if (WechatMoments.class.getSimpleName().equals(platform)) {
            oks.setTitle("#" + activityEntity.getTitle() + "#  来自【爱秀】");
        } else {
            oks.setTitle(activityEntity.getTitle());
        }
        oks.setTitleUrl(SHAREURL_NEW + "iid=" + activityEntity.getIid() + "&active_title=" + NUMUtil.toURLEncoded(activityEntity.getTitle()));
        if (Wechat.class.getSimpleName().equals(platform)) {
            oks.setText("我参加了#" + activityEntity.getTitle() + "#,快来看我的作品吧！来自【爱秀】");
        } else if (WechatMoments.class.getSimpleName().equals(platform)) {
            oks.setText("来自【爱秀】");
        } else {
            oks.setText("我参与了爱秀活动#" + activityEntity.getTitle() + "#,这是我的参赛作品《"
                    + activityEntity.getTitle()
                    + "》。如果你愿意，跟我一起来参与！来自【爱秀】" + SHAREURL_NEW + "iid=" + activityEntity.getIid() + "&active_title=" + NUMUtil.toURLEncoded(activityEntity.getTitle()));
        }
        oks.setImageUrl(activityEntity.getImg());
        oks.setUrl(SHAREURL_NEW + "iid=" + activityEntity.getIid() + "&active_title=" + NUMUtil.toURLEncoded(activityEntity.getTitle()));
        oks.show(context);
    }

    /**
     * 用于图片分享
     */
    public void shareGIF(Context context, String platform, String gifPath) {
        OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.disableSSOWhenAuthorize();
        oks.setImagePath(gifPath);
        oks.show(context);
    }

    /**
     * Logs the platform name and the result map that the SDK passes back when a share completes.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        Log.d("platfrom", platform.getName() + ",hashMap=" + stringObjectHashMap);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * Lists every installed package and lowercases each name with Locale.ENGLISH, so the
     * comparison does not depend on the device locale. It returns false when no PackageManager is
     * available or no name matches.
     */
    public static boolean isWeiboInstalled(@NonNull Context context) {
        boolean isInstall = false;
        List<PackageInfo> packageInfo;
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        if (null != packageManager) {
            packageInfo = packageManager.getInstalledPackages(0);
            for (PackageInfo pi : packageInfo) {
                String pn = pi.packageName.toLowerCase(Locale.ENGLISH);
                if ("com.sina.weibo".equals(pn)) {
                    isInstall = true;
                    break;
                }
            }
        }
        return isInstall;
    }

    /**
     * Works the same way as isWeiboInstalled, but matches the package name of the WeChat client.
     */
    public static boolean isWeiXinInstalled(@NonNull Context context) {
        boolean isInstall = false;
        List<PackageInfo> packageInfo;
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        if (null != packageManager) {
            packageInfo = packageManager.getInstalledPackages(0);
            for (PackageInfo pi : packageInfo) {
                String pn = pi.packageName.toLowerCase(Locale.ENGLISH);
                if ("com.tencent.mm".equals(pn)) {
                    isInstall = true;
                    break;
                }
            }
        }
        return isInstall;
    }
}
