/*
 * Static image helpers for photos: decode a downsampled bitmap, read the EXIF rotation, rotate a
 * bitmap and write it as JPEG. The methods are independent and share no state. A caller that wants
 * an upright, small file chains them itself, for example decode small, rotate by the EXIF degree,
 * then compress.
 */
package com.ixvirex.overseas.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：缩放、旋转、压缩
 */
public class PictureUtil {

	// 是否有 SD 卡
	public static boolean hasSdcard() {
		// True only when external storage is mounted for reading and writing; a read-only mount
		// gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	// 按约 480x800 缩小读取图片
	public static Bitmap getSmallBitmap_dynamic(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixel memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// E.g. a 3000x4000 photo: the height ratio is 4000/800 = 5 and the width ratio is 3000/480
		// = 6.25, which rounds to 6, so the sample size is 6.
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// Images within 480x800 on both axes keep a sample size of 1; otherwise the larger rounded
		// ratio is used, so a slightly large image, e.g. height 1100 (1100/800 rounds to 1), still
		// decodes at full size.
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	// 读取 EXIF 中的旋转角度，出错为 0
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing orientation tag defaults to normal, which gives 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to degrees; flip and transpose orientations match
			// no case and also give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}

	// 旋转图片
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The filter flag smooths the rotated pixels; at 90 or 270 degrees the result's width and
		// height are swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	// 按 JPEG 压缩写入文件
	public static void compressBmpToFile(Bitmap bmp, File file, int quality) {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Quality runs from 0 to 100 as in Bitmap.compress; an existing file is overwritten,
			// not appended to.
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
