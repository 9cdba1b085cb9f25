/*
 * Runs one notebook sync on a background thread and reports each stage to a Handler as Message
 * codes. run() logs in to get a session cookie, then posts a refresh request and parses the XML
 * reply. It repeats the refresh while the reply's error code is "3", and can then post a modify
 * request carrying local changes before saving the new timestamps. The fields serverTimeStamp,
 * remServerTimeStamp, errcode and syncSuccess are shared: sendRequest and parseReturnedXml write
 * them, and run reads them to choose the next step. setUseridAndpassword must run before start(),
 * because run depends on the account fields it sets.
 */
package com.youdao.dict.notes;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.HttpClientUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.parser.NoteSyncReturnedXMLHandler;
import com.youdao.dict.statistics.Stats;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 笔记本的服务端同步类
 */
public class DictNotesSyncServer extends Thread {

    public static final int SEND_REQUEST_STATE = 1;
    public static final int LOGIN_STATE = 0;
    public static final int SYNC_FINISHED_STATE = 2;
    /**
     * The Message.what codes sent from this class are LOGIN_ERROR, LOGIN_SUCCESS,
     * SEND_REQUEST_ERROR and SYNC_FINISHED; some of their values overlap the state constants
     * above, so a receiver cannot tell those apart by number alone.
     */
    public static final int LOGIN_ERROR = 1;
    public static final int LOGIN_SUCCESS = 4;
    public static final int SEND_REQUEST_ERROR = 2;
    public static final int SEND_REQUEST_SUCCESS = 5;
    public static final int PARSER_FINISHED = 3;
    public static final int SYNC_FINISHED = 6;
               
    /**
     * Selects the request body in sendRequest: MODIFY adds the locally pending adds, deletes and
     * remember-status changes, while REFRESH carries only the two timestamps.
     */
    public static final int MODIFY = 0;
    public static final int REFRESH = 1;
    
    /**
     * Filled from the last parsed reply and empty before the first parse; retries and the modify
     * request send these back, and updateUser stores them after a successful sync.
     */
    private String serverTimeStamp = "";
    private String remServerTimeStamp = "";
    /**
     * Reply error code from the last successful parse; while it equals "3" and the sync has not
     * failed, run sends the refresh request again.
     */
    private String errcode = "";

    /* 用户名 */
    private String userid = "";
    /* 密码 */
    private String password = "";
    /**
     * Set by setUseridAndpassword to whether the normalized userid differs from the stored
     * previous user; when true, run merges words into the previous account first.
     */
    private boolean isNewUser = true;
    // 标识同步是否成功，0：同步失败，1：同步成功，2：未知
    public static final int SYNC_FAILED_FLAG = 0;
    public static final int SYNC_SUCCESS_FLAG = 1;
    public static final int SYNC_UNKNOWN_FLAG = 2;
    /**
     * Starts as unknown on each run; sendRequest sets it from the HTTP status or an exception, and
     * parseReturnedXml sets it to failed on a non-EOF parse error.
     */
    private int syncSuccess = SYNC_UNKNOWN_FLAG;
    /**
     * Set by LoginError; run stops after login when it is true, and sendRequest skips its own
     * LOGIN_ERROR on a 401 so the handler is not told twice.
     */
    private boolean syncLoginErrorReported = false;
    private Context mainContext;
    private Handler handler;
    private HttpClientUtils.HttpApnSetting apnSetting;
    /**
     * Created in run after login; generateModify, generateRefresh and both getLast...SyncTime
     * methods dereference it, so they only work once run has set it.
     */
    DictNoteSyncServerDataBaseOperator dbOper = null;
    private String preUser;

    /**
     * apnSetting is built once from the context and applied to every new HttpClient before it
     * executes a request.
     */
    public DictNotesSyncServer(Handler handler, Context mainContext) {
        super();
        this.handler = handler;
        this.mainContext = mainContext;
        this.apnSetting = new HttpClientUtils.HttpApnSetting(this.mainContext);
    }

    /**
     * Besides notifying the handler, this sets the flag that makes run return before any sync
     * request is sent.
     */
    private void LoginError() {
        Message loginMessage = new Message();
        loginMessage.what = LOGIN_ERROR; 
        handler.sendMessage(loginMessage);
        syncLoginErrorReported = true;
    }

    /**
     * The handler gets the account in the message Bundle, so the receiver can keep the credentials
     * that just logged in.
     */
    private void LoginSuccess() {
        Message loginMessage = new Message();
        loginMessage.what = LOGIN_SUCCESS;

        Bundle accountInfo = new Bundle();
        accountInfo.putString("username", userid);
        accountInfo.putString("password", password);
        loginMessage.setData(accountInfo);

        handler.sendMessage(loginMessage);
        syncLoginErrorReported = false;
    }

