/*
 * Shop photo album that downloads the photo list for the intent's "shopId" on a background thread,
 * shows thumbnails in a three-column grid, and opens Big_picture at the tapped photo. getList
 * fills the adapter's list and imgUrlList in the same order, so a grid position is also an index
 * into imgUrlList. The handler's message 104 refreshes the grid on the UI thread after the list
 * has been replaced.
 */
package com.zalrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.HttpUtil;
import com.zalrolio.util.LoadImageUtil;
import com.zalrolio.util.StringUtil;
import com.zalrolio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家相册
 */
public class BusinessPhoto extends BaseActivity implements View.OnClickListener {
	private GridView gridview;
	private MGridViewAdapter adapter;
	private Button leftBtn;
	private Button rightBtn;
	private TextView titleText;
	private ProgressBar progress;

	private List<Map<String, String>> list = null;
	private ArrayList<String> imgUrlList;

	private String shopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_photo_layout);
		initView();
		// initView must run first, since it reads shopId and creates the adapter, list and URL
		// list that getData's thread uses.
		getData();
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

	private void getData() {
		if (ConstData.CAN_CONNECT_NETWORK) {
			new Thread() {
				@Override
				public void run() {
					// The field is replaced from the worker thread. A null result (empty response
					// or no "list" key) sets list to null, which getCount reports as 0, and no
					// refresh is sent.
					list = getList();
					if (list != null) {
						handler.sendEmptyMessage(104);
					}
				}
			}.start();
		} else {
			ToastUtil.showTips(this,
					getString(R.string.no_any_network_connect));
		}
	}

	private void initView() {
		shopId = getIntent().getStringExtra("shopId");
		list = new ArrayList<Map<String, String>>();
		imgUrlList = new ArrayList<String>();
		adapter = new MGridViewAdapter();
		gridview = (GridView) findViewById(R.id.business_photo_gridview);
		gridview.setNumColumns(3);
		gridview.setAdapter(adapter);
		titleText = (TextView) findViewById(R.id.header_top_title);
		titleText.setText("商家相册");

		leftBtn = (Button) findViewById(R.id.header_btn_left);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(this);

		rightBtn = (Button) findViewById(R.id.header_btn_right);
		rightBtn.setVisibility(View.INVISIBLE);

		progress = (ProgressBar) findViewById(R.id.head_progressBar);

	}

	// 数据加载完成后刷新列表
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 104:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	private List<Map<String, String>> getList() {
		List<Map<String, String>> tlist = new ArrayList<Map<String, String>>();
		String url = "phone/shop!shopPictures.do?id=" + shopId;
		String result = HttpUtil
				.queryStringForGet(ConstData.BASE_URL + url, 2) + "";
		boolean isEmpty = StringUtil.isNull(result);
		try {
			if (isEmpty) {
				return null;
			}
			JSONObject obj = new JSONObject(result);
			if (obj.isNull("list")) {
				return null;
			}
			JSONArray jsonArray = obj.getJSONArray("list");
			// Each entry's path goes into both lists, which keeps their indexes aligned. An empty
			// array returns an empty list rather than null, so the grid refreshes with no cells.
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempObj = (JSONObject) jsonArray.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("path", tempObj.get("path") + "");// 设置大图
					imgUrlList.add(tempObj.get("path") + "");
					tlist.add(map);
				}
			}
		} catch (JSONException e) {
			// On a malformed entry the error goes to the probe and the entries parsed so far are
			// returned.
			MobileProbe.onError(context, e.toString());
			e.printStackTrace();
		}
		return tlist;
	}

	class MGridViewAdapter extends BaseAdapter {
		/**
		 * A single ImageView reference reassigned on every getView; each row caches its own
		 * ImageView as its tag, so recycled rows skip findViewById.
		 */
		ImageView img;

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			if (v == null) {
				v = inflater.inflate(R.layout.shop_photos_list_item, null);
				img = (ImageView) v
						.findViewById(R.id.shop_photo_list_item_img);
				v.setTag(img);
			} else {
				img = (ImageView) v.getTag();
			}
			// Thumbnails use the name returned by StringUtil.getImagePrefixName with "m", while a
			// tap passes the full path list to the viewer.
			LoadImageUtil.loadImage(img,
					StringUtil.getImagePrefixName("m", list.get(position)
							.get("path")));
			// The listener is set on every bind, so a recycled row opens the position it currently
			// shows.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadImageUtil.LoadFileFromServer(list.get(position).get(
							"path"));
					Intent intent = new Intent(BusinessPhoto.this,
							Big_picture.class);
					intent.putStringArrayListExtra("imgUrlList", imgUrlList);
					intent.putExtra("selectPosition", position);
					startActivity(intent);
				}
			});
			return v;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_left:
			finish();
			break;
		}
	}
}
