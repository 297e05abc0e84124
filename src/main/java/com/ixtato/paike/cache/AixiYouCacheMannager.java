/*
 * A singleton serves images to AixiYouImageView from an in-memory LRU of soft-referenced
 * drawables. On a miss it queues an AixiYouImageTask on the location thread pool, keeping one
 * pending-task map for URLs and another for video paths so that repeat requests attach to the
 * running task. The loaders for network, local, SD-card file and video thumbnail put each non-null
 * result into the memory cache; thumbnails are also saved to the SD card as PNG. destroy clears
 * all state, shuts down three thread pools and drops the singleton.
 */
package com.ixtato.paike.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ixtato.paike.cache.asyn.AixiYouImageTask;
import com.ixtato.paike.cache.asyn.AixiYouLocationImageThreadPool;
import com.ixtato.paike.cache.asyn.AixiYouNetImageThreadPool;
import com.ixtato.paike.cache.asyn.AixiYouVideoImageThreadPool;
import com.ixtato.paike.cache.tool.AixiYouBaseImageLoader;
import com.ixtato.paike.cache.tool.AixiYouDefaultLocalImageLoader;
import com.ixtato.paike.cache.tool.AixiYouDefaultNetImageLoader;
import com.ixtato.paike.util.LogUtils;
import com.ixtato.paike.view.AixiYouImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class AixiYouCacheMannager {
	/**
	 * Keyed by URL or video path; both flows read and fill this one map.
	 */
	private AixiYouCacheLinkedHashMap map = new AixiYouCacheLinkedHashMap();
	private HashMap<String, AixiYouImageTask> taskMap = new HashMap<String, AixiYouImageTask>();
	/**
	 * Pending tasks for video paths, kept apart from URL tasks in taskMap.
	 */
	private HashMap<String ,AixiYouImageTask> _taskMap =new HashMap<String, AixiYouImageTask>();
	private AixiYouBaseImageLoader letvNetImageloader = new AixiYouDefaultNetImageLoader();
	private AixiYouBaseImageLoader letvLocalImageLoader = new AixiYouDefaultLocalImageLoader();
	// 这是个单例
	private static AixiYouCacheMannager mLetvCacheMannager = null;

	private AixiYouCacheMannager() {
	}

	/**
	 * Created lazily; destroy sets the field back to null, so the next call builds a fresh
	 * instance.
	 */
	public synchronized static AixiYouCacheMannager getInstance() {
		if (mLetvCacheMannager == null)
			mLetvCacheMannager = new AixiYouCacheMannager();
		return mLetvCacheMannager;
	}

	/**
	 * Null until setLetvThumbnailUtils is called, and while null getVideoImageFromSystem always
	 * returns null.
	 */
	private AixiYouThumbnailUtils letvThumbnailUtils;

	public void setLetvThumbnailUtils(AixiYouThumbnailUtils letvThumbnailUtils) {
		this.letvThumbnailUtils = letvThumbnailUtils;
	}

	/**
	 * 加载图片，缓存中没有时加入加载任务
	 * 
	 * @param url
	 * @param imageView
	 */
	public synchronized void loadImage(String url, AixiYouImageView imageView) {
		// An empty URL returns without touching the view, so it keeps whatever drawable it already
		// shows.
		if (TextUtils.isEmpty(url))
			return;
		if (loadImageFromCache(url, imageView))
			return;
		addTask(url, imageView);
	}
	
	public synchronized void loadVideoImage(String path,AixiYouImageView imageView){
		if (TextUtils.isEmpty(path))
			return ;
		if(loadImageFromCache(path, imageView))
		{
			return ;
		}
		addVideoTask(path, imageView);
	}

	/**
	 * 查询内存缓存数据
	 * 
	 * @param url
	 * @param imageView
	 * @return true，查询到，false未查询到
	 */
	public synchronized boolean loadImageFromCache(String url,
			AixiYouImageView imageView) {
		if (TextUtils.isEmpty(url))
			return false;
		Drawable drawable = getImageFromCache(url);
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
			return true;
		}
		return false;
	}

	/**
	 * 把图片加载任务加入线程池
	 * 
	 * @param url
	 */
	private synchronized boolean addTask(final String url,
			final AixiYouImageView imageView) {
		synchronized (taskMap) {
			// An entry stays until removeTask, so a URL already in the map never gets a second
			// task. A null entry is removed, but no task is queued on this call.
			if (taskMap.containsKey(url)) {
				AixiYouImageTask task = taskMap.get(url);
				if (null != task) {
					// 已经在下载图片
					task.prepare(imageView);
				} else {
					taskMap.remove(url);
				}
			} else {
				// 没有在下载图片
				AixiYouImageTask task = new AixiYouImageTask(url);
				taskMap.put(url, task);
				task.prepare(imageView);
				// URL tasks and video tasks both go to the location pool.
				AixiYouLocationImageThreadPool.getInstance().addNewTask(task);
			}
		}
		return true;
	}
	
	private synchronized boolean addVideoTask(final String path,final AixiYouImageView imageView){
		synchronized(_taskMap)
		{
			if(_taskMap.containsKey(path))
			{
				AixiYouImageTask mTask=_taskMap.get(path);
				if(mTask !=null)
				{
					mTask.prepare(imageView);
				}else
				{
					_taskMap.remove(path);
				}
			}else
			{
				AixiYouImageTask mTask =new AixiYouImageTask(path,1);
				_taskMap.put(path, mTask);
				mTask.prepare(imageView);
				AixiYouLocationImageThreadPool.getInstance().addNewTask(mTask);
			}
		}
		return true;
	}

	public synchronized void removeTask(String url) {
		synchronized (taskMap) {
			// Removing an absent key is a no-op.
			if (!taskMap.containsKey(url)) {
				return;
			}
			taskMap.remove(url);
		}
	}
	
	public synchronized void removeVideoTask(String path){
		synchronized(_taskMap)
		{
			if(!_taskMap.containsKey(path))
			{
				return ;
			}
			_taskMap.remove(path);
		}
	}

	/**
	 * 通过网络获取缓存
	 * 
	 * @param imgUrl
	 * @return
	 */
	public Drawable getImageWithUrl(final String imgUrl) {
		// Loads synchronously on the calling thread; only non-null results are cached, so a failed
		// load is tried again next time.
		Drawable drawable = letvNetImageloader.loadDrawable(imgUrl);
		if (drawable != null) {
			updataCache(imgUrl, drawable);
		}
		return drawable;
	}

	/**
	 * 通过本地获取缓存
	 * 
	 * @param url
	 * @return
	 */
	public Drawable getImageFromLocation(final String url) {
		Drawable drawable = letvLocalImageLoader.loadDrawable(url);
		if (drawable != null) {
			updataCache(url, drawable);
		}
		return drawable;
	}

	/**
	 * 通过系统本地获取缓存
	 * 
	 * @param url
	 * @return
	 */
	public Drawable getImageFromLocationBySystem(String url) {
		Drawable drawable = null;
		if (!AixiYouCacheTools.SDCardTool.sdCardMounted()) {
			return drawable;
		}
		// The file name comes from createFileNameByPath, the same name updataLocation writes, so
		// thumbnails saved there can be read back here.
		AixiYouCacheTools.SDCardTool.checkCacheDirectory(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH);
		File file = new File(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH,
				AixiYouCacheTools.StringTool.createFileNameByPath(url));
		if (!file.exists()) {
			return drawable;
		}
		drawable = BitmapDrawable.createFromPath(file.getAbsolutePath());
		if (drawable != null) {
			updataCache(url, drawable);
		}
		return drawable;
	}

	/**
	 * 通过url从map里查询
	 * 
	 * @param url
	 * @return
	 */
	public Drawable getImageFromCache(String url) {
		synchronized (map) {
			// The map is access-ordered, so map.get already moves this key to the most recently
			// used end.
			if (map.containsKey(url)) {
				// 优化 LRU(最少最久未使用)
				SoftReference<Drawable> drawableSoftReference = map.get(url);
				if (drawableSoftReference != null) {
					Drawable drawable = drawableSoftReference.get();
					if (drawable != null) {
						map.put(url, drawableSoftReference);
						return drawable;
					} else {
						// The soft reference was cleared under memory pressure, so the stale entry
						// is dropped and the call reports a miss.
						map.remove(url);
						return null;
					}
				} else {
					map.remove(url);
					return null;
				}
			} else {
				return null;
			}
		}
	}
	
	public Drawable getVideoImageFromSystem(String path)
	{
		BitmapDrawable drawable= null;
		if(!AixiYouCacheTools.SDCardTool.sdCardMounted())
		{
			return drawable;
		}
		Bitmap bitmap =null;
		if(letvThumbnailUtils !=null)
		{
			bitmap =letvThumbnailUtils.getThumbnailBitmap(path);
		}
		if(bitmap !=null)
		{
			// Each new thumbnail is cached in memory and also written to the SD card as PNG.
			drawable =new BitmapDrawable(bitmap);
			updataCache(path,drawable);
			updataLocation(path,bitmap);
		}
		return drawable;
	}

	/**
	 * 更新本地图片,并进行本地存储
	 * 
	 * @param url
	 * @param bitmap
	 */
	synchronized void updataLocation(String url, Bitmap bitmap) {
		if (!AixiYouCacheTools.SDCardTool.sdCardMounted()) {
			return;
		}
		String fileName = AixiYouCacheTools.StringTool.createFileNameByPath(url);
		AixiYouCacheTools.SDCardTool.checkCacheDirectory(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH);
		OutputStream bitmapOutputStream = null;
		try {
			File bitmapFile = new File(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH, fileName);
			// createNewFile does nothing when the file exists, and FileOutputStream then truncates
			// it, so the old image is replaced. PNG is lossless, so the quality value 100 is
			// ignored.
			bitmapFile.createNewFile();
			bitmapOutputStream = new FileOutputStream(bitmapFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapOutputStream);
		} catch (Exception e) {
			// A write error is printed and swallowed, and the stream is still closed in finally.
			e.printStackTrace();
		} finally {
			if(bitmapOutputStream!=null){
			try {
				bitmapOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
		}

	}

	/**
	 * 更新cache
	 * 
	 * @param key
	 * @param value
	 */
	synchronized void updataCache(String key, Drawable value) {
		LogUtils.i("<<--------------------afc-----------");
		synchronized (map) {
			// A null key or value is ignored; a put can evict the least recently used entry.
			if (key != null && value != null) {
				SoftReference<Drawable> softReference = new SoftReference<Drawable>(
						value);
				map.put(key, softReference);
			}
		}
	}

	/**
	 * Not synchronized. A caller still holding the old instance keeps an emptied object, separate
	 * from the one getInstance builds next.
	 */
	public void destroy() {
		map.clear();
		taskMap.clear();
		if (_taskMap != null) {
			_taskMap.clear();
		}
		AixiYouLocationImageThreadPool.getInstance().destroyThreadPool();
		AixiYouNetImageThreadPool.getInstance().destroyThreadPool();
		AixiYouVideoImageThreadPool.getInstance().destroyThreadPool();
		mLetvCacheMannager = null;
		System.gc();
	}

	/**
	 * 清除缓存
	 * 
	 * @param cacheListener
	 */
	public static void cleanCache(AixiYouCacheTools.SDCardTool.cleanCacheListener cacheListener) {
		if (AixiYouCacheTools.SDCardTool.sdCardMounted()) {
			AixiYouCacheTools.SDCardTool.deleteAllFile(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH,
					cacheListener);
		} else {
			// With no SD card mounted, the listener gets onErr, so it must not be null here.
			cacheListener.onErr();
		}

	}

	/**
	 * 获取缓存大小
	 * 
	 * @return
	 */
	public static String getCacheSize() {
		// Returns an empty string when the SD card is not mounted, "（0M）" when the cache directory
		// is missing, and otherwise the formatted size of the directory.
		String cacheSizeStr = "";
		if (AixiYouCacheTools.SDCardTool.sdCardMounted()) {
			File file = new File(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH);
			if (null != file && file.exists()) {
				long cacheSize = AixiYouCacheTools.SDCardTool.getFileSize(file);
				cacheSizeStr = AixiYouCacheTools.SDCardTool.FormetFileSize(cacheSize);

			} else {
				cacheSizeStr = "（0M）";
			}
		}
		return cacheSizeStr;
	}

}
