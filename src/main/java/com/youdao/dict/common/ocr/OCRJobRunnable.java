/*
 * Runs one recognition job on the Pix given as its parameter and turns the outcome into an
 * OCRResult flagged with whether the word is in the local dictionary. run calls OCREngine.doOCR,
 * then checks the raw word, its DictWordStemmer stem and the stem plus "e" against queryServer,
 * each where it applies. doAddLetter repeats recognition on a frame rebuilt with an added letter
 * in two cases: when the first read was INVALID, or when those lookups miss and needCallAddLetter
 * is set. Either way, the first read must have taken under FIRST_OCR_TIME_LIMIT ms. The result
 * goes to setResult, the frame is recycled, and RunTimeLogger's translation flag is set on each
 * path.
 */
package com.youdao.dict.common.ocr;

import com.googlecode.leptonica.android.Pix;
import com.youdao.dict.common.utils.PictureHelper;
import com.youdao.dict.common.utils.RunTimeLogger;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.parser.DictWordStemmer;
import com.youdao.dict.web.WebDictQueryServer;

public class OCRJobRunnable extends UIOperateController.DictRunnable {
	/**
	 * time limitiation for first ocr..
	 */
	public static final int FIRST_OCR_TIME_LIMIT = 2000;
	private WebDictQueryServer queryServer;

	public OCRJobRunnable(WebDictQueryServer queryServer) {
		this.queryServer = queryServer;

	}

	/**
	 * Rebuilds the frame from the rectangle doOCR stored on pix and recognises it whole. ocrResult
	 * is overwritten with the first form found in the local dictionary: the word itself, then its
	 * stem, then the stem plus "e" when hasDup is true. The temporary frame is recycled here; pix
	 * itself is recycled by run.
	 */
	private void doAddLetter(Pix pix, OCRResult ocrResult) {
		// we use ocr selected rect, so just add a letter ...
		Pix addLetterFrameToSend = PictureHelper.addLetter(pix.getOCRRect(),
				RunTimeLogger.getCount());
		OCRResult result = OCREngine.getInstance().doOCRWithOutRect(
				addLetterFrameToSend);

		if (addLetterFrameToSend != null) {
			addLetterFrameToSend.recycle();
		}

		// A null, textless or non-SUCESS retry keeps ocrResult's earlier text and type, and only
		// marks it as not in the dictionary.
		if (result == null || result.getResult() == null
				|| result.getResultType() != OCRResult.RESULT_TYPE.SUCESS) {
			ocrResult.setIsInLocalDict(false);
			RunTimeLogger.getRunTimeLogger().setHasTrans(false);
		}else {

			DictWordStemmer stemmer = new DictWordStemmer(new String(
					result.getResult()));
			// use org str query
			if (isInLocalDict(result.getResult())) {
				ocrResult.setIsInLocalDict(true);
				ocrResult.setResultType(OCRResult.RESULT_TYPE.SUCESS);
				ocrResult.setResult(result.getResult());
				RunTimeLogger.getRunTimeLogger().setHasTrans(true);
			}

			else if (!stemmer.toString().equals(result.getResult())) {

				if (isInLocalDict(stemmer.toString())) {
					ocrResult.setIsInLocalDict(true);
					ocrResult.setResultType(OCRResult.RESULT_TYPE.SUCESS);
					ocrResult.setResult(stemmer.toString());
					RunTimeLogger.getRunTimeLogger().setHasTrans(true);

				} else {
					if (stemmer.hasDup()) {
						if (isInLocalDict(stemmer.toString() + "e")) {
							ocrResult.setResult(stemmer.toString() + "e");
							ocrResult.setResultType(OCRResult.RESULT_TYPE.SUCESS);
							ocrResult.setIsInLocalDict(true);
							RunTimeLogger.getRunTimeLogger().setHasTrans(true);
						} else {
							ocrResult.setIsInLocalDict(false);
							RunTimeLogger.getRunTimeLogger().setHasTrans(false);
						}
					} else {
						ocrResult.setIsInLocalDict(false);
						RunTimeLogger.getRunTimeLogger().setHasTrans(false);
					}
				}
			} else {
				// The stem equals the word and the word is not in the dictionary: the text is
				// replaced but the result type is left unchanged, so an INVALID first read stays
				// INVALID.
				ocrResult.setIsInLocalDict(false);
				ocrResult.setResult(stemmer.toString());
				RunTimeLogger.getRunTimeLogger().setHasTrans(false);
			}
		}

	}

	private boolean isInLocalDict(String str) {
		if (queryServer != null) {
			return queryServer.inLocalDict(str);
		}
		return false;
	}

	@Override
	public void run() {

		// The job parameter must be the Pix to read; run recycles it at the end.
		Pix pix = (Pix) getPara();
		long start = System.currentTimeMillis();

		OCRResult ocrResult = OCREngine.getInstance().doOCR(pix);
		long end = System.currentTimeMillis();

		// The first read's duration gates both retries: doAddLetter runs only if doOCR finished in
		// under 2000 ms.
		if (ocrResult.getResultType() != OCRResult.RESULT_TYPE.SUCESS) {
			// if result is invalid.
			// should be translated by add 'b'
			if (ocrResult.getResultType() == OCRResult.RESULT_TYPE.INVALID
					&& (end - start) < FIRST_OCR_TIME_LIMIT) {
				doAddLetter(pix, ocrResult);
			} else {
				// Any other failure clears the text, so callers receive a null result.
				ocrResult.setResult(null);
				ocrResult.setIsInLocalDict(false);
				RunTimeLogger.getRunTimeLogger().setHasTrans(false);
			}
		}
		// if result is sucess
		else {
			if (!isInLocalDict(ocrResult.getResult())) {

				DictWordStemmer stemmer = new DictWordStemmer(new String(
						ocrResult.getResult()));
				// Lookups run in order: the stem (only when it differs from the word), then the
				// stem plus "e" when hasDup is true, then the add-letter retry.
				if (!stemmer.toString().equals(ocrResult.getResult())
						&& isInLocalDict(stemmer.toString())) {
					ocrResult.setResult(stemmer.toString());
					ocrResult.setIsInLocalDict(true);
					RunTimeLogger.getRunTimeLogger().setHasTrans(true);
				} else if (stemmer.hasDup()
						&& isInLocalDict(stemmer.toString() + "e")) {
					ocrResult.setResult(stemmer.toString() + "e");
					ocrResult.setIsInLocalDict(true);
					RunTimeLogger.getRunTimeLogger().setHasTrans(true);
				} else if (ocrResult.needCallAddLetter()
						&& (end - start) < FIRST_OCR_TIME_LIMIT) {
					doAddLetter(pix, ocrResult);
				} else {
					ocrResult.setIsInLocalDict(false);
					RunTimeLogger.getRunTimeLogger().setHasTrans(false);
				}

			} else {
				ocrResult.setIsInLocalDict(true);

				RunTimeLogger.getRunTimeLogger().setHasTrans(true);
			}

		}
		setResult(ocrResult);
		// Recycled only after doAddLetter, which reads this Pix's OCR rectangle.
		if (pix != null) {
			pix.recycle();
		}

	}
}
