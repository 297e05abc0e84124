/*
 * Stand-in for banner 1.4.x (com.youth.banner.listener.OnBannerListener), written from the app's
 * calls: a tap on a banner page, with the image's index in the list given to setImages.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

	void OnBannerClick(int position);
}
