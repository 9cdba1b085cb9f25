/*
 * Lists downloaded offline dictionaries and lets the user delete one at a time. Tapping a row
 * records it as the current selection and reveals a toolbar that starts hidden; the toolbar's
 * delete button opens a confirmation dialog. Confirming removes the row from the shared list at
 * once, hides the toolbar, and passes the name and id to OfflineDictManager for asynchronous
 * deletion, with this activity as the event handler. Of the handler callbacks, only endDeleteDict
 * acts, and only to show a toast on success.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activitywithstack.ListActivityWithStack;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.offlinedict.DictOfflineDictProvider;
import com.youdao.dict.offlinedict.OfflineDict;
import com.youdao.dict.offlinedict.OfflineDictManager;

import java.util.ArrayList;

public class OfflineDictDeleteManagerListActivity extends
		ListActivityWithStack implements OfflineDictManager.BigDictEventHandler {

	private DeleteManagerAdapter adapt;
	private View toolBar;

	private ArrayList<ListItem> data;
	private static final int DLG_CONFIRM_DELETE = 1;
	private Button delBtn;
	/**
	 * curPos and curSelItem are set together by onListItemClick and read by the confirm dialog;
	 * the toolbar that opens the dialog becomes visible only after a row click, so both are filled
	 * before the dialog can use them.
	 */
	private int curPos;
	private ListItem curSelItem;
	private Context mainContext;
	/**
	 * Refers to this activity so that the anonymous dialog listener can pass the activity as the
	 * BigDictEventHandler, where a bare this would mean the listener.
	 */
	private OfflineDictDeleteManagerListActivity handler;

	/**
	 * Must run after setContentView, because it looks up the toolbar and delete button in that
	 * layout. Data is loaded before setData, and the adapter keeps the same list object, so later
	 * removals from data show after notifyDataSetChanged.
	 */
	private void initControls() {
		this.mainContext = this;
		handler = this;
		toolBar = (View) findViewById(R.id.del_manager_tool_bar);

		toolBar.setVisibility(View.GONE);

		delBtn = (Button) findViewById(R.id.btn_delete_dict);
		delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}

		});
		adapt = new DeleteManagerAdapter(this);

		initData();

		getListView().setAdapter(adapt);
		adapt.setData(data);
	}

	/**
	 * Selects only rows whose down_status column is 2 and copies name, word count and id into
	 * ListItems in cursor order. A null cursor returns early, leaving data as it was.
	 */
	private void initData() {
		Cursor cs = DictOfflineDictProvider.getInstance().query(OfflineDict.Dict.CONTENT_URI,
				null, "down_status = 2", null, null);

		if (cs == null)
			return;
		data = new ArrayList<ListItem>();
		// On an empty cursor moveToFirst leaves it past the last row, so the loop never runs and
		// data stays an empty list.
		cs.moveToFirst();

		while (!cs.isAfterLast()) {
			ListItem mListItem = new ListItem();
			mListItem.dictName = cs.getString(OfflineDict.Dict.DICT_NAME_COLUMN);
			mListItem.dictNum = cs.getInt(OfflineDict.Dict.DICT_NUM_COLUMN);
			mListItem.dictId = cs.getInt(OfflineDict.Dict.DICT_ID_COLUMN);
			data.add(mListItem);
			cs.moveToNext();
		}

		cs.close();
	}

	private static class ListItem {
		public String dictName;
		public int dictNum;
		public int dictId;
	}

	/**
	 * Holds a row's text views as the row's tag, so a recycled row skips the findViewById lookups.
	 */
	private static class ViewItem {
		public TextView dictName;
		public TextView dictNum;
	}

	public static void startActivity(Context context) {
		Intent it = new Intent(context, OfflineDictDeleteManagerListActivity.class);

		context.startActivity(it);
	}

	private static class DeleteManagerAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<ListItem> items;

		public DeleteManagerAdapter(Context ctx) {
			mContext = ctx;
		}

		@Override
		public int getCount() {
			// Before setData supplies a list, the adapter reports zero rows.
			if (items != null)
				return items.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {

			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;

			// A recycled view without a tag has no ViewItem to reuse, so it is handled like a
			// missing view and a new row is inflated.
			if (convertView == null || convertView.getTag() == null) {
				ViewItem vi = new ViewItem();
				v = LayoutInflater.from(mContext).inflate(
						R.layout.delete_manager_list_item, parent, false);
				vi.dictName = (TextView) v.findViewById(R.id.del_dict_name);
				vi.dictNum = (TextView) v.findViewById(R.id.del_dict_num);
				v.setTag(vi);
			} else
				v = convertView;

			ListItem it = items.get(position);
			ViewItem vi = (ViewItem) v.getTag();
			vi.dictName.setText(it.dictName);
			// The word count is filled into the manager_dict_dictNum_format string, e.g. a count
			// of 20000 is passed as that number to the format.
			vi.dictNum.setText(String.format(
					mContext.getString(R.string.manager_dict_dictNum_format),
					it.dictNum));
			return v;
		}

		public void setData(ArrayList<ListItem> items) {
			this.items = items;
			this.notifyDataSetChanged();
		}

	}

	/**
	 * Registers the activity with DictApplication's stack after its controls are built; onDestroy
	 * pops the same instance.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.dict_del_manager);
		initControls();
		DictApplication.getInstance().pushActivity(this);
		super.onCreate(savedInstanceState);
	}

	protected void onDestroy() {
		DictApplication.getInstance().popActivity(this);
		super.onDestroy();
	}

	/**
	 * The row stays in the list here; only the confirm button removes it.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		curSelItem = data.get(position);
		curPos = position;
		toolBar.setVisibility(View.VISIBLE);
		super.onListItemClick(l, v, position, id);
	}

	private void showDeleteDialog() {
		new AlertDialog.Builder(this)
				.setIcon(null)
				.setTitle(R.string.delete_dict_confirm_title)
				.setMessage(
						String.format(Util
								.getString(R.string.delete_dict_confirm_content),
								curSelItem.dictName))
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String dictName = curSelItem.dictName;
								int dictId = curSelItem.dictId;
								// The row is removed and the list redrawn straight away, before
								// the asynchronous delete reports back, and a non-success status
								// leaves the row gone without any message here.
								data.remove(curPos);
								adapt.notifyDataSetChanged();
								// With the toolbar hidden, the delete button cannot act on curPos
								// again until another row tap sets a new position.
								toolBar.setVisibility(View.GONE);
								OfflineDictManager.getInstance().asyncDeleteOneDict(dictName,dictId,handler);
							}

						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel only hides the toolbar; curSelItem and curPos keep their
								// values until the next row tap.
								toolBar.setVisibility(View.GONE);
							}

						}).create().show();

	}

	/**
	 * Load and query callbacks are left empty because this screen only deletes.
	 */
	@Override
	public void beforeLoadDict(int dictID) {
	}

	@Override
	public void endLoadDict(int dictID) {
	}

	@Override
	public void beforeQuery(int queryID) {
	}

	@Override
	public void endQuery(int queryID) {
	}

	@Override
	public void getQueryResult(String result, int id) {
	}

	@Override
	public void endDeleteDict(int dictID, String statusIndicator) {
		// Any status other than "success" is ignored, so a failed delete shows no message.
		if ("success".equals(statusIndicator)) {
			Toast.makeText(mainContext, R.string.delete_dict_success, Toast.LENGTH_SHORT).show();
		}
	}
	

}
