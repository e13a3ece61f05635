/*
 * Drives the footer state of a paged ListView in a fixed order: init once, then currentPage when a
 * request starts and nextPage when its rows arrive, with clearForRefresh posted ahead of the rows
 * on a refresh. The tag flag is the only guard callers check before asking for another page, so it
 * stays false from the start of a request until a full page arrives.
 */
package com.zalrolio.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrolio.R;

import java.util.List;

/**
 * The "more" footer of a paged list. While a page loads it shows the loading tip; after a full
 * page it offers more (tag true), after a shorter one it says that all is shown.
 */
public class MPageUtil {
	/** The footer; callers load the next page when it is clicked while tag is true. */
	public LinearLayout layout;
	/** true while a further page may be asked for. */
	public boolean tag = false;

	private final Context context;
	private final BaseAdapter adapter;
	private final ListView listView;
	/**
	 * Rows in a full page; a fetch that returns fewer means the end has been reached.
	 */
	private final int pageSize;
	private ProgressBar progressBar;
	private TextView textView;
	private String moreTip = "查看更多";
	private String endTip = "已显示全部";

	public MPageUtil(Context context, BaseAdapter adapter, ListView listView, int pageSize) {
		this.context = context;
		this.adapter = adapter;
		this.listView = listView;
		this.pageSize = pageSize;
	}

	/**
	 * Adds the footer, showing that the first page loads, and sets the adapter on the list. Null
	 * tips and a 0 text colour keep the defaults.
	 */
	public void init(String moreTip, String endTip, int background, int textColor) {
		if (moreTip != null) {
			this.moreTip = moreTip;
		}
		if (endTip != null) {
			this.endTip = endTip;
		}
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.m_util_pagefooter, null);
		// background is a resource id; 0 clears the background.
		layout.setBackgroundResource(background);
		progressBar = (ProgressBar) layout.findViewById(R.id.pagefooter_progressbar);
		textView = (TextView) layout.findViewById(R.id.pagefooter_texeview);
		textView.setTextColor(textColor == 0 ? Color.BLACK : textColor);
		// Added before setAdapter, since older Android versions do not show a footer added after
		// the adapter; not selectable, so callers handle its clicks themselves.
		listView.addFooterView(layout, null, false);
		listView.setAdapter(adapter);
		currentPage(null);
	}

	/** Shows that a page loads; no further page may be asked meanwhile. */
	public void currentPage(String tip) {
		tag = false;
		progressBar.setVisibility(View.VISIBLE);
		textView.setText(tip == null ? "正在加载..." : tip);
	}

	/** After a page of fetched rows arrived: more when the page was full, else all is shown. */
	public void nextPage(List<?> list, int fetched, String tip) {
		progressBar.setVisibility(View.GONE);
		// E.g. with pageSize 10, 10 rows fetched offers more and 7 rows ends the list; a last page
		// of exactly 10 still offers more, and the next request then fetches 0.
		tag = fetched >= pageSize;
		if (tip != null) {
			textView.setText(tip);
		} else if (tag) {
			textView.setText(moreTip);
		} else {
			// list is the whole list shown, so an empty last page after earlier pages still shows
			// endTip; only a list with no rows at all shows the no-data text.
			textView.setText(list == null || list.isEmpty() ? "暂无数据" : endTip);
		}
	}

	/**
	 * From a refresh's thread, once its first page is fetched: the rows shown are cleared on the
	 * main thread, ahead of the message that adds that page. A failed fetch (null) keeps them.
	 */
	public void clearForRefresh(Handler handler, final List<?> shown, final List<?> fetched) {
		// Posted so the clear runs on the main thread, where the adapter reads the list; the
		// handler's queue is ordered, so it runs before any message the caller sends afterwards.
		handler.post(new Runnable() {
			public void run() {
				if (shown != null && fetched != null) {
					shown.clear();
				}
				// The adapter is told to refresh even when nothing was cleared.
				adapter.notifyDataSetChanged();
			}
		});
	}
}
