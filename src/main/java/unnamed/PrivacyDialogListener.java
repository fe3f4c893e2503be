/*
 * One listener class serves both dialog buttons. The action given to the constructor decides which
 * branch runs, and the dialog is dismissed first in both.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.tordaro.install.data.downloaddata;
import com.tordaro.install.ui.MainActivity;

import app.download.task.FileListFragment;
import app.update.UpdateChecker;

/**
 * Buttons of the privacy dialog: action 0 (同意) stores the consent and starts the scan, the update check and a parked
 * deep-link download; action 1 (拒绝) closes the app's screen.
 */
public final class PrivacyDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final FileListFragment target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileListFragment fragment = this.target;
        dialog.dismiss();
        // Any action other than 0 takes the closing branch.
        if (this.action == 0) {
            // This flag in SP_PRIVACY_NAME is what records consent; apply writes it in the
            // background.
            fragment.requireActivity().getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE)
                    .edit().putBoolean("SP_PRIVACY_KEY", true).apply();
            fragment.loadFiles();
            // The UpdateChecker is not kept; constructing it is the whole call.
            new UpdateChecker(fragment.updateCallback);
            if (fragment.getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) fragment.getActivity();
                // The parked download is cleared before it is opened, so a second consent cannot
                // open it again.
                downloaddata d = mainActivity.pendingDownload;
                if (d != null) {
                    mainActivity.pendingDownload = null;
                    mainActivity.openDownload(d);
                }
            }
        } else {
            fragment.requireActivity().finish();
        }
    }

    public PrivacyDialogListener(int i, FileListFragment obj) {
        this.action = i;
        this.target = obj;
    }
}
