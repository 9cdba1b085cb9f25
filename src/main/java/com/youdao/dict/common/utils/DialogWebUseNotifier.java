/*
 * Asks the user before web access, or skips asking and reports consent at once. The constructor
 * does all the work. If the stored ask-no-more flag is set, the config switch is off, or the
 * device is on Wi-Fi, it calls onOK synchronously before returning. Otherwise it shows a dialog:
 * its OK button may persist the flag and then reports onOK, while its cancel button or cancelling
 * the dialog reports onCancel.
 */
package com.youdao.dict.common.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.config.Config;

public class DialogWebUseNotifier {
    private Context context;

    /**
     * Preference key in the default shared preferences; once true, later instances call onOK
     * without showing the dialog.
     */
    private static final String isAskNoMore = "ask_no_more";
    private Dialog dlg;

    private WebUseNotifierEventHandler handler;

    public static interface WebUseNotifierEventHandler {
        public void onOK();

        public void onCancel();
    }

    public DialogWebUseNotifier(Context ct,
            WebUseNotifierEventHandler webUseNotifierEventHandler) {
        context = ct;
        this.handler = webUseNotifierEventHandler;
        createDialog();
    }

    @SuppressWarnings("deprecation")
    private void createDialog() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        final Editor editor = preferences.edit();

        // don't show dialog if user asked not to be asked again, notification is disabled or on wifi
        if (preferences.getBoolean(isAskNoMore, false)
                || !Config.isNeedShowWebUseNotify
                || DictApplication.getInstance().connectedAsWifi()) {
            handler.onOK();
            return;
        }

        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(
                R.layout.dialog_notify_web_use, null);
        dlg = new AlertDialog.Builder(context).setIcon(null)
                .setTitle(R.string.web_use_notify_title).setView(textEntryView)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.onCancel();
                    }
                })
                .create();
        dlg.show();

        final CheckBox cbBox = (CheckBox) dlg.findViewById(R.id.notify_web_use_ask_more);

        dlg.findViewById(R.id.notity_web_use_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved only on OK with the box checked; cancelling never stores it,
                // even if checked.
                if (cbBox.isChecked()) {
                    editor.putBoolean(isAskNoMore, true);
                    editor.commit();
                }
                dlg.dismiss();
                handler.onOK();
            }
        });
        dlg.findViewById(R.id.notity_web_use_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing directly does not trigger the OnCancelListener, so onCancel is
                // reported once here.
                dlg.dismiss();
                handler.onCancel();
            }
        });

    }

    /**
     * Same as the constructor; the handler may already have received onOK before this returns.
     */
    public static DialogWebUseNotifier getNotifyDlg(Context ct,
            WebUseNotifierEventHandler handler) {
        return new DialogWebUseNotifier(ct, handler);
    }
}
