/*
 * Shows the push notification settings from the push_preferences XML. Each change to the five
 * watched preferences is logged as a statistics event, and every pause sends the four saved
 * boolean push settings to PushService with the UPDATE_PREFS action.
 */
package com.youdao.dict.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.youdao.dict.R;
import com.youdao.dict.activitywithstack.PreferenceActivityWithStack;
import com.youdao.dict.backend.PushService;
import com.youdao.dict.statistics.Stats;

public class PushPreferenceActivity extends PreferenceActivityWithStack
		implements Preference.OnPreferenceChangeListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.push_preferences);

		// set on preference change listeners
		Preference pref = findPreference("push_daily");
		// findPreference returns null for a key absent from the XML, so each of these keys must
		// exist there for the listener to be set.
		pref.setOnPreferenceChangeListener(this);

		pref = findPreference("push_article");
		pref.setOnPreferenceChangeListener(this);

		pref = findPreference("choose_notes_remind_type");
		pref.setOnPreferenceChangeListener(this);

		pref = findPreference("push_recommendation");
		pref.setOnPreferenceChangeListener(this);

		pref = findPreference("push_night");
		pref.setOnPreferenceChangeListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The defaults here, true for daily, article and recommendation and false for night, apply
	 * only to keys never saved; the reminder-type choice is not sent to the service.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
		Intent updateIntent = new Intent(this, PushService.class);
		updateIntent.setAction("UPDATE_PREFS");
		updateIntent.putExtra("push_daily", sp.getBoolean("push_daily",true));
		updateIntent.putExtra("push_article", sp.getBoolean("push_article",true));
		updateIntent.putExtra("push_recommendation", sp.getBoolean("push_recommendation",true));
		updateIntent.putExtra("push_night", sp.getBoolean("push_night",false));

		startService(updateIntent);	
	}

	///listen to on change, stats changes
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Boolean preferences log "on" or "off", while the reminder type logs its chosen string
		// value. Returning true lets every change be stored.
		if ( "push_daily".equals(preference.getKey())) {
			Stats.doEventStatistics("set_push_daily", ((Boolean)newValue) ? "on" : "off");			
		} else if ( "push_article".equals(preference.getKey())) {
			Stats.doEventStatistics("set_push_article", ((Boolean)newValue) ? "on" : "off");
		} else if ( "push_recommendation".equals(preference.getKey())) {
			Stats.doEventStatistics("set_push_recommendation", ((Boolean)newValue) ? "on" : "off");
		} else if ( "push_night".equals(preference.getKey())) {
			Stats.doEventStatistics("set_push_night", ((Boolean)newValue) ? "on" : "off");
		} else if ( "choose_notes_remind_type".equals(preference.getKey())){
			Stats.doEventStatistics("set_push_review", (String)newValue);
		}
		return true;
	}
	

}
