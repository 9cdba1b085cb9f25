/*
 * Runs OCR over each file in a fixed data folder, either one file per Next press or as a batch
 * test. onCreate lists the folder once into jpgs, initialises the OCR engine, starts a query
 * server and registers this activity for OCR completion. Next decodes the file at pos, shows it
 * and shows the text from a synchronous doOCR call. Run test calls doTest, which queues one OCR
 * job with the UI operation controller; operationFinish then calls doTest for the following index,
 * so the batch walks the list one job at a time until doTest passes the end, re-enables the button
 * and resets pos.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activitywithstack.ActivityWithStack;
import com.youdao.dict.common.ocr.OCREngine;
import com.youdao.dict.common.ocr.OCRJobRunnable;
import com.youdao.dict.common.ocr.OCRResult;
import com.youdao.dict.common.utils.PictureHelper;
import com.youdao.dict.common.utils.RunTimeLogger;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.web.WebDictQueryServer;

import java.io.File;

public class OCRFromPictureActivity extends ActivityWithStack implements
		UIOperateController.OperationFinishListener {
	private static final String OCR_FILE_EXTRA = "OCR_FILE_EXTRA";
	private static final String DATA_PATH = DictSetting.ROOT_DIR + "data2/";
	Button btnNext;
	Button btnRunTest;
	ImageView image;
	TextView resultView;
	String[] jpgs;
	/**
	 * Index of the next file in jpgs, shared by Next and the batch test, so using one moves the
	 * other's position.
	 */
	int pos = 0;
	String fileName;
	private WebDictQueryServer queryServer;

	public static void startActivity(Context context, String filePath) {
		Intent intent = new Intent(context, OCRFromPictureActivity.class);
		intent.putExtra(OCR_FILE_EXTRA, filePath);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ocr_from_file);

		image = (ImageView) findViewById(R.id.ocr_picture);
		resultView = (TextView) findViewById(R.id.ocr_result);
		btnNext = (Button) findViewById(R.id.ocr_next_file);
		btnRunTest = (Button) findViewById(R.id.ocr_run_test);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pos is the next file to show, so the first press shows index 0; after the last
				// file the next press shows the first again.
				if (jpgs != null && pos >= jpgs.length) {
					pos = 0;
				}
				if (jpgs == null || pos < 0 || pos >= jpgs.length) {
					return;
				}
				// pos is advanced before the image check, so a skipped non-image file still moves
				// Next on to the following file.
				fileName = DATA_PATH + jpgs[pos++];
				if (!isImage(fileName)) {
					return;
				}
				Bitmap b = BitmapFactory.decodeFile(fileName);
				image.setImageBitmap(b);
				File f = new File(fileName);
				// The engine gets the file as a Leptonica Pix; the decoded Bitmap is only for
				// display.
				Pix pix = ReadFile.readFile(f);
				RunTimeLogger.getRunTimeLogger().ocrStart();
				OCRResult result = OCREngine.getInstance().doOCR(pix);
				if (result != null) {
					String s = result.getResult();
					resultView.setText(s);
				}
			}
		});
		btnRunTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays disabled until doTest runs past the end of the list.
				btnRunTest.setEnabled(false);
				// The batch starts from the current pos, which is not 0 if Next was pressed
				// before.
				doTest(pos++);
			}

		});
		// File.list returns null when the folder is missing or unreadable, which is why both
		// handlers and doTest check jpgs for null.
		jpgs = new File(DATA_PATH).list();
		OCREngine.getInstance().initOCREngine();
		queryServer = new WebDictQueryServer(this);
		queryServer.start();
		addEventListener();
	}

	// Queues OCR of the picture at the given index; the next one starts when the job finishes.
	private void doTest(int pos) {
		// End of the run: re-enable the button, close the timing log and start the next run from
		// index 0.
		if (jpgs == null || pos >= jpgs.length) {
			btnRunTest.setEnabled(true);
			RunTimeLogger.getRunTimeLogger().ocrEnd();
			this.pos = 0;
			return;
		}
		String f = DATA_PATH + jpgs[pos];
		// A non-image or undecodable file queues no job, so the run moves straight on to the
		// next picture.
		if (!isImage(f)) {
			// The caller already advanced this.pos past the parameter, so this.pos is the
			// following file and is advanced once more.
			doTest(this.pos++);
			return;
		}
		Bitmap b = BitmapFactory.decodeFile(f);
		if (b == null) {
			doTest(this.pos++);
			return;
		}

		RunTimeLogger.getRunTimeLogger().ocrStart();
		// Logs the file name without its extension, e.g. "page1.jpg" as "page1".
		RunTimeLogger.getRunTimeLogger().setName(getName(jpgs[pos]));
		OCRJobRunnable runnable = new OCRJobRunnable(queryServer);
		runnable.setPara(PictureHelper.prePixForTest(b));
		addCommand(UIOperateController.OCR, runnable);
	}

	/**
	 * Keeps the part before the first dot, so "a.b.jpg" gives "a"; a name with no dot gives an
	 * empty string.
	 */
	private String getName(String name) {
		int dPos = name.indexOf('.');
		if (dPos != -1) {
			return name.substring(0, dPos);
		}
		return "";
	}

	/**
	 * Matches by case-sensitive substring anywhere in the full path, folder included, so
	 * "scan.JPG" fails and any path containing "png" passes.
	 */
	private boolean isImage(String f) {
		if (f != null
				&& (f.contains("png") || f.contains("bmp") || f.contains("jpg"))) {
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops the query server started in onCreate before the OCR listener is dropped.
		queryServer.interrupt();
		queryServer = null;
		removeEventListener();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RunTimeLogger.getRunTimeLogger().setLogMode(
				RunTimeLogger.LOG_MODE.MODE_PICTURE);
	}

	private void addEventListener() {
		UIOperateController.getInstance().registerListener(UIOperateController.OCR, this);
	}

	private void removeEventListener() {
		UIOperateController.getInstance().unRegisterListener(UIOperateController.OCR);
	}

	private void addCommand(int which, UIOperateController.DictRunnable runnable) {
		UIOperateController.getInstance().addCommand(which, runnable);
	}

	@Override
	public void operationFinish(int type, Object result) {
		if (type == UIOperateController.OCR) {
			doTest(pos++);
		}
	}
}
