/*
 * Acts as the start-up screen. It reads the stored user row, reports the device to the server as a
 * first or a returning login on a worker thread, and hands the JSON reply back to the main thread
 * through handler. Depending on the reply it opens the navigation screen or the main screen, or
 * offers an update that is downloaded on another worker thread. That thread posts progress and
 * completion messages to the same handler, which drives the download dialog. Results are shared
 * through instance fields and the static ConstData values, and init must run before anything reads
 * db, activity or the dialog widgets.
 */
package com.zalrolio.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.broadcast.NetworkBroadcastReeceiver;
import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.DBUtil;
import com.zalrolio.util.HardwareUtil;
import com.zalrolio.util.HttpUtil;
import com.zalrolio.util.StringUtil;
import com.zalrolio.util.ToastUtil;
import com.zalrolio.view.CustomDialog;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每一次进入程序就需要查看版本信息，已达到自动更新当前的版本信息
 */

public class LoadingDataActivity extends BaseActivity{
    
    /**
     * Message codes switched on by handler; the download thread also posts the literal codes 100,
     * 101 and 12321, which are handled there too.
     */
    private final int GET_FIRST_LOGIN_RESULT = 200;
    private final int GET_EVERY_LOGIN_RESULT = 201;
    private final int GET_DATA_ERROR = 202;
    private final int DOWNLOAD_DONE = 203;
    private final int GO_MAIN = 204;
    public static final int CONTINUE_LOGIN = 205;
    /**
     * Public and static so other code can post CONTINUE_LOGIN; init replaces it, so it always
     * targets the most recently created instance.
     */
    public static ContinueHandler continueHandler;
    private final int CLOSE_DIALOG = 206;
    private final int CLOSE_DESIGNATION_DIALOG = 207;
    
    // 注册广播接收器
    private NetworkBroadcastReeceiver mNetworkStateReceiver;
    /**
     * Filled from the server reply; url and content are read again later by the update dialogs and
     * the download dialog.
     */
    private String account;
    private String status;
    private String url;
    private String content;
    private String userId;
    /**
     * Set only when a network is present; with no network these stay null and are concatenated
     * into the query string as text.
     */
    private String networkType;
    private String versionName;
    private String versionCode;
    private String deviceId;
    private String currentIp;
    
    private CustomDialog loadingDialog;
    
    private ProgressBar downProgressbar;
    private TextView downProcessText;
    private TextView downContentText;
    
    /**
     * totalSize comes from Content-Length, which is negative when the length is unknown; the
     * progress case then leaves the percent text unchanged.
     */
    private long currentSize = 0;
    private long totalSize = 0;
    
