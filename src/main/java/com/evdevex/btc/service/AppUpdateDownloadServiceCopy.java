/*
 * Downloads an app update file in the foreground, checks it by MD5 and offers it for installation
 * from a notification. Each start command passes a title, file name, URL and two MD5 values as
 * extras, and the title is kept in listDownload so a repeated title is refused. startDownload
 * hands the transfer to HttpUtils, and its callbacks keep rewriting one shared notification. A
 * file ending in .patch is checked against downloadBuildMD5 and merged by BsPatch with the
 * installed app into a .apk of the same name, which must then match downloadApkMD5. Both
 * completion paths end in downloadComplete, which releases the title, may clear the preference
 * flag and broadcasts the outcome.
 */
package com.evdevex.btc.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.dalroren.bspatch.utils.BsPatch;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.FileUtil;
import utils.Inf;
import utils.LogUtilsCustoms;
import utils.PhoneInformationUtil;
import utils.SharedPreferencesUtil;

public class AppUpdateDownloadServiceCopy extends Service {

	private Notification.Builder notificationBuilder;
	private Notification notification;
	private BApp app = BApp.getInstance();
	private SharedPreferencesUtil sp = app.getSharedPreUtil();
	private String downloadFileName;
	private String downloadUrl; // 下载文件url
	private String targetPath = app.getDownload(); // 下载文件地址
	private String showTitleName;
	/**
	 * Titles of downloads in progress; a title is removed only by downloadComplete.
	 */
	private List<String> listDownload = new ArrayList<String>();
	/**
	 * Set from the class hash code, so every download updates the same notification.
	 */
	private int notifitionID = 0;

	/**
	 * Outcome and message read by downloadComplete for the broadcast, so the callbacks set them
	 * before calling it.
	 */
	private boolean downloadSuccess = false;
	private String downloadCompeleteMsg = "";

