/*
 * Gives ListActivity screens the same stack registration and background and foreground handling as
 * ActivityWithStack, so list screens are pushed, popped and shown the return splash ad in the same
 * way.
 */
package com.youdao.dict.activitywithstack;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;

import com.youdao.dict.DictApplication;
import com.youdao.dict.activity.DictSplashActivity;
import com.youdao.dict.adpic.AdPicManager;

public class ListActivityWithStack extends ListActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		DictApplication.getInstance().pushActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		DictApplication.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // goForeground runs before the QUERY_DICT check, so an external dictionary query still
        // clears the background state while skipping the ad.
        if(DictApplication.getInstance().isFromBackground()){
            DictApplication.getInstance().goForeground();
            if(getIntent()!=null&&"com.youdao.intent.action.QUERY_DICT".equals(getIntent().getAction())){
                //如果从词典外呼唤起，处理一下
                return;
            }
            if(DictApplication.getInstance().needShowSlpashAd()){
                // When ad files exist, the splash screen opens with the action_show_ad action;
                // otherwise only a refresh of the ad pictures starts, and nothing is shown on this
                // return.
                if(AdPicManager.hasAdFiles()){
                    Intent intent =new Intent(this,DictSplashActivity.class);
                    intent.setAction("action_show_ad");
                    startActivity(intent);
                }else{
                    AdPicManager.updateAdPic(this);
                }
            }
        }
	}

    @Override
    protected void onStop() {
        super.onStop();
        if(!DictApplication.getInstance().isAppOnForeground()){
            DictApplication.getInstance().goBackground();
        }
    }
}
