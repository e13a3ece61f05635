/*
 * Callback that ScrollLayout calls with the old and new page index, only when they differ.
 */
package com.zalrolio.listener;

/** Told when a ScrollLayout moves from one page to another. */
public interface LayoutChangeListener {
	void doChange(int lastIndex, int currentIndex);
}
