package com.youdao.dict.web;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DictHtmlProcessor {
    public final static String SCRIPT_TAG = "script";
    public final static String CHAR_SET ="utf-8";
    
    private String initialHtml = null;
    private String queryWord  = null;
    private StringBuffer buffer = null;
    /**
     * Group 1 is an opening tag, group 2 is the text up to the next '<', and group 3 is the
     * following tag. The lookahead requires a Latin letter, CJK ideograph or colon before the next
     * '<', so group 2 is never empty.
     */
    private final static String PATTERN = "(<[^>]*?>)(?=[^<]*?[a-zA-Z\\u4e00-\\u9fa5:])([^<]*?)(<[^>]*?>)";
    /**
     * Exact words kept as plain text even though they are all-ASCII letters.
     */
    private static final String[] propertys = new String[] {"n","vt","vi"};

    public DictHtmlProcessor(String initialHtml, String queryWord) {
        super();
        this.initialHtml = initialHtml;
        this.queryWord=queryWord;
        buffer = new StringBuffer();
    }
    
    private boolean hasChineseCharacter(String str) {
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    private boolean isChar(char ch) {
        return Character.isLetter(ch);
    }

    @SuppressWarnings("unused")
    private boolean isSpace(String str) {
        Pattern p = Pattern.compile("[^\\s]");
        Matcher m  = p.matcher(str);
        if (m.find()) {
            return false;
        }
        return true;
    }


    private boolean isEnglishWord(String str) {
        Pattern p = Pattern.compile("[^a-zA-Z]");
        Matcher m  = p.matcher(str);
        if (m.find()) {
            return false;
        }
        return true;
    } 

    private boolean isURL(String tagStr) {
        Pattern p = Pattern.compile("^(http://)?[a-zA-Z0-9-]+(\\.[a-zA-z0-9-]+)+/?$");
        Matcher m  = p.matcher(tagStr);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 使用正则表达式解析
     */
    private void parseWithRegular() {
        // 匹配在出现英文或中文
        try {
            Pattern p = Pattern.compile(PATTERN);
            Matcher m  = p.matcher(this.initialHtml);
            
            while (m.find()) {
                // Copies the input between the previous match and this one, plus the opening tag.
                // quoteReplacement keeps any '$' or '\' in the tag from being read as group
                // references.
                m.appendReplacement(buffer, Matcher.quoteReplacement(m.group(1)));
                processText(m.group(1),m.group(2));
                buffer.append(m.group(3));
            }
            // Copies everything after the last match unchanged.
            m.appendTail(buffer);  
        } catch (Exception ex) {
            // On any exception, the no-result text is appended after whatever was already written.
            buffer.append(Util.getString(R.string.no_result));
        }        
    }
    
    /**
     * Text inside a script tag, a URL-like string, or text containing &nbsp, an inline color style
     * or a span class is copied unchanged, with no links added.
     */
    private void processText(String preTag, String txt) {
        //前置标签中包含script标签等情况时，不需要进一步的解析
        if ((preTag.contains(SCRIPT_TAG))
                || (isURL(txt)) 
                || (txt.contains("&nbsp"))
                || (preTag.contains("style=\"color"))
                || (preTag.contains("span class=\""))) {
            this.buffer.append(txt);
        } else {
            splitIntoWords(this.buffer, txt);
        }
    }

    /**
     * Links only words made entirely of ASCII letters that differ from queryWord. With queryWord
     * null every such word qualifies, so "run" becomes <a class=link_display_none
     * href="back:run">run</a>. Runs of other letters, such as CJK characters, are appended as they
     * are.
     */
    private void processWord(StringBuffer textBuffer, String word) {
        boolean isNeedReplace=false;
        if(isEnglishWord(word)){
            if(queryWord==null||!word.equals(queryWord)){
                isNeedReplace=true;
            }
        }else{
            isNeedReplace=false;
        }
        
        if(isNeedReplace==false){
            textBuffer.append(word);
        }else{
        	for(int i=0;i<DictHtmlProcessor.propertys.length;i++){//判断是不是n或者vt、vi
        		if(word.equals(DictHtmlProcessor.propertys[i])){
        			textBuffer.append(word);
        			return;
        		}
        	}
        	textBuffer.append("<a class=link_display_none href=\"back:").append(word).append("\">");
            textBuffer.append(word).append("</a>");
        }
    }


    /**
     * flag marks being inside a letter run and nonWordFlag marks being inside a non-letter run. At
     * each switch, the finished run starting at pos is flushed. For "go, now", ',' flushes "go" to
     * processWord, 'n' flushes ", " as plain text, and the tail "now" is handled after the loop.
     */
    private void splitIntoWords(StringBuffer textBuffer, String txt) {
        boolean flag = false;// 前边为字母时置为true，前边为非字母时置为false
        boolean nonWordFlag = false;// 前边为非字母时置为true，前边为字母时置为false

        int pos = -1;// 每个片段起始的位置
        for (int i = 0; i < txt.length(); i++) {
            if (isChar(txt.charAt(i)) && flag == false) {
                flag = true;

                if (nonWordFlag) {
                    textBuffer.append(txt.substring(pos, i));
                }
                nonWordFlag = false;

                pos = i;
            } else if (isChar(txt.charAt(i)) == false && nonWordFlag == false) {
                nonWordFlag = true;
                if (flag) {
                    processWord(textBuffer, txt.substring(pos, i));
                }
                pos = i;
                flag = false;
            }
        }

        // Flushes the last run, which the loop never closes. Only an all-ASCII-letter tail goes to
        // processWord.
        if (pos <= txt.length() - 1) {
            String str = txt.substring(pos);
            if (isEnglishWord(str)) {
                processWord(textBuffer, str);
            } else {
                textBuffer.append(str);
            }
        }
    }


    public String getProcessedString() {
        parseWithRegular();
        return buffer.toString();
    }
    
}
