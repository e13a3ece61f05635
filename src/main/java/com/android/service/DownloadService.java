/*
 * Downloads a package from ConstData.BASE_URL plus the intent's "url" extra into external storage,
 * shows progress in a notification, and launches the installer when it finishes. onStart prepares
 * the target file and the notification, then starts a worker thread. That thread streams the
 * response body to disk, updates the notification after each buffer, and reports the outcome to
 * updateHandler, which runs on the main thread and stops the service. ConstData.isDownloading is
 * true while the thread works and is reset on both success and failure.
 */
package com.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalrolio.R;
import com.zalrolio.activity.LoadingDataActivity;
import com.zalrolio.constdata.ConstData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {

	private final int DOWNLOAD_COMPLETE = 200;
	private final int DOWNLOAD_FAIL = 201;

	private int titleId = 0;

	/**
	 * Server-reported body length, which is negative when unknown; the progress text then stays at
	 * 0%.
	 */
	private long totalSize = 0;

	private File updateDir = null;
	private File updateFile = null;

	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;

	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Environment.getExternalStorageState()方法来获取手机外部标准的状态，
		// 判断手机外部状态是否为“可读写”（MEDIA_MOUNTED）。
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory().toString());
			updateFile = new File(updateDir.getPath(), getResources().getString(R.string.app_name) + ".apk");
			if(!updateFile.exists()){
				try {
					updateFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached even when storage is not mounted; updateFile then stays null, and the worker
		// thread reports DOWNLOAD_FAIL instead of writing.
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();

		updateIntent = new Intent(this, LoadingDataActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		// 更改图标
		updateNotification.icon = R.drawable.download_apk;
		updateNotification.tickerText = "开始下载";
		updateNotification.setLatestEventInfo(this, "玩转KTV", "0%", updatePendingIntent);
		// Id 0 equals titleId's value, so later progress updates replace this same entry rather
		// than adding new ones.
		updateNotificationManager.notify(0, updateNotification);
		String url = intent.getStringExtra("url");
		downloadApk(url);
	}

	@Override
	public void onDestroy() {
		System.out.println("Service onDestroy");
		super.onDestroy();
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Not restarted after being killed: a restart would bring no intent and so no url.
		super.onStartCommand(intent, flags, startId);
		return START_NOT_STICKY;
	}

	/**
	 * 通知栏更新
	 */
	private Handler updateHandler = new Handler() {
		// Created while the service object is constructed, so messages sent from the download
		// thread are handled on the main thread, where the installer is started.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 启动安装
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				// NEW_TASK is needed because the activity is started from a Service context rather
				// than an Activity.
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(installIntent);
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				// Tapping the failure notification opens LoadingDataActivity through
				// updatePendingIntent.
				updateNotification.setLatestEventInfo(DownloadService.this, "玩转KTV", "下载失败,点击重试。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				stopSelf();
				break;
			default:
				stopSelf();
			}
		}

	};

	/**
	 * 下载新版本
	 */
	private void downloadApk(final String url) {
		Thread downLoadThread = new Thread() {
			@Override
			public void run() {
				// Set before any network work so other code sees a download in progress; every
				// exit path below resets it.
				ConstData.isDownloading=true;
				HttpClient client = new DefaultHttpClient();
				HttpGet getMethod = new HttpGet(ConstData.BASE_URL + url);
				HttpResponse response;
				try {
					response = client.execute(getMethod);
					// A non-200 response becomes an IOException so it shares the failure path
					// below.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException(response.getStatusLine().toString());
					}
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fos = null;
					if (is != null && updateFile != null) {
						fos = new FileOutputStream(updateFile);
						totalSize = length;
						int showPercent = 0;
						byte[] buffer = new byte[4096];
						int ch = -1;
						// 当前下载的大小
						while ((ch = is.read(buffer)) > 0) {
							fos.write(buffer, 0, ch);
							showPercent += ch;
							// 当前进度
							updateNotification.setLatestEventInfo(DownloadService.this, "正在下载", (totalSize > 0 ? showPercent * 100L / totalSize : 0) + "%", updatePendingIntent);
							updateNotificationManager.notify(titleId, updateNotification);
						}
						is.close();
						fos.close();
						ConstData.isDownloading=false;
						// Sent only after both streams are closed, so the installer opens a
						// complete file.
						updateHandler.sendEmptyMessage(DOWNLOAD_COMPLETE);
					} else {
						throw new IOException("no stream or no mounted storage");
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					ConstData.isDownloading=false;
					updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				} catch (IOException e) {
					e.printStackTrace();
					ConstData.isDownloading=false;
					updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}

			}
		};
		downLoadThread.start();

	}

}
