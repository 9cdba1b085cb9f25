/*
 * An image button that, when tapped, opens a single-choice dialog of the languages in
 * translate_type_list with the application's current language id preselected. Picking an entry
 * counts a statistics event, sets the button's icon through setLanguage, closes the dialog and
 * then tells the registered listener, if any, which index was chosen. Every constructor installs
 * the same click handler, so the button works whether built in code or from a layout.
 */
package com.youdao.dict.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.statistics.DictStatistics;

public class SelectLanguageButton extends ImageButton {
	private LanguageChangedListener languageListener;
	DictStatistics statistics;

	public SelectLanguageButton(Context context) {
		super(context);
		initListener();
	}

	public SelectLanguageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListener();
	}

	public SelectLanguageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListener();
	}

	private void initListener() {
		statistics = DictStatistics.getInstance();
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new AlertDialog.Builder(getContext())
						.setIcon(R.drawable.icon).setTitle(R.string.choose_language)
						.setSingleChoiceItems(R.array.translate_type_list, DictApplication.getInstance().getLanguageId(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								statistics.increase(28);
								setLanguage(which);
								dialog.dismiss();
								if (languageListener!=null) {
									languageListener.languageChanged(which);
								}
							}
						}).show();
			}
		});
	}

	/**
	 * Indexes 0 to 3 each set their own drawable; any other index leaves the current image.
	 */
	public void setLanguage(int which) {
		switch (which) {
		case 0:
			setImageResource(R.drawable.abc);
			break;
		case 1:
			setImageResource(R.drawable.jap);
			break;
		case 2:
			setImageResource(R.drawable.ko);
			break;
		case 3:
			setImageResource(R.drawable.fr);
			break;
		}

	}
	
	public void setLanguageChangedListener(LanguageChangedListener languageListener){
		this.languageListener = languageListener;
	}

	/**
	 * Receives the chosen list index after the dialog has been dismissed.
	 */
	public static interface LanguageChangedListener{
		public void languageChanged(int which);
	}
}
