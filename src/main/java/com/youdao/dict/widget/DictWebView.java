/*
 * WebView that shows dictionary, wiki and review pages. Most show methods build HTML through
 * DictHtmlRender and pass it to loadHtmlContent, which loads it against the asset folder base URL.
 * Other methods act on the page already loaded by running its JavaScript functions through
 * javascript: URLs. The loading-tip and finish-review pages are cached per view on first use,
 * while the index page is cached in a static field that every instance shares until resetIndexPage
 * clears it.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.youdao.controls.KeepPageWebView;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.web.DictHtmlRender;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class DictWebView extends KeepPageWebView
{
	private static final String MIME_TYPE = "text/html";
	private static final String ENCODING = "utf-8";
	protected static final String INDEX_FILE = "index.htm";
	
	private String loadingTipBuffer;
	private String finishReviewPageBuffer;
	/**
	 * Static, so one read of the index file serves every instance; null means showIndex reads the
	 * file again.
	 */
	private static String indexBuffer;	
	
    public DictWebView(Context context)
    {
        super(context);
    }
    
    public DictWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public DictWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

	public static void resetIndexPage() {
		indexBuffer = null;
	}

    public static void notifyConnectFailed(Context context) {
    	Toast.makeText(context,
    			R.string.dict_network_failed, Toast.LENGTH_SHORT).show();
    }
    
    
    /**
     * Shows the failure toast, then tells the page to stop its loading display.
     */
    public void notifyConnectFailed() {
    	notifyConnectFailed(getContext());
    	cancelLoadingTip();
    }
    
    public void cancelLoadingTip() {
    	loadUrl("javascript:cancelLoading()");
    }
    
	/**
	 * emulateShiftHeld is looked up by name at run time; if the platform's WebView has no such
	 * public method or the call fails, the catch shows the not-supported toast instead.
	 */
	public void copyTextFromWebView() {
		Context context = this.getContext();
		try {
			@SuppressWarnings("rawtypes")
			Class webView = WebView.class;
			Method method = webView.getMethod("emulateShiftHeld");
			method.invoke(this);
			Toast.makeText(
					context, R.string.dict_copy_text_from_webview, Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context,
					R.string.function_not_support, Toast.LENGTH_SHORT).show();
		}
	}
    
    public void loadHtmlContent(String htmlContent) {
        // The asset base URL lets relative paths in the HTML reach the app's assets; no history
        // URL is passed.
        this.loadDataWithBaseURL("file:///android_asset/", 
        		htmlContent, MIME_TYPE, ENCODING, null);
    }
	
	public void loadHtmlContent(StringBuilder html) {
		loadHtmlContent(html.toString());
	}
	
	protected void loadIndexPage() {
		FileInputStream inputStream = null;
		try {
			// openFileInput reads from the app's private files; a missing file throws
			// FileNotFoundException, which is an IOException, and that selects the default index
			// below.
			inputStream = DictApplication.getInstance().getApplicationContext().
					openFileInput(INDEX_FILE);
			ByteArrayOutputStream os = new ByteArrayOutputStream(256);
			byte[] buffer = new byte[256];
			// Reads in 256-byte chunks until read returns -1; os.toString then decodes with the
			// platform default charset.
			int len = inputStream.read(buffer);
			while (len != -1) {
				os.write(buffer, 0, len);
				len = inputStream.read(buffer);
			}
			// Util.setWebviewScale is applied to the file text before caching, but the default
			// index used on failure gets no such step.
			indexBuffer = Util.setWebviewScale(os.toString());
			os.close();
			inputStream.close();
		} catch (IOException e) {
			indexBuffer = DictHtmlRender.getDictDefaultIndex();
		}
	}
    
    public void selectAndCopyText() {
        try {
            // A synthetic left-shift key-down is dispatched to this view, and any exception is
            // rethrown as an AssertionError.
            KeyEvent shiftPressEvent = new KeyEvent(0,0,
                    KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
            shiftPressEvent.dispatch(this);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
    
    public void showAddNoteButton(String url) {
        // url is placed between double quotes as the single argument to the page's showAddNote
        // function.
        this.loadUrl("javascript:showAddNote(\"" + url +"\")");
    }
    
    public void showAndBufferWebDict(YDDict.YDWebDictEntity entity, QueryWordsHistory history) {
    	// History is written before rendering; a null history, as passed by showWebDict, skips
    	// that step.
    	if (history != null) {
    		history.addHistoryBuffer(entity.input, entity.result);
    	}
    	loadHtmlContent(entity.result);
    }
    
    public void showCancelLoading() {
        loadUrl("javascript:cancelLoading()");
    }
    
    public void showDelayDetail(YDDict.YDLocalDictEntity entity) {
    	StringBuilder html = new StringBuilder();
    	DictHtmlRender.writeDelayLocalDict(html, entity);
        loadHtmlContent(html);
    }
    
    public void showFinishReviewPage() {
    	// Built on the first call and reused by this view's later calls.
    	if (finishReviewPageBuffer == null) {
			finishReviewPageBuffer = DictHtmlRender.getFinishReviewPage();
		}
		loadHtmlContent(finishReviewPageBuffer);
    }
    
    public void showHiddenDetail(YDDict.YDLocalDictEntity entity) {
    	StringBuilder html = new StringBuilder();
    	DictHtmlRender.writeHiddenLocalDict(html, entity);
    	loadHtmlContent(html);
    }
    
	public void showIndex() {
    	// The first call, or the first after resetIndexPage, reads the file; later calls reuse the
    	// buffer.
    	if (indexBuffer == null) {
    		loadIndexPage();
    	}
		loadHtmlContent(indexBuffer);
    }
    
    public void showLoadingTip() {
    	if (loadingTipBuffer == null) {
			// The scale step runs only once, when the page is first cached.
			loadingTipBuffer = Util.setWebviewScale(DictHtmlRender.getLoadingTipPage());
    	}
        loadHtmlContent(loadingTipBuffer);
    }
    
    public void showLocalDict(YDDict.YDLocalDictEntity entity) {
    	StringBuilder page = new StringBuilder();
    	DictHtmlRender.writeLocalDict(page, entity);
    	loadHtmlContent(page);
    }
    
    public void showLocalDictForPlayer(YDDict.YDLocalDictEntity entity) {
    	StringBuilder page = new StringBuilder();
    	// Same render as the no-button variant below except for this flag, which is true here and
    	// false there.
    	DictHtmlRender.writeLocalDictForPlayer(page, entity, true);
    	loadHtmlContent(page);
    }
    
    public void showLocalDictForPlayerWithNoButton(YDDict.YDLocalDictEntity entity) {
    	StringBuilder page = new StringBuilder();
    	DictHtmlRender.writeLocalDictForPlayer(page, entity, false);
    	loadHtmlContent(page);
    }
    
    public void showLocalDictForRemPlayer(YDDict.YDLocalDictEntity entity, int timesRemained, int nextInterval) {
    	StringBuilder page = new StringBuilder();
    	DictHtmlRender.writeLocalDictForRemPlayer(page, entity, true, timesRemained, nextInterval);
    	loadHtmlContent(page);
    }
    
    public void showRemoveNoteButton(String url) {
        this.loadUrl("javascript:showRemoveNote(\"" + url +"\")");
    }
    
    public void showStartLoading() {
    	loadUrl("javascript:hidewebsearchbutton()");
    }
    
    public void showStartLoadingForDict() {
    	// Runs the page's hidewebsearchbutton function, then replaces the page with the loading
    	// tip.
    	showStartLoading();
    	showLoadingTip();
    }
    
    public void showStartLoadingForWiki() {
    	loadUrl("javascript:loadingNext()");
    	showLoadingTip();
    }
    
    public void showWebDict(YDDict.YDWebDictEntity entity) {
    	showAndBufferWebDict(entity, null);
    }
    
    public void showWikiEntity(YDDict.YDWikiEntity entity) {
    	StringBuilder page = new StringBuilder();
    	DictHtmlRender.writeWikiEntity(page, entity);
    	loadHtmlContent(page);
    }
    
    public void showWikiList(YDDict.YDWikiListEntity entity) {
    	StringBuilder page = new StringBuilder();
    	DictHtmlRender.writeWikiList(page, entity);
    	loadHtmlContent(page);
    }
	
}
