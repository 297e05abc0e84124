/*
 * An access-ordered LRU map of soft-referenced drawables, used as the image memory cache. On put
 * it evicts the least recently used entry and clears that drawable's callback.
 */
package com.ixtato.paike.cache;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class AixiYouCacheLinkedHashMap extends
		LinkedHashMap<String, SoftReference<Drawable>> {
	private static final long serialVersionUID = 1L;

	public AixiYouCacheLinkedHashMap() {
		super(AixiYouCacheTools.BasicParams.cachePoolNum, 1.0f, true);
	}

	// put 时会调用此方法，缓存数量达到 cachePoolNum 时移除最久未使用的条目。
	@Override
	protected synchronized boolean removeEldestEntry(
			Map.Entry<String, SoftReference<Drawable>> eldest) {
		boolean res = false;
		try {
			// The check runs after insertion, so with cachePoolNum 10 the tenth entry triggers
			// eviction and at most 9 remain.
			res = (size() >= AixiYouCacheTools.BasicParams.cachePoolNum);
			return res;
		} finally {
			if (res) {
				// 释放被移除的图片时把 Callback 置空
				Drawable old = eldest.getValue().get();
				if (old != null) {
					old.setCallback(null);
				}
			}
		}
	}
}
