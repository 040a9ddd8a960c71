/*
 * Downloads an update file (a full APK or a ".patch" diff) through the system DownloadManager,
 * checks its MD5, rebuilds an APK from a patch with BsPatch, then posts an install notification
 * and broadcasts the result. onStartCommand validates the request and calls downloadCheck, which
 * either finishes at once from a verified local file or calls startDownload. The DOWNLOAD_COMPLETE
 * receiver then calls downloadComplete, which verifies the file again. listDownload holds the
 * titles of requests in progress, and the service stops itself once that list is empty.
 */
package com.evdevex.btc.service;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.dalroren.bspatch.utils.BsPatch;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import utils.FileUtil;
import utils.Inf;
import utils.LogUtilsCustoms;
import utils.PhoneInformationUtil;
import utils.SharedPreferencesUtil;

/**
 * 类描述：这个服务 从外部传入downloadFileName下载文件名、downloadUrl文件下载地址、
 *                 showTitleName 显示在下载通知栏的名字、downloadApkMD5/downloadBuildMD5 校验值
 */
public class AppUpdateDownloadService extends Service {
	private BApp app = BApp.getInstance();
	private Notification notification;
	private NotificationManager notificationManager;
	private Notification.Builder notificationBuilder;
	private String downloadFileName; //下载文件名
	private String downloadUrl; //下载文件地址
	private String showTitleName; //显示的名称
	/**
	 * Paths are built as targetPath + fileName with nothing in between, so this directory must end
	 * with a separator, for example "/sdcard/YGK/" + "a.apk".
	 */
	private String targetPath = app.getDownload(); //文件存放目录
	private String downloadApkMD5;
	private String downloadBuildMD5;
	/**
	 * Holds the titles of active requests, keyed by showTitleName and not by file name. The
	 * single-valued fields around it hold only the most recent request.
	 */
	private List<String> listDownload = new ArrayList<String>();
	private SharedPreferencesUtil sp = app.getSharedPreUtil();
	/**
	 * Set once from the class hash, so every download shares one notification slot and one
	 * PendingIntent request code, and each result replaces the last.
	 */
	private int notifitionID=0;
	private boolean downloadSuccess=false;
	private String downloadCompeleteTitle="";
	private String downloadCompeleteDescription="";
	/**
	 * The ID returned by enqueue, which the receiver uses to pick out this service's completion
	 * among DOWNLOAD_COMPLETE broadcasts.
	 */
	private long downloadId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the service.
		registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		init();
	}

	private void init() {
		notifitionID=this.getClass().hashCode();
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new Notification.Builder(this);
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId){
		// A null intent carries no request, so nothing is queued.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		showTitleName = intent.getStringExtra("showTitleName");
		// A second start with a title already in the list is ignored, which keeps the same file
		// from being enqueued twice.
		if (listDownload.contains(showTitleName)) {
			LogUtilsCustoms.w(getClassTag(), "已存在下载队列");
			return super.onStartCommand(intent, flags, startId);
		}
		listDownload.add(showTitleName);
		downloadFileName = intent.getStringExtra("downloadFileName");
		if (!isInsideTargetPath(downloadFileName)) {
			LogUtilsCustoms.w(getClassTag(), "下载文件名无效");
			// The title was added just above, so it must be taken out again before rejecting the
			// request, or the list would never empty and the service would not stop.
			listDownload.remove(showTitleName);
			if (listDownload.size() == 0) {
				this.stopSelf();
			}
			return super.onStartCommand(intent, flags, startId);
		}
		downloadUrl = intent.getStringExtra("downloadUrl");
		downloadApkMD5 = intent.getStringExtra("downloadApkMD5");
		downloadBuildMD5 = intent.getStringExtra("downloadBuildMD5");
		// 检查SD卡
		if (PhoneInformationUtil.getInstance().hasSdCard()) {
			downloadCheck();
		} else{ 
			Toast.makeText(this, this.getString(R.string.noSdcard)+","+this.getString(R.string.stopDownload), Toast.LENGTH_LONG).show();
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		LogUtilsCustoms.e(getClassTag(), "FileDownloadService_onDestroy");
		this.unregisterReceiver(downloadCompleteReceiver);
		super.onDestroy();
	}

	/**
	 * 文件名拼接到存放目录后仍位于该目录内
	 */
	private boolean isInsideTargetPath(String fileName) {
		// Builds both paths in canonical form and requires the file to fall under the directory
		// plus a trailing separator. With base "/sdcard/YGK", "../x.apk" resolves outside it and
		// fails, and a sibling such as "/sdcard/YGKx" fails because of the added separator.
		if (fileName == null || fileName.length() == 0) {
			return false;
		}
		try {
			String base = new File(targetPath).getCanonicalPath();
			String path = new File(targetPath + fileName).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 下载检查：本地已有校验通过的文件则直接完成，否则开始下载
	 */
	private void downloadCheck() {
		// The expected hash depends on the extension: ".patch" files are checked against
		// downloadBuildMD5 and all others against downloadApkMD5. A null expected value never
		// equals a computed hash, so that case always leads to a download.
		File destFile = new File(targetPath+downloadFileName);
		if(destFile.exists() && (FileUtil.getInstance().getMd5ValueOfFile(destFile.getAbsolutePath())).equals(downloadFileName.endsWith(".patch")?downloadBuildMD5:downloadApkMD5)){
			if(!downloadFileName.endsWith(".patch")){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(destFile), "application/vnd.android.package-archive");
				PendingIntent pendingIntent = PendingIntent.getActivity(this,notifitionID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				notificationBuilder.setContentIntent(pendingIntent);
				downloadSuccess=true;
				downloadComplete();
				return;
			}else{
				String buildPath=destFile.getAbsolutePath();
				// Derives the output APK name from the patch name, for example "v2.patch" becomes
				// "v2.apk". Any stale output is deleted before patching so a failed patch cannot
				// leave an old file that passes.
				destFile = new File(targetPath+downloadFileName.replace(".patch", ".apk"));
				if(destFile.exists()){
					destFile.delete();
				}
				// Rebuilds the full APK from the installed app's package file and the local patch.
				// Only a result matching downloadApkMD5 ends here; otherwise control falls through
				// and the patch is downloaded again.
				BsPatch.bspatch(PhoneInformationUtil.getInstance().getAppPath(),destFile.getAbsolutePath(),buildPath);
				if((FileUtil.getInstance().getMd5ValueOfFile(destFile.getAbsolutePath())).equals(downloadApkMD5)){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(destFile), "application/vnd.android.package-archive");
					PendingIntent pendingIntent = PendingIntent.getActivity(this,notifitionID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					notificationBuilder.setContentIntent(pendingIntent);
					downloadSuccess=true;
					downloadComplete();
					return;
				}
			}
		}
		startDownload();
	}

	/**
	 * 下载文件
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void startDownload() {
		// Marks a download as in progress in preferences. The mark is cleared only when the last
		// queued title finishes in downloadComplete.
		sp.setDownloadingFile(true);
		DownloadManager downloadManager;
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		// DownloadManager wants a directory relative to public external storage, so the part of
		// targetPath from "YGK" onward is used. targetPath must therefore contain "YGK".
		request.setDestinationInExternalPublicDir(targetPath.substring(targetPath.indexOf("YGK")), downloadFileName);
		request.setTitle(showTitleName+this.getString(R.string.isDowning));
		downloadId = downloadManager.enqueue(request);
	}

	BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long completeDownloadId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// DOWNLOAD_COMPLETE is also sent when a download fails, which is why downloadComplete
			// checks the file itself instead of trusting this event.
			if(completeDownloadId==downloadId){
				downloadComplete();
			}
		};
	};

	public String getClassTag() {
		return this.getClass().getSimpleName();
	}

	/**
	 * 下载完成，下载成功弹出安装窗口，下载失败弹出失败提示
	 */
	public void downloadComplete() {
		// Starts from success texts and overwrites them on each failure branch below, so exactly
		// one outcome reaches the notification.
		downloadCompeleteTitle=showTitleName+this.getString(R.string.downloadSuccess);
		downloadCompeleteDescription=this.getString(R.string.ifInstallNow);
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		notificationBuilder.setWhen(System.currentTimeMillis());
		File destFile = new File(targetPath+downloadFileName);
		if(!destFile.exists()){
			downloadCompeleteTitle = showTitleName+this.getString(R.string.downloadFail);
			downloadCompeleteDescription = this.getString(R.string.fileNotFound);
			downloadSuccess = false;
		} else {
			// Verifies the downloaded file against the same extension-based MD5 rule used in
			// downloadCheck.
			if(!(FileUtil.getInstance().getMd5ValueOfFile(destFile.getAbsolutePath())).equals(downloadFileName.endsWith(".patch")?downloadBuildMD5:downloadApkMD5)){
				downloadCompeleteTitle = showTitleName+ this.getString(R.string.downloadFail);
				downloadCompeleteDescription = this.getString(R.string.fileMD5NotEquals);
				downloadSuccess = false;
			} else{
				if(downloadFileName.endsWith(".patch")) {
					String buildPath=destFile.getAbsolutePath();
					destFile = new File(targetPath+downloadFileName.replace(".patch", ".apk"));
					if(destFile.exists()){
						destFile.delete();
					}
					// The patch path repeats downloadCheck. Success requires the rebuilt APK to
					// match downloadApkMD5, and destFile now points at the APK, so the broadcast
					// reports the APK's path.
					BsPatch.bspatch(PhoneInformationUtil.getInstance().getAppPath(),destFile.getAbsolutePath(),buildPath);
					if((FileUtil.getInstance().getMd5ValueOfFile(destFile.getAbsolutePath())).equals(downloadApkMD5)){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(destFile), "application/vnd.android.package-archive");
						PendingIntent pendingIntent = PendingIntent.getActivity(this,notifitionID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
						notificationBuilder.setContentIntent(pendingIntent);
						downloadSuccess = true;
					} else {
						downloadCompeleteTitle = showTitleName + this.getString(R.string.downloadFail);
						downloadCompeleteDescription = this.getString(R.string.fileMD5NotEquals);
						downloadSuccess = false;
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(destFile), "application/vnd.android.package-archive");
					PendingIntent pendingIntent = PendingIntent.getActivity(this,notifitionID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					notificationBuilder.setContentIntent(pendingIntent);
					downloadSuccess = true;
				}
			}
		}
		notificationBuilder.setContentTitle(downloadCompeleteTitle);
		notificationBuilder.setContentText(downloadCompeleteDescription);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setOngoing(false);
		notificationBuilder.setOnlyAlertOnce(true);
		notification = notificationBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(notifitionID, notification);
		// Listeners of Inf.apkDownloadComplete receive the success flag, a "title,description"
		// message and the final file path.
		Bundle bundle = new Bundle();
		bundle.putBoolean("downSuccess", downloadSuccess);
		bundle.putString("downloadCompleteMsg", downloadCompeleteTitle+","+downloadCompeleteDescription);
		bundle.putString("filePath", destFile.getAbsolutePath());
		sendBroadcast(new Intent().setAction(Inf.apkDownloadComplete).putExtras(bundle));
		if (listDownload.contains(showTitleName)) {
			listDownload.remove(showTitleName);
		}
		// Only the last remaining request clears the in-progress mark and stops the service, so an
		// earlier completion leaves other queued titles running.
		if (listDownload.size() == 0) {
			sp.setDownloadingFile(false);
			this.stopSelf();
		}
	}

}
