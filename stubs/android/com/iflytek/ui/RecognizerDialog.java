/*
 * Stand-in for the iFlytek speech SDK (a speech service and a microphone that cannot be had
 * here): in place of listening, the dialog takes typed words and hands them on as one result,
 * then ends; a cancel only ends.
 */
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog {
	private final Context context;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		this.context = context;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/** Without a recognizer there is no engine to choose. */
	public void setEngine(String engine, String params, String grammar) {
	}

	/** Without a microphone there is no sample rate to set. */
	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void show() {
		final EditText words = new EditText(context);
		new AlertDialog.Builder(context).setTitle("请输入要说的话").setView(words)
				.setPositiveButton("完成", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
						results.add(new RecognizerResult(words.getText().toString()));
						listener.onResults(results, true);
						listener.onEnd(null);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onEnd(null);
					}
				}).show();
	}
}
