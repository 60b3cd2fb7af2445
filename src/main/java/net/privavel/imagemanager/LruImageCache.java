/*
 * Two-level bitmap cache. A strong LruCache, bounded by total bitmap bytes, is backed by an
 * access-ordered map of soft references that receives whatever leaves the strong cache. get checks
 * the strong cache first, then the soft map, and drops soft entries whose bitmap has been
 * collected. A soft hit is returned without being moved back into the strong cache. onDestroy
 * empties both levels with the spill into the soft map turned off, then nulls them; after that,
 * get returns null and put stores nothing.
 */
package net.privavel.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruImageCache {
	//===================================
	// const
	//===================================
	private static final boolean DEBUG = false;
	private static final String TAG = "===LruImageCache===";
	
	/**
	 * ソフトキャッシュの初期容量
	 */
	private static final int SOFT_CACHE_CAPACITY = 256;
	
	//===================================
	// private
	//===================================
	/**
	 * キャッシュの総容量
	 */
	private int mCacheSize = 1024 * 1024 * 10; // 10MB
	/**
	 * 強参照キャッシュ
	 */
	private LruCache<String, Bitmap> mHardBitmapCache;
	/**
	 * 強参照キャッシュに収まりきらなかったものはいったんこちらにはいる
	 */
	private LinkedHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache;
	/**
	 * Set only while onDestroy clears the caches, so that removed entries are not copied into the
	 * soft map.
	 */
	private boolean mIsOnDestroy = false;
	//===================================
	// methods
	//===================================
	public LruImageCache(Context context, int cacheSize) {
		// ハードキャッシュ LRUで強参照キャッシュ
		mHardBitmapCache = new LruCache<String, Bitmap>(mCacheSize) {
			@Override
			public int sizeOf(String key, Bitmap value) {
				// Size is the bytes in the bitmap's pixel rows. A 740x140 RGB_565 image takes
				// about 1480 * 140 = 207,200 bytes, so about 50 fit in the 10 MB budget.
				return (value.getRowBytes() * value.getHeight());
			}
			
			/**
			 * ハードキャッシュから弾かれたものはソフトキャッシュにいれる
			 */
			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				// This also runs when put replaces an existing key, which moves the old bitmap to
				// the soft map.
				super.entryRemoved(evicted, key, oldValue, newValue);
				// Every removal moves the entry to the soft map, including explicit remove and
				// evictAll. mIsOnDestroy stops this during destroy; remove clears the soft map after
				// the hard one, so a removed entry does not come back from it.
				if (!mIsOnDestroy) mSoftBitmapCache.put(key, new SoftReference<Bitmap>(oldValue));
			}
		};
		
		// ソフトキャッシュ
		mSoftBitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_CAPACITY, 0.75f, true) {
			@Override
			public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {

				return super.put(key, value);
			}
			@Override
			protected boolean removeEldestEntry(Map.Entry eldest) {

				// キャパシティーを超えた時点で古いものは削除
				super.removeEldestEntry(eldest);
				// In access order the eldest entry is the least recently read or written one;
				// adding the 257th entry drops it.
				return size() > SOFT_CACHE_CAPACITY;
			}
		};
	}
	public void put(String path, Bitmap bitmap) {

		putImage(path, bitmap);
	}
	public Bitmap get(String path) {

		return getImage(path);
	}
	public void remove(String path) {
		mHardBitmapCache.remove(path);
		mSoftBitmapCache.remove(path);
	}
	public boolean containsKey(String path) {

		// The strong check uses get, which also marks the entry as recently used. A soft entry
		// counts even if its bitmap was collected.
		return mHardBitmapCache.get(path) != null || mSoftBitmapCache.containsKey(path);

	}
	
	private boolean putImage(String name, Bitmap bitmap) {
		boolean ret = false;
		if (name != null && bitmap != null) {
			if (mHardBitmapCache != null) {
				synchronized(mHardBitmapCache) {
					// put may evict least recently used entries until the byte total is back
					// within the limit, and each evicted entry goes to the soft map.
					mHardBitmapCache.put(name, bitmap);
					ret = true;
					return ret;
				}
			}
		}

		return ret;
	}
	
	private Bitmap getImage(String name) {
		Bitmap ret = null;
		if (mHardBitmapCache == null) {
			return ret;
		} else {
			synchronized(mHardBitmapCache) {
				ret = mHardBitmapCache.get(name);
				if (ret != null) {
					return ret;
				}
			}
			if (mSoftBitmapCache == null) {
				return ret;
			}
			synchronized(mSoftBitmapCache) {
				SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(name);
				if (bitmapReference != null) {
					Bitmap bitmap = bitmapReference.get();
					if (bitmap != null) {
						ret = bitmap;
						return ret;
					} else {
						// Removing a collected reference keeps dead entries out of the soft map.
						mSoftBitmapCache.remove(name);
					}
				}
			}
		}
		return ret; // nullもありえる
	}
	public void clearCache() {
		if (mHardBitmapCache != null) mHardBitmapCache.evictAll();
		if (mSoftBitmapCache != null) mSoftBitmapCache.clear();
	}
	public void onDestroy() {
		mIsOnDestroy = true;
		
		clearCache();
		mHardBitmapCache = null;
		mSoftBitmapCache = null;

		mIsOnDestroy = false;
	}
}
