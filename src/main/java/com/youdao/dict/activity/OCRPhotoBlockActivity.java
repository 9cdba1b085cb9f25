/*
 * Shows a photo split into text blocks and, when the user taps a block, recognises the word in it
 * and shows its local dictionary definition, with buttons to add it to notes, pronounce it or look
 * it up online. startActivity puts the bitmap and an optional file name in static fields before
 * launching, and onCreate reads them. A runnable posted from onCreate writes the bitmap to a JPEG
 * if no file was given, reads it as a Pix and asks the OCR engine for the block list pixa, which
 * the touch handling then searches. dispatchTouchEvent highlights the block under the finger while
 * pressed or moving and recognises it on release; the word kept in lastWord drives the three word
 * buttons.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.Pixa;
import com.googlecode.leptonica.android.ReadFile;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictDemo;
import com.youdao.dict.R;
import com.youdao.dict.activitywithstack.ActivityWithStack;
import com.youdao.dict.common.ocr.OCREngine;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.dict.parser.DictWordStemmer;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.widget.OCRBlockResultView;
import com.youdao.dict.widget.OCRPhotoBlockView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OCRPhotoBlockActivity extends ActivityWithStack {

	private OCRBlockResultView resultView = null;
	/**
	 * Static so startActivity can hand the bitmap over before an instance exists; it stays set
	 * after the activity closes.
	 */
	private static Bitmap bm = null;
	private static Pix pix = null;
	/**
	 * Null or empty tells the posted runnable to write bm to a JPEG file first.
	 */
	private static String picFileName = null;
	private View photoAgainView = null;
	private View ClickToOCRView = null;
	/**
	 * Null until the posted runnable runs, so until then findRect returns null and no tap is
	 * recognised.
	 */
	private Pixa pixa = null;
	private Handler handler = null;
	private Runnable runnable = null;
	private OCRPhotoBlockView blockView = null;
	private WebDictQueryServer queryServer = null;
	private DictNotesController notesController = null;
	ImageView btnTakePic = null;
	ImageView btnAddToNote = null;
	ImageView btnVoice = null;
	ImageView btnQueryWeb = null;
	/**
	 * Null after closeResult; the voice and web buttons do nothing while it is empty.
	 */
	String lastWord = null;

	/**
	 * Returns the first block whose box contains the point, edges included, turning
	 * left/top/width/height into a Rect; geometry {10, 20, 30, 40} matches x 10 to 40 and y 20 to
	 * 60 and gives Rect(10, 20, 40, 60).
	 */
	private Rect findRect(float x, float y) {
		if (pixa == null) {
			return null;
		}
		for (int i = 0; i < pixa.size(); i++) {
			Box box = pixa.getBox(i);
			if (box == null) {
				continue;
			}
			int[] ints = box.getGeometry();
			if (x >= ints[0] && y >= ints[1] && (x <= ints[0] + ints[2])
					&& (y <= ints[1] + ints[3])) {
				Rect rect = new Rect();
				rect.set(ints[0], ints[1], ints[0] + ints[2], ints[1] + ints[3]);
				return rect;
			}
		}
		return null;
	}

	/**
	 * Hides both tips together and fades them out over one second; does nothing when both are
	 * already hidden.
	 */
	private void hidePhotoAgainTip() {
		if (photoAgainView.getVisibility() == View.VISIBLE
				|| ClickToOCRView.getVisibility() == View.VISIBLE) {
			photoAgainView.setVisibility(View.INVISIBLE);
			ClickToOCRView.setVisibility(View.INVISIBLE);
			AlphaAnimation aAlpha = new AlphaAnimation(1.0f, 0.0f);
			aAlpha.setDuration(1000);
			photoAgainView.startAnimation(aAlpha);
			ClickToOCRView.startAnimation(aAlpha);
		}
	}

	/**
	 * Also disables the three word buttons; updateBtnStatue refreshes the note icon from the notes
	 * controller as it does so.
	 */
	private void closeResult() {
		if (resultView != null) {
			resultView.hideResult();
		}
		if (blockView != null) {
			blockView.clearHighLightRect();
		}
		lastWord = null;

		updateBtnStatue(R.id.photo_block_add_to_note, false);
		updateBtnStatue(R.id.photo_block_voice, false);
		updateBtnStatue(R.id.photo_block_query_web, false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Child views get each touch first; only touches they leave unhandled reach the block
		// logic.
		boolean result = super.dispatchTouchEvent(event);
		if (result == true) {
			return result;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();
			result = true;

			// A press inside the shown result card leaves it open.
			if (resultView != null && resultView.isShowing()
					&& resultView.getCoverRect().contains((int) x, (int) y)) {
				return true;
			}
			// Closing happens before the close-area check, so a press on the close area dismisses
			// the result without highlighting a block.
			closeResult();
			if (resultView.getCloseRect().contains((int) x, (int) y)) {
				return true;
			}

			// The highlight follows the finger; a point outside every block passes null.
			Rect r = findRect(x, y);
			if (blockView != null) {
				blockView.setHighLightRect(r);
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			result = true;
			// A press that began inside the card left it showing, so its release starts no
			// recognition.
			if (resultView != null && resultView.isShowing()) {
				return true;
			}
			if (resultView.getCloseRect().contains((int) x, (int) y)) {
				return true;
			}
			resultView.clearRect();
			Rect r = findRect(x, y);
			if (r != null) {
				DictStatistics.getInstance().increase(59);
				// Times the block OCR call to decide on a retry.
				long current = System.currentTimeMillis();
				String word = OCREngine.getInstance().doOCRBlock(r);
				current = System.currentTimeMillis() - current;
				// A quick failure gets one more try on the whole bitmap.
				if (word == null && current < 2000) {
					try {
						word = OCREngine.getInstance().doOCRBlockAgain(bm, r);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The engine is reset to the block photo's Pix after the retry, even if the
					// retry threw.
					OCREngine.getInstance().resetPix(pix);
				}
				String interp = null;
				// On failure the failure text is shown as the word, interp stays null, and the
				// buttons keep the disabled state closeResult set.
				if (TextUtils.isEmpty(word)) {
					DictStatistics.getInstance().increase(60);
					word = getString(R.string.ocr_fail);
				} else {
					// Fall back to the stem, or the stem plus "e", when the word itself is not in the local dictionary.
					if (queryServer != null && !queryServer.inLocalDict(word)) {
						DictWordStemmer stem = new DictWordStemmer(new String(
								word));
						// The stem is used only if it differs from the word and is itself in the
						// local dictionary.
						if (!stem.toString().equals(word)
								&& queryServer.inLocalDict(stem.toString())) {
							word = stem.toString();
						} else if (stem.hasDup()
								&& queryServer.inLocalDict(stem.toString() + "e")) {
							word = stem.toString() + "e";
						}
					}
					lastWord = word;
					// The notes controller must hold the word before updateBtnStatue asks it
					// whether the word is in notes to pick the icon.
					notesController.setWordToNote(lastWord);
					hidePhotoAgainTip();
					// Adding to notes is allowed only for words found in the local dictionary;
					// voice and web lookup are enabled for any recognised word.
					if (queryServer != null && queryServer.inLocalDict(lastWord)) {
						updateBtnStatue(R.id.photo_block_add_to_note, true);
					} else {
						updateBtnStatue(R.id.photo_block_add_to_note, false);
					}
					updateBtnStatue(R.id.photo_block_voice, true);
					updateBtnStatue(R.id.photo_block_query_web, true);
					if (queryServer != null) {
						interp = queryServer.queryLocalDictRawDefinition(word);
					}
					if (TextUtils.isEmpty(interp)) {
						DictStatistics.getInstance().increase(61);
						interp = getResources().getString(R.string.no_interp);
					}
				}
				resultView.displayResult(word, interp, r);
			}
		}
		return result;
	}

	@Override
	public void onCreate(Bundle icicle) {
		// Without a bitmap from startActivity the activity finishes right after super.onCreate.
		if (bm == null) {
			// super.onCreate is still called, as the platform requires, before finishing.
			super.onCreate(icicle);
			finish();
			return;
		}
		super.onCreate(icicle);
		// Must come before setContentView, which the platform enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photo_block);
		resultView = (OCRBlockResultView) findViewById(R.id.photo_block_result);
		resultView.setScreen(bm.getWidth(), bm.getHeight());
		resultView.setFont(getAssets());
		blockView = (OCRPhotoBlockView) findViewById(R.id.photo_block);
		blockView.setScreen(bm.getWidth(), bm.getHeight());
		blockView.setImage(bm);
		photoAgainView = findViewById(R.id.photo_again_tip);
		ClickToOCRView = findViewById(R.id.click_to_ocr_tip);
		// The two tips are shown only on the first visit to this screen.
		if (!DictApplication.isFirstTime("first_into_photo_block", this)) {
			photoAgainView.setVisibility(View.INVISIBLE);
			ClickToOCRView.setVisibility(View.INVISIBLE);
		}
		queryServer = new WebDictQueryServer(this);
		queryServer.start();
		notesController = new DictNotesController(this, queryServer);
		// The notes controller uses the user name stored by the notes list screen, or null if none
		// is stored.
		SharedPreferences sharedPre = getSharedPreferences("DictNotesListPRE",
				Context.MODE_PRIVATE);
		String preUser = sharedPre.getString("preUser", null);
		notesController.setLoginUser(preUser);
		initButton();
		handler = new Handler();
		// Runs on the main thread after onCreate returns; it initialises the engine if needed and
		// does the block detection.
		runnable = new Runnable() {

			@Override
			public void run() {
				if (!OCREngine.getInstance().isOCREngineInitialed()) {
					OCREngine.getInstance().initOCREngine();
				}
				if (TextUtils.isEmpty(picFileName)) {
					// If the write fails, picFileName is cleared, a toast is shown and pixa stays
					// null, so no block can be tapped.
					picFileName = Environment.getExternalStorageDirectory()
							+ "/Youdao/Dict/ocrFile.jpg";
					try {
						FileOutputStream out;
						out = new FileOutputStream(picFileName);
						bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
						picFileName = null;
						showToast(R.string.photo_block_failed);
						return;
					}
				}
				blockView.setImage(bm);
				pix = ReadFile.readFile(new File(picFileName));
				pixa = OCREngine.getInstance().getBlock(pix);
				blockView.setPixa(pixa);
				blockView.postInvalidate();
				// No blocks found: the photo still shows, but every tap finds nothing.
				if (pixa.size() <= 0) {
					showToast(R.string.photo_block_failed);
				}
				// Drops any further pending posts of this runnable.
				handler.removeCallbacks(runnable);
			}
		};
		handler.post(runnable);
		DictApplication.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The null check is needed because onCreate returns before creating the server when no
		// bitmap was set.
		if (queryServer != null) {
			queryServer.interrupt();
			queryServer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes the volume keys control the music stream used when pronouncing a word.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		DictStatistics.getInstance().increase(57);
	}

	/**
	 * Returns without launching if both arguments are missing or the file cannot be opened. If the
	 * file opens but decodeStream returns null, the activity still starts and onCreate finishes it
	 * because bm is null. With a bitmap and no file name, the posted runnable writes the bitmap to
	 * a file itself.
	 */
	public static void startActivity(Context context, Bitmap bmNew,
			String fileName) {
		if (bmNew == null && TextUtils.isEmpty(fileName)) {
			return;
		}
		bm = bmNew;
		picFileName = fileName;
		if (bm == null) {
			try {
				InputStream is = new FileInputStream(picFileName);
				bm = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		context.startActivity(new Intent(context, OCRPhotoBlockActivity.class));
	}

	private void initButton() {
		btnAddToNote = (ImageView) findViewById(R.id.photo_block_add_to_note);
		btnAddToNote.setEnabled(false);

		btnAddToNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the word: adds it when it is not yet in notes and is in the local
				// dictionary, removes it when it is already in notes; afterwards the icon is
				// refreshed to match.
				if (notesController.hasWord() && !notesController.inNotes()
						&& notesController.inLocalDict()) {
					notesController.addToNote();
					showToast(R.string.ocr_add_to_note_success);
				} else if (notesController.inNotes()) {
					notesController.removeFromNote();
					showToast(R.string.ocr_del_note_sucess);
				}
				updateBtnStatue(R.id.photo_block_add_to_note, true);
			}
		});
		btnVoice = (ImageView) findViewById(R.id.photo_block_voice);
		btnVoice.setEnabled(false);
		btnVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(lastWord)) {
					String query = lastWord;
					try {
						// Falls back to the raw word if UTF-8 encoding fails.
						query = URLEncoder.encode(lastWord, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					DictApplication.getInstance().pronounceWord(query);
				}
			}
		});
		btnQueryWeb = (ImageView) findViewById(R.id.photo_block_query_web);
		btnQueryWeb.setEnabled(false);
		btnQueryWeb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(lastWord)) {
					queryWordInWeb(lastWord);
				}
			}
		});
		btnTakePic = (ImageView) findViewById(R.id.photo_block_take_photo);
		btnTakePic.setEnabled(true);
		btnTakePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToCamera();
			}
		});
	}

	/**
	 * For the note button the background also shows whether the current word is in notes (delete
	 * icon) or not (add icon). The other three known ids only toggle enabled, and any other id is
	 * ignored.
	 */
	private void updateBtnStatue(int id, boolean enable) {
		ImageView btn = (ImageView) findViewById(id);
		if (btn == null) {
			return;
		}
		switch (id) {
		case R.id.photo_block_add_to_note:
			if (notesController.inNotes()) {
				btn.setBackgroundResource(R.drawable.ocr_btn_del_note2);
				btn.setEnabled(enable);
			} else {
				btn.setBackgroundResource(R.drawable.ocr_btn_add_to_note2);
				btn.setEnabled(enable);
			}
			break;
		case R.id.photo_block_query_web:
		case R.id.photo_block_voice:
		case R.id.photo_block_take_photo:
			btn.setEnabled(enable);
			break;
		}
	}

	private void queryWordInWeb(String query) {
		Intent intent = new Intent(this, DictDemo.class);
		intent.setAction("com.youdao.intent.action.QUERY_WEB");
		intent.putExtra("query", query);
		startActivity(intent);

	}

	private void showToast(int resID) {
		Toast.makeText(this, resID, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only finishes this activity; the screen shown next is whatever lies below it in the activity
	 * stack.
	 */
	private void backToCamera() {
		this.finish();
	}
}
