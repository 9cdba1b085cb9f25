/*
 * Runs a single-choice score survey and posts the chosen score to the server. onCreate fills the
 * list from R.array.investigation_entries, with a submit button as its footer. On short screens,
 * onItemClick swaps the footer for a submit button in the layout. Submitting turns the checked row
 * into a score and starts SendNPSTask while a wait dialog shows. The task posts in the background,
 * finishes the activity, and onPostExecute hides the dialog and toasts the result string.
 */
package com.youdao.dict.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activitywithstack.ActivityWithStack;
import com.youdao.dict.common.utils.HttpClientUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class NPSActivity extends ActivityWithStack implements
		OnItemClickListener, OnClickListener {
	protected static final int DLG_WAIT = 1;
	ListView listView;
	Button submit;

	private HttpClientUtils.HttpApnSetting apnSetting;

	private static final String NPS_URL = DictSetting.SERVER + "/requestlog?c=MOBILE_DICT_NPS&nps=%s";

	/**
	 * True when the list is shorter than 11 rows of 40 dip, meaning the footer button may sit off
	 * screen.
	 */
	private boolean isScrolled() {
		if (listView.getHeight() < Util.dip2px(this, 40) * 11) {
			return true;
		}
		return false;
	}

	/**
	 * dismissDialog throws if the dialog was never shown; that exception is ignored.
	 */
	protected void hideWait() {
		try {
			dismissDialog(DLG_WAIT);
		} catch (Exception e) {
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			final int pos = listView.getCheckedItemPosition();
			if (pos >= 0) {
				// Rows map to descending scores: row 0 sends 10 and row 10 sends 0. The footer row
				// is not a checkable entry.
				sendNPS(10 - pos);
			} else {
				Toast.makeText(this, getString(R.string.nps_check_msg),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nps_list);

		listView = (ListView) findViewById(R.id.list);
		final LayoutInflater inflater = LayoutInflater.from(this);
		submit = (Button) inflater.inflate(R.layout.nps_footer, null);
		submit.setOnClickListener(this);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.nps_item, getResources().getStringArray(
						R.array.investigation_entries));
		listView.addFooterView(submit);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listView.setOnItemClickListener(this);

		apnSetting = new HttpClientUtils.HttpApnSetting(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_WAIT:
			final ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.wait_dlg_msg2));
			progress.setIndeterminate(true);
			return progress;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		listView.setItemChecked(position, true);
		// The footer is removed only once, since the count check fails after removal; the
		// in-layout button takes over with the same listener.
		if (isScrolled() && listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(submit);

			Button bt = (Button) findViewById(R.id.submit);
			bt.setVisibility(View.VISIBLE);
			bt.setOnClickListener(this);
		}
	}

	/**
	 * The task is started before the wait dialog is shown; the task's onPostExecute dismisses it.
	 */
	void sendNPS(int scale) {
		new SendNPSTask().execute(scale);
		showWait();
	}

	protected void showWait() {
		showDialog(DLG_WAIT);
	}

	class SendNPSTask extends UserTask<Integer, Void, Integer> {

		@Override
		public Integer doInBackground(Integer... params) {
			int nStrResId;
			try {

				ConnectivityManager cm = (ConnectivityManager) NPSActivity.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// offline users get an error message instead of a request
				if (cm == null) {
					nStrResId = R.string.nps_error;
				} else {
					NetworkInfo ni = cm.getActiveNetworkInfo();
					if (ni == null || !ni.isAvailable()) {
						nStrResId = R.string.nps_error;
					} else {
						// The score fills the %s slot, and the common URL info from
						// DictApplication is appended after it.
						String myUrl = String.format(NPS_URL, params[0]);
						final DictApplication db = DictApplication.getInstance();

						String extraInfo = db.getCommonUrlInfo();
						myUrl += extraInfo;

						HttpClient client = new DefaultHttpClient();
						HttpPost post = new HttpPost(myUrl);
						apnSetting.setApn(client);
						client.execute(post);
						nStrResId = R.string.nps_succeed;
					}
				}
			} catch (Exception ignore) {
				ignore.printStackTrace();
				nStrResId = R.string.nps_failed;
			}

			// The activity is finished whatever the outcome, before the result string reaches
			// onPostExecute.
			finish();

			return nStrResId;
		}

		@Override
		public void onPostExecute(Integer nResId) {
			hideWait();
			Toast.makeText(NPSActivity.this, nResId, Toast.LENGTH_SHORT).show();
		}
	}
}
