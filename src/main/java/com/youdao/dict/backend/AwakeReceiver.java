package com.youdao.dict.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.os.SystemClock;

public class AwakeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			boolean connected = (info != null && info.isConnected());
			
			if (connected) {
				SharedPreferences prefs = ctx.getSharedPreferences("com.youdao.dict.awake", 0);
				// Wall clock minus time since boot gives the boot moment, which stays fixed within
				// one boot.
				long currentMills = System.currentTimeMillis() - SystemClock.elapsedRealtime();
				long lastSavedMills = prefs.getLong("bootMills", 0);
				
				long diff = currentMills - lastSavedMills;
				// Within one second of the saved value counts as the same boot, so only a time
				// check runs. A wall-clock change also shifts this value and counts as a new boot.
				if (diff <= 1000 && diff >= -1000) {
					PushService.actionCheckTime(ctx);
				} else {
					
					prefs.edit().putLong("bootMills", currentMills).commit();
					// start query after boot
					PushService.actionBoot(ctx);
				}
				
			} else {
				Process.killProcess(Process.myPid());
			}
			
		} else {
			Process.killProcess(Process.myPid());
		}
		
	}

}
