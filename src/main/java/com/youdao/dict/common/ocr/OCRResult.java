/*
 * Mutable holder for one recognition outcome: text, confidence, result type and two flags, filled
 * in by OCREngine and then refined by OCRJobRunnable.
 */
package com.youdao.dict.common.ocr;

public class OCRResult {
	private String result;
	private int conf;
	public enum RESULT_TYPE {
		SUCESS, FAIL, ABORT, INVALID
	};

	private boolean needCallAddLetter;
	private RESULT_TYPE result_type;
	private boolean isInLocalDict;

	public OCRResult() {
		// A fresh result counts as success until a caller changes it; doOCRWithOutRect returns
		// this default type when Tesseract gives no text.
		result_type = RESULT_TYPE.SUCESS;
		needCallAddLetter = false;
		isInLocalDict = false;
	}

	/**
	 * Leaves result_type null and both flags false, unlike the no-argument constructor.
	 */
	public OCRResult(String result, int conf) {
		super();
		this.result = result;
		this.conf = conf;
	}

	public int getConf() {
		return conf;
	}

	public String getResult() {
		return result;
	}

	public RESULT_TYPE getResultType() {
		return result_type;
	}

	public boolean isInLocalDict() {
		return isInLocalDict;
	}

	public boolean needCallAddLetter() {
		return needCallAddLetter;
	}

	public void setConf(int conf) {
		this.conf = conf;
	}

	public void setIsInLocalDict(boolean isInLocalDict) {
		this.isInLocalDict = isInLocalDict;
	}

	public void setNeedCallAddLetter(boolean needCallAddLetter) {
		this.needCallAddLetter = needCallAddLetter;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setResultType(RESULT_TYPE result_type) {
		this.result_type = result_type;
	}

}
