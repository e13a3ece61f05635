/*
 * Stand-in for the Sina Weibo SDK (a sign-in and sharing service that cannot be had here; it keeps
 * no real account): holds the chosen authorization header form.
 */
package com.weibo.net;

public class Utility {
	private static Oauth2AccessTokenHeader authorization;

	public static void setAuthorization(Oauth2AccessTokenHeader header) {
		authorization = header;
	}
}
