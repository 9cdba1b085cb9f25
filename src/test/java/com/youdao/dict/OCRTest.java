/*
 * Drives the text-recognition screens under Robolectric using generated images of printed words.
 * printed renders each image. Each test starts the app through DictTabTest.startApp and then takes
 * one of three routes. The first saves PNGs into the data2 folder for the picture screen. The
 * second pushes a hand-built preview frame through the shadow camera. The third hands a rotated
 * JPEG to HostShadows.HostCamera before taking a photo. The camera tests must first wait for
 * OCREngine to initialise, call surfaceCreated, and fire a successful autofocus; only then is the
 * private mCamera read and a frame or photo delivered.
 */
package com.youdao.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.youdao.dict.activity.MainDictActivity;
import com.youdao.dict.activity.OCRFromCameraActivity;
import com.youdao.dict.activity.OCRFromPictureActivity;
import com.youdao.dict.activity.OCRPhotoBlockActivity;
import com.youdao.dict.common.ocr.CameraManager;
import com.youdao.dict.common.ocr.OCREngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import dictserver.HostShadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Native graphics mode makes Canvas really draw pixels, so the rendered words have readable shapes
 * for recognition.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OCRTest {

    /** A printed word, black on white. */
    static Bitmap printed(String word, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // Text size is 60% of the height and the baseline sits at 72%, centred by measured width;
        // for 400x80 that is 48-pixel text on a baseline at y=57.6, leaving room below for
        // descenders.
        paint.setTextSize(height * 0.6f);
        canvas.drawText(word, (width - paint.measureText(word)) / 2, height * 0.72f, paint);
        return bitmap;
    }

    @Test
    public void thePictureScreenShowsTheTextOfAPictureInItsFolder() throws Exception {
        DictTabTest.startApp();
        // The pictures go under DictSetting.ROOT_DIR + "data2/"; mkdirs lets the first run create
        // the folder.
        File folder = new File(DictSetting.ROOT_DIR + "data2/");
        folder.mkdirs();
        for (String word : new String[] {"house", "cloud"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, word + ".png"))) {
                printed(word, 400, 80).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        OCRFromPictureActivity screen = Robolectric.buildActivity(OCRFromPictureActivity.class).setup().get();
        // Three clicks step through the two files and back to the first, so the third click checks
        // that the screen wraps around after the last file.
        for (int i : new int[] {0, 1, 0}) {
            screen.findViewById(R.id.ocr_next_file).performClick();
            // The expected word comes from folder.list() at the same index with its four-character
            // extension cut, e.g. "cloud.png" gives "cloud", so the checks follow whatever order
            // the directory listing returns.
            String shown = folder.list()[i];
            assertEquals(shown.substring(0, shown.length() - 4),
                    ((TextView) screen.findViewById(R.id.ocr_result)).getText().toString());
        }
        // A test run reads every picture and passes over a file that is not one.
        new File(folder, "notes.txt").createNewFile();
        // A fresh activity is built after notes.txt exists so the run sees both pictures and the
        // text file.
        OCRFromPictureActivity run = Robolectric.buildActivity(OCRFromPictureActivity.class).setup().get();
        run.findViewById(R.id.ocr_run_test).performClick();
        // The run button is only awaited until it is enabled again; the test passes if the run
        // over all files finishes.
        DictTabTest.waitFor(() -> run.findViewById(R.id.ocr_run_test).isEnabled());
    }

    @Test
    public void aCameraFrameHoldingAWordShowsItsDefinitionAndTheButtonsWork() throws Exception {
        MainDictActivity tab = (MainDictActivity) DictTabTest.startApp().getCurrentActivity();
        // Under Robolectric the click only records the started intent, so it is fetched and the
        // camera activity is built from it by hand.
        tab.findViewById(R.id.dict_btn_ocr).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OCRFromCameraActivity camera = Robolectric.buildActivity(OCRFromCameraActivity.class, open).setup().get();
        DictTabTest.waitFor(() -> OCREngine.getInstance().isOCREngineInitialed());
        SurfaceView preview = (SurfaceView) camera.findViewById(R.id.preview_view);
        // surfaceCreated is called directly with the preview's holder so CameraManager has a
        // camera before its private mCamera field is read.
        camera.surfaceCreated(preview.getHolder());
        Camera device = ReflectionHelpers.getField(CameraManager.get(), "mCamera");
        // A successful autofocus is reported before the frame is delivered.
        shadowOf(device).invokeAutoFocusCallback(true, device);

        Camera.Size size = device.getParameters().getPreviewSize();
        Rect strip = CameraManager.get().GetPreviewFrameRect();
        // Width and height are swapped because the word is written into the strip turned on its
        // side.
        Bitmap word = printed("dictionary", strip.height(), strip.width());
        // The frame uses the YUV 4:2:0 size: a full width*height luma plane followed by half as
        // many chroma bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        // Luma 255 makes the frame white and chroma 128 keeps it colourless.
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        for (int x = 0; x < word.getWidth(); x++) {
            for (int y = 0; y < word.getHeight(); y++) {
                // Bitmap column x goes to strip row top+height-1-x and bitmap row y to strip
                // column left+y; with top 100 and height 50, x=0 lands on row 149 and x=49 on row
                // 100. The low byte of a grey pixel serves as its luma.
                frame[(strip.top + strip.height() - 1 - x) * size.width + strip.left + y] = (byte) (word.getPixel(x, y) & 0xff);
            }
        }
        shadowOf(device).invokePreviewCallback(frame);
        // The result view's private trans list is awaited because the definition arrives after the
        // word is recognised.
        DictTabTest.waitFor(() -> ReflectionHelpers.getField(camera.findViewById(R.id.result_view), "trans") != null);
        assertEquals("dictionary", ReflectionHelpers.getField(camera.findViewById(R.id.ocr_result_view), "word"));
        assertTrue(((List<?>) ReflectionHelpers.getField(camera.findViewById(R.id.result_view), "trans")).size() > 0);

        camera.findViewById(R.id.ocr_lock).performClick();
        assertTrue(CameraManager.get().isLock());
        camera.findViewById(R.id.ocr_add_to_note).performClick();
        // Adding to the notebook is confirmed by the button switching to the delete-note drawable.
        DictTabTest.waitFor(() -> shadowOf(camera.findViewById(R.id.ocr_add_to_note).getBackground())
                .getCreatedFromResId() == R.drawable.ocr_btn_del_note);
        String before = OnlineLookupTest.serverRequests();
        camera.findViewById(R.id.ocr_voice).performClick();
        // The voice button must send one more server request carrying audio=dictionary than
        // existed before the click.
        DictTabTest.waitFor(() -> OnlineLookupTest.count(OnlineLookupTest.serverRequests(), "audio=dictionary")
                > OnlineLookupTest.count(before, "audio=dictionary"));
        camera.findViewById(R.id.ocr_query_web).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DictDemo.QUERY_WEB, web.getAction());
        assertEquals("dictionary", web.getStringExtra("query"));
    }

    @Test
    public void aPhotoShowsItsTextBlocksAndTouchingOneShowsItsDefinition() throws Exception {
        MainDictActivity tab = (MainDictActivity) DictTabTest.startApp().getCurrentActivity();
        OCRFromCameraActivity camera = Robolectric.buildActivity(OCRFromCameraActivity.class).setup().get();
        DictTabTest.waitFor(() -> OCREngine.getInstance().isOCREngineInitialed());
        camera.surfaceCreated(((SurfaceView) camera.findViewById(R.id.preview_view)).getHolder());
        Camera device = ReflectionHelpers.getField(CameraManager.get(), "mCamera");
        shadowOf(device).invokeAutoFocusCallback(true, device);

        Bitmap page = printed("bread", 470, 320);
        Matrix turn = new Matrix();
        // Rotating by -90 turns the 470x320 page into a 320x470 portrait JPEG.
        turn.postRotate(-90);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(page, 0, 0, 470, 320, turn, true).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        HostShadows.HostCamera.view = jpeg.toByteArray();
        camera.findViewById(R.id.ocr_take_photo).performClick();
        shadowOf(device).invokeAutoFocusCallback(true, device);
        // Five seconds of main-looper time let the photo callback run and start the block screen.
        shadowOf(Looper.getMainLooper()).idleFor(5, java.util.concurrent.TimeUnit.SECONDS);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OCRPhotoBlockActivity photo = Robolectric.buildActivity(OCRPhotoBlockActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The block screen's private pixa holds the text blocks found in the photo.
        com.googlecode.leptonica.android.Pixa blocks = ReflectionHelpers.getField(photo, "pixa");
        assertTrue(blocks.size() > 0);
        int[] box = blocks.getBox(0).getGeometry();
        // Geometry is x, y, width, height, so a box at 10,20 of size 100x40 is tapped at its
        // centre, 60,40.
        float x = box[0] + box[2] / 2f, y = box[1] + box[3] / 2f;
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart form a tap on that block.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        View result = photo.findViewById(R.id.photo_block_result);
        assertEquals("bread", ReflectionHelpers.getField(result, "word"));
        assertTrue(((String) ReflectionHelpers.getField(result, "interp")).contains("\u9762\u5305"));
    }
}
