/*
 * Builds the HTML pages shown in an Android web view for dictionary results, as strings. It covers
 * local dictionary entries with extra offline dictionaries, web translation items, wiki entries
 * and lists, word-review player pages, and fixed loading, index and finish pages. Most writers
 * append to a StringBuilder the caller owns. A page is built by calling a begin writer, then
 * section writers, then writeHtmlEnd, which closes the "main" div that HTML_BEGIN_TAIL opens.
 * Interactive elements are anchors whose href starts with one of the public prefixes, followed by
 * the URL-encoded word. The only mutable shared state is the lazily built map behind hasPhonetic.
 */
package com.youdao.dict.web;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.YDDict.YDLocalDictEntity;
import com.youdao.dict.YDDict.YDWebDictWordTran;
import com.youdao.dict.YDDict.YDWebDictWordTranExam;
import com.youdao.dict.YDDict.YDWebDictWordTrans;
import com.youdao.dict.YDDict.YDWebSimpleDictTranItem;
import com.youdao.dict.YDDict.YDWikiEntity;
import com.youdao.dict.YDDict.YDWikiItem;
import com.youdao.dict.YDDict.YDWikiItemList;
import com.youdao.dict.YDDict.YDWikiListEntity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.offlinedict.OfflineDictManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * Holds only static templates and static writers. The string constants that call Util.getString
 * are evaluated once, when the class is initialized.
 */
public final class DictHtmlRender {

	/**
	 * Action prefixes placed at the start of generated hrefs. writeLink puts the URL-encoded
	 * target text after the prefix, so each prefix marks which action the link stands for.
	 */
	public static final String ADD_NOTE_LINK = "add:";
	public static final String BACK_QUERY_LINK = "back:";
	public static final String FINISH_REVIEW_LINK = "finish:";
	public static final String FORGET_NOTE_LINK = "forget:";
	public static final String GO_TO_OFFLINE_DICT = "offlinedict:";
	public static final String MORE_SENTENCES_LINK_PLUS = "lj:";
	public static final String PRONOUNCE_LINK = "speech:";
	public static final String REMEBER_NOTE_LINK = "remeber:";
	public static final String REMOVE_NOTE_LINK = "rm:";
	public static final String SENTENCE_LINK = "audio:";
	public static final String WEB_QUERY_LINK = "link:";
	public static final String WEB_TRAN_LINK = "trans:";
	/**
	 * Two-part wiki prefix; writeWikiInDict puts WIKI_SEARCH_TOKEN after the encoded key, e.g.
	 * "app:bk:" + "new+york" + "&wikisearch".
	 */
	public static final String WIKI_QUERY_LINK = "app:bk:";
	public static final String WIKI_SEARCH_TOKEN = "&wikisearch";

	/**
	 * Head without the density meta tag. writeHtmlBeginWithoutMeta adds VIEWPORT_WIDTH later
	 * instead. The font-face rule loads segoeui.ttf from assets and makes it the body font.
	 */
	private static final String HTML_BEGIN_HEAD_FORMAT_NO_META = "<html><head>"
		+ "<style type=\"text/css\">" +
				"@font-face {" +
				"font-family: MyFont;" +
				"src: url(\"file:///android_asset/font/segoeui.ttf\")" +
				"}" +
				"body {font-family: MyFont;}" +
				"</style>";

	/**
	 * The single %s is a target-densitydpi value. The head is left open so that the stylesheet and
	 * scripts can be appended before HTML_BEGIN_TAIL closes it.
	 */
	private static final String HTML_BEGIN_HEAD_FORMAT = "<html><head>" +
		"<meta name=\"viewport\" content=\"initial-scale=1.0, maximum-scale=1.0," +
		" user-scalable=false,target-densitydpi=%s\" />"
		+ "<style type=\"text/css\">" +
				"@font-face {" +
				"font-family: MyFont;" +
				"src: url(\"file:///android_asset/font/segoeui.ttf\")" +
				"}" +
				"body {font-family: MyFont;}" +
				"</style>";
	
	/**
	 * Closes the head, opens the body, adds a hidden "loading_page" div and opens the "main" div
	 * that HTML_END closes. loadingNext and cancelLoading switch these elements by id.
	 */
	private static final String HTML_BEGIN_TAIL = "</head><body bgcolor=\"white\" style=\"color:#444444;line-height:140%\">"
			+ "<div style=\"display:none\" id=\"loading_page\" style=\"margin-left:10px\">"
			+ "<img align=absmiddle src=\"images/loading.gif\">&nbsp;&nbsp;" + Util.getString(R.string.loading) + ".</div>"
			+ "<div id=\"main\">";
	private static final String HTML_CSS = "<link href=\"css/style.css\" rel=\"stylesheet\" type=\"text/css\" /> ";
	private static final String COMMON_SCRIPT = "<script type=\"text/javascript\" src=\"scripts/dict.js\"></script>";
	private static final String WEB_DICT_SCRIPT = "";

	/**
	 * Closes the "main" div from HTML_BEGIN_TAIL and then the document.
	 */
	private static final String HTML_END = "</div></body></html>";
	/**
	 * Placeholders in order: link prefix, encoded key, search token, display text.
	 */
	private static final String WIKI_LINK_TYPE_FORMAT = "<p class=content><a href=\"%s%s%s\">%s>></a></p>";
	private static final String WORD_BLOCK_FORMAT = "<p class=content><b>%s</b></p>";
	/**
	 * The caller appends the closing paragraph tag after this block.
	 */
	private static final String WORD_BLOCK_FOR_PLAYER_FORMAT = "<br><p class=content><h1 align=\"center\" style=\"line-height:33px;\">"
			+ "<strong>%s</h1></strong>";
	private static final String WORD_BLOCK_FOR_REM_PLAYER_FORMAT = "<p class=content><div align=\"center\"><br><br>"
			+ "<span style=\"font-weight:bold;font-size:20px;\">%s</span>"
		+ "</div>";
	/**
	 * The first %s is the shown word and the second is the text after "speech:" in the pronounce
	 * link.
	 */
	private static final String WORD_BLOCK_FOR_REM_PLAYER_WITH_SOUND_LINK_FORMAT = 
			"<p class=content>"
			+ "<div align=\"center\">"
			+ "<span style=\"font-weight:bold;font-size:20px;\">%s</span>&nbsp;&nbsp;"
			+ "<a href=\"speech:%s\"><img align=absmiddle src=\"file:///android_asset/audio.png\"></a>"
		+ "</div>";
	/**
	 * Filled with the remembered and remaining counts by writeStatusBlockForRemPlayer.
	 */
	private static final String Status_BLOCK_FOR_REM_PLAYER_FORMAT = "<p class=content>"
		+ "<div align=\"center\"><br>"
		+ "已记住：<span style=\"color:green;font-size:14px;\">%s</span>个 "
		+ "剩余：<span style=\"color:red;font-size:14px;\">%s</span>个 "
		+ "</div>";
	/**
	 * Wraps a part-of-speech label in brackets, e.g. "n." gives "[n.]".
	 */
	private static final String TRANS_BLOCK_FORMAT = "<div class=content><strong>[%s]</strong></div>";

	/**
	 * Placeholders: link prefix, then the URL-encoded text to pronounce.
	 */
	private static final String SPEECH_LINK_FORMAT = "&nbsp;&nbsp;<a href=\"%s%s\">" +
			"<img align=absmiddle src=\"file:///android_asset/audio.png\"></a>";
	/**
	 * Type-5 translation items fill %s with item.subValue as a path on the remote image host.
	 */
	private static final String IMAGE_TYPE_FORMAT = "<img align=AbsMiddle height=\"16\" src=\"http://dict.dictsite.example/%s\"></img>";
	private static final String LINK_FORMAT = "<a href=\"%s%s\">%s</a>";
	private static final String SCRIPT_LINK_FORMAT = "<div class=script>%s<a class=gray href=\"%s\">%s</a></div>";
	/**
	 * Placeholders: a label, the word URL-encoded for the query string, then the word HTML-escaped
	 * for display.
	 */
	private static final String HELP_LIST_FORMAT = "<li>%s\"<a href=\"http://www.dictsite.example/m/search?q=%s\">%s</a>\"</li>";

