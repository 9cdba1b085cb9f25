/*
 * Wraps one Tesseract TessBaseAPI to recognise the word a camera frame is aimed at. doOCR first
 * runs a layout pass over the whole frame. getCenterRec then picks the block nearest the frame
 * center, and doOCR re-reads only that rectangle and cleans the text through ResultProcessor.Word
 * into an OCRResult. doOCRWithOutRect and doOCRBlockAgain instead read a whole image, the latter
 * with a letter added by PictureHelper, and trim the final token from the text. Every call reuses
 * the image, rectangle and mode left in tessAPI by the previous one, so initOCREngine must run
 * first and the order of setImage, setRectangle and mode calls matters.
 */
package com.youdao.dict.common.ocr;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.Pixa;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.L;
import com.youdao.dict.common.utils.PictureHelper;
import com.youdao.dict.common.utils.RunTimeLogger;

import java.io.FileWriter;
import java.io.IOException;

public class OCREngine {
	public static final String TAG = "OCREngine";
	public static final int MODE_LINE = 1, MODE_PAGE = 2;
	// engine
	private TessBaseAPI tessAPI;
	/**
	 * Set only by initOCREngine once TessBaseAPI init succeeds, and checked there so a second call
	 * does nothing.
	 */
	private boolean isInitialed;
	private static OCREngine instance;
	/**
	 * Busy flag, read and written under the instance lock; each return path of doOCR and
	 * doOCRWithOutRect clears it.
	 */
	private boolean isWorking;
	private Handler mainHandler;
	private Rect selBox;
	/**
	 * Untrimmed text from the last doOCR call that found a block; clearOriginString resets it to
	 * null.
	 */
	private String getOriginString;
	public static final String LOG_PATH = DictSetting.ROOT_DIR + "log/";
	public boolean isOCREngineInitialed() {
		return isOCREngineInitialed;
	}

	public void setOCREngineInitialed(boolean isOCREngineInitialed) {
		this.isOCREngineInitialed = isOCREngineInitialed;
	}

	/**
	 * Separate from isInitialed: only the public setter changes it, and initOCREngine never
	 * touches it.
	 */
	private boolean isOCREngineInitialed;
	public OCREngine() {
		isWorking = false;
		isInitialed = false;
		isOCREngineInitialed = false;
	}

	/**
	 * Returns the bounding box of the layout block that holds the image center, or else the block
	 * whose center is nearest to it by squared distance; returns null when getPixa gives no
	 * blocks. Example: in a 640x480 frame the center is (320,240); a box at x=300, y=200, w=100,
	 * h=40 has its center at (350,220) and a distance of 30*30+20*20=1300. setImage must already
	 * have run on pix.
	 */
	private Rect getCenterRec(Pix pix) {
		int w = pix.getWidth();
		int h = pix.getHeight();

		Pixa block = tessAPI.getPixa();
		// Ceiling for the squared distance: if every box center is 1000 px or more away, none
		// beats it and blockIndex stays 0.
		int minDisToCenter = 1000000;
		int blockIndex = 0;
		int centerX = w / 2;
		int centerY = h / 2;
		int bestIndex = -1;
		if (block != null) {
			for (int i = 0; i < block.size(); i++) {
				Box box = block.getBox(i);
				if (box != null) {
					int[] geometry = box.getGeometry();
					int maxX = 0;
					int maxY = 0;
					int minX = 0;
					int minY = 0;
					if (geometry != null) {
						minX = geometry[0];
						minY = geometry[1];
						maxX = geometry[0] + geometry[2];
						maxY = geometry[1] + geometry[3];

					}
					int disToCenter = (((maxX + minX) / 2 - centerX))
							* (((maxX + minX) / 2 - centerX))
							+ (((maxY + minY) / 2 - centerY))
							* (((maxY + minY) / 2 - centerY));
					if (disToCenter < minDisToCenter) {
						minDisToCenter = disToCenter;
						blockIndex = i;
					}
					// Holding the center outranks nearness; with no break, the last box that
					// contains the center is kept.
					if ((centerX > minX && centerX < maxX && centerY > minY && centerY < maxY)) {
						bestIndex = i;
					}

				}

			}
		}
		if (bestIndex == -1) {
			bestIndex = blockIndex;
		}
		Rect bestRect = null;
		int offSetX = 0;
		int offSetY = 0;
		if (block != null && block.size() >= 1) {
			Box box = block.getBox(bestIndex);
			int[] geometry = box.getGeometry();

			int minX = geometry[0];
			int minY = geometry[1];
			int maxX = geometry[0] + geometry[2];
			int maxY = geometry[1] + geometry[3];
			bestRect = new Rect();
			// Both offsets are zero, so the rectangle equals the box.
			bestRect.set(minX - offSetX, minY - offSetY, maxX + offSetX, maxY
					+ offSetY);
			// Released only after its geometry has been copied into bestRect.
			block.recycle();

		}
		return bestRect;

	}

