/*
 * Query text field that reports its trimmed text to two optional listeners. Every text edit goes
 * through the text watcher to onQueryChanged, and an Enter or D-pad centre key press goes through
 * the key listener to onQueryRequested. Each constructor installs both listeners, and
 * setQueryWithoutNotify takes the watcher off around setText so that programmatic text reports no
 * change.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * @选词框输入栏
 */
public class DictQueryInputView extends EditText {
	private TextWatcher textWatcher;
	private OnKeyListener keyListener;
	private OnQueryChangedListener changedListener;
	private OnQueryRequestedListener requestedListener;
	
	public interface OnQueryChangedListener {
		void onQueryChanged(CharSequence query);
	}
	
	public interface OnQueryRequestedListener {
		void onQueryRequested(CharSequence query);
	}	
	
	public DictQueryInputView(Context context) {
		
		super(context);
		initListener();
	}

	public DictQueryInputView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		initListener();
	}

	public DictQueryInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListener();
	}

	/**
	 * The text watcher is kept in a field so the same instance can be detached and reattached by
	 * setQueryWithoutNotify; the key listener, which setText does not reach, stays as it is, so one
	 * that the owner set in place of the view's own is kept.
	 */
	private void addListeners() {
		addTextChangedListener(textWatcher);
	}
	
	private void clearListeners() {
		removeTextChangedListener(textWatcher);
	}

	/**
	 * Called from every constructor, so the listeners are live before any text or key arrives.
	 */
	private void initListener() {
		
		// 输入变化监听
		textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {		
				notifyQueryChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};

		// 按键监听
		keyListener = new OnKeyListener() 
		{			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half triggers, so one press requests once; returning true
                // consumes the key.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						notifyQueryRequested();
						return true;
					case KeyEvent.KEYCODE_DPAD_CENTER:
						notifyQueryRequested();
						return true;				
					}	
                }
				// Other keys and key-up events fall through, so the field handles typing as usual.
				return false;
			}
		};
		
		this.setOnKeyListener(keyListener);
		addListeners();
	}

	/**
	 * A listener left null is skipped, so events that arrive before registration are dropped.
	 */
	private void notifyQueryChanged() {
		if (changedListener != null) {
			changedListener.onQueryChanged(getQuery());
		}
	}
	
	private void notifyQueryRequested() {
		if (requestedListener != null) {
			requestedListener.onQueryRequested(getQuery());
		}
	}
	
	public String getQuery() {		
		// Leading and trailing whitespace is dropped, so "  cat " reports "cat".
		return getText().toString().trim();
	}
	
	public void setOnQueryChangedListener(OnQueryChangedListener listener) {
		changedListener = listener;
	}
	
	public void setOnQueryRequestedListener(OnQueryRequestedListener ln) {
		requestedListener = ln;
	}
	
	public void setQuery(String query) {
		// setText fires the watcher, so this path does report onQueryChanged; query must not be
		// null, because its length is read next to put the cursor at the end.
		setText(query);
		setSelection(query.length());	
	}
	
	public void setQueryWithoutNotify(String query) {
		// The watcher is removed before setText and added back after it because it runs during
		// setText; in any other order the change would still be reported.
		clearListeners();	
		setQuery(query);
		addListeners();
	}
}
