package com.youdao.dict.common.ocr;

import android.os.Handler;
import android.os.Message;

/**
 * Posts message 104 to the UI handler every 100 ms until interrupted; an interrupt is logged and
 * ends the loop.
 */
public class OCRUIUpdateThread extends Thread {
	private Handler uiHandler;
	private static final int UPDATE_UI_INTEVAL = 100;

	public OCRUIUpdateThread(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	private void sendMessage(int what) {
		// This message is unused; sendEmptyMessage builds its own.
		Message message = new Message();
		message.what = what;
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(what);
		}
		
	}

	@Override
	public void run() {
		while (true) {
			sendMessage(104);
			try {
				Thread.sleep(UPDATE_UI_INTEVAL);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}
}
