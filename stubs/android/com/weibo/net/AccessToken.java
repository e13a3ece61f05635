/*
 * Stand-in for the Sina Weibo SDK (a sign-in and sharing service that cannot be had here; it keeps
 * no real account): a granted token with its secret and expiry.
 */
package com.weibo.net;

public class AccessToken {
	private final String token;
	private final String secret;
	private String expiresIn;

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}
}
