/*
 * Lists downloaded offline dictionaries with a check mark on each row and turns a dictionary on or
 * off when its row is tapped. Rows are reread from the offline-dict provider on every resume and
 * configuration change into the items array that the inner adapter reads. A tap flips the row's
 * selection and the matching ListItem's enabled flag, then either starts an asynchronous load
 * through OfflineDictManager with OfflineDictEventHandler as callback, or unloads at once.
 * isOnOperation, set before a load and cleared in endLoadDict, makes taps do nothing while a load
 * runs, and mCurrentDictNmae carries the tapped name into the toast messages.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activitywithstack.ListActivityWithStack;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.offlinedict.DictOfflineDictProvider;
import com.youdao.dict.offlinedict.OfflineDict;
import com.youdao.dict.offlinedict.OfflineDictManager;

public class OfflineDictManagerListActivity extends ListActivityWithStack {
	
	private static final String TAG = "OfflineDictManagerListActivity";
	private OfflineDictManagerListAdapt adapt;
	/**
	 * Starts as an empty array so getCount works before the first query.
	 */
	private ListItem[] items = new ListItem[0];
	private Context mContext = null;
	private OfflineDictEventHandler callBack;
	/**
	 * True from the start of an asynchronous load until endLoadDict; the row click listener
	 * returns early while it is set.
	 */
	private boolean isOnOperation = false;
	private String mCurrentDictNmae = "";
	
	/**
	 * Sizes the array from the cursor count and fills it in cursor order; a usage column value of
	 * 0 means disabled, any other value enabled. A null cursor keeps the previous array.
	 */
	private void initialItems()
	{
		Cursor cs = DictOfflineDictProvider.getInstance().query(OfflineDict.Dict.CONTENT_URI,
				null, "down_status = 2", null, null);
		if(cs == null)
		{
			return;
		}
		items = new ListItem[cs.getCount()];
		int index = 0;
		cs.moveToFirst();
	    while (!cs.isAfterLast()) {
	        int dictID = cs.getInt(OfflineDict.Dict.DICT_ID_COLUMN);
			String name = cs.getString(OfflineDict.Dict.DICT_NAME_COLUMN);
			int wordNum = cs.getInt(OfflineDict.Dict.DICT_NUM_COLUMN);
			String path = cs.getString(OfflineDict.Dict.DICT_PATH_COLUMN);
			boolean isActived = (cs.getInt(OfflineDict.Dict.DICT_USAGE_COLUMN) == 0) ? false : true;
			items[index++] = new ListItem(dictID,name,wordNum,isActived,path);
			cs.moveToNext();
	    }
	    cs.close();
	}
	
	public static void startActivity(Context context){
		Intent it = new Intent(context,OfflineDictManagerListActivity.class); 
		context.startActivity(it);
	}

	/**
	 * Rereads the rows and resets the adapter so the list is rebuilt after the configuration
	 * change.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		initialItems();
		setListAdapter(adapt);
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The adapter is created here but attached only in onResume, after initialItems has filled the
	 * array.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.dict_on_off_manager);
		adapt = new OfflineDictManagerListAdapt(this);
		callBack = new OfflineDictEventHandler();
		mContext = this;
		DictApplication.getInstance().pushActivity(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override 
	protected void onDestroy(){
		DictApplication.getInstance().popActivity(this);
		super.onDestroy();
	}
	
    /**
     * Rereading on every resume picks up dictionaries deleted or added while this screen was in
     * the background. With no rows, the list's empty view is cast to TextView and shows the
     * no-offline-dict tip.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initialItems();
        setListAdapter(adapt);
        if (items.length == 0) {
        	TextView mTextView = (TextView) this.getListView().getEmptyView();
        	mTextView.setText(R.string.no_offline_dict_tip);
        }
    }
	
    public static class ListItem {
		public ListItem(int id, String dictName, int dictNum, boolean isEnable,String dictPath) {
			this.id = id;
			this.dictName = dictName;
			this.dictNum = dictNum;
			this.isEnable = isEnable;
			this.dictPath = dictPath;
		}
		
		public String getDictName() {
			return dictName;
		}
		/**
		 * Returns the count as text so bindView can append it directly to the label.
		 */
		public String getDictNum() {
			return String.valueOf(dictNum);
		}
		public String getDictPath(){
			return dictPath;
		}
		public int getID() {
			return id;
		}
		public boolean isEnable() {
			return isEnable;
		}
		
		private int id;
		private String dictName;
		private int dictNum;
		private boolean isEnable;
		private String dictPath;
	}

	/*
	 * 大词典操作的回调类
	 */
	private class OfflineDictEventHandler implements OfflineDictManager.BigDictEventHandler{

		@Override
		public void beforeLoadDict(int dictID) {
		}

		/**
		 * Clears isOnOperation so rows accept taps again, then names the loaded dictionary using
		 * mCurrentDictNmae, the last row tapped.
		 */
		@Override
		public void endLoadDict(int dictID) {
			isOnOperation = false;
			Toast.makeText(mContext, String.format(Util.getString(R.string.load_dict_end), mCurrentDictNmae), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void beforeQuery(int queryID) {
			Toast.makeText(mContext, R.string.load_dict_begin, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void endQuery(int queryID) {
		}

		@Override
		public void getQueryResult(String result, int id) {
		}

		/**
		 * Unlike the delete screen, any status other than "success" shows the failure message.
		 */
		@Override
		public void endDeleteDict(int dictID, String statusIndicator) {
			if("success".equals(statusIndicator))
			{
				Toast.makeText(mContext,R.string.delete_dict_success,Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext,R.string.delete_dict_failed,Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	

	/*
	 * 计录大词典的名字和词典ID
	 */
	public static class DictSelectItem{
		public String dictName;
		public int dictID;
		public boolean isSelected;
		public String dictPath;
		
		/**
		 * The view must be the row's check ImageView, since it is cast before the image is
		 * swapped.
		 */
		public void changeSelection(View view,boolean isSelected){
			this.isSelected = isSelected;
			if (isSelected) {
				((ImageView)view).setImageResource(R.drawable.btn_check_on);
			}else{
				((ImageView)view).setImageResource(R.drawable.btn_check_off);
			}
		}
	}
	
	public static class ViewItem{
		public TextView dictName;
		public TextView dictNum;
		public ImageView isChecked;
		/**
		 * Per-row selection state that stays with the view and is refilled on each bind.
		 */
		public DictSelectItem selectItem;
	}
		
	/*
	 * 辞典列表显示的ListAdapter
	 */
	public class OfflineDictManagerListAdapt extends BaseAdapter{

		private Context mContext;
		private View.OnClickListener checkerListener;
		
		public OfflineDictManagerListAdapt(Context context){
			this.mContext = context;
			setCheckerListener();
		}
		
		/**
		 * Each new row gets its own DictSelectItem and the shared click listener, which finds the
		 * row's state through the view's tag.
		 */
		private View newView(Context context,ViewGroup viewGroup){
			View view = LayoutInflater.from(context).inflate(R.layout.dict_manager_list_item, viewGroup,false);
			ViewItem viewItem = new ViewItem();
			viewItem.dictName = (TextView)view.findViewById(R.id.dict_name);
			viewItem.dictNum = (TextView)view.findViewById(R.id.dict_num);
			viewItem.isChecked = (ImageView)view.findViewById(R.id.selector);
			viewItem.selectItem = new DictSelectItem();
			view.setTag(viewItem);
			view.setOnClickListener(checkerListener);
			return view;
		}
		
		/**
		 * Check state comes from the item's enabled flag each time the row is bound. Taps update
		 * that flag, so a rebound row keeps the toggled state.
		 */
		private void bindView(View view,int position){
			ViewItem dataView = (ViewItem)view.getTag();
			ListItem dataItem = (ListItem) getItem(position);
			if (dataItem == null) return;
			dataView.dictName.setText(dataItem.getDictName());
			// The label is the word-count string followed directly by the number, e.g. the prefix
			// then "20000".
			dataView.dictNum.setText(Util.getString(R.string.dict_word_num)+dataItem.getDictNum());
			DictSelectItem selectItem = dataView.selectItem;
			selectItem.dictPath = dataItem.getDictPath();
			selectItem.dictName = dataItem.getDictName();
			selectItem.dictID = dataItem.getID();
			if (dataItem.isEnable()) {
				selectItem.isSelected = true;
				dataView.isChecked.setImageResource(R.drawable.btn_check_on);
			}else{
				dataView.isChecked.setImageResource(R.drawable.btn_check_off);
				selectItem.isSelected = false;
			}
		}
		
		/**
		 * Assumes items has been filled. The adapter is only attached after initialItems, and a
		 * null cursor on the first load leaves items empty here.
		 */
		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled view without a tag has no ViewItem, so a new row is built.
			if ((convertView == null) || (convertView.getTag() == null)) {
				view = newView(mContext, parent);
			}else{
				view = convertView;
			}
			bindView(view, position);
			return view;
		}
		
		/**
		 * Builds the single listener shared by all rows. Taps are ignored while a load runs;
		 * otherwise the row's selection is flipped and written back to the ListItem with the same
		 * id, so a later rebind shows the new state. Turning on sets isOnOperation and loads by
		 * path asynchronously; turning off unloads by id at once and shows the unload toast.
		 */
		public void setCheckerListener(){
			checkerListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isOnOperation) return;
					ViewItem viewItem = (ViewItem)v.getTag();
					DictSelectItem selectItem = viewItem.selectItem;
					ImageView view = viewItem.isChecked;
					selectItem.isSelected = !selectItem.isSelected;
					selectItem.changeSelection(view, selectItem.isSelected);
					// Matching by id rather than position, because the listener only has the view,
					// not its list position.
					for (ListItem item : items) {
						if (item.id == selectItem.dictID) item.isEnable = selectItem.isSelected;
					}
					mCurrentDictNmae = selectItem.dictName;
					boolean isSelected = selectItem.isSelected;
					if (isSelected) {
						isOnOperation = true;
						OfflineDictManager.getInstance().asyncLoadOneDict(selectItem.dictPath, callBack);
					}else{
						OfflineDictManager.getInstance().unloadDict(selectItem.dictID);
						Toast.makeText(mContext, String.format(Util.getString(R.string.unload_dict), mCurrentDictNmae),Toast.LENGTH_SHORT).show();
					}
				}
			};
		}

	}

}
