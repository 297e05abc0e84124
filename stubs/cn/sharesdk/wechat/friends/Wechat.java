// Stand-in for the ShareSDK sharing library (cn.sharesdk): the Wechat platform, written from the app's calls.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	@Override
	public String getName() {
		return NAME;
	}
}
