/*
 * Feeds download progress from the file service into the activity's upgrade progress dialog, and
 * dismisses that dialog when the download ends, whether it succeeds or fails.
 */
package com.nordevia.vibrating.fuction.ui;

import com.nordevia.vibrating.file.FileEntity;
import com.nordevia.vibrating.file.FileService;

/** Shows the upgrade's download in the progress dialog, in percent. */
class UpgradeDownloadCallback implements FileService.DownCallBack {

	final MainActivity activity;

	UpgradeDownloadCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(FileEntity file, long done, long total) {
		// Totals of zero or below are skipped because they would divide by zero; done is
		// multiplied by 100 before dividing, so 512 of 2048 bytes sets 25.
		if (total > 0)
			activity.upgradeProgressDialog.setProgress((int) (done * 100 / total));
	}

	@Override
	public void onSuccess(FileEntity file) {
		activity.upgradeProgressDialog.dismiss();
	}

	@Override
	public void onFail(FileEntity file, Exception e) {
		activity.upgradeProgressDialog.dismiss();
	}
}