	/**
	 * Lazily creates the shared engine; OCRJobRunnable reaches it only through this method.
	 */
	public static OCREngine getInstance() {
		if (instance == null) {
			instance = new OCREngine();
		}
		return instance;
	}

	/**
	 * Returns 1.0 when no rectangle is given or PictureHelper throws, and otherwise the helper's
	 * score.
	 */
	private float getPictureQuarity(Rect exptedRect) {
		float quarity = 1.0f;
		try {
			if (exptedRect != null) {
				quarity = PictureHelper.getPictureQuarity(exptedRect);
			}
		} catch (Exception e) {
			quarity = 1.0f;
		}
		return quarity;
	}

	public void clearOriginString() {
		getOriginString = null;
	}

	/**
	 * Returns FAIL for a null frame or when no block is found. Returns INVALID when Word rejects
	 * the text (empty, or holding characters outside its allowed set). Otherwise returns SUCESS
	 * with the lowercase word; multiword text is narrowed to the word at the block's horizontal
	 * center. Each path clears the working flag before returning.
	 */
	public OCRResult doOCR(Pix pixFromFrame) {
		OCRResult ocrResult = new OCRResult();
		if (pixFromFrame == null) {
			ocrResult.setResultType(OCRResult.RESULT_TYPE.FAIL);
			setWorking(false);
		} else {
			// set is work true
			setWorking(true);
			// set page mode and img
			tessAPI.setPageSegMode(0);
			// The full-frame pass must come first, because getCenterRec reads this frame's blocks
			// through getPixa.
			tessAPI.setImage(pixFromFrame);

			// get center rectangle of all box
			Rect rec_word = getCenterRec(pixFromFrame);

			if (rec_word != null) {
				// Stored on the Pix so that OCRJobRunnable.doAddLetter can rebuild a frame from
				// the same rectangle through getOCRRect.
				pixFromFrame.setOCRRect(rec_word);
				tessAPI.setRectangle(rec_word);

				// set page mode
				tessAPI.setPageSegMode(2);
				String ocr_result = tessAPI.getUTF8Text();
				getOriginString = ocr_result;
				// A confidence is used only when exactly one value comes back; any other count
				// leaves it at 0.
				int[] integers = tessAPI.wordConfidences();
				int conf = 0;
				if (integers.length == 1) {
					conf = integers[0];
				}
				ocrResult.setConf(conf);

				// get processed string from raw ocr string
				ResultProcessor.Word result = new ResultProcessor.Word(ocr_result, conf);
				result.init();
				RunTimeLogger.getRunTimeLogger().setResult1(result.getRawWord());
				// if valid
				if (result.isValid()) {
					ocrResult.setResultType(OCRResult.RESULT_TYPE.SUCESS);
					// if contain space str as center string
					if (result.getWord().contains(" ")) {
						// get center string
						String centerStr = result.getCenterString(
								pixFromFrame.getWidth(),
								pixFromFrame.getHeight(), rec_word);
						ocrResult.setResult(centerStr);
						RunTimeLogger.getRunTimeLogger().setResult1(centerStr);
					} else {
						ocrResult.setResult(result.getWord());
					}
					if (result.getUpcaseRate() >= 0.0f) {
						ocrResult.setNeedCallAddLetter(true);
					} else {
						ocrResult.setNeedCallAddLetter(false);
					}
					setWorking(false);
				} else {
					ocrResult.setResultType(OCRResult.RESULT_TYPE.INVALID);
					ocrResult.setResult(result.getWord());
					setWorking(false);
				}
				return ocrResult;
			} else {
				setWorking(false);
				ocrResult.setResultType(OCRResult.RESULT_TYPE.FAIL);
				RunTimeLogger.getRunTimeLogger().setQuality(1.0f);
				// With no block found, the autofocus controller counts a failure and is asked to
				// refocus; without a camera manager, the same FAIL result falls through to the
				// final return.
				if (CameraManager.get() != null) {
					// if no rectangle selected, retry.
					L.d(this, "get center rect fail");

					CameraManager.get().getAutoFocusController()
							.increaseFailCount();
					CameraManager.get().getAutoFocusController()
							.needCallRequestAutoFocus();
					return ocrResult;

				}
			}

		}
		return ocrResult;

	}

