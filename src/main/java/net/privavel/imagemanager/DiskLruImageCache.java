package net.privavel.imagemanager;

import java.io.File;

/**
 * Image files kept in one folder, one file a key. close ends its use: nothing is found after it,
 * but clearCache still deletes the files.
 */
public class DiskLruImageCache {
	private static final boolean DEBUG = false;
	private static final String TAG = "===DiskLruImageCache===";

	private File mCacheFolder;
	private boolean mIsClosed = false;

	public DiskLruImageCache(File cacheFolder) {
		mCacheFolder = cacheFolder;
		// Missing parent folders are made too, and an existing folder is left as it is.
		mCacheFolder.mkdirs();
	}

	public boolean containsKey(String key) {
		return !mIsClosed && new File(mCacheFolder, key).exists();
	}

	public void clearCache() {
		File[] files = mCacheFolder.listFiles();
		// listFiles gives null when the folder is missing or unreadable; then nothing is deleted.
		if (files != null) {
			for (int i = 0; i < files.length; ++ i) {
				files[i].delete();
			}
		}
	}

	public File getCacheFolder() {
		return mCacheFolder;
	}

	public void close() {
		mIsClosed = true;
	}
}
