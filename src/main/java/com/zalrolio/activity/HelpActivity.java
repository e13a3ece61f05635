/*
 * Shows help content by loading the server's help/ page under ConstData.BASE_URL into a WebView.
 * The header's left button closes the screen and its right button is hidden.
 */
package com.zalrolio.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;

/**
 * 帮助界面
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener{

	private TextView titleText;
	private Button leftBtn;
	private Button rightBtn;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		
		titleText = (TextView)this.findViewById(R.id.header_top_title);
		titleText.setText("帮助信息");
		leftBtn = (Button)this.findViewById(R.id.header_btn_left);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		rightBtn = (Button)this.findViewById(R.id.header_btn_right);
		rightBtn.setVisibility(View.INVISIBLE);
		
		webview = (WebView)this.findViewById(R.id.help_webview);
		// The page address is built from the shared base address, so changing BASE_URL moves the
		// help page with it.
		webview.loadUrl(ConstData.BASE_URL + "help/");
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
	
	/**
	 * Finishes only when the clicked view has the header left-button id; any other id falls
	 * through and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_left:
			finish();
			break;

		}	
	}
}
