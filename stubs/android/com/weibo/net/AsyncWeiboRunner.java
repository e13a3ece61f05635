/*
 * Stand-in for the Sina Weibo SDK (a sign-in and sharing service that cannot be had here; it keeps
 * no real account): the runner of requests; an activity that wants answers implements its listener.
 */
package com.weibo.net;

import java.io.IOException;

public class AsyncWeiboRunner {
	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}
}
