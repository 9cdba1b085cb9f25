/*
 * Runs a live camera word-recognition screen. Preview frames reach a main-thread Handler, which
 * wraps each image in an OCR job queued on UIOperateController, and operationFinish receives the
 * result. A recognized word found in the local dictionary is shown, looked up through
 * WebDictQueryServer and handed to the notes controller. Each finished lookup, repeated word or
 * unusable result posts START_OCR, so recognition repeats until the lock button sets
 * CameraManager's lock flag. The camera opens only once a preview surface exists, either in
 * onResume or in surfaceCreated, and onPause or surfaceDestroyed release it; usage counters go to
 * DictStatistics throughout.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.googlecode.leptonica.android.Pix;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictDemo;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.activitywithstack.ActivityWithStack;
import com.youdao.dict.common.ocr.CameraManager;
import com.youdao.dict.common.ocr.OCREngine;
import com.youdao.dict.common.ocr.OCRJobRunnable;
import com.youdao.dict.common.ocr.OCRResult;
import com.youdao.dict.common.pronoucer.WebWordPronouncer.WordPronouncerListener;
import com.youdao.dict.common.utils.RunTimeLogger;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.web.WebDictQueryServer.QueryEventHandler;
import com.youdao.dict.widget.CaptureLayout;
import com.youdao.dict.widget.OCRDictResultView;
import com.youdao.dict.widget.OCRResultView;
import com.youdao.dict.widget.OCRToastView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Serves both as the completion listener for OCR and OCR_INIT commands and as the SurfaceHolder
 * callback for the preview view.
 */
