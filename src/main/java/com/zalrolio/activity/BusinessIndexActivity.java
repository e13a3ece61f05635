/*
 * Shows one shop's page. A worker thread fetches the shop detail JSON using the id from the
 * launching Intent, and the main-thread handler fills in the name, city, address, intro, logo,
 * favorite state and a map marker. Each network call runs off the main thread and reports back
 * through handler with a message code, and handler applies the result to the views. The discount
 * tab pages through the shop's discounts ten at a time into list, with currentPage and
 * currentPageSize as the shared cursor. Tapping a row fetches that discount's detail before
 * opening PreferentialActivity, and the favorite button collects or removes the shop depending on
 * status.
 */
package com.zalrolio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.application.BMapApp;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.content.EnvirenmentContent;
import com.zalrolio.layout.ScrollLayout;
import com.zalrolio.listener.LayoutChangeListener;
import com.zalrolio.util.DateUtil;
import com.zalrolio.util.HttpUtil;
import com.zalrolio.util.LoadImageUtil;
import com.zalrolio.util.MPageUtil;
import com.zalrolio.util.StringUtil;
import com.zalrolio.util.TestImageUtil;
import com.zalrolio.util.ToastUtil;
import com.zalrolio.view.CustomDialog;
import com.zalrolio.view.MOverlayItem;
import com.zalrolio.view.PullRefreshListView;
import com.zalrolio.view.PullRefreshListView.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 商家首页
 *
 */
public class BusinessIndexActivity extends MapActivity implements OnClickListener, OnItemClickListener, OnRefreshListener, ViewFactory {
	/**
	 * Shows the shop marker until the CATCH_PIC snapshot hides it and shows the still image in
	 * img.
	 */
	private MapView mapview;
	private Button leftBtn, rightBtn;
	private TextView titleText;
	private TextView desText, nameText, citynameText, addrText, des;
	private Button preordainBtn, detailBtn, youhuiBtn, envirenmentBtn;
	private LinearLayout detailLayout, youhuiLayout, envirenmentLayout,favLayout;
	private ProgressBar progress;
	private BMapApp app;
	private PullRefreshListView listview;
	private TextView noyhText,favoriteTextview;
	private ImageView img,favoriteImg,logoImg;
	private ScrollLayout scroll;
	private OneShopAdapter adapter;
	
	/**
	 * Message codes for handler; worker threads also send the literal codes 100, 101, 104, 105 and
	 * 106.
	 */
	private final int CATCH_PIC = 201;
	private final int SET_PHOTO_DATA = 202;
	private final int SET_SHOP_DATA = 203;
	private final int DO_FAVORITE = 204;
	private final int CANCEL_FAVORITE = 205;
	