	/**
	 * Re-reads a rectangle of the image already set in tessAPI (by doOCR, getBlock or resetPix).
	 * Returns the lowercase word only if Word accepts it and it does not mix letters with digits;
	 * otherwise returns null. Unlike doOCR, it leaves the working flag alone.
	 */
	public String doOCRBlock(Rect rec_word) {
		tessAPI.setRectangle(rec_word);

		// set page mode
		tessAPI.setPageSegMode(2);
		String ocr_result = tessAPI.getUTF8Text();
		int[] integers = tessAPI.wordConfidences();
		int conf = 0;
		if (integers.length == 1) {
			conf = integers[0];
		}
		ResultProcessor.Word result = new ResultProcessor.Word(ocr_result, conf);
		result.init();
		if (result.isValid()) {
			if ((result.getUpcaseRate() >= 0.0f) && (!result.hasCharAndNum())) {
				return result.getWord();

			}
		}
		return null;

	}

	/**
	 * Reads a copy of map with a letter added by PictureHelper at rec_word, in the full-image
	 * mode, and returns the cleaned word or null; the temporary Pix is recycled right after
	 * recognition.
	 */
	public String doOCRBlockAgain(Bitmap map, Rect rec_word) {

		Pix pix = PictureHelper.addLetter(map, rec_word);
		if (pix != null) {
			tessAPI.setPageSegMode(0);
			tessAPI.setImage(pix);

			String ocr_result = tessAPI.getUTF8Text();
			pix.recycle();
			if (ocr_result != null) {
				int[] integers = tessAPI.wordConfidences();
				int conf = 0;
				if (integers.length == 1) {
					conf = integers[0];
				}

				ResultProcessor.Word result = null;
				ocr_result = ocr_result.trim();
				// Strips the final token. If there is a space, everything from the last space on
				// is dropped ("look at" gives "look"). If there is none, a trailing 'b' is cut
				// ("lookb" gives "look"), and any other single token becomes empty.
				int index = ocr_result.lastIndexOf(' ');
				if (index == -1) {
					if (ocr_result.length() >= 1) {
						if (ocr_result.charAt(ocr_result.length() - 1) == 'b') {
							if (ocr_result.length() > 1) {
								ocr_result = ocr_result.substring(0, ocr_result
										.length() - 1);
							} else {
								ocr_result = "";
							}

						} else {
							ocr_result = "";
						}
					} else {
						ocr_result = "";
					}

				} else {
					if (index > 0) {
						ocr_result = ocr_result.substring(0, index);
					} else {
						ocr_result = "";
					}
				}

				result = new ResultProcessor.Word(ocr_result, conf);
				result.init();
				if (result.isValid()) {

					return result.getWord();
				}
			}
		}
		return null;
	}