	/**
	 * Together with IMAGE_END, wraps a numeric code into the asset path fonts/<code>.png. These
	 * are the same file names initMap indexes.
	 */
	private static final String IMAGE_BEGIN = "<img align=absmiddle src=\"file:///android_asset/fonts/";
	private static final String IMAGE_END = ".png\">";

	/**
	 * Image markup used as the clickable text of the remember and forget links on the review
	 * player page.
	 */
	private static final String REMEBER_BTN = "<img src=\"file:///android_asset/images/rem_remeber.png\" style=\"height:40px\"/>";
	private static final String FORGET_BTN = "<img src=\"file:///android_asset/images/rem_forget.png\" style=\"height:40px\"/>";
	
	/**
	 * click_image hides #word and #show_detail and reveals #detail. If a #query_web element exists
	 * it reveals that too. It pairs with HIDE_LOCAL_DICT_SCRIPT and with the review player markup,
	 * which supply those ids.
	 */
	private static final String CLICK_SCRIPT = "<script language=\"javascript\">"
					+ "function click_image() {"
					+ "var p=document.getElementById(\"word\");"
					+ "p.style.display=\"none\";"
					+ "var o = document.getElementById(\"detail\");"
					+ "o.style.display = \"\";"
					+ "var image=document.getElementById(\"show_detail\");"
					+ "image.style.display=\"none\";"
					+ "var link=document.getElementById(\"query_web\");"
					+ "if (link)"
					+ "link.style.display=\"\";"
	 				+ "}"
			 		+ "</script>";
	
	/**
	 * setInterval calls chg every 1500 ms. Each call hides #word and shows #detail, so after the
	 * first run later calls change nothing. The string ends by opening #detail, which the caller
	 * must close.
	 */
	private static final String NOTE_PLAYER_SCRIPT = "<script language=\"javascript\">"
					+ "function chg() {"
					+ "var p=document.getElementById(\"word\");"
					+ "p.style.display=\"none\";"
					+ "var o = document.getElementById(\"detail\");"
					+ "o.style.display = \"\";"
	 				+ "}"
	 				+ "setInterval(\"chg()\",1500);"
			 		+ "</script>" + "<div id=\"detail\" style=\"display:none;\">";

	/**
	 * Section title bar; %s is inserted without HTML escaping.
	 */
	private static final String DICT_TITLE_FORMAT = "<div class=\"titleback_css3\">"
			+ "<div class=\"title_right_none\">"
			+ "<div class=\"title_left_icon\">"
			+ "<font class=\"title_text\">%s</font>"
			+ "</div></div></div>";
	
	/**
	 * Shows the show_detail image that triggers click_image, then opens the hidden #detail div,
	 * which the caller must close.
	 */
	private static final String HIDE_LOCAL_DICT_SCRIPT = "<div  id=\"show_detail\">" +
			"<center><img src=\"file:///android_asset/show_detail.png\" onclick=\"click_image()\"/></center>" +
				"</div>" +
				"<div id=\"detail\" style=\"display:none;\">";

	public static void changeLine(StringBuilder sb) {
		sb.append("</br>");
	}

	/**
	 * Uses the device dpi and includes dict.js, but unlike writeHtmlBegin it adds no CLICK_SCRIPT.
	 */
	public static void writeDictHtmlBegin(StringBuilder sb) {
		sb.append(String.format(HTML_BEGIN_HEAD_FORMAT, Util.getDeviceDpi())).append(HTML_CSS).append(COMMON_SCRIPT).append(WEB_DICT_SCRIPT).append(HTML_BEGIN_TAIL);
	}

	/**
	 * value fills target-densitydpi. CLICK_SCRIPT is included, so pages started here can use
	 * click_image.
	 */
	public static void writeHtmlBegin(StringBuilder sb, String value) {
		sb.append(String.format(HTML_BEGIN_HEAD_FORMAT, value)).append(HTML_CSS).append(COMMON_SCRIPT).append(CLICK_SCRIPT).append(HTML_BEGIN_TAIL);
	}

	/**
	 * Returns a complete page: local head, welcome heading with the globe image, then the standard
	 * end.
	 */
	public static String getWikiDefaultIndex() {
		StringBuilder sb = new StringBuilder();
		writeLocalHtmlBegin(sb, Util.getDeviceDpi());
		sb.append(String.format(WIKI_PAGE_FORMAT,
				Util.getString(R.string.youdao_wiki_welcome)));
		writeHtmlEnd(sb);
		return sb.toString();
	}
	
	public static void writeEmphasizeWord(StringBuilder sb, LinkedList<YDWebSimpleDictTranItem> word) {		
		sb.append("<strong>");
		writeTranItemList(sb, word);
		sb.append("</strong>");
	}

	/**
	 * word is inserted as is, so any markup it contains is rendered, not shown as text.
	 */
	public static void writeEmphasizeWord(StringBuilder sb, String word) {
		sb.append(String.format("<strong>%s</strong>", word));
	}
	
	public static void writeNormalWord(StringBuilder sb, String word) {
		sb.append(word);
	}
	
	public static void writeNormalWord(StringBuilder sb, LinkedList<YDWebSimpleDictTranItem> word) {		
		writeTranItemList(sb, word);
	}

	public static void writeReturn(StringBuilder sb) {
		sb.append("<br>");
	}

	/**
	 * LOADING_TIP must come before HTML_END. It supplies the hidden #loading_tip element that
	 * hidewebsearchbutton and loadingNext show, inside the "main" div.
	 */
	public static void writeHtmlEnd(StringBuilder sb) {
		sb.append(LOADING_TIP);
		sb.append(HTML_END);
	}

	/**
	 * Only linkedText is URL-encoded. displayText goes in raw so it can carry markup such as the
	 * button inputs. E.g. ("go", "a b", "link:") gives <a href="link:a+b">go</a>.
	 */
	public static void writeLink(StringBuilder sb, String displayText,
			String linkedText, String sourceName) {
		sb.append(String.format(LINK_FORMAT, sourceName, encode(linkedText),
				displayText));
	}

	public static void writeQueryLink(StringBuilder sb, String displayText,
			String linkedText) {
		writeLink(sb, displayText, linkedText, WEB_QUERY_LINK);
	}

	public static void writeQueryLinkInLine(StringBuilder sb,
			String displayText, String linkedText) {
		sb.append("<p class=content>");
		writeQueryLink(sb, displayText, linkedText);
		sb.append("</p>");
	}

	/**
	 * A null or empty text writes nothing, so no speaker icon appears.
	 */
	public static void writeSpeechLink(StringBuilder body, String speechText) {
		if (TextUtils.isEmpty(speechText)) {
			return;
		}
		body.append(String.format(SPEECH_LINK_FORMAT, PRONOUNCE_LINK,
				encode(speechText)));
	}

	public static void writeTitle(StringBuilder sb, String sectionTitle) {
		sb.append(String.format(DICT_TITLE_FORMAT, sectionTitle));
	}
	
	public static void writeListItemBegin(StringBuilder sb) {
		sb.append("<li>");
	}

	public static void writeListItemEnd(StringBuilder sb) {
		sb.append("</li>");
	}

	public static void writeListItemsBlockBegin(StringBuilder sb) {
		sb.append("<div><ol>");
	}

	public static void writeListItemsBlockEnd(StringBuilder sb) {
		sb.append("</ol></div>");
	}

	public static void writeScriptLink(StringBuilder sb, String srcDisplayText,
			String srcName, String srcUrl) {
		sb.append(String.format(SCRIPT_LINK_FORMAT, srcDisplayText, srcUrl,
				srcName));
	}

	/**
	 * The part-of-speech label is written only when non-empty. The translation list is always
	 * written, even when empty, as an empty ul block.
	 */
	public static void writeTran(StringBuilder sb, YDWebDictWordTrans trans) {
		if (trans.pos != null && trans.pos.length() > 0) {
			sb.append(String.format(TRANS_BLOCK_FORMAT, trans.pos));
		}
		writeTranItems(sb, trans.trans);
	}

