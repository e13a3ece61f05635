/*
 * Walks the app from its launcher screen as far as the start buttons lead: it waits for each
 * screen to start the next, opens that Intent, prints it, and clicks startBtn if the screen has
 * one. Because it does not extend AppTest, nothing resets ConstData, and a server is started only
 * if the probe finds none reachable.
 */
package com.zalrolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrolio.activity.LoadingDataActivity;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.server.KtvServer;
import com.zalrolio.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The start: does the host's part (permissions, device id, storage, a position in 重庆), uses the
 * server at ConstData.BASE_URL or starts the backend stand-in in-process, launches the launcher
 * screen and follows it (first launch: the guide, then its start button) to the home screen,
 * printing each screen it reaches.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppTest.prepareDevice(app);
		AppTest.locate(app, 29.563, 106.551);
		KtvServer server = null;
		// A null reply from help/ counts as no server at BASE_URL. Only then is a KtvServer
		// started here, and the finally block stops only that one.
		if (HttpUtil.queryStringForGet(ConstData.BASE_URL + "help/", 1) == null) {
			server = new KtvServer(0);
			ConstData.BASE_URL = server.baseUrl();
		}
		System.out.println("server: " + ConstData.BASE_URL);
		try {
			Activity screen = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
			while (true) {
				// If a screen never starts another, waitUntil inside started fails after about ten
				// seconds.
				Intent next = AppTest.started(screen);
				screen = AppTest.open(next);
				print(screen);
				android.view.View start = screen.findViewById(R.id.startBtn);
				if (start == null) {
					break;
				}
				start.performClick();
			}
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	private static void print(Activity screen) throws Exception {
		System.out.println("== " + screen.getClass().getSimpleName());
		TextView title = (TextView) screen.findViewById(R.id.header_top_title);
		if (title != null) {
			System.out.println("title: " + title.getText());
		}
		final ListView list = (ListView) screen.findViewById(R.id.latest_preferential_listview);
		if (list != null) {
			// Rows arrive asynchronously, so printing waits until the adapter wrapped inside the
			// HeaderViewListAdapter holds at least one.
			AppTest.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0;
				}
			});
			for (int i = 0; i < ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount(); i++) {
				// Each row view is built fresh with a null convertView, only to read its name and
				// price text.
				android.view.View row = list.getAdapter().getView(i, null, list);
				System.out.println(" - " + ((TextView) row.findViewById(R.id.main_list_item_product_name)).getText()
						+ "  " + ((TextView) row.findViewById(R.id.main_list_item_nowPrice)).getText());
			}
		}
	}
}
