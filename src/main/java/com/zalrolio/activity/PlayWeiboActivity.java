/*
 * Lets the user write a text post and send it through the Weibo SDK. The edit field is prefilled
 * from the intent extra "com.weibo.android.content". Every text change recounts the characters
 * against WEIBO_MAX_LENGTH and turns the send button on or off. send() requires non-empty text and
 * a stored access token, then posts on a worker thread wrapped by baseHandler messages 100 and
 * 101. Failures go through onIOException and onError, which show a toast on the UI thread.
 */
package com.zalrolio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.StringUtil;
import com.zalrolio.util.ToastUtil;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import java.io.IOException;
import java.net.MalformedURLException;

public class PlayWeiboActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, AsyncWeiboRunner.RequestListener {
	/**
	 * The limit is compared with String.length(), so it counts UTF-16 units rather than visible
	 * characters.
	 */
	public static final int WEIBO_MAX_LENGTH = 140;

	private Button mCloseBtn;
	private Button mSendBtn;
	private TextView mTextNum;
	private EditText mEditText;
	private TextView header_top_title;
	/**
	 * Written by the worker thread in send() just before posting.
	 */
	private String weiboContentString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_weibo_layout);
		initView();
		initData();
	}

	public void initView() {
		mCloseBtn = (Button) findViewById(R.id.header_btn_left);
		mCloseBtn.setOnClickListener(this);
		mSendBtn = (Button) findViewById(R.id.header_btn_right);
		mSendBtn.setOnClickListener(this);
		mTextNum = (TextView) findViewById(R.id.tv_text_limit);
		mEditText = (EditText) findViewById(R.id.etEdit);
		mEditText.addTextChangedListener(this);
		header_top_title = (TextView) findViewById(R.id.header_top_title);
	}

	public void initData() {
		mEditText.setText(getIntent().getStringExtra("com.weibo.android.content"));
		mCloseBtn.setText("\u5173\u95ed");
		mSendBtn.setText("\u53d1\u9001");
		header_top_title.setText("\u65b0\u6d6a\u5fae\u535a");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_left:
			close();
			break;
		case R.id.header_btn_right:
			send();
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the whole field instead of using s, so the counter always reflects the full
		// current text.
		String mText = mEditText.getText().toString();
		int len = mText.length();
		// With 100 characters the counter shows 40 in gray and send stays enabled. Exactly 140
		// shows 0 and is still allowed. With 150 it shows 10 in red and send is disabled.
		if (len <= WEIBO_MAX_LENGTH) {
			len = WEIBO_MAX_LENGTH - len;
			mTextNum.setTextColor(getResources().getColor(R.color.text_num_gray));
			if (!mSendBtn.isEnabled()) {
				mSendBtn.setEnabled(true);
			}
		} else {
			len = len - WEIBO_MAX_LENGTH;
			mTextNum.setTextColor(Color.RED);
			if (mSendBtn.isEnabled()) {
				mSendBtn.setEnabled(false);
			}
		}
		mTextNum.setText(String.valueOf(len));
	}

	public void close() {
		finish();
	}

	public void send() {
		// Checked in order: empty text shows a tip. Otherwise a non-empty access token starts the
		// post. Otherwise a login tip is shown.
		if (StringUtil.isNull(mEditText.getText().toString())) {
			ToastUtil.showTips(PlayWeiboActivity.this, "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (!TextUtils.isEmpty(Weibo.getInstance().getAccessToken()
				.getToken())) {
			// Message 100 goes out before the thread starts, and 101 is sent at the end of the
			// thread's run.
			baseHandler.sendEmptyMessage(100);
			new Thread(new Runnable() {
				@Override
				public void run() {
					weiboContentString = mEditText.getText().toString().trim();
					try {
						update(Weibo.getInstance(), ConstData.CONSUMER_KEY,
								weiboContentString);
					} catch (MalformedURLException e) {
						e.printStackTrace();
						onIOException(e);
					} catch (IOException e) {
						e.printStackTrace();
						onIOException(e);
					} catch (WeiboException e) {
						e.printStackTrace();
						onError(e);
					}
					// Sits after the try/catch, so it runs after success and after each caught
					// exception alike, and the 100/101 pair always closes.
					baseHandler.sendEmptyMessage(101);
				}
			}).start();

		} else {
			ToastUtil.showTips(PlayWeiboActivity.this, "\u8bf7\u767b\u5f55\uff01");
		}
	}

	/**
	 * Passes the stored token and secret to share2weibo. The image argument is the package
	 * resource path with "icon" appended directly.
	 */
	private void update(Weibo weibo, String appKey, String content)
			throws MalformedURLException, IOException, WeiboException {
		Log.i("", "update.............");
		weibo.share2weibo(this, weibo.getAccessToken().getToken(), weibo
				.getAccessToken().getSecret(), content, getPackageResourcePath()
				.concat("icon"));
	}

	@Override
	public void onComplete(String response) {
		// runOnUiThread lets this callback be invoked from any thread while the toast and finish()
		// still run on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showTips(PlayWeiboActivity.this, "\u5206\u4eab\u6210\u529f");
				finish();
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
		// Wraps the I/O failure's message in a WeiboException so both kinds of failure share one
		// toast path.
		onError(new WeiboException(e.getMessage()));
	}

	@Override
	public void onError(WeiboException e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showTips(PlayWeiboActivity.this, String.format("\u5206\u4eab\u5931\u8d25\uff01"));
			}
		});
	}

}
