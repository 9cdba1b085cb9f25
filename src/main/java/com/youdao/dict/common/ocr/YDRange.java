/*
 * Immutable pair of start and end row indices, as returned by getTrimedRange.
 */
package com.youdao.dict.common.ocr;

final public class YDRange {
	private int startY;
	private int endY;
	
	public YDRange(int startY, int endY) {
		this.startY = startY;
		this.endY = endY;
	}
	
	public int getEndY() {
		return endY;
	}
	
	public int getStartY() {
		return startY;
	}
}