	/**
	 * Recognises the whole image in one pass, without block selection, and strips the final token
	 * as doOCRBlockAgain does. Returns null for a null frame. When Tesseract gives null text, the
	 * result keeps its default SUCESS type but has no text, which doAddLetter treats as failure.
	 */
	public OCRResult doOCRWithOutRect(Pix pixFromFrame) {
		if (pixFromFrame == null) {
			setWorking(false);
			return null;
		}
		setWorking(true);

		// set page mode and img
		tessAPI.setPageSegMode(0);
		tessAPI.setImage(pixFromFrame);
		OCRResult ocrResult = new OCRResult();
		String ocr_result = tessAPI.getUTF8Text();
		int[] integers = tessAPI.wordConfidences();
		int conf = 0;
		if (integers.length == 1) {
			conf = integers[0];
		}
		ocrResult.setConf(conf);
		if (ocr_result == null) {
			setWorking(false);
			return ocrResult;
		}

		// get processed string from raw ocr string
		ResultProcessor.Word result = null;
		ocr_result = ocr_result.trim();
		// Same final-token rule as in doOCRBlockAgain.
		int index = ocr_result.lastIndexOf(' ');
		if (index == -1) {
			if (ocr_result.length() >= 1) {
				if (ocr_result.charAt(ocr_result.length() - 1) == 'b') {
					if (ocr_result.length() > 1) {
						ocr_result = ocr_result.substring(0,
								ocr_result.length() - 1);
					} else {
						ocr_result = "";
					}

				} else {
					ocr_result = "";
				}
			} else {
				ocr_result = "";
			}

		} else {
			if (index > 0) {
				ocr_result = ocr_result.substring(0, index);
			} else {
				ocr_result = "";
			}
		}

		result = new ResultProcessor.Word(ocr_result, conf);
		result.init();
		RunTimeLogger.getRunTimeLogger().setResult2(result.getRawWord());
		// if valid
		if (result.isValid()) {
			// if contain space str as center string
			if (result.getWord().contains(" ")) {
				// get center string
				String centerStr = result.getCenterString(
						pixFromFrame.getWidth(), pixFromFrame.getHeight(),
						new Rect(0, 0, pixFromFrame.getWidth(), pixFromFrame
								.getHeight()));
				ocrResult.setResult(centerStr);
				
				RunTimeLogger.getRunTimeLogger().setResult1(centerStr);
			} else {
				ocrResult.setResult(result.getWord());
			}
			ocrResult.setResultType(OCRResult.RESULT_TYPE.SUCESS);

		} else {
			ocrResult.setResult(result.getWord());
			ocrResult.setResultType(OCRResult.RESULT_TYPE.INVALID);
		}

		setWorking(false);
		return ocrResult;
	}

	/**
	 * Runs the layout pass on pix and returns its blocks, leaving pix as tessAPI's image for a
	 * following doOCRBlock.
	 */
	public Pixa getBlock(Pix pix) {
		// set page mode and img
		tessAPI.setPageSegMode(0);
		tessAPI.setImage(pix);
		Pixa pixa = tessAPI.getPixa();
		return pixa;
	}

	public Handler getMainHandler() {
		return mainHandler;
	}

	public String getOriginString() {
		return getOriginString;
	}

	public Rect getSelBox() {
		return selBox;
	}

	/**
	 * Does nothing once it has succeeded. If TessBaseAPI construction or init throws, the
	 * exception is dropped, isInitialed stays false and the next call tries again.
	 */
	public void initOCREngine() {
		if (isInitialed) {
			return;
		}
		try {
			tessAPI = new TessBaseAPI();
			tessAPI.setPageSegMode(0);
			// Language data is looked up in files/tessdata/, where the splash installs it.
			tessAPI.init(DictApplication.getInstance().getFilesDir()
					+ "/", "eng");
			tessAPI.setDebug(DictSetting.ON_TEST);
			isInitialed = true;
		} catch (Exception e) {
		}

	}

	public boolean isWorking() {
		synchronized (this) {
			return isWorking;
		}
	}

	public void logResult(String  result ){
		try {
			// Opens the file in append mode on every call, so each result is added to the end of
			// LOG_PATH/ocr_result.txt.
			FileWriter writer = new FileWriter(LOG_PATH+"ocr_result.txt",true);
			writer.append(result);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing until initOCREngine has created tessAPI.
	 */
	public void resetPix(Pix pix) {

		if (tessAPI != null) {
			tessAPI.setImage(pix);
		}
	}

	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	public void setSelBox(Rect selBox) {
		this.selBox = selBox;
	}

	public void setWorking(boolean isWorking) {
		synchronized (this) {
			this.isWorking = isWorking;
		}

	}
}
