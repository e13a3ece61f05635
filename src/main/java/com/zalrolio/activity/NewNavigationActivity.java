/*
 * Shows a set of swipeable intro pages with one indicator dot per page; the current page's dot is
 * disabled and all the others are enabled. PictureScrollLayout reports page changes through
 * OnViewChange, which moves the disabled state from the old dot to the new one. The start button
 * just closes the screen when it was opened with extras. Otherwise it launches MainActivity with
 * isFirst set and closes itself with a zoom transition.
 */
package com.zalrolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.view.OnPictureChangeListener;
import com.zalrolio.view.PictureScrollLayout;

/**
 * 新手导航页面
 */
public class NewNavigationActivity extends BaseActivity implements OnPictureChangeListener, View.OnClickListener {

	private Button startBtn;
	private PictureScrollLayout mScrollLayout;
	/**
	 * One dot per page, taken from point_layout's children in order. point_layout needs at least
	 * as many ImageView children as the scroll layout has pages, and there must be at least one
	 * page.
	 */
	private ImageView[] imgs;
	private int count;
	private int currentItem;
	private LinearLayout pointLLayout;
	private Activity c;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_navigation_layout);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
	}

	/**
	 * 初始化布局元素
	 */
	private void initView() {
		
		c = this;
		
		startBtn = (Button) findViewById(R.id.startBtn);
		startBtn.setOnClickListener(this);
		
		mScrollLayout = (PictureScrollLayout) findViewById(R.id.new_navigation_scrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.point_layout);
		count = mScrollLayout.getChildCount();
		imgs = new ImageView[count];

		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}

		currentItem = 0;
		imgs[currentItem].setEnabled(false);
		mScrollLayout.SetOnPictureChangeListener(this);
	}

	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}

	/**
	 * 设置当前的点显示
	 * 
	 * @param position
	 */
	private void setcurrentPoint(int position) {
		// Ignores positions outside 0..count-1 and repeats of the current one. Example: moving
		// from page 0 to 2 enables dot 0 again, disables dot 2 and sets currentItem to 2.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}

		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}
	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.startBtn:
			Intent i = getIntent();
			Bundle b = i.getExtras();
			if (b != null) {
				finish();
			} else {

				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("isFirst", true);
				c.startActivity(intent);
				c.finish();

				// Called right after finish so that the zoom animation applies to this switch.
				overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_out_exit);
			}

			break;

		default:
			break;
		}
	}
}
