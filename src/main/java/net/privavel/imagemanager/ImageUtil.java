/*
 * Static helpers for bitmaps: packing colour channels into an ARGB int, resizing with a matrix,
 * decoding from a file path or an asset, and creating empty bitmaps of an ImageManager kind.
 */
package net.privavel.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;

public class ImageUtil {
	private static final boolean DEBUG = false;
	private static final String TAG = "===ImageUtil===";
	
	private static Matrix mMatrix = new Matrix();
	
	/**
	 * Channels should be 0 to 255, because wider values spill into neighbouring bits. getARGB(255,
	 * 0, 0, 255) gives 0xFFFF0000.
	 */
	public static int getARGB(int r, int g, int b, int alpha) {
		return (alpha << 24) | (r << 16) | (g << 8) | b;
	}

	// 画像リサイズ
	public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
		// The input itself is returned, not a copy, when it is null or recycled, when a target
		// side is below 1, or when the size already matches.
		if (bitmap == null || bitmap.isRecycled() || w < 1 || h < 1 || (w == bitmap.getWidth() && h == bitmap.getHeight())) {
			return bitmap;
		}
		// Each axis gets its own factor: 400x300 to 800x600 gives 2.0 and 2.0. The shared matrix
		// is reset first so that earlier scales do not accumulate.
		float scaleW = w / (float)bitmap.getWidth();
		float scaleH = h / (float)bitmap.getHeight();
		mMatrix.reset();
		mMatrix.postScale(scaleW, scaleH);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);
	}
	public static Bitmap readImageFromSD(String path) {
		return BitmapFactory.decodeFile(path);
	}
	public static Bitmap readImageFromAsset(Context context, String path) {
		InputStream inputStream;
		Bitmap bmp = null;
		// Any failure, including a missing asset, yields null.
		try {
			inputStream = context.getAssets().open(path);
			bmp = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (Exception e) {
			bmp = null;
		}
		return bmp;
	}
	public static Bitmap createBitmap(int width, int height) {
		return createBitmap(width, height, ImageManager.ARGB_8888);
	}
	public static Bitmap createBitmap(int width, int height, int bitmapKind) {
		Bitmap bmp;
		switch(bitmapKind) {
		case ImageManager.ARGB_8888:
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			break;
		case ImageManager.ARGB_4444:
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			break;
		case ImageManager.RGB_565:
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			break;
		case ImageManager.ALPHA_8:
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
			break;
		// Unknown kinds fall back to ARGB_8888.
		default:
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			break;
		}
		return bmp;
	}
}
