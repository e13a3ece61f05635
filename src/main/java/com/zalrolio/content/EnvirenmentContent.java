/*
 * Builds one photo page on top of ScrollContent; the superclass constructor has already inflated
 * the layout, so the image view can be looked up right after super.
 */
package com.zalrolio.content;

import android.app.Activity;
import android.widget.ImageView;

import com.zalrolio.R;
import com.zalrolio.layout.ScrollContent;
import com.zalrolio.util.LoadImageUtil;

/** One photo page of a shop: the photo at the path, or the default image for a null path. */
public class EnvirenmentContent extends ScrollContent {

	public EnvirenmentContent(Activity activity, int layoutId, String path) {
		super(activity, layoutId);
		ImageView img = (ImageView) findViewById(R.id.envirenment_img);
		if (path == null) {
			img.setImageResource(R.drawable.preordain_list_default_no_img);
		} else {
			// Returns at once; the bitmap arrives later on the UI thread.
			LoadImageUtil.loadImage(img, path);
		}
	}
}
