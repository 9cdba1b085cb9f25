/*
 * Drives the app-update flow on top of SyncUpdator, implementing its listener callbacks. The
 * constructor starts the updator and fetches YNote bundle info once; tryToUpdate sends a check
 * request and stores the Context that later dialogs are built with. checkSuccess and checkFailed
 * choose between a toast, an update dialog, or nothing, all gated by the application's
 * notify-no-updates flag. Confirming the dialog either starts YNoteBundleUpdateDownloadService
 * with a DownloadReceiver that moves a progress dialog and finally opens the package installer,
 * or, on older SDKs, opens the download URL in a viewer. The checkbox choice is kept in
 * installYNote and read by the receiver when the download ends.
 */
package com.youdao.dict.updator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.SyncUpdator;
import com.youdao.dict.common.utils.Util;

import java.io.File;

public class SoftwareUpdater implements SyncUpdator.UpdateListener {

    /**
     * Element paths handed to SyncUpdator so it can read the latest version and the download URL
     * out of the update response.
     */
    private static final String VERSION_ELEMENT = "dictversion/android/latestversion";
    private static final String DOWNLOAD_ELEMENT = "dictversion/android/downloadurl";

    private SyncUpdator updator;
    private Context context;
    /**
     * Context for dialogs and inflated views, assigned by tryToUpdate; the constructor's context
     * is used instead for toasts, the service and activity launches.
     */
    private Context aContext;
    /**
     * Set only by the dialog checkbox and read by DownloadReceiver on success; it stays false
     * whenever the checkbox is not shown.
     */
    private boolean installYNote = false;
    /**
     * A new dialog is created on each confirm click; DownloadReceiver updates and dismisses
     * whichever one this field holds.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Fetched once at construction and can wait up to two seconds for the vendor list;
     * showCheckBox decides whether the checkbox appears, and yDictURL is the URL given to the
     * download service.
     */
    private YNoteBundleHelper.YNoteBundleInfo bundleInfo;

    public SoftwareUpdater(Context context) {
        this.context = context;
        updator = new SyncUpdator(context);
        // Started here and stopped by interrupt, which also discards it.
        updator.start();

        bundleInfo = YNoteBundleHelper.getInstance(context).getYNoteBundleInstallInfo();
    }

    /**
     * Horizontal bar running from 0 to 100 to match the service's percentage; it is not
     * cancelable, so only DownloadReceiver closes it, at 100 or on success.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(aContext);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.also_download_ynote_progress_title);
        return dialog;
    }

    /**
     * When the notify flag is false, the first failure shows nothing and only sets the flag, so
     * every later failure shows the toast.
     */
    @Override
    public void checkFailed() {
        if (DictApplication.getInstance().isNotifyNoUpdates()) {
            Toast.makeText(context, R.string.dict_update_fail_tip, Toast.LENGTH_SHORT).show();
        } else {
            DictApplication.getInstance().setNotifyNoUpdates(true);
        }
    }

    /**
     * Positive-button handler; source is the download URL from the update check.
     */
    public class YNoteConfirmUpdateListener implements DialogInterface.OnClickListener {
        private String source;

        public YNoteConfirmUpdateListener(String source) {
            this.source = source;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // From SDK 8 on, the download goes through the service using bundleInfo.yDictURL, and
            // source is ignored; below that, source is handed to whatever activity can view it.
            if (Build.VERSION.SDK_INT >= 8) {
                Intent intent = new Intent(context, YNoteBundleUpdateDownloadService.class);
                intent.putExtra("dict-direct-url", bundleInfo.yDictURL);
                // The Handler is created on the calling thread, so progress results are delivered
                // there and the dialog can be updated directly.
                intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                context.startService(intent);

                mProgressDialog = getProgressDialog();
                mProgressDialog.show();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(source));
                // Needed because context may not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Chooses among three outcomes. Missing version or URL counts as no update. An automatic check
     * shows the dialog only when the remote version is newer and not ignored, and adds an Ignore
     * button. A user-forced check skips the ignore list and has no Ignore button. In every
     * no-update case the notify flag decides between a toast and silently setting the flag.
     */
    @Override
    public void checkSuccess(final String version, final String downloadUrl, boolean isUserForce) {
        // Inflated on every call, even when no dialog or checkbox ends up being shown.
        View view = View.inflate(aContext, R.layout.update_dialog_checkbox, null);
        CheckBox ynoteInstallCheckBox = (CheckBox) view
                .findViewById(R.id.also_download_ynote_checkbox);
        ynoteInstallCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                installYNote = isChecked;
            }
        });
        ynoteInstallCheckBox.setText(R.string.also_download_ynote);

