/*
 * Adapts ScrollLayout's page-change callback to OnPictureChangeListener, so callers get only the
 * new page index.
 */
package com.zalrolio.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalrolio.layout.ScrollLayout;
import com.zalrolio.listener.LayoutChangeListener;

/** Pictures side by side, one a page, swiped like a ScrollLayout. */
public class PictureScrollLayout extends ScrollLayout {

	public PictureScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnPictureChangeListener(final OnPictureChangeListener listener) {
		addChangeListener(new LayoutChangeListener() {
			@Override
			public void doChange(int lastIndex, int currentIndex) {
				// lastIndex is dropped, so listeners learn where the layout ended up but not where
				// it came from.
				listener.OnViewChange(currentIndex);
			}
		});
	}
}
