/*
 * Loads gallery images from a Uri or a file path, looks up system thumbnails by display name, and
 * makes scaled thumbnails or JPEG copies from files. The file-based methods share decodeFile,
 * which subsamples by a power of two before decoding so that large files are not decoded at full
 * size. Failures are logged through Debugs and returned as null, except in createImageThumbnail,
 * which throws IOException.
 */
package com.jalrebex.metstr.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 意见反馈图片的读取、缩略图及压缩
 */
public class ImageUtils {

	/**
	 * 图库图片的文件路径，取不到时返回 null
	 */
	public static String getImagePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// Only the first row is read; a null cursor or an empty result falls through to null.
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Exception e) {
			Debugs.debug("ImageUtils....."+"getImagePath..."+e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * 直接从图库 Uri 读取图片，失败时返回 null
	 */
	public static Bitmap loadImageFromGallery(Uri uri, Activity context) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Debugs.debug("ImageUtils....."+"loadImageFromGallery..."+e.toString());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Debugs.debug("ImageUtils....."+"loadImageFromGallery..."+e.toString());
				}
			}
		}
	}

	/**
	 * 按文件名取媒体库中的系统缩略图，kind 为 MediaStore.Images.Thumbnails 的 MICRO_KIND 或 MINI_KIND
	 */
	public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		try {
			c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] { imgName }, null);
			if (c != null && c.moveToFirst()) {
				// If several images share the display name, the first row's _ID is used.
				return MediaStore.Images.Thumbnails.getThumbnail(cr, c.getLong(0), kind, null);
			}
		} catch (Exception e) {
			Debugs.debug("ImageUtils....."+"loadImgThumbnail..."+e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * 由图片文件生成 w*h 的缩略图，失败时返回 null
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		// Passing the larger requested side keeps the decoded long side at least max(w, h) when
		// the source is that large, before extractThumbnail scales and centre-crops to w by h.
		Bitmap bitmap = decodeFile(filePath, Math.max(w, h));
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, w, h);
	}

	/**
	 * 把大图缩放到长边不超过 squareSize，以 JPEG(quality) 保存到 thumbPath
	 */
	public static void createImageThumbnail(Context context, String largePath, String thumbPath, int squareSize,
			int quality) throws IOException {
		Bitmap bitmap = decodeFile(largePath, squareSize);
		if (bitmap == null) {
			throw new IOException("cannot decode " + largePath);
		}
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Both sides scale by the same ratio with integer division: a 3000x2000 file with
		// squareSize 800 decodes at sample 2 to 1500x1000, then scales to 800x533.
		if (max > squareSize) {
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * squareSize / max,
					bitmap.getHeight() * squareSize / max, true);
		}
		FileOutputStream out = new FileOutputStream(thumbPath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 按 2 的幂采样解码，使长边不小于 minSide
	 */
	private static Bitmap decodeFile(String path, int minSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while the halved long side still reaches minSide: for a 1600-pixel
		// long side and minSide 800, sample becomes 2 (800 >= 800) and stops before 4 (400 < 800).
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= minSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
