/*
 * Collects a feedback text and a phone number or email, checks them, and posts them with device
 * and app details to the suggestion endpoint. The submit button runs doBtn_opinionSumbitClick,
 * which stops at the first failed check with a toast. When all checks pass, a worker thread sends
 * the request and reports back to handler on the main thread. A reply of "1" shows thanks and
 * closes the screen, "0" asks the user to try again, and no reply at all shows a connection error.
 */
package com.zalrolio.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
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

/***************************************************************************
 * 程序名: Opinion_Activity.java 用途描述: 发表对应用程序的建议
 ***************************************************************************/
public class Opinion_Activity extends Activity {

	private EditText edit_opinionText;
	private EditText edit_opinionPhoneOrEmail;
	private Button btn_opinionSumbit;

	private String opinionText;
	private String opinionPhoneOrEmail;
	
	private TextView titleText;//顶部栏 
	private Button leftBtn,rightBtn;//顶部栏按钮
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);

		// Must come before setContentView; Android throws once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题

		this.setContentView(R.layout.opinion_view);
		
		titleText = (TextView) findViewById(R.id.header_top_title);
		titleText.setText("建议");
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
		
		this.edit_opinionText = (EditText) this.findViewById(R.id.edit_opinionText);
		this.edit_opinionPhoneOrEmail = (EditText) this.findViewById(R.id.edit_opinionPhoneOrEmail);
		this.btn_opinionSumbit = (Button) this.findViewById(R.id.btn_opinionSumbit);
		this.btn_opinionSumbit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doBtn_opinionSumbitClick();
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
	
	private void doBtn_opinionSumbitClick() {

		opinionText = edit_opinionText.getText().toString().trim();
		opinionPhoneOrEmail = edit_opinionPhoneOrEmail.getText().toString().trim();

		// Checks run in order: empty text, then empty contact, then contact format. Nothing is
		// sent unless all of them pass.
		if (opinionText == null || opinionText.length() == 0) {

			Toast.makeText(this, "请输入您宝贵意见", Toast.LENGTH_LONG).show();
		} else {
			if (opinionPhoneOrEmail == null || opinionPhoneOrEmail.length() == 0) {

				Toast.makeText(this, "请输入电话或邮箱", Toast.LENGTH_LONG).show();
			} else {
				if (!checkPhoneOrEmail(opinionPhoneOrEmail)) {

					Toast.makeText(this, "请输入正确的邮箱或手机号码！", Toast.LENGTH_LONG).show();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();

							List<NameValuePair> params = new ArrayList<NameValuePair>();

							params.add(new BasicNameValuePair("userId", ConstData.USER_ID + ""));
							params.add(new BasicNameValuePair("content", opinionText));
							params.add(new BasicNameValuePair("contractWay",opinionPhoneOrEmail));
							params.add(new BasicNameValuePair("model", Build.MODEL));
							params.add(new BasicNameValuePair("platform", "2"));
							try {
								// If the package info cannot be read, the version parameter is
								// left out and the request is still sent.
								int version = Opinion_Activity.this.getPackageManager().getPackageInfo(Opinion_Activity.this.getPackageName(), 0).versionCode;
								params.add(new BasicNameValuePair("version", version + ""));
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
								MobileProbe.onError(Opinion_Activity.this, e.toString());
							}

							// A null result means the request failed and becomes message 0; any
							// other text is handed over as message 1.
							String result = HttpUtil.queryStringForPost(ConstData.BASE_URL + "phone/suggestion!publish.do?", params, 1);

							// 如果通讯失败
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
		}
	}

	/**
	 * 检查输入电话还是邮箱信息
	 * 
	 * @param phoneOrEmail
	 * @return
	 */
	private Boolean checkPhoneOrEmail(String phoneOrEmail) {

		Boolean checkResult = true;

		Boolean emailPattern, phoneNumPattern;

		// The \s* at each end allows surrounding whitespace, although the caller has already
		// trimmed the input.
		String emailP = "^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
		Pattern emailPat = Pattern.compile(emailP);
		Matcher emailMatchser = emailPat.matcher(phoneOrEmail);
		emailPattern = emailMatchser.matches();

		// Exactly 11 digits: a 1, then 3, 5 or 8, then nine more digits.
		String phoneNumP = "^1[358]\\d{9}$";
		Pattern pn = Pattern.compile(phoneNumP);
		Matcher pnMatchser = pn.matcher(phoneOrEmail);
		phoneNumPattern = pnMatchser.matches();

		if (!emailPattern) {
			if (!phoneNumPattern) {
				checkResult = false;
			}
		}

		return checkResult;
	}

	// 消息处理器
	private Handler handler = new Handler() {

		// Created with the activity on the main thread, so the toasts and finish run there.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(Opinion_Activity.this, "连接失败，请检查网络是否断开...", Toast.LENGTH_LONG).show();
				break;
			case 1:
				// Any reply other than "1" or "0" is ignored and no toast is shown.
				String result = msg.obj.toString();
				// 发表成功
				if ("1".equals(result)) {

					Toast.makeText(Opinion_Activity.this, "发表成功，谢谢您的建议", Toast.LENGTH_LONG).show();
					Opinion_Activity.this.finish();
				}
				// 发表失败
				if ("0".equals(result)) {

					Toast.makeText(Opinion_Activity.this, "发表失败，请重新输入", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};
}
