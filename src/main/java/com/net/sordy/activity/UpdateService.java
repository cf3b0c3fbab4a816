/*
 * An install package is downloaded and handed to the system installer. onStartCommand reads the
 * "url" extra, posts an ongoing progress notification, works out the target file and runs download
 * on a new thread. download posts progress through mHandler, and its result is posted back to
 * onDownloadFinished on the main thread. onDownloadFinished updates the notification, starts an
 * ACTION_VIEW intent when the file is non-empty, and stops the service. mNotificationManager,
 * mBuilder and mRemoteViews are shared by these steps and are used only on the main thread.
 */
package com.net.sordy.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.ralverex.gouwuapp.R;

/**
 * 升级服务：下载 extra "url" 指向的安装包到外部存储，通知栏显示进度（布局 update），
 * 下载完成后交给系统安装程序（ACTION_VIEW），然后停止自身。
 */
public class UpdateService extends Service {

	public static final String CHANNEL_ID = "app_update";
	public static final int NOTIFICATION_ID = 10101;
	public static final String APK_TYPE = "application/vnd.android.package-archive";

	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;
	private RemoteViews mRemoteViews;
	/**
	 * This handler is bound to the main looper, so progress and completion from the download
	 * thread are applied on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent.getStringExtra("url");
		initNotification();
		final File apkFile = getApkFile(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(url, apkFile);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onDownloadFinished(ok, apkFile);
					}
				});
			}
		}).start();
		// START_NOT_STICKY means the system does not restart the service if the process is killed,
		// so an interrupted download is not resumed.
		return START_NOT_STICKY;
	}

	/** 安装包保存位置：<外部存储>/<包名>/update/<文件名> */
	private File getApkFile(String url) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				getPackageName() + "/update");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// name stays null when url cannot be parsed, and it is empty when the path ends in "/".
		// For a path of /files/app.apk the name is app.apk.
		String name = null;
		try {
			String path = new URL(url).getPath();
			name = path.substring(path.lastIndexOf('/') + 1);
		} catch (Exception e) {
		}
		return new File(dir, name);
	}

	private void initNotification() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					"版本更新", NotificationManager.IMPORTANCE_LOW);
			mNotificationManager.createNotificationChannel(channel);
			mBuilder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			mBuilder = new Notification.Builder(this);
		}
		mRemoteViews = new RemoteViews(getPackageName(), R.layout.update);
		// Max 100 with progress 0 and indeterminate false starts the bar empty. updateProgress
		// uses the same 0–100 scale.
		mRemoteViews.setProgressBar(R.id.pbDownload, 100, 0, false);
		mRemoteViews.setTextViewText(R.id.tvProcess, "已下载 0%");
		// setOnlyAlertOnce stops the many progress re-notifications from alerting each time.
		// setOngoing keeps the notification from being swiped away until onDownloadFinished clears
		// the flag.
		mBuilder.setSmallIcon(R.drawable.app_icon).setTicker("正在下载新版本")
				.setOngoing(true).setOnlyAlertOnce(true)
				.setContent(mRemoteViews);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	private void updateProgress(final int percent, final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A negative percent means the total size is unknown. The bar then switches to
				// indeterminate and only the text shows progress.
				if (percent >= 0) {
					mRemoteViews.setProgressBar(R.id.pbDownload, 100, percent, false);
				} else {
					mRemoteViews.setProgressBar(R.id.pbDownload, 100, 0, true);
				}
				mRemoteViews.setTextViewText(R.id.tvProcess, text);
				mBuilder.setContent(mRemoteViews);
				mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
			}
		});
	}

	/** 在后台线程中下载，成功返回 true */
	private boolean download(String url, File file) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.v("升级下载失败", "HTTP " + code);
				return false;
			}
			// getContentLength returns -1 when the server sends no length, and every chunk then
			// takes the KB branch below.
			long total = conn.getContentLength();
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[8 * 1024];
			long current = 0;
			int lastPercent = -1;
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				current += len;
				if (total > 0) {
					// Example: with total 2,000,000 and current 1,000,000 this gives
					// 1,000,000*100/2,000,000 = 50. Multiplying before dividing, in long
					// arithmetic, keeps small fractions from truncating to 0. lastPercent limits
					// updates to one notification per whole percent.
					int percent = (int) (current * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						updateProgress(percent, "已下载 " + percent + "%");
					}
				} else {
					// Without a length, every read posts an update showing whole kilobytes. For
					// example, 20,480 bytes read shows as 20KB.
					updateProgress(-1, "已下载 " + (current / 1024) + "KB");
				}
			}
			fos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception deletes the partly written file, so onDownloadFinished finds no file.
			file.delete();
			return false;
		} finally {
			// Each close has its own try, so a failure closing the file still closes the stream
			// and disconnects.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void onDownloadFinished(boolean ok, File apkFile) {
		// The file must exist and be non-empty. A successful run that read zero bytes leaves an
		// empty file, and that case takes the failure branch.
		if (ok && apkFile.exists() && apkFile.length() > 0) {
			mRemoteViews.setProgressBar(R.id.pbDownload, 100, 100, false);
			mRemoteViews.setTextViewText(R.id.tvProcess, "下载完成");
			mBuilder.setContent(mRemoteViews).setOngoing(false).setAutoCancel(true);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
			// 交给系统安装程序
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apkFile), APK_TYPE);
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(install);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mRemoteViews.setTextViewText(R.id.tvProcess, "下载失败");
			mBuilder.setContent(mRemoteViews).setOngoing(false).setAutoCancel(true);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
		// stopSelf runs on both branches, so the service ends once the notification shows the
		// outcome.
		stopSelf();
	}
}
