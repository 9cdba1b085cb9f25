/*
 * Static helpers for a dictionary app: they parse stored definition strings into a
 * YDLocalDictEntity, encrypt and decrypt text with AES/CBC as hex, compute MD5 digests, build
 * WebView dialogs and toasts, and classify screen density. parseDefinition splits a definition
 * into items and offers each to parseEnglishPhonetic and then parseChinesePhonetic before keeping
 * it as a translation or synonym. encrypt(String) and decrypt(String) share ENCRYPT_KEY and
 * ENCRYPT_IV and work as a pair: one zero-pads the input, the other strips trailing zero bytes.
 * The density helpers share the lazily filled deviceDM and dpiStr caches, which are read through
 * DictApplication.
 */
package com.youdao.dict.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.YDDict.YDLocalDictEntity;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public final class Util {
    /**
     * Year-month-day pattern used by compareDate to parse both arguments.
     */
    static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Cached once on first use by getDisplayMetrics or getDeviceDpi and shared by both afterwards.
     */
    private static DisplayMetrics deviceDM = null;
    /**
     * Header name that isGZipStream matches exactly, case included.
     */
    private static final String GZIP_STREAM_TOKEN = "Content-Encoding";

    /**
     * Charset and MIME type passed to loadDataWithBaseURL in createCaiDanDialog.
     */
    private static final String ENCODING = "utf-8";

    
    private static final String MIME_TYPE = "text/html";
    /**
     * The three values getDeviceDpi can cache in dpiStr; isLargeDpi compares against HIGH_DPI_STR.
     */
    public static final String HIGH_DPI_STR = "high-dpi";
    public static final String DEVICE_DPI_STR = "device-dpi";
    public static final String MEDIUM_DPI_STR = "medium-dpi";
    /**
     * Its bytes are the AES key for encrypt(String) and decrypt(String). AES accepts only 16, 24
     * or 32 key bytes, otherwise init throws and both methods return null.
     */
    public static String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
    
    /**
     * Its bytes are the CBC IV, which must be exactly 16 bytes long.
     */
    public static String ENCRYPT_IV = "YOUR_ENCRYPT_IV_";
    private static final char PHONETIC_SEPARATOR = '/';
    /**
     * Java escape for a backslash followed by the letter n, two characters, not a newline;
     * parseDefinition splits on that literal pair.
     */
    private static final String ITEM_SEPARATOR = "\\n";

    /**
     * Empty until getDeviceDpi first classifies the screen; after that the stored value is
     * returned unchanged.
     */
    private static String dpiStr = "";
    /**
     * Shows a toast built from the dict_toast layout rather than the system style, so the text
     * goes into its toast_message view.
     */
    public static void showYDToast(Context cx, int msgStringId, int toastLength) {
	   
	    View yv = inflateView(cx, R.layout.dict_toast);

	    TextView tv = (TextView) yv.findViewById(R.id.toast_message);
	    tv.setText(msgStringId);

	    Toast toast = new Toast(cx);
	    toast.setView(yv);
	    toast.setDuration(toastLength);
	    toast.show();
    }
    
    /**
     * A definition item consisting of this single character switches parseDefinition into synonym
     * mode for every item after it.
     */
    private static final char SYNONYM_TOKEN = '*';
    /**
     * Maps the letters through formatPhonetic2 and then wraps the result in square brackets, but
     * only when the input does not already start with '['. An empty input makes charAt(0) throw.
     */
    public static String formatPhonetic(String phonetic) {
    	StringBuffer newPhoneticBuf = new StringBuffer(formatPhonetic2(phonetic));
    	
    	if(phonetic.charAt(0) !=  '[') {
    		newPhoneticBuf.insert(0, '[');
    	}
    	
    	if(phonetic.charAt(0) != '[') {
    		newPhoneticBuf.append(']');
    	}
    	
    	return newPhoneticBuf.toString();
    }
    
    /**
     * Rewrites a phonetic string character by character. The capital ASCII letters listed, plus
     * '.' and '`', are replaced by the characters shown, and U+0261 becomes a plain 'g'. All other
     * characters, including lowercase letters and '/', pass through unchanged, and the output
     * length always equals the input length.
     */
    public static String formatPhonetic2(String str) {
		StringBuffer newStr = new StringBuffer(str.length());
		char ch;
		for (int i = 0; i < str.length(); i++) {
			ch = str.charAt(i);
			switch (ch) {
			case 'A':
				ch = '\u00E6';
				break;
			case 'B':
				ch = '\u0251';
				break;
			case 'E':
				ch = '\u0259';
				break;
			case 'F':
				ch = '\u0283';
				break;
			case 'J':
				ch = '\u028A';
				break;
			case 'N':
				ch = '\u014B';
				break;
			case 'X':
				ch = '\u0454';
				break;
			case 'R':
				ch = '\u028C';
				break;
			case 'O':
				ch = '\u0254';
				break;
			case 'T':
				ch = '\u00F0';
				break;
			case 'Y':
				ch = '\u0259';
				break;
			case 'Z':
				ch = '\u03B8';
				break;
			case 'G':
				ch = '\u0292';
				break;
			case '.':
				ch = ',';
				break;
			case '`':
				ch = '\'';
				break;
			case '\u0261':
				ch = 'g';
				break;
			default:
				break;
			}
			newStr.append(ch);
		}
		return newStr.toString();
	}

    /**
     * Encrypts the string and returns it as hex.
     */
    public static String encrypt(String str) {

		try {
			int j;
			byte[] b = str.getBytes();

			// Encrypts the platform-default bytes of the string. The byte overload zero-pads them
			// to a multiple of 16 first.
			b = Util.encrypt(b, ENCRYPT_KEY.getBytes(), ENCRYPT_IV.getBytes());

			if (b == null || b.length <= 0) {
				return null;
			}

			StringBuffer buf = new StringBuffer();

			// Integer.toHexString sign-extends negative bytes, so only the last two digits are
			// kept. For example byte -128 gives "ffffff80", which becomes "80", and byte 5 gives
			// "5", which becomes "05". The result is always two hex digits per byte.
			for (j = 0; j < b.length; j++) {
				String a = Integer.toHexString(b[j]);
				if (a.length() < 2)
					buf.append("0" + a);
				else if (a.length() > 2)
					buf.append(a.substring(a.length() - 2));
				else
					buf.append(a);
			}

			return buf.toString();
		} catch (Exception e) {
			return null;
		}
	}

    /**
     * Returns negative, zero or positive like compareTo, with null sorting before any date. A
     * string that fails to parse makes the result 0, so bad input compares as equal.
     */
    public static int compareDate(String date1,String date2){
        if (date1 == null && date2==null){
            return 0;
        }
        if(date1==null){
            return -1;
        }
        if(date2==null){
            return 1;
        }
        try {
            Date d1 = SDF.parse(date1);
            Date d2 = SDF.parse(date2);
            return d1.compareTo(d2);
        } catch (Exception e) {
        }
        return 0;
    }
    
    /**
     * True when the word has no character outside A-Z and a-z, so the empty string also gives
     * true.
     */
    public static boolean isEnglishWord(String word) {
    	Pattern p = Pattern.compile("[^a-zA-Z]");
    	Matcher m = p.matcher(word);

    	if (m.find()) {
    		return false;
    	}
    	return true;
    }

    public static boolean isAlpha(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
            return true;
        return false;
    }
    
    
    
    private static View inflateView(Context context, int resourceId) {
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return li.inflate(resourceId, null);
    }
    
    public static AlertDialog createReleaseNotesDialog(Context cx, OnClickListener clickListener) {
    	String url = "file:///android_asset/release_notes.html"; 
    	return createWebViewDialog(cx, url, R.string.release_note, clickListener);
    }
    
    /**
     * The context is cast to Activity to read the display size, so it must be an Activity. The
     * WebView gets a minimum size of the display minus 80 px in height and 40 px in width.
     */
    public static AlertDialog createWebViewDialog(final Context context, String url, int title, OnClickListener clickListener) {
		WebView webview = (WebView)LayoutInflater.from(context).inflate(R.layout.single_webview_activity, null);
		WindowManager wm = ((Activity)context).getWindowManager();
		int height = wm.getDefaultDisplay().getHeight()-80;
		int width = wm.getDefaultDisplay().getWidth()-40;
		webview.setMinimumHeight(height);
		webview.setMinimumWidth(width);
		webview.setWebViewClient(new WebViewClient(){
			// Each clicked link is offered to an external ACTION_VIEW activity. A missing handler
			// is ignored, and returning false still lets the WebView load the link itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			    {  
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch(ActivityNotFoundException e) {
					}
					return false;
			    }  
			} 
		});
		webview.loadUrl(url);
		return new AlertDialog.Builder(context)
		.setTitle(title)
		.setView(webview)
		.setPositiveButton("关闭", clickListener)
		.setCancelable(true)
	   .create();
	}
    

    /**
     * Works like createWebViewDialog, but the page comes from an HTML string and links open inside
     * the WebView. The dialog cannot be dismissed with the back key, only by the close button.
     */
    public static AlertDialog createCaiDanDialog(final Context context, String html, int title, OnClickListener clickListener) {
    	WebView webview = (WebView)LayoutInflater.from(context).inflate(R.layout.single_webview_activity, null);
    	WindowManager wm = ((Activity)context).getWindowManager();
    	int height = wm.getDefaultDisplay().getHeight()-80;
    	int width = wm.getDefaultDisplay().getWidth()-40;
    	webview.setMinimumHeight(height);
    	webview.setMinimumWidth(width);
    	webview.setWebViewClient(new WebViewClient(){
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
    			{  
    				view.loadUrl(url);
    				return false;  
    			}  
    		} 
    	});
    	// The asset base URL lets relative references in the HTML resolve to files in the app's
    	// assets.
    	webview.loadDataWithBaseURL("file:///android_asset/", html, MIME_TYPE, ENCODING, null);
    	return new AlertDialog.Builder(context)
    	.setTitle(title)
    	.setView(webview)
    	.setPositiveButton(getString(R.string.close), clickListener)
    	.setCancelable(false)
    	.create();
    }


    /**
     * 判断String是否有字母
     */
    public static boolean hasCharacter(String word){
    	// Null and empty strings both give false before any regex work.
    	if(TextUtils.isEmpty(word)){
    		return false;
    	}
    	
        Pattern p = Pattern.compile("[a-zA-Z]");
        Matcher m = p.matcher(word);

        if(m.find()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 将String转换成MD5格式
     */
    public static String convertStringToMD5Format(String word) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(word.getBytes());
            byte[] digest = md.digest();
            byte b;
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                b = digest[i];
                strBuf.append(String.format("%02x", b&0xff));
            }

            return strBuf.toString();
        } catch (NoSuchAlgorithmException e) {
            return word;
        }

    }
    
   
	/**
	 * Scans every header and stops at the first Content-Encoding header whose value is exactly
	 * "gzip". Differences in case or lists such as "gzip, deflate" do not match.
	 */
	public static boolean isGZipStream(HttpResponse res) {
		boolean isGZipStream = false;
		Header[] headArray = res.getAllHeaders();
		for (int i = 0; i < headArray.length; i++) {
			if (headArray[i].getName().equals(GZIP_STREAM_TOKEN)) {
				if (headArray[i].getValue().equals("gzip")) {
					isGZipStream = true;
					break;
				}
			}
		}
		return isGZipStream;
	}
	
	/**
	 * 判断String是否有中文
	 */
	public static boolean hasChineseCharacter(String word) {
		// Matches any character in the CJK Unified Ideographs range U+4E00 to U+9FA5.
		Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(word);

        if(m.find()){
            return true;
        }else {
            return false;
        }
	}
	
	/**
	 * Builds display text from the parsed entity. A plain phonetic wins; otherwise UK and US forms
	 * are prefixed with 英 and 美. A null side is left out, and input that cannot be parsed gives
	 * "".
	 */
	public static String parseNewPhonetic(String phonetic){
		YDLocalDictEntity entity = new YDLocalDictEntity();
		if(!parseNewPhonetic(phonetic,entity)){
			return "";
		}
		if(entity.phonetic != null){
			return entity.phonetic;
		}else if(entity.phoneticUS == null){
			return "英" + entity.phoneticUK;
		}else if(entity.phoneticUK == null){
			return "美" + entity.phoneticUS;
		}else{
			return "英" + entity.phoneticUK + "美" + entity.phoneticUS;
		}
	}
	
	/**
	 * Expects a digit at index 1 and the phonetic body from index 4 on. All three fields are
	 * cleared first, so a failed parse leaves them null. Example "[3]/abc/def/": the body is
	 * "abc/def/" and the first slash is at 3. That gives UK "[abc]", and US is the text between
	 * the first slash and the final character, "[def]".
	 */
	public static boolean parseNewPhonetic(String phonetic,YDLocalDictEntity entity) {
		try {
			entity.phonetic  = null;
			entity.phoneticUK = null;
			entity.phoneticUS = null;
			
			// A non-digit here throws NumberFormatException, which the catch turns into false.
			int phoneticLang = Integer.parseInt(String.valueOf(phonetic.charAt(1)));
			String shortPhonetic = formatPhonetic2(phonetic.substring(4));
			int firstSlashIndex = shortPhonetic.indexOf(PHONETIC_SEPARATOR);
			// A body with no slash makes indexOf return -1, and substring then throws, giving
			// false.
			String shortPhonetic1 = shortPhonetic.substring(0, firstSlashIndex);
			if(phoneticLang == 0){
				entity.phonetic = shortPhonetic1.length()>0?"[" +shortPhonetic1+ "]":"";
			}else if(phoneticLang == 1){
				entity.phoneticUK = shortPhonetic1.length()>0?"[" +shortPhonetic1+ "]":"";
			}else if(phoneticLang == 2){
				entity.phoneticUS = shortPhonetic1.length()>0?"[" +shortPhonetic1+ "]":"";
			}else if(phoneticLang == 3){
				entity.phoneticUK = shortPhonetic1.length()>0?"[" +shortPhonetic1+ "]":"";
				if(firstSlashIndex +1 != shortPhonetic.length() -1){
					entity.phoneticUS = "[" +shortPhonetic.substring(firstSlashIndex +1,shortPhonetic.length() -1)+ "]";
				}else{
					entity.phoneticUS = "";
				}
			}else{
				return false;
			}
		} catch(Exception e) {
			return false;
		}
		return true;		
	}
	
	/**
	 * Always returns an entity with word set; a null or empty definition leaves all other fields
	 * at their defaults.
	 */
	public static YDLocalDictEntity parseDefinition(String searchWord,String def) {
    	
		YDLocalDictEntity entity = new YDLocalDictEntity();
		entity.word = searchWord;
		if(def == null || def.length() <= 0) {
			return entity;
		}
		
		int span = 0;
		boolean synonym = false;	
		StringBuilder temp = new StringBuilder(def);
		// Consumes the buffer one item at a time, so it ends once the last item is removed. Two
		// adjacent separators produce an empty item, which is stored as a translation.
		while(temp.length() > 0) {
			span = temp.indexOf(ITEM_SEPARATOR);
			if(span == -1) {
				span = temp.length();//run out of separators
			}
			
			String item = temp.substring(0,span); 		
			// A line that either phonetic parser accepts is consumed there and is never stored as
			// text. The English parser runs first.
			if( !parseEnglishPhonetic(item,entity) && !parseChinesePhonetic(item,entity)){//not a phonetic line
				if(item.length() == 1 && item.charAt(0) == SYNONYM_TOKEN){
					synonym = true;
				}else{
					// Example "cat\n*\ndog" with literal backslash-n separators gives translations
					// [cat] and synonyms [dog].
					if(synonym){//synonyms
						entity.synonyms.add(item);
					}else{ //normal translations
						entity.translations.add(item);
					}
				}
			}			
			// The separator is skipped only when one was found; on the last item span already
			// equals the length.
			if(span < temp.length()){//not finished
				span += ITEM_SEPARATOR.length();
			}
			temp.delete(0,span);
		}
		
		entity.translations.size();
		return entity;
	}
	
	/**
	 * [1]/ˈfɑːðə(r)/
	 * [2]/ˈfɑːðə(r)/
	 * [3]/ˈfɑːðə(r)//ˈfɑːðə(r)/
	 */
	private static boolean parseEnglishPhonetic(String str,YDLocalDictEntity entity) {
        // Any word whose first trimmed character is at U+0100 or above is treated as non-English
        // and rejected. A null or empty word lets the line be tried.
        try {
        	if (entity.word != null && !TextUtils.isEmpty(entity.word)) {
        		char c = entity.word.trim().charAt(0);
        		if (c >= 256) { // not an english word
        			return false;
        		}        		
        	} //else might english
        	
            int position = -1;
            
            // The header is either "[d]" or "[dd]", and position is where the text after it
            // starts. The phonetic fields are cleared only once a header is recognized.
            if (str.length() >= 3 && str.charAt(0) == '[' && str.charAt(2) == ']') {
                position = 3;
            }else if(str.length() >= 4 && str.charAt(0) == '[' && str.charAt(3) == ']'){
            	position = 4;
            } else { //not a phonetic line
                return false;
            }          
           
            entity.phonetic = null;
            entity.phoneticUK = null;
            entity.phoneticUS = null;
            int length = str.length();
            // Keeps the whole one- or two-character type text, while the branch below uses only
            // the first digit.
            entity.phoneticType = str.substring(1, position-1);
            
            int phoneticType = Integer.parseInt(String.valueOf(str.charAt(1)));
            
            String phoneticStr1 ="";
            String shortPhonetic = "";
           
            int slashIndex =-1;
            // The text starts at position+1, skipping the slash that opens the phonetic. Example
            // "[1]/abc/" gives "abc/", so phoneticStr1 is "abc" and phoneticUK is "[abc]".
            if (length > position + 1) {
            	shortPhonetic = formatPhonetic2(str.substring(position+1));
                slashIndex = shortPhonetic.indexOf(PHONETIC_SEPARATOR);
                if(slashIndex != -1)
                	phoneticStr1 = shortPhonetic.substring(0, slashIndex);             
            }

            if(phoneticType == 0){
            	   entity.phonetic = phoneticStr1.length()>0?"[" +phoneticStr1+ "]":"";
            }else if(phoneticType == 1){
            	entity.phoneticUK = phoneticStr1.length()>0?"[" +phoneticStr1+ "]":"";
            }else if(phoneticType == 2){
            	entity.phoneticUS = phoneticStr1.length()>0?"[" +phoneticStr1+ "]":"";
            }else if(phoneticType == 3){
            	entity.phoneticUK = phoneticStr1.length()>0?"[" +phoneticStr1+ "]":"";
            	entity.phoneticUS = "";
            	// The US form is the text between the first slash and the last character. Example
            	// "[3]/ab/cd/": shortPhonetic is "ab/cd/", so UK is "[ab]" and US is "[cd]". If
            	// nothing is there, US stays "".
            	if(slashIndex != -1 && slashIndex +1 < shortPhonetic.length() -1){
            		 entity.phoneticUS = "[" +shortPhonetic.substring(slashIndex +1,shortPhonetic.length() -1)+ "]";
            	}
            }else{
            	return false;
            }
        } catch (final Exception e) {
            return false;
        }
        return true;
    }
	
	
	/*
	 * [0]/dongdong/
	 *
	 */
	private static boolean parseChinesePhonetic(String str,YDLocalDictEntity entity) {
        try {
        	// Mirrors the English check: a first character below U+0100 means this parser
        	// declines.
        	if (entity.word != null && !TextUtils.isEmpty(entity.word)) {
        		char c = entity.word.trim().charAt(0);
        		if (c < 256) { //not chinese phonetic
        			return false;
        		}        		
        	} //else might chinese
        	
            // Any "[0]" header is accepted and consumes the line. The phonetic is set only if
            // slashes enclose the rest, for example "[0]/dongdong/" gives "[dongdong]".
            if(str.length() >= 3 && str.charAt(0) == '[' && str.charAt(1) == '0' && str.charAt(2) == ']') {
            	int length = str.length();
            	if(length >= 5 && str.charAt(3) == PHONETIC_SEPARATOR && str.charAt(length-1) == PHONETIC_SEPARATOR){
            		entity.phonetic = "[" +str.substring("[0]".length() + 1, length-1) +"]";
            	}
            	entity.pronoucer = false;
            	return true;
            }else if(str.length() >= 3 && str.charAt(0) == PHONETIC_SEPARATOR && str.charAt(str.length()-1) == PHONETIC_SEPARATOR){
            	int length = str.length();
            	entity.phonetic = "[" + str.substring(1,length-1) + "]";
            	entity.pronoucer = false;
            	return true;
            }

        
        } catch (final Exception e) {
        	return false;
        }
        return false;
    }
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest value. For example 11 dp at density 1.5
	 * is 16.5, plus 0.5 is 17.0, giving 17 px.
	 */
	public static int dip2px(Context cx,float dpValue){
		   final float scale = cx.getResources().getDisplayMetrics().density;
		   return (int)(dpValue * scale + 0.5f);
	} 
	public static int px2dip(Context cx,float pxValue){
		   final float scale = cx.getResources().getDisplayMetrics().density;
		   return (int)(pxValue / scale + 0.5f);
	}
	

	/**
	 * The word is passed as the selection string, and column index 1 of the first row is returned.
	 * A null cursor or no rows gives "".
	 */
	public static String querySimpleTrans(Context cx,String word){
		String trans = "";
		Cursor cursor = cx.getContentResolver().query(
				Uri.parse("content://com.youdao.provider.dict/words"),
				null, word, null, null);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				trans = cursor.getString(1);
			}
		}
		if (cursor != null){
			cursor.close();
			cursor = null;
		}
		
		return trans;
	}
    
	 public static boolean hasSDCard() {
	        return Environment.getExternalStorageState().equals(
	                Environment.MEDIA_MOUNTED);
	    }

	
	/**
	 * Multiplying in long avoids int overflow before converting to KB. For example 4096-byte
	 * blocks times 1000 available blocks, divided by 1024, is 4000 KB.
	 */
	public static boolean SDSpaceEnough(int requiredKB) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long freeSpace = blockSize*availableBlocks/1024;		
		return freeSpace >= requiredKB;
	}
	
	
	/**
	 * True when every character is below U+0100, so an empty string counts as an English query.
	 */
	public static boolean isEnglishQuery(String searchWord){
    	if(searchWord == null){
    		return false;
    	}
    	
    	for(int i = 0 ; i< searchWord.length();i++){
    		final char ch = searchWord.charAt(i);
    		if(ch >= '\u0100'){
    			return false;
    		}
    	}
		
    	return true;
	}

	/**
	 * Hashes each signing certificate's char string and compares the hash's hex form with the two
	 * listed values. Missing signatures or any exception leave valid false, and then the current
	 * process is killed.
	 */
	public static void checkSignature(Context cx) {
		boolean valid = false;

		try {

			PackageInfo packageInfo = cx.getPackageManager().getPackageInfo(
					cx.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signs = packageInfo.signatures;

			if (signs == null || signs.length == 0) {
				valid = false;
			} else {

				for (Signature sign : signs) {
					int h = sign.toCharsString().hashCode();
					String hex = Integer.toHexString(h);

					if ("c4cc0464".equalsIgnoreCase(hex)
							|| "a98827cd".equalsIgnoreCase(hex)) {
						valid = true;
					}
				}
			}
		} catch (Exception e) {
			
		}
		
		
		if(!valid) {			
			android.os.Process.killProcess(android.os.Process.myPid());
			
		}
	}

	/**
	 * Reverses encrypt(String). Malformed hex or a failed decryption returns null, and the bytes
	 * become a string in the platform charset.
	 */
	public static String decrypt(String encrypted) {
		try {
			byte[] bcontent = Util.decrypt(fromHex(encrypted),
					Util.ENCRYPT_KEY.getBytes(), Util.ENCRYPT_IV.getBytes());
			return new String(bcontent);
		} catch (Exception e) {
			return null;
		}
	}
		

	public static byte[] decrypt(byte[] encrypted, byte[] key, byte[] iv) {
		try {
			Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
			aesCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
					new IvParameterSpec(iv));

			int blockSize = 16;

			if (encrypted.length % blockSize != 0) {
				int j = encrypted.length % blockSize;
				int k = blockSize - j;
				byte[] b = new byte[encrypted.length + k];
				System.arraycopy(encrypted, 0, b, 0, encrypted.length);
			}

			// The ciphertext goes to doFinal as given. With NoPadding its length must be a
			// multiple of 16, otherwise doFinal throws and null is returned.
			byte[] contentAfterDec = aesCipher.doFinal(encrypted);
			// strip trailing zero padding
			int iLength = contentAfterDec.length;
			int x = 0;
			// Counts trailing zero bytes from the end, undoing the zero padding added by encrypt.
			// Plaintext that itself ends in zero bytes loses them as well.
			for (int i = iLength - 1; i >= 0; i--) {
				if (contentAfterDec[i] == 0) {
					x++;
				} else {
					break;
				}
			}
			iLength = iLength - x;
			byte[] bcontent = new byte[iLength];
			System.arraycopy(contentAfterDec, 0, bcontent, 0, iLength);

			return bcontent;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * An odd-length input gets a leading 0. For example "abc" becomes "0abc", which gives bytes
	 * 0x0a and 0xbc. A non-hex digit throws NumberFormatException.
	 */
	private static byte[] fromHex(String value) {
		if (value.length() % 2 == 1) {
			value = "0" + value;
		}
		byte[] b = new byte[value.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(value.substring(i * 2, 2 + i * 2),
					16);
		}

		return b;
	}
	
	/**
	 * NoPadding needs whole 16-byte blocks, so the input is zero-filled up to the next multiple.
	 * For example 20 bytes gives j=4 and k=12, so 32 bytes are encrypted.
	 */
	public static byte[] encrypt(byte[] encrypted, byte[] key, byte[] iv)
	{
        try {
        	Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");//AES算法;加密模式;填充类型
        	aesCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        	int blockSize = 16;
        	if (encrypted.length % blockSize != 0)
        	{
        		int j = encrypted.length % blockSize;
        		int k = blockSize - j;
        		byte[] b = new byte[encrypted.length + k];
        		System.arraycopy(encrypted, 0, b, 0, encrypted.length);

        		encrypted = b;
        	}

        	return aesCipher.doFinal(encrypted);
        } catch (Exception ex) {
			ex.printStackTrace();
		}
        return null;
	}
	
	/**
	 * Falls back to the undecoded text when decoding fails, for example on a malformed % escape.
	 */
	public static String decodeQuery(CharSequence query) {
        try {
            return URLDecoder.decode(query.toString(), "utf-8");
        } catch (Exception e) {
            return query.toString();
        }
    }
	
	/**
	 * Returns null for a null path, a path that is not a regular file, or any read error. The file
	 * is read in 1 KB chunks.
	 */
	public static String getFileMD5(String dir) {
		String md5=null;
        if(dir != null){
        File f = new File(dir);
        if (!f.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(f);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
         // Formatting the positive BigInteger with %032x restores the leading zeros that
         // BigInteger drops.
         md5= String.format("%032x", bigInt);
        }
       return md5;
}
	
	/**
	 * Removes every bracket and then wraps the text once, so "[ab]c" becomes "[abc]". Null is
	 * returned unchanged.
	 */
	public static String getPhoneticWithBracket(String phonetic){
		if(phonetic != null){
			phonetic=phonetic.replace("[","").replace("]","");
			phonetic= "["+phonetic+"]";
		}	
		return phonetic;
	}
	
	public static boolean isLowDpi(){
		Context context = DictApplication.getInstance().getApplicationContext();
		float density = context.getResources().getDisplayMetrics().density;
		
		if (density < 1){
			return true;
		}
		return false;
	}
	
	/**
	 * Fills the shared cache only when the application context exists; otherwise null is returned
	 * and the next call tries again.
	 */
	public static DisplayMetrics getDisplayMetrics(){
		if(deviceDM == null ){
			final Context cx = DictApplication.getInstance().getApplicationContext();
			if(cx != null){
				deviceDM = cx.getResources().getDisplayMetrics();
			}
		}
		return deviceDM;
	}
	
	/**
	 * On low-density screens the viewport's device-dpi target is changed to medium-dpi. Elsewhere
	 * the fixed-scale viewport text is replaced by a device-dpi, non-scalable one. Each replace
	 * takes effect only if the exact text is present.
	 */
	public static String setWebviewScale(String html){
		if(isLowDpi()) {
			html = html.replace("target-densitydpi=device-dpi", "target-densitydpi=medium-dpi");
		} else {
			html = html.replace("initial-scale=1.0, maximum-scale=4.0, user-scalable=yes", "target-densitydpi=device-dpi,user-scalable=false");
		}
		return html;
	}
	
	public static String getString(int resId) {
		return DictApplication.getInstance().getString(resId);
	}
	
	public static boolean isLargeDpi(){
		if(getDeviceDpi().equals(HIGH_DPI_STR) && SdkVersionUtils.isNewerThanV13()){
			return true;
		} 	
		return false;
	}
	
	/**
	 * Classifies densityDpi once and caches it. At 240 or more it is high-dpi, above 120 up to 239
	 * it is device-dpi (for example 160), and 120 or less is medium-dpi. With no application
	 * instance, the current cache, possibly empty, is returned.
	 */
	public static String getDeviceDpi() {
		if(DictApplication.getInstance()== null)
			return dpiStr;
		Context context = DictApplication.getInstance().getApplicationContext();
		if (TextUtils.isEmpty(dpiStr) && context != null && context.getResources() != null) {
			if(deviceDM == null)
				deviceDM =context.getResources().getDisplayMetrics();
			if(deviceDM != null){
				float ddpi = deviceDM.densityDpi;
				if (ddpi >= 240f) {
					dpiStr = HIGH_DPI_STR;
				} else if(ddpi > 120f) {
					dpiStr = DEVICE_DPI_STR;
				} else {
					dpiStr = MEDIUM_DPI_STR;					
				}
			}
		}
		return dpiStr;
	}
}