	/**
	 * status holds the favorite state from the server: doFavoriteOp collects when it is 0 and
	 * removes when it is 1. currentPage is the next discount page to request, starting at 1, and
	 * currentPageSize is the row count of the last fetched page, reset to 0 once the handler
	 * consumes it.
	 */
	private int status = 0,currentPage = 1,currentPageSize = 0,favoriteNum;
	/**
	 * Filled in setShopData and then used to build the discount, favorite and photo request URLs.
	 */
	private String id;
	private String name,address,lat,lng,phone,intro,strlogoImg,cityName;
	private MPageUtil page = null;
	/**
	 * list accumulates every discount row OneShopAdapter shows; tempList holds the page most
	 * recently fetched on a worker thread until handler code 104 appends it.
	 */
	private List<Map<String,String>> list = null;
	private List<Map<String,String>> tempList = null;
	private GestureDetector mGestureDetector;
	private List<Map<String,String>> photoList;
	private ImageSwitcher imageswitcher;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// MobileProbe analytics calls follow the activity lifecycle here and in onPause and
		// onResume.
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.business_index_layout);
		// initView must run before the detail thread starts, because the SET_SHOP_DATA branch
		// writes into the views it looks up.
		initView();
		initMap();
		// The shop request runs on a worker thread. Its result is posted to handler, so
		// setShopData runs after onCreate returns.
		new Thread() {
			public void run() {
				getShopDetail(getIntent().getStringExtra("id")); 
			}
		}.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
		// The map manager is held on the application object; stopping it here and starting it in
		// onResume limits its work to when this screen is visible.
		app.bmgr.stop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
		app.bmgr.start();
	}
	
	private void initView(){
		titleText = (TextView)this.findViewById(R.id.header_top_title);
		titleText.setText("商家首页");
		
		leftBtn = (Button)this.findViewById(R.id.header_btn_left);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				BusinessIndexActivity.this.finish();
			}
		});
		
		rightBtn = (Button)this.findViewById(R.id.header_btn_right);
		rightBtn.setVisibility(View.INVISIBLE);
		
		logoImg = (ImageView)this.findViewById(R.id.business_index_logo_img);
		
		progress = (ProgressBar)this.findViewById(R.id.business_index_progressbar);
		noyhText = (TextView)this.findViewById(R.id.business_index_no_yh_text);
		
		favLayout = (LinearLayout)this.findViewById(R.id.business_index_fav_layout);
		favoriteTextview = (TextView)this.findViewById(R.id.business_index_favorite_num);
		favoriteImg = (ImageView)this.findViewById(R.id.business_index_favorite_img);
		
		nameText = (TextView)this.findViewById(R.id.business_index_name1);
		citynameText = (TextView)this.findViewById(R.id.business_index_name2);
		addrText = (TextView)this.findViewById(R.id.business_index_address);
		desText = (TextView)this.findViewById(R.id.business_index_des);
		
		preordainBtn = (Button)this.findViewById(R.id.preordain_btn);
		detailBtn = (Button)this.findViewById(R.id.business_index_detail_btn);
		youhuiBtn = (Button)this.findViewById(R.id.business_index_youhui_btn);
		envirenmentBtn = (Button)this.findViewById(R.id.business_index_envirenment_btn);
		// des is looked up with the same id as desText, so both fields refer to the same TextView.
		des = (TextView)this.findViewById(R.id.business_index_des);
		mapview = (MapView)this.findViewById(R.id.business_index_mapview);
		img = (ImageView)this.findViewById(R.id.business_index_catch_pic);
		
		listview = (PullRefreshListView)this.findViewById(R.id.business_index_youhui_listview);
		//给ListView添加上拉刷新监听器
    	listview.setonRefreshListener(this);
		listview.setOnItemClickListener(this);
		detailLayout = (LinearLayout)this.findViewById(R.id.business_index_detail_layout);
		youhuiLayout = (LinearLayout)this.findViewById(R.id.business_index_youhui_layout);
		envirenmentLayout = (LinearLayout)this.findViewById(R.id.business_index_envirenment_layout);
		imageswitcher = (ImageSwitcher)findViewById(R.id.imageswitcher);
		
		list = new ArrayList<Map<String,String>>();
		tempList = new ArrayList<Map<String,String>>();
		photoList = new ArrayList<Map<String,String>>();
		
		// All six views go to this activity's onClick, which dispatches on the view id.
		setClickListener(preordainBtn,detailBtn,youhuiBtn,envirenmentBtn,img,favLayout);
	}
	
	private void setClickListener(View ...views){
		for(int i=0;i<views.length;i++){
			views[i].setOnClickListener(this);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setShopData(String result){
		try {
			JSONObject obj = new JSONObject(result);
			JSONObject shop = obj.getJSONObject("shop");
			id = shop.get("id").toString();
			favoriteNum = Integer.parseInt(shop.get("favouriteNum").toString());
			address = shop.get("addr").toString();
			lat = shop.get("lat").toString();
			lng = shop.get("lng").toString();
			name = shop.get("name").toString();
			phone = shop.get("phone").toString();
			intro = shop.get("intro").toString();
			
			// ktvBrand and ktvCity may be JSON null; then strlogoImg and cityName keep their
			// earlier values (null on first load), so the default logo is shown and the city text
			// is set from that value.
			if(!shop.isNull("ktvBrand")){
				JSONObject ktvBrand = shop.getJSONObject("ktvBrand");
				strlogoImg = ktvBrand.get("logoImg").toString();
			}
			
			if(!shop.isNull("ktvCity")){
				JSONObject ktvCity = shop.getJSONObject("ktvCity");
				cityName = ktvCity.get("name").toString();
			}
				
			nameText.setText(name);
			citynameText.setText(cityName);
			addrText.setText(address);
			
			if(StringUtil.isNull(intro))
				intro = "暂无";
			// 简介: is three characters, so the spans from 0 to 3 color and bold just the label;
			// with an empty intro the text reads 简介:暂无.
			SpannableString ss  = new SpannableString("简介:"+intro); 
			ss.setSpan( 
					new ForegroundColorSpan(Color.RED), //需要处理的文本，类型为ForegroundColorSpan 
					0, //开始处理的位置 
					3, //结束处理的位置 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE //setSpan时需要指定的flag，这里指定为不包括起点和终点。 
			); 
			ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 3, 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			desText.setText(ss);
			// Map points are in integer microdegrees: a lat of "31.5" becomes 31.5 × 1E6 =
			// 31500000.
			GeoPoint point = new GeoPoint((int)(Float.valueOf(lat)*1E6),
					(int)(Float.valueOf(lng)*1E6));
			Drawable marker = getResources().getDrawable(R.drawable.overlay_marker);
			MOverlayItem overitem = new MOverlayItem(marker, point);
			mapview.getController().animateTo(point);
			mapview.getController().setZoom(14);
			mapview.getOverlays().add(overitem);
			
			// Two seconds after the map is told to animate to the point, CATCH_PIC is posted so
			// the handler can snapshot the map view into img.
			new Thread(){
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						MobileProbe.onError(BusinessIndexActivity.this, e.toString());
					}
					handler.sendEmptyMessage(CATCH_PIC);
				}
			}.start();
			
			
			if(StringUtil.isNull(strlogoImg)){
				logoImg.setImageResource(R.drawable.preordain_list_default_no_img);
			}else{
				LoadImageUtil.loadImage(logoImg, strlogoImg);
			}
			
			favoriteTextview.setText("喜欢("+favoriteNum+"人)");
			// status is read from the top-level object, not from shop; only "1" shows the selected
			// heart, and any other value shows the normal one.
			String strstatus = obj.get("status").toString();
			status = Integer.parseInt(strstatus);
			if("1".equals(strstatus)){
				favoriteImg.setImageResource(R.drawable.ktv_details_fav_sel);
			}else if("0".equals(strstatus)){
				favoriteImg.setImageResource(R.drawable.ktv_details_fav_nor);
			}else{
				favoriteImg.setImageResource(R.drawable.ktv_details_fav_nor);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MobileProbe.onError(BusinessIndexActivity.this, e.toString());
			handler.sendEmptyMessage(106);
		}
		
	}
	
	/** 获取商家详情
	 * @param id
	 */
	private void getShopDetail(String id){
		String url = "phone/shop!shopDetail.do?id="+id+
				"&userId="+ConstData.USER_ID;
		// Appending "" turns a null return into the text "null", so result is never a null
		// reference. Results that StringUtil.isNull rejects send code 106; the rest go to
		// setShopData on the main thread.
		String result = HttpUtil.queryStringForGet(ConstData.BASE_URL+url, 2)+"";
		if(!StringUtil.isNull(result)){
			Message m = new Message();
			m.what = SET_SHOP_DATA;
			m.obj = result;
			handler.sendMessage(m);
		}else{
			handler.sendEmptyMessage(106);
		}
	}
	
	private void setPhotoData(){
		if(photoList!=null && photoList.size()>0){
			scroll.removeAllViews();
			for(int i=0;i<photoList.size();i++){
				EnvirenmentContent envirenment = new EnvirenmentContent(this,R.layout.envirenment_content_layout,photoList.get(i).get("path"));
				scroll.addView(envirenment.getView());
			}
			
			scroll.setToScreen(0);
			scroll.addChangeListener(new LayoutChangeListener() {
				
				@Override
				public void doChange(int lastIndex, int currentIndex) {
					System.out.println("lastIndex:"+lastIndex+"currentIndex:"+currentIndex);
				}
			});
			scroll.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			
		}else{
			scroll.removeAllViews();
			EnvirenmentContent envirenment = new EnvirenmentContent(this,R.layout.envirenment_content_layout,null);
			scroll.addView(envirenment.getView());
		}
	}
	
	/**
	 * Builds the adapter and an MPageUtil with a page size of 10 over listview, then loads page
	 * one. Tapping the pager's footer layout fetches the next page only while page.tag is true,
	 * and page.currentPage(null) is called before that fetch.
	 */
	private void initPage(){
		adapter = new OneShopAdapter();
		page = new MPageUtil(this, adapter, listview, 10);
		page.init(null,null,R.drawable.vip_list_item_bg,0);
		page.layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(page.tag){
					page.currentPage(null);
					getData();
				}
			}
		});
		getData();
	}
	
	/**
	 * Sends 100 to show the progress bar, fetches currentPage into tempList on this worker thread,
	 * then sends 101 to hide the bar and 104 to append the rows. The messages are queued in that
	 * order, so the bar is hidden before the list updates. With the network flag off, only a toast
	 * is shown.
	 */
	public void getData(){
		if(ConstData.CAN_CONNECT_NETWORK){
			new Thread(){
				public void run() {
					handler.sendEmptyMessage(100);
					tempList = getList();
					handler.sendEmptyMessage(101);
					handler.sendEmptyMessage(104);
				}
			}.start();
		}else{
			ToastUtil.showTips(this, getString(R.string.no_any_network_connect));
		}
	}
	
	private void initMap(){
		 // The BMapManager is created and initialized only when the application has none, so later
		 // entries reuse it; initMapActivity is given the started manager before mapview is used.
		 app = (BMapApp)this.getApplication();
	        if (app.bmgr == null) {
	            app.bmgr = new BMapManager(getApplication());
	            app.bmgr.init(BMapApp.MAP_KEY, new BMapApp.GeneralListener());
	        }
	        app.bmgr.start();
	        super.initMapActivity(app.bmgr);
	}
	
	
	/** 根据商家ID获取该商家的优惠列表
	 */
	private List<Map<String,String>> getList(){
		// Requests page currentPage (10 rows) for the shop id and turns each element of the list
		// array into a map of twelve string fields. It returns null when the response is shorter
		// than 10 characters or has no list, which the handler shows as the no-discount text. An
		// empty array returns an empty list and leaves the cursor unchanged; on a JSONException
		// the rows parsed so far are returned.
		List<Map<String,String>> tlist = new ArrayList<Map<String,String>>();
		String url = "phone/discount!oneShopList.do?" +
				"id="+id+
				"&spage="+currentPage+
				"&pageSize=10";
		String result = HttpUtil.queryStringForGet(ConstData.BASE_URL+url, 2)+"";
		if("".equals(result) || result.trim().length()<10){
			return null;
		}else{
			try {
				JSONObject obj = new JSONObject(result);
				if(obj.isNull("list")){
					return null;
				}
				JSONArray jsonArray = obj.getJSONArray("list");
				if(jsonArray.length()>0){
					for(int i=0;i<jsonArray.length();i++){
						JSONObject tempObj = (JSONObject)jsonArray.get(i);
						Map<String,String> map = new HashMap<String, String>();
						map.put("favouriteNum", tempObj.get("favouriteNum").toString());
						map.put("id", tempObj.get("id").toString());
						map.put("intro", tempObj.get("intro").toString());
						map.put("isShow", tempObj.get("isShow").toString());
						map.put("name", tempObj.get("name").toString());
						map.put("nowPrice", tempObj.get("nowPrice").toString());
						map.put("picture", tempObj.get("picture").toString());
						map.put("scanNum", tempObj.get("scanNum").toString());
						map.put("totalPrice", tempObj.get("totalPrice").toString());
						map.put("type", tempObj.get("type").toString());
						map.put("startTime", tempObj.get("startTime").toString());
						map.put("endTime", tempObj.get("endTime").toString());
						
						tlist.add(map);
					}
					// A full first page, for example, sets currentPageSize to 10 and moves
					// currentPage from 1 to 2.
					currentPageSize = jsonArray.length();
					currentPage++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MobileProbe.onError(BusinessIndexActivity.this, e.toString());
			}
		}
		return tlist;
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 1 in doInBackground. page.clearForRefresh receives
		// the handler and both lists, and code 104 then appends the fresh rows. onPostExecute runs
		// on the main thread to end the list's refreshing state.
		if(ConstData.CAN_CONNECT_NETWORK){
			new AsyncTask<Void, Void, String>(){
	 			@Override
				protected String doInBackground(Void... params) {
	 				currentPage = 1;
	 				tempList = getList();
	 				page.clearForRefresh(handler, list, tempList);
	 						handler.sendEmptyMessage(104);
	 				
					return null;
				}
	 			
	 			@Override
	 			protected void onPostExecute(String result) {
	 				listview.onRefreshComplete();
	 			}
			}.execute(null,null,null);
		}else{
			ToastUtil.showTips(this, getString(R.string.no_any_network_connect));
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are offset by one, so tapping position 1 opens list entry 0; the discount id
		// is read from that row.
		goDiscountDetail(list.get(position-1).get("id"));
	}
	
	/** 跳转到优惠详细页面
	 * @param discountId
	 */
	private void goDiscountDetail(final String discountId){
		// Fetches the discount detail on a worker thread. A reply of at least 10 characters is
		// sent as code 105, which opens PreferentialActivity with that reply and type 0; anything
		// shorter sends 106.
		if(ConstData.CAN_CONNECT_NETWORK){
			new Thread(){
				public void run() {
					Message m = new Message();
					String result = HttpUtil.queryStringForGet(ConstData.BASE_URL+
							"phone/discount!discountDetail.do?id="+
							discountId+
							"&userId="+ConstData.USER_ID, 2)+"";
					if(!StringUtil.isNull(result) && result.trim().length()>=10){
						m.what = 105;
						m.obj = result;
						handler.sendMessage(m);
					}else{
						handler.sendEmptyMessage(106);
					}
				};
			}.start();
		}else{
			ToastUtil.showTips(this, getString(R.string.no_any_network_connect));
		}
	}
	
	@Override
	public void onClick(View v) {
		// The detail and discount buttons swap which layout is visible and which button has the
		// highlight background. The environment button opens BusinessPhoto instead of showing
		// envirenmentLayout.
		switch(v.getId()){
		case R.id.preordain_btn:
			preordain();
			break;
		case R.id.business_index_detail_btn:
			detailLayout.setVisibility(View.VISIBLE);
			youhuiLayout.setVisibility(View.GONE);
			envirenmentLayout.setVisibility(View.GONE);
			detailBtn.setBackgroundResource(R.drawable.business_index_btn_bg);
			youhuiBtn.setBackgroundDrawable(null);
			break;
		case R.id.business_index_youhui_btn:
			detailBtn.setBackgroundDrawable(null);
			youhuiBtn.setBackgroundResource(R.drawable.business_index_btn_bg);
			detailLayout.setVisibility(View.GONE);
			youhuiLayout.setVisibility(View.VISIBLE);
			envirenmentLayout.setVisibility(View.GONE);
			// The first page is loaded only while no rows are held, so switching back to this tab
			// keeps the pages already loaded.
			if(list == null || list.size() == 0){
				initPage();
			}
			
			break;
		case R.id.business_index_envirenment_btn:
			getShopPhoto();
			break;
		case R.id.business_index_catch_pic:
			Intent i = new Intent(this,MapNavigationActivity.class);
			// Passed as one colon-separated string, for example "31.5:121.4:" followed by the shop
			// name.
			i.putExtra("strPoint", lat+":"+lng+":"+name);
			startActivity(i);
			break;
		case R.id.business_index_fav_layout:
			doFavoriteOp();
			break;
		}
	}
	
	private void preordain(){
		// With a phone number, confirming the dialog starts an ACTION_CALL to that number; without
		// one, a one-button dialog says there is no shop phone.
		if(!StringUtil.isNull(phone)){
			new CustomDialog.Builder(BusinessIndexActivity.this)  
			.setTitle("提示")
			.setMessage("是否拨打电话："+phone)
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent i = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
					startActivity(i);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create().show();
		}else{
			new CustomDialog.Builder(BusinessIndexActivity.this)
			.setTitle("提示")
			.setMessage("暂无商家电话" )
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create().show();
		}
	}
	
	private void doFavoriteOp(){
		// Only 0 and 1 act; any other status value makes the tap do nothing.
		if(status == 0){
			doFavorite();
		}else if(status == 1){
			cancelFavorite();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void doFavorite(){
		// The raw reply is posted as DO_FAVORITE. The handler treats only "1" as success and then
		// sets status to 1 and adds one to favoriteNum.
		new Thread(){
			public void run() {
				String url = ConstData.BASE_URL+"phone/favorite!collectShop.do?" +
						"userId="+ConstData.USER_ID+
						"&shopId="+id;
				String result = HttpUtil.queryStringForGet(url, 1)+"";
				Message m = new Message();
				m.what = DO_FAVORITE;
				m.obj = result;
				handler.sendMessage(m);
			};
		}.start();
	}
	
	@SuppressWarnings("deprecation")
	private void cancelFavorite(){
		// The raw reply is posted as CANCEL_FAVORITE. On "1" the handler sets status to 0 and
		// subtracts one from favoriteNum.
		new Thread(){
			public void run() {
				String url = ConstData.BASE_URL+"phone/favorite!deleteFavoriteShopByUserIdShopId.do?" +
						"userId="+ConstData.USER_ID+
						"&shopId="+id;
				String result = HttpUtil.queryStringForGet(url, 1)+"";
				Message m = new Message();
				m.what = CANCEL_FAVORITE;
				m.obj = result;
				handler.sendMessage(m);
			}
		}.start();
	}
	
	private void getShopPhoto(){
		// Photos are shown by BusinessPhoto, keyed by the shop id.
		Intent intent = new Intent(this,BusinessPhoto.class);
		intent.putExtra("shopId", id);
		startActivity(intent);
	}
	
	/**
	 * Reads rows directly from the activity's list; getItem and getItemId both return the position
	 * itself.
	 */
	public class OneShopAdapter extends BaseAdapter{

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

		/**
		 * One holder field is reused across calls and carries the current row's views only within
		 * a single getView.
		 */
		ViewHolder holder;
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// New rows inflate the item layout and cache their seven views in a ViewHolder tag;
			// recycled rows read the tag back instead of looking the views up again.
			if(v == null){
				holder = new ViewHolder();
				v = LayoutInflater.from(BusinessIndexActivity.this).inflate(R.layout.business_index_list_item_layout, null);
				holder.img = (ImageView)v.findViewById(R.id.index_list_pro_img);
				holder.nameText = (TextView)v.findViewById(R.id.index_list_name);
				holder.scanNumText = (TextView)v.findViewById(R.id.index_list_scan_num);
				holder.introText = (TextView)v.findViewById(R.id.index_list_intro);
				holder.price = (TextView)v.findViewById(R.id.index_list_price);
				holder.dayText = (TextView)v.findViewById(R.id.index_list_day);
				holder.favoriteText = (TextView)v.findViewById(R.id.index_list_favorite);
				v.setTag(holder);
			}else{
				holder = (ViewHolder)v.getTag();
			}
			// Rows without a picture hide the image view, and rows without nowPrice hide the
			// price; otherwise the price is shown after a ￥ sign.
			if(!StringUtil.isNull(list.get(position).get("picture"))){
				holder.img.setVisibility(View.VISIBLE);
				LoadImageUtil.loadImage(holder.img, list.get(position).get("picture"));
			}else{
				holder.img.setVisibility(View.GONE);
			}
			
			holder.nameText.setText(list.get(position).get("name"));
			holder.introText.setText(list.get(position).get("intro"));
			
			if(StringUtil.isNull(list.get(position).get("nowPrice"))){
				holder.price.setVisibility(View.GONE);
			}else{
				holder.price.setVisibility(View.VISIBLE);
				holder.price.setText("￥"+list.get(position).get("nowPrice"));
			}
			holder.scanNumText.setText(list.get(position).get("scanNum")+"人");
			holder.favoriteText.setText(list.get(position).get("favouriteNum")+"人");
			
			// The day count is what DateUtil.countDays returns for today's date and the row's
			// endTime, both in yyyy-MM-dd, shown with a 天 suffix.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(new Date());
			int day = DateUtil.countDays(date,list.get(position).get("endTime"),"yyyy-MM-dd");
			holder.dayText.setText(day+"天");
			System.out.println(list.get(position).get("startTime")+":"+list.get(position).get("endTime")+":"+list.get(position).get("picture"));
			return v;
		}
		
		class ViewHolder{
			private ImageView img;
			private TextView nameText,introText,scanNumText,price,favoriteText,dayText;
		}
	}
	
	/**
	 * Created with the activity on the main thread, so messages sent from worker threads are
	 * handled there, where views may be changed.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 100:
				progress.setVisibility(View.VISIBLE);
				break;
			case 101:
				progress.setVisibility(View.GONE);
				break;
			case 104:
				// A null page (a short response or a missing list) hides the list and shows the
				// no-discount text. Otherwise the rows are appended, the pager gets the page size,
				// and that size is cleared so it is not counted again.
				if(tempList != null){
					list.addAll(tempList);
					page.nextPage(list,currentPageSize,null);
					currentPageSize = 0;
					adapter.notifyDataSetChanged();
					listview.setVisibility(View.VISIBLE);
					noyhText.setVisibility(View.GONE);
				}else{
					listview.setVisibility(View.GONE);
					noyhText.setVisibility(View.VISIBLE);
				}
				break;
			case 105:
				Intent i = new Intent(BusinessIndexActivity.this, PreferentialActivity.class);
				Bundle b = new Bundle();
				b.putString("result", msg.obj.toString());
				b.putInt("type", 0);
				i.putExtras(b);
				startActivity(i);
				break;
			case CATCH_PIC:
				// If a bitmap of the map view can be made, the live map is hidden and the still
				// image takes its place; clicking it opens MapNavigationActivity.
				Bitmap bmp = TestImageUtil.createBitmap(TestImageUtil.getViewBitmap(mapview),"");
				if(bmp != null){
					mapview.setVisibility(View.GONE);
					img.setImageBitmap(bmp);
					img.setVisibility(View.VISIBLE);
				}
				break;
			case SET_PHOTO_DATA:
				setPhotoData();
				break;
			case SET_SHOP_DATA:
				setShopData(msg.obj.toString());
				break;
			case DO_FAVORITE:
				// Only a reply of exactly "1" counts as success; "0" and any other text show 操作失败
				// and leave status and the count as they were.
				if(msg.obj.toString().equals("0")){
					ToastUtil.showTips(BusinessIndexActivity.this, "操作失败");
				}else if(msg.obj.toString().equals("1")){
					status = 1;
					favoriteImg.setImageResource(R.drawable.ktv_details_fav_sel);
					favoriteNum++;
					favoriteTextview.setText("喜欢("+favoriteNum+"人)");
				}else{
					ToastUtil.showTips(BusinessIndexActivity.this, "操作失败");
				}
				break;
			case CANCEL_FAVORITE:
				if(msg.obj.toString().equals("0")){
					ToastUtil.showTips(BusinessIndexActivity.this, "操作失败");
				}else if(msg.obj.toString().equals("1")){
					status = 0;
					favoriteImg.setImageResource(R.drawable.ktv_details_fav_nor);
					// Mirrors DO_FAVORITE: on "1" the heart returns to normal and the shown count
					// drops by one, so a count of 5 becomes 喜欢(4人).
					favoriteNum--;
					favoriteTextview.setText("喜欢("+favoriteNum+"人)");
				}else{
					ToastUtil.showTips(BusinessIndexActivity.this, "操作失败");
				}
				break;
			}
		}
	};
	
	@Override
	public View makeView() {
		return null;
	}
	
}
