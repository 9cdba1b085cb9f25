/*
 * Receives calls from page JavaScript in a WebView and either rewrites HTML into back-linked form
 * or runs offline dictionary lookups. handle passes HTML through DictHtmlProcessor when back links
 * are on. queryInOfflineDict takes a dictionary index from the block name, looks up its ID, name
 * and type in the OfflineDictManager singleton, and starts an asynchronous query. Each query gets
 * its own OfflineDictEventHandler holding the block, ID and callback. When the result arrives, the
 * handler builds a div and calls the named JS function through webView.loadUrl.
 */
package com.youdao.dict.web;

import android.util.Log;
import android.webkit.WebView;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.L;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.offlinedict.OfflineDictManager;

public class DictJavaScriptHandler {
    private final static int TYPE_LOAD_MORE_LJ = 1;
    private final static int TYPE_LOAD_MORE_BLOCK = 2;
    private static final int TYPE_SHOW_DEFINITION = 0;
    //从文件加载，没有找到数据的时候显示给用户的警告
    private final static String WORD_NOT_FOUND = Util.getString(R.string.no_reslut_found);
    private  static final String TAG = "DictJavaScriptHandler";
    
    private boolean isBackLinkOn = true;
    private OfflineDictEventHandler callBack=null;
    private String jsCallBackFunc=null;
    private WebView webView=null;
    private String currentBlock;

    private int currentDictID;

    public DictJavaScriptHandler(boolean isBackOn, WebView webView) {
        super();
        this.isBackLinkOn = isBackOn;
        this.webView=webView;
        callBack=new OfflineDictEventHandler();
    }
    
    public void Log(String str) {
        L.d(this, "Log from javascript: " + str);
    }

    /**
     * All three known types give the same rewrite with no query word, so every English word is
     * linked. Unknown types, or back links turned off, return the HTML unchanged.
     */
    public String handle(String html, int type) {
        if (isBackLinkOn == false) {
            return html;
        }
        DictHtmlProcessor pro = new DictHtmlProcessor(html,null);
        switch (type) {
        case TYPE_SHOW_DEFINITION:
            return pro.getProcessedString();
        case TYPE_LOAD_MORE_LJ:
            return pro.getProcessedString();
        case TYPE_LOAD_MORE_BLOCK:
            return pro.getProcessedString();
        default:
            return html;
        }

    }
    
    /**
     * 
     * @param query 需要查询的文本
     * @param blockName 要返回展示数据的div标识
     * @param callBackFunc 离线查询完成以后回调的JS
     */
    public void queryInOfflineDict(String query,String blockName,String callBackFunc){
    	Log.d(TAG,"offlineDictcallBack call from js, the block is "+blockName +" and  the query is "+query);
    	this.currentBlock=blockName;
    	// The index is the text between the first and second '_': "dict_12_x" gives "12", and
    	// "dict_7" gives "7". A name with no '_' keeps the whole string, and a non-numeric result
    	// makes parseInt throw NumberFormatException.
    	String toGetDicId=blockName.substring(blockName.indexOf('_')+1);
    	int sIndex=toGetDicId.indexOf('_');
    	
    	if(sIndex!=-1){
    		toGetDicId=toGetDicId.substring(0,sIndex);
    	}
    	
    	int dicId=Integer.parseInt(toGetDicId);
    	this.currentDictID=OfflineDictManager.getInstance().getDictID(dicId);
    	this.jsCallBackFunc=callBackFunc;
    	String dictName=OfflineDictManager.getInstance().getDictName(dicId);
    	int dictType=OfflineDictManager.getInstance().getDictType(dicId);
    	// The handler receives its own copy of block, ID and callback, so overlapping queries each
    	// report to their own block.
    	OfflineDictManager.getInstance().asyncQuerywordInBigDict(query,dictName,dictType,
    			new OfflineDictEventHandler(blockName, this.currentDictID, callBackFunc));
    }
    
    /**
     * Its final fields shadow the outer fields of the same names, so a result is always rendered
     * with the values captured when that query started.
     */
    private class OfflineDictEventHandler implements OfflineDictManager.BigDictEventHandler{
        private final String currentBlock;
        private final int currentDictID;
        private final String jsCallBackFunc;

        OfflineDictEventHandler() {
            this(null, 0, null);
        }

        OfflineDictEventHandler(String block, int dictID, String func) {
            this.currentBlock = block;
            this.currentDictID = dictID;
            this.jsCallBackFunc = func;
        }
		@Override
		public void beforeQuery(int dictId) {
		}

		@Override
		public void getQueryResult(String result, int dictId) {
            // A null result means no entry was found, and the not-found message is shown in its
            // place.
            if (result == null) {
                result = WORD_NOT_FOUND;
            }
            
            StringBuilder js_div = new StringBuilder();
            String child_divID = currentBlock + "_body";
            js_div.append("<div id= \"").append(child_divID).append("\">");
            
            // Dictionary ID 5 wraps the result in an ordered list and ID 4 in an unordered list;
            // other IDs insert the result bare.
            if (currentDictID == 5) {
                js_div.append("<ol>");
            }           

            if (currentDictID == 4) {
                js_div.append("<ul>");
            }

            js_div.append(result);

            if (currentDictID == 5) {
                js_div.append("</ol>");
            }

            if (currentDictID == 4) {
                js_div.append("</ul>");
            }

            /*************** 添加fold按钮区域 *****************/
            js_div.append("<div class=\"fold_area_button\"><a href=\"javascript:void(0)\" "
                          + "onclick=\"fold('").append(currentBlock).append("')\">")
            .append(Util.getString(R.string.html_fold_label))
            .append("</a></div>");
            /*************************************************/

            // 结束div标签
            js_div.append("</div>");
            
            String html=js_div.toString();

            // Backslashes are doubled first, so the backslashes added for \r and \n are not
            // doubled again. Line breaks become escapes so the string literal stays on one line.
            // '%' becomes %25 so it survives URL decoding of the javascript: URL, and double
            // quotes are removed so they cannot end the literal early.
            String callBakcJs = "javascript:" + jsCallBackFunc
            + "(\""+html.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n")
                    .replace("%", "%25").replaceAll("\"", "")+"\", \"" + currentBlock
            + "\")";
           
            webView.loadUrl(callBakcJs);
            System.gc();
		}

		@Override
		public void beforeLoadDict(int dictId) {			
		}

		@Override
		public void endLoadDict(int dictId) {
		}

		@Override
		public void endDeleteDict(int dictId,String word) {
		}

		@Override
		public void endQuery(int dictId) {
		}	
    }
}
