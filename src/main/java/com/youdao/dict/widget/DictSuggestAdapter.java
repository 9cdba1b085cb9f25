/*
 * Cursor adapter for a suggestion drop-down in which each row is a TextView showing column 1.
 * Filtering asks the query server for local dictionary suggestions only when the constraint is
 * non-empty, the application language id is 0 and suggestions are switched on.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.web.WebDictQueryServer;

public class DictSuggestAdapter extends CursorAdapter implements Filterable 
{
	private static final int TEXT_POSITION = 1;

	private WebDictQueryServer server;
    private boolean enableSuggest = true;
    
    private int itemLayout;

    public void switchSuggest(boolean on) {
        this.enableSuggest = on;
    }
    
    public boolean isEnableSuggest() {
        return enableSuggest;
    }
    
	/**
	 * 联想自动完成Adapter
	 * 
	 * @param context app Context
	 * @param server 词典查询器
	 */
	public DictSuggestAdapter(Context context, Cursor c,
			WebDictQueryServer server, int itemLayout) {
		super(context, c);
		this.server = server;
		this.itemLayout = itemLayout;
	}

	/**
	 * The root of the item layout must be a TextView, because the view is cast directly.
	 */
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(TEXT_POSITION));
	}

	// 将数据库搜索结果显示到下拉列表
	public CharSequence convertToString(Cursor cursor) {
		// The string form of a row comes from the same column the list shows.
		return cursor.getString(TEXT_POSITION);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(itemLayout, parent, false);
		bindView(view, context, cursor);
		return view;
	}

	// 获取数据库中符合关键词的Cursor对象
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) 
	{
		// If any condition fails the result is null rather than a cursor, so switching suggestions
		// off empties the results from the next filter run on.
		if (!TextUtils.isEmpty(constraint)
				&& DictApplication.getInstance().getLanguageId() == 0 
                && enableSuggest)
        {
			return server.queryLocalDictSuggestInCursor(constraint.toString(),
					null);
		}

		return null;
	}
}
