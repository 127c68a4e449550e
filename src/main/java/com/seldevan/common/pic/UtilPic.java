/*
 * Shrinks and copies image files and bitmaps. The file-based saves decode twice: a bounds-only
 * pass fills BitmapFactory.Options with the source size, calculateInSampleSize turns a target into
 * a power-of-two sample factor, and a second decode loads the reduced bitmap before it is
 * compressed to the output file. The Bitmap methods halve both sides in a loop and return a new
 * scaled bitmap, recycling the input. Copies move bytes through a 1 KB buffer.
 */
package com.seldevan.common.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seldevan.common.util.MyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class UtilPic {

	/**
	 * Doubles the factor while both half-dimensions divided by it still reach the request, so the
	 * result is a power of two and the decode stays at least reqWidth by reqHeight. Example:
	 * 4000x3000 against 1000x1000 gives halves 2000 and 1500; at 1 both pass, so 2; at 2,
	 * 1500/2=750 fails, so 2 is returned and the decode is 2000x1500. A source already within the
	 * request keeps 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 取源图片宽高的一半
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			while(heightRatio / inSampleSize >= reqHeight && widthRatio / inSampleSize >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
	
	/** 按文件复制 */
	public static void copyFile(File fileFrom, String to) {
		try {
			// Any IOException, including a missing source, ends the copy with nothing reported to
			// the caller.
			FileInputStream fis = new FileInputStream(fileFrom);
			FileOutputStream fos = new FileOutputStream(to);
		    byte[] buffer = new byte[1024];
		    int length;
		    while ((length = fis.read(buffer)) != -1) {
		        fos.write(buffer, 0, length);
		    }
		    fos.close();
		    fis.close();
		} catch (IOException e) {
		}
	}
	
	/** 复制发布区图片 */
	public static void copyFilePub(List<String> listFrom, 
			String[] dirs, String[] listTo) {
		// Pairs listFrom.get(i) with listTo[i] by index, so listFrom needs at least listTo.length
		// entries; a failed pair is logged and the loop moves on.
		int len = listTo.length;
		for (int i = 0; i < len; i ++) {
			try {
				FileInputStream fis = new FileInputStream(listFrom.get(i));
				FileOutputStream fos = new FileOutputStream(
						MyUtils.getExternalFilesDir(dirs).concat(listTo[i]));
			    byte[] buffer = new byte[1024];
			    int length;
			    while ((length = fis.read(buffer)) != -1) {
			        fos.write(buffer, 0, length);
			    }
			    fos.close();
			    fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 计算宽度调用 */
	public static void saveCompressImage(String fileLoc, String saveLoc, 
			int sizeWidth, Bitmap.CompressFormat format, int quality) {
		// sizeWidth is both targets, so the shorter side limits the factor: 3000x600 with 500
		// keeps factor 1 because half of 600 is 300.
		BitmapFactory.Options options=new BitmapFactory.Options();
		// With this flag the decode returns null and only fills outWidth and outHeight.
		options.inJustDecodeBounds=true;
		Bitmap bitmap = BitmapFactory.decodeFile(fileLoc, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, sizeWidth, sizeWidth);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(fileLoc, options);
		FileOutputStream fos=null;
		try {
			fos = new FileOutputStream(new File(saveLoc));
			bitmap.compress(format, quality, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/** 按像素总数压缩 */
	public static void saveCompressImage(String fileLoc, 
			File saveTo, int sizeEnd) {
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(fileLoc, options);
		int width = options.outWidth;
		int height = options.outHeight;
		// vy shrinks by 10% per step until the rounded scaled size fits in sizeEnd pixels.
		// Example: 2000x1500 against 1,000,000 takes six steps to vy≈0.531, giving 1063x797
		// (847,211 pixels).
		float vy = 1f;
		int pixNum = width * height;
		if (pixNum > sizeEnd) {
			while (pixNum > sizeEnd) {
				// 未达结果继续循环
				vy = vy * 0.9f;
				int newWd = Math.round(width * vy);
				int newHe = Math.round(height * vy);
				pixNum = newWd * newHe;
			}
			width = Math.round(width * vy);
			height = Math.round(height * vy);
		}
        // The scaled size only picks a power-of-two sample factor; the bitmap is not resized to
        // it. For 1063x797, half of 1500 is 750, below 797, so the factor stays 1 and the full
        // image is written as JPEG at quality 100.
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(fileLoc, options);
		FileOutputStream fos=null;
		try {
			fos = new FileOutputStream(saveTo);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 根据宽度缩放
	 */
	public static Bitmap compressBmByWidth(Bitmap bmp, int widthEnd) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int q = 100;
		// Halves both sides together until the width is at most widthEnd, keeping the aspect
		// ratio: 4000x3000 with 1000 becomes 2000x1500, then 1000x750.
		while (w > widthEnd) {
			w /= 2;
			h /= 2;
			q -= 10;
		}
		// With no halving, w and h equal the source size and createScaledBitmap can hand back the
		// source itself, hence the identity check below.
		Bitmap nBmp = Bitmap.createScaledBitmap(bmp, w, h, false);
		nBmp.compress(Bitmap.CompressFormat.JPEG, q, baos);
		// The input bitmap is recycled unless it is returned as it is, so callers must not use it
		// afterwards.
		if (nBmp != bmp)
			bmp.recycle();
		return nBmp;
	}

	/**
	 * 根据高度缩放
	 */
	public static Bitmap compressBmByHeight(Bitmap bmp, int heightEnd) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int h = bmp.getHeight();
		int w = bmp.getWidth();
		int q = 100;
		while (h > heightEnd) {
			h /= 2;
			w /= 2;
			q -= 10;
		}
		Bitmap nBmp = Bitmap.createScaledBitmap(bmp, w, h, false);
		nBmp.compress(Bitmap.CompressFormat.JPEG, q, baos);
		if (nBmp != bmp)
			bmp.recycle();
		return nBmp;
	}

	/** 根据最小边压缩 */
	public static Bitmap compressBmByMinWidthAndHeight(Bitmap bm, int len) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		// Picks the longer side: 4000x3000 goes through compressBmByWidth, so the width ends at
		// most len; a square image goes by height.
		if (w > h) {
			return compressBmByWidth(bm, len);
		} else {
			return compressBmByHeight(bm, len);
		}
	}
}
