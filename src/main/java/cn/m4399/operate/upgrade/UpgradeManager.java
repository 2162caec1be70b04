package cn.m4399.operate.upgrade;

import cn.m4399.operate.DownloadManager;
import cn.m4399.operate.DownloadTask;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.FileUtils;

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
     * Starts the download of the new version; the download installs it once it is there.
     */
    public static void startUpgrade(UpgradeResult info, UpgradeProgress<Void> progress) {
        DownloadTask task = DownloadManager.query(info.getDownloadUrl(), null);
        new DownloadManager().download(info.getDownloadUrl());
        progress.onFinished(task.getStatus(), task.filePath(), null);
    }

    /**
     * Installs the downloaded new version.
     */
    public static void startUpgradeSilently(UpgradeResult info, UpgradeProgress<Void> progress) {
        DownloadTask task = DownloadManager.query(info.getDownloadUrl(), null);
        boolean installed = task.getStatus() == DownloadTask.STATUS_SUCCESSFUL && FileUtils.installApk(task.filePath());
        progress.onFinished(installed ? 0 : task.getStatus(), task.filePath(), null);
    }
}