        try {
            if (version == null || downloadUrl == null) {
                if (DictApplication.getInstance().isNotifyNoUpdates()) {
                    Toast
                            .makeText(context, R.string.dict_update_sucess_tip, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    DictApplication.getInstance().setNotifyNoUpdates(true);
                }
                return;
            }
            if (!isUserForce) {
                // A positive compareVersions(remote, installed) result means the remote version is
                // newer; with equal versions the result is not positive, so the toast path runs
                // instead.
                if (DictApplication.compareVersions(version,
                        DictApplication.getInstance().getApplicationVersion()) > 0
                        && !DictApplication.getInstance().isVerionIgnored(version)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(aContext)
                            .setTitle(Util.getString(R.string.dict_update_title))
                            .setMessage(String.format(
                                    Util.getString(R.string.dict_new_version_format), version))
                            .setNeutralButton(Util.getString(R.string.dict_update_ignore),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Records the version so later automatic checks skip
                                            // it; forced checks do not consult this list.
                                            DictApplication.getInstance()
                                                    .updateIgnoreVersion(version);
                                        }
                                    })
                            .setPositiveButton(Util.getString(R.string.dict_update_ok),
                                    new YNoteConfirmUpdateListener(downloadUrl))
                            .setNegativeButton(Util.getString(R.string.dict_update_delay),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });

                    // The checkbox is offered only when YNote is not installed now and the fetched
                    // bundle info allows it; otherwise installYNote stays false.
                    if (!YNoteBundleHelper.getInstance(this.context).isYNoteInstalled()
                            && bundleInfo.showCheckBox) {
                        builder.setView(view);
                    }
                    builder.show();
                } else {
                    if (DictApplication.getInstance().isNotifyNoUpdates()) {
                        Toast.makeText(context, R.string.dict_update_sucess_tip, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        DictApplication.getInstance().setNotifyNoUpdates(true);
                    }
                }
            } else {
                // A forced check still returns early when the remote version is not newer, using
                // the same toast-or-flag rule.
                if (DictApplication.compareVersions(version,
                        DictApplication.getInstance().getApplicationVersion()) <= 0) {
                    if (DictApplication.getInstance().isNotifyNoUpdates()) {
                        Toast.makeText(context, R.string.dict_update_sucess_tip, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        DictApplication.getInstance().setNotifyNoUpdates(true);
                    }
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(aContext)
                        .setTitle(Util.getString(R.string.dict_update_title))
                        .setMessage(String.format(Util.getString(R.string.dict_new_version_format),
                                version))
                        .setPositiveButton(Util.getString(R.string.dict_update_ok),
                                new YNoteConfirmUpdateListener(downloadUrl))
                        .setNegativeButton(Util.getString(R.string.dict_update_delay),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                if (!YNoteBundleHelper.getInstance(this.context).isYNoteInstalled()
                        && bundleInfo.showCheckBox) {
                    builder.setView(view);
                }
                builder.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * SyncUpdator's own download callbacks are not used; downloads go through
     * YNoteBundleUpdateDownloadService and DownloadReceiver instead.
     */
    @Override
    public void downloadSuccess(String filePath) {
    }

    @Override
    public void downloadFailed() {

    }

    /**
     * Receives results from the download service. Progress, file path and completion arrive as
     * separate result codes, so state carries over between calls.
     */
    private class DownloadReceiver extends ResultReceiver {
        /**
         * Holds the path from an earlier DICT_UPDATE_FILE_PATH result until the success code
         * arrives.
         */
        private String dictUpdateFilePath;

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // download progress
            if (resultCode == YNoteBundleUpdateDownloadService.UPDATE_PROGRESS) {
                // The progress value is taken as a percentage against the dialog's max of 100.
                int mProgress = resultData.getInt("progress");
                mProgressDialog.setProgress(mProgress);

                if (mProgress == 100) {
                    mProgressDialog.dismiss();
                }
            }

            // path of the downloaded file
            if (resultCode == YNoteBundleUpdateDownloadService.DICT_UPDATE_FILE_PATH) {
                String filePath = resultData.getString("filePath");
                if (filePath != null) {
                    dictUpdateFilePath = filePath;
                }
            }

            // download finished
            if (resultCode == YNoteBundleUpdateDownloadService.DOWNLOAD_SERVICE_SUCCESS) {
                mProgressDialog.dismiss();
                // A success without a recorded path closes the dialog but launches nothing.
                if (dictUpdateFilePath != null) {
                    // The YNote installer is launched before the dictionary installer when the
                    // checkbox was ticked, so both install prompts are started.
                    if (installYNote) {
                        YNoteBundleHelper.installBundledApps(context,
                                "bundle/youdaonote_android_3.0.0_dict_lite.png");
                    }

                    Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                    // This MIME type makes the system route the file to the package installer.
                    promptInstall.setDataAndType(Uri.fromFile(new File(dictUpdateFilePath)),
                            "application/vnd.android.package-archive");
                    promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(promptInstall);
                }
            }
        }
    }

    /**
     * Stops the updator thread and drops the reference; tryToUpdate and tryToUploadStatisticData
     * need updator, so neither can be used after this.
     */
    public void interrupt() {
        updator.quit();
        updator.interrupt();
        updator = null;
    }

    public void tryToUpdate(Context context, boolean isUserForce) {
        updator.tryToUpdate(
                DictSetting.buildSoftwareUpdateUrl(DictApplication.getInstance().getCommonUrlInfo(),
                        isUserForce), VERSION_ELEMENT, DOWNLOAD_ELEMENT, this, isUserForce);
        // Assigned after the request is handed off; the success and failure callbacks build their
        // dialogs with this value.
        aContext = context;
    }

    /**
     * Passes straight through to the updator.
     */
    public void tryToUploadStatisticData(String des, String type, String rawData) {
        updator.tryToUploadStatData(des, type, rawData);
    }
}
