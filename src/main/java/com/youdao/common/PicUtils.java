/*
 * Converts picture data between forms: encoded bytes to Bitmap, YUV420SP camera frames to gray
 * bytes or ARGB pixels, gray regions cropped or rotated, and bytes or Bitmaps written as JPEG
 * files. Frames are row-major, with width pixels per row.
 */
package com.youdao.common;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** deal with picture raw data: bytes, yuv, bitmap*/
public class PicUtils {
	/**
	 * Returns null for an empty array, and the decoder also returns null when the bytes are not an
	 * image.
	 */
	public static final Bitmap Bytes2Bitmap(byte[] bytes) {
		if (bytes.length != 0) {
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return null;
	}

	public static final byte[] YUV420SPtoGray(byte[] yuv, int width, int height) {
		// the leading Y plane already holds the gray values
		byte yuv_gray[] = new byte[width*height];
		for(int i=0;i<width*height;i++) {
			yuv_gray[i]=yuv[i];
		}
		return yuv_gray;
	};
		
	/**
	 * Fills argb with width*height pixels, and each V,U pair after the Y plane covers two columns
	 * and two rows. The math is fixed point with 10 fraction bits. Clamping each channel to
	 * 0..262143 (18 bits) lets the shifts below keep exactly its top 8 bits, e.g. r=262143 gives
	 * (r<<6)&0xff0000 = 0xff0000.
	 */
	public static final void decodeYUV420SP(int[] argb, byte[] yuv420sp, int width, int height) {
		final int frameSize = width * height;
		int y1192, r, g, b;
		int u = 0, v = 0;
		int uvp;
		
		for (int j = 0, yp = 0; j < height; j++) {
			uvp = frameSize + (j >> 1) * width;
			for (int i = 0; i < width; i++, yp++) {
				int y = (0xff & ((int) yuv420sp[yp])) - 16;
				if (y < 0)
					y = 0;
				if ((i & 1) == 0) {
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;        
				}
				y1192 = 1192 * y;
				r = (y1192 + 1634 * v);
				g = (y1192 - 833 * v - 400 * u);
				b = (y1192 + 2066 * u);
				
				if (r < 0)
					r = 0;
				else if (r > 262143)
					r = 262143;
				if (g < 0)
					g = 0;
				else if (g > 262143)
					g = 262143;
				if (b < 0)
					b = 0;
				else if (b > 262143)
					b = 262143;
				
				argb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	};
		
	/**
	 * Copies a width2 x height2 window at column x, row y into a packed array. Unrotated, with
	 * width 640, x=10 and y=20, the first byte comes from index 12810. Rotated, the source index
	 * is j + width*(height-1-i).
	 */
	public static final byte[] yCbCrToGray(byte[] data, int width, int height, int x, int y, int width2, int height2, boolean isRotated) {
		final int h2 = y + height2;
		final int w2 = x + width2;
		final byte []data2 = new byte[width2*height2];
	
		for (int j = y; j < h2; j++) {
			int dataoffset = 0;
			if (!isRotated) {
				dataoffset = j*width;
			}
			else {
				dataoffset = 0;
			}
			for (int i = x; i < w2; i++) {
				int data_index = dataoffset+i, data2_index = (i-x)+width2*(j-y);
				if (isRotated) {
					data_index = j + width*(height-1-i);
				}
				data2[data2_index] = data[data_index];
			}
		}
		return data2;
	};
		
	/**
	 * Overwrites f, and null arguments or write errors are logged rather than thrown.
	 */
	public static final void saveJpg(byte[] data, File f) {
		if (data == null || f == null) {
			YLog.e("Can't save jpg: " + f);
			return;
		}
		YLog.v("saving jpg: " + f);
		FileOutputStream stream;
		try {
			stream = new FileOutputStream(f);
			stream.write(data, 0, data.length);
			stream.close();
			YLog.v(f + " saved");
		} catch (Exception e) {
			YLog.exception(e, null, 0);
		}
	};
	
	public static final void saveBitmap2Jpg(Bitmap bitmap, File f) {
		try {
			BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(f));
			bitmap.compress(CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			YLog.exception(e, null, 0);
		}
	};

	/**
	 * Turns a width x height frame 90 degrees clockwise into a height-wide array: column y, row x
	 * moves to row y, column height-1-x, so with height 3 index 0 lands at 2.
	 */
	public static final int[] rotate(byte[] data, int width, int height) {
		int data2[] = new int[width*height];
		for (int y = 0; y < width; y++) {
			for (int x = 0; x < height; x++) {
				data2[(height - 1 - x) + y * height] = data[y + x * width];
			}
		}
		return data2;
	};
}