    private Activity activity;
    DBUtil db;
    /**
     * Kept in a field because its own button listeners are built before create returns and must
     * reach the dialog to dismiss it.
     */
    CustomDialog tipscustomdialog = null;
    /**
     * Read from preferences in getStoredUserId and used later in setEveryGetData to decide whether
     * the stored account becomes the user name.
     */
    private boolean autoLogin = false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_data_layout);
		// init must come first, since it creates db, the dialog widgets and the activity reference
		// that getHardwareInfo's toast uses.
		init();	
		getHardwareInfo();
		login();
		db.close();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(mNetworkStateReceiver);
	}
	
	private void goMain(){
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
		// Closes the timing event opened at the start of init.
		MobileProbe.onEventEnd(LoadingDataActivity.this,"LoadingTime");
	}

	// 初始化操作
	private void init() {	
		MobileProbe.onEventBegin(LoadingDataActivity.this,"LoadingTime");
		
		CustomDialog.Builder builder =
				new CustomDialog.Builder(this);
		
		// content is still null here because the server has not replied yet; case 100 of handler
		// sets the real text when a download starts.
		builder.setTitle("正在下载新版本...").setMessage(content)
			.setIcon(R.drawable.download_apk).setProgressbar(true);
		loadingDialog = builder.create();
		
		downProgressbar = loadingDialog.getProgressbar();
		downProcessText = loadingDialog.getPercent();
		downContentText = loadingDialog.getContent();
		
		
		continueHandler = new ContinueHandler();
		activity = this;
		db = new DBUtil(this);
		
		// 创建并注册网络状态广播接收器
		mNetworkStateReceiver = new NetworkBroadcastReeceiver(this);
		
		IntentFilter filter = new IntentFilter();
		
		
		// Receives the system broadcast sent when connectivity changes.
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mNetworkStateReceiver, filter);
	}
	
	// 登陆操作。分为第一次登陆，和再次登陆
	private void login(){
		userId = getStoredUserId();
		// A stored id that is not numeric makes parseInt throw. With no stored row, a first login
		// is done and autoLogin is reset to false.
		if( null != userId && !"".equals(userId)){
			ConstData.USER_ID = Integer.parseInt(userId);
			everyLogin();
		}else{
			firstLogin();
			addAutoLoginState();
		}
	}
	
	// 添加自动登陆状态，默认不自动登陆
	private void addAutoLoginState(){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("autoLogin", false);
		editor.commit();
	}
	
	// 获取硬件信息
	private void getHardwareInfo(){
		networkType = HardwareUtil.getNetworkType(this) + "";
		// A network type of -1 is treated as no connection: the user is told and the intercept
		// flag is raised instead of reading device details.
		if( networkType.equals("-1")){
			ToastUtil.showTips(activity, getString(R.string.no_any_network_connect));
			ConstData.LOADING_LOGIN_NETWORK_INTERCEPTER = true;
		}else{
			String tempName = HardwareUtil.getVersionName(this, "com.zalrolio");
			deviceId = HardwareUtil.getSystemInfo(this).get("deviceId");
			// The version string is split on a colon as name then code, e.g. "1.2:5" gives
			// versionName "1.2" and versionCode "5"; a string with no colon makes vArray[1] throw.
			String[] vArray = tempName.split(":");
			versionCode = vArray[1];
			versionName = vArray[0];
			currentIp = HardwareUtil.getAddressIp();
			ConstData.LOADING_LOGIN_NETWORK_INTERCEPTER = false;
		}
	}
	
	// 第一次登陆
	private void firstLogin(){
		new Thread(){
			@Override
			public void run() {
				String url = "phone/analyse!first.do?deviceNum=" + deviceId + "&platform=2&version=" + versionName 
																+ "&ordernumber=" + versionCode + "&downloadType=6"
																+ "&networkType=" + networkType + "&ip=";
				// Appending "" turns a null result into the text "null". The reply goes to handler
				// so parsing and UI work run on the main thread.
				String result = HttpUtil.queryStringForGet(ConstData.BASE_URL + url,2) + "";
				if( !StringUtil.isNull(result)){
					Message m = new Message();
					m.what = GET_FIRST_LOGIN_RESULT;
					m.obj = result;
					handler.sendMessage(m);
				}else{
					baseHandler.sendEmptyMessage(106);
				}
			}
		}.start();
	}
	// 再次登陆
	private void everyLogin(){
		new Thread(){
			@Override
			public void run() {
				String url = "phone/analyse!every.do?userId=" + userId  + "&platform=2&version=" + versionName 
																+ "&ordernumber=" + versionCode
																+ "&networkType=" + networkType + "&ip=";
				// Same as firstLogin, but it sends the stored userId instead of the device id and
				// has no downloadType.
				String result = HttpUtil.queryStringForGet(ConstData.BASE_URL + url,2) + "";
				if( !StringUtil.isNull(result)){
					Message m = new Message();
					m.what = GET_EVERY_LOGIN_RESULT;
					m.obj = result;
					handler.sendMessage(m);
				}else{
					baseHandler.sendEmptyMessage(106);
				}
			}
		}.start();
	}
	
	private void setEveryGetData(String result){
		try {
			// Each value is read with get plus "", so a JSON null becomes the text "null". A
			// missing key or a missing "aeo" object throws JSONException and shows the error
			// toast.
			JSONObject everyData = new JSONObject(result).getJSONObject("aeo");
			account = everyData.get("account")+"";
			status = everyData.get("status")+"";
			url = everyData.get("url") + "";
			content = everyData.get("content") + "";
			Cursor cur = db.select();
			if(cur.moveToFirst()){
				String account = cur.getString(cur.getColumnIndex("_account"));
				cur.close();
				// The local account read from the stored row hides the field of the same name; the
				// stored name is used only when auto login is on and it is not empty.
				if(autoLogin){
					if(!StringUtil.isNull(account)){
						ConstData.USER_NAME = account;
					}else{
						ConstData.USER_NAME = "";
					}
				}else{
					ConstData.USER_NAME = "";
				}
				
			}
		
			// A non-empty url means an update is on offer. An empty url with status "1" opens the
			// main screen, and any other status leaves this screen showing.
			if( !StringUtil.isNull(url)){
				if(ConstData.isDownloading){
					ToastUtil.showTips(activity, "正在下载...");
				}else{
					checkIsUpdate(status, url);
				}
				
			}else if("1".equals(status)){
				goMain();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MobileProbe.onError(this, e.toString());
			handler.sendEmptyMessage(GET_DATA_ERROR);
		}
	}
	
	private void setFirstGetData(String result){
		try {
			// Only userId is used here. It sets ConstData.USER_ID, is saved as a new row, and the
			// navigation screen then replaces this one.
			JSONObject firstData = new JSONObject(result).getJSONObject("ao");
			status = firstData.get("status")+"";
			url = firstData.get("url") + "";
			userId = firstData.get("userId") + "";
			content = firstData.get("content") + "";
			ConstData.USER_ID = Integer.parseInt(userId);
			insertDb(userId);
			Intent i = new Intent(activity,NewNavigationActivity.class);
			startActivity(i);
			activity.finish();
		} catch (JSONException e) {
			e.printStackTrace();
			MobileProbe.onError(this, e.toString());
			handler.sendEmptyMessage(GET_DATA_ERROR);
		}
	}
	
	/**
	 * 检查是否需要更新<br>
	 * 1是不需要更新<br>
	 * 2是可更新可不更新<br>
	 * 3是需要更新，如果不更新，则不能进入程序<br>
	 * @param status
	 * @param url 更新软件路径
	 */
	private void checkIsUpdate(String status,String url){
		// A status other than "1", "2" or "3" does nothing, so the loading screen stays.
		if("1".equals(status)){
			goMain();
		}else if("2".equals(status)){
			tipsIsUpdate(url);
		}else if("3".equals(status)){
			forceUpdate(url);
		}
	}
	// 强制更新提示对话框
	private void forceUpdate(final String url){
		new CustomDialog.Builder(this).setTitle("更新提示").setMessage("您当前的版本过低， 请更新！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doUpdate(url);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining a forced update closes the activity without opening the main
					// screen.
					activity.finish();
				}
			}).create().show();
	}
	
	// 可选提示对话框
	private void tipsIsUpdate(final String url){
		// Falls back to a default prompt when the server sent no description.
		if(StringUtil.isNull(content)){
			content = "有新版本， 是否更新?";
		}
		tipscustomdialog = new CustomDialog.Builder(this).
		setTitle("更新提示").setMessage(content).
		setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tipscustomdialog.dismiss();
				doUpdate(url);
				
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tipscustomdialog.dismiss();
				goMain();
			}
		}).create();
		tipscustomdialog.show();
	}
	
	
	private void downloadApk(final String url){
		
		new Thread(){
			
			@Override
			public void run() {
				// Shows the progress dialog and sets isDownloading on the main thread before the
				// request starts.
				handler.sendEmptyMessage(100);
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try {
					HttpResponse response = client.execute(get);
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException(response.getStatusLine().toString());
					}
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is == null) {
						throw new RuntimeException("Is is null");
					}
					// Written to a fixed name in external storage; installNewApk opens the same
					// path.
					File file = new File(
							Environment.getExternalStorageDirectory(),
							"玩转ktv.apk");
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					
					int ch = -1;
					
					totalSize = length;
					int showPercent = 0;
					while ((ch = is.read(buf)) > 0) {
						fileOutputStream.write(buf, 0, ch);
						// showPercent holds the running byte count, not a percent; the handler
						// turns it into a percentage against totalSize.
						showPercent += ch;
						Message m = new Message();
						m.what = 12321;
						m.obj = showPercent;
						handler.sendMessage(m);
					}
					is.close();
					fileOutputStream.close();
					// 101 dismisses the dialog, then DOWNLOAD_DONE dismisses it again and asks
					// whether to install.
					handler.sendEmptyMessage(101);
					ConstData.isDownloading = false;
					handler.sendEmptyMessage(DOWNLOAD_DONE);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					MobileProbe.onError(LoadingDataActivity.this, e.toString());
					// Both failure paths close the dialog, clear isDownloading and then show the
					// network error toast.
					handler.sendEmptyMessage(CLOSE_DIALOG);
					handler.sendEmptyMessage(GET_DATA_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					MobileProbe.onError(LoadingDataActivity.this, e.toString());
					handler.sendEmptyMessage(CLOSE_DIALOG);
					handler.sendEmptyMessage(GET_DATA_ERROR);
				}
			}
		}.start();
	}
	/**
	 * Created during field initialisation on the main thread, so every case runs on that thread
	 * and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				loadingDialog.show();
				ConstData.isDownloading = true;
				downContentText.setText(content);
				break;
			case 101:
				loadingDialog.dismiss();
				break;
			case GET_FIRST_LOGIN_RESULT:
				setFirstGetData(msg.obj+"");
				break;
			case GET_EVERY_LOGIN_RESULT:
				setEveryGetData(msg.obj+"");
				break;
			case GET_DATA_ERROR:
				ToastUtil.showTips(activity, getString(R.string.read_internet_data_error));
				break;
			case DOWNLOAD_DONE:
				loadingDialog.dismiss();
				downloadDone();
				break;
			case GO_MAIN:
				goMain();
				break;
			case CLOSE_DIALOG:
				// The download has failed: its dialog closes and a back press quits again.
				loadingDialog.dismiss();
				ConstData.isDownloading = false;
				break;
			case CLOSE_DESIGNATION_DIALOG:
				CustomDialog cDialog = (CustomDialog)msg.obj;
				cDialog.dismiss();
				break;
			case 12321:
				// 更新下载进度
				String show = msg.obj + "";
				// Worked example: 512000 bytes read of totalSize 2048000 gives 512000 * 100 /
				// 2048000 = 25, so "25%". Multiplying before dividing keeps long division from
				// truncating small fractions to zero.
				long showp = Long.parseLong(show);
				if (totalSize > 0) {
					downProcessText.setText(showp * 100 / totalSize + "%");
					downProgressbar.setProgress((int)(showp * 100 / totalSize));
				}
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a download runs with its dialog hidden, back asks for confirmation and consumes
		// the key; in every other case the default handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK && ConstData.isDownloading){
			if(!loadingDialog.isShowing()){
				new CustomDialog.Builder(this).setTitle("提示").setMessage("当前正在下载更新， 是否退出程序？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void downloadDone(){
		new CustomDialog.Builder(this).setTitle("下载完成").setMessage("是否安装？")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						installNewApk();
						finish();
					}
				}).create().show();
	}
	
	// 安装新的apk文件
	private void installNewApk(){
		// Opens the saved APK with the package-archive MIME type so the system installer handles
		// it.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"玩转ktv.apk")),
				"application/vnd.android.package-archive");
		startActivity(i);
	}
	
	// 下载更新包
	private void doUpdate(String url){
		// The server sends a path relative to BASE_URL.
		String downloadurl = ConstData.BASE_URL + url;
		downloadApk(downloadurl);
		
	}
	
	// 添加数据到数据库中
	private void insertDb(String userid){
		// Stores the new user with an empty account and auto login "false"; the row id returned by
		// insert is cast to int and kept for later updates.
		ConstData.DATABASE_ID = (int) db.insert(userid,"","false");
	}
		
	// 从数据库中获取用户信息
	private String getStoredUserId(){
		String userid = null;
		Cursor cur = db.select();
		// Only the first row is read; with an empty table the method returns null, so login takes
		// the first-login path.
		if(cur.moveToFirst()){
			ConstData.DATABASE_ID = cur.getInt(cur.getColumnIndex("_id"));
			userid = cur.getString(cur.getColumnIndex("_userid"));
			String account = cur.getString(cur.getColumnIndex("_account"));
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			autoLogin = sp.getBoolean("autoLogin", false);
		
			ConstData.USER_ID = Integer.parseInt(userid);
			// With auto login on and a non-empty account, the row is written back and the account
			// becomes the current user name.
			if(autoLogin){
				if(!"".equals(account)){
					ConstData.USER_NAME = account;
					db.update(ConstData.DATABASE_ID,userid,account,String.valueOf(autoLogin));
				}
			}
		}
		cur.close();
		return userid;
	}
	private void continueLogin(){
		// Repeats the start-up steps from onCreate after init, reusing the existing db, receiver
		// and dialog.
		getHardwareInfo();
		login();
	}
	public class ContinueHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Every code other than CONTINUE_LOGIN is ignored.
			case CONTINUE_LOGIN:
				continueLogin();
				break;
			}
		}
	}
}
