/*
 * Tests HttpUtil's retrying GET and POST against local endpoints. A port closed right after being
 * reserved gives null. An in-process HttpServer fails the first call with 500 and answers 200
 * afterwards; against it, a POST is retried, sends its form URL-encoded in UTF-8 and returns the
 * body.
 */
package com.zalrolio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtilTest {

	@Test
	public void deadPortGivesNullAfterItsTries() throws IOException {
		// Binding port 0 picks a free port; closing it leaves nothing listening, so both tries
		// fail to connect.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		assertNull(HttpUtil.queryStringForGet("http://127.0.0.1:" + port + "/x", 2));
	}

	@Test
	public void retriesUntilA200AndPostsTheFormInUtf8() throws IOException {
		final AtomicInteger calls = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
				byte[] answer = ("收到" + body).getBytes("UTF-8");
				// calls counts the requests: the first gets 500 and later ones 200, so with two
				// tries the POST succeeds on the second.
				ex.sendResponseHeaders(calls.incrementAndGet() == 1 ? 500 : 200, answer.length);
				ex.getResponseBody().write(answer);
				ex.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("account", "张三"));
			assertEquals("收到account=%E5%BC%A0%E4%B8%89", HttpUtil.queryStringForPost(base, params, 2));
			assertEquals(2, calls.get());
			// With the counter reset, the next request is again the first and gets 500; with one
			// try the GET returns null.
			calls.set(0);
			assertNull(HttpUtil.queryStringForGet(base, 1));
		} finally {
			server.stop(0);
		}
	}
}
