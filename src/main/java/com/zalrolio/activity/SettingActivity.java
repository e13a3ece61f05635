/*
 * Shows a settings screen whose rows open other screens, toggle a saved auto-login flag, switch a
 * shared network selector and clear a cache folder on external storage. initView looks up the
 * views and sends row clicks to onClick, which dispatches by view id. State outside the activity
 * is the static ConstData.current_ip, which setNetWorkText reads and goChange flips, and the
 * default SharedPreferences key autoLogin, which onCheckedChanged writes. Cache clearing and the
 * contact lookup report back through the handler field using the integer codes declared at the
 * top, so their UI changes run on the thread that owns that handler.
 */
package com.zalrolio.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.HttpUtil;
import com.zalrolio.util.StringUtil;
import com.zalrolio.util.ToastUtil;
import com.zalrolio.view.CustomDialog;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Activity activity;
	private Button leftBtn;
	private Button rightBtn;
	private RelativeLayout about;
	private RelativeLayout change;
	private RelativeLayout auto;
	private RelativeLayout clear;
	private RelativeLayout help;
	private RelativeLayout feedback;
	private RelativeLayout invite;
	private RelativeLayout msg;
	private RelativeLayout newNav;
	

	private CheckBox checkbox;
	/**
	 * Message codes for handler; handleMessage switches on them, so each value must stay distinct.
	 */
	private final int BEGIN_CLEAR_CACHE = 200;
	private final int FINISH_CLEAR_CACHE = 201;
	private final int BEGIN_CHANGE_IP = 202;
	private final int FINISH_CHANGE_IP = 203;
	private final int GET_DATA_ERROR = 204;
	private final int SHOW_CONTACT = 205;
	private TextView currentIp;
	private TextView titleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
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
		titleText = (TextView)findViewById(R.id.header_top_title);
		titleText.setText("更多...");
		leftBtn = (Button) findViewById(R.id.header_btn_left);
		leftBtn.setVisibility(View.GONE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn = (Button) findViewById(R.id.header_btn_right);
		rightBtn.setVisibility(View.GONE);
		// Read before the checkbox is set up, so the stored flag is shown; it is false when it was
		// never saved.
		boolean autologin = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("autoLogin", false);
		checkbox = (CheckBox) findViewById(R.id.setting_checkbox);
		// The listener is set before setChecked, so restoring true fires onCheckedChanged and
		// commits the same value again; restoring false on an unchecked box fires nothing, because
		// CompoundButton only notifies on a change.
		checkbox.setOnCheckedChangeListener(this);
		checkbox.setChecked(autologin);
		activity = this;
		// The header left button is looked up again and now sent to onClick, whose header_btn_left
		// case also finishes the activity.
		leftBtn = (Button) findViewById(R.id.header_btn_left);
		leftBtn.setOnClickListener(this);
		rightBtn = (Button) findViewById(R.id.header_btn_right);
		rightBtn.setVisibility(View.GONE);
		about = (RelativeLayout) findViewById(R.id.about_layout);
		feedback = (RelativeLayout) findViewById(R.id.feedback_layout);
		invite = (RelativeLayout) findViewById(R.id.invite_layout);
		msg = (RelativeLayout) findViewById(R.id.message_layout);
		change = (RelativeLayout) findViewById(R.id.change_layout);
		auto = (RelativeLayout) findViewById(R.id.autologin_layout);
		clear = (RelativeLayout) findViewById(R.id.clear_layout);
		help = (RelativeLayout) findViewById(R.id.help_layout);
		newNav = (RelativeLayout)findViewById(R.id.new_nav_layout);
		currentIp = (TextView) findViewById(R.id.settting_current_ip);
		// Each row passed here needs a matching case in onClick; an id without a case falls to
		// default and the click does nothing.
		setLayoutClickListener(about, feedback, invite, msg, change, auto,
				clear, help, newNav);
		setNetWorkText();
	}

	private void setNetWorkText() {
		// Only codes 1 and 2 have a label; any other value leaves the text as the layout set it.
		if (ConstData.current_ip == 1) {
			currentIp.setText(getString(R.string.current_dx_ip));
		} else if (ConstData.current_ip == 2) {
			currentIp.setText(getString(R.string.current_wt_ip));
		}
	}

	private void setLayoutClickListener(RelativeLayout... layouts) {
		for (int i = 0; i < layouts.length; i++)
			layouts[i].setOnClickListener(this);
	}

	private void gotoInvite() {
		Intent i = new Intent(activity, Invite_Activity.class);
		startActivity(i);
	}

	private void gotoMessage() {
		Intent i = new Intent(activity, MessageActivity.class);
		startActivity(i);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_left:
			finish();
			break;
		case R.id.message_layout:
			gotoMessage();
			break;
		case R.id.invite_layout:
			gotoInvite();
			break;
		case R.id.feedback_layout:
			goFeedback();
			break;
		case R.id.about_layout:
			gotoAbout();
			break;
		case R.id.change_layout:
			goChange();
			break;
		case R.id.autologin_layout:
			// Flipping the box fires onCheckedChanged, so a tap on the row also saves the new
			// flag.
			changeCheckboxState();
			break;
		case R.id.clear_layout:
			goClear();
			break;
		case R.id.new_nav_layout:
			Intent i = new Intent(this, NewNavigationActivity.class);
			Bundle bundle = new Bundle();
			// The target screen receives the flag as the string "true" under key setting, not as a
			// boolean.
			bundle.putString("setting", "true");
			i.putExtras(bundle);
			startActivity(i);
			break;
		case R.id.help_layout:
			goHelp();
			break;
		default:
			break;
		}
	}

	private void changeCheckboxState() {
		checkbox.setChecked(!checkbox.isChecked());
	}

	private void showContact() {
		if (ConstData.CAN_CONNECT_NETWORK) {
			new Thread(new Runnable() {
				public void run() {
					// Runs on a worker thread, so the dialog is built only in handler's
					// SHOW_CONTACT case, on the handler's thread.
					String result = HttpUtil.queryStringForPost(ConstData.BASE_URL + "phone/contactway!getContactway.do",
							null, 2);
					if (!StringUtil.isNull(result)) {
						Message m = new Message();
						m.what = SHOW_CONTACT;
						
						// The reply must contain the marker 邮箱 and, after it, qq, or substring
						// throws; for A邮箱Bqq C the parts are A, 邮箱B and qq C, joined by CRLF into
						// three dialog lines.
						String phone = result.substring(0, result.indexOf("邮箱"));
						String email = result.substring(result.indexOf("邮箱"), result.indexOf("qq"));
						String qq = result.substring(result.indexOf("qq"));
						
						m.obj = phone + "\r\n" + email+ "\r\n" +qq;
						handler.sendMessage(m);
					} else {
						handler.sendEmptyMessage(GET_DATA_ERROR);
					}
				}
			}).start();
		} else {
			ToastUtil.showTips(activity,
					getString(R.string.no_any_network_connect));
		}
	}

	private void goFeedback() {
		Intent i = new Intent(activity, Opinion_Activity.class);
		startActivity(i);
	}

	private void gotoAbout() {
		Intent i = new Intent(activity, AboutActivity.class);
		startActivity(i);
	}
	private void goChange(){
		// Flips the static selector between 1 and 2, so every reader of ConstData sees the choice;
		// any other value is left as it is and the label does not change.
		if (ConstData.current_ip == 1) {
			ConstData.current_ip = 2;
			setNetWorkText();
		} else if (ConstData.current_ip == 2) {
			ConstData.current_ip = 1;
			setNetWorkText();
		} 
		
	}
	
	private void goClear() {
		new CustomDialog.Builder(activity)
		.setTitle("提示")
		.setMessage("是否清除缓存？")
		.setNegativeButton( "确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// doClearCache runs synchronously on this thread, so BEGIN_CLEAR_CACHE is
						// handled only after it returns, followed by FINISH_CLEAR_CACHE; the row
						// is disabled and then enabled again, both after the deletions.
						handler.sendEmptyMessage(BEGIN_CLEAR_CACHE);
						doClearCache();
						dialog.dismiss();
					}
				})
		.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
	private void goHelp(){
		Intent i = new Intent(this, HelpActivity.class);
		startActivity(i);
	}
	/**
	 * Only direct children of <external storage>/ktvdr are deleted, and a directory that still has
	 * contents is not removed by File.delete. When storage is not mounted, no FINISH_CLEAR_CACHE
	 * is sent and the queued BEGIN_CLEAR_CACHE is withdrawn, so the row stays clickable.
	 */
	private void doClearCache() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ "ktvdr";
			File dir = new File(path);
			File[] files = dir.listFiles();
			// listFiles() returns null when the cache directory does not exist
			if (files != null) {
				for(int i=0;i<files.length;i++)
				{
					files[i].delete();
				}
			}
			handler.sendEmptyMessage(FINISH_CLEAR_CACHE);
		} else {
			handler.removeMessages(BEGIN_CLEAR_CACHE);
		}
		
	}
	/**
	 * Created while the activity is constructed, so it handles messages on that thread's looper;
	 * the worker in showContact depends on this to reach views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case BEGIN_CLEAR_CACHE:
				clear.setClickable(false);
				break;
			case FINISH_CLEAR_CACHE:
				clear.setClickable(true);
				ToastUtil.showTips(SettingActivity.this, "清除缓存完成！");
				break;
			case BEGIN_CHANGE_IP:
				clear.setClickable(false);
				dialog.show();
				break;
			case FINISH_CHANGE_IP:
				clear.setClickable(true);
				dialog.dismiss();
				break;
			case GET_DATA_ERROR:
				ToastUtil.showTips(activity, getString(R.string.internet_connect_error));
				break;
			case SHOW_CONTACT:
				// msg.obj is the three-line string built in showContact; only SHOW_CONTACT
				// messages carry an object.
				new CustomDialog.Builder(activity)
				.setTitle("联系我们")
				.setMessage(msg.obj.toString())
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						}).create().show();
				break;
			}
		}
	};
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Commits synchronously to the default preferences, so the next initView reads the same
		// flag; it reads the box itself, which already holds isChecked.
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		if (checkbox.isChecked())
			editor.putBoolean("autoLogin", true);
		else
			editor.putBoolean("autoLogin", false);
		editor.commit();

	}

}
