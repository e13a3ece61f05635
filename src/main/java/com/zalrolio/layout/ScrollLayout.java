/*
 * Custom ViewGroup that lays its children in one row and shows them by moving its own scroll x, so
 * paging is scrollTo plus a Scroller animation rather than moving children. onInterceptTouchEvent
 * decides when a horizontal drag takes the gesture from the children, onTouchEvent follows the
 * finger and picks the target page on release, and snapToScreen starts the slide that
 * computeScroll then advances frame by frame. Page offsets come from offsetOf, which sums page
 * widths, so the narrower menu page in main mode shifts every later offset.
 */
package com.zalrolio.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.zalrolio.listener.LayoutChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages side by side, one in sight at a time: a drag moves them, and on release a fling goes to
 * the next or previous page while a slow drag settles on the nearest. In main mode the first page
 * (the menu) is narrower, so the edge of the page beside it stays in sight.
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Pixels per second, as computed with units of 1000 in onTouchEvent; a faster release turns
	 * the page instead of settling on the nearest.
	 */
	private static final int SNAP_VELOCITY = 600;
	private final Scroller scroller;
	private final int touchSlop;
	private final List<LayoutChangeListener> listeners = new ArrayList<LayoutChangeListener>();
	private VelocityTracker velocityTracker;
	/**
	 * Page the layout is on or sliding to; changeTo sets it when a slide starts, not when it ends.
	 */
	private int curScreen;
	private boolean ismain;
	/**
	 * Set by onInterceptTouchEvent; while true, the gesture goes to this layout instead of the
	 * children.
	 */
	private boolean dragging;
	/**
	 * Where the gesture started, for the slop test.
	 */
	private float downX;
	/**
	 * Last x handled, so each move scrolls only by the difference.
	 */
	private float lastX;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setIsmain(boolean ismain) {
		this.ismain = ismain;
		requestLayout();
	}

	public void addChangeListener(LayoutChangeListener listener) {
		listeners.add(listener);
	}

	public int getCurScreen() {
		return curScreen;
	}

	/** Shows the page at once. */
	public void setToScreen(int screen) {
		screen = clamp(screen);
		// Stops any slide in progress, or computeScroll would pull the view back toward the old
		// target.
		scroller.forceFinished(true);
		scrollTo(offsetOf(screen), 0);
		changeTo(screen);
	}

	/** Slides to the page. */
	public void snapToScreen(int screen) {
		screen = clamp(screen);
		int dx = offsetOf(screen) - getScrollX();
		// Duration grows with distance and is capped: a 1080 px slide gets min(600, 1180) = 600
		// ms, a 50 px one 150 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 100));
		invalidate();
		// Listeners hear of the new page at the start of the slide, before the animation ends.
		changeTo(screen);
	}

	private void changeTo(int screen) {
		int last = curScreen;
		curScreen = screen;
		if (last != screen) {
			// Iterates over a copy, so a listener may add listeners during its callback without a
			// ConcurrentModificationException.
			for (LayoutChangeListener listener : new ArrayList<LayoutChangeListener>(listeners)) {
				listener.doChange(last, screen);
			}
		}
	}

	private int clamp(int screen) {
		// With no children this gives max(0, -1) = 0.
		return Math.max(0, Math.min(screen, getChildCount() - 1));
	}

	private int pageWidth(int index, int width) {
		// E.g. width 1080 makes the menu page 864 px; every other page is full width.
		return ismain && index == 0 ? width * 4 / 5 : width;
	}

	private int offsetOf(int screen) {
		// Sums the widths of the pages before this one: in main mode at width 1080, page 1 starts
		// at 864 and page 2 at 1944.
		int x = 0;
		for (int i = 0; i < screen; i++) {
			x += pageWidth(i, getWidth());
		}
		return x;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// Every child gets the layout's full height exactly.
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(pageWidth(i, width), MeasureSpec.EXACTLY), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Re-aligns the scroll after a size change, such as setIsmain or rotation, but not during
		// a slide, so the animation is not cut short.
		if (changed && scroller.isFinished()) {
			scrollTo(offsetOf(curScreen), 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Asks for another frame until the Scroller reports it has finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch landing during a slide takes the gesture at once, so the finger catches the
			// page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal travel past the slop starts a drag; vertical moves stay with the
			// children, such as lists.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				// Resetting lastX here makes the drag start from the point of interception instead
				// of jumping by the slop distance.
				lastX = ev.getX();
			}
			break;
		default:
			// UP and CANCEL end any drag.
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Obtained on the first event of a gesture and recycled at up or cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a slide so the page stays under the finger.
			scroller.forceFinished(true);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left lowers x, which raises the scroll and brings later pages in.
			int x = getScrollX() + (int) (lastX - ev.getX());
			lastX = ev.getX();
			// Kept between the first page's offset, 0, and the last page's.
			scrollTo(Math.max(0, Math.min(x, offsetOf(getChildCount() - 1))), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, so the previous page; e.g. 900 px/s
			// from page 2 goes to page 1, and 300 px/s settles on the nearest page.
			if (velocity > SNAP_VELOCITY && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (velocity < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
				snapToScreen(curScreen + 1);
			} else {
				snapToScreen(nearestScreen());
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	private int nearestScreen() {
		int best = 0;
		for (int i = 1; i < getChildCount(); i++) {
			// The strict less-than keeps the lower page on a tie.
			if (Math.abs(offsetOf(i) - getScrollX()) < Math.abs(offsetOf(best) - getScrollX())) {
				best = i;
			}
		}
		return best;
	}
}
