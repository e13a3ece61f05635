/*
 * Account settings screen that routes to register, login, change-password and forgot-password
 * screens and manages a Sina Weibo binding. Login state comes from the shared ConstData.USER_NAME:
 * onResume reads it to set the login row's text, the visibility of the change-password row and the
 * row's click handler, and loginOut clears it. Weibo binding state lives in the private
 * "AuthoSharePreference" preferences, where a non-empty "token" means bound. bindSinaWeibo starts
 * authorization, AuthDialogListener stores the result and opens a share screen, and
 * cancelBindSinaWeibo blanks the token.
 */
package com.zalrolio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.LoadImageUtil;
import com.zalrolio.view.CustomDialog;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.io.File;

/**
 * 账号管理
 */
public class AccountMgrActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout register;
	private RelativeLayout login;
	private RelativeLayout editPwd;
	private RelativeLayout findPwd;
	private View lineSeperation;// 隐藏的横线
	private TextView loginText;
	private TextView titleText;
	private Button leftBtn;
	private Button rightBtn;
	private CustomDialog menuDialog;
	private Context context;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private TextView txt_ifBind;
	private RelativeLayout bind_sinaWeibo;// 绑定新浪微博

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// MobileProbe is notified before the base class runs, and the layout must be set before
		// initView so its findViewById calls resolve.
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_mgr_layout);
		initView();
	}

	private void initView() {
		context = this;
		register = (RelativeLayout) findViewById(R.id.register_layout);
		login = (RelativeLayout) findViewById(R.id.login_layout);
		editPwd = (RelativeLayout) findViewById(R.id.editpwd_layout);
		findPwd = (RelativeLayout) findViewById(R.id.findpwd_layout);
		lineSeperation = findViewById(R.id.setting_hide_seperation);
		loginText = (TextView) findViewById(R.id.setting_login_text);
		leftBtn = (Button) findViewById(R.id.header_btn_left);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(this);
		rightBtn = (Button) findViewById(R.id.header_btn_right);
		rightBtn.setVisibility(View.INVISIBLE);
		titleText = (TextView) findViewById(R.id.header_top_title);
		titleText.setText("账号管理");

		// Menu opened from the login row while a user is logged in: item 0 logs out, item 1
		// reopens the login screen to switch accounts, and Cancel only dismisses it.
		menuDialog = new CustomDialog.Builder(context)
				.setTitle("请选择:")
				.setItem(new String[] { "注销登录", "切换帐号" },
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								switch (position) {
								case 0:// 注销登录
									loginOut();
									break;
								case 1:// 切换帐号
									goLogin();
									break;
								default:
									break;
								}

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 点击取消
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						}).create();

		// onResume runs after onCreate and replaces the login row's listener according to login
		// state, so this activity stays the listener only for the other three rows.
		setLayoutClickListener(register, login, editPwd, findPwd);

		txt_ifBind = (TextView) findViewById(R.id.txt_ifBind);
		bind_sinaWeibo = (RelativeLayout) findViewById(R.id.bind_sinaWeibo);
		bind_sinaWeibo.setOnClickListener(this);
		// Binding state is read once here from the stored token; after that, the bind and unbind
		// paths set the label directly.
		sharedPreferences = getSharedPreferences("AuthoSharePreference",
				Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		if (!"".equals(sharedPreferences.getString("token", ""))) {
			txt_ifBind.setText("已绑定");
		} else {
			txt_ifBind.setText("未绑定");
		}
	}

	/**
	 * onResume treats an empty USER_NAME as logged out; the steps that follow apply the same
	 * logged-out view immediately, without waiting for onResume.
	 */
	private void loginOut() {
		loginText.setText("会员登录");
		ConstData.USER_NAME = "";
		login.setOnClickListener(new ClickLoginListener());
		lineSeperation.setVisibility(View.GONE);
		editPwd.setVisibility(View.GONE);
		menuDialog.dismiss();
	}

	private void setLayoutClickListener(RelativeLayout... layouts) {
		for (int i = 0; i < layouts.length; i++) {
			layouts[i].setOnClickListener(this);
		}
	}

	/** 点击注销或者切换帐号 */
	private void loginOutOrChange() {
		menuDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}

	@Override
	protected void onResume() {
		// Runs on first show and on every return, for example after the login screen from goLogin,
		// so the row shows whatever USER_NAME holds at that moment. A non-empty name shows the
		// name with the logout/switch hint, reveals change-password and makes the row open the
		// menu.
		MobileProbe.onResume(this);
		super.onResume();
		if (!ConstData.USER_NAME.equals("")) {
			loginText.setText(ConstData.USER_NAME + "     注销或切换登录");
			editPwd.setVisibility(View.VISIBLE);
			lineSeperation.setVisibility(View.VISIBLE);
			login.setOnClickListener(new ClickLoginOutOrChange());
		} else {
			editPwd.setVisibility(View.GONE);
			lineSeperation.setVisibility(View.GONE);
			login.setOnClickListener(new ClickLoginListener());
		}
	}

	/**
	 * Receives the Weibo authorization result. On success it builds an AccessToken from the
	 * returned access_token with ConstData.CONSUMER_SECRET, installs it on the Weibo singleton,
	 * persists token and expires_in, and marks the row bound. setAccessToken must come before
	 * goPlayActivity, which reads the token back from the singleton. Errors and Weibo exceptions
	 * show the same failure toast, and cancelling shows a separate one.
	 */
	class AuthDialogListener implements WeiboDialogListener {
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			AccessToken accessToken = new AccessToken(token,
					ConstData.CONSUMER_SECRET);
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);
			editor.putString("token", token);
			editor.putString("expires_in", expires_in);
			editor.commit();
			txt_ifBind.setText("已绑定");

			goPlayActivity();
		}

		@Override
		public void onError(DialogError e) {
			Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_layout:
			goLogin();
			break;
		case R.id.register_layout:
			goRegister();
			break;
		case R.id.editpwd_layout:
			goEditPwd();
			break;
		case R.id.findpwd_layout:
			goFindPwd();
			break;
		case R.id.bind_sinaWeibo:// 绑定新浪微博
			sinaWeibo();
			break;
		case R.id.header_btn_left:
			finish();
			break;
		}
	}

	private void goRegister() {
		Intent intent = new Intent(context, Register_Activity.class);
		startActivity(intent);
	}

	/**
	 * Dismisses the menu first because this is also reached from its switch-account item, then
	 * starts the login screen for a result with request code 13.
	 */
	private void goLogin() {
		menuDialog.dismiss();
		Intent intent = new Intent(context, Login_Activity.class);
		startActivityForResult(intent, 13);
	}

	private void goEditPwd() {
		Intent intent = new Intent(context, ChangePwd_Activity.class);
		startActivity(intent);
	}

	private void goFindPwd() {
		Intent intent = new Intent(context, ForgetPwd_Activity.class);
		startActivity(intent);
	}

	/**
	 * Toggles the binding: a stored non-empty token asks whether to unbind, otherwise
	 * authorization starts.
	 */
	private void sinaWeibo() {
		if (!"".equals(sharedPreferences.getString("token", ""))) {
			cancelBindSinaWeibo();
		} else {
			bindSinaWeibo();
		}
	}

	/**
	 * 取消绑定新浪微博
	 */
	private void cancelBindSinaWeibo() {
		new CustomDialog.Builder(context)
				.setTitle("提示")
				.setMessage("确定取消绑定新浪微博吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unbinding writes an empty token, which is the value both initView and
						// sinaWeibo treat as unbound.
						txt_ifBind.setText("未绑定");
						editor.putString("token", "");
						editor.commit();
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 绑定新浪微博
	 */
	private void bindSinaWeibo() {
		// The shared Weibo instance gets consumer key, secret and redirect URL before authorize,
		// which reports back through a new AuthDialogListener.
		Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(ConstData.CONSUMER_KEY,
				ConstData.CONSUMER_SECRET);
		weibo.setRedirectUrl(ConstData.REDIRECT_URL);
		weibo.authorize(this, new AuthDialogListener());
	}

	/**
	 * Opens the share screen with the current token and secret, a preset message and the logo path
	 * from findLogoPicUri, which is null when external storage is not mounted.
	 */
	public void goPlayActivity() {
		Intent intent = new Intent(this, PlayWeiboActivity.class);
		intent.putExtra("com.weibo.android.accesstoken", Weibo.getInstance()
				.getAccessToken().getToken());
		intent.putExtra("com.weibo.android.token.secret", Weibo.getInstance()
				.getAccessToken().getSecret());
		intent.putExtra("com.weibo.android.content", "我正在使用 《玩转KTV》 "
				+ "http://app.example"
				+ " 免费注册会员更能享受到超值特价优惠。更多的优惠活动、K歌活动等待您的加入!");
		intent.putExtra("com.weibo.android.pic.uri", findLogoPicUri());
		startActivity(intent);
	}

	/**
	 * Returns the path of a 100×100 copy of the app icon under ConstData.SAVE_IMG_PATH on external
	 * storage. It creates the folder and the file on first use and reuses the file afterwards, and
	 * returns null when storage is not mounted. mkdir creates only the last folder level.
	 */
	private String findLogoPicUri() {
		String imagepath = null;
		String sDStateString = android.os.Environment.getExternalStorageState();
		if (sDStateString
				.equals(android.os.Environment.MEDIA_MOUNTED)) {// MEDIA_MOUNTED--SD卡的状态：存在并且可以读写。若SD卡被占用（挂接）为USB大容量存储，则返回的是SHARED（共享)
			String rootPath = android.os.Environment
					.getExternalStorageDirectory().getAbsolutePath();
			String imgPathStr = rootPath + "/" + ConstData.SAVE_IMG_PATH; // 图片存放路径为根目录下imgPath该文件夹
			File fileDir = new File(imgPathStr);
			if (!fileDir.exists()) {// 该文件夹不存在则创建
				fileDir.mkdir();
			}
			imagepath = imgPathStr + "/" + "icon";
			File file = new File(imagepath);
			if (!file.exists()) {
				// 加载资源
				Resources res = getResources();
				Bitmap bitmap = BitmapFactory
						.decodeResource(res, R.drawable.icon);
				// 得到图片的宽，高
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// 设置想要的大小
				int newWidth = 100;
				int newHeight = 100;
				// 计算缩放比例
				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;
				// 取得想要缩放的matrix参数
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				// 得到新的图片
				Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, true);
				LoadImageUtil.saveImageToFile(file, newBitmap);
			}
		}
		return imagepath;
	}

	/**
	 * 登录监听
	 */
	class ClickLoginListener implements View.OnClickListener {

		/**
		 * Installed on the login row while logged out.
		 */
		@Override
		public void onClick(View v) {
			goLogin();
		}

	}

	/**
	 * 注销或切换账号监听
	 */
	class ClickLoginOutOrChange implements View.OnClickListener {

		/**
		 * Installed on the login row while logged in; it opens the logout/switch menu.
		 */
		@Override
		public void onClick(View v) {
			loginOutOrChange();

		}

	}
}