	/**
	 * Expected MD5 of the full APK and of the patch file.
	 */
	private String downloadApkMD5, downloadBuildMD5;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() { // 只会执行一次，后面startService 只打会执行onStartCommand
		super.onCreate();
		createNotification();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart can deliver a null intent, which carries nothing to download, so only the
		// default result is returned.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		showTitleName = intent.getStringExtra("showTitleName");
		// A title that is still in progress is ignored, so no second download of it starts.
		if (listDownload.contains(showTitleName)) {
			LogUtilsCustoms.w(getClassTag(), "已存在下载队列");
			return super.onStartCommand(intent, flags, startId);
		}
		listDownload.add(showTitleName);
		// Every accepted start overwrites these fields, and the callbacks read them when they
		// fire.
		downloadFileName = intent.getStringExtra("downloadFileName");
		downloadUrl = intent.getStringExtra("downloadUrl");
		downloadApkMD5 = intent.getStringExtra("downloadApkMD5");
		downloadBuildMD5 = intent.getStringExtra("downloadBuildMD5");

		if (PhoneInformationUtil.getInstance().hasSdCard()) {
			// 开始下载
			startDownload();
		} else {
			// 没有SDCard
			Toast.makeText(AppUpdateDownloadServiceCopy.this, getString(R.string.noSdcard) + "," + getString(R.string.stopDownload), Toast.LENGTH_LONG).show();
			// Without an SD card nothing is downloaded and the service stops at once.
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		LogUtilsCustoms.i(getClassTag(), "FileDownloadService_onDestroy");
		// Passing true also removes the progress notification.
		stopForeground(true);
		// 关闭通知
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void createNotification() {
		// The service goes foreground with an icon-only notification before any download starts;
		// later startForeground calls with this ID replace its contents.
		notifitionID = getClass().hashCode();
		notificationBuilder = new Notification.Builder(this);
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		notification = notificationBuilder.build();
		startForeground(notifitionID, notification);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void startDownload() {
		// The flag stays true until downloadComplete finds no titles left.
		sp.setDownloadingFile(true);
		// The target is targetPath joined directly to downloadFileName, with no separator added.
		new HttpUtils().download(downloadUrl, targetPath + downloadFileName, true, false, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				notificationBuilder.setTicker(showTitleName + getString(R.string.startDownload));
				notificationBuilder.setContentTitle(showTitleName + getString(R.string.isDowning));
				notificationBuilder.setContentText(getString(R.string.currentProgress) + "(00%)");
				notification = notificationBuilder.build();
				startForeground(notifitionID, notification);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtilsCustoms.i(getClassTag(), "progress:" + current + "/" + total);
				notificationBuilder.setAutoCancel(true);
				// Sizes are cast to int for the progress bar.
				notificationBuilder.setProgress((int) total, (int) current, false);
				// For example, current 512 of total 2048 gives 512 / 2048 * 100 = 25, shown as
				// "(25%)".
				notificationBuilder.setContentText(getString(R.string.currentProgress) + "(" + (int) ((float) current / total * 100) + "%)");
				// Completion is detected here, when current reaches total, rather than in
				// onSuccess.
				if (total == current) { // 下载完成
					LogUtilsCustoms.e(getClassTag(), "onLoading--------onSuccess");
					downloadSuccess = true;
					downloadCompeleteMsg = showTitleName + getString(R.string.downloadSuccess) + "," + getString(R.string.ifInstallNow);

					notificationBuilder.setContentTitle(showTitleName + getString(R.string.downloadSuccess) + "," + getString(R.string.clickToInstallPlease));
					notificationBuilder.setAutoCancel(true);
					notificationBuilder.setProgress(100, 100, false);
					notificationBuilder.setContentText(getString(R.string.currentProgress) + "(100%)");
					File destFile = new File(targetPath + downloadFileName);

					if (destFile.exists()) {
						// 校验文件MD5值
						String strDownMD5 = FileUtil.getInstance().getMd5ValueOfFile(destFile.getAbsolutePath());
						// A patch is first checked against downloadBuildMD5; any other file is
						// checked against downloadApkMD5.
						String strGetMD5 = downloadFileName.endsWith(".patch") ? downloadBuildMD5 : downloadApkMD5;

						if (strDownMD5.equals(strGetMD5)) {
							if (downloadFileName.endsWith(".patch")) {
								// 进行合成APK
								String buildPath = destFile.getAbsolutePath();
								// "update.patch" becomes "update.apk"; an older file of that name
								// is deleted so the merge writes a fresh one from the installed
								// app's file and the patch.
								destFile = new File(targetPath + downloadFileName.replace(".patch", ".apk"));
								// 删除文件
								if (destFile.exists())
									destFile.delete();

								BsPatch.bspatch(PhoneInformationUtil.getInstance().getAppPath(), destFile.getAbsolutePath(), buildPath);

								// The merged APK is hashed again, because only it is installed.
								strDownMD5 = FileUtil.getInstance().getMd5ValueOfFile(destFile.getAbsolutePath());
								if (strDownMD5.equals(downloadApkMD5)) {

									// Tapping the notification opens the APK with the
									// package-archive type so the system installer can handle it.
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setDataAndType(Uri.fromFile(destFile), "application/vnd.android.package-archive");
									PendingIntent pendingIntent = PendingIntent.getActivity(AppUpdateDownloadServiceCopy.this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
									notificationBuilder.setContentIntent(pendingIntent);

								} else {
									downloadCompeleteMsg = showTitleName + getString(R.string.downloadFail) + "," + getString(R.string.fileMD5NotEquals);
									notificationBuilder.setContentTitle(downloadCompeleteMsg);
									downloadSuccess = false;
								}
							} else {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(Uri.fromFile(destFile), "application/vnd.android.package-archive");
								PendingIntent pendingIntent = PendingIntent.getActivity(AppUpdateDownloadServiceCopy.this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
								notificationBuilder.setContentIntent(pendingIntent);
							}
						} else {
							downloadCompeleteMsg = showTitleName + getString(R.string.downloadFail) + "," + getString(R.string.fileMD5NotEquals);
							notificationBuilder.setContentTitle(downloadCompeleteMsg);
							downloadSuccess = false;
						}

					} else {
						downloadCompeleteMsg = showTitleName + getString(R.string.downloadFail) + "," + getString(R.string.fileNotFound);
						notificationBuilder.setContentTitle(downloadCompeleteMsg);
						downloadSuccess = false;
					}

					// 下载完成需要发送广播信息出去
					downloadComplete(showTitleName, destFile.getAbsolutePath());
				}

				notification = notificationBuilder.build();
				// FLAG_AUTO_CANCEL lets a tap dismiss the notification.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				startForeground(notifitionID, notification);

			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Only logs; the outcome is handled in onLoading.
				LogUtilsCustoms.e(getClassTag(), "--------onSuccess");

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtilsCustoms.e(getClassTag(), "----------------" + error);
				File existingFile = new File(targetPath + downloadFileName);
				// A failure message containing "downloaded completely" is taken to mean the file
				// is already on disk, so it is checked as if just downloaded.
				String strExpectedMD5 = downloadFileName.endsWith(".patch") ? downloadBuildMD5 : downloadApkMD5;
				String strExistingMD5 = existingFile.exists() ? FileUtil.getInstance().getMd5ValueOfFile(existingFile.getAbsolutePath()) : null;
				// 已下载完整且校验通过的补丁先合成APK，之后校验和安装的都是合成的APK
				if (msg.contains("downloaded completely") && strExistingMD5 != null && strExistingMD5.equals(strExpectedMD5) && downloadFileName.endsWith(".patch")) {
					existingFile = new File(targetPath + downloadFileName.replace(".patch", ".apk"));
					if (existingFile.exists())
						existingFile.delete();
					BsPatch.bspatch(PhoneInformationUtil.getInstance().getAppPath(), existingFile.getAbsolutePath(), targetPath + downloadFileName);
					strExpectedMD5 = downloadApkMD5;
					strExistingMD5 = existingFile.exists() ? FileUtil.getInstance().getMd5ValueOfFile(existingFile.getAbsolutePath()) : null;
				}
				// The completed case fails when the file is missing or its hash differs, for
				// example a merged APK whose MD5 is not downloadApkMD5.
				if (msg.contains("downloaded completely") && (strExistingMD5 == null || !strExistingMD5.equals(strExpectedMD5))) {
					// 校验文件MD5值
					downloadSuccess = false;
					// The reason depends on whether the checked file exists: a hash mismatch if it
					// does, file not found if not.
					downloadCompeleteMsg = showTitleName + getString(R.string.downloadFail) + "," + getString(existingFile.exists() ? R.string.fileMD5NotEquals : R.string.fileNotFound);
					notificationBuilder.setContentTitle(downloadCompeleteMsg);
				} else if (msg.contains("downloaded completely")) {
					downloadSuccess = true;
					downloadCompeleteMsg = showTitleName + getString(R.string.downloadCompleted) + "," + getString(R.string.ifInstallNow);

					notificationBuilder.setContentTitle(showTitleName + getString(R.string.downloadCompleted) + "," + getString(R.string.clickToInstallPlease));
					notificationBuilder.setContentText(getString(R.string.currentProgress) + "(100%)");

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(existingFile), "application/vnd.android.package-archive");
					PendingIntent pendingIntent = PendingIntent.getActivity(AppUpdateDownloadServiceCopy.this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
					notificationBuilder.setContentIntent(pendingIntent);
				} else {
					downloadSuccess = false;
					downloadCompeleteMsg = showTitleName + getString(R.string.downloadFail);
					notificationBuilder.setContentTitle(downloadCompeleteMsg);
					notificationBuilder.setContentText(msg);
				}
				notificationBuilder.setAutoCancel(true);
				notification = notificationBuilder.build();
				startForeground(notifitionID, notification);
				// The outcome is broadcast on failure too, so listeners and the preference flag
				// are always updated.
				downloadComplete(showTitleName, existingFile.getAbsolutePath());
			}
		});
	}

	private void downloadComplete(String ShowTitleName, String filePath) {
		if (listDownload.contains(ShowTitleName))
			listDownload.remove(ShowTitleName);
		// The flag is cleared only when no other title is still in progress.
		if (listDownload.size() == 0)
			sp.setDownloadingFile(false);
		Bundle bundle = new Bundle();
		bundle.putBoolean("downSuccess", downloadSuccess);
		bundle.putString("downloadCompleteMsg", downloadCompeleteMsg);
		bundle.putString("filePath", filePath);
		// Listeners receive downSuccess, downloadCompleteMsg and filePath under the action
		// Inf.apkDownloadComplete.
		sendBroadcast(new Intent().setAction(Inf.apkDownloadComplete).putExtras(bundle));
	}

	public String getClassTag() {
		// The runtime class's simple name, used as the log tag.
		return this.getClass().getSimpleName();
	}
}
