/*
 * Runs a screen for finding KTV venues: it loads pages of venues for the current city into a
 * pull-to-refresh list and filters them by typed or spoken keyword, the whole city, nearby
 * coordinates or a district picked from a drop-down menu. Each fetch runs off the main thread and
 * posts message codes to the shared handler, which shows or hides a loading dialog and copies the
 * fetched tempList into list before the adapter redraws. Paging state lives in currentPage and
 * currentPageSize, and the filters live in searchKey, areaId, lat and lng. Any search resets to
 * page 1, and later "next page" and refresh requests reuse the stored filters.
 */
package com.zalrolio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig.RATE;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.HttpUtil;
import com.zalrolio.util.LoadImageUtil;
import com.zalrolio.util.MPageUtil;
import com.zalrolio.util.StringUtil;
import com.zalrolio.util.ToastUtil;
import com.zalrolio.view.CustomDialog;
import com.zalrolio.view.PullRefreshListView;
import com.zalrolio.view.PullRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ktv预定界面
 * @className KtvPreordainActivity
 * 
 */
public class KtvPreordainActivity extends BaseActivity implements OnItemClickListener,OnRefreshListener,
																	OnClickListener, RecognizerDialogListener{
	private TextView titleText;
	private Button leftBtn;
	private Button rightBtn;
	private Button xunfeiBtn;
	
	/**
	 * The filter menu toggled by sx_text; menu2 below is the district list opened from its area
	 * row.
	 */
	private LinearLayout menu1;
	private LinearLayout menu2;
	
	private PullRefreshListView listview;
	private PreordainAdapter adapter;
	private AreaAdapter areaAdapter;
	/**
	 * District rows with keys id, lat, lng and name; null after a failed fetch.
	 */
	private List<Map<String, String>> areaList;
	
	private Button searchBtn;
	private TextView sxText;
	private ListView menuListview;
	ArrayAdapter<String> menu2Adapter;
	private RelativeLayout all;
	private RelativeLayout nearby;
	private RelativeLayout area;
	
	private AutoCompleteTextView autoTextview;
	RecognizerDialog iatDialog;
	/**
	 * Holds the stored speech engine and sample rate settings read each time the speech dialog
	 * opens.
	 */
	private SharedPreferences mSharedPreferences;
	
	private final int SET_SEARCH_DATA = 301;
	private final int SHOW_MENU_PROGRESS = 302;
	private final int CLOSE_MENU_PROGRESS = 303;
	
	private ProgressBar progressbar;
	
	/**
	 * Page number sent as spage; starts at 1 and is advanced by the fetch methods only when a page
	 * returns rows.
	 */
	private int currentPage = 1;
	/**
	 * Row count of the page just fetched, handed to page.nextPage and then reset to 0 by the
	 * handler.
	 */
	private int currentPageSize = 0;
	private MPageUtil page = null;
	/**
	 * Rows the venue adapter shows; only the handler adds to or clears it.
	 */
	private List<Map<String, String>> list = null;
	/**
	 * Hand-off slot: a worker thread stores its parsed page here and the handler then copies it
	 * into list.
	 */
	private List<Map<String, String>> tempList = null;
	private final int SET_AREA_DATA = 300;
	
	private String[] ktvArray = { "欢乐迪", "银乐迪", "唱响迪", "好乐迪" };
	private String[] areaArray = {"沙坪坝","江北区","渝中区","南岸区"};
	
	/**
	 * City used by the last load; onActivityResult compares it with the current city to decide
	 * whether to reload.
	 */
	private String tempCityname = ConstData.cityName;
	/**
	 * Empty filter values are appended to the URL as empty parameters, which leaves the search
	 * unfiltered.
	 */
	private String areaId = "";
	private String searchKey = "";
	
	private String lat = "";
	private String lng = "";
	CustomDialog dialog;
	
	/**
	 * Views must exist before the speech dialog and pager are set up, because initPage starts the
	 * first load into listview.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ktv_preordain_layout);
		initView();
		initIatDialog();
		initPage();
	}
	
	private void initIatDialog() {
		
		mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		iatDialog = new RecognizerDialog(this, "appid=YOUR_APP_ID");
		iatDialog.setListener(this);  
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		rightBtn.setText(ConstData.cityName);
		MobileProbe.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobileProbe.onPause(this);
	}
	
	/**
	 * Configures and opens the speech dialog from saved settings. With the engine set to poi and
	 * province P and city C saved, the area string becomes "area=PC"; a province equal to the
	 * default value gives no area. A rate not in the four known names leaves the dialog's rate
	 * unchanged.
	 */
	public void showIatDialog() {
		
		// 设置听写引擎
		String engine = mSharedPreferences.getString("iat_engine", "sms");
		String area = null;
		if("poi".equals(engine)) {
			
			String province = mSharedPreferences.getString("poi_province", "全选");
			String city = mSharedPreferences.getString("poi_city", "全选");	
			if(!"全选".equals(province)){
				area = "area="+ province;
				if(!"全选".equals(city)) {
					area += city;
				}
			}
		}
		iatDialog.setEngine(engine, area, null);
		
		// 设置采样率
		String rate = mSharedPreferences.getString("iat_rate", "rate16k");
		if( rate.equals("rate8k") ) {
			iatDialog.setSampleRate(RATE.rate8k);
		} else if( rate.equals("rate11k") ) {
			iatDialog.setSampleRate(RATE.rate11k);
		} else if( rate.equals("rate16k") ) {
			iatDialog.setSampleRate(RATE.rate16k);
		} else if( rate.equals("rate22k") ) {
			iatDialog.setSampleRate(RATE.rate22k);
		}
		
		// Clearing first means onResults appends only the new dictation.
		autoTextview.setText(null);// 清空显示内容

		iatDialog.show();
	}
	
	private void initView() {
		titleText = (TextView) findViewById(R.id.header_top_title);
		titleText.setText("KTV预定");
		leftBtn = (Button) findViewById(R.id.header_btn_left);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				KtvPreordainActivity.this.finish();
			}
		});
		rightBtn = (Button) findViewById(R.id.header_btn_right);
		rightBtn.setText(ConstData.cityName);
		// Closes the menus before opening the city chooser; the chosen city is handled in
		// onActivityResult.
		rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				closeMenu();
				Intent i = new Intent(c,ChooseCityActivity.class);
				startActivityForResult(i, 200);
			}
		});
		xunfeiBtn = (Button) findViewById(R.id.preordainn_xunfei_btn);
		
		areaList = new ArrayList<Map<String,String>>();
		areaAdapter = new AreaAdapter();
		
		sxText = (TextView) findViewById(R.id.sx_text);
		menuListview = (ListView) findViewById(R.id.area_listview);
		menu1 = (LinearLayout) findViewById(R.id.sx_menu_1);
		menu2 = (LinearLayout) findViewById(R.id.sx_menu_2);
		
		progressbar = (ProgressBar) findViewById(R.id.preordain_menu1_progressbar);

		
		all = (RelativeLayout) findViewById(R.id.all_layout);
		nearby = (RelativeLayout) findViewById(R.id.nearby_layout);
		area = (RelativeLayout) findViewById(R.id.area_layout);
		searchBtn = (Button) findViewById(R.id.preordainn_search_btn);
		setClickListener(sxText,searchBtn,all,nearby,area,xunfeiBtn);
		
		menu2Adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_dropdown_item_1line,
				areaArray);
		menuListview.setAdapter(areaAdapter);
		
		menuListview.setOnItemClickListener(new Menu2ItemClick());
		
		
		ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_dropdown_item_1line,
				ktvArray);
		autoTextview = (AutoCompleteTextView) findViewById(R.id.preordainn_AutoCompleteTextView);
		autoTextview.setAdapter(autoAdapter);
		
		listview = (PullRefreshListView) findViewById(R.id.preordain_listview);
		// Any scroll state change hides the open filter menus.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				closeMenu();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
		
		listview.setOnItemClickListener(this);
		listview.setonRefreshListener(this);
		list = new ArrayList<Map<String,String>>();
		tempList = new ArrayList<Map<String,String>>();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks resultCode, not requestCode, for 200.
		if(resultCode == 200) {
			// A new city reloads the search for the whole city, without the district filter.
			if(!tempCityname.equals(ConstData.cityName)) {
				tempCityname = ConstData.cityName;
				areaId = lat = lng = "";
				autoTextview.setHint("全城KTV");
				String k = autoTextview.getText().toString();
				getSearchData(k, lat, lng, areaId);
			}
		}
	}
	
	/**
	 * 获取城市下区域列表
	 */
	private void getAreaList(){
		// A fresh request runs each time the area row is tapped, showing the menu progress bar
		// around the network call.
		new Thread() {
			public void run() {
				// The adapter reads areaList directly, so the new list goes to SET_AREA_DATA, which
				// assigns it on the main thread and notifies. A failed fetch gives null, which
				// AreaAdapter counts as zero rows.
				handler.sendEmptyMessage(SHOW_MENU_PROGRESS);
				Object fetched = getAreaList(ConstData.cityName);
				handler.sendEmptyMessage(CLOSE_MENU_PROGRESS);
				handler.obtainMessage(SET_AREA_DATA, fetched).sendToTarget();
			};
		}.start();
		
	}
	
	private void setClickListener(View ...views) {
		for(int i = 0; i < views.length; i++) {
			views[i].setOnClickListener(this);
		}
	}
	
	private void initPage() {
		// 应用适配器  
		
		adapter= new PreordainAdapter();
		// Pages hold 10 rows, matching the pageSize sent to the server.
		page = new MPageUtil(this, adapter, listview,10);
		page.init(null, null, R.drawable.vip_list_item_bg, 0);
		// The pager footer loads the next page with the last search key when page.tag allows it.
		page.layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 进行下一页、下一页事件操作  
				if(page.tag){
					page.currentPage(null);
					getData(searchKey);
				}
			}
		});
		getData("");
	}
	/**
	 * 按键响应事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the district menu first, then the filter menu, returning false so the
		// activity stays open; with both hidden it behaves normally.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(menu2.isShown()) {
				menu2.setVisibility(View.GONE);
				return false;
			}
			if(menu1.isShown()) {
				menu1.setVisibility(View.GONE);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Appends the next page for key. The worker posts 102 to show the dialog, 103 to hide it and
	 * 104 so the handler appends tempList to list.
	 */
	private void getData(final String key) {
		
		if(ConstData.CAN_CONNECT_NETWORK) {
			//联网
			new Thread() {
				public void run() {
					handler.sendEmptyMessage(102);
					tempList = getList(key);
					handler.sendEmptyMessage(103);
					handler.sendEmptyMessage(104);
				};
			}.start();
		} else {
			//无网络
			ToastUtil.showTips(this, getString(R.string.no_any_network_connect));
		}
	}
	
	/**
	 * Starts a new search: it stores the key for paging, resets to page 1 and ends with
	 * SET_SEARCH_DATA, which replaces list rather than appending.
	 */
	private void getSearchData(final String key,final String lat,final String lng,final String areaId) {
		
		if(ConstData.CAN_CONNECT_NETWORK) {
			//联网
			searchKey = key;
			currentPage = 1;
			new Thread() {
				public void run() {
					handler.sendEmptyMessage(102);
					tempList = getSearchList(key, lat, lng, areaId);
					handler.sendEmptyMessage(103);
					handler.sendEmptyMessage(SET_SEARCH_DATA);
				};
			}.start();
		} else {
			//无网络
			ToastUtil.showTips(this, getString(R.string.no_any_network_connect));
		}
	}
	
	/**
	 * Runs on the main thread, so every change to list, the adapters and the progress views goes
	 * through here.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 102:
				if (dialog != null) dialog.dismiss();
				dialog = new CustomDialog.Builder(c).setAnim(true, null).create();
				dialog.show();
				break;
			case 103:
				dialog.dismiss();
				break;
			case 104:
				if(tempList!=null){
					list.addAll(tempList);
				}
				// The pager gets the row count of the page just loaded, then the count is cleared
				// for the next fetch.
				page.nextPage(list, currentPageSize, null);
				currentPageSize = 0;
				adapter.notifyDataSetChanged();
				break;
			case SET_AREA_DATA:
				areaList = (List<Map<String, String>>) msg.obj;
				areaAdapter.notifyDataSetChanged();
				break;
			case SET_SEARCH_DATA:
				// A search replaces old rows; a null tempList leaves the list empty.
				if(list.size()>0){
					list.clear();
				}
				if(tempList!=null){
					list.addAll(tempList);
				}
				page.nextPage(list, currentPageSize, null);
				currentPageSize = 0;
				adapter.notifyDataSetChanged();
				break;
			case SHOW_MENU_PROGRESS:
				progressbar.setVisibility(View.VISIBLE);
				break;
			case CLOSE_MENU_PROGRESS:
				progressbar.setVisibility(View.GONE);
				break;
			}
		}
		
	};
	//获取数据列表
	private List<Map<String, String>> getAreaList(String cityName) {
		// Returns null when the response is "0", shorter than 10 trimmed characters (a null
		// response becomes "null", 4 characters) or has no list. A JSON error keeps the rows
		// parsed before it.
		List<Map<String, String>> tlist = new ArrayList<Map<String, String>>();
		String url = "phone/city!getDistrictByCityName.do?cityName="+cityName;
		
		String result = String.valueOf(HttpUtil.queryStringForGet(ConstData.BASE_URL+url,2));
		
		if(!"0".equals(result)&&result.trim().length()>=10){
			
			try {
				JSONObject obj = new JSONObject(result);
				if(obj.isNull("list")){
					return null;
				}
				JSONArray array = obj.getJSONArray("list");
				if(array.length()>0){
					
					for(int i = 0;i<array.length();i++){
						Map<String, String> map = new HashMap<String, String>();
						JSONObject tempObj = (JSONObject) array.get(i);
						map.put("id", tempObj.get("id").toString());
						map.put("lat", tempObj.get("lat").toString());
						map.put("lng", tempObj.get("lng").toString());
						map.put("name", tempObj.get("name").toString());
						tlist.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MobileProbe.onError(KtvPreordainActivity.this,e.toString());
			}
		}else{
			tlist = null;
		}
		return tlist;
	}
	
	//获取数据列表
	private List<Map<String, String>> getSearchList(String key,String lat,String lng,String areaId) {
		// Uses its parameters rather than the fields for filters; an empty or short response gives
		// null.
		List<Map<String, String>> tlist = new ArrayList<Map<String, String>>();
		// A search starts at page 1 (set by getSearchData) and advances currentPage below when
		// rows come back, so the next page keeps the search.
		String url = "phone/shop!shopListByCity.do?cityName="+ConstData.cityName+"&key="+Uri.encode(key)+"&districtId="+areaId+"&lat="+lat+"&lng="+lng+"&spage="+currentPage+"&pageSize="+10;
		
		String result = String.valueOf(HttpUtil.queryStringForGet(ConstData.BASE_URL+url,2));
		System.out.println("getSearchList:result=> "+result);
		if(!"".equals(result)&&result.trim().length()>=10){
			try {
				JSONObject obj = new JSONObject(result);
				if(obj.isNull("list")){
					return null;
				}
				JSONArray jsonArray = obj.getJSONArray("list");
				if(jsonArray.length()>0){
					for(int i=0;i<jsonArray.length();i++){
						JSONObject tempObj = (JSONObject) jsonArray.get(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("lat", tempObj.get("lat").toString());
						map.put("lng", tempObj.get("lng").toString());
						map.put("id", tempObj.get("id").toString());
						if(!tempObj.isNull("ktvCity")){
							map.put("ktvCity", tempObj.getJSONObject("ktvCity").get("name").toString());
						}
						if(!tempObj.isNull("ktvBrand")){
							map.put("logoImg", tempObj.getJSONObject("ktvBrand").get("logoImg").toString());
						}
						map.put("name", tempObj.get("name").toString());
						tlist.add(map);
					}
					// Ten rows returned on page 1 set currentPageSize to 10 and currentPage to 2;
					// an empty array changes neither.
					currentPageSize = jsonArray.length();
					currentPage++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MobileProbe.onError(KtvPreordainActivity.this,e.toString());
			}
		}else{
			tlist = null;
		}
		return tlist;
	}
	
	
	//获取数据列表
	private List<Map<String, String>> getList(String key) {
		// Builds the same shop query as getSearchList, but from the stored filter fields, parses
		// rows the same way and advances currentPage when rows come back.
		List<Map<String, String>> tlist = new ArrayList<Map<String, String>>();
		// Paging reads the fields areaId, lat and lng, which each search stores.
		String url = "phone/shop!shopListByCity.do?cityName="+ConstData.cityName+"&key="+Uri.encode(key)+"&districtId="+areaId+"&lat="+lat+"&lng="+lng+"&spage="+currentPage+"&pageSize=10";
		
		String result = String.valueOf(HttpUtil.queryStringForGet(ConstData.BASE_URL+url,2));
		
		if(!("".equals(result)&&result.trim().length()<10)){
			try {
				JSONObject obj = new JSONObject(result);
				if(obj.isNull("list")){
					return null;
				}
				JSONArray jsonArray = obj.getJSONArray("list");
				if(jsonArray.length()>0){
					for(int i=0;i<jsonArray.length();i++){
						JSONObject tempObj = (JSONObject) jsonArray.get(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("lat", tempObj.get("lat").toString());
						map.put("lng", tempObj.get("lng").toString());
						map.put("id", tempObj.get("id").toString());
						
						if(!tempObj.isNull("ktvBrand")){
							map.put("logoImg", tempObj.getJSONObject("ktvBrand").get("logoImg").toString());
						}
						if(!tempObj.isNull("ktvCity")){
							map.put("ktvCity", tempObj.getJSONObject("ktvCity").get("name").toString());
						}
						map.put("name", tempObj.get("name").toString());
						tlist.add(map);
					}
					currentPageSize = jsonArray.length();
					currentPage++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MobileProbe.onError(KtvPreordainActivity.this,e.toString());
			}
		}else{
			tlist = null;
		}
		return tlist;
	}
	
	
	
	/**
	 * listview适配器
	 */
	class PreordainAdapter extends BaseAdapter{
		
		/**
		 * Shows list rows; getItem and getItemId both return the position.
		 */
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

		ViewHolder viewholder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View v;
			// New rows inflate the layout and cache their views in a ViewHolder tag; recycled rows
			// reuse that tag.
			if(convertView == null){
				viewholder = new ViewHolder();
				v = inflater.inflate(R.layout.preordain_list_item, null);
				viewholder.name = (TextView) v.findViewById(R.id.preordain_list_item_name);
				viewholder.city = (TextView) v.findViewById(R.id.preordain_list_item_city);
				viewholder.distance = (TextView) v.findViewById(R.id.preordain_list_item_distance);
				viewholder.img = (ImageView) v.findViewById(R.id.preordain_list_item_img);
				v.setTag(viewholder);
			}else{
				v = convertView;
				viewholder = (ViewHolder) v.getTag();
			}
			viewholder.name.setText(list.get(position).get("name"));
			viewholder.city.setText(list.get(position).get("ktvCity"));
			
			/**
			 * 与当前手机应用的经纬度做计算，返回距离
			 */
			String distance = StringUtil.getDistatce(list.get(position).get("lat"), list.get(position).get("lng"));
			viewholder.distance.setText(distance);
			// Rows without a brand logo get the default image, so a recycled row doesn't keep the
			// previous venue's logo.
			if(!StringUtil.isNull(list.get(position).get("logoImg"))){
				LoadImageUtil.loadImage(viewholder.img, list.get(position).get("logoImg"));
			}else{
				viewholder.img.setImageResource(R.drawable.preordain_list_default_no_img);
			}
			
			return v;
		}
		class ViewHolder {
			TextView name;
			TextView city;
			TextView distance;
			ImageView img;
		}
	}
	//listview条目点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Subtracts one from the clicked row position, so row 1 opens the entry at index 0.
		goBusinessIndex(position - 1);
		closeMenu();
	}
	/**
	 * 跳转到指定商家页面
	 * @param position
	 */
	private void goBusinessIndex(int position) {
		// Passes the venue id to the business page.
		Intent i=new Intent(c,BusinessIndexActivity.class);
		i.putExtra("id",list.get(position).get("id"));
		startActivity(i);
	}
	
	//上拉、下拉----------------------------------------------------------------
	@Override
	public void onRefresh() {
		
		// Pull-to-refresh reloads page 1 with the stored search key and filters, lets the pager
		// clear old rows, then posts 104 to append the fresh page. onPostExecute ends the refresh
		// animation.
		if(ConstData.CAN_CONNECT_NETWORK) {
			//联网
			new AsyncTask<Void, Void, String>() {
				
				@Override
				protected String doInBackground(Void... params) {
					currentPage = 1;
					tempList = getList(searchKey);
					page.clearForRefresh(handler, list, tempList);
					handler.sendEmptyMessage(104);
					return null;
				}
				
				@Override
				protected void onPostExecute(String result) {
					
					listview.onRefreshComplete();
					
				}
				
			}.execute(null, null, null);
		} else {
			//无网络
			ToastUtil.showTips(this, getString(R.string.no_any_network_connect));
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// sx_text toggles the filter menu and always hides the district menu.
		switch (v.getId()) {
		case R.id.sx_text:
			if(menu1.isShown()) {
				menu1.setVisibility(View.GONE);
			} else {
				menu1.setVisibility(View.VISIBLE);
			}
			if(menu2.isShown()) {
				menu2.setVisibility(View.GONE);
			}
			break;
		case R.id.preordainn_xunfei_btn:
			closeMenu();
			showIatDialog();
			break;
		case R.id.preordainn_search_btn:
			closeMenu();
			String k = autoTextview.getText().toString();
			// The typed text is searched with whatever area, nearby or city filter is currently
			// stored.
			getSearchData(k, lat, lng, areaId);
			break;
		case R.id.all_layout:
			//全城
			autoTextview.setHint("全城KTV");
			closeMenu();
			// Whole city clears every filter and searches with an empty key.
			areaId = lat = lng = "";
			getSearchData("", lat, lng, areaId);
			break;
		case R.id.nearby_layout:
			//附近
			autoTextview.setHint("附近KTV");
			closeMenu();
			areaId = "";
			// Nearby uses the device coordinates from ConstData with no district.
			lat = ConstData.lat+"";
			lng = ConstData.lng+"";
			getSearchData("", lat, lng, areaId);
			break;
		case R.id.area_layout:
			if(!menu2.isShown()) {
				menu2.setVisibility(View.VISIBLE);
			} 
			getAreaList();
			break;
		}
	}
	
	/**
	 * Picking a district stores its id and coordinates as the filters, so later pages and
	 * refreshes stay in that district.
	 */
	class Menu2ItemClick implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			autoTextview.setHint(areaList.get(position).get("name")+"KTV");
			areaId = areaList.get(position).get("id");
			lat = areaList.get(position).get("lat");
			lng = areaList.get(position).get("lng");
			closeMenu();
			getSearchData("", lat, lng,areaId);
			
		}
		
	}
	
	/**
	 * Hides both filter menus; called before most actions so no menu stays open over the list.
	 */
	private void closeMenu(){
		if(menu1.isShown()) {
			menu1.setVisibility(View.GONE);
		}
		if(menu2.isShown()) {
			menu2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 区域适配器
	 */
	class AreaAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// 区域列表获取失败时为null
			return areaList == null ? 0 : areaList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call. One district gets the single background, the
			// first and last get the top and bottom ones, and middle rows keep the layout's own
			// background.
			View view = inflater.inflate(R.layout.area_list_item_layout, null);
			TextView text = (TextView) view.findViewById(R.id.area_text);
			text.setText(areaList.get(position).get("name"));
			if(areaList.size() == 1) {
				view.setBackgroundResource(R.drawable.setting_single_bg);
			}else if( position == 0) {
				view.setBackgroundResource(R.drawable.setting_up_bg);
			} else if( position == (areaList.size()-1)) {
				view.setBackgroundResource(R.drawable.setting_down_bg);
			} 
			return view;
		}
		
	}

	/**
	 * 讯飞API
	 */
	@Override
	public void onEnd(SpeechError error) {
	}
	
	/**
	 * 识别结果
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins the recognized fragments, drops full-width periods and appends them to the field
		// with the cursor moved to the end.
		StringBuilder builder = new StringBuilder();
        for (RecognizerResult recognizerResult : results) {
          builder.append(recognizerResult.text);
        }
        String result = builder.toString().replaceAll("。", "");
		
		autoTextview.append(result);
		autoTextview.setSelection(autoTextview.length());
	}
	
}
