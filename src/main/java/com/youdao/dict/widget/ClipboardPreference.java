/*
 * Checkbox preference that, on a long press, offers to put a home-screen shortcut for clipboard
 * lookup on the launcher.
 */
package com.youdao.dict.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnLongClickListener;

import com.youdao.dict.R;
import com.youdao.dict.config.Config;

public class ClipboardPreference extends CheckBoxPreference implements OnLongClickListener {

    public ClipboardPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipboardPreference(Context context) {
        super(context);
    }

    public static void createClipboardShorcut(Context context) {
        Intent shortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "启动复制查词");
        shortcutIntent.putExtra(
                Intent.EXTRA_SHORTCUT_INTENT,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dict://clipboard")));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                ShortcutIconResource.fromContext(context, R.drawable.icon));
        context.sendBroadcast(shortcutIntent);
    }

    /**
     * Consumes the long press in every case. The confirm dialog appears only while
     * Config.enableClipboardWatcher is on; otherwise nothing happens.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!Config.enableClipboardWatcher)
            return true;

        new AlertDialog.Builder(getContext()).setIcon(null).setTitle("创建桌面快捷方式")
                .setMessage("确认在桌面创建“启动复制查词”的快捷方式？")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        createClipboardShorcut(getContext());
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();

        return true;
    }

}
