/*
 * Shows two paged, pull-to-refresh message lists in one screen, system messages and shop messages,
 * and two buttons switch between them. Each list keeps its own page counter, last-fetch row count,
 * MPageUtil, accumulated list and temp list. Fetches run off the main thread, on a plain Thread
 * for the first load and "more" clicks and on an AsyncTask for pull refresh. Each fetch parses
 * JSON into string maps, stores them in the temp list, then posts a what-code to the shared
 * handler. On the main thread, the handler appends the temp list to the accumulated list and
 * notifies the adapter.
 */
package com.zalrolio.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.HttpUtil;
import com.zalrolio.util.MPageUtil;
import com.zalrolio.util.ToastUtil;
import com.zalrolio.view.PullRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener,
		PullRefreshListView.OnRefreshListener {
	private Button leftBtn;
	private Button rightBtn;
	private TextView titleText;
	private Button systemMsgBtn;
	private Button shopMsgBtn;
	private PullRefreshListView listview;
	private SystemMsgAdapter adapter;
	private ShopMsgAdapter adapter_s;
	/**
	 * Next system page to request: starts at 1, rises by one after each non-empty fetch and goes
	 * back to 1 on pull refresh, so after a first fetch of 10 rows it is 2.
	 */
	private int currentPage = 1;
	/**
	 * Row count of the last system fetch, handed to page.nextPage and then reset to 0.
	 */
	private int currentPageSize = 0;
	private MPageUtil page = null;
	private List<Map<String, String>> list = null;
	/**
	 * Written by the worker thread with the latest page and read by setData once the handler
	 * message arrives.
	 */
	private List<Map<String, String>> tempList = null;
	private PullRefreshListView listview_s;
	/**
	 * Shop-list counterparts of the system fields above, kept separately so the two lists page on
	 * their own.
	 */
	private int currentPage_s = 1;
	private int currentPageSize_s = 0;
	private MPageUtil page_s = null;
	private List<Map<String, String>> list_s = null;
	private List<Map<String, String>> tempList_s = null;
	/**
	 * Message what-codes that handleMessage uses to choose which list to update.
	 */
	private final int SET_SYSTEM_MESSAGE_DATA = 10;
	private final int SET_SHOP_MESSAGE_DATA = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangjia_sys_message);
		// initView must run first, because initPage and initShopPage pass listview and listview_s
		// to MPageUtil, and before initView those fields are still null.
		initView();
		initPage();
		initShopPage();
		}

	private void initShopPage() {
		adapter_s = new ShopMsgAdapter();
		tempList_s = new ArrayList<Map<String, String>>();
		list_s = new ArrayList<Map<String, String>>();
		// The page size 10 matches the pageSize=10 sent in the shop request URL.
		page_s = new MPageUtil(MessageActivity.this, adapter_s, listview_s, 10);
		// 这里可以显示“加载提示中”
		page_s.init(null, null, R.drawable.vip_list_item_bg, 0);
		page_s.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the paging footer loads the next shop page only while page_s.tag is
				// true.
				if (page_s.tag) {
					// 这里可以实现“分页提示”
					page_s.currentPage(null);
					// 点击分页调用的方法
					getShopData();
				}
			}
		});
		getShopData();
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
	private void initPage() {
		adapter = new SystemMsgAdapter();
		tempList = new ArrayList<Map<String, String>>();
		list = new ArrayList<Map<String, String>>();
		page = new MPageUtil(MessageActivity.this, adapter, listview, 10);
		// 这里可以显示“加载提示中”
		page.init(null, null, R.drawable.vip_list_item_bg, 0);
		page.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page.tag) {
					// 这里可以实现“分页提示”
					page.currentPage(null);
					// 点击分页调用的方法
					getData();
				}
			}
		});
		getData();
	}
	private List<Map<String, String>> getList(){
		List<Map<String, String>> tlist=new ArrayList<Map<String, String>>();
		//第一次进入时直接传递currentPage值是1,分页时用currentPage为2或以上的值
		String url = "phone/message!systemList.do"+"?userId="+ConstData.USER_ID+"&spage="+currentPage+"&pageSize="+10;
		// Builds the request from the user id and currentPage with a fixed page size, so
		// currentPage 3 asks for spage=3&pageSize=10.
		String result = String.valueOf(HttpUtil.queryStringForGet(ConstData.BASE_URL + url, 2));
			if ("".equals(result) && result.trim().length() < 10) {
				// A null return is tolerated, because setData skips the append when tempList is
				// null.
				return null;
			} else {
				JSONObject obj = null;
				try {
					obj = new JSONObject(result);
					// A missing or JSON-null "list" key also yields null instead of an empty list.
					if(obj.isNull("list")){
						return null;
					}
					JSONArray jsonArray = obj.getJSONArray("list");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each element needs content, id, time and url; a missing key throws
							// JSONException, and the rows parsed so far are still returned while
							// the counters stay unchanged.
							JSONObject tempObj = (JSONObject) jsonArray.get(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("content",tempObj.get("content").toString());
							map.put("id",tempObj.get("id").toString());
							map.put("time",tempObj.get("time").toString());
							map.put("url",tempObj.get("url").toString());
							tlist.add(map);
						}
						//记录本次取到了几个参数,用于标示下次进行分页时的currentPage值
						currentPageSize=jsonArray.length();
						currentPage=currentPage+1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse errors are reported through MobileProbe, and the method falls through
					// to return whatever tlist holds.
					MobileProbe.onError(this, e.toString());
				}
			}
		return tlist;
	}
	private List<Map<String, String>> getShopList(){
		List<Map<String, String>> tlist=new ArrayList<Map<String, String>>();
		//第一次进入时直接传递currentPage值是1,分页时用currentPage为2或以上的值
		String url = "phone/message!shopList.do"+"?userId="+ConstData.USER_ID+"&spage="+currentPage_s+"&pageSize="+10;
		// Same request as the system list but for shop messages, paged by currentPage_s.
		String result = String.valueOf(HttpUtil.queryStringForGet(ConstData.BASE_URL + url, 2));
			if ("".equals(result) && result.trim().length() < 10) {
				return null;
			} else {
				JSONObject obj = null;
				try {
					obj = new JSONObject(result);
					if(obj.isNull("list")){
						return null;
					}
					JSONArray jsonArray = obj.getJSONArray("list");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject tempObj = (JSONObject) jsonArray.get(i);
							Map<String, String> map = new HashMap<String, String>();
							// Every row gets id and isRead; content and time come only from a
							// non-null ktvMessageShop, shop id and name from its ktvShop, and the
							// city name from ktvCity, so absent levels leave those keys unset.
							map.put("id",tempObj.get("id").toString());
							map.put("isRead",tempObj.get("isRead").toString());
							if(!tempObj.isNull("ktvMessageShop")){
								JSONObject ktvMessageShop=tempObj.getJSONObject("ktvMessageShop");
								map.put("content", ktvMessageShop.get("content").toString());
								map.put("time", ktvMessageShop.get("time").toString());
								if(! ktvMessageShop.isNull("ktvShop")){
									JSONObject ktvshop=ktvMessageShop.getJSONObject("ktvShop");
									map.put("ktvshop_id", ktvshop.get("id").toString());
									map.put("ktvshop_name", ktvshop.get("name").toString());
									if(!ktvshop.isNull("ktvCity")){
										map.put("ktvcity_name", ktvshop.getJSONObject("ktvCity").get("name").toString());
									}
								}
							}
							tlist.add(map);
						}
						//记录本次取到了几个参数,用于标示下次进行分页时的currentPage值
						currentPageSize_s=jsonArray.length();
						currentPage_s=currentPage_s+1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MobileProbe.onError(this, e.toString());
				}
			}
		return tlist;
	}
	private void getData() {
		/*
		 * 获取网络数据
		 */
		if (ConstData.CAN_CONNECT_NETWORK) {
			new Thread() {
				public void run() {
					//显示加载提示信息
					baseHandler.sendEmptyMessage(100);
					tempList = getList();
					baseHandler.sendEmptyMessage(101);
					// Posting to handler keeps the list mutation and notifyDataSetChanged on the
					// main thread.
					handler.sendEmptyMessage(SET_SYSTEM_MESSAGE_DATA);
				}
			}.start();
		} else {
			// When offline, no thread starts and only a toast is shown.
			ToastUtil.showTips(this, getString(R.string.no_any_network_connect));
		}
	}
	private void getShopData() {
		/*
		 * 获取网络数据
		 */
		if (ConstData.CAN_CONNECT_NETWORK) {
			new Thread() {
				public void run() {
					tempList_s = getShopList();
					handler.sendEmptyMessage(SET_SHOP_MESSAGE_DATA);
				}
			}.start();
		} else {
			ToastUtil.showTips(this, getString(R.string.no_any_network_connect));
		}
	}
	private void initView(){
		titleText=(TextView)findViewById(R.id.header_top_title);
		titleText.setText("消息");
		leftBtn=(Button)findViewById(R.id.header_btn_left);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(this);
		rightBtn=(Button)findViewById(R.id.header_btn_right);
		rightBtn.setVisibility(View.INVISIBLE);
		listview=(PullRefreshListView)findViewById(R.id.message_system_listview);
		listview.setonRefreshListener(this);
		listview_s=(PullRefreshListView)findViewById(R.id.message_shop_listview);
		// The shop list needs its own listener, because the activity's own onRefresh serves the
		// system list.
		listview_s.setonRefreshListener(new ShopRefreshListener());
		systemMsgBtn=(Button)findViewById(R.id.message_system_btn);
		systemMsgBtn.setOnClickListener(this);
		shopMsgBtn=(Button)findViewById(R.id.message_shop_btn);
		shopMsgBtn.setOnClickListener(this);
		
	}
	/**
	 * Created on the main thread, so handleMessage runs there no matter which thread sends the
	 * message.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_SYSTEM_MESSAGE_DATA:
				setData();
				break;
			case SET_SHOP_MESSAGE_DATA:
				setShopData();
				break;

			default:
				break;
			}
		}
	};
	private void setData(){
		if (tempList != null) {
			// Appends rather than replaces; a refresh relies on page.clearForRefresh having run
			// first.
			list.addAll(tempList);
		}
		page.nextPage(list, currentPageSize, null);
		// Reset so that a later setData with no new fetch reports zero rows to nextPage.
		currentPageSize = 0;
		adapter.notifyDataSetChanged();
	}
	private void setShopData(){
		if (tempList_s != null) {
			list_s.addAll(tempList_s);
		}
		page_s.nextPage(list_s, currentPageSize_s, null);
		currentPageSize_s = 0;
		adapter_s.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_left:
			finish();
			break;
		// Only visibility changes, so both lists keep their loaded rows and paging state.
		case R.id.message_system_btn:
			listview.setVisibility(View.VISIBLE);
			listview_s.setVisibility(View.GONE);
			break;
		case R.id.message_shop_btn:
			listview.setVisibility(View.GONE);
			listview_s.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	@Override
	public void onRefresh() {
		if (ConstData.CAN_CONNECT_NETWORK) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					// Going back to page 1 makes the refresh reload the first page, and getList
					// then moves currentPage to 2.
					currentPage = 1;
					tempList = getList();
					// Hands the shared handler, the accumulated list and the fresh page to the
					// pager before the append message is posted.
					page.clearForRefresh(handler, list, tempList);
					handler.sendEmptyMessage(SET_SYSTEM_MESSAGE_DATA);
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// Runs on the main thread after doInBackground and ends the pull-refresh state
					// of the list.
					listview.onRefreshComplete();
				}

			}.execute(null, null, null);
		} else {
			ToastUtil.showTips(this, getString(R.string.no_any_network_connect));
		}
	}
	/*
	 *	系统消息适配器
	 */
	class SystemMsgAdapter extends BaseAdapter{
		class ViewHolder{
			TextView content;
			TextView time;
		}
		ViewHolder holder;
		@Override
		public int getCount() {
			// The count reads the shared list field, which only the handler path changes.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if(null==v){
				v=inflater.inflate(R.layout.system_message_list_item, null);
				holder=new ViewHolder();
				holder.content=(TextView)v.findViewById(R.id.sys_msg_content);
				holder.time=(TextView)v.findViewById(R.id.sys_msg_time);
				v.setTag(holder);
			}else{
				// A recycled row view carries its ViewHolder in its tag, which avoids new
				// findViewById lookups.
				holder=(ViewHolder) v.getTag();
			}
			holder.content.setText(list.get(position).get("content"));
			// If the stored time cannot be parsed, the raw string is shown.
			SimpleDateFormat sdf=new SimpleDateFormat("MM月dd  HH:mm");
			// The time text is parsed with the Date(String) constructor and shown in the month,
			// day, hour:minute pattern above.
			String stime=list.get(position).get("time");
			try {
				Date dtime=new Date(stime);
				holder.time.setText(sdf.format(dtime));
			} catch (Exception e) {
				holder.time.setText(stime);
			}
			return v;
		}
		
	}
	/*
	 *	商家消息适配器
	 */
	class ShopMsgAdapter extends BaseAdapter{
		class ViewHolder{
			TextView content;
			TextView name;
		}
		ViewHolder holder;
		@Override
		public int getCount() {
			// The row count comes from list_s, which only setShopData grows.
			return list_s.size();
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
		public View getView(int position, View v, ViewGroup parent) {
			if(null==v){
				v=inflater.inflate(R.layout.shop_message_list_item, null);
				holder=new ViewHolder();
				holder.content=(TextView)v.findViewById(R.id.shop_msg_content);
				holder.name=(TextView)v.findViewById(R.id.shop_msg_name);
				v.setTag(holder);
			}else{
				holder=(ViewHolder) v.getTag();
			}
			holder.content.setText(list_s.get(position).get("content"));
			// The name line shows ktvshop_name, which is unset when the message has no ktvShop.
			holder.name.setText(list_s.get(position).get("ktvshop_name"));
			return v;
		}
		
	}
	class ShopRefreshListener implements PullRefreshListView.OnRefreshListener{
		@Override
		public void onRefresh() {
			if (ConstData.CAN_CONNECT_NETWORK) {
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						// Mirrors the system refresh: back to page 1, fetch, clear through the
						// pager, then post the shop what-code.
						currentPage_s = 1;
						tempList_s = getShopList();
						page_s.clearForRefresh(handler, list_s, tempList_s);
						handler.sendEmptyMessage(SET_SHOP_MESSAGE_DATA);
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						listview_s.onRefreshComplete();
					}

				}.execute(null, null, null);
			} else {
				// MessageActivity.this is needed here because this refers to the listener.
				ToastUtil.showTips(MessageActivity.this, getString(R.string.no_any_network_connect));
			}
			
		}

	}
}
