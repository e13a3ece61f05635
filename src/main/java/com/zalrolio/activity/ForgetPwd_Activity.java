/*
 * Lets a user recover a password by phone number. The find button starts a worker thread that
 * checks the trimmed account, posts it to the server's getMyPassword endpoint, and reports back
 * through a Handler on the main thread. The worker only builds Message codes: 0 for a bad format,
 * 1 for no reply, and 2 with the reply text in obj. The Handler turns each code into a toast, and
 * closes the screen when the server answers "1".
 */
package com.zalrolio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 找回密码
 */
public class ForgetPwd_Activity extends BaseActivity{
	
	private TextView titleText;
	private Button rightBtn;
	private EditText edit_account;
	private Button btn_findPwd;
	private Button leftBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers the screen with MobileProbe before the base class runs; onPause and onResume
		// report the matching lifecycle events.
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpwd_view);
		
		titleText = (TextView)this.findViewById(R.id.header_top_title);
		titleText.setText("找回密码");
		rightBtn = (Button)this.findViewById(R.id.header_btn_right);
		rightBtn.setVisibility(View.INVISIBLE);
		edit_account = (EditText)this.findViewById(R.id.edit_forgetpwd_account);
		btn_findPwd = (Button)this.findViewById(R.id.btn_forgetpwd_findPwd);
		leftBtn = (Button)this.findViewById(R.id.header_btn_left);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		btn_findPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The HTTP call blocks, so the check and the request run off the main thread, and
				// all UI work is left to handler.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String account = edit_account.getText().toString().trim();
						Message msg = new Message();
						if (!checkPhone(account)) {
							msg.what = 0;// 手机格式错误
							handler.sendMessage(msg);
						} else {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("account",account));
							String result = HttpUtil.queryStringForPost(ConstData.BASE_URL+"phone/user!getMyPassword.do?",params,1);
							// A null reply counts as a connection failure; any non-null text, even
							// an unexpected one, reaches the handler as code 2.
							if (result == null) {
								msg.what = 1;//连接失败
							} else {
								msg.what = 2;
								msg.obj = result;
							}
							handler.sendMessage(msg);
						}									
					}
				}).start();			
			}
		});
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
	 * Accepts only 11 digits that start with 1 followed by 3, 5 or 8: "13812345678" passes, while
	 * "12812345678" and the 10-digit "1381234567" fail. Null or empty input returns false without
	 * compiling the pattern.
	 */
	private Boolean checkPhone(String phone) {
		Boolean bool = false;
		if (phone != null && phone.length() != 0) {
			Pattern pattern = Pattern.compile("^1[358]\\d{9}$");
			Matcher matcher = pattern.matcher(phone);
			bool = matcher.matches();
		}
		return bool;
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://手机格式错误
				Toast.makeText(ForgetPwd_Activity.this, "手机号格式错误", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(ForgetPwd_Activity.this, "连接失败，请检查网络是否断开...", Toast.LENGTH_LONG).show();
				break;
			// Only "0" and "1" give feedback; any other reply text is dropped silently and the
			// screen stays open.
			case 2:
				String result = msg.obj.toString();	
				if ("0".equals(result)) {
					Toast.makeText(ForgetPwd_Activity.this, "操作失败", Toast.LENGTH_LONG).show();
				}else if("1".equals(result)){
					Toast.makeText(ForgetPwd_Activity.this, "密码已发送到该手机号码，请注意查收", Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

}
