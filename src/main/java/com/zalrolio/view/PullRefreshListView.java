/*
 * Drives a pull-to-refresh header from touch events. onTouchEvent turns the finger's vertical
 * travel into a pull distance, and setState matches the header's arrow, spinner, tip text and top
 * padding to it. A release past the threshold calls the OnRefreshListener. The state then stays
 * REFRESHING, and further pulls are ignored, until the caller invokes onRefreshComplete.
 */
package com.zalrolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrolio.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list with a hidden header at position 0 (so rows start at 1): pulled down past the header's
 * height at the top and released, it refreshes once, until onRefreshComplete.
 */
public class PullRefreshListView extends ListView {
	private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
	/** The header moves a third of the finger's way. */
	private static final int RATIO = 3;

	private final LinearLayout header;
	private final ImageView arrow;
	private final ProgressBar progressBar;
	private final TextView tips;
	private final TextView lastUpdated;
	/**
	 * Measured with UNSPECIFIED specs in the constructor, so it is known before any layout pass;
	 * it is both the offset that hides the header and the release threshold.
	 */
	private final int headHeight;
	private OnRefreshListener refreshListener;
	private int state = DONE;
	private boolean recording;
	private float startY;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pulltorefresh_head_layout, null);
		arrow = (ImageView) header.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) header.findViewById(R.id.head_progressBar);
		tips = (TextView) header.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = header.getMeasuredHeight();
		// Passing false keeps the header row from being selectable.
		addHeaderView(header, null, false);
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		lastUpdated.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture counts as a pull only if it begins with the header position in view;
			// otherwise recording waits for the list to reach the top.
			recording = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				// Resetting startY here measures the pull from where the list hit the top, not
				// from the original touch-down.
				startY = ev.getY();
			}
			if (recording && state != REFRESHING) {
				// With headHeight 60, a 90px drag gives pull 30, PULL_TO_REFRESH and padding -30,
				// so half the header shows; a 210px drag gives pull 70, RELEASE_TO_REFRESH and
				// padding 10.
				int pull = (int) ((ev.getY() - startY) / RATIO);
				if (pull > 0) {
					setState(pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					header.setPadding(0, pull - headHeight, 0, 0);
				} else {
					// Dragging back to or above the start point collapses the header again.
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			break;
		}
		// The event is always handed on to ListView, so normal scrolling still works alongside the
		// pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case PULL_TO_REFRESH:
			tips.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			tips.setText("松开刷新");
			break;
		case REFRESHING:
			tips.setText("正在刷新...");
			// Zero padding pins the whole header in view while refreshing; the default case hides
			// it by shifting it up by its own height.
			header.setPadding(0, 0, 0, 0);
			break;
		default:
			tips.setText("下拉刷新");
			header.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
