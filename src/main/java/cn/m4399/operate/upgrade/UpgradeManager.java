/*
 * Maps the three upgrade steps onto UpgradeProgress callbacks. checkUpgrade forwards the check's
 * code, message and data. downloadUpgrade and installUpgrade both look up the download task by the
 * same download URL through DownloadManager.query, so install finds the file that download left.
 * Call download before install.
 */
package cn.m4399.operate.upgrade;

import cn.m4399.operate.DownloadManager;
import cn.m4399.operate.DownloadTask;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.FileUtils;
import cn.m4399.operate.support.ResUtils;

/**
 * The game's own upgrade: check, download and install of a new version.
 */
public class UpgradeManager {
    public static void checkUpgrade(final UpgradeProgress<cn.m4399.operate.UpgradeInfo> progress) {
        UpgradeChecker.check(new Callback<UpgradeInfo>() {
            @Override
            public void onResult(AlResult<UpgradeInfo> r) {
                progress.onFinished(r.code(), r.message(), r.data());
            }
        });
    }

    /**
     * Downloads the new version from the URL of the check, telling {@code progress} how far it is;
     * a file downloaded already ends it at once.
     */
    public static void downloadUpgrade(UpgradeResult info, final UpgradeProgress<Void> progress) {
        final DownloadTask task = DownloadManager.query(info.getDownloadUrl(), null);
        // An earlier completed download ends at once with the file path as the message, and no
        // listener is attached.
        if (task.getStatus() == DownloadTask.STATUS_SUCCESSFUL) {
            progress.onFinished(DownloadTask.STATUS_SUCCESSFUL, task.filePath(), null);
            return;
        }
        task.start(new DownloadTask.Listener() {
            @Override
            public void onProgress(long done, long total) {
                progress.onProgress(done, total);
            }

            @Override
            public void onFinished(int status) {
                // On success the message slot carries the file path; otherwise it carries
                // localised text. A finish that still reports STATUS_RUNNING gets its own
                // "running" text rather than the failure text.
                progress.onFinished(status, status == DownloadTask.STATUS_SUCCESSFUL ? task.filePath()
                        : ResUtils.getString(ResUtils.string(status == DownloadTask.STATUS_RUNNING
                        ? "m4399_ope_upd_download_running" : "m4399_ope_upd_download_failed")), null);
            }
        });
    }

    /**
     * Hands the downloaded new version to the system installer.
     */
    public static void installUpgrade(UpgradeResult info, UpgradeProgress<Void> progress) {
        DownloadTask task = DownloadManager.query(info.getDownloadUrl(), null);
        int status = task.getStatus();
        // Without a finished download, the task's own status is passed through with the "no file"
        // text.
        if (status != DownloadTask.STATUS_SUCCESSFUL) {
            progress.onFinished(status, ResUtils.getString(ResUtils.string("m4399_ope_upd_install_no_file")), null);
        } else if (FileUtils.installApk(task.filePath())) {
            progress.onFinished(status, task.filePath(), null);
        } else {
            // A refused install is reported as STATUS_FAILED even though the download itself
            // succeeded.
            progress.onFinished(DownloadTask.STATUS_FAILED,
                    ResUtils.getString(ResUtils.string("m4399_ope_upd_install_failed")), null);
        }
    }
}
