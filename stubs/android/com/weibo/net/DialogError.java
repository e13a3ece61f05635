/*
 * Stand-in for the Sina Weibo SDK (a sign-in and sharing service that cannot be had here; it keeps
 * no real account): a failure of the authorization dialog.
 */
package com.weibo.net;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
