/*
 * Image button that adds the current word to the notes or removes it, switching its icon and its
 * state to match. setNoteController attaches a DictNotesController and calls notifyBtnStateChange.
 * That method asks the controller whether a word is present, already noted or addable, and checks
 * whether a sync is running. It then sets the mode and clickability through changeBtnMode, which
 * draws the icon with setBtnImage. Clicks and Enter or D-pad centre key releases run the same add
 * or remove action, gated by isEnable.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.notes.DictNotesController;

/**
 * ImageView designed for note control, mainly add to note and del from note 
 * */

public class DictNoteControlButton extends ImageView{
	
	/**
	 * States kept in mCurrentState; after adding, the handlers store BTN_MODE_DEL_NOTE (6) there
	 * and treat it the same as BTN_STATE_DEL_ENABLE.
	 */
	public static final int BTN_STATE_ADD_ENABLE = 1;
	public static final int BTN_STATE_ADD_DISABLE = 2;
	public static final int BTN_STATE_DEL_ENABLE = 3;
	
	public static final int BTN_MODE_ADD_NOTE = 5;
	public static final int BTN_MODE_DEL_NOTE = 6;
	
	private int mCurrentState = BTN_STATE_ADD_ENABLE;
	
	/**
	 * Gates both listeners: while false, clicks do nothing and key events are not consumed.
	 */
	private boolean isEnable = false;
	
	private Context ct = null;
	
	DictNotesController control = null;
	
	public DictNoteControlButton(Context context) {
		super(context);
		ct = context;
		initialListener();
	}
	
	public DictNoteControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ct = context;
		initialListener();
	}
	
	public DictNoteControlButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ct = context;
		initialListener();
	}
	
	
	/**
	 * Add mode gives ADD_ENABLE or ADD_DISABLE depending on enable, delete mode always gives
	 * DEL_ENABLE; an unknown mode keeps the previous state but still updates isEnable and redraws.
	 */
	public void changeBtnMode(int mode, boolean enable){
		// set enable to indicate that the button is clickable or not
		isEnable = enable;
		switch(mode){
			case(BTN_MODE_ADD_NOTE):{
				if(isEnable){
					mCurrentState = BTN_STATE_ADD_ENABLE;
				}
				else{
					mCurrentState = BTN_STATE_ADD_DISABLE;
				}
				break;
			}
			case(BTN_MODE_DEL_NOTE):{
				mCurrentState = BTN_STATE_DEL_ENABLE;
				break;
			}
			default:{
				break;
			}
		}
		setBtnImage(mCurrentState);
	}
	
	void initialListener(){
		this.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(isEnable){
					if(mCurrentState == BTN_STATE_ADD_ENABLE){
						// use the DictNotesController
						Log.d("NoteCtrl", "add note called");
						control.addToNote();
						Toast.makeText(ct, R.string.add_to_note_success, Toast.LENGTH_SHORT).show();
						setImageResource(R.drawable.del_note);
						// The button now shows the delete icon, so the next press removes the
						// note.
						mCurrentState = BTN_MODE_DEL_NOTE;
					}
					else if(mCurrentState == BTN_STATE_DEL_ENABLE || mCurrentState == BTN_MODE_DEL_NOTE){
						if(control.removeFromNote()){
							Toast.makeText(ct, R.string.delete_from_note_success,Toast.LENGTH_SHORT).show();
						}
						// After removal, asks the controller whether adding is allowed again, to
						// choose between the enabled and disabled add icons.
						if(control.enableAddToNotes()){
							mCurrentState = BTN_STATE_ADD_ENABLE;
							setImageResource(R.drawable.add_note);
						}
						else{
							mCurrentState = BTN_STATE_ADD_DISABLE;
							setImageResource(R.drawable.add_note_disable);
						}
					}
				}
			}
		});
		
		this.setOnKeyListener(new OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(isEnable){
					// Key down for Enter or D-pad centre is consumed without acting, so the action
					// runs once, on key up.
					if(event != null && event.getAction() == KeyEvent.ACTION_DOWN){
						switch(keyCode){
							case(KeyEvent.KEYCODE_ENTER):
							case(KeyEvent.KEYCODE_DPAD_CENTER):
								return true;
							default:
								return false;
						}
					}
					else if(event != null && event.getAction() == KeyEvent.ACTION_UP){
						switch(keyCode){
							case(KeyEvent.KEYCODE_ENTER):
							case(KeyEvent.KEYCODE_DPAD_CENTER):
							{
								if(mCurrentState == BTN_STATE_ADD_ENABLE){
									// use the DictNotesController
									control.addToNote();
									Toast.makeText(ct, R.string.add_to_note_success, Toast.LENGTH_SHORT).show();
									setImageResource(R.drawable.del_note);
									mCurrentState = BTN_MODE_DEL_NOTE;
								}
								else if(mCurrentState == BTN_STATE_DEL_ENABLE || mCurrentState == BTN_MODE_DEL_NOTE){
									if(control.removeFromNote()){
										Toast.makeText(ct, R.string.delete_from_note_success,Toast.LENGTH_SHORT).show();
									}
									if(control.enableAddToNotes()){
										mCurrentState = BTN_STATE_ADD_ENABLE;
										setImageResource(R.drawable.add_note);
									}
									else{
										mCurrentState = BTN_STATE_ADD_DISABLE;
										setImageResource(R.drawable.add_note_disable);
									}
								}
								return true;
								}
							default: return false;
						}
					}
				}
				return false;
			}
		});
	}
	
	public void notifyBtnStateChange(){
		if (control == null) return;
		// Adding or removing is offered only while a word is present and no sync is running;
		// otherwise the button shows the disabled add icon and ignores input.
		if(control.hasWord() && !DictApplication.getInstance().isSync()){
			if(control.inNotes()){
				changeBtnMode(BTN_MODE_DEL_NOTE, true);
			}else if(control.enableAddToNotes()){
				// only enable the add operation
				changeBtnMode(BTN_MODE_ADD_NOTE, true);
			} else {
				changeBtnMode(BTN_MODE_ADD_NOTE, false);
			}
		}else{
			changeBtnMode(BTN_MODE_ADD_NOTE, false);
		}
	}
	
	/**
	 * Values outside the three known states leave the current image unchanged.
	 */
	void setBtnImage(int state){
		switch(state){
			case(BTN_STATE_ADD_ENABLE):{
				setImageResource(R.drawable.add_note);
				break;
			}
			case(BTN_STATE_ADD_DISABLE):{
				setImageResource(R.drawable.add_note_disable);
				break;
			}
			case(BTN_STATE_DEL_ENABLE):{
				setImageResource(R.drawable.del_note);
				break;
			}
		}
	}
	
	/**
	 * Must be called before the button is pressed, since both listeners call the controller
	 * without checking it for null.
	 */
	public void setNoteController(DictNotesController control){
		this.control = control;
		notifyBtnStateChange();
	}
}
