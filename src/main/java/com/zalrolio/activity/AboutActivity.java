/*
 * Shows an about screen with a back button and a contact button that fetches contact details from
 * the server. doURL runs the request on a background thread, stores the reply in result, and
 * signals handler with 0 for failure or 1 for success. On the main thread, handler either shows a
 * connection-error toast or calls showContactDialog, which splits result into three lines for a
 * dialog. MobileProbe receives the create, resume and pause events.
 */
package com.zalrolio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.HttpUtil;
import com.zalrolio.util.ToastUtil;
import com.zalrolio.view.CustomDialog;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private LayoutInflater inflater = null;
	private Button leftBtn;
	private TextView titleText;
	private Button rightBtn;
	private TextView txt_aboutus_jieshao;
	private Button btn_contactUs;
	/**
	 * Written by the worker thread before handler is signalled; read only by showContactDialog
	 * after message 1.
	 */
	private String result;
	private AlertDialog.Builder customAlertDialog;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(AboutActivity.this, "连接失败，请检查网络是否断开...", Toast.LENGTH_LONG).show();
				break;
			case 1:
				// Skips the dialog if the activity is already finishing when the reply arrives.
				if (!isFinishing()) {
					showContactDialog();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		// Comes before setContentView, because window features must be requested before content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutus_view);
		titleText = (TextView) findViewById(R.id.header_top_title);
		titleText.setText("关于我们");
		leftBtn = (Button) findViewById(R.id.header_btn_left);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(this);
		rightBtn = (Button) findViewById(R.id.header_btn_right);
		rightBtn.setVisibility(View.INVISIBLE);
		txt_aboutus_jieshao = (TextView) findViewById(R.id.txt_aboutus_jieshao);
		txt_aboutus_jieshao.setText(getString(R.string.about_text));
		btn_contactUs = (Button) findViewById(R.id.btn_contactUs);
		btn_contactUs.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_contactUs:
			doURL();
			break;
		case R.id.header_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void doURL() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = ConstData.BASE_URL + "phone/contactway!getContactway.do";
				result = HttpUtil.queryStringForPost(url, null, 2);
				
				if (result == null) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private void showContactDialog() {
		// Rejects replies without "邮箱", or with "qq" before it. This also covers a missing "qq",
		// because indexOf then returns -1. The substring calls below rely on this order.
		if (result.indexOf("邮箱") < 0 || result.indexOf("qq") < result.indexOf("邮箱")) {
			ToastUtil.getDataError(this, true);
			return;
		}
		// Example: "电话1邮箱2qq3" yields the lines "电话1", "邮箱2" and "QQ3".
		String telephone = result.substring(0, result.indexOf("邮箱"));
		String youxiang = result.substring(result.indexOf("邮箱"), result.indexOf("qq"));
		String qq = result.substring(result.indexOf("qq")).replaceAll("qq", "QQ");
		String strResult = telephone + "\n" + youxiang+ "\n" +qq;
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle("联系方式").setMessage(strResult).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		customBuilder.create().show();

	}

}
