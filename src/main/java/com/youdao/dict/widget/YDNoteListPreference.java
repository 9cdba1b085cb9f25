/*
 * A list preference for a per-day note count where the stored value "-1" reads as a settable
 * limit, 30 by default, in both the value and the summary.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;

public class YDNoteListPreference extends ListPreference {

	public YDNoteListPreference(Context context) {
		this(context, null);
	}

	public YDNoteListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	int limit = 30;

	@Override
	public int findIndexOfValue(String value) {
		int index = super.findIndexOfValue(value);
		// A value not in the list selects the last entry of the value array instead of none.
		if (index == -1) {
			index = getContext().getResources()
					.getStringArray(R.array.note_rem_per_day_value_list).length - 1;
		}

		return index;
	}

	@Override
	public CharSequence getSummary() {
		// Uses the resolved count, so a stored "-1" appears as the limit.
		CharSequence summary = getValue();
		CharSequence formatString = Util.getString(R.string.note_count_format);

		if (null != formatString && null != summary) {
			String formatSummary = String.format(formatString.toString(),
					summary);
			return formatSummary;
		}

		return null;
	}

	@Override
	public String getValue() {
		String value = super.getValue();
		if ("-1".equals(value)) {
			value = String.valueOf(limit);
		}
		return value;
	}
	
	@Override
	public void setValue(String value) {
		super.setValue(value);
		notifyChanged();
	}

	/**
	 * Affects only later getValue and getSummary calls; the stored value stays unchanged.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

}
