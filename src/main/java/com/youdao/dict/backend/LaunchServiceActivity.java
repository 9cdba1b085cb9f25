package com.youdao.dict.backend;

import android.app.Activity;
import android.os.Bundle;

/**
 * 小U剪贴板启动的activity
 *
 */
public class LaunchServiceActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts watching and finishes at once, showing nothing.
        ClipboardWatcher.startWatch(this);
        finish();
    }

}
