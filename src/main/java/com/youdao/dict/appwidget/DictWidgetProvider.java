package com.youdao.dict.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.youdao.dict.R;
import com.youdao.dict.activity.QuickDictActivity;

public class DictWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		for (int i : appWidgetIds) {
			// Request code 0 with no extras, so every widget instance gets the same PendingIntent
			// and all three views open QuickDictActivity.
			PendingIntent pintent = PendingIntent.getActivity(context, 0,
					new Intent(context, QuickDictActivity.class), 0);
			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.dict_widget);
			rv.setOnClickPendingIntent(R.id.widget, pintent);
			rv.setOnClickPendingIntent(R.id.widget_dict_query, pintent);
			rv.setOnClickPendingIntent(R.id.widget_excute, pintent);
			appWidgetManager.updateAppWidget(i, rv);
		}
	}
}
