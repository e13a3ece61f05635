/*
 * Common base for the app's screens. onCreate hides the title bar and fills context, c, inflater
 * and a pull-to-refresh header view. baseHandler lets subclasses drive shared UI by message code:
 * 100 shows an animated loading dialog, 101 dismisses it, 105 starts the Intent in msg.obj and 106
 * shows the network-read error toast.
 */
package com.zalrolio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrolio.R;
import com.zalrolio.layout.ScrollLayout;
import com.zalrolio.view.CustomDialog;

public class BaseActivity extends Activity {
	public Context context;
	public Context c;
	LayoutInflater inflater;
	LinearLayout headView;
	protected CustomDialog dialog;
	protected ScrollLayout layout;// 滑动屏幕
	protected CustomDialog iDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		initView();

	}

	private void initProgressBar() {
	}

	Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				dialog = new CustomDialog.Builder(context).setAnim(true, null)
						.create();
				dialog.show();
				break;
			case 101:
				dialog.dismiss();
				break;
			case 105:
				startActivity((Intent) msg.obj);
				break;
			case 106:
				Toast.makeText(context,
						getString(R.string.read_internet_data_error),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		context = this;
		c = this;
		inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(
				R.layout.pulltorefresh_head_layout, null);
		initProgressBar();
	}
}
