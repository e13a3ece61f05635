/*
 * Registers an account by phone number in two stages. The check button validates the number, posts
 * it with the device ID to checkAccountIsExist.do on a worker thread and stores the raw reply in
 * resultCheckCode. The handler's case 2 then turns that reply into a toast, and for any reply
 * other than null, "-2", "-1" or "0" it sets flag. Registration is refused until flag is set. It
 * then validates the form, compares the entered code with resultCheckCode and posts register.do.
 * The status from the JSON reply returns to handler case 1 as the message object.
 */
package com.zalrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.HardwareUtil;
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

public class Register_Activity extends BaseActivity implements View.OnClickListener {
	private Button btn_login, btn_register, btn_register_checking, leftBtn;
	private Button rightBtn;
	private TextView titleText;
	/**
	 * Written on the worker thread; the shown code never reads it on the main thread.
	 */
	private String resultRegister;
	private String resultCheckCode;
	private EditText edit_register_phone, edit_registe_checkCode,
			edit_registe_password, edit_registe_inviteCode;
	private String phone, password, inviteCode;
	/**
	 * Set once a check reply is accepted and never cleared here, so doClickRegister also compares
	 * the current number with this.phone.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_view);
		init();
		// init() must run first, because these listeners attach to the buttons it looks up.
		btn_register_checking.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_login.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}

	private void init() {
		titleText = (TextView) this.findViewById(R.id.header_top_title);
		titleText.setText("\u6ce8\u518c");
		leftBtn = (Button) this.findViewById(R.id.header_btn_left);
		leftBtn.setText("\u8fd4\u56de");
		// The back button has its own anonymous listener, so the activity's onClick switch never
		// handles header_btn_left.
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		rightBtn = (Button) this.findViewById(R.id.header_btn_right);
		rightBtn.setVisibility(View.INVISIBLE);
		edit_register_phone = (EditText) this
				.findViewById(R.id.edit_register_phone);
		edit_registe_checkCode = (EditText) this
				.findViewById(R.id.edit_registe_checkCode);
		edit_registe_password = (EditText) this
				.findViewById(R.id.edit_registe_password);
		edit_registe_inviteCode = (EditText) this
				.findViewById(R.id.edit_registe_inviteCode);
		btn_register_checking = (Button) this
				.findViewById(R.id.btn_register_checking);
		btn_register = (Button) this.findViewById(R.id.btn_register);
		btn_login = (Button) this.findViewById(R.id.btn_login);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			doClickRegister();
			break;
		case R.id.btn_register_checking:
			doClickChecking();
			break;
		case R.id.btn_login:

			// Opens the login screen and finishes this one so back navigation doesn't return here.
			Intent i = new Intent(this, Login_Activity.class);
			startActivity(i);
			finish();
			break;
		default:
			break;
		}

	}

	private void doClickChecking() {
		// Stores the number in the field, which keeps the number that was actually checked for the
		// later comparison.
		phone = edit_register_phone.getText().toString().trim();
		if (checkPhone(phone)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("account", phone));
					TelephonyManager tm = (TelephonyManager) Register_Activity.this
							.getSystemService(TELEPHONY_SERVICE);
					// This request reads the device ID directly from TelephonyManager, while
					// registration takes "deviceId" from HardwareUtil.getSystemInfo.
					String deviceNum = tm.getDeviceId();
					params.add(new BasicNameValuePair("deviceNum", deviceNum));
					params.add(new BasicNameValuePair("platform", "2"));
					// The whole response string is kept and later treated as the expected code
					// when it is not one of the status replies.
					resultCheckCode = HttpUtil.queryStringForPost(ConstData.BASE_URL
							+ "phone/user!checkAccountIsExist.do?", params, 1);
					// The handler is created with the activity on the main thread, so case 2 reads
					// resultCheckCode and shows toasts there.
					handler.sendEmptyMessage(2);
				}
			}).start();
		} else {
			Toast.makeText(Register_Activity.this, "\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef",
					Toast.LENGTH_LONG).show();
		}
	}

	private void doClickRegister() {
		// The flag check comes before any input is read, so nothing is validated until a check
		// reply has been accepted.
		if (!flag) {
			Toast.makeText(Register_Activity.this, "\u8bf7\u5148\u9a8c\u8bc1\u624b\u673a\u53f7",
					Toast.LENGTH_LONG).show();
			return;
		}
		// This local phone shadows the field; this.phone still holds the checked number.
		String phone = edit_register_phone.getText().toString().trim();
		String checkCode = edit_registe_checkCode.getText().toString().trim();
		password = edit_registe_password.getText().toString().trim();
		// In the chain below, the first failing rule wins. A valid number with code "12345" and a
		// 3-character password reports only the short code.
		inviteCode = edit_registe_inviteCode.getText().toString().trim();

		// validate input
		if (phone == null || phone.length() == 0 || checkCode == null
				|| checkCode.length() == 0 || password == null
				|| password.length() == 0) {
			Toast.makeText(Register_Activity.this, "\u8bf7\u8f93\u5165\u5b8c\u6574\u7684\u4fe1\u606f",
					Toast.LENGTH_LONG).show();
		} else if (!(checkPhone(phone))) {
			Toast.makeText(Register_Activity.this, "\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef",
					Toast.LENGTH_LONG).show();
		} else if (checkCode.length() < 6) {
			Toast.makeText(Register_Activity.this, "\u9a8c\u8bc1\u7801\u5c11\u4e8e\u516d\u4f4d", Toast.LENGTH_LONG)
					.show();
		} else if (password.length() < 6) {
			Toast.makeText(Register_Activity.this, "\u5bc6\u7801\u5c11\u4e8e\u516d\u4f4d", Toast.LENGTH_LONG)
					.show();
		} else if (!this.phone.equals(phone)
				|| !this.resultCheckCode.equals(checkCode)) {
			// Reached only after the local rules pass. It requires the field number to equal the
			// checked one and the entered code to equal the whole check reply. If the number is
			// edited after checking, this branch is taken even when the code is right.
			Toast.makeText(Register_Activity.this, "\u60a8\u7684\u9a8c\u8bc1\u7801\u4e0e\u624b\u673a\u53f7\u4e0d\u5339\u914d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
					Toast.LENGTH_LONG).show();
		} else {
			if (inviteCode == null || inviteCode.length() == 0) {
				// An empty invite code is sent as "0" in the companyCode parameter.
				inviteCode = "0";
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Uses the checked number, which matches the local one once the comparison
					// above has passed.
					params.add(new BasicNameValuePair("account", Register_Activity.this.phone));
					params.add(new BasicNameValuePair("password", password));
					params.add(new BasicNameValuePair("deviceNum",
							HardwareUtil.getSystemInfo(Register_Activity.this)
									.get("deviceId")));
					params.add(new BasicNameValuePair("platform", "2"));
					params.add(new BasicNameValuePair("companyCode", inviteCode));
					params.add(new BasicNameValuePair("checkCode", checkCode));
					resultRegister = HttpUtil.queryStringForPost(ConstData.BASE_URL
							+ "phone/user!register.do?", params, 2);

					JSONReader jr = new JSONReader();
					// Extraction is guarded. If the reply is not a map, or "lo" is not a map,
					// status is null and case 1 reports a connection failure. For a reply like
					// {"lo":{"status":2}}, String.valueOf gives "2".
					Object data = jr.read(resultRegister);
					Object lo = data instanceof Map ? ((Map) data).get("lo") : null;
					String status = lo instanceof Map ? String.valueOf(((Map) lo).get("status")) : null;
					// hand the result to the handler
					Message msg = new Message();
					msg.what = 1;
					msg.obj = status;
					handler.sendMessage(msg);
				}
			}).start();

		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String status = (String) msg.obj;
				// A missing or unparsable reply arrives here as null.
				if (status == null) {
					Toast.makeText(Register_Activity.this, "\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u65ad\u5f00...",
							Toast.LENGTH_LONG).show();
				} else {
					if ("-1".equals(status)) {
						Toast.makeText(Register_Activity.this, "\u8be5\u624b\u673a\u53f7\u5df2\u88ab\u6ce8\u518c",
								Toast.LENGTH_LONG).show();
					} else if ("0".equals(status)) {
						Toast.makeText(Register_Activity.this, "\u7ed1\u5b9a\u5931\u8d25",
								Toast.LENGTH_LONG).show();
					} else if ("1".equals(status)) {
						Toast.makeText(Register_Activity.this, "\u606d\u559c\uff0c\u7ed1\u5b9a\u5931\u8d25",
								Toast.LENGTH_LONG).show();
					} else if ("2".equals(status)) {
						// Only "2" finishes the activity. Other unmatched values, including "null"
						// when "lo" lacks a status entry, show nothing.
						Toast.makeText(Register_Activity.this, "\u606d\u559c\uff0c\u6ce8\u518c\u6210\u529f",
								Toast.LENGTH_LONG).show();
						Register_Activity.this.finish();
					}
				}
				break;
			case 2:
				// Null means the check request produced no reply string.
				if (resultCheckCode == null) {
					Toast.makeText(Register_Activity.this,
							"\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u65ad\u5f00...", Toast.LENGTH_LONG).show();
				} else {

					if ("-2".equals(resultCheckCode)) {
						Toast.makeText(Register_Activity.this,
								"\u4eca\u5929\u7684\u6ce8\u518c\u5df2\u67095\u6b21\u5931\u8d25,\u8bf7\u660e\u5929\u518d\u8bd5,\u8c22\u8c22",
								Toast.LENGTH_LONG).show();
					} else if ("-1".equals(resultCheckCode)) {
						Toast.makeText(Register_Activity.this,
								"\u8d26\u53f7\u5df2\u88ab\u6210\u529f\u6ce8\u518c\u4e86\uff0c\u8bf7\u6362\u4e00\u4e2a\u53f7\u7801\u518d\u8bd5", Toast.LENGTH_LONG).show();
					} else if ("0".equals(resultCheckCode)) {
						Toast.makeText(Register_Activity.this, "\u64cd\u4f5c\u5931\u8d25\uff0c\u9519\u8bef",
								Toast.LENGTH_LONG).show();
					} else {
						// Any reply not matched above counts as a sent code. From now on
						// doClickRegister proceeds past its flag check.
						if (!flag) {
							flag = true;
						}
						Toast.makeText(Register_Activity.this, "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private Boolean checkPhone(String phone) {
		if (phone == null && phone.length() == 0) {
			return false;
		}
		String regex = "^1[358]\\d{9}$";// mobile numbers starting with 13, 15, 18
		// The pattern is compiled on every call, and matches() needs the whole string to fit.
		// "13912345678" passes, while "12912345678" or a 10-digit number fails.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}
}
