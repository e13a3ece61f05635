/*
 * Shows a paged, pull-to-refresh list of entries fetched from the server's discount vipList
 * endpoint, and opens a detail screen for a tapped row. Fetching runs on background threads:
 * getList downloads one page of JSON and flattens it into maps stored in tempList. Then handler,
 * on the main thread, appends tempList to list, tells the MPageUtil pager how many rows arrived
 * and refreshes the VipAdapter. currentPage and currentPageSize are shared across these steps:
 * getList advances them, and message 104 consumes currentPageSize and resets it to 0.
 */
package com.zalrolio.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.listener.LayoutChangeListener;
import com.zalrolio.util.HttpUtil;
import com.zalrolio.util.LoadImageUtil;
import com.zalrolio.util.MPageUtil;
import com.zalrolio.util.ToastUtil;
import com.zalrolio.view.CustomDialog;
import com.zalrolio.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuodongActivity extends BaseActivity implements
		PullRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener, LayoutChangeListener {

	// 100: 显示进度条, 101: 隐藏进度条, 104: 加载下一页
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				progress.setVisibility(View.VISIBLE);
				break;
			case 101:
				progress.setVisibility(View.GONE);
				break;
			case 104:
				// tempList is null when getList got an empty reply or no list key. Nothing is
				// appended then, and the pager receives a size of 0, because getList returned
				// before setting currentPageSize.
				if (tempList != null) {
					list.addAll(tempList);
				}
				page.nextPage(list, currentPageSize, null);
				// Resetting here makes the next batch report only its own size; getList sets the
				// value again only for a page with at least one item.
				currentPageSize = 0;
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	private Activity c;
	private String LOGIN_RESULT_ID;
	private final int SHOW_HEADER = 200;
	/**
	 * Server page number for the next fetch, starting at 1. getList increments it after a
	 * non-empty page, and onRefresh resets it.
	 */
	private int currentPage = 1;
	private Button header_btn_left;
	private Button header_btn_right;
	private TextView header_top_title;
	private ProgressBar progress;
	private PullRefreshListView listview;
	String detailResult;
	private int currentPageSize = 0;
	private VipAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong_layout);
		initView();
		initPage();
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

	private void initView() {
		c = this;
		this.progress = (ProgressBar) this
				.findViewById(R.id.header_progressbar);
		this.header_btn_right = (Button) this.findViewById(R.id.header_btn_right);
		this.header_btn_left = (Button) this.findViewById(R.id.header_btn_left);
		this.header_top_title = (TextView) this.findViewById(R.id.header_top_title);

		header_btn_left.setText("返回");
		header_btn_right.setText("重庆");
		header_top_title.setText("最新优惠");

		header_btn_right.setOnClickListener(this);

		header_top_title = (TextView) findViewById(R.id.header_top_title);
		listview = (PullRefreshListView) this.findViewById(R.id.huodong_listview);
		listview.setonRefreshListener(this);
		listview.setOnItemClickListener(this);
		tempList = new ArrayList<Map<String, String>>();
		list = new ArrayList<Map<String, String>>();

		header_btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HuodongActivity.this.finish();
			}
		});
	}

	/**
	 * getItem returns the position, not the map, so callers index list themselves.
	 */
	class VipAdapter extends BaseAdapter {

		ViewHolder holder;

		@Override
		public int getCount() {
			return list.size();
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
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.huodong_list_item, null);
				
				holder.produceImg = (ImageView) v.findViewById(R.id.list_item_product_img);
				holder.scanNumber = (TextView) v.findViewById(R.id.list_item_scan_number);
				holder.collectNumber = (TextView) v.findViewById(R.id.list_item_collect_number);
				holder.name = (TextView) v.findViewById(R.id.list_item_product_name);
				holder.name.getBackground().setAlpha(125);
				
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// A JSON null arrives here as the text "null", produced by toString in getList; both
			// that and an empty string fall back to the bundled default image.
			if(list.get(position).get("picture").equals("null") || list.get(position).get("picture").equals("")){
				holder.produceImg.setImageResource(R.drawable.main_list_item_default_img);
			} else {				
				LoadImageUtil.loadImage(holder.produceImg, list.get(position).get("picture"));
			} 
			
			holder.scanNumber.setText(list.get(position).get("scanNum")+"人");
			holder.collectNumber.setText(list.get(position).get("favouriteNum")+"人");
			holder.name.setText(list.get(position).get("name"));
			
			return v;
		}

		class ViewHolder {
			ImageView produceImg;
			TextView scanNumber;
			TextView collectNumber;
			TextView name;
		}
	};

	private MPageUtil page = null;

	private void initPage() {
		adapter = new VipAdapter();
		page = new MPageUtil(this, adapter, listview, 10);
		page.init(null, null, R.drawable.vip_list_item_bg, 0);

		// Clicking the pager's layout fetches the next page, but only while page.tag is true.
		page.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (page.tag) {
					page.currentPage(null);
					getData();
				}
			}
		});

		getData();
	}

	private void getData() {
		if (ConstData.CAN_CONNECT_NETWORK) {
			new Thread() {
				public void run() {

					// Code 100 shows the header progress bar, 101 hides it and 104 merges the
					// fetched rows; 101 and 104 are queued only after tempList is set.
					handler.sendEmptyMessage(100);
					tempList = getList();
					handler.sendEmptyMessage(101);
					handler.sendEmptyMessage(104);
				};
			}.start();
		} else {
			ToastUtil.showTips(this,
					getString(R.string.no_any_network_connect));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}	
	
	// 跳转到优惠详情
	private void goDiscountDetail(String result) {
			Intent i = new Intent(c, PreferentialActivity.class);
			Bundle b = new Bundle();
			b.putString("result", result);
			i.putExtras(b);
			c.startActivity(i);
		
	}

	private List<Map<String, String>> tempList;

	/**
	 * 获取VIP套餐
	 */
	private List<Map<String, String>> getList() {
		List<Map<String, String>> tlist = new ArrayList<Map<String, String>>();
		// Requests page currentPage of type 4 with ten rows: spage=1 on the first call, and
		// spage=2 after a non-empty first page.
		String url = "phone/discount!vipList.do?spage=" + this.currentPage
				+ "&type=4&pageSize=10";
		String result = HttpUtil.queryStringForGet(ConstData.BASE_URL + url,
				2);
		// Appending an empty string turns a null reply into the text "null", so no null reference
		// reaches the checks below.
		result = result + "";

		// Only an empty reply returns null here. Any other text, including "null", goes to the
		// JSON parser.
		if ("".equals(result) && result.trim().length() < 10) {
			return null;
		} else {
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.isNull("list")) {
					return null;
				}
				JSONArray jsonArray = obj.getJSONArray("list");
				// An empty list array returns an empty tlist and leaves currentPage unchanged, so
				// the next fetch asks for the same page.
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject tempObj = (JSONObject) jsonArray.get(i);
						Map<String, String> map = new HashMap<String, String>();

						map.put("favouriteNum", tempObj.get("favouriteNum")
								.toString());
						map.put("intro", tempObj.get("intro").toString());
						map.put("id", tempObj.get("id").toString());
						// Shop fields are copied only when ktvShop is present, so rows without a
						// shop lack the ktvShop_ keys.
						if (!tempObj.isNull("ktvShop")) {
							JSONObject shopObj = tempObj
									.getJSONObject("ktvShop");
							map.put("ktvShop_id", shopObj.get("id").toString());
							map.put("ktvShop_logoImg", shopObj.get("logoImg")
									.toString());
							map.put("ktvShop_lat", shopObj.get("lat")
									.toString());
							map.put("ktvShop_lng", shopObj.get("lng")
									.toString());
						}
						map.put("startTime", tempObj.get("startTime")
								.toString());
						map.put("endTime", tempObj.get("endTime").toString());
						map.put("name", tempObj.get("name").toString());
						map.put("nowPrice", tempObj.get("nowPrice").toString());
						map.put("picture", tempObj.get("picture").toString());
						map.put("scanNum", tempObj.get("scanNum").toString());
						map.put("totalPrice", tempObj.get("totalPrice")
								.toString());
						map.put("type", tempObj.get("type").toString());
						tlist.add(map);
					}
					// For example, a page of 7 items sets currentPageSize to 7 and moves
					// currentPage from 2 to 3; message 104 then passes the 7 to the pager.
					this.currentPageSize = jsonArray.length();
					
					this.currentPage += 1;
				}
			} catch (JSONException e) {
				MobileProbe.onError(this, e.toString());
				e.printStackTrace();
			}
			return tlist;
		}
	}

	private List<Map<String, String>> list = null;

	@Override
	public void onRefresh() {
		if (ConstData.CAN_CONNECT_NETWORK) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... arg) {
					// Restarts paging at the first page. The pager's clearForRefresh receives the
					// old list and the new batch before message 104 appends that batch.
					currentPage = 1;
					tempList = getList();
					page.clearForRefresh(handler, list, tempList);
					// 更新视图
					handler.sendEmptyMessage(104);

					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// onPostExecute runs on the main thread, after the background fetch has queued
					// its messages, so the pull header is reset here.
					listview.onRefreshComplete();
				}
			}.execute(null, null, null);
		} else {
			ToastUtil.showTips(this,
					getString(R.string.no_any_network_connect));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The tapped position is one ahead of the list index, so position 1 opens list entry 0.
		gotoDetail(list.get(position - 1).get("id"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 209 reopens the detail for LOGIN_RESULT_ID and request 300 reopens it for
		// ConstData.goVipDetailId, each only when the result code is SHOW_HEADER (200).
		if (resultCode == SHOW_HEADER && requestCode == 209) {
			gotoDetail(LOGIN_RESULT_ID);
		}
		// 去微包厢详情页
		if (resultCode == SHOW_HEADER && requestCode == 300) {
			gotoDetail(ConstData.goVipDetailId);
		}
	}

	private void gotoDetail(final String id) {
		if (ConstData.CAN_CONNECT_NETWORK) {
			new Thread() {
				public void run() {
					baseHandler.sendEmptyMessage(100);
					detailResult = HttpUtil.queryStringForGet(
							ConstData.BASE_URL
									+ "phone/discount!discountDetail.do?id="
									+ id + "&userId=" + ConstData.USER_ID,
							2) + "";
					baseHandler.sendEmptyMessage(101);

					// A null reply, turned into "null" by the concatenation above, and an empty
					// reply both send code 106 to baseHandler. Otherwise code 105 carries a ready
					// PreferentialActivity Intent in obj, with the detail text under "result" and
					// "isVip" set to "true".
					if ("null".equals(detailResult) || "".equals(detailResult)) {
						baseHandler
								.sendEmptyMessage(106);
					} else {// 跳转详情页
						Message m = new Message();
						m.what = 105;
						
						Intent i = new Intent(HuodongActivity.this,
								PreferentialActivity.class);
						Bundle b = new Bundle();
						b.putString("result", detailResult);
						b.putString("isVip", "true");
						i.putExtras(b);

						m.obj = i;

						baseHandler.sendMessage(m);
					}
				};
			}.start();
		} else {
			ToastUtil.showTips(this,
					getString(R.string.no_any_network_connect));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the right header button is routed here, where it shows the city notice; the left
		// button has its own listener that finishes the screen.
		switch (v.getId()) {
		case R.id.header_btn_right:
			alert();
			break;
		case R.id.header_btn_left:
			break;
		}
	}

	/**
	 * 定位
	 */
	private void alert() {
		new CustomDialog.Builder(this).setTitle("提示")
				.setMessage("目前仅支持重庆！").setNegativeButton("好", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	public void doChange(int lastIndex, int currentIndex) {
		
	}
}
