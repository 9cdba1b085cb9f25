/*
 * Holds a row-major int pixel grid with a type tag, and scores, crops and trims it. For a gray
 * image, getPictureQuality first stretches the pixels into the shared normalizedData buffer, then
 * measures local contrast in square windows. For a black-and-white image, getTrimedRange finds the
 * band of wide rows around the center and returns it as a YDRange. setRange stores such a band,
 * and every later setRect shifts its crop down by the band's start. getPixelInRect, getRectImage
 * and getRectBitmap all read through that shifted crop.
 */
package com.youdao.dict.common.ocr;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.L;
import com.youdao.dict.common.utils.PictureHelper;

import java.util.ArrayList;
import java.util.List;

public class YDImage {
	public static int IMAGE_TYPE_RGB;
	public final static int IMAGE_TYPE_GRAY = 1;
	public final static int IMAGE_TYPE_BW = 2;

	/**
	 * Row-major: the pixel at row i, column j sits at index j + i * width. setPixel writes into
	 * this array and getRawData hands out the same array.
	 */
	private final int data[];
	private int height;
	private int width;
	private int type;
	/**
	 * Crop area in data coordinates, already shifted down by the range start when it is set
	 * through setRect.
	 */
	private Rect rect;
	private YDRange range;

	/**
	 * Shared by every instance and sized by whichever image first allocates them; normalize
	 * grows normalizedData when a larger later image needs it.
	 */
	private static int[] tempPixels;
	private static float[] normalizedData;

	static {
		// In test builds both buffers start at 400 * 400, so the four-argument constructor leaves
		// them at that size.
		if (DictSetting.ON_TEST) {
			normalizedData = new float[400 * 400];
			tempPixels = new int[400 * 400];
		}
	}

	/**
	 * Allocates a blank grid; type stays 0 and the shared buffers are not touched.
	 */
	public YDImage(int width, int height) {
		this.data = new int[width * height];
		this.width = width;
		this.height = height;
	}

	public YDImage(int[] data, int width, int height, int type) {
		super();
		this.data = data;
		this.width = width;
		this.height = height;
		this.type = type;

		// Only the first image to get here sizes the shared buffers; later images reuse them.
		if (normalizedData == null) {
			normalizedData = new float[width * height];
			tempPixels = new int[width * height];
		}
	}

	private float max(float a, float b) {
		if (a > b)
			return a;
		return b;
	}

	private float min(float a, float b) {
		if (a > b)
			return b;
		return a;
	}

