/*
 * Stand-in for banner 1.4.x (com.youth.banner.Transformer), written from the app's calls: the page
 * animations that Banner.setBannerAnimation takes, as classes.
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {

	public static final Class<? extends ViewPager.PageTransformer> DepthPage = DepthPageTransformer.class;

	/**
	 * The page coming in from the right stays in place behind the current one, fading in and growing.
	 */
	public static class DepthPageTransformer implements ViewPager.PageTransformer {

		private static final float MIN_SCALE = 0.75f;

		@Override
		public void transformPage(View page, float position) {
			if (position < -1 || position > 1) {
				page.setAlpha(0);
			} else if (position <= 0) {
				page.setAlpha(1);
				page.setTranslationX(0);
				page.setScaleX(1);
				page.setScaleY(1);
			} else {
				page.setAlpha(1 - position);
				page.setTranslationX(page.getWidth() * -position);
				float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
				page.setScaleX(scale);
				page.setScaleY(scale);
			}
		}
	}
}
