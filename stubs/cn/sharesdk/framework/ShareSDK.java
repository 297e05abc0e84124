// Stand-in for the ShareSDK sharing library (cn.sharesdk): platform lookup, written from the app's calls.
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public final class ShareSDK {

	private ShareSDK() {
	}

	/**
	 * The platform of that name, or null for an unknown name.
	 */
	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		}
		return null;
	}
}
