/*
 * A password-change screen. The button handler checks the two trimmed fields, then a background
 * thread posts userId, old and new password to the change-password endpoint. The raw reply goes to
 * the main-thread handler, which turns it into a toast. The two String fields carry the values
 * from the click handler to the worker thread, and the checkbox switches both inputs between
 * masked and visible text.
 */
package com.zalrolio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码界面
 */
public class ChangePwd_Activity extends BaseActivity {

	private EditText edit_changepwd_old;
	private EditText edit_changepwd_new;
	private Button btn_changepwd;
	private CheckBox change_pwd_checkbox;

	/**
	 * Written on the UI thread in onClick and read by the worker thread started right after.
	 */
	String changepwd_old;
	String changepwd_new;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepwd_view);
		edit_changepwd_old = (EditText) findViewById(R.id.edit_changepwd_old);
		edit_changepwd_new = (EditText) findViewById(R.id.edit_changepwd_new);
		btn_changepwd = (Button) findViewById(R.id.btn_changepwd);
		change_pwd_checkbox = (CheckBox) findViewById(R.id.change_pwd_checkbox);
		change_pwd_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Both fields are switched together so they always share one mode: checked
						// shows plain visible text, unchecked masks them again.
						if (isChecked) {
							edit_changepwd_old
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							edit_changepwd_new
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							edit_changepwd_old
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							edit_changepwd_new
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
		btn_changepwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changepwd_old = edit_changepwd_old.getText().toString().trim();
				changepwd_new = edit_changepwd_new.getText().toString().trim();
				// Each password needs at least 6 characters after trimming, so " 12345 " trims to
				// 5 and is rejected. The old password is checked first, so only one toast appears
				// per click.
				if (changepwd_old == null || changepwd_old.length() < 6) {
					Toast.makeText(ChangePwd_Activity.this, "原密码格式不对", Toast.LENGTH_LONG)
							.show();
					return;
				} else if (changepwd_new == null || changepwd_new.length() < 6) {
					Toast.makeText(ChangePwd_Activity.this, "新密码格式不对", Toast.LENGTH_LONG)
							.show();
					return;
				} else {
					// The HTTP call runs off the UI thread; its outcome is posted to handler so
					// the toast and finish() run back on the main thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = new Message();
							List<NameValuePair> list = new ArrayList<NameValuePair>();
							list.add(new BasicNameValuePair("userId", ConstData.USER_ID
									+ ""));
							list.add(new BasicNameValuePair("oldPassword",
									changepwd_old));
							list.add(new BasicNameValuePair("newPassword",
									changepwd_new));
							String result = HttpUtil.queryStringForPost(
									ConstData.BASE_URL
											+ "phone/user!changePassword.do?",
									list, 1);
							// A null reply is treated as a connection failure (what 0); otherwise
							// what 1 carries the raw reply string in obj.
							if (result == null) {
								msg.what = 0;
							} else {
								msg.what = 1;
								msg.obj = result;
							}
							handler.sendMessage(msg);
						}
					}).start();
				}

			}
		});
	}

	/**
	 * Created during field initialization on the UI thread, so it handles messages on the main
	 * looper. For what 1, "0" means failure, "1" success (the screen closes) and "2" a wrong old
	 * password; any other reply shows nothing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ChangePwd_Activity.this,
						"连接失败，请检查网络是否断开...", Toast.LENGTH_LONG).show();
				break;
			case 1:
				String result = msg.obj.toString();
				if ("0".equals(result)) {
					Toast.makeText(ChangePwd_Activity.this, "操作失败",
							Toast.LENGTH_LONG).show();
				} else if ("1".equals(result)) {
					Toast.makeText(ChangePwd_Activity.this, "操作成功",
							Toast.LENGTH_LONG).show();
					finish();
				} else if ("2".equals(result)) {
					Toast.makeText(ChangePwd_Activity.this, "原密码错误",
							Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Paired with the MobileProbe calls in onCreate and onPause so the statistics library sees
	 * each lifecycle step.
	 */
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	};

}
