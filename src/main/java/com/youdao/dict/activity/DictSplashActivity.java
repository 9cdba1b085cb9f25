/*
 * Shows a full-screen splash for a fixed delay, then launches the main screen and closes itself.
 * When AdPicManager supplies a decodable picture, it shows that ad instead and uses the ad
 * interval as the delay. While the delay runs, onCreate also clears temporary ad files and copies
 * OCR training data out of the app's own APK into private storage. The delayed runnable reads
 * mAction, mSplashFile and mAdPic, which onCreate sets earlier. It then hands the shown file back
 * to AdPicManager and requests an ad update.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.youdao.common.DeviceUtils;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictDemo;
import com.youdao.dict.R;
import com.youdao.dict.RunTimeStatHelper;
import com.youdao.dict.activitywithstack.ActivityWithStack;
import com.youdao.dict.adpic.AdPicManager;
import com.youdao.dict.common.utils.L;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.statistics.Stats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DictSplashActivity extends ActivityWithStack {

	static final String LOG_TAG = "junit";

	/**
	 * Message code for mainHandler, which finishes the activity 100 ms after receiving it.
	 */
	private static final int INSTALL_OCR_FINISH = 1;

	private Handler mainHandler;
	private Context mainContext;

	private String mAction = null;
	public static final String ACTION_SHOW_AD = "action_show_ad";

	Bitmap mAdPic = null;
	File mSplashFile = null;

	Thread testRunnerThread = null;

	/**
	 * Copies the stream into files/tessdata/eng.traineddata, then deletes "libeng.so" from the
	 * app's files directory. The stream is closed only when the copy actually happens.
	 */
	private void installToPrivateDir(InputStream fromFile) throws Exception {
		if (fromFile == null) {
			L.d(this, "the from file is not exist.");
		}

		File toFile = new File(getApplicationContext().getFilesDir()
				+ "/tessdata/eng.traineddata");
		File toDir = new File(getApplicationContext().getFilesDir()
				+ "/tessdata/");

		// The copy runs only while the target is missing, so if several APK entries match, only
		// the first is written and the rest are skipped.
		if (!toFile.exists()) {

			if (toDir.mkdirs() && toFile.createNewFile()) {
				L.d(this, "create empty file success.");
			} else {
				L.d(this, "create empty file failed.");
			}

			FileOutputStream tess = new FileOutputStream(toFile);
			byte[] buf = new byte[1024];
			int i = 0;

			while ((i = fromFile.read(buf)) != -1) {
				tess.write(buf, 0, i);
			}

			tess.flush();
			tess.close();
			fromFile.close();

			boolean ret = deleteFile("libeng.so");
			if (ret) {
				L.d(this, "delete lib file sucessed");
			} else {
				L.d(this, "delete lib file failed");
			}
		} else {
			L.d(this, "ocr already installed.");
		}
	}

	/**
	 * Opens the installed APK as a zip through its sourceDir path and sends each entry whose name
	 * contains "traineddata" to installToPrivateDir. If the package lookup fails, it returns
	 * early; any other exception is logged and swallowed, so splash start-up continues.
	 */
	public void installTessData() {
		PackageManager pm = getPackageManager();
		String srcDir = "";
		ZipFile resFile = null;
		try {
			PackageInfo apkInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_PERMISSIONS);
			srcDir = apkInfo.applicationInfo.sourceDir;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			resFile = new ZipFile(srcDir);

			Enumeration<?> ens = resFile.entries();
			while (ens.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) ens.nextElement();

				String entryfilename = entry.getName();

				if (entryfilename.contains("traineddata")) {
					InputStream in = resFile.getInputStream(entry);
					installToPrivateDir(in);
				}

			}
			resFile.close();

		} catch (Exception e) {
			L.d(this, "install ocr failed, the exception is "
					+ e.toString());
		}

	}

	/**
	 * Reports true only when files/lib/libtesseng.so exists, which is a different path from the
	 * one installTessData writes.
	 */
	public boolean isOCRInstalled() {
		File ocrFile = new File(getApplicationContext().getFilesDir()
				+ "/lib/libtesseng.so");
		if (ocrFile.exists()) {
			return true;
		}

		return false;
	}

	/**
	 * An empty body, so back presses are ignored while the splash is up.
	 */
	@Override
	public void onBackPressed() {
		/** disable pressing back button */
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		RunTimeStatHelper.start();
		super.onCreate(savedInstanceState);
		DictApplication db = DictApplication.getInstance();

		// Window features must be requested before setContentView, which the branches below call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		int showTime = 1000;

		db.showSlpashAd();
		mSplashFile = AdPicManager.getSplashPic();

		// Falls back to the plain splash layout when there is no ad file or the bitmap fails to
		// decode.
		if (mSplashFile == null || !mSplashFile.exists()) {
			setContentView(R.layout.splash);
		} else {			
			mAdPic = BitmapFactory.decodeFile(mSplashFile.getAbsolutePath());
			if (mAdPic == null) {
				setContentView(R.layout.splash);
			} else {
				setContentView(R.layout.ad_splash);
				ImageView imageView = (ImageView) findViewById(R.id.ad_pic);
				if (imageView != null) {
					imageView.setImageBitmap(mAdPic);
					imageView.setScaleType(ScaleType.FIT_XY);
				}

				//statistic
				Stats.doEventStatistics("splash_ad_show", "");
				DictStatistics.getInstance().increase(67);

				// The interval is in seconds; for example, an interval of 3 gives a delay of 3000
				// ms.
				showTime = 1000 * (int) DictApplication.getInstance()
						.getAdsShowInterval();
			}
		}
		mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INSTALL_OCR_FINISH:
					this.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 100);
					break;
				}
				super.handleMessage(msg);
			}
		};

		mainContext = this;

		if(getIntent() != null) {
			mAction = getIntent().getAction();
		}
		
		// The splash closes through this runnable once showTime has elapsed.
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// An intent with ACTION_SHOW_AD only displays the ad; any other action, or none,
				// also starts the main screen.
				if (mAction == null || !mAction.equals(ACTION_SHOW_AD)) {
					DictDemo.startActivity(mainContext);
				}

				if (mSplashFile != null) {
					AdPicManager.showSplashPic(mSplashFile);
					mSplashFile = null;
				}

				if (mAdPic != null) {
					// Waiting for Garbage Collect.
					mAdPic = null;
				}

				AdPicManager.updateAdPic(mainContext);
				finish();
			}
		}, showTime);

		// Both calls run synchronously on the main thread during onCreate, before the delayed
		// runnable can fire.
		AdPicManager.clearTmpFiles();
		installTessData();
		
		DeviceUtils.init(this);

		RunTimeStatHelper.end("create splash activity");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is routed to the ignored onBackPressed; repeated key events from
		// holding the key go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
