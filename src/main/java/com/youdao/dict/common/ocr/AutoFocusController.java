/*
 * Decides when the camera should autofocus again. A request goes through when more than three
 * seconds have passed since the last focus, or after two reported failures, but never within one
 * second of the last focus. Firing a focus resets both the timer and the failure count.
 */
package com.youdao.dict.common.ocr;

import com.youdao.dict.common.utils.L;

public class AutoFocusController {

    private static final int MIN_INTERVAL = 1000;
    private static final int MAX_INTERVAL = 3000;
    public static final float K1 = 0.45f;
    public static final float K2 = 0.6f;

    private int failCount = 0;
    private long lastAutoFocusTime;

    private AutoFocusCallBack callback;

    public AutoFocusController(AutoFocusCallBack callBack){
        this.callback = callBack;
    }

    public void clearCount(){
        lastAutoFocusTime = System.currentTimeMillis();
        failCount = 0;
    }

    public void increaseFailCount(){
        failCount++;
    }

    public boolean needCallRequestAutoFocus(){
        L.d(this, "fail count = " + failCount + "auto focus inteval = " + (System.currentTimeMillis() - lastAutoFocusTime));
        // Example: 1500 ms since the last focus with two failures passes both checks and focuses.
        // 800 ms with five failures fails the one-second minimum, so the method returns false.
        if(System.currentTimeMillis() - lastAutoFocusTime > MAX_INTERVAL ||   failCount >= 2){
            if(System.currentTimeMillis() - lastAutoFocusTime > MIN_INTERVAL){
                callAutoFocus();
                return true;
            }
        }

        return false;
    }

    private void callAutoFocus(){
        if(callback != null){
            callback.callAutoFocus();
        }

        lastAutoFocusTime = System.currentTimeMillis();
        failCount = 0;
    }

    public void setLastRequestFocusTime(){
        lastAutoFocusTime = System.currentTimeMillis();
    }

    public interface AutoFocusCallBack{
        public void callAutoFocus();
    }

}
