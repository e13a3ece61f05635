/*
 * Stand-in for the Sina Weibo SDK (a sign-in and sharing service that cannot be had here; it keeps
 * no real account): authorization asks the user to allow or cancel and grants a made-up token; sharing checks the token and the 140-character limit and answers the activity.
 */
package com.weibo.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class Weibo {
	private static final int MAX_LENGTH = 140;
	private static Weibo instance;
	private String appKey;
	private String redirectUrl;
	private AccessToken accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void setupConsumerConfig(String key, String secret) {
		appKey = key;
	}

	public void setRedirectUrl(String url) {
		redirectUrl = url;
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void authorize(Activity activity, final WeiboDialogListener listener) {
		new AlertDialog.Builder(activity).setTitle("新浪微博授权")
				.setMessage("允许 " + appKey + " 使用您的微博帐号？")
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Bundle values = new Bundle();
						values.putString("access_token", UUID.randomUUID().toString());
						values.putString("expires_in", "86400");
						listener.onComplete(values);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).show();
	}

	public String share2weibo(Activity activity, String token, String secret, String content, String picPath)
			throws IOException, WeiboException {
		WeiboException error = null;
		if (token == null || token.length() == 0) {
			error = new WeiboException("no access token");
		} else if (content == null || content.length() == 0 || content.length() > MAX_LENGTH) {
			error = new WeiboException("text must have 1 to " + MAX_LENGTH + " characters");
		}
		String response = error == null ? "{\"text\":\"" + content.replace("\"", "\\\"") + "\"}" : null;
		Log.i("Weibo", "share to " + redirectUrl + ": " + (error == null ? response : error.getMessage()));
		if (activity instanceof AsyncWeiboRunner.RequestListener) {
			AsyncWeiboRunner.RequestListener listener = (AsyncWeiboRunner.RequestListener) activity;
			if (error == null) {
				listener.onComplete(response);
			} else {
				listener.onError(error);
			}
		}
		return response;
	}
}
