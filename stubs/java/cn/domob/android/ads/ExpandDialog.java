/*
 * Stand-in for part of the Domob ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package cn.domob.android.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;

class ExpandDialog extends Dialog implements AdController.AdListener {
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    interface OnDismissListener {
        void onDismiss();
    }

    ExpandDialog(Context context) {
        super(context);
    }

    public void show(WebView view) {
        setContentView(view, new ViewGroup.LayoutParams(width, height));
        show();
    }

    static class Builder {
        private final ExpandDialog dialog;

        Builder(Context context) {
            dialog = new ExpandDialog(context);
        }

        Builder setSize(int width, int height) {
            if (width != -1) {
                dialog.width = width;
            }
            if (height != -1) {
                dialog.height = height;
            }
            return this;
        }

        Builder setOptions(boolean a, boolean b, boolean c, boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        Builder setStyle(String style) {
            return this;
        }

        ExpandDialog setOnDismissListener(final OnDismissListener listener) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface d) {
                    listener.onDismiss();
                }
            });
            return dialog;
        }
    }
}
