/*
 * Covers the settings screen and the screens it opens. The first test flips auto login, switches
 * the server line and back, and clears an image cache under external storage. It then clicks each
 * row and matches the started activity by index. The other tests check the about dialog against
 * the test server, feedback validation, the paged message lists and the web pages. Helpers come
 * from AccountTest, HomeTest and VipTest, while AppTest supplies the server, the app and the
 * waiting helpers.
 */
package com.zalrolio.activity;

import static com.zalrolio.activity.AccountTest.clickForToast;
import static com.zalrolio.activity.AccountTest.text;
import static com.zalrolio.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrolio.AppTest;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

public class SettingsTest extends AppTest {

	@Test
	public void settingsKeepAutoLoginFlipTheLineClearTheCacheAndOpenTheirScreens() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// One click must both tick the checkbox and store true under "autoLogin" in the default
		// preferences. The getBoolean default of false makes a missing key fail the check.
		settings.findViewById(R.id.autologin_layout).performClick();
		assertTrue(((CheckBox) settings.findViewById(R.id.setting_checkbox)).isChecked());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("autoLogin", false));

		assertEquals(settings.getString(R.string.current_dx_ip), text(settings, R.id.settting_current_ip));
		// Each click toggles the shown line between the two string resources. The second click
		// returns to the first, leaving the setting as it started.
		settings.findViewById(R.id.change_layout).performClick();
		assertEquals(settings.getString(R.string.current_wt_ip), text(settings, R.id.settting_current_ip));
		settings.findViewById(R.id.change_layout).performClick();

		// A file is put in the image cache directory so that the clear can be proven by an empty
		// listing. mkdirs makes sure the folder exists on fresh storage.
		File cache = new File(Environment.getExternalStorageDirectory(), ConstData.SAVE_IMG_PATH);
		cache.mkdirs();
		assertTrue(new File(cache, "img-photo1.png").createNewFile());
		settings.findViewById(R.id.clear_layout).performClick();
		// In the clear dialog the negativeButton is the one that deletes, as the empty listing
		// shows. The looper is idled so whatever the click posts has run before the check.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, cache.listFiles().length);

		// rows and screens are parallel arrays: the row at index i must start the activity at
		// index i. A new row needs its class added at the same position.
		int[] rows = { R.id.about_layout, R.id.feedback_layout, R.id.invite_layout, R.id.message_layout, R.id.help_layout,
				R.id.new_nav_layout };
		Class<?>[] screens = { AboutActivity.class, Opinion_Activity.class, Invite_Activity.class, MessageActivity.class,
				HelpActivity.class, NewNavigationActivity.class };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			Intent next = shadowOf(settings).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// Opened with "setting" set to "true", the guide's start button only finishes the screen
		// and starts nothing else.
		NewNavigationActivity guide = open(new Intent(app, NewNavigationActivity.class).putExtra("setting", "true"));
		guide.findViewById(R.id.startBtn).performClick();
		assertTrue(guide.isFinishing());
		assertEquals(null, shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void aboutShowsTheServersContactOnThreeLines() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.about_text), text(about, R.id.txt_aboutus_jieshao));
		about.findViewById(R.id.btn_contactUs).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		// The contact text is split on newlines and must give exactly three lines: phone, mail,
		// then QQ.
		String[] lines = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().split("\n");
		assertEquals(3, lines.length);
		assertTrue(lines[0].startsWith("电话：023-88886666"));
		assertTrue(lines[1].startsWith("邮箱：service@example.com"));
		assertEquals("QQ：800012345", lines[2]);

		// Reset clears the last dialog, so a dialog that would arrive after finish() is
		// detectable. With the activity finishing, none may appear once the posted work has run.
		ShadowDialog.reset();
		about.findViewById(R.id.btn_contactUs).performClick();
		about.finish();
		runWhatThreadsPost();
		assertNull(ShadowDialog.getLatestDialog());

		AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Pointing BASE_URL at the help page makes the contact request get a reply that is not
		// contact data. The screen must toast the read error and show no dialog.
		ConstData.BASE_URL = server.baseUrl() + "help/?";
		assertEquals(again.getString(R.string.read_internet_data_error), clickForToast(again, R.id.btn_contactUs));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void feedbackRefusesEmptyTextAndBadContactAndSendsAValidOne() throws Exception {
		Opinion_Activity feedback = Robolectric.buildActivity(Opinion_Activity.class).setup().get();
		// Checks run in this order: empty text is refused first, then a contact that is neither a
		// mail nor a phone. A valid mail sends and finishes the screen.
		assertEquals("请输入您宝贵意见", clickForToast(feedback, R.id.btn_opinionSumbit));
		type(feedback, R.id.edit_opinionText, "希望多些南岸区的KTV");
		type(feedback, R.id.edit_opinionPhoneOrEmail, "abc");
		assertEquals("请输入正确的邮箱或手机号码！", clickForToast(feedback, R.id.btn_opinionSumbit));
		type(feedback, R.id.edit_opinionPhoneOrEmail, "me@example.com");
		assertEquals("发表成功，谢谢您的建议", clickForToast(feedback, R.id.btn_opinionSumbit));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void messagesLoadBothListsInPagesRefreshAndSwitch() throws Exception {
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView system = (ListView) messages.findViewById(R.id.message_system_listview);
		ListView shops = (ListView) messages.findViewById(R.id.message_shop_listview);
		// Both lists start with ten rows. One footer click adds a page: two more system rows (12)
		// and one more shop row (11). A pull-down then reloads the system list back to its first
		// ten.
		HomeTest.waitForRows(system, 10);
		HomeTest.waitForRows(shops, 10);
		assertTrue(HomeTest.rowText(system, 1, R.id.sys_msg_content).startsWith("系统消息1："));
		assertEquals("欢乐迪沙坪坝一店", HomeTest.rowText(shops, 1, R.id.shop_msg_name));
		HomeTest.footer(system).performClick();
		HomeTest.waitForRows(system, 12);
		HomeTest.footer(shops).performClick();
		HomeTest.waitForRows(shops, 11);
		VipTest.pullDown(system);
		HomeTest.waitForRows(system, 10);

		// The tabs only switch visibility: the shop tab hides the system list, and the system tab
		// shows it and hides the shop list again.
		messages.findViewById(R.id.message_shop_btn).performClick();
		assertEquals(View.GONE, system.getVisibility());
		assertEquals(View.VISIBLE, shops.getVisibility());
		messages.findViewById(R.id.message_system_btn).performClick();
		assertEquals(View.VISIBLE, system.getVisibility());
		assertFalse(shops.isShown());
	}

	@Test
	public void helpAndActivityPagesLoadFromTheServer() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The help page URL is BASE_URL plus "help/"; ask checks that the server's page at that
		// path carries the help title.
		assertEquals(ConstData.BASE_URL + "help/",
				shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
		assertTrue(ask("help/").contains("使用帮助"));
		// OursActivity loads its "url" extra relative to BASE_URL.
		OursActivity page = open(new Intent(app, OursActivity.class).putExtra("url", "activity/1.html"));
		assertEquals(ConstData.BASE_URL + "activity/1.html",
				shadowOf((WebView) page.findViewById(R.id.ours_activity_webview)).getLastLoadedUrl());
	}
}
