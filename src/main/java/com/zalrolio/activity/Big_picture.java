/*
 * Full-screen image pager that builds one page for each URL in the intent's "imgUrlList" and opens
 * at "selectPosition" (default 0). Each image loads on its own background thread and the bitmap is
 * posted back to the UI thread.
 */
package com.zalrolio.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.LoadImageUtil;
import com.zalrolio.view.OnPictureChangeListener;
import com.zalrolio.view.PictureScrollLayout;

import java.util.ArrayList;

public class Big_picture extends BaseActivity implements OnPictureChangeListener, View.OnClickListener{
	private PictureScrollLayout mScrollLayout;
	private ArrayList<String> imgUrlList;
	private int count;//总个数
	private int currentItem;
	private Activity activity;
	private ImageView[] imgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_picture);
		initView();
	}

	private void initView() {
		activity = this;
		mScrollLayout = (PictureScrollLayout) findViewById(R.id.big_picture_scrollLayout);
		// The intent must carry imgUrlList; the inflater used below is set by BaseActivity during
		// super.onCreate.
		imgUrlList = getIntent().getStringArrayListExtra("imgUrlList");
		int selectPosition = getIntent().getIntExtra("selectPosition", 0);//选中项
		for(int i=0;i<imgUrlList.size();i++){
			RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.big_picture_item, null);
			ImageView imgView = (ImageView) relativeLayout.findViewById(R.id.big_picture_imgView);
			loadBigImage(imgView, imgUrlList.get(i));
			mScrollLayout.addView(relativeLayout);
		}
		// Both the layout's current screen and its scroll offset are set, with the offset at
		// ConstData.common_num per page: selectPosition 2 scrolls to 2 × common_num.
		mScrollLayout.setToScreen(selectPosition);
		mScrollLayout.scrollTo(ConstData.common_num * selectPosition, 0);
		mScrollLayout.SetOnPictureChangeListener(this);
	}
	/**
	 * 加载大图
	 * @param imageView
	 * @param imageUrl
	 */
	private void loadBigImage(final ImageView imageView, final String imageUrl){
		// Null or blank URLs are skipped, which leaves the inflated placeholder in place. The
		// Handler is created on the UI thread during onCreate, so handleMessage sets the image
		// there, and a null download falls back to the app icon.
		if(imageUrl!=null && imageUrl.trim().length()>0){
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					Bitmap bitMap = (Bitmap) message.obj;
					if (bitMap != null) {
						imageView.setImageBitmap(bitMap);
					}else {
						imageView.setImageResource(R.drawable.icon);
					}
				}
			};
			new Thread() { // 子线程，用来获取远程异步图片
				@Override
				public void run() {
					// Loading runs on this worker thread so it does not block the UI thread.
					Bitmap bitmap = LoadImageUtil.load(imageUrl);
					Message msg = handler.obtainMessage(0, bitmap);
					handler.sendMessage(msg);
				}
			}.start();
		}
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
	@Override
	public void OnViewChange(int view) {
		System.out.println("112333");
		System.out.println(view);
		
	}
	@Override
	public void onClick(View v) {
		
	}

}
