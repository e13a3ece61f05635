/*
 * Tests the invite screen on the plain Robolectric runner. With an empty field, the message button
 * sends the default invite text by SMS. Text that has been typed is trimmed and sent by mail
 * through a chooser.
 */
package com.zalrolio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zalrolio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

	@Test
	public void emptyFieldSendsDefaultSmsAndTypedTextGoesByMail() {
		Invite_Activity activity = Robolectric.setupActivity(Invite_Activity.class);

		activity.findViewById(R.id.btn_message).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		// The SMS intent is matched by its MIME type, and the body defaults to the invite_text
		// string.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(activity.getString(R.string.invite_text), sms.getStringExtra("sms_body"));

		((EditText) activity.findViewById(R.id.edit_inviteWord)).setText("  今晚唱歌  ");
		activity.findViewById(R.id.btn_email).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the real send intent in EXTRA_INTENT, so that inner intent is the one
		// checked.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals("今晚唱歌", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