	/**
	 * Empty timestamps fall back to the values stored in the user row. The request is built with
	 * type 1 and filled with the three database queries for pending adds, deletes and
	 * remember-status changes.
	 */
	private String generateModify(String serverTimeStamp, String remTimeStamp) 
    {
        if (TextUtils.isEmpty(serverTimeStamp)) {
            serverTimeStamp = getLastSyncTime();
        }
        if (TextUtils.isEmpty(remTimeStamp)) {
        	remTimeStamp = getLastRemSyncTime();
		}
		DictNoteSyncServerRequest request = new DictNoteSyncServerRequest(serverTimeStamp,
				remTimeStamp, 1);
        
        request.insertAddActionsByCursor(dbOper.queryWordsNeedToAdd());
        request.insertDeleteActionsByCusor(dbOper.queryWordsNeedToDelete());
        request.insertRemActionsByCursor(dbOper.queryRemStatusChangedWords());
        return request.toString();
    }

	/**
	 * Same timestamp fallback as generateModify, but built with type 0 and no actions, so only the
	 * timestamps go to the server.
	 */
	private String generateRefresh(String serverTimeStamp, String remTimeStamp) 
    {
        if (TextUtils.isEmpty(serverTimeStamp)) {
            serverTimeStamp = getLastSyncTime();
        }
        if (TextUtils.isEmpty(remTimeStamp)) {
        	remTimeStamp = getLastRemSyncTime();
		}
		DictNoteSyncServerRequest request = new DictNoteSyncServerRequest(serverTimeStamp,
				remTimeStamp, 0);        
		return  request.toString();
    }
    
