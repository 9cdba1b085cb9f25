/*
 * WebViewClient that takes over every link clicked in a dictionary page and routes it by URL
 * prefix. Dictionary, wiki and review actions go to the handlers set through the chainable
 * setters. Translation requests always launch DictDemo with an action and a query extra, and so do
 * word lookups and wiki queries that have no handler. Back, review and offline-dictionary actions
 * with no handler are dropped. Pronunciation goes to the application object, and any other URL is
 * offered to the system as a view intent.
 */
package com.youdao.dict.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictDemo;

import java.net.URLDecoder;

public class DictWebViewClient extends WebViewClient {
	private Context context;
	private QueryDictHandler dictHandler;
	private ReviewPLayerCallBack reviewHander;
	private QueryWikiHandler wikiHandler;

	public DictWebViewClient(Context context) {
		this.context = context;
	}

	public interface QueryDictHandler {
		public void queryWord(String word);

		public void queryBackWord(String word);

		public void gotoOfflineDict();
	}

	public interface ReviewPLayerCallBack {
		public void remeber(String word);

		public void forget(String word);

		public void done();
	}

	public interface QueryWikiHandler {
		public void queryWikiList(String word);

		public void queryWikiEntity(String url);
	}

	/**
	 * Setters return this so a client can be configured in one chained expression; each handler is
	 * optional.
	 */
	public DictWebViewClient setDictHandler(QueryDictHandler handler) {
		this.dictHandler = handler;
		return this;
	}

	public DictWebViewClient setReviewHandler(ReviewPLayerCallBack handler) {
		this.reviewHander = handler;
		return this;
	}

	public DictWebViewClient setWikiHandler(QueryWikiHandler handler) {
		this.wikiHandler = handler;
		return this;
	}

	public boolean enableDict() {
		return dictHandler != null;
	}

	public boolean enableReview() {
		return reviewHander != null;
	}

	public boolean enableWiki() {
		return wikiHandler != null;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Always returns true, so the WebView never loads the clicked URL itself and all
		// navigation goes through handleUrl.
		handleUrl(url);
		return true;
	}

	private void handleUrl(String url) {
		// Only the link:, app:bk: and trans: payloads are URL-decoded; the others pass on the raw
		// text after the prefix.
		if (url.startsWith("link:")) {

			handleWebDict(decodeQuery(url.substring("link:".length())));

		} else if (url.startsWith("speech:")) {

			handlePronouceWord(url.substring("speech:".length()));

		} else if (url.startsWith("app:bk:")) {
			// Decoded before the suffix test, so "app:bk:apple%26wikisearch" and
			// "app:bk:apple&wikisearch" both reach handleWikiList with "apple"; anything without
			// the suffix is treated as a wiki entity URL.
			String data = decodeQuery(url.substring("app:bk:".length()));
			if (data.endsWith("&wikisearch")) {
				handleWikiList(data.substring(0, data.length()
						- "&wikisearch".length()));
			} else {
				handleWikiEntity(data);
			}
		} else if (url.startsWith("trans:")) {

			handleTranslation(decodeQuery(url.substring("trans:".length())));
		} else if (url.startsWith("audio:")) {

			handlePronouceSentence(url.substring("audio:".length()));
		} else if (url.startsWith("back:")) {

			handleBackWord(url.substring("back:".length()));
		} else if (url.startsWith("remeber:")) {
			handleRemeber(url.substring("remeber:".length()));
		} else if (url.startsWith("forget:")) {
			handleForget(url.substring("forget:".length()));
		} else if (url.startsWith("finish:")) {
			handleReviewFinish();
		} else if (url.startsWith("offlinedict:")) {
			handleGotoOfflineDict();
		} else
			loadUnknowUrl(url);
	}

	private void handleGotoOfflineDict() {
		if (enableDict()) {
			dictHandler.gotoOfflineDict();
		}
	}

	private void handleReviewFinish() {
		if (enableReview()) {
			reviewHander.done();
		}
	}

	private void handleForget(String word) {
		if (enableReview()) {
			reviewHander.forget(word);
		}
	}

	private void handleRemeber(String word) {
		if (enableReview()) {
			reviewHander.remeber(word);
		}
	}

	private void handleBackWord(String word) {
		if (enableDict()) {
			dictHandler.queryBackWord(word);
		}
	}

	private void handlePronouceSentence(String sentence) {
		DictApplication instance = DictApplication.getInstance();
		instance.prononceSentence(sentence);
	}

	private void handleTranslation(String query) {
		sendToMainActivity(query, "com.youdao.intent.action.QUERY_TRAN");
	}

	private void handleWikiEntity(String url) {
		if (enableWiki()) {
			wikiHandler.queryWikiEntity(url);
		} else {
			sendToMainActivity(url, "com.youdao.intent.action.QUERY_ENTITY_WIKI");
		}
	}

	private void handleWikiList(String word) {
		if (enableWiki()) {
			wikiHandler.queryWikiList(word);
		} else {
			sendToMainActivity(word, "com.youdao.intent.action.QUERY_LIST_WIKI");
		}
	}

	private void handleWebDict(String query) {
		if (enableDict()) {
			dictHandler.queryWord(query);
		} else {
			sendToMainActivity(query, "com.youdao.intent.action.QUERY_WEB");
		}
	}

	private void sendToMainActivity(String query, String action) {
		// The intent names DictDemo directly and carries the text under the extra key query.
		Intent intent = new Intent(action, null, context, DictDemo.class);
		intent.putExtra("query", query);
		context.startActivity(intent);
	}

	private void handlePronouceWord(String word) {
		DictApplication instance = DictApplication.getInstance();
		instance.pronounceWord(word);
	}

	private void loadUnknowUrl(String url) {
		try {
			// A URL that no activity can open does nothing, because ActivityNotFoundException is
			// caught and ignored.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	public static String decodeQuery(CharSequence query) {
		try {
			// URLDecoder turns %xx escapes into UTF-8 text and + into a space, so "hello+world%21"
			// becomes "hello world!"; on an error such as a bad escape, the input comes back
			// unchanged.
			return URLDecoder.decode(query.toString(), "utf-8");
		} catch (Exception e) {
			return query.toString();
		}
	}
}
