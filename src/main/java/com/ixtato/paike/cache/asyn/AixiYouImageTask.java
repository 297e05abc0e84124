package com.ixtato.paike.cache.asyn;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.ixtato.paike.cache.AixiYouCacheMannager;
import com.ixtato.paike.view.AixiYouImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one image for every view prepared on it. The first run, in the location pool, looks in the
 * memory cache and on the SD card; on a miss the task moves to the net pool (download) or, for a video,
 * to the video pool (thumbnail). The image is then set on the views on the UI thread.
 */
public class AixiYouImageTask implements Runnable {
	// Type of a video whose thumbnail is shown
	private static final int TYPE_VIDEO = 1;
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	private final String url;
	private final int type;
	private final List<AixiYouImageView> views = new ArrayList<AixiYouImageView>();
	private boolean local = true;

	public AixiYouImageTask(String url) {
		this(url, 0);
	}

	/**
	 * @param type 1 for a video file, whose thumbnail is loaded
	 */
	public AixiYouImageTask(String path, int type) {
		this.url = path;
		this.type = type;
	}

	/**
	 * Adds a view that gets the image once it is loaded.
	 */
	public void prepare(AixiYouImageView imageView) {
		synchronized (views) {
			if (imageView != null && !views.contains(imageView)) {
				views.add(imageView);
			}
		}
	}

	@Override
	public void run() {
		AixiYouCacheMannager manager = AixiYouCacheMannager.getInstance();
		Drawable drawable;
		if (local) {
			local = false;
			drawable = manager.getImageFromCache(url);
			if (drawable == null) {
				drawable = type == TYPE_VIDEO ? manager.getImageFromLocationBySystem(url)
						: manager.getImageFromLocation(url);
			}
			if (drawable == null) {
				if (type == TYPE_VIDEO) {
					AixiYouVideoImageThreadPool.getInstance().addNewTask(this);
				} else {
					AixiYouNetImageThreadPool.getInstance().addNewTask(this);
				}
				return;
			}
		} else {
			drawable = type == TYPE_VIDEO ? manager.getVideoImageFromSystem(url) : manager.getImageWithUrl(url);
		}
		if (type == TYPE_VIDEO) {
			manager.removeVideoTask(url);
		} else {
			manager.removeTask(url);
		}
		if (drawable == null) {
			return;
		}
		final Drawable image = drawable;
		final List<AixiYouImageView> targets;
		synchronized (views) {
			targets = new ArrayList<AixiYouImageView>(views);
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				for (AixiYouImageView view : targets) {
					view.setImageDrawable(image);
				}
			}
		});
	}
}
