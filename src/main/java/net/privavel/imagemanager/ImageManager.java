/*
 * Holds the process-wide bitmap cache and a background loop. The loop recycles bitmaps handed to
 * recycle and triggers System.gc at most once every 30 seconds. The constructor registers the new
 * object as the instance returned by getInstance, records the screen size and the reference size
 * used for the scale ratio, and starts the loop thread. onDestroy stops the loop, empties the
 * caches and clears the instance. Cache keys are paths with dots removed, and readImageFromAsset
 * decodes from assets when nothing is cached.
 */
package net.privavel.imagemanager;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.privavel.windowmanager.MyWindowManager;

public class ImageManager {
	private static final boolean DEBUG = false;
	private static final String TAG = "===ImageManager===";

	/**
	 * These bitmap kinds are passed to ImageUtil.createBitmap, which maps them to Bitmap.Config
	 * values.
	 */
	public static final int ARGB_8888 = 0;
	public static final int ARGB_4444 = 1;
	public static final int RGB_565 = 2;
	public static final int ALPHA_8 = 3;
	/**
	 * Minimum gap between System.gc calls: 1000 * 30 = 30,000 ms.
	 */
	public static final long SYSTEM_GC_DELAY = 1000 * 30;
	
	private static final int COMPRESS_QUALITY = 70;
	private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
	private static final boolean ENABLE_DISK_CACHE = false;
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

	private static ImageManager mImageManager = null;
	private LruImageCache mLruImageCache;
	private DiskLruImageCache mDiskLruImageCache;
	private int mWinWidth;
	private int mWinHeight;
	/**
	 * The reference size is static, so each new instance overwrites the values that all code
	 * reads.
	 */
	private static int mDefaultWidth = 800;
	public static int mDefaultHeight = 1200;
	/**
	 * Scale in percent; setRatio replaces it.
	 */
	private double mRatio = 100;
	private long mSystemGcTime;
	private List<Bitmap> mRecycleImage;
	private Activity mActivity;
	private Thread mThread;
	/**
	 * volatile so that the loop thread sees onDestroy set it to false. The loop then exits after
	 * its current pass or sleep.
	 */
	private volatile boolean mRunThread = false;
	
	// loop
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mRunThread = true;
			// Each pass drains the recycle list, may run GC, then sleeps for the rest of the
			// update delay. With a 33 ms delay and a 10 ms pass it sleeps 23 ms; a pass longer
			// than the delay sleeps 0.
			while(mRunThread) {
				long tm = System.currentTimeMillis();
				// Entries are taken from the front one at a time. Nulls and already-recycled
				// bitmaps are dropped without calling recycle.
				while(mRecycleImage.size() > 0) {
					Bitmap bmp = mRecycleImage.get(0);
					mRecycleImage.remove(bmp);
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
				SystemGC(tm);
				try {
					if (mRunThread) {
						Thread.sleep(
								Math.max(0L, MyWindowManager.getUpdateDelay() + tm - System.currentTimeMillis())
								);		
					} else {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends the loop thread.
					break;
				}
			}
		}
	};
	public ImageManager(Activity activity, int w, int h, int defaultW, int defaultH) {
		// Both this and onDestroy lock on the class, so the static instance is never set and
		// cleared at the same time.
		synchronized(ImageManager.class) {
			mImageManager = this;
			onCreate(activity, w, h, defaultW, defaultH);
		}
	}
	private void onCreate(Activity activity, int w, int h, int defaultW, int defaultH) {
		mActivity = activity;

		// 画像のキャッシュ
		mLruImageCache = new LruImageCache(mActivity, DISK_CACHE_SIZE);

		mWinWidth = w;
		mWinHeight = h;
		mDefaultWidth = defaultW;
		mDefaultHeight = defaultH;
		mRecycleImage = Collections.synchronizedList(new ArrayList<Bitmap>());

		// アスペクト比計算
		setRatio(mWinWidth, mWinHeight);
		// A thread is started only if none exists or the previous one has terminated.
		if (mThread == null || mThread.getState() == Thread.State.TERMINATED) {
			mThread = new Thread(mRunnable);
			mThread.start();
		}
	}
	private void setRatio(int w, int h) {
		// Integer division truncates before the double conversion. w = 1080 against 800 gives 135,
		// and h = 1920 against 1200 gives 160. The smaller of the two percentages, 135, is kept.
		double ratioW = (w * 100) / mDefaultWidth;
		double ratioH = (h * 100) / mDefaultHeight;
		if (ratioW > ratioH) {
			mRatio = ratioH;
		} else if (ratioW < ratioH) {
			mRatio = ratioW;
		} else {
			mRatio = ratioW;
		}
	}

