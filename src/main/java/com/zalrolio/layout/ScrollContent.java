/*
 * Base for a page of ScrollLayout: the constructor inflates the layout once, keeps it for getView,
 * and lets subclasses look up children and start activities through the owning Activity.
 */
package com.zalrolio.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

/** One page of a ScrollLayout, built from a layout, with the activity it belongs to. */
public class ScrollContent {
	protected Activity activity;
	protected Context context;
	protected LayoutInflater inflater;
	private final View view;

	public ScrollContent(Activity activity, int layoutId) {
		this.activity = activity;
		this.context = activity;
		this.inflater = LayoutInflater.from(activity);
		// Inflated with no parent, so the view can be added to a ScrollLayout later.
		this.view = inflater.inflate(layoutId, null);
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public View getView() {
		return view;
	}

	/** Starts the activity from the UI thread, whichever thread asks. */
	public void startActivity(final Intent intent) {
		// runOnUiThread runs the block at once when already on the UI thread; otherwise it is
		// queued.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
	}
}
