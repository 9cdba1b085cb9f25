/*
 * A process-wide singleton that wraps the legacy Android camera for OCR and for taking photos. A
 * caller sets a surface holder, opens the camera and starts preview, then gives it a handler.
 * startOCR lets one preview frame through: the frame is turned into a Pix, sent to the handler,
 * and OCR stops again until restarted, usually from the autofocus callback. takePhoto stops OCR,
 * autofocuses, and then captures a picture. The picture is posted as a screen-sized bitmap and
 * then written as a rotated JPEG. CloseDriver releases the camera after a short delay that
 * OpenDriver can cancel.
 */
package com.youdao.dict.common.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.googlecode.leptonica.android.Pix;
import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.L;
import com.youdao.dict.common.utils.PictureHelper;
import com.youdao.dict.common.utils.RunTimeLogger;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.DictStatistics;

import java.io.FileOutputStream;
import java.util.List;

final public class CameraManager implements
		AutoFocusController.AutoFocusCallBack {

	/**
	 * The delay in milliseconds between autofocus finishing and takePicture being called while a
	 * photo is in progress.
	 */
	private static final int TAKE_PHOTO_DELAY_TIME = 400;

	private Handler mainHandler = null;
	private SurfaceHolder mParentSurfaceHolder = null;
	private Rect mFramingRect;
	private Point mPtScreenResolution;

	private boolean mPreviewing;
	/**
	 * Stays false while a camera autofocus is running, so RequestAutoFocus never starts a second
	 * one on top of it.
	 */
	private boolean isAutoFocusFinished = true;
	private boolean isStartOCRCalled = false;
	private boolean isLocked = false;
	private boolean isTakingPhoto = false;
	/**
	 * Ensures that each takePhoto request schedules at most one takePicture, even if several
	 * autofocus callbacks arrive.
	 */
	private boolean isPhotoTaken = false;
	private AutoFocusController autoFocusController;

	private static CameraManager mCameraManager;
	private String picFileName = null;

	Camera.PictureCallback mPictureCallbackJPG = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (data == null || picFileName == null) {
				return;
			}
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bmp == null) {
				return;
			}

			DictStatistics.getInstance().increase(62);

			int bmpWidth = bmp.getWidth();
			int bmpHeigth = bmp.getHeight();

			// The bitmap is stretched to the screen size on each axis, so its aspect ratio may
			// change. For example, a 2592x1944 picture on a 1080x1920 screen scales by about 0.417
			// horizontally and 0.988 vertically.
			float scaleWidth = ((float) mPtScreenResolution.x) / bmpWidth;
			float scaleHeight = ((float) mPtScreenResolution.y) / bmpHeigth;
			// 缩放图片动作
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			matrix.postRotate((float) 0);
			Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth,
					bmpHeigth, matrix, true);

			Message msg = new Message();
			msg.what = 105;
			msg.obj = resizeBmp;
			// The unrotated scaled bitmap is posted before the file is written. The handler gets
			// it even if writing the file later fails.
			mainHandler.sendMessage(msg);

			matrix = new Matrix();
			matrix.postRotate((float) 90);
			Bitmap rotateBmp = Bitmap.createBitmap(resizeBmp, 0, 0,
					mPtScreenResolution.x, mPtScreenResolution.y, matrix, true);

			// 将Bitmap图片写入指定的目录
			try {
				FileOutputStream os = new FileOutputStream(picFileName);
				rotateBmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
				// If writing fails, the file-name message is never sent.
				return;
			}

			msg = new Message();
			msg.what = 106;
			msg.obj = picFileName;
			mainHandler.sendMessage(msg);
		}
	};

	private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			L.d(this, "auto focus callback");
			// This is cleared first so that a later RequestAutoFocus can start a new focus
			// whatever path follows.
			isAutoFocusFinished = true;
			if (isTakingPhoto) {
				if (!isPhotoTaken) {
					isPhotoTaken = true;
					(new Handler()).postDelayed(new Runnable() {
						@Override
						public void run() {
							GetPicture();
						}
					}, TAKE_PHOTO_DELAY_TIME);
				}
				return;
			}
			// When no photo is in progress, OCR resumes whether or not the focus succeeded.
			startOCR();
		}
	};

	private Point GetScreenResolution(Context context) {
		// The resolution is computed only once. Later calls with another context return the cached
		// value.
		if (mPtScreenResolution == null) {
			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();

			mPtScreenResolution = new Point(display.getWidth(),
					display.getHeight());
		}
		return mPtScreenResolution;
	}

	private Camera mCamera = null;
	private Camera.Parameters mCameraPara;
	private Camera.PreviewCallback mPreViewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (data == null || !isStartOCRCalled || isLock()
					|| !OCREngine.getInstance().isOCREngineInitialed()
					|| OCREngine.getInstance().isWorking()) {
				return;
			}
			if (isTakingPhoto) {
				return;
			}

			// Removing the preview callback means only one frame reaches OCR per startOCR call.
			stopOCR();

			int width = mCameraPara.getPreviewSize().width;
			int height = mCameraPara.getPreviewSize().height;
			int imageFormat = mCameraPara.getPreviewFormat();

			RunTimeLogger.getRunTimeLogger().ocrStart();
			Pix image = PictureHelper.covertYUVToPix(data, imageFormat, width,
					height);

			// If conversion fails, the frame is dropped and OCR stays stopped until startOCR is
			// called again.
			if (image != null) {
				Message msg = new Message();
				msg.what = 101;
				msg.obj = image;
				mainHandler.sendMessage(msg);
			}
		}
	};

	private Camera.ErrorCallback mErrorCallback = new Camera.ErrorCallback() {
		@Override
		public void onError(int error, Camera camera) {
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
				mPreviewing = false;
			}
			// The handler is notified even when the camera was already released.
			Message msg = new Message();
			msg.what = 107;
			mainHandler.sendMessage(msg);
		}
	};

	/**
	 * Only the first call creates the instance. Later calls leave the cached screen resolution
	 * unchanged.
	 */
	public static void Initialize(Context context) {
		if (mCameraManager == null) {
			mCameraManager = new CameraManager(context);
		} else {
			mCameraManager.GetScreenResolution(context);
		}
	}

	public static CameraManager get() {
		return mCameraManager;
	}

	private CameraManager(Context context) {
		mPreviewing = false;
		this.autoFocusController = new AutoFocusController(this);

		GetScreenResolution(context);
	}

	private Handler mCloseHandler = null;
	private Runnable mCloseTask = null;

	public void CloseDriver() {
		// release the camera after a short delay
		if (mCloseTask != null) {
			// Only one release is ever pending. Calling again restarts the 100 ms wait.
			mCloseHandler.removeCallbacks(mCloseTask);
		}
		mCloseHandler = new Handler();
		mCloseTask = new Runnable() {
			@Override
			public void run() {
				mCloseTask = null;
				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
					// Clearing the holder makes OpenDriver return false until SetSurfaceHolder is
					// called again.
					mParentSurfaceHolder = null;
					mPreviewing = false;
				}
			}
		};
		mCloseHandler.postDelayed(mCloseTask, 100);
	}

	private boolean isInitialized = false;

	/**
	 * With isFramingRect set, the result is a narrow vertical strip centred 88 dp from the left
	 * edge, 40 dp wide, spanning from 1/8 to 7/8 of the screen height. For example, if 88 dp is
	 * 264 px and 20 dp is 60 px on a 1080x1920 screen, the result is (204, 240, 324, 1680).
	 * Otherwise it is the whole screen inset 10 px, with 30 px more taken off the bottom.
	 */
	public Rect GetFramingRect(Context context, boolean isFramingRect) {
		int width = mPtScreenResolution.x;
		int height = mPtScreenResolution.y;

		float widthRatio = (float) (1.0 * Util.dip2px(context, 88) / width);
		int dimRadius = Util.dip2px(context, 20);

		int framingCenterX = (int) (widthRatio * width);
		int left = framingCenterX - dimRadius;
		int right = framingCenterX + dimRadius;
		int top = height / 8;
		int bottom = height - height / 8;
		if (isFramingRect) {
			mFramingRect = new Rect(left, top, right, bottom);
		} else {
			mFramingRect = new Rect(
					10 ,
					10,
					mPtScreenResolution.x - 10,
					 mPtScreenResolution.y - 10 -30);
		}
		return mFramingRect;
	}

	public void GetPicture() {

		if (mCamera != null) {
			mCamera.takePicture(null, null, mPictureCallbackJPG);
		}
	}

	/**
	 * Maps the same strip into preview-frame pixels. The centre keeps its fraction of the width,
	 * and the half-width is scaled by cameraWidth/screenWidth. The left edge is widened by one
	 * pixel.
	 */
	public Rect GetPreviewFrameRect() {
		int cameraWidth = getPreviewWidthInPix();
		int cameraHeight = getPreviewHeightInPix();
		int screenWidth = mPtScreenResolution.x;

		float widthRatio = (float) (1.0 * Util.dip2px(DictApplication
				.getInstance().getApplicationContext(), 88) / screenWidth);
		int dimRadius = Util.dip2px(DictApplication.getInstance()
				.getApplicationContext(), 20);
		dimRadius = cameraWidth * dimRadius / screenWidth;

		int left = (int) (cameraWidth * widthRatio - dimRadius) - 1;
		int right = (int) (cameraWidth * widthRatio + dimRadius);
		int top = cameraHeight / 8;
		int bottom = cameraHeight * 7 / 8;
		return new Rect(left, top, right, bottom);
	}

	public boolean OpenDriver(Context context) {

		if (mParentSurfaceHolder == null) {
			return false;
		}

		// Cancelling a pending close lets a quick reopen keep the existing camera instead of
		// releasing it.
		if (mCloseTask != null) {
			mCloseHandler.removeCallbacks(mCloseTask);
			mCloseTask = null;
		}

		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (Exception e) {
				return false;
			}

			try {
				mCamera.setPreviewDisplay(mParentSurfaceHolder);
				mCamera.setPreviewCallback(mPreViewCallback);
				mCamera.setErrorCallback(mErrorCallback);
			} catch (Exception e) {
				// A camera that could not be set up is released, so a later OpenDriver retries
				// from scratch.
				mCamera.release();
				mCamera = null;
				return false;
			}

			if (!isInitialized) {
				isInitialized = true;
				GetScreenResolution(context);
			}

			SetCameraParameters();
		}
		return true;
	}

	public void PlaySoundOnFocus() {
		final int TONE_VOLUME = 50;

		// stream type 1 is the system stream
		ToneGenerator toneGen = new ToneGenerator(1, TONE_VOLUME);
		toneGen.startTone(28);
	}

	public void RequestAutoFocus() {
		// Focus requests are ignored for the whole photo sequence, until cameraRestart clears the
		// flags.
		if (isTakingPhoto || isPhotoTaken) {
			return;
		}

		if (mCamera == null || !mPreviewing) {
			return;
		}

		if (isAutoFocusFinished) {
			isAutoFocusFinished = false;
			mCamera.autoFocus(mAutoFocusCallback);
		} else {
			startOCR();
		}
	}

	public void RequestCameraFocus(Handler handler) {
		if (mCamera != null && mPreviewing) {
			// The handler is stored only while the camera is open and previewing. Otherwise the
			// call does nothing.
			this.mainHandler = handler;
		}
	}

	public void RequestPicture(Handler handler) {
	}

	public void SetCameraParameters() {
		if (mPtScreenResolution == null) {
			return;
		}

		Camera.Parameters parameters = mCamera.getParameters();
		Point previewSize = getBestPreviewSize(parameters, mPtScreenResolution);

		Point pictrueSize = getBestPictureSize(parameters, mPtScreenResolution);

		if (pictrueSize != null) {
			parameters.setPictureSize(pictrueSize.x, pictrueSize.y);
		}

		if (previewSize != null) {
			parameters.setPreviewSize(previewSize.x, previewSize.y);
			// getBestPictureSize never returns null, so this repeat of the picture size is always
			// valid.
			parameters.setPictureSize(pictrueSize.x, pictrueSize.y);
		}
		// MAX_RATE itself is set whenever some supported rate lies between 1 and 30. The value
		// found is used only as that test.
		if (getMaxPreviewFrameRate(parameters) > 0) {
			parameters.setPreviewFrameRate(MAX_RATE);
		}

		String focusMode = setFocusMode(parameters);
		if (focusMode != null) {
			parameters.setFocusMode(focusMode);
		}
		// Any failure of setParameters below is logged and not rethrown.
		parameters.set("video_input", "main");

		try {
			mCamera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
			L.e(this, "set camera paramenters error", e);
		}
	}

	public boolean SetFocusMode(String focusMode) {
		if (mCamera == null) {
			return false;
		}
		Camera.Parameters parameters = mCamera.getParameters();

		List<String> focusModes = parameters.getSupportedFocusModes();

		if (focusModes != null) {
			for (String str : focusModes) {
				if (focusMode.equals(str)) {
					parameters.setFocusMode(focusMode);
					try {
						mCamera.setParameters(parameters);
					} catch (Exception e) {
						L.e(this, "set camera paramenters error", e);
					}
					// Returns true once the mode is listed as supported, even if applying it
					// threw.
					return true;
				}
			}
		}
		return false;
	}

	public void SetSurfaceHolder(SurfaceHolder surfaceHolder) {
		mParentSurfaceHolder = surfaceHolder;
	}

	public void StopPreview() {
		if (mCamera != null && mPreviewing) {
			// The callback is cleared before stopping, so no frame is delivered after preview
			// ends.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mPreviewing = false;
		}
	}

	@Override
	public void callAutoFocus() {
		RequestAutoFocus();
	}

	public void cameraRestart() {
		isTakingPhoto = false;
		isPhotoTaken = false;
	}

	public void cancleAutoFocus() {
		if (mCamera != null) {
			isAutoFocusFinished = true;
			try {
				mCamera.cancelAutoFocus();
			} catch (Exception e) {
				return;
			}
		}
	}

	public Camera.Size getPreviewSize() {
		return mCamera.getParameters().getPreviewSize();
	}

	public AutoFocusController getAutoFocusController() {
		return autoFocusController;
	}

	/**
	 * Picks the supported picture size with the smallest area that covers the screen in either
	 * orientation. It falls back to the screen resolution. For example, on a 1080x1920 screen with
	 * sizes 1920x1080 and 2592x1944, both cover the screen rotated, and 1920x1080 wins with an
	 * area of 2073600.
	 */
	private Point getBestPictureSize(Camera.Parameters parameters,
			Point screenResolution) {
		int bestWidth = screenResolution.x;
		int bestHeight = screenResolution.y;

		L.d(this, "screen size " + bestWidth + " " + bestHeight);
		List<Camera.Size> picSizes = parameters.getSupportedPictureSizes();
		int sizeGap = 10000000;

		// 判断是否有大于屏幕分辨率且跟屏幕分辨率最接近的分辨率，有则使用,否则使用屏幕分辨率
		for (int i = 0; i < picSizes.size(); i++) {

			if ((picSizes.get(i).height >= screenResolution.y && picSizes
					.get(i).width >= screenResolution.x)
					|| (picSizes.get(i).height >= screenResolution.x && picSizes
							.get(i).width >= screenResolution.y)) {
				if (picSizes.get(i).height * picSizes.get(i).width < sizeGap) {
					sizeGap = picSizes.get(i).height * picSizes.get(i).width;
					bestWidth = picSizes.get(i).width;
					bestHeight = picSizes.get(i).height;
				}
			}
		}

		L.d(this, "best picture size " + bestWidth + " " + bestHeight);
		return new Point(bestWidth, bestHeight);
	}

	/**
	 * Only sizes whose height/width ratio is within 0.05 of the screen's y/x ratio are considered.
	 * Among those, the one nearest in squared pixel distance wins, and it must be under 1000000.
	 * For example, a 1920x1080 screen has a ratio of 0.5625. 1280x720 matches with a distance of
	 * 539200, and 1920x1080 then replaces it with a distance of 0. If nothing passes, the screen
	 * resolution is returned.
	 */
	private Point getBestPreviewSize(Camera.Parameters parameters,
			Point screenResolution) {
		float rateSuit = 0.05f;

		int bestWidth = screenResolution.x;
		int bestHeight = screenResolution.y;

		L.d(this, "screen size " + bestWidth + " " + bestHeight);
		int Dist = 1000000;
		List<Camera.Size> supportedPreviewSizes = parameters
				.getSupportedPreviewSizes();
		if (supportedPreviewSizes != null) {
			for (Camera.Size previewSize : supportedPreviewSizes) {
				float curr_rate = ((float) screenResolution.y / (float) screenResolution.x)
						- ((float) previewSize.height / (float) previewSize.width);
				if (curr_rate > rateSuit || curr_rate < -rateSuit) { // 判断宽高比，可调优
					continue;
				}

				int curDist = (screenResolution.y - previewSize.height)
						* (screenResolution.y - previewSize.height)
						+ (screenResolution.x - previewSize.width)
						* (screenResolution.x - previewSize.width);
				if (curDist < Dist) {
					Dist = curDist;
					bestWidth = previewSize.width;
					bestHeight = previewSize.height;
				}
				L.d(this, "suported size " + previewSize.width + " "
						+ previewSize.height);
			}
		}

		L.d(this, "best size " + bestWidth + " " + bestHeight);

		return new Point(bestWidth, bestHeight);
	}

	/**
	 * Returns the largest supported rate no greater than MAX_RATE, 0 if there is none, or -1 when
	 * the camera reports no list.
	 */
	private int getMaxPreviewFrameRate(Camera.Parameters parameters) {
		List<Integer> supportedPreviewFramerates = parameters
				.getSupportedPreviewFrameRates();
		int tempMax = 0;
		int finalMax = 0;
		if (supportedPreviewFramerates == null) {
			return -1;
		}

		for (Integer temp : supportedPreviewFramerates) {
			if (temp > tempMax && temp <= MAX_RATE) {
				tempMax = temp;
				finalMax = tempMax;
			}
		}
		return finalMax;
	}

	private final int MAX_RATE = 30;

	public boolean hasAutoFocus() {
		return false;
	}

	public boolean isInitialized() {
		return isInitialized;
	}

	public boolean isLock() {
		return isLocked;
	}

	public boolean isTakingPhoto() {
		return isTakingPhoto;
	}

	public float preview2CaptureHeightRate() {
		// Float division, so fractions are kept; for example 1080 / 1920 gives 0.5625.
		return (float) mPtScreenResolution.x / getPreviewWidthInPix();
	}

	public float preview2CaptureWidthRate() {
		return (float) mPtScreenResolution.y / getPreviewHeightInPix();
	}

	/**
	 * Parameters are read once and cached. This needs an open camera the first time.
	 */
	private int getPreviewHeightInPix() {
		if (mCameraPara == null) {
			mCameraPara = getCameraParas();
		}
		return mCameraPara.getPreviewSize().height;
	}

	private int getPreviewWidthInPix() {
		if (mCameraPara == null) {
			mCameraPara = getCameraParas();
		}
		return mCameraPara.getPreviewSize().width;
	}

	public void setHandler(Handler mHandler) {
		this.mainHandler = mHandler;
	}

	public void setLock(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public void startOCR() {
		// Ignored while a photo is in progress, so OCR cannot restart during a capture.
		if(isTakingPhoto){
			return;
		}
		if (mCamera != null) {
			mCamera.setPreviewCallback(mPreViewCallback);
		}
		isStartOCRCalled = true;
	}

	public void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;

			// Parameters are cached at the first preview start. Later changes to the camera are
			// not reflected in mCameraPara.
			if (mCameraPara == null) {
				mCameraPara = getCameraParas();
			}
		}
	}

	public void stopOCR() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
		}
		isStartOCRCalled = false;
	}

	public void takePhoto(final String fileName) {
		if (fileName == null || isTakingPhoto) {
			return;
		}
		DictStatistics.getInstance().increase(58);

		// The flags are set before the camera check. Without a camera, the manager stays in photo
		// mode until cameraRestart.
		isTakingPhoto = true;
		isPhotoTaken = false;
		picFileName = fileName;

		stopOCR();

		if (mCamera == null) {
			return;
		}

		isAutoFocusFinished = false;
		// The capture happens from the autofocus callback, after the focus completes.
		mCamera.autoFocus(mAutoFocusCallback);
	}

	private Camera.Parameters getCameraParas() {
		Camera.Parameters model = mCamera.getParameters();

		List<String> focusModes = model.getSupportedFocusModes();
		if (focusModes != null) {
			for (String str : focusModes) {
				L.d(this, "support focus mode : " + str);
			}
		}

		return model;
	}

	/**
	 * Chooses macro focus when the camera supports it. Otherwise it returns null, and the camera's
	 * current focus mode is kept.
	 */
	private String setFocusMode(Camera.Parameters model) {
		List<String> focusModes = model.getSupportedFocusModes();

		String targetFocusMode = null;
		if (focusModes != null) {
			for (String str : focusModes) {
				if (str.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
					targetFocusMode = Camera.Parameters.FOCUS_MODE_MACRO;
					break;
				}
			}
		}

		return targetFocusMode;
	}
}
