/*
 * Drives the account screens (registration, login, account management, password change and
 * recovery) against the KtvServer by typing into fields and clicking buttons. Each outcome is read
 * from the toast it shows, the ConstData values, saved preferences and started activities. Most
 * tests first create their account through AppTest.registerAndLogIn; the first one registers
 * through the screens and then relaunches to see whether the login was kept.
 */
package com.zalrolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrolio.AppTest;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class AccountTest extends AppTest {

	/**
	 * Sets the text directly, with no key events.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks and waits for the toast the click leads to. */
	static String clickForToast(Activity a, int id) throws Exception {
		// Cleared first so that a toast left by an earlier click cannot be mistaken for this
		// one's.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// The click's work may run on a background thread, so the toast is awaited rather than
		// read at once.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs the account in through the login screen, the auto-login box as given, and checks that it succeeded. */
	private static Login_Activity logIn(String account, String password, boolean autoLogin) throws Exception {
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		((CheckBox) login.findViewById(R.id.login_auto_checkbox)).setChecked(autoLogin);
		type(login, R.id.edit_login_phontOrEmail, account);
		type(login, R.id.edit_login_pwd, password);
		assertEquals("登陆成功", clickForToast(login, R.id.btn_login));
		return login;
	}

	@Test
	public void registerAsksTheCheckCodeThenRegistersWithItAndTheLoginIsKeptAcrossARestart() throws Exception {
		// A fresh start is expected to open NewNavigationActivity; the relaunch at the end goes to
		// MainActivity instead.
		LoadingDataActivity first = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
		assertEquals(NewNavigationActivity.class.getName(), started(first).getComponent().getClassName());
		Register_Activity register = Robolectric.buildActivity(Register_Activity.class).setup().get();
		// A five-digit number and then an eleven-digit one are each sent for a check code, and
		// each expects a different toast.
		type(register, R.id.edit_register_phone, "12345");
		assertEquals("\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef", clickForToast(register, R.id.btn_register_checking));
		type(register, R.id.edit_register_phone, "13912345678");
		assertEquals("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536",
				clickForToast(register, R.id.btn_register_checking));
		type(register, R.id.edit_registe_password, "secret1");
		type(register, R.id.edit_registe_checkCode, "000000");
		assertEquals("\u60a8\u7684\u9a8c\u8bc1\u7801\u4e0e\u624b\u673a\u53f7\u4e0d\u5339\u914d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
				clickForToast(register, R.id.btn_register));
		// server.sentCode returns the code the KtvServer issued for this number, after 000000 drew
		// its own toast.
		type(register, R.id.edit_registe_checkCode, server.sentCode("13912345678"));
		// With offline/ appended, the registration request fails. Restoring BASE_URL lets the same
		// click succeed, which finishes the screen.
		ConstData.BASE_URL = server.baseUrl() + "offline/";
		assertEquals("\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u65ad\u5f00...",
				clickForToast(register, R.id.btn_register));
		ConstData.BASE_URL = server.baseUrl();
		assertEquals("\u606d\u559c\uff0c\u6ce8\u518c\u6210\u529f", clickForToast(register, R.id.btn_register));
		assertTrue(register.isFinishing());

		Login_Activity login = logIn("13912345678", "secret1", true);
		// A successful login is expected to set result code 200 and USER_NAME.
		assertEquals(200, shadowOf(login).getResultCode());
		assertEquals("13912345678", ConstData.USER_NAME);

		// With USER_NAME and DATABASE_ID cleared before the relaunch, a restored USER_NAME must
		// come from state the app kept outside ConstData.
		ConstData.USER_NAME = "";
		ConstData.DATABASE_ID = 0;
		LoadingDataActivity later = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), started(later).getComponent().getClassName());
		assertEquals("13912345678", ConstData.USER_NAME);
	}

	@Test
	public void loginChecksInOrderRefusesAWrongPasswordAndKeepsTheAutoLoginBox() throws Exception {
		// Each click below fixes the problem the previous toast reported, which pins the order of
		// the checks. The order is: empty account, empty password, a seven-digit account, a
		// five-character password, then a wrong password judged by the server.
		registerAndLogIn("login-device", "13712345678", "secret1");
		ConstData.USER_NAME = "";
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		assertEquals("请输入手机号或邮箱", clickForToast(login, R.id.btn_login));
		type(login, R.id.edit_login_phontOrEmail, "13712345678");
		assertEquals("请输入密码", clickForToast(login, R.id.btn_login));
		type(login, R.id.edit_login_phontOrEmail, "1371234");
		type(login, R.id.edit_login_pwd, "secret1");
		assertEquals("手机或邮箱格式错误", clickForToast(login, R.id.btn_login));
		type(login, R.id.edit_login_phontOrEmail, "13712345678");
		type(login, R.id.edit_login_pwd, "short");
		assertEquals("密码少于6位", clickForToast(login, R.id.btn_login));
		type(login, R.id.edit_login_pwd, "secret2");
		assertEquals("密码错误", clickForToast(login, R.id.btn_login));
		// A refused password must leave USER_NAME empty.
		assertEquals("", ConstData.USER_NAME);
		// The trailing ? turns whatever path the app appends into a query string on help/, so the
		// request reaches the server but gets a reply the login does not accept.
		ConstData.BASE_URL = server.baseUrl() + "help/?";
		assertEquals("连接失败，请检查网络是否断开...", clickForToast(login, R.id.btn_login));

		((CheckBox) login.findViewById(R.id.login_auto_checkbox)).setChecked(true);
		// Ticking the box alone, without logging in, must store autoLogin in the default
		// preferences, and a new Login_Activity reads it back.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("autoLogin", false));
		Login_Activity again = Robolectric.buildActivity(Login_Activity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.login_auto_checkbox)).isChecked());
	}

	@Test
	public void accountScreenLogsInAndOutAndBindsAndUnbindsWeibo() throws Exception {
		// The controller is kept so the activity can be paused and resumed later.
		ActivityController<AccountMgrActivity> controller = Robolectric.buildActivity(AccountMgrActivity.class).setup();
		AccountMgrActivity account = controller.get();
		assertEquals("会员登录", text(account, R.id.setting_login_text));
		account.findViewById(R.id.login_layout).performClick();
		ShadowActivity.IntentForResult login = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(Login_Activity.class.getName(), login.intent.getComponent().getClassName());

		ConstData.USER_NAME = "13812345678";
		// USER_NAME changes without the screen knowing, and the pause-resume cycle is expected to
		// make the label show it.
		controller.pause().resume();
		assertEquals("13812345678     注销或切换登录", text(account, R.id.setting_login_text));
		account.findViewById(R.id.login_layout).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item)).performItemClick(null, 0, 0);
		// Picking item 0 of the dialog's list is expected to log out, clearing both the label and
		// USER_NAME.
		assertEquals("会员登录", text(account, R.id.setting_login_text));
		assertEquals("", ConstData.USER_NAME);

		account.findViewById(R.id.bind_sinaWeibo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the binding posted before the label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已绑定", text(account, R.id.txt_ifBind));
		String token = app.getSharedPreferences("AuthoSharePreference", Context.MODE_PRIVATE).getString("token", "");
		assertFalse(token.isEmpty());
		assertEquals(PlayWeiboActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

		account.findViewById(R.id.bind_sinaWeibo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("未绑定", text(account, R.id.txt_ifBind));
		// Because the default is x, an empty result means the token key is still stored but holds
		// an empty string.
		assertEquals("", app.getSharedPreferences("AuthoSharePreference", Context.MODE_PRIVATE).getString("token", "x"));
	}

	@Test
	public void changePasswordRefusesShortAndWrongOldAndChangesWithTheRightOne() throws Exception {
		registerAndLogIn("change-device", "13612345678", "secret1");
		ChangePwd_Activity change = Robolectric.buildActivity(ChangePwd_Activity.class).setup().get();
		((CheckBox) change.findViewById(R.id.change_pwd_checkbox)).setChecked(true);
		// Only the input class is compared; TYPE_MASK_CLASS drops the variation bits.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) change.findViewById(R.id.edit_changepwd_new)).getInputType()
				& InputType.TYPE_MASK_CLASS);
		// Five characters are refused, secret9 reaches the server as a wrong old password, and
		// secret1 then succeeds and finishes the screen.
		type(change, R.id.edit_changepwd_old, "12345");
		assertEquals("原密码格式不对", clickForToast(change, R.id.btn_changepwd));
		type(change, R.id.edit_changepwd_old, "secret9");
		type(change, R.id.edit_changepwd_new, "secret2");
		assertEquals("原密码错误", clickForToast(change, R.id.btn_changepwd));
		type(change, R.id.edit_changepwd_old, "secret1");
		assertEquals("操作成功", clickForToast(change, R.id.btn_changepwd));
		assertTrue(change.isFinishing());

		// Logging in with secret2 shows the server now holds the new password.
		ConstData.USER_NAME = "";
		logIn("13612345678", "secret2", false);
	}

	@Test
	public void findPasswordRefusesABadNumberAndAnswersKnownAndUnknownAccounts() throws Exception {
		registerAndLogIn("find-device", "13512345678", "secret1");
		ForgetPwd_Activity find = Robolectric.buildActivity(ForgetPwd_Activity.class).setup().get();
		// A seven-digit number is refused, the registered number is answered, and a number
		// differing only in its last digit is unknown to the server.
		type(find, R.id.edit_forgetpwd_account, "1351234");
		assertEquals("手机号格式错误", clickForToast(find, R.id.btn_forgetpwd_findPwd));
		type(find, R.id.edit_forgetpwd_account, "13512345678");
		assertEquals("密码已发送到该手机号码，请注意查收", clickForToast(find, R.id.btn_forgetpwd_findPwd));
		type(find, R.id.edit_forgetpwd_account, "13512345679");
		assertEquals("操作失败", clickForToast(find, R.id.btn_forgetpwd_findPwd));
	}
}
