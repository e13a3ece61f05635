/*
 * Stand-in for the ZXing barcode scanner (a camera device that cannot be had here): in place of
 * scanning, the user types the shop's code; "扫描" asks the "url" extra with code=<the code>
 * appended, off the UI thread, and shows the server's answer.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CaptureActivity extends Activity {
	private EditText codeText;
	private TextView answerText;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		codeText = new EditText(this);
		codeText.setHint("商家编码");
		Button scanButton = new Button(this);
		scanButton.setText("扫描");
		answerText = new TextView(this);
		layout.addView(codeText);
		layout.addView(scanButton);
		layout.addView(answerText);
		setContentView(layout);
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scan(codeText.getText().toString().trim());
			}
		});
	}

	private void scan(final String code) {
		final String url = getIntent().getStringExtra("url");
		new Thread() {
			public void run() {
				String answer;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url + "code=" + URLEncoder.encode(code, "UTF-8"))
							.openConnection();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					answer = out.toString("UTF-8");
				} catch (Exception e) {
					answer = "扫描失败：" + e.getMessage();
				}
				final String shown = answer;
				handler.post(new Runnable() {
					public void run() {
						answerText.setText(shown);
					}
				});
			}
		}.start();
	}
}