	public static void writeTran(StringBuilder sb, String tran) {
		if (tran.length() == 0) {
			return;
		}
		// tran must be non-null; an empty string writes nothing.
		int last = tran.length() - 1;
		// first, middle and last characters below U+0100 make the text a query link
		if (tran.charAt(0) < '\u0100' && tran.charAt(last) < '\u0100'
				&& tran.charAt(last >> 1) < '\u0100') {
			// E.g. "apple" has all three sampled characters in Latin-1 and becomes a link. "苹果",
			// or "a苹b" (middle index 1 is '苹'), is only emphasized. For a one-character string all
			// three checks look at the same character.
			writeQueryLink(sb, tran, tran);
			return;
		}
		writeEmphasizeWord(sb, tran);
	}

	/**
	 * Renders typed fragments: 1 plain text, 2 superscript, 3 bold, 4 query link, 5 remote icon.
	 * Any other type is dropped. Values are inserted without HTML escaping.
	 */
	public static void writeTranItemList(StringBuilder sb,
			LinkedList<YDWebSimpleDictTranItem> items) {
		for (int i = 0; i < items.size(); i++) {
			YDWebSimpleDictTranItem item = items.get(i);
			switch (item.type) {
			case 1:
				sb.append(item.value);
				break;
			case 2:
				sb.append(String.format("<sup>%s</sup>", item.value));
				break;
			case 3:
				sb.append(String.format("<strong>%s</strong>", item.value));
				break;
			case 4:
				if (item.subValue == null) {
					writeQueryLink(sb, item.value, item.value);
				} else {
					writeLink(sb, item.value,
							item.subValue.replace("app:ds:", WEB_QUERY_LINK), "");
				}
				break;
			case 5:
				sb.append(String.format(IMAGE_TYPE_FORMAT, item.subValue));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each translation becomes an emphasized list item. Its examples follow in a "item" div after
	 * the li, each written as "label:" then source " / " explanation. The source part and the
	 * separator are skipped when the source is empty.
	 */
	public static void writeTranItems(StringBuilder body,
			LinkedList<YDWebDictWordTran> transes) {
		writeLinesBlockBegin(body);
		for (int i = 0; i < transes.size(); i++) {
			YDWebDictWordTran t = transes.get(i);
			writeListItemBegin(body);
			writeEmphasizeWord(body, t.translation);
			writeListItemEnd(body);
			if (!t.exams.isEmpty()) {
				body.append("<div class=item>");
				for (int j = 0; j < t.exams.size(); j++) {
					YDWebDictWordTranExam e = t.exams.get(j);
					body.append("<div>");

					// A null description falls back to the localized sample-sentence label.
					String p = e.desc.value == null ? Util
							.getString(R.string.dict_sample_sentence) : e.desc.value;
					body.append(p).append(":");
					if (e.source.size() > 0) {
						writeNormalWord(body, e.source);
						writeNormalWord(body, " / ");
					}
					writeNormalWord(body, e.explaination);
					body.append("</div>");
				}
				body.append("</div>");
			}
		}
		writeLinesBlockEnd(body);
	}

	/**
	 * The caller must open and close the surrounding list block. E.g. ["a", "", "b", "c"] gives
	 * <li>a</li>, <br>, a bare b, then <li>c</li>, each word inside strong tags. Two empty entries
	 * in a row give two breaks.
	 */
	private static void writeTranslations(StringBuilder sb, YDLocalDictEntity entity) {
		int size = entity.translations.size();
		// an empty entry writes a line break, and the entry after it follows inline
		boolean afterBreak = false;
		for (int i = 0; i < size; i++) {
			String tran = entity.translations.get(i);
			if (tran.length() > 0) {
				if (afterBreak) {
					writeEmphasizeWord(sb, tran);
					afterBreak = false;
				} else {
					writeListItemBegin(sb);
					writeEmphasizeWord(sb, tran);
					writeListItemEnd(sb);
				}
			} else {
				afterBreak = true;
				writeReturn(sb);
			}
		}
	}

	/**
	 * An empty list writes nothing. useSelf picks the dictionary query prefix over the wiki
	 * prefix. Every suggestion, including the last, is followed by two non-breaking spaces.
	 */
	public static void writeTypos(StringBuilder sb, List<String> typos,
			boolean useSelf) {
		if (typos.isEmpty()) {
			return;
		}

		String url = "";
		if (useSelf) {
			url = WEB_QUERY_LINK;
		} else {
			url = WIKI_QUERY_LINK;
		}

		sb.append("<p class=content>").append(
				Util.getString(R.string.dict_suggest_txt));
		for (int i = 0; i < typos.size(); i++) {
			String item = typos.get(i);
			writeLink(sb, item, item, url);
			sb.append("&nbsp;&nbsp;");
		}
		sb.append("</p>");
	}

	public static void writeSimpleDictScript(StringBuilder sb,
			String simpleDictName, String simpleDictUrl) {
		writeScriptLink(sb, Util.getString(R.string.dict_simple_dict_src),
				simpleDictName, simpleDictUrl);
	}

	/**
	 * Any id other than "eng", "jap" or "ko", null included, gets the Chinese-French label.
	 */
	private static String selectLanguage(String language) {
		if ("eng".equals(language)) {
			return Util.getString(R.string.dict_trans_chinese_english);
		} else if ("jap".equals(language)) {
			return Util.getString(R.string.dict_trans_chinese_japanese);
		} else if ("ko".equals(language)) {
			return Util.getString(R.string.dict_trans_chinese_korean);
		}
		return Util.getString(R.string.dict_trans_chinese_french);
	}

	/**
	 * Only the first alternative language id is offered. The query is HTML-escaped before it goes
	 * into the "your query" sentence.
	 */
	public static void writeRelatedLanguages(StringBuilder sb,
			LinkedList<String> languageIds, String currentLanguageId, String query) {
		if (languageIds.size() > 0) {
			sb.append("<p class=content>").append(
					String.format(Util.getString(R.string.dict_your_query), TextUtils.htmlEncode(query)))
					.append(
							String.format(Util
									.getString(R.string.dict_has_no_result),
									selectLanguage(currentLanguageId))).append(
							String.format(Util
									.getString(R.string.dict_change_language),
									languageIds.get(0))).append("</p>");
		}
	}

	/**
	 * The phonetic text is appended raw, on a new line.
	 */
	public static void writePhonetic(StringBuilder sb, String phonetic) {
		if (phonetic != null && phonetic.length() > 0) {
			sb.append("<br><span>").append(phonetic).append("</span>");
		}
	}

	/**
	 * Needs a non-empty word and a non-null phonetic; an empty phonetic still renders the icon
	 * link. The template receives encoded word, type, phonetic and icon file name, in that order.
	 */
	public static void writePhonetic(StringBuilder sb, String word, int type,
			String phonetic, String template) {
		if (word != null && word.length() > 0 && phonetic != null) {
			String encodedWord = encode(word);
			DisplayMetrics displayMetrics = Util.getDisplayMetrics();
			// the speaker icon size follows the screen width
			String image;
			// E.g. width 1080 uses audio_720, 600 uses audio_480 and 320 uses audio_320. Missing
			// metrics fall back to audio_480.
			if (displayMetrics == null) {
				image = "audio_480.png";
			} else if (displayMetrics.widthPixels >= 720) {
				image = "audio_720.png";
			} else if (displayMetrics.widthPixels >= 480) {
				image = "audio_480.png";
			} else {
				image = "audio_320.png";
			}
			sb.append(String.format(template, encodedWord, type, phonetic, image));
		}
	}

	public static void writeStatusBlockForRemPlayer(StringBuilder sb,
			int rememberedCount, int remainingCount) {
		sb.append(String.format(Status_BLOCK_FOR_REM_PLAYER_FORMAT,
				rememberedCount, remainingCount));
	}

	/**
	 * Does nothing for a null entity or an empty word. UK and US readings take priority, and the
	 * TTS reading is used only when both types equal -100. Null phonetic fields on the entity are
	 * replaced with "", so the caller's entity is changed.
	 */
	public static void writeWordBlockForPlayer(StringBuilder sb,
			YDLocalDictEntity entity) {
		if(entity == null ){
			return;
		}
		String word = entity.word;
		String phonetic = entity.phonetic;
		if (TextUtils.isEmpty(word)) {
			return;
		}

		sb.append("<div class=word_phonetic_block>");
		// Only this path HTML-escapes the word. The template leaves its paragraph open and the
		// next line closes it.
		sb.append(String.format(WORD_BLOCK_FOR_PLAYER_FORMAT, TextUtils.htmlEncode(word)));
		
		sb.append("</p>");
		
		int phoneticType_UK = YDLocalDictEntity.getUKtype(entity.phoneticType);
		int phoneticType_US = YDLocalDictEntity.getUStype(entity.phoneticType);
		int phoneticType_TTS = YDLocalDictEntity.getTTStype(entity.phoneticType);
		
		if((phoneticType_UK != -100) || (phoneticType_US != -100)) {
			sb.append("<div class=\"a1\" style=\"text-align: center;margin: 0 auto;padding-bottom:10px;\">");
			if(phoneticType_UK != -100){
				if(entity.phoneticUK == null)
					entity.phoneticUK = "";
				writePhonetic(sb,  word, phoneticType_UK, entity.phoneticUK, 
					PHONETIC_UK_TEMPLATE_PLAYER);
			}
			if(phoneticType_US != -100){
				if(entity.phoneticUS == null)
					entity.phoneticUS = "";
				writePhonetic(sb,  word, phoneticType_US, entity.phoneticUS, 
						PHONETIC_US_TEMPLATE_PLAYER) ;
			}
			sb.append("<div style=\"clear: both;\"></div></div>");
		}else if(phoneticType_TTS != -100){
			if(entity.phonetic == null)
				entity.phonetic = "";
			sb.append("<div class=\"a1\" style=\"text-align: center;margin: 0 auto;padding-bottom:10px;width:95%;\">");
			writePhonetic(sb,  word, phoneticType_TTS, entity.phonetic, 
					PHONETIC_TTS_TEMPLATE_PLAYER);
			sb.append("<div style=\"clear: both;\"></div></div>");
		}
		
		sb.append("</div>");
	}
	
	/**
	 * An empty word list writes nothing. The parts follow in a fixed order: bold word, superscript
	 * pronunciation note, bracketed script name, phonetic, speaker link. needMoreBtn adds an empty
	 * span with id "note" as a placeholder.
	 */
	public static void writeWordBlock(StringBuilder sb,
			LinkedList<YDWebSimpleDictTranItem> word, String phonetic,
			String speechText, String sentencePronounceText, String scriptDisplayText, boolean needMoreBtn) {
		if (word.size() == 0) {
			return;
		}

		sb.append("<p class=content>").append("<strong>");
		writeTranItemList(sb, word);
		sb.append("</strong>");

		if (sentencePronounceText != null
				&& sentencePronounceText.length() > 0) {
			sb.append(String.format("<sup>%s</sup>", sentencePronounceText));
		}

		if (scriptDisplayText != null && scriptDisplayText.length() > 0) {
			sb.append(String
					.format("<span class=script>[%s]</span>",
							scriptDisplayText));
		}

		writePhonetic(sb, phonetic);
		writeSpeechLink(sb, speechText);
		if (needMoreBtn) {
			sb.append("&nbsp;&nbsp;<span id=\"note\"></span>");
		}
		sb.append("</p>");
	}

	/**
	 * Unlike the entity version, the word is not HTML-escaped. The paragraph is limited to 75%
	 * width.
	 */
	public static void writeWordBlock(StringBuilder sb, String word, String phonetic) {
		if (TextUtils.isEmpty(word)) {
			return;
		}

		sb.append("<p class=content style=\"width:75%\">").append("<strong>");
		sb.append(word);
		sb.append("</strong>");
		writePhonetic(sb, phonetic);
		sb.append("</p>");
	}

	/**
	 * Only null is skipped; an empty word still writes an empty bold paragraph.
	 */
	public static void writeWordBlock(StringBuilder sb, String word) {
		if (word == null) {
			return;
		}
		sb.append(String.format(WORD_BLOCK_FORMAT, word));
	}
	
	/**
	 * A null entity or an empty word writes nothing. The pronoucer flag decides the layout: when
	 * set, phonetics become speaker links (UK/US first, otherwise TTS); when clear,
	 * entity.phonetic is appended as plain text. Null phonetic fields are replaced with "" on the
	 * entity.
	 */
	public static void writeWordBlock(StringBuilder sb, YDLocalDictEntity entity) {
		if(entity == null)
			return;
		String word = entity.word;
		if (TextUtils.isEmpty(word)) {
			return;
		}

		sb.append("<div class=word_phonetic_block style=\"width:90%\">");
		sb.append("<p class=content>")
		.append("<strong style=\"font-size: 20px; margin:0;\">");
		sb.append(TextUtils.htmlEncode(word));
		sb.append("</strong>&nbsp;");
		
		int phoneticType_UK = YDLocalDictEntity.getUKtype(entity.phoneticType);
		int phoneticType_US = YDLocalDictEntity.getUStype(entity.phoneticType);
		int phoneticType_TTS = YDLocalDictEntity.getTTStype(entity.phoneticType);
		
		if (entity.pronoucer){
			if((phoneticType_UK != -100) || (phoneticType_US != -100)) {
				sb.append("<div class=\"a1\" style=\"margin-left:10px;padding-bottom:10px;color:#6b6b6b;\">");
				if(phoneticType_UK != -100){
					if(entity.phoneticUK == null)
						entity.phoneticUK = "";
					writePhonetic(sb,  word, phoneticType_UK, entity.phoneticUK, 
							PHONETIC_UK_TEMPLATE);
				}
				if(phoneticType_US != -100){
					if(entity.phoneticUS == null)
						entity.phoneticUS = "";
					writePhonetic(sb,  word, phoneticType_US, entity.phoneticUS, 
							PHONETIC_US_TEMPLATE);
				}
				sb.append("<div style=\"clear: both;\"></div></div>");
			}else if(phoneticType_TTS != -100) {
				if(entity.phonetic == null)
					entity.phonetic = "";
				// An empty TTS phonetic uses the EMPTY template, which has no wrapper div, so only
				// the icon link is shown.
				if(entity.phonetic.length() > 0) {
					sb.append("<div class=\"a1\" style=\"margin-left:10px;padding-bottom:10px;color:#6b6b6b;\">");
					writePhonetic(sb, word, phoneticType_TTS, entity.phonetic,
						PHONETIC_TTS_TEMPLATE);
					sb.append("<div style=\"clear: both;\"></div></div>");
				}
				else
					writePhonetic(sb, word, phoneticType_TTS, entity.phonetic,
							PHONETIC_TTS_TEMPLATE_EMPTY);
			}
		}else{
			sb.append("<div style=\"margin-left:10px;padding-bottom:10px;color:#6b6b6b;\">");
			sb.append(entity.phonetic);
			sb.append("<div style=\"clear: both;\"></div></div>");
		}
		sb.append("</p>");
		sb.append("</div>");
	}

	public static void writeLinesBlockBegin(StringBuilder sb) {
		sb.append("<div>").append("<ul>");
	}

	public static void writeLinesBlockEnd(StringBuilder sb) {
		sb.append("</ul>").append("</div>");
	}

	/**
	 * The search link sends the URL-encoded word and shows it HTML-escaped.
	 */
	public static void writeHelpList(StringBuilder sb, String word) {
		sb.append(
				String.format("<li>%s</li>", Util
						.getString(R.string.please_check_input))).append(
				String.format(HELP_LIST_FORMAT,
						Util.getString(R.string.search_in_web), encode(word),
						TextUtils.htmlEncode(word)));
	}

	/**
	 * Writes a whole page, head and end included. With no title it shows an apology and help list
	 * instead of content. Otherwise it shows the title, the head section, each section as a title
	 * bar plus a block, then a source line. Section HTML is inserted raw.
	 */
	public static void writeWikiEntity(StringBuilder sb, YDWikiEntity wiki) {
		writeLocalHtmlBegin(sb, Util.getDeviceDpi());
		writeTypos(sb, wiki.typos, false);

		if (wiki.title == null || wiki.title.length() == 0) {
			sb.append("<div class=content>");

			String input;
			// Strips a leading "bk:" from the input. Any exception, such as a null input, falls
			// back to a single space so the apology text still formats.
			try {
				if (wiki.input.startsWith("bk:")) {
					input = wiki.input.substring(3);
				} else {
					input = wiki.input;
				}
			} catch (Exception e) {
				input = " ";
			}
			sb.append(String.format(Util
					.getString(R.string.wiki_sorry_text_format), TextUtils.htmlEncode(input)));
			writeHelpList(sb, input);
			sb.append("</div>");
			writeHtmlEnd(sb);

			return;
		}

		YDWikiEntity e = wiki;
		writeWordBlock(sb, e.title);
		if (e.headSection != null) {
			sb.append("<div class=content>").append(e.headSection).append(
					"</div>");
		}

		int sections = e.sections.size();
		for (int i = 0; i < sections; i++) {
			writeTitle(sb, e.sections.get(i).subTitle);
			sb.append("<div class=block>").append(e.sections.get(i).content)
					.append("</div>");
		}
		sb.append("<hr>");
		writeWikiScript(sb, e.name, e.url);
		writeHtmlEnd(sb);
		return;
	}

	/**
	 * The image floats right at width 160 only when present. The summary ends with "...", followed
	 * by a details link to the wiki query with the URL-encoded key.
	 */
	public static void writeWikiItem(StringBuilder sb, YDWikiItem item) {
		sb.append("<div class=block>");
		if (item.image != null && item.image.length() > 0) {
			sb.append("<img src=\"").append(item.image).append(
					"\" width=\"160\" align=\"right\">");
		}
		sb.append(item.summary).append("...");
		sb.append("<a href=\"").append(WIKI_QUERY_LINK).append(
				encode(item.key));
		sb.append(String.format("\">%s>></a></div>", Util
				.getString(R.string.detial_info)));
	}

	/**
	 * An empty list returns before writing anything, so the caller's builder stays unchanged;
	 * there is not even a page head.
	 */
	public static void writeWikiList(StringBuilder sb, YDWikiListEntity wiki) {
		if (wiki.items.size() == 0) {
			return;
		}

		writeLocalHtmlBegin(sb, Util.getDeviceDpi());
		writeTypos(sb, wiki.typos, false);
		YDWikiListEntity e = wiki;
		for (int i = 0; i < e.items.size(); i++) {
			writeTitle(sb, e.items.get(i).key);
			writeWikiItem(sb, e.items.get(i));
		}
		sb.append("<hr>");
		writeWikiScript(sb, e.name, e.url);
		writeHtmlEnd(sb);
		return;
	}

	public static void writeWikiScript(StringBuilder sb, String wikiName,
			String url) {
		writeScriptLink(sb, Util.getString(R.string.wiki_src), wikiName, url);
	}

	/**
	 * Only the first item is shown, followed by a link to more wiki results for the same key.
	 */
	public static void writeWikiInDict(StringBuilder sb, YDWikiItemList wiki) {
		if (wiki == null || wiki.items.isEmpty()) {
			return;
		}

		writeTitle(sb, Util.getString(R.string.wiki));
		writeWikiItem(sb, wiki.items.getFirst());

		sb.append(String.format(WIKI_LINK_TYPE_FORMAT, WIKI_QUERY_LINK,
				encode(wiki.items.getFirst().key), WIKI_SEARCH_TOKEN, String
						.format(Util.getString(R.string.more_related_wiki),
								wiki.items.getFirst().key)));
		return;
	}

	public static void writeWikiLink(StringBuilder sb, String displayText,
			String linkedText) {
		writeLink(sb, displayText, linkedText, WIKI_QUERY_LINK);
	}
	
	/**
	 * The inline script matches LOCAL_SCRIPT. It relies on the ids "websearchbutton"
	 * (QUERY_WEB_BTN_FORMAT), "loading_tip" (LOADING_TIP), and "loading_page" and "main"
	 * (HTML_BEGIN_TAIL). Neither COMMON_SCRIPT nor CLICK_SCRIPT is included.
	 */
	public static void writeLocalHtmlBegin(StringBuilder sb, String value) {
		sb.append(String.format(HTML_BEGIN_HEAD_FORMAT, value)).append(HTML_CSS).append
		("<script language=\"javascript\">" +
				  "function hidewebsearchbutton()" +
					"{" +
						"document.getElementById(\"websearchbutton\").style.display=\"none\";" +
						"document.getElementById(\"loading_tip\").style.display=\"\";" +
					"}" +
				"function loadingNext()"+
					"{"+
						"document.getElementById(\"loading_page\").style.display=\"\";"+
						"document.getElementById(\"loading_tip\").style.display=\"\";"+
						"document.getElementById(\"main\").style.display=\"none\";"+
					"}"+
				"function cancelLoading()"+
					"{"+
						"document.getElementById(\"loading_tip\").style.display=\"none\";"+
						"document.getElementById(\"loading_page\").style.display=\"none\";"+
						"document.getElementById(\"main\").className=\"\";"+
						"document.getElementById(\"websearchbutton\").style.display=\"block\";;"+
					"}"
				+"</script>").append(
		HTML_BEGIN_TAIL);
	}
	
	/**
	 * Seven placeholders: id, id, name, id, id, body HTML, id. The id is "offlinedict_" plus the
	 * dictionary index. Clicking the title calls localShowHide(id) and the fold link calls
	 * fold(id).
	 */
	private static final String OFFLINE_DICT_FORMAT_NOT_FOLD = "<div class=\"titleback_css3\" onclick=\"localShowHide('%s')\"> "
		+ "<div class=\"title_right_display\" id=\"%s_right\">"
		+ "<div class=\"title_left_icon\">"
		+ "<font class=\"title_text\">%s</font>"
		+ "</div></div></div>"
		+ "<div id=\"%s\" foldable=true>"
		+ "<div id=\"%s_body\">%s"
		+ "<div class=\"fold_area_button\"><a href=\"javascript:void(0)\""
		+ " onclick=\"fold('%s')\">"
		+ Util.getString(R.string.html_fold_label)
		+ "</a></div>"
	+ "</div></div> ";
	
	/**
	 * Eight placeholders. The seventh id goes to loadMoreBlock for the "more phrases" button and
	 * the eighth to fold.
	 */
	private static final String OFFLINE_DICT_FORMAT_NOT_FOLD_WITH_MORE_BTN = "<div class=\"titleback_css3\" onclick=\"localShowHide('%s')\"> "
			+ "<div class=\"title_right_display\" id=\"%s_right\">"
			+ "<div class=\"title_left_icon\">"
			+ "<font class=\"title_text\">%s</font>"
			+ "</div></div></div>"
			+ "<div id=\"%s\" foldable=true>"
			+ "<div id=\"%s_body\">%s"
			+ "<div id=\"more_phrases\">"
			+ "<div>"
			+ "<p id=\"more_phrs\" align=\"center\">"
			+ "<input onclick=\"loadMoreBlock('%s', 'more_phrs', 'morephrs')\" type=\"button\" value=\"" 
			+ Util.getString(R.string.more_phrase)
			+ "\" ></input>" 
			+ "</p>"
			+ "</div>" 
			+ "</div>"
			+ "<div class=\"fold_area_button\"><a href=\"javascript:void(0)\""
			+ " onclick=\"fold('%s')\">"
			+ Util.getString(R.string.html_fold_label)
			+ "</a></div>"
		+ "</div></div>";
	
	/**
	 * Builds the full local-result page. Order: head, offlinedict.js plus its globals, word block,
	 * base translations and synonyms, HTML offline dictionaries appended to the base translation,
	 * other matching offline dictionaries as sections, a no-result tip, the button row, then its
	 * own tail. It does not end with writeHtmlEnd because it adds an ad container and a loadAd
	 * call.
	 */
	public static void writeLocalDict(StringBuilder output, YDLocalDictEntity entity) {
		if(Util.isLowDpi()){
			writeLocalHtmlBegin(output, Util.getDeviceDpi());				
		}else{
			writeLocalHtmlBegin(output, Util.getDeviceDpi());		
		}
		// The word passes through escapeJsString so quotes in it cannot end the JavaScript string
		// literal. The common URL info is inserted unescaped.
		output.append(String.format("<script type=\"text/javascript\" src=\"scripts/offlinedict.js\"></script>"
				+ "<script language=\"javascript\">"
				+ "var global_q = \"%s\"; "
                + "var global_params = \"%s\"; " +
                "</script>", escapeJsString(entity.word),DictApplication.getInstance().getCommonUrlInfo()));
		
		boolean noTrans = false;
		writeWordBlock(output, entity);
		if(!entity.isEmpty()){
			if (entity.translations.size() > 0) {
				writeTitle(output, Util.getString(R.string.dict_base_trans));
				writeLinesBlockBegin(output);
				writeTranslations(output, entity);
				writeLinesBlockEnd(output);
			}
			
			int synonymsSize = entity.synonyms.size();
			if (synonymsSize > 0) {
				writeTitle(output, Util.getString(R.string.dict_similar_words));
				writeLinesBlockBegin(output);
				for (int i = 0; i < synonymsSize; i++) {
					writeListItemBegin(output);
					writeTran(output, entity.synonyms.get(i));
					writeListItemEnd(output);
				}
				writeLinesBlockEnd(output);
			}	
		}else{
			noTrans = true;
		}
		
		// Both passes over the loaded dictionaries run only while the application language id is
		// 0.
		OfflineDictManager manager = OfflineDictManager.getInstance();
        int number = manager.getLoadedDictCount();
		
		// Content appended here also counts as a loaded dictionary, so it suppresses the no-result
		// tip.
		boolean basicTransHasLoadedBeforeLocalSentence = false;
        for(int i = 0; i < number; i++)
        {	
        	if(	manager.isHTMLDict(i) && 
        			DictApplication.getInstance().getLanguageId() == 0){
        		if(manager.isAppendToBasicTrans(i))
            	{	
            		final String content = manager.syncQueryWord(i, entity.word);
            		if(content!=null)
            		{
            			basicTransHasLoadedBeforeLocalSentence = true;
            			output.append(content);
            		}
            	}
        	}
        }
		
        boolean hasLoadedDict = basicTransHasLoadedBeforeLocalSentence;
        for(int i = 0; i < number; i++)
        {	
        	if(	manager.isSuitable(i, entity.word) &&
        		manager.isHTMLDict(i) && 
        		DictApplication.getInstance().getLanguageId() == 0 && 
        		!manager.isAppendToBasicTrans(i))
        	{	
        		// Dictionaries with no entry for the word are skipped before their content is
        		// queried, so they add no section.
        		if(!manager.syncHasTrans(i, entity.word))
        			continue;
        		hasLoadedDict = true;
        		final String name = manager.getDictName(i);
        		final String value = "offlinedict_"+i;
            	if(manager.isFold(i)){
            		final String content = manager.syncQueryWord(i, entity.word);
            		output.append(String.format(OFFLINE_DICT_FORMAT_NOT_FOLD, 
            				value, value, name, value, value, content, value));
            	}else{
            		String content = manager.syncQueryWord(i, entity.word);
            		if(content != null){
            			if(manager.isLoadMoreMode(i)){
            				// only the first three list items are shown, the rest behind a "more" button
            				int end = content.indexOf("</li>");
            				StringBuilder builder = new StringBuilder();
            				int counter = 0;
                    		// E.g. "<li>a</li><li>b</li><li>c</li><li>d</li>": three items move
                    		// into builder, counter reaches 3, and end still finds d's closing
                    		// tag, so the more-button format is used with three items. With
                    		// exactly three items end becomes -1, and the plain format gets
                    		// builder plus the leftover tail.
                    		while(end != -1 && counter < 3) {
                    			builder.append(content.substring(0,end+"</li>".length()));
                    			content = content.substring(end+"</li>".length());
                    			end = content.indexOf("</li>");
                    			counter++;
            				}
                    		if(end != -1 && counter >= 3)
                    			output.append(String.format(
                            			OFFLINE_DICT_FORMAT_NOT_FOLD_WITH_MORE_BTN, 
                            			value, value, name, 
                            			value, value, builder.toString(), value, value));
                    		else
                    			output.append(String.format(
                            			OFFLINE_DICT_FORMAT_NOT_FOLD, 
                            			value, value, name, value, value, builder.append(content).toString(), value));
            			}else{
            				output.append(String.format(
                        			OFFLINE_DICT_FORMAT_NOT_FOLD, 
                        			value, value, name, 
                        			value, value, content, value));
            			}
            		}
            	}
        	}
        }
		
		// The tip appears only when the entity has no translations and no offline dictionary added
		// content.
		if(noTrans && !hasLoadedDict){
			output.append(new StringBuilder().append(
					"<p class=content>").append(
					Util.getString(R.string.dict_no_local_trans_tip)).append(
					"</p>").toString());
		}
		
		output.append("<br><br><p id=\"local_dict_option\" class=\"titleback_css3\" align=\"center\" >");
		
		// The button markup is the link text, so the input sits inside the query anchor. Its
		// onclick hides the button and shows #loading_tip.
		writeQueryLink(
				output,
				String.format(
						QUERY_WEB_BTN_FORMAT,
						Util
								.getString(R.string.dict_query_web_trans)),
				entity.word);
		
		// The link to offline dictionaries is added only when no offline dictionary is present.
		if (!DictApplication.getInstance().hasOfflineDict()) {
			writeGotoOfflineDictLink(output,
					String.format(
							GOTO_OFFLINE_DICT_BTN_FORMAT,
							Util
									.getString(R.string.goto_offline_dict)),
					entity.word);
		}

		output.append("</p>");
		
		output.append(LOADING_TIP);
		// The "ead_dict_1" div is an empty container. The script after the body sets commonPara
		// and calls loadAd.
		output.append("</div></div><br><div id=\"ead_dict_1\" style=\"width=100%;\"></div></body>")
				.append("<script type=\"text/javascript\">var commonPara = \"")
				.append(DictApplication.getInstance().getCommonUrlInfo())
				.append("\"; loadAd(); </script></html>");
	}
	
	/**
	 * Starts with writeHtmlBegin, which includes CLICK_SCRIPT. The word is HTML-escaped. The
	 * translation list opens its own "white" div and ul, and writeLinesBlockEnd closes both.
	 */
	public static void writeOcrDict(StringBuilder value, YDLocalDictEntity entity) {
		writeHtmlBegin(value, Util.getDeviceDpi());
		if( entity.word != null && entity.word.length() > 0) {
			value.append("<p class=content>");
			value.append("<span class=white>");
			value.append(TextUtils.htmlEncode(entity.word));
			value.append("</span>");
			writePhonetic(value, entity.phonetic);
			value.append("</p>");
		}
		
		if (entity.translations.size() > 0) {
			value.append("<div class=white><ul>");
			writeTranslations(value, entity);
			writeLinesBlockEnd(value);
		}
		writeHtmlEnd(value);
	}
	
	/**
	 * Same sections as writeLocalDict but without offline dictionaries. It uses the no-meta head
	 * and the centered player word block. The query-web button is added only when needMoreBtn is
	 * set.
	 */
	public static void writeLocalDictForPlayer(StringBuilder value, YDLocalDictEntity entity, boolean needMoreBtn) {
		writeHtmlBeginWithoutMeta(value);;
		writeWordBlockForPlayer(value, entity);
		if(!entity.isEmpty()){
			if (entity.translations.size() > 0) {
				writeTitle(value, Util.getString(R.string.dict_base_trans));
				writeLinesBlockBegin(value);
				writeTranslations(value, entity);
				writeLinesBlockEnd(value);
			}
			
			int synonymsSize = entity.synonyms.size();
			if (synonymsSize > 0) {
				writeTitle(value, Util.getString(R.string.dict_similar_words));
				writeLinesBlockBegin(value);
				for (int i = 0; i < synonymsSize; i++) {
					writeListItemBegin(value);
					writeTran(value, entity.synonyms.get(i));
					writeListItemEnd(value);
				}
				writeLinesBlockEnd(value);
			}
		}else{
			value.append(String.format("<p class=content>%s</p>",
					Util.getString(R.string.dict_no_local_trans_tip)));
		}
		
		if(needMoreBtn) {
			value.append("<p align=\"center\">");
			writeQueryLink(value,
					String.format(
						QUERY_WEB_BTN_FORMAT,
						Util.getString(R.string.dict_query_web_trans)),
					entity.word);
			value.append("</p>");
		}
		writeHtmlEnd(value);
	}

	/**
	 * The status counts come first, then the word. The translations and the remember/forget
	 * buttons sit in #detail, hidden at first. #word holds the show_detail image, whose
	 * click_image (from the no-meta head) hides #word and reveals #detail.
	 */
	public static void writeLocalDictForRemPlayer(StringBuilder value, YDLocalDictEntity entity,
			boolean needMoreBtn, int rememberedCount, int remainingCount) {
		writeHtmlBeginWithoutMeta(value);
		writeStatusBlockForRemPlayer(value, rememberedCount, remainingCount);
		writeWordBlockForPlayer(value, entity);
		value.append("<div id=\"detail\" style=\"display:none\">");
		if(!entity.isEmpty()){
			if (entity.translations.size() > 0) {
				writeTitle(value, Util.getString(R.string.dict_base_trans));
				writeLinesBlockBegin(value);
				writeTranslations(value, entity);
				writeLinesBlockEnd(value);
			}
			
			int synonymsSize = entity.synonyms.size();
			if (synonymsSize > 0) {
				writeTitle(value, Util.getString(R.string.dict_similar_words));
				writeLinesBlockBegin(value);
				for (int i = 0; i < synonymsSize; i++) {
					writeListItemBegin(value);
					writeTran(value, entity.synonyms.get(i));
					writeListItemEnd(value);
				}
				writeLinesBlockEnd(value);
			}
		}else{
			value.append(String.format("<p class=content>%s</p>",
					Util.getString(R.string.dict_no_local_trans_tip)));
		}
		
		if(needMoreBtn) {
			value.append("<p align=\"center\">");
			writeQueryLink(value,
					String.format(
						QUERY_WEB_BTN_FORMAT,
						Util.getString(R.string.dict_query_web_trans)),
					entity.word);
			value.append("</p>");
		}
		value.append("<br><p align=\"center\">");
		// Each button links its action prefix to the URL-encoded word, using the image markup as
		// the link text.
		writeRemeberLink(value, REMEBER_BTN, entity.word);
		value.append("&nbsp;&nbsp;");
		writeForgetLink(value, FORGET_BTN, entity.word);
		value.append("</p>");
		value.append("</div>");
		value.append("<div id=\"word\">");
		value.append("<div  id=\"show_detail\">"
				+ "<center><img src=\"file:///android_asset/show_detail.png\" onclick=\"click_image()\"/></center>"
				+ "</div></div>");
		writeHtmlEnd(value);
	}
	
	/**
	 * The complete player page, without the query button, is rendered into value first. It is then
	 * appended inside the #detail div opened by HIDE_LOCAL_DICT_SCRIPT. The #query_web paragraph
	 * stays hidden until click_image shows it.
	 */
	public static void writeHiddenLocalDict(StringBuilder output, YDLocalDictEntity entity) {		
		StringBuilder value = new StringBuilder();
		writeLocalDictForPlayer(value, entity, false);
		
		writeHtmlBeginWithoutMeta(output);;
		output.append("<div id=\"word\">" +
				"<p class=content>");
		StringBuilder sb = new StringBuilder();
		writeWordBlockForPlayer(sb, entity);
		output.append(sb);
		output.append("</p>");
		output.append("<br></div>");
		output.append(HIDE_LOCAL_DICT_SCRIPT);
		output.append(value);
		output.append("</div>");
		output.append("<p align=\"center\" id=\"query_web\" style=\"display:none;\">");
		writeQueryLink(output,
				String.format(
					QUERY_WEB_BTN_FORMAT,
					Util.getString(R.string.dict_query_web_trans)),
				entity.word);
		output.append("</p>");
        writeHtmlEnd(output);
	}

	/** The word first; NOTE_PLAYER_SCRIPT shows the definition after a short delay. */
	public static void writeDelayLocalDict(StringBuilder output, YDLocalDictEntity entity) {
		// The player page with the query button is rendered first. It is placed inside the #detail
		// div that NOTE_PLAYER_SCRIPT opens, and the "</div>" that follows it closes that div.
		StringBuilder value = new StringBuilder();
		writeLocalDictForPlayer(value, entity, true);

		writeHtmlBeginWithoutMeta(output);
		output.append("<div id=\"word\"><p class=content>");
		writeWordBlockForPlayer(output, entity);
		output.append("</p><br></div>");
		output.append(NOTE_PLAYER_SCRIPT);
		output.append(value);
		output.append("</div>");
		writeHtmlEnd(output);
	}
	
	public static void writeForgetLink(StringBuilder sb, String displayText,
			String linkedText) {
		writeLink(sb, displayText, linkedText, FORGET_NOTE_LINK);
	}

	public static void writeRemeberLink(StringBuilder sb, String displayText,
			String linkedText) {
		writeLink(sb, displayText, linkedText, REMEBER_NOTE_LINK);
	}

	public static void writeGotoOfflineDictLink(StringBuilder sb, String displayText,
			String linkedText) {
		writeLink(sb, displayText, linkedText, GO_TO_OFFLINE_DICT);
	}
	
	private static String escapeJsString(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * URL form-encodes as UTF-8, so "ice cream" becomes "ice+cream". If the encoding is
	 * unsupported, the input is returned unchanged.
	 */
	public static String encode(String query) {
		try {
			query = URLEncoder.encode(query, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return query;
	}

	/**
	 * Hidden loading line that writeHtmlEnd and writeLocalDict place at the end of the main
	 * content. hidewebsearchbutton and loadingNext reveal it.
	 */
	private static final String LOADING_TIP = "<p>"
		+ "<div id=\"loading_tip\" align=\"center\"  style=\"display:none\">"
		+ "<img align=absmiddle src=\"images/loading.gif\">&nbsp;&nbsp;"
		+ Util.getString(R.string.loading) + "</div></p>";

	/**
	 * Collapsed section with an empty container div. Its placeholders are id, id, name, id.
	 */
	private static final String OFFLINE_DICT_FORMAT = "<div class=\"titleback_css3\" onclick=\"localShowHide('%s')\"> "
			+ "<div class=\"title_right_fold\" id=\"%s_right\">"
			+ "<div class=\"title_left_icon\">"
			+ "<font class=\"title_text\">%s</font>"
			+ "</div></div></div>"
			+ "<div id=\"%s\" foldable=true></div> ";

	/**
	 * The id "websearchbutton" is what hidewebsearchbutton and cancelLoading look up.
	 */
	private static final String QUERY_WEB_BTN_FORMAT = "<input id=\"websearchbutton\" style=\"\" " 
				+ "value=\"%s\" type=\"button\" "
				+ "onclick=\"hidewebsearchbutton()\"\\>";
	
	private static final String GOTO_OFFLINE_DICT_BTN_FORMAT = "<input id=\"gotoofflinebutton\" style=\"\" " + "value=\"%s\" type=\"button\" \\>";
	
	/**
	 * The heading comes from %s, followed by the globe image floated right.
	 */
	private static final String WIKI_PAGE_FORMAT = "<h3>%s</h3>" +
			"<img src=\"file:///android_asset/earthpic.jpg\" align=\"right\">";
	
	private static final String INDEX_PAGE_FORMAT = 
		"<div class=content align=\"center\"><br><br>"
		+ "<a href=\"http://m.dictsite.example\"><img src=\"file:///android_asset/logo.gif\"></a>"
		+ "<br><h3>%s</h3> <p><a href=\"http://m.dictsite.example\">%s</a>&nbsp;&nbsp;&nbsp;&nbsp;"
		+ "<a href=\"http://wap.dictsite.example/softs?os=android&keyfrom=mdict\">%s</a></p>"
		+ "<p><a href=\"http://downloads.portal.example/software/download?soft=cube&vendor=union198&keyfrom=mdict.%s.android\">%s</a>&nbsp;&nbsp;&nbsp;&nbsp;"
		+ "<a href=\"http://m.dictsite.example/feedback?keyfrom=mdict.%s.android&prodtype=dict.client\">%s</a></p></div>";

	/**
	 * Lists the "fonts" asset folder and records each "<number>.png" file under that number. Names
	 * with no dot or a trailing dot are skipped, and other extensions are ignored. E.g. "123.png"
	 * gives key 123. A non-numeric stem makes Integer.parseInt throw NumberFormatException, which
	 * then leaves hasPhonetic.
	 */
	private static void initMap(){
		AssetManager mgr = DictApplication.getInstance()
		.getApplicationContext().getAssets();
		map = new HashMap<Integer, Integer>();
		String[] files = null;
		try {
			files = mgr.list("fonts");
		} catch (IOException e) {
			files = null;
		}
		for(String s: files){
			int index = s.indexOf('.');
			if(index == -1 || index >= s.length()-1){
				continue;
			}
			String code = s.substring(0, index);
			if(!(index >= s.length()-1)){
				String type = s.substring(index+1);
				if(type.equals("png"))
					map.put(Integer.parseInt(code), 1);
			}
		}
	}
	
	/**
	 * Null until the first hasPhonetic call. Every stored value is 1; only whether the key is
	 * present matters.
	 */
	private static HashMap<Integer, Integer> map = null;;
	
	/**
	 * Builds the map on first use, then reports whether fonts/<id>.png was found.
	 */
	public static boolean hasPhonetic(int id) {
		if(map == null){
			initMap();
		}
		Integer exist = map.get(id);
		if(exist == null){
			return false;
		}
		return true;
	}

	/**
	 * The page's done button links to "finish:done".
	 */
	public static String getFinishReviewPage() {
		return END_OF_REVIEW_PLAN_PAGE;
	}
	
	/**
	 * Uses the head without density meta. It adds VIEWPORT_WIDTH after the scripts, so width
	 * follows the device width, and keeps CLICK_SCRIPT for the player pages.
	 */
	public static void writeHtmlBeginWithoutMeta(StringBuilder sb) {
		sb.append(HTML_BEGIN_HEAD_FORMAT_NO_META).
		append(HTML_CSS).append(COMMON_SCRIPT).append(CLICK_SCRIPT).append(VIEWPORT_WIDTH).append(HTML_BEGIN_TAIL);
	}

	/**
	 * Large-dpi screens get the page with no meta tags. Others get a page whose viewport uses the
	 * device dpi.
	 */
	public static String getLoadingTipPage() {
		if(Util.isLargeDpi())
			return LOADING_TIP_PAGE_NO_META;
		else 
			return String.format(LOADING_TIP_PAGE, Util.getDeviceDpi());
	}
	
	/**
	 * Reads assets/index.html into a buffer sized by available(), with a single read, and decodes
	 * it as UTF-8. On IOException it prints the trace and returns "".
	 */
	public static String getDictDefaultIndex(){
		String res = "";
		try {
            InputStream inputStream = DictApplication.getInstance()
                    .getApplicationContext().getAssets().open("index.html");

            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);

            res = EncodingUtils.getString(buffer, "UTF-8");

            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
	}
	
	/**
	 * Same script text that writeLocalHtmlBegin writes inline.
	 */
	private static final String LOCAL_SCRIPT = "<script language=\"javascript\">"
			  +"function hidewebsearchbutton()"
				+"{"
					+"document.getElementById(\"websearchbutton\").style.display=\"none\";"
					+"document.getElementById(\"loading_tip\").style.display=\"\";"
				+"}"
			+"function loadingNext()"
				+"{"
					+"document.getElementById(\"loading_page\").style.display=\"\";"
					+"document.getElementById(\"loading_tip\").style.display=\"\";"
					+"document.getElementById(\"main\").style.display=\"none\";"
				+"}"
			+"function cancelLoading()"
				+"{"
					+"document.getElementById(\"loading_tip\").style.display=\"none\";"
					+"document.getElementById(\"loading_page\").style.display=\"none\";"
					+"document.getElementById(\"main\").className=\"\";"
					+"document.getElementById(\"websearchbutton\").style.display=\"block\";;"
				+"}"
			+"</script>";
		
	/**
	 * Finish-of-review page, built once at class initialization with the localized tip text.
	 */
	private static final String END_OF_REVIEW_PLAN_PAGE = 
			"<html><body><p><div id=\"finish_tip\" align=\"center\">"
				+"<br><br><img src=\"images/rem_finish.png\" "+
				"style=\"width:310px\"/> "+
				"<div style=\"color:227ac3;width:220px\">"+Util.getString(R.string.finish_review_tip)+"</div>"+
				"<br><a href=\""+FINISH_REVIEW_LINK+"done\"><img src=\"file:///android_asset/images/rem_done.png\" "+
				"style=\"height:40px\"/></a>"
			+"</div></p></body></html>";
	
	private static final String LOADING_TIP_PAGE_NO_META = "<html><body><p><div id=\"loading_tip\" align=\"center\" " +
			"style=\"height: 300px;vertical-align: middle;margin: 50px;\"><img align=absmiddle src=\"images/loading.gif\">" +
			"&nbsp;&nbsp;"	+ 
			Util.getString(R.string.loading) + 
			"</div></p></body></html>";
	
	/**
	 * The %s is the device dpi, filled by getLoadingTipPage. The charset meta declares UTF-8 for
	 * the localized loading text.
	 */
	private static final String LOADING_TIP_PAGE = "<html><head>"
			+ "<meta http-equiv=\"content-type\" "
			+ "content=\"text/html; charset=UTF-8\"/>"
			+ "<meta name=\"viewport\" content=\"target-densitydpi=%s,"
			+ "user-scalable=false\" />" + "</head><body>"
			+"<p><div id=\"loading_tip\" align=\"center\" " +
			"style=\"height: 300px;vertical-align: middle;margin: 50px;\"><img align=absmiddle src=\"images/loading.gif\">" +
			"&nbsp;&nbsp;"	+ 
			Util.getString(R.string.loading) + 
			"</div></p></body></html>";

	/**
	 * Viewport tag that writeHtmlBeginWithoutMeta inserts in place of the density-based one.
	 */
	private static final String VIEWPORT_WIDTH = "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />";
	/**
	 * Two placeholders: the JavaScript-escaped word and the common URL parameters, as
	 * writeLocalDict writes inline.
	 */
	private static final String LOCAL_DICT_SCRIPT_FORMAT = "<script type=\"text/javascript\" src=\"scripts/offlinedict.js\"></script>"
			+ "<script language=\"javascript\">"
			+ "var global_q = \"%s\"; "
            + "var global_params = \"%s\"; " +
            "</script>";
	
	/**
	 * Phonetic templates take writePhonetic's arguments in order: encoded word, type, phonetic
	 * text, icon file. The UK and US variants put a label before the phonetic. Floated variants
	 * are followed by a clearing div in the callers.
	 */
	private static final String PHONETIC_TTS_TEMPLATE_EMPTY =
		"<a href=\"speech:%s&type=%s\">%s<img src=\"images/%s\" align=\"absmiddle\" />" +
		"</a>";
	
	private static final String PHONETIC_TTS_TEMPLATE =
		"<div style=\"float:left;\"><a href=\"speech:%s&type=%s\">%s" +
		"<img src=\"images/%s\" align=\"absmiddle\" /></a></div>";
	
	private static final String PHONETIC_UK_TEMPLATE =
			"<div style=\"margin-right: 30px; float: left;\">"
		+	"<a href=\"speech:%s&type=%s\">"
		+	"英%s"
		+	"<img src=\"images/%s\" align=\"absmiddle\" />"
		+	"</a></div>";
	
	private static final String PHONETIC_US_TEMPLATE = 
			"<div style=\"float:left;\">"
		+	"<a href=\"speech:%s&type=%s\">"
		+	"美%s"
		+	"<img src=\"images/%s\" align=\"absmiddle\" />"
		+	"</a></div>";

	/**
	 * Player variants use inline-block or plain blocks, so they center inside the player's
	 * centered container.
	 */
	private static final String PHONETIC_TTS_TEMPLATE_PLAYER = 
			"<div><a href=\"speech:%s&type=%s\">"
		+	"%s"
		+	"<img src=\"images/%s\" align=\"absmiddle\" />"
		+	"</a></div>";
	
	private static final String PHONETIC_UK_TEMPLATE_PLAYER =
			"<div style=\"margin-left:10px; margin-right: 10px; display: inline-block;\">"
		+	"<a href=\"speech:%s&type=%s\">"
		+	"英%s"
		+	"<img src=\"images/%s\" align=\"absmiddle\" />"
		+	"</a></div>";
	
	private static final String PHONETIC_US_TEMPLATE_PLAYER =
			"<div style=\"margin-left:10px; margin-right: 10px; display: inline-block;\">"
		+	"<a href=\"speech:%s&type=%s\">"
		+	"美%s"
		+	"<img src=\"images/%s\" align=\"absmiddle\" />"
		+	"</a></div>";
}