	/**
	 * Stretches data linearly into normalizedData so the lowest value maps to 0 and the highest to
	 * 255; e.g. with a minimum of 50 and a maximum of 150, a pixel of 100 becomes 127.5. Returns
	 * false and leaves normalizedData as is when the spread is under 30.
	 */
	private boolean normalize() {
		if (normalizedData == null || normalizedData.length < width * height) {
			normalizedData = new float[width * height];
		}

		// Seeded so the search never reports a maximum below 0 or a minimum above 255.
		int qMax = 0;
		int qMin = 255;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				if (data[j + i * width] > qMax)
					qMax = data[j + i * width];
				if (data[j + i * width] < qMin)
					qMin = data[j + i * width];
			}
		}

		if (Math.abs(qMax - qMin) < 30) {
			L.d(this,"gMax = "+qMax+" gMin = "+qMin);
			return false;
		}

		if (qMax - qMin > 0) {
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					normalizedData[j + i * width] = (float) (255.0 * (1.0 * (data[j + i * width] - qMin)) / (qMax - qMin));
				}
			}
		} else {
			for (int i = 0; i < width * height; i++) {
				normalizedData[i] = 255f;
			}
		}
		return true;
	}

	/**
	 * Writes p * pixel / std into normalizedData for each pixel, and does nothing when std is zero
	 * or negative.
	 */
	private void normalizeByStd(float std, float p) {
		if (std > 0) {
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					normalizedData[j + i * width] = (float) (p * (data[j + i
							* width] / std));
				}
			}
		}
	}

	public int getHeight() {
		return height;
	}

	public int getImageType() {
		return type;
	}

	/**
	 * @param r
	 *            statistical aera width, for instance: 2, means a area of 5 * 5
	 *            (=(1 + 2*2)*(1 + 2*2))
	 * @param f
	 *            unused
	 * @param m
	 *            lower bound of the area's squared deviation sum
	 * @param n
	 *            upper bound of the area's squared deviation sum
	 */
	public float getPictureQuality(int r, float f, float m, float n)
			throws Exception {
		if (type != IMAGE_TYPE_GRAY) {
			L.d(this, "this function must call on a GRAY image");
			throw new Exception("this function must call on a GRAY image");
		}

		// A low-contrast image, with a spread under 30, scores the maximum of 1 without any window
		// scan.
		if (!normalize())
			return 1;

		float result = 0;
		float sw_std, sw_mean, sw_max, sw_min, sigma_a, ratio, flatness;
		int bulges = 0;

		// Only pixels at least r from every edge get a full (2r+1) x (2r+1) window, so bulges
		// counts interior pixels; e.g. a 100 x 80 image with r = 2 gives 96 * 76 windows.
		for (int i = r; i < height - r; i++) {
			for (int j = r; j < width - r; j++) {
				sigma_a = 0;
				sw_std = 0;
				sw_mean = 0;
				sw_max = normalizedData[j + i * width];
				sw_min = normalizedData[j + i * width];

				for (int y = i - r; y <= i + r; y++) {
					for (int x = j - r; x <= j + r; x++) {
						sw_mean += normalizedData[x + y * width];
						if (normalizedData[x + y * width] > sw_max)
							sw_max = normalizedData[x + y * width];
						if (normalizedData[x + y * width] < sw_min)
							sw_min = normalizedData[x + y * width];
					}
				}

				sw_mean = sw_mean / (1 + r * 2) / (1 + r * 2);

				// sw_std ends up as the window's sum of squared deviations, not divided by the
				// pixel count; this is the quantity that m and n bound.
				for (int y = i - r; y <= i + r; y++) {
					for (int x = j - r; x <= j + r; x++) {
						sw_std += (normalizedData[x + y * width] - sw_mean)
								* (normalizedData[x + y * width] - sw_mean);
					}
				}

				// flatness is (max + min - 2 * mean)^2 / (max - min)^2, with a negative numerator
				// clamped to 0. It is 0 for a uniform window and nears 1 as the mean approaches
				// the minimum.
				if (sw_max == sw_min) {
					flatness = 0;
				} else {
					// sw_mean normalization
					sw_mean = max(sw_max + sw_min - 2 * sw_mean, 0);
					flatness = (sw_mean * sw_mean)/ ((sw_max - sw_min) * (sw_max - sw_min));
				}
				// sw_std normalization
				sw_std = max(sw_std - m, 0);
				// Maps a sum of squares between m and n onto 0..1; e.g. m = 100, n = 1100 and a
				// sum of 600 give 0.5.
				ratio = (float) min((sw_std / (n - m)), 1);
				// ratio normalization
				ratio = flatness * ratio / (1 + (1 - flatness) * (1 - ratio));

				// The blended ratio is 1 only when flatness and ratio are both 1, and 0 when
				// either is 0; with both at 0.5 it is 0.25 / 1.25 = 0.2.
				result += ratio;
				bulges++;
			}
		}
		// The score is ln(bulges / result) / 10, capped at 1. A mean window value of e^-5 gives
		// 0.5, and larger mean values give lower scores. A result of 0 yields infinity, which the
		// cap turns into 1.
		return min((float) ((Math.log(bulges) - Math.log(result)) / 10), 1);
	}

	/**
	 * i is the row and j the column; an index past the end of data gives -1.
	 */
	public int getPixel(int i, int j) {
		int k = j + i * width;
		if (data != null && k < data.length)
			return data[k];
		else
			return -1;
	}

	public int getPixelInRect(int i, int j) {
		if (rect != null && data != null) {
			// Coordinates are relative to rect's top-left corner. A missing rect or an index
			// outside data gives -1.
			int k = j + rect.left + (i + rect.top) * width;
			if (k < 0 || k >= data.length)
				return -1;
			return data[k];
		} else {
			return -1;
		}
	}

	public int[] getRawData() {
		return data;
	}

	/**
	 * Converts each gray value in rect through PictureHelper.grayToRGBCode into the shared
	 * tempPixels buffer with stride newWidth, then builds an ARGB_8888 bitmap from it. Pixels are
	 * skipped when the source or target index falls outside its array, or when the conversion
	 * throws.
	 */
	public Bitmap getRectBitmap() {
		if (rect == null)
			return null;

		int newWidth = rect.right - rect.left;
		int newHeight = rect.bottom - rect.top;

		for (int i = 0; i < newHeight; i++) {
			for (int j = 0; j < newWidth; j++) {
				if (j + i * newWidth < tempPixels.length
						&& (j + rect.left) + (i + rect.top) * width < data.length)
					try {
						tempPixels[j + i * newWidth] = PictureHelper
								.grayToRGBCode(data[(j + rect.left)
										+ (i + rect.top) * width]);
					} catch (Exception e) {
					}
			}
		}
		return Bitmap.createBitmap(tempPixels, 0, newWidth, newWidth, newHeight,
				Bitmap.Config.ARGB_8888);
	}

	/**
	 * Copies the crop into a new image. setRect runs first, so the crop is shifted down by any
	 * range start. Pixels outside data become -1, and the copy's type stays 0.
	 */
	public YDImage getRectImage(Rect r) {
		setRect(r);

		int newWidth = r.right - r.left;
		int newHeight = r.bottom - r.top;

		YDImage tmp = new YDImage(newWidth, newHeight);
		for (int i = 0; i < newHeight; i++) {
			for (int j = 0; j < newWidth; j++) {
				tmp.setPixel(i, j, getPixelInRect(i, j));
			}
		}
		return tmp;
	}

	/**
	 * Population standard deviation of the raw values: it divides by width * height, not by one
	 * less.
	 */
	public float getStd() {
		float sum = 0, std = 0;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				sum += (float) data[j + i * width];
			}
		}
		sum = sum / (width * height);

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				std += (data[j + i * width] - sum) * (data[j + i * width] - sum);
			}
		}

		return (float) Math.sqrt(std / (width * height));
	}

	/**
	 * Measures each row from the center column. If the row's center pixel is -1, its width is the
	 * span between the nearest 0xFF000000 pixels on each side, defaulting to the row's edges; any
	 * other row gets width 1.
	 */
	public YDRange getTrimedRange() throws Exception {
		if (type != IMAGE_TYPE_BW)
			throw new Exception("this function must call on a BW image");

		// 统计每一行的宽度
		int[] maxRow = new int[height];
		int center_j = width / 2;
		int center_i = height / 2;
		int p0, p1;

		// 统计每行的宽度到maxRow
		for (int i = 0; i < height; i++) {
			if (data[(center_j) + i * width] != -1) {
				int j0 = 0;
				int j1 = 0;
				p0 = (Integer) j0;
				p1 = (Integer) j1;
			} else {
				p0 = 0;
				p1 = width - 1;
				for (int j = center_j - 1; j >= 0; j--) {
					if (data[j + i * width] == 0xFF000000) {
						p0 = j;
						break;
					}
				}
				for (int j = center_j + 1; j < width; j++) {
					if (data[j + i * width] == 0xFF000000) {
						p1 = j;
						break;
					}
				}
			}
			maxRow[i] = p1 - p0 + 1;
		}

		// 寻找峰值
		List<Integer> pNums = new ArrayList<Integer>();
		// A row is a peak when no row within 5 above or below it is wider. Ties count, so a flat
		// run yields several peaks.
		for (int i = 0; i < height; i++) {
			int startRow = i - 5 > 0 ? i - 5 : 0;
			int endRow = i + 5 < height - 1 ? i + 5 : height - 1;
			boolean isMax = true;
			for (int h = startRow; h <= endRow; h++) {
				if (maxRow[i] < maxRow[h]) {
					isMax = false;
					break;
				}
			}
			if (isMax)
				pNums.add(i);
		}

		// 寻找峰值范围
		int startRow = 0;
		int endRow = 0;
		// endRow takes peaks below center_i + 5 that reach at least 75% of the width, e.g. 75 for
		// a 100-pixel image. The bar rises to each accepted peak, so the last peak no narrower
		// than all earlier accepted ones wins.
		float p = (float) (width * 0.75);
		for (int i = 0; i < pNums.size(); i++) {
			if (maxRow[pNums.get(i)] >= p && pNums.get(i) > center_i + 5) {
				p = maxRow[pNums.get(i)];
				endRow = pNums.get(i);
			}
		}

		p = (float) (width * 0.75);
		// The same search runs upward over peaks above center_i - 5 to set startRow.
		for (int i = pNums.size() - 1; i >= 0; i--) {
			if (maxRow[pNums.get(i)] >= p && pNums.get(i) < center_i - 5) {
				p = maxRow[pNums.get(i)];
				startRow = pNums.get(i);
			}
		}

		// 行扫描， 检测是否为空图片
		int col_fill = 0;
		// Counts the rows in the band that hold at least one 0xFF000000 pixel. With fewer than 10,
		// the whole height is returned; this includes the case where no peak was found and the
		// band is just row 0.
		for (int i = startRow; i <= endRow; i++) {
			for (int j = 0; j < width; j++) {
				if (data[j + i * width] == 0xFF000000) {
					col_fill++;
					break;
				}
			}
		}

		if (col_fill < 10) {
			startRow = 0;
			endRow = height - 1;
		}

		return new YDRange(startRow, endRow);
	}

	public int getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Writes at row i, column j; indexes past the end of data are ignored.
	 */
	public void setPixel(int i, int j, int p) {
		int k = j + i * width;
		if (data != null && k < data.length)
			data[k] = p;
	}

	/**
	 * Stores the band that setRect uses, and returns it unchanged.
	 */
	public YDRange setRange(YDRange r) {
		range = r;
		return range;
	}

	/**
	 * Copies r, so later changes to the caller's Rect don't move the crop. It then shifts the copy
	 * down by the range start, so coordinates given against the trimmed band address the full
	 * data.
	 */
	public void setRect(Rect r) {
		Rect newRect = new Rect(r);
		if (range != null && range.getStartY() != 0) {
			newRect.top += range.getStartY();
			newRect.bottom += range.getStartY();
		}
		rect = newRect;
	}

	public void setType(int type) {
		this.type = type;
	}

}
