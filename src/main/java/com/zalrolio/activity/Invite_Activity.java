/*
 * Builds an invitation from the text box, or from the invite_text string resource when the box is
 * empty. It hands the text to an SMS app or to an email chooser, depending on which button was
 * pressed.
 */
package com.zalrolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;

/**
 * 邀请朋友
 */
public class Invite_Activity extends Activity implements View.OnClickListener{

	private TextView titleText;
	private Button leftBtn;
	private Button rightBtn;
	private EditText edit_inviteWord;
	private Button btn_message;
	private Button btn_email;
	
	String inviteWord = "";
	String userName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// MobileProbe is told of each lifecycle step: creation here, pause and resume below.
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invite_view);
		
		titleText = (TextView)this.findViewById(R.id.header_top_title);
		titleText.setText("邀请朋友");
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
		
		edit_inviteWord = (EditText)this.findViewById(R.id.edit_inviteWord);		
		btn_message = (Button)this.findViewById(R.id.btn_message);
		btn_email = (Button)this.findViewById(R.id.btn_email);
		
		btn_message.setOnClickListener(this);
		btn_email.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		
		// The text is read fresh on every click, so edits made after an earlier send are picked
		// up.
		inviteWord = edit_inviteWord.getText().toString().trim();
		
		if (inviteWord == null || inviteWord.length() == 0) {
			inviteWord = getString(R.string.invite_text);
		}
		
		switch (v.getId()) {
		case R.id.btn_message:
			// Opens the messaging app with the invitation filled in through the sms_body extra.
			Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setType("vnd.android-dir/mms-sms");
	        intent.putExtra("sms_body", inviteWord);
	        startActivity(intent);
			break;
		case R.id.btn_email:
			Intent mailIntent = new Intent(Intent.ACTION_SEND);
			mailIntent.setType("text/plain");
			mailIntent.putExtra(Intent.EXTRA_SUBJECT, "一起来玩玩转KTV");
			mailIntent.putExtra(Intent.EXTRA_TEXT, inviteWord);
			// Wrapping the send intent in a chooser lets the user pick any app that handles
			// text/plain, under the title shown.
			startActivity(Intent.createChooser(mailIntent, "发送邮件"));
			break;
		}
	}
}
