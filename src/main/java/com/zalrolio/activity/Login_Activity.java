/*
 * Checks a phone number or email and a password typed by the user, posts them to the server's
 * login endpoint on a worker thread, and handles the reply on the UI thread through a Handler. A
 * successful reply does four things: it saves the user id, account and auto-login choice in the
 * local database, copies the account and id into ConstData, and then ends the activity with result
 * code 200. The auto-login checkbox is kept in default SharedPreferences under "autoLogin". It is
 * read once in onCreate and rewritten on every change.
 */
package com.zalrolio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.DBUtil;
import com.zalrolio.util.HttpUtil;
import com.zalrolio.util.JSONReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登陆界面
 */
public class Login_Activity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private Button btn_login, btn_register;
	private EditText edit_login_phoneOrEmail, edit_login_pwd;
	private String phoneOrEmail, pwd;
	private TextView titleText;
	private Button leftBtn;
	private Button rightBtn;
	private CheckBox autoCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);

		titleText = (TextView) findViewById(R.id.header_top_title);
		titleText.setText("登录");

		leftBtn = (Button) findViewById(R.id.header_btn_left);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightBtn = (Button) findViewById(R.id.header_btn_right);
		rightBtn.setVisibility(View.INVISIBLE);

		edit_login_phoneOrEmail = (EditText) findViewById(R.id.edit_login_phontOrEmail);
		edit_login_pwd = (EditText) findViewById(R.id.edit_login_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		autoCheckBox = (CheckBox) findViewById(R.id.login_auto_checkbox);
		// The listener is attached before the saved state is restored below, so restoring a saved
		// true fires onCheckedChanged and writes the same value back.
		autoCheckBox.setOnCheckedChangeListener(this);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		getCheckboxStatusBySharder();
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

	/**
	 * 获取选择框状态
	 */
	private void getCheckboxStatusBySharder() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean flag = pref.getBoolean("autoLogin", false);
		autoCheckBox.setChecked(flag);// 设置选择框的状态
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			doClickLogin();
			break;
		case R.id.btn_register:
			// Opening registration finishes this screen, so Back from the register screen does not
			// return here.
			Intent it = new Intent(Login_Activity.this,
					Register_Activity.class);
			startActivity(it);
			finish();
			break;
		default:
			break;
		}

	}

	private void doClickLogin() {
		phoneOrEmail = edit_login_phoneOrEmail.getText().toString().trim();
		pwd = edit_login_pwd.getText().toString().trim();
		// 校验手机或者邮箱
		if (phoneOrEmail == null || phoneOrEmail.length() == 0) {
			Toast.makeText(this, "请输入手机号或邮箱", Toast.LENGTH_LONG).show();
		} else if (pwd == null || pwd.length() == 0) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else {
			if (!checkPhoneOrEmail(phoneOrEmail)) {
				Toast.makeText(this, "手机或邮箱格式错误", Toast.LENGTH_LONG).show();
			} else if (pwd.length() < 6) {
				Toast.makeText(this, "密码少于6位", Toast.LENGTH_LONG).show();
			} else {
				// The request runs off the UI thread with the account and password of this tap. Its
				// result reaches the handler as what 0 (no response, or no "lo" map in it) or what 1
				// (the "lo" map from the reply, with the account it logged in).
				final String account = phoneOrEmail, password = pwd;
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("account",
								account));
						params.add(new BasicNameValuePair("password", password));
						String url = ConstData.BASE_URL
								+ "phone/user!login.do?";
						String temp = HttpUtil.queryStringForPost(url, params,
								2);
						if (temp == null) {
							msg.what = 0;
							handler.sendMessage(msg);
						} else {
							JSONReader reader = new JSONReader();
							Object map = reader.read(temp);
							// A reply that is not a JSON object, or whose "lo" entry is missing or
							// not an object, becomes what 0 and so shows the same
							// connection-failure toast as no reply at all.
							Object m = map instanceof Map ? ((Map) map).get("lo") : null;
							msg.what = m instanceof Map ? 1 : 0;
							msg.obj = m;
							msg.getData().putString("account", account);
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * 校验手机号码或邮箱
	 * 
	 * @param phoneOrEmail
	 * @return
	 */
	private Boolean checkPhoneOrEmail(String phoneOrEmail) {
		// Accepts either an email or a mobile number, trying the email pattern first; that pattern
		// tolerates surrounding whitespace. The mobile pattern needs exactly 11 digits starting
		// with 1 and then 3, 5 or 8: "13800000000" passes, while "12800000000" and the 10-digit
		// "1380000000" fail.
		Pattern emailer = Pattern
				.compile("^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
		Matcher emailerMatcher = emailer.matcher(phoneOrEmail);
		if (!emailerMatcher.matches()) {
			Pattern mobile = Pattern.compile("^1[358]\\d{9}$");
			Matcher mobileMatcher = mobile.matcher(phoneOrEmail);
			return mobileMatcher.matches();
		} else
			return true;
	}

	/**
	 * 登陆
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity, so this runs on the UI thread, where the
			// toasts, the database write and finish() belong. Only status "1", "2" and "3" produce
			// a visible result; any other status is ignored.
			switch (msg.what) {
			case 0:
				Toast.makeText(Login_Activity.this, "连接失败，请检查网络是否断开...",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				Map m = (Map) msg.obj;
				String status = m.get("status").toString();
				if ("1".equals(status)) {
					Toast.makeText(Login_Activity.this, "登陆成功",
							Toast.LENGTH_LONG).show();
					String userid = m.get("userId").toString();
					// 保存登录的信息到数据库
					DBUtil db = new DBUtil(Login_Activity.this);
					String isAuto = "false";
					if (autoCheckBox.isChecked()) {
						isAuto = "true";
					}
					String account = msg.getData().getString("account");
					// The database row ConstData.DATABASE_ID is overwritten with the user id, the
					// account and the auto-login flag, which is stored as the string "true" or
					// "false".
					db.update(ConstData.DATABASE_ID, userid, account,
							isAuto);
					db.close();// 需要释放数据库资源
					ConstData.USER_NAME = account;
					// userId must be a decimal integer string, since Integer.parseInt throws
					// NumberFormatException otherwise.
					ConstData.USER_ID = Integer.parseInt(m.get("userId")
							.toString());
					// The calling activity receives result code 200 in onActivityResult for a
					// successful login.
					Login_Activity.this.setResult(200);// 返回状态码
					Login_Activity.this.finish();// 返回上级界面
				}
				if ("2".equals(status)) {
					Toast.makeText(Login_Activity.this, "账号不存在或未激活",
							Toast.LENGTH_LONG).show();
				} else if ("3".equals(status)) {
					Toast.makeText(Login_Activity.this, "密码错误",
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// commit() writes synchronously, so the stored flag matches the checkbox before this
		// method returns.
		if (autoCheckBox.isChecked()) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
					.edit();
			editor.putBoolean("autoLogin", true);
			editor.commit(); // 提交修改
		} else {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
					.edit();
			editor.putBoolean("autoLogin", false);
			editor.commit(); // 提交修改
		}
	}

}
