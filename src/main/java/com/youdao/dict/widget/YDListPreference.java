/*
 * A list preference whose summary is used as a format string filled with the selected entry's
 * label, and which notifies on every value change so that summary is redrawn.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class YDListPreference extends ListPreference {

	public YDListPreference(Context context) {
		this(context, null);
	}

	public YDListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public CharSequence getSummary() {
		CharSequence entry = getEntry();
		CharSequence summary = super.getSummary();

		// With no summary or no selected entry, no summary is shown.
		if (null != summary && null != entry) {
			String formatSummary = String.format(summary.toString(), entry);
			return formatSummary;
		}

		return null;
	}
	
	@Override
	public void setValue(String value) {
		super.setValue(value);
		notifyChanged();
	}
}
