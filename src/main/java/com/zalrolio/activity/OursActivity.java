/*
 * Shows a web page inside a WebView, building its address from ConstData.BASE_URL plus the "url"
 * extra of the launching intent. JavaScript is enabled, and the inner client keeps every followed
 * link in the same view. Each lifecycle step is also reported to MobileProbe. The left header
 * button closes the screen and the right one is hidden.
 */
package com.zalrolio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.view.CustomDialog;

public class OursActivity extends BaseActivity implements View.OnClickListener {
	private Context c;
	private String url;
	private Button leftBtn, rightBtn;
	private WebView webview;
	private CustomDialog shareDialog;
	private WebSettings websettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// MobileProbe is told about creation, pause and resume, so these three calls stay paired
		// across the lifecycle.
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ours_activity_layout);
		initView();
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

	private void initView() {
		c = this;
		leftBtn = (Button) findViewById(R.id.header_btn_left);
		leftBtn.setOnClickListener(this);
		leftBtn.setBackgroundResource(R.drawable.main_menu_btn_bk);

		rightBtn = (Button) findViewById(R.id.header_btn_right);
		rightBtn.setVisibility(View.GONE);

		webview = (WebView) findViewById(R.id.ours_activity_webview);
		webview.setWebViewClient(new MWebViewClient());
		websettings = webview.getSettings();
		websettings.setJavaScriptEnabled(true);

		// Without extras, url stays null, and string concatenation then appends the text "null" to
		// BASE_URL.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			url = b.getString("url");
		}
		webview.loadUrl(ConstData.BASE_URL + url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_left:
			finish();
			break;
		}
	}

	private class MWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