public class OCRFromCameraActivity extends ActivityWithStack implements
        UIOperateController.OperationFinishListener, Callback {
    /**
     * Message codes for mainHandler, which is handed to CameraManager and OCREngine; only GET_PIX,
     * START_OCR, PHOTO_TAKEN, GO_PHOTO_BLOCK and CAMERA_ERROR have a case, and any other code
     * falls to default.
     */
    public static final int GET_PICTURE = 100;
    public static final int GET_PIX = 101;
    public static final int START_OCR = 102;
    public static final int DRAW_SEL = 103;
    public static final int UPDATE_CAPTURE_LAYOUT = 104;
    public static final int PHOTO_TAKEN = 105;
    public static final int GO_PHOTO_BLOCK = 106;
    public static final int CAMERA_ERROR = 107;

    public static final String TAG = "Tesseract3OCRDemo";
    public static final String DATA_PATH = Environment
            .getExternalStorageDirectory().getPath() + "/tessdata/";

    /**
     * Created in runMainHandler, which onCreate calls before initControls, because initControls
     * passes it to CameraManager.
     */
    private Handler mainHandler;

    public static final String IMG_PATH = DATA_PATH + "out/";
    private Context mContext;
    /**
     * Decides in onResume whether the camera can open at once or must wait for surfaceCreated;
     * surfaceDestroyed clears it.
     */
    private boolean hasSurface = false;

    private WebDictQueryServer queryServer;
    /**
     * Last dictionary word recognized; it suppresses a repeat lookup of the same word and is the
     * input for the voice and web-query buttons.
     */
    String lastWord;
    OCRDictResultView resultView;
    /**
     * The application's own listener, saved in onCreate and restored in onPause; pronounceListener
     * replaces it in onResume so pronounce progress and errors appear in the OCR toast.
     */
    private WordPronouncerListener oldPronounceListener;
    private WordPronouncerListener pronounceListener;
    View firstUseTipView;

    /**
     * Holds the resume timestamp, then onPause overwrites it with the elapsed time: resumed at
     * 10000 ms and paused at 25000 ms gives 15000, reported under counter 40.
     */
    long appStartTime;

    OCRResultView ocrResultView;
    OCRToastView ocrToastView;
    CaptureLayout mainView;
    View wordControl;
    ImageView btnLock;
    ImageView btnAddToNote;
    ImageView btnVoice;
    ImageView btnQueryWeb;
    private DictNotesController notesController;
    private OCRDictEventHandler dictHandler;

    long lastAutoFocusTime;
    /**
     * Mirrors CameraManager's lock flag for statistics; operationFinish and updateBtnStatue read
     * CameraManager's flag instead.
     */
    boolean isLock = false;

    public static final String OCR_PHOTO_PATH = "/Youdao/Dict/";
    public static final String OCR_PHOTO_NAME = "ocrFile.jpg";
    public static final int OCR_PHOTO_MAX_FILE_SIZE = 800;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, OCRFromCameraActivity.class);
        context.startActivity(intent);
    }

    /**
     * Binds views and wires button listeners; CameraManager.Initialize and runMainHandler must
     * already have run, since this calls CameraManager.get() and hands it mainHandler.
     */
    private void initControls() {
        mainView = (CaptureLayout) this.findViewById(R.id.ocr_capturelayout_view);
        resultView = (OCRDictResultView) this.findViewById(R.id.result_view);
        resultView.setFont(this.getAssets());
        ocrResultView = (OCRResultView) this.findViewById(R.id.ocr_result_view);
        if (ocrResultView != null)
            ocrResultView.clearWord();
        wordControl = this.findViewById(R.id.ocr_word_control);
        btnLock = (ImageView) this.findViewById(R.id.ocr_lock);
        btnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locking freezes the current word because operationFinish ignores OCR results
                // while CameraManager is locked; unlocking sends START_OCR at once to restart
                // recognition.
                if (!isLock) {
                    isLock = true;
                    CameraManager.get().setLock(true);
                    showToast(R.string.ocr_lock_note);
                    DictStatistics.getInstance().increase(42);
                } else {
                    isLock = false;
                    CameraManager.get().setLock(false);
                    startNextOCR(0);
                    showToast(R.string.ocr_unlock_note);
                    DictStatistics.getInstance().increase(41);
                }

                // Refreshes the lock icon from CameraManager's flag, which changed above.
                updateBtnStatue(R.id.ocr_lock, true);

            }
        });
        CameraManager.get().setHandler(mainHandler);

        btnAddToNote = (ImageView) this.findViewById(R.id.ocr_add_to_note);
        // The word buttons stay disabled until operationFinish has a dictionary word and enables
        // them.
        btnAddToNote.setEnabled(false);
        btnAddToNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Adds only when a word is set, not yet noted and present in the local dictionary;
                // if it is already in notes the tap removes it instead, and otherwise only the
                // icon is refreshed.
                if (notesController.hasWord() && !notesController.inNotes()
                        && notesController.inLocalDict()) {
                    notesController.addToNote();
                    showToast(R.string.ocr_add_to_note_success);
                } else if (notesController.inNotes()) {
                    notesController.removeFromNote();
                    showToast(R.string.ocr_del_note_sucess);
                }
                updateBtnStatue(R.id.ocr_add_to_note, true);

            }
        });

        btnVoice = (ImageView) this.findViewById(R.id.ocr_voice);
        btnVoice.setEnabled(false);
        btnVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(lastWord)) {

                    String word = lastWord;

                    // word starts as lastWord, so if UTF-8 encoding throws, the unencoded word is
                    // pronounced.
                    try {
                        word = URLEncoder.encode(lastWord, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    DictApplication.getInstance().pronounceWord(word);
                }
            }
        });

        btnQueryWeb = (ImageView) this.findViewById(R.id.ocr_query_web);
        btnQueryWeb.setEnabled(false);
        btnQueryWeb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(lastWord)) {
                    queryWordInWeb(lastWord);
                    // Counter 43 records a web query made while unlocked and 45 one made while
                    // locked.
                    if (!isLock)
                        DictStatistics.getInstance().increase(43);
                    else
                        DictStatistics.getInstance()
                                .increase(45);
                }
            }
        });

        findViewById(R.id.ocr_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every capture is given the same fixed path from getOCRPhotoFileName.
                CameraManager.get().takePhoto(getOCRPhotoFileName());
            }
        });
        ocrToastView = (OCRToastView) this.findViewById(R.id.ocr_toast_view);

        firstUseTipView = this.findViewById(R.id.first_use_tip);
        firstUseTipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTip();
            }
        });

    }

    /**
     * Stops the preview before handing the word to DictDemo via the QUERY_WEB action and the
     * "query" extra.
     */
    private void queryWordInWeb(String word) {
        CameraManager.get().StopPreview();
        Intent intent = new Intent(this, DictDemo.class);
        intent.setAction("com.youdao.intent.action.QUERY_WEB");
        intent.putExtra("query", word);
        this.startActivity(intent);
    }

    /**
     * Acts only while the tip is visible, so the calls from each successful recognition do nothing
     * after the first; dismissing it also requests autofocus and fades it out over one second.
     */
    private void closeTip() {
        if (firstUseTipView.getVisibility() == View.VISIBLE) {
            CameraManager.get().RequestAutoFocus();
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(1000);
            firstUseTipView.startAnimation(animation);
            firstUseTipView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.setContentView(R.layout.ocr);
        CameraManager.Initialize(this);

        // The engine is initialized on the controller's queue only when not yet done; the
        // initialized flag is set in operationFinish when the OCR_INIT command completes.
        boolean needInit = !OCREngine.getInstance().isOCREngineInitialed();
        if (needInit) {
            addCommand(UIOperateController.OCR_INIT, new UIOperateController.DictRunnable() {

                @Override
                public void run() {
                    OCREngine.getInstance().initOCREngine();
                }
            });
        }
        addEventListener();
        runMainHandler();
        initControls();
        // Starts without a surface so the first onResume registers this activity as the surface
        // callback.
        hasSurface = false;
        queryServer = new WebDictQueryServer(this);
        queryServer.start();

        notesController = new DictNotesController(this, queryServer);
        // The notes user comes from the "preUser" entry of the "DictNotesListPRE" preferences and
        // is null when none is stored.
        SharedPreferences sharedPrefs = getSharedPreferences("DictNotesListPRE",
                Context.MODE_PRIVATE);
        notesController.setLoginUser(sharedPrefs.getString("preUser", null));

        dictHandler = new OCRDictEventHandler();
        // Starts unlocked, matching isLock's initial false.
        CameraManager.get().setLock(false);

        oldPronounceListener = DictApplication.getInstance().getPronounceListener();

        pronounceListener = new WordPronouncerListener() {

            @Override
            public void onDownloadFileStart(int fileSize) {
                showToast(R.string.loading_speech);
            }

            @Override
            public void onPronounceError(Exception e) {
                showToast(R.string.load_speech_failed_short);
            }

            @Override
            public void onPronounceOfflineDictFile(int messageId) {
                showToast(messageId);
            }
        };

        mContext = this;

        // Paired with popActivity in onDestroy.
        DictApplication.getInstance().pushActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Unregisters both command listeners and interrupts the query thread before the activity
        // goes away.
        DictApplication.getInstance().popActivity(this);

        removeEventListener();
        queryServer.interrupt();
        queryServer = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, repeat count zero, finishes; held-key repeats go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Exit counter 56 if the screen was locked at exit, 44 otherwise.
        if (isLock) {
            DictStatistics.getInstance().increase(56);
        } else {
            DictStatistics.getInstance().increase(44);
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera, restores the application's pronounce listener and reports the
        // session time measured from onResume.
        this.StopCamera();
        DictApplication.getInstance().setPronounceListener(oldPronounceListener);
        CameraManager.get().cancleAutoFocus();
        appStartTime = System.currentTimeMillis() - appStartTime;
        DictStatistics.getInstance().increase(40,
                (int) appStartTime);
        DictStatistics.getInstance().increase(39);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView SurfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = SurfaceView.getHolder();

        // With a live surface the camera opens now; otherwise surfaceCreated opens it once the
        // surface exists.
        if (hasSurface) {
            InitCamera(mContext, surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        if (ocrToastView != null)
            ocrToastView.clearBackground();
        if (mainView != null)
            mainView.setIsShow(true);
        DictApplication.getInstance().setPronounceListener(pronounceListener);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        appStartTime = System.currentTimeMillis();
        DictStatistics.getInstance().increase(38);

        // Switches the runtime logger into camera mode for this screen.
        RunTimeLogger.getRunTimeLogger().setLogMode(RunTimeLogger.LOG_MODE.MODE_CAMERA);
    }

    /**
     * Handles finished UIOperateController commands; while a photo is being taken, every result is
     * dropped and no next OCR is started here.
     */
    @Override
    public void operationFinish(int command, Object result) {

        if (CameraManager.get().isTakingPhoto()) {
            return;
        }

        // OCR results are ignored while locked, which keeps the displayed word and stops the loop.
        if (command == UIOperateController.OCR && !CameraManager.get().isLock()) {
            OCRResult ocrResult = (OCRResult) result;
            if (ocrResult != null
                    && ocrResult.getResultType() == OCRResult.RESULT_TYPE.SUCESS
                    && !TextUtils.isEmpty(ocrResult.getResult())) {
                closeTip();
                if (ocrResult.isInLocalDict()) {
                    CameraManager.get().getAutoFocusController().clearCount();
                    // 进行查询
                    if (!TextUtils.isEmpty(lastWord) && lastWord.equals(ocrResult.getResult())) {
                        startNextOCR(0);
                    } else {
                        lastWord = ocrResult.getResult();
                        ocrResultView.setWord(ocrResult.getResult());
                        CameraManager.get().PlaySoundOnFocus();
                        queryServer.asyncQueryLocalDict(lastWord, dictHandler);
                        notesController.setWordToNote(lastWord);
                    }
                    updateBtnStatue(R.id.ocr_add_to_note, true);
                    updateBtnStatue(R.id.ocr_voice, true);
                    updateBtnStatue(R.id.ocr_query_web, true);
                    return;
                }
            }

            // For failed, empty or non-dictionary results the next OCR starts at once, unless the
            // autofocus controller reports that a focus request is needed, in which case nothing
            // is sent here.
            if (!CameraManager.get().getAutoFocusController().needCallRequestAutoFocus()) {
                startNextOCR(0);
            }
        } else if (command == UIOperateController.OCR_INIT) {
            // Marks the engine ready so later onCreate calls skip queuing OCR_INIT.
            OCREngine.getInstance().setOCREngineInitialed(true);
        }
    }

    private void addEventListener() {
        UIOperateController.getInstance()
                .registerListener(UIOperateController.OCR, this);
        UIOperateController.getInstance().registerListener(UIOperateController.OCR_INIT, this);

    }

    private void removeEventListener() {
        // Listeners are removed by command code alone.
        UIOperateController.getInstance().unRegisterListener(UIOperateController.OCR);
        UIOperateController.getInstance().unRegisterListener(UIOperateController.OCR_INIT);

    }

    private void addCommand(int command, UIOperateController.DictRunnable runnable) {
        UIOperateController.getInstance().addCommand(command, runnable);
    }

    private void showTip() {
        firstUseTipView.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(1000);
        firstUseTipView.startAnimation(animation);
    }

    private void showToast(int id) {
        ocrToastView.setMessage(Util.getString(id));
        ocrToastView.showToast();
    }

    private void showBackgroundAndToast(Bitmap background, int id) {
        ocrToastView.setBackground(background);
        ocrToastView.setMessage(Util.getString(id));
        ocrToastView.showToast();
    }

    private void showToast(String message) {
        ocrToastView.setMessage(message);
        ocrToastView.showToast();
    }

    /**
     * Receives asynchronous dictionary query events; only command 1 is handled, where the result
     * is cast to a local dictionary entity, its translations shown and the next OCR started.
     */
    private class OCRDictEventHandler implements QueryEventHandler {

        @Override
        public void beforeLoading(int command) {
        }

        @Override
        public void endLoading(int command) {
        }

        @Override
        public void gotRenderEvent(int command, Object result) {
            switch (command) {
                case 1: {
                    YDDict.YDLocalDictEntity entity = (YDDict.YDLocalDictEntity) result;
                    resultView.setResult(entity.translations);
                    startNextOCR(0);
                    break;
                }

                default:
                    return;

            }
        }

    }

    private void runMainHandler() {
        // Created without a Looper, so it binds to the thread running onCreate, the main thread,
        // and every case below runs on the UI thread.
        mainHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Wraps the captured Pix in an OCRJobRunnable queued as an OCR command; its
                    // result comes back through operationFinish.
                    case GET_PIX:
                        Pix pix = (Pix) msg.obj;
                        OCRJobRunnable runnable = new OCRJobRunnable(queryServer);
                        runnable.setPara(pix);
                        addCommand(UIOperateController.OCR, runnable);
                        break;
                    case START_OCR:
                        CameraManager.get().startOCR();
                        break;
                    // Shows the "taking photo" toast over the captured frame when one is supplied,
                    // otherwise on the plain toast.
                    case PHOTO_TAKEN: {
                        Bitmap background = (Bitmap) msg.obj;
                        if (background != null) {
                            showBackgroundAndToast(background, R.string.taking_photo);
                        } else {
                            showToast(R.string.taking_photo);
                        }
                        break;
                    }
                    // Opens OCRPhotoBlockActivity on the photo file whose name arrives in msg.obj.
                    case GO_PHOTO_BLOCK: {
                        String fileName = (String) msg.obj;
                        OCRPhotoBlockActivity.startActivity(mContext, null, fileName);
                        break;
                    }
                    case CAMERA_ERROR: {
                        OCRFromCameraActivity.this.finish();
                        break;
                    }

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // OCREngine posts to the same handler as CameraManager.
        OCREngine.getInstance().setMainHandler(mainHandler);
    }

    /**
     * Zero sends START_OCR immediately; any other value posts CallOCRRunnable after that many
     * milliseconds, and every call shown passes 0.
     */
    private void startNextOCR(int time) {
        if (time == 0)
            mainHandler.sendEmptyMessage(START_OCR);
        else
            mainHandler.postDelayed(new CallOCRRunnable(), time);
    }

    private class CallOCRRunnable implements Runnable {

        @Override
        public void run() {
            mainHandler.sendEmptyMessage(START_OCR);

        }
    }

    /**
     * Icons follow CameraManager's lock flag and the notes controller's state rather than
     * isEnabled, which only sets the enabled state; unknown ids or a missing view change nothing.
     */
    private void updateBtnStatue(int type, boolean isEnabled) {
        ImageView img = (ImageView) findViewById(type);
        
        if(img == null)
            return;
        
        switch (type) {
            case R.id.ocr_lock:
                if (CameraManager.get().isLock()) {
                    img.setBackgroundResource(R.drawable.ocr_btn_unlock);
                    img.setEnabled(isEnabled);
                } else {
                    img.setBackgroundResource(R.drawable.ocr_btn_lock);
                    img.setEnabled(isEnabled);
                }
                break;

            case R.id.ocr_add_to_note:
                if (notesController.inNotes()) {
                    img.setBackgroundResource(R.drawable.ocr_btn_del_note);
                    img.setEnabled(isEnabled);
                } else {
                    img.setBackgroundResource(R.drawable.ocr_btn_add_to_note);
                    img.setEnabled(isEnabled);
                }
                break;

            case R.id.ocr_voice:
            case R.id.ocr_query_web:
                img.setEnabled(isEnabled);
                break;

            default:
                break;
        }
    }

    /**
     * Records the surface holder with CameraManager, then opens the camera through the
     * single-argument overload.
     */
    private void InitCamera(Context context, SurfaceHolder surfaceHolder) {
        if (CameraManager.get() == null) {
            return;
        }

        this.SetCameraSurfaceHolder(surfaceHolder);

        InitCamera(context);
    }

    private void InitCamera(Context context) {
        if (CameraManager.get() == null) {
            return;
        }

        // Any failure, whether OpenDriver returning false or an exception while restarting,
        // previewing or focusing, shows a long toast and closes the screen.
        if (CameraManager.get().OpenDriver(context)) {
            try {
                CameraManager.get().cameraRestart();
                CameraManager.get().startPreview();
                DictStatistics.getInstance().increase(41);
                // The usage tip appears only on the first OCR session, as tracked under
                // "is_first_ocr".
                if (DictApplication.isFirstTime("is_first_ocr", this)) {
                    showTip();
                }
                CameraManager.get().RequestAutoFocus();
            } catch (Exception e) {
                Toast.makeText(this, R.string.camera_failed, Toast.LENGTH_LONG).show();
                this.finish();
            }
        } else {
            Toast.makeText(this, R.string.camera_failed, Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    /**
     * Autofocus is cancelled and the preview stopped before the driver closes; onPause and
     * surfaceDestroyed both call this.
     */
    private void StopCamera() {
        CameraManager.get().cancleAutoFocus();
        CameraManager.get().StopPreview();
        CameraManager.get().CloseDriver();
    }

    private void SetCameraSurfaceHolder(SurfaceHolder holder) {
        if (holder == null || CameraManager.get() == null) {
            return;
        }

        CameraManager.get().SetSurfaceHolder(holder);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps the camera from being opened twice for the same surface.
        if (!hasSurface) {
            hasSurface = true;
            SetCameraSurfaceHolder(holder);

            InitCamera(mContext);
        }

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the flag so the next onResume waits for a new surface before opening the camera.
        hasSurface = false;

        StopCamera();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Returns null when the photo folder does not exist and cannot be created; callers must handle
     * that instead of getting a path.
     */
    private String getOCRPhotoFileName() {
        // Joins the storage root with "/Youdao/Dict/" and "ocrFile.jpg"; mkdirs also creates any
        // missing parent folders.
        String existedPhotoPath = Environment.getExternalStorageDirectory() + OCR_PHOTO_PATH;
        File file = new File(existedPhotoPath);
        if (file.exists() || file.mkdirs()) {
            return existedPhotoPath + OCR_PHOTO_NAME;
        } else {
            return null;
        }
    }
}
