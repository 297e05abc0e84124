/*
 * Stand-in for banner 1.4.x (com.youth.banner.Banner), written from the app's calls: a FrameLayout
 * holding a ViewPager with one page per image of setImages, made by the ImageLoader. With more
 * than one image the pages run in a loop: page 0 repeats the last image and page count + 1 the
 * first, and the page change listener is given these ViewPager positions. start() builds the
 * pages and starts auto play (a Handler turning the page every delay time); a tap on a page
 * reaches OnBannerClick with the image's index. The indicator styles are kept, none is drawn.
 */
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

	private final ViewPager viewPager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<ImageView> imageViews = new ArrayList<>();
	private List<?> imageUrls = new ArrayList<>();
	private ImageLoader imageLoader;
	private OnBannerListener listener;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	private int delayTime = 2000;
	private boolean isAutoPlay = true;
	private int bannerStyle;
	private int indicatorGravity;
	private int count;

	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			if (count > 1 && isAutoPlay) {
				int current = viewPager.getCurrentItem();
				// Past the last image the loop goes on from the first one's own page.
				if (current >= count + 1) {
					viewPager.setCurrentItem(1, false);
					current = 1;
				}
				viewPager.setCurrentItem(current + 1);
				handler.postDelayed(task, delayTime);
			}
		}
	};

	public Banner(Context context) {
		this(context, null);
	}

	public Banner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Banner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		viewPager.addOnPageChangeListener(this);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public Banner setImages(List<?> imageUrls) {
		this.imageUrls = imageUrls;
		return this;
	}

	public Banner setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
		return this;
	}

	public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
		try {
			viewPager.setPageTransformer(true, transformer.newInstance());
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot make " + transformer, e);
		}
		return this;
	}

	public Banner setBannerStyle(int bannerStyle) {
		this.bannerStyle = bannerStyle;
		return this;
	}

	public Banner setIndicatorGravity(int type) {
		this.indicatorGravity = type;
		return this;
	}

	public Banner setDelayTime(int delayTime) {
		this.delayTime = delayTime;
		return this;
	}

	public Banner isAutoPlay(boolean isAutoPlay) {
		this.isAutoPlay = isAutoPlay;
		return this;
	}

	public Banner setOnBannerListener(OnBannerListener listener) {
		this.listener = listener;
		return this;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		mOnPageChangeListener = onPageChangeListener;
	}

	/**
	 * (Re)builds the pages from the current image list and starts auto play when it is on.
	 */
	public Banner start() {
		handler.removeCallbacks(task);
		count = imageUrls == null ? 0 : imageUrls.size();
		imageViews.clear();
		int pages = count > 1 ? count + 2 : count;
		for (int i = 0; i < pages; i++) {
			final int index = count > 1 ? (i - 1 + count) % count : i;
			ImageView imageView = imageLoader == null ? null : imageLoader.createImageView(getContext());
			if (imageView == null) {
				imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			if (imageLoader != null) {
				imageLoader.displayImage(getContext(), imageUrls.get(index), imageView);
			}
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.OnBannerClick(index);
					}
				}
			});
			imageViews.add(imageView);
		}
		viewPager.setAdapter(new BannerPagerAdapter());
		viewPager.setCurrentItem(count > 1 ? 1 : 0, false);
		startAutoPlay();
		return this;
	}

	private void startAutoPlay() {
		handler.removeCallbacks(task);
		if (isAutoPlay && count > 1) {
			handler.postDelayed(task, delayTime);
		}
	}

	public void stopAutoPlay() {
		handler.removeCallbacks(task);
	}

	/**
	 * A finger on the banner holds auto play until it is lifted.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isAutoPlay) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				stopAutoPlay();
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				startAutoPlay();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
		// At rest on a repeated page, the pager jumps to the image's own page.
		if (state == ViewPager.SCROLL_STATE_IDLE && count > 1) {
			int current = viewPager.getCurrentItem();
			if (current == 0) {
				viewPager.setCurrentItem(count, false);
			} else if (current == count + 1) {
				viewPager.setCurrentItem(1, false);
			}
		}
	}

	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = imageViews.get(position);
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