	public static ImageManager getInstance() {
		return mImageManager;
	}
	public void put(String path, Bitmap bmp) {
		if (mLruImageCache != null) {
			// Dots are stripped from the path to build the key, so "a.png" and "apng" share one
			// entry. get, remove and contains build the same key.
			String key = path.replace(".", "");
			mLruImageCache.put(key, bmp);
		}
	}
	public Bitmap get(String path) {
		Bitmap bmp = null;
		if (path != null) {
			String key = path.replace(".", "");
			// Returns null for a null path or a missing key.
			if (mLruImageCache != null && mLruImageCache.get(key) != null) {
				bmp = mLruImageCache.get(key);
			}
		}
		return bmp;
	}
	public void remove(String path) {
		String key = path.replace(".", "");
		mLruImageCache.get(key);
		mLruImageCache.remove(key);
	}
	public boolean contains(String path) {
		boolean ret = false;
		String key = path.replace(".", "");
		// Without a disk cache only the memory cache is checked. A soft entry whose bitmap was
		// collected still counts as present.
		if	(mLruImageCache != null || mDiskLruImageCache != null) {
			if (mDiskLruImageCache == null) {
				ret = mLruImageCache.containsKey(key);
			} else if (mLruImageCache.containsKey(key) || mDiskLruImageCache.containsKey(key)) {
				ret = true;
			}
		}
		return ret;
	}

	public void clearCaches() {
		if (mDiskLruImageCache != null) {
			mDiskLruImageCache.clearCache();
		} 
		if (mLruImageCache != null) {
			mLruImageCache.clearCache();
		}
	}
	private void deleteAllCacheFiles() {
		if (mDiskLruImageCache != null) {
			File dir = mDiskLruImageCache.getCacheFolder();
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for(int i = 0; i < files.length; ++ i) {
					files[i].delete();
				}
			}
		}
	}
	/**
	 * A bitmap decoded from assets is returned without being stored in the cache.
	 */
	public Bitmap readImageFromAsset(String path) {
		Bitmap bitmap = get(path);
		if (bitmap == null) {
			bitmap = ImageUtil.readImageFromAsset(mActivity, path);
		}
		return bitmap;
	}
	/**
	 * Only the first bitmap stored under a name is kept; later calls with the same name leave the
	 * cache unchanged.
	 */
	public void putScaledImage(String name, Bitmap src) {
		Bitmap bitmap = getScaledImage(name);
		if (bitmap == null) {
			put(name, src);
		}
	}
	public Bitmap getScaledImage(String name) {
		return get(name);
	}
	
	public void onDestroy() {
		synchronized(ImageManager.class) 
		{
			// Clearing the flag lets the loop thread finish; the thread is not joined.
			mRunThread = false;

			if (mDiskLruImageCache != null) mDiskLruImageCache.close();
			if (mLruImageCache != null) mLruImageCache.onDestroy();
			clearCaches();
			mDiskLruImageCache = null;
			mLruImageCache = null;
			// From here on getInstance returns null until a new ImageManager is constructed.
			mImageManager = null;

			mActivity = null;
		}
	}
	public void recycle(Bitmap bmp) {
		// The list is synchronized: the loop thread removes entries from it while callers add.
		mRecycleImage.add(bmp);
	}
	private void SystemGC(long tm) {
		// mSystemGcTime starts at 0, so the first pass calls System.gc. Later calls come at least
		// 30 seconds apart.
		if (mSystemGcTime + SYSTEM_GC_DELAY < tm) {
			mSystemGcTime = tm;
			System.gc();
		}
	}
}
