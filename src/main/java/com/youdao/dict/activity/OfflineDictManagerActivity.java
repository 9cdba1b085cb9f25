/*
 * Shows a fixed two-row menu for managing offline dictionaries. The rows are built from string
 * resources into an array handed to a small adapter; tapping the first row opens the
 * enable/disable list and the second opens the delete list, each through its static startActivity
 * helper.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activitywithstack.ListActivityWithStack;

public class OfflineDictManagerActivity extends ListActivityWithStack {
	
	private Context mainContext;
	private DictManagerListAdapt adapt;
	private ListItem[] data;
	/**
	 * The token values 0 and 1 match the row positions tested in onListItemClick, which compares
	 * against the literals directly.
	 */
	private static int ON_OFF_MANAGER_TOKEN = 0;
	private static final int DELETE_MANANGER_TOKEN = 1;
	
	
	/**
	 * Array order decides what each row opens: index 0 is the on/off entry and index 1 the delete
	 * entry, matching the positions in onListItemClick.
	 */
	private void initListItem()
	{
		data = new ListItem[2];
		
		data[0] = new ListItem();
		data[0].title = getString(R.string.manager_dict_title);
		data[0].detial = getString(R.string.manager_dict_detial);
		
		data[1] = new ListItem();
		data[1].title = getString(R.string.manager_dict_delete_title);
		data[1].detial = getString(R.string.manager_dict_delete_detial);
	}

	/**
	 * adapt must already exist, since it is attached and filled here; onCreate creates it first.
	 */
	private void initialControls()
	{
		initListItem();
		getListView().setAdapter(adapt);
		adapt.setData(data);
	}
	
	public static void startActivity(Context context)
	{
		Intent startIntent = new Intent(context, OfflineDictManagerActivity.class);
		context.startActivity(startIntent);
	}

	/**
	 * The adapter is created before initialControls attaches it, and the activity is pushed onto
	 * DictApplication's stack, matched by the pop in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.dict_manager);
		mainContext = this;
		adapt = new DictManagerListAdapt(mainContext);
		initialControls();
		DictApplication.getInstance().pushActivity(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override 
	protected void onDestroy(){
		DictApplication.getInstance().popActivity(this);
		super.onDestroy();
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Any other position opens nothing; the superclass call runs for every position.
		if(0 == position)
		{
			OfflineDictManagerListActivity.startActivity(mainContext);
		}
		else if(1 == position)
		{
			OfflineDictDeleteManagerListActivity.startActivity(mainContext);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	private static class ViewItem{
		public TextView title;
		public TextView detial;
	}
	
	private static class ListItem{
		public String title;
		public String detial;
	}
	
	/**
	 * Shows a fixed array of title and detail pairs; getCount returns zero until setData supplies
	 * the array.
	 */
	private static class DictManagerListAdapt extends BaseAdapter{

		private Context mContext;
		private ListItem items[];
		
		public DictManagerListAdapt(Context ctx)
		{
			mContext = ctx;
		}
		
		@Override
		public int getCount() {
			if(items != null)
				return items.length;
		    else 
		    	return 0;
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
			
			View v;
			// A recycled view without a tag has no ViewItem, so a fresh row is inflated as if none
			// were given.
			if(convertView == null || convertView.getTag() == null)
			{
				final LayoutInflater inflater = LayoutInflater.from(mContext);
				v = inflater.inflate(R.layout.dict_manager_choose_item, parent, false);	
				ViewItem vi = new ViewItem();
				vi.title = (TextView)v.findViewById(R.id.dict_mananger_chooser_title);
				vi.detial = (TextView)v.findViewById(R.id.dict_mananger_chooser_detial);
				v.setTag(vi);
			}
			else
				v = convertView;
			
			ListItem it = items[position];
			ViewItem vi = (ViewItem)v.getTag();
			vi.detial.setText(it.detial);
			vi.title.setText(it.title);
			return v;
		}
		
		/**
		 * Keeps the array by reference and asks the list to redraw.
		 */
		public void setData(ListItem items[])
		{
			this.items = items;
			this.notifyDataSetChanged();
		}

	}
}
