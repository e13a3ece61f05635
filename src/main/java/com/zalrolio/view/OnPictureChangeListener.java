/*
 * Callback that receives the index of the page newly shown.
 */
package com.zalrolio.view;

/** Told the page a PictureScrollLayout moved to. */
public interface OnPictureChangeListener {
	void OnViewChange(int view);
}