    /**
     * Returns "0" when the cursor is null, has no rows, or holds an empty rem_time value.
     */
    private String getLastRemSyncTime() {
    	Cursor cursor = dbOper.queryUser();
        String lastSyncTime = "0";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastSyncTime = cursor.getString(cursor.getColumnIndex("rem_time"));
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(lastSyncTime)) {
            lastSyncTime = "0";
        }
        return lastSyncTime;
    }

    /**
     * Reads the time column as a long, so no user row yields "0".
     */
    private String getLastSyncTime() {
        Cursor cursor = dbOper.queryUser();
        long lastSyncTime = 0;
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            lastSyncTime = cursor.getLong(cursor.getColumnIndex("time"));
        }
        if (cursor != null)
            cursor.close();
        return String.valueOf(lastSyncTime);
    }

    private void initialState() {
        syncLoginErrorReported = false;
        syncSuccess = SYNC_UNKNOWN_FLAG;
    }

    private void updateUser(String stamp, String remStamp) {
    	dbOper.updateUser(password, stamp, remStamp);
    }

    /**
     * Posts the account as a form and takes the session from the fourth response line. When userid
     * is empty it reports LoginError and returns an empty string without touching the network.
     */
    public String login() 
    {
        String sessionID = "";

        try {
            BufferedReader br;
        	HttpClient httpClient = new DefaultHttpClient();

            /* user id is empty */
            if (TextUtils.isEmpty(userid)) {
            	LoginError();
                return sessionID;
            }
            try {
                HttpPost httpRequest;
                httpRequest = new HttpPost(DictSetting.buildLoginUrl());
                // The account is sent in the body, so it stays out of the address and its logs.
                httpRequest.setEntity(new StringEntity("username=" + URLEncoder.encode(userid, "utf-8")
                        + "&password=" + URLEncoder.encode(password, "utf-8")));
                httpRequest.setHeader("Content-type", "application/x-www-form-urlencoded");
                // 设置代理模式
                apnSetting.setApn(httpClient);
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                HttpEntity resposeEntity = httpResponse.getEntity();
                InputStream ins = resposeEntity.getContent();
                br = new BufferedReader(new InputStreamReader(ins));
                // 读取前四行，第四行中包含会话信息
                for (int ii = 0; ii < 4; ++ii) {
                    sessionID = br.readLine();
                }
                // The first seven characters of the line are dropped and the rest becomes the
                // cookie value; for a line "abcdefgXYZ" the result is "NTES_SESS=XYZ".
                if (!TextUtils.isEmpty(sessionID) && sessionID.length() > 7) {
                    sessionID = "NTES_SESS=" + sessionID.substring(7);
                    LoginSuccess();
                } else {
                    LoginError();
                }
                ins.close();
            } catch (IllegalArgumentException e) {
            	LoginError();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sessionID;
    }

    /**
     * Parsing goes through NoteSyncReturnedXMLHandler, which gets dbOper. The reply's timestamps
     * and error code are copied into fields only when the parse completes; on an exception those
     * fields keep their earlier values.
     */
    public void parseReturnedXml(InputSource is) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            // 禁止解析外部实体，解析器不支持时忽略
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            
            NoteSyncReturnedXMLHandler xmlhandler = new NoteSyncReturnedXMLHandler(
            		mainContext, userid, dbOper);
            xmlReader.setContentHandler(xmlhandler);
            xmlReader.parse(is);
            serverTimeStamp = xmlhandler.getServerTimeStamp();
            remServerTimeStamp = xmlhandler.getRemServerTimeStamp();
            errcode = xmlhandler.getErrCode();
        } catch (Exception e) {
            // An EOFException leaves syncSuccess as it was, while any other exception marks the
            // sync as failed.
            if (e instanceof EOFException) {

            } else {
                e.printStackTrace();
                syncSuccess = SYNC_FAILED_FLAG;
            }
            e.printStackTrace();
        }
    }

    @Override
    public void run() 
    {
    	long begin = System.currentTimeMillis();
        initialState();
        String sessionID = login();
        
        // 登录错误则直接返回
        if (syncLoginErrorReported) {
            return;
        }
        
        String loginUserName = preUser;
        // The database operator is bound to both the current userid and the previous user read
        // from preferences.
        dbOper = new DictNoteSyncServerDataBaseOperator(mainContext, userid, loginUserName);
        DictApplication.getInstance().getReviewPlanDataBaseOperator().setUser(loginUserName);
        
        if (isNewUser) {
            // 当前账户是新账户的时候，先合并单词
        	dbOper.addWordsToPreAccount();
        }
        
        // 首次请求不传时间戳，使用本地记录的同步时间
        InputSource inputSource = sendRequest(sessionID, REFRESH, null, null);
        // In test mode the whole reply is read into a string so it can be appended to note.txt and
        // still be parsed. Because readLine drops line breaks, the parsed text has them removed
        // too.
        if (DictSetting.ON_TEST && inputSource != null) {
            InputStream ins = inputSource.getByteStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(ins));
            StringBuffer sbstr = new StringBuffer();
            String tempstr = "";
            try {
                do {
                    tempstr = br.readLine();
                    if (tempstr != null) {
                        sbstr.append(tempstr);
                    } else {
                        break;
                    }
                } while (true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String strs = sbstr.toString();
            StringReader sr = new StringReader(strs);
            inputSource = new InputSource(sr);

            try {
                FileWriter fw = new FileWriter(Environment.getExternalStorageDirectory().getPath()
                        + "/note.txt", true);
                fw.append(strs);
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        parseReturnedXml(inputSource);
        // Each pass resends the refresh with the timestamps from the previous reply. The loop
        // stops once a reply's code is not "3", or when a send or non-EOF parse error marks the
        // sync failed.
        for (int retryCount = 0; "3".equals(errcode) && syncSuccess != SYNC_FAILED_FLAG; retryCount++) {
            inputSource = sendRequest(sessionID, REFRESH, serverTimeStamp, remServerTimeStamp);
            parseReturnedXml(inputSource);
        }
        
        if (syncSuccess == SYNC_SUCCESS_FLAG) {
        	// A second round sends the modify request, uploading local changes against the
        	// timestamps the refresh just returned.
        	boolean needSecondSync = dbOper.isNeedSecondSync();
            if (needSecondSync) {
            	inputSource = sendRequestOnceMore(sessionID, serverTimeStamp, remServerTimeStamp);
                parseReturnedXml(inputSource);
            }
                    
            // 因为存在需要第二次同步的情况，所以如果最后同步状态已经成功的话，再将操作状态全部清到正常状态
            if (syncSuccess == SYNC_SUCCESS_FLAG) {
            	dbOper.resetOperationStatus();
            }
            
            Message syncFinishedMessage = new Message();
            // 到发消息状态
            syncFinishedMessage.what = SYNC_FINISHED;
            // 同步成功时标志为1并附带账户信息
            if (syncSuccess == SYNC_SUCCESS_FLAG) {
                syncFinishedMessage.arg1 = 1;
                Bundle accountInfo = new Bundle();
                accountInfo.putString("username", userid);
                accountInfo.putString("password", password);
                accountInfo.putString("time", serverTimeStamp);
                syncFinishedMessage.setData(accountInfo);
                updateUser(serverTimeStamp, remServerTimeStamp);
                
            } else {
                syncFinishedMessage.arg1 = 0;
            }
            handler.sendMessage(syncFinishedMessage);
                
            // 同步耗时统计
            Stats.doPerformanceStatistics("notes_sync",
                System.currentTimeMillis() - begin, "", "", "");
        } else {
            // Reached when the refresh request or its parsing failed; the handler gets
            // SYNC_FINISHED with arg1 0, and nothing is written to the user row.
            Message syncFinishedMessage = new Message();
            // 到发消息状态
            syncFinishedMessage.what = SYNC_FINISHED;
            syncFinishedMessage.arg1 = 0;
            handler.sendMessage(syncFinishedMessage);
            // 同步耗时统计
            Stats.doPerformanceStatistics("notes_sync",
                System.currentTimeMillis() - begin, "", "", "");
        }

    }

    /**
     * The body is "data=" plus the URL-encoded XML, followed by "&version=2". A message goes to
     * the handler on every completed request: what is LOGIN_ERROR on an unreported 401, otherwise
     * the default 0. The returned InputSource wraps the unread response stream, or is null after
     * any exception, which also sends SEND_REQUEST_ERROR.
     */
    public InputSource sendRequest(String sessionID, int actionType, String serverStamp,
            String remStamp) {
        HttpClient httpClient;
        InputSource inputSource;
        try {
            httpClient = new DefaultHttpClient();

            /* upload to server */
            String xmlString = "";
            switch (actionType) {
            case MODIFY:
                xmlString = generateModify(serverStamp, remStamp);
                break;
            case REFRESH:
                xmlString = generateRefresh(serverStamp, remStamp);
                break;
            // Any other action type sends an empty data field.
            default:
                break;
            }
            xmlString = "data=" + URLEncoder.encode(xmlString, "utf-8") + "&version=2";

            byte[] bytes = xmlString.getBytes("utf-8");
            // The entity length is the UTF-8 byte count, not the character count; the form is
            // ASCII after URL encoding, so the two match.
            int length = bytes.length;

            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);

            InputStreamEntity entity = new InputStreamEntity(byteStream, (long) length);
            HttpPost httpRequest = new HttpPost(DictSetting.buildSyncNoteUrl());
            httpRequest.setEntity(entity);
            httpRequest.setHeader("cookie", sessionID);
            httpRequest.setHeader("Content-type", "application/x-www-form-urlencoded");
            httpRequest.setHeader("Host", "dict.youdao.com");
            httpRequest.setHeader("Accept-Encoding", "gzip");
            httpRequest.setHeader("User-Agent", DictApplication.getInstance().getUA());
            // 设置代理模式
            apnSetting.setApn(httpClient);
            HttpResponse httpResponse = httpClient.execute(httpRequest);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            Message message = new Message();
            if (statusCode == 401 && !syncLoginErrorReported) {
                message.what = LOGIN_ERROR;
            }
            // Only status 200 counts as success, so a 401 marks the sync failed as well as
            // reporting a login error.
            if (statusCode == 200) {
                syncSuccess = SYNC_SUCCESS_FLAG;
            } else {
                syncSuccess = SYNC_FAILED_FLAG;
            }

            handler.sendMessage(message);
        
            HttpEntity responseEntity = httpResponse.getEntity();
            InputStream ins = responseEntity.getContent();
            // 服务器返回gzip压缩数据时解压
            if (Util.isGZipStream(httpResponse)) {
            	ins = new GZIPInputStream(ins);
            }
            inputSource = new InputSource(ins);
        } catch (Exception e) {
            inputSource = null;
            syncSuccess = SYNC_FAILED_FLAG;
            Message message = new Message();
            message.what = SEND_REQUEST_ERROR;
            handler.sendMessage(message);
        }
        return inputSource;
    }

    /**
     * Used for the second round in run, which uploads local changes rather than only refreshing.
     */
    public InputSource sendRequestOnceMore(String sessionID, String serverStamp,
            String remStamp) {
        return sendRequest(sessionID, MODIFY, serverStamp, remStamp);
    }

    public void setUseridAndpassword(String userid, String password) {
        this.userid = userid;
        if(!TextUtils.isEmpty(this.userid)) {
            this.userid = this.userid.toLowerCase();
            if(!this.userid.contains("@")) {
                this.userid = this.userid + "@163.com";
            }
        }
        this.password = password;
        String oldUserName = mainContext.getSharedPreferences("DictNotesListPRE",
                Context.MODE_PRIVATE).getString("preUser", "");
        preUser = oldUserName;
        isNewUser = !this.userid.equals(oldUserName);
    }

}
