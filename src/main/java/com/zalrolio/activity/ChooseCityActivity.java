/*
 * A city picker that lists a fixed set of cities, each stored with a leading index letter, under a
 * header row showing the city found for the device's last known location. Tapping a city row
 * stores its name without the letter in ConstData.cityName and finishes with result 200. Tapping
 * the header also returns 200, but only when a location was found. The close button returns 300.
 * While the list scrolls, a floating overlay shows the index letter of the middle visible row and
 * hides 1.5 s after scrolling stops. The map manager is started in initMKSearch and onResume and
 * stopped in onPause, and the overlay window added in initView is removed in onDestroy.
 */
package com.zalrolio.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.application.BMapApp;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.LocationUtil;

/**
 * 城市选择界面
 */
public class ChooseCityActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, LocationListener, View.OnClickListener {
	private WindowManager windowManager; // 调用系统的窗口管理对象
	private DisapearThread disapearThread;
	private Handler handler;
	private TextView txtOverlay;
	/**
	 * Latest scroll state, shared with DisapearThread so a delayed hide can tell whether scrolling
	 * has resumed.
	 */
	private int scrollState;
	private View headerview;
	private ListView listview;
	private TextView titleText;
	private Button leftBtn;
	private Button rightBtn;

	private LocationManager locationManager;
	/**
	 * Stays null when no provider has a last known position; onItemClick uses that to decide
	 * whether tapping the header closes the screen.
	 */
	Location location = null;
	private BMapApp app;
	private MKSearch mMKSearch;
	private TextView poiName;
	private LinearLayout layout;

	/**
	 * The first character of each entry is its index letter and the entries are grouped by it; the
	 * adapter and onScroll rely on that layout. Letters are shown exactly as stored, so the p
	 * entries show a lowercase p.
	 */
	private final String[] cityArray = { "A安吉", "A安庆", "A鞍山", "A澳门", "B保定", "B宝鸡", "B包头", "B北海", "B北京",
			"B蚌埠", "B滨州", "C沧州", "C长春", "C常德", "C长乐", "C长沙", "C常熟", "C常州", "C潮阳", "C潮州", "C承德", "C成都",
			"C郴州", "C重庆", "C滁州", "C慈禧", "C从化", "D大连", "D丹东", "D大庆", "D大同", "D德阳", "D德州", "D东莞", "D东营",
			"E鄂尔多斯", "E鄂州", "F奉化", "F佛山", "F抚顺", "F阜阳", "F福州", "G赣州", "G广州", "G桂林", "G贵阳", "H哈尔滨",
			"H海口", "H海拉尔", "H邯郸", "H杭州", "H合肥", "H鹤岗", "H衡阳", "H鹤山", "H河源", "H花都", "H淮安", "H淮北",
			"H淮南", "H黄石", "H呼和浩特", "H惠东", "H惠阳", "H惠州", "H葫芦岛", "H湖州", "J江都", "J江门", "J姜堰", "J江阴",
			"J焦作", "J嘉兴", "J揭阳", "J吉林", "J济南", "J荆门", "J荆沙", "J金华", "J济宁", "J晋江", "J晋中", "J锦州",
			"J九江", "K开封", "K开平", "K昆明", "K昆山", "L莱芜", "L莱西", "L廊坊", "L兰州", "L连云港", "L聊城", "L列东",
			"L醴陵", "L临汾", "L临沂", "L丽水", "L浏阳", "L柳州", "L龙岩", "L六安", "L陆丰", "L漯河", "L洛阳", "L泸州", "M茂名",
			"M梅州", "M绵阳", "N南昌", "N南充", "N南京", "N南宁", "N南平", "N南通", "N南阳", "N内江", "N宁波", "p盘锦",
			"p番禺", "p平顶山", "p莆田", "p濮阳", "Q启东", "Q青岛", "Q清远", "Q秦皇岛", "Q钦州", "Q琼海", "Q齐齐哈尔",
			"Q全国", "Q泉州", "Q衢州", "R日照", "S三河", "S三亚", "S上海", "S上虞", "S汕头", "S汕尾", "S韶关", "S绍兴",
			"S邵阳", "S沈阳", "S深圳", "S石家庄", "S石狮", "S十堰", "S寿光", "S四会", "S随州", "S苏州", "T泰安",
			"T台山", "T太原", "T泰州", "T台州", "T塘沽", "T唐山", "T天津", "T铜陵", "W潍坊", "W威海", "W渭南",
			"W温州", "W武汉", "W芜湖", "W吴江", "W乌鲁木齐", "W无锡", "W梧州", "X厦门", "X西安", "X襄樊", "X香港",
			"X湘潭", "X咸宁", "X咸阳", "X兴宁", "X邢台", "X西宁", "X新乡", "X宣城", "X许昌", "X徐州", "Y盐城", "Y阳江",
			"Y阳泉", "Y阳朔", "Y扬州", "Y烟台", "Y宜昌", "Y银川", "Y英德", "Y义务", "Y宜兴", "Y仪征", "Y永康", "Y岳阳",
			"Y云浮", "Y玉林", "Y玉溪", "Y余姚", "Z湛江", "Z肇庆", "Z招远", "Z郑州", "Z镇江", "Z中山", "Z周口", "Z舟山",
			"Z珠海", "Z诸暨", "Z株洲", "Z淄博", "Z自贡" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_city_layout);
		initView();
		initMKSearch();
		checkGPSIsEnable();
	}

	private void initView() {
		// The header is added to the list, so it occupies list position 0 and every city row sits
		// one position after its array index.
		headerview = inflater.inflate(R.layout.choose_city_list_header, null);
		layout = (LinearLayout) headerview.findViewById(R.id.choose_city_positon_layout);
		layout.setOnClickListener(this);
		poiName = (TextView) headerview.findViewById(R.id.choose_city_position_name);
		titleText = (TextView) findViewById(R.id.header_top_title);
		titleText.setText("城市切换");
		leftBtn = (Button) findViewById(R.id.header_btn_left);
		leftBtn.setVisibility(View.INVISIBLE);
		rightBtn = (Button) findViewById(R.id.header_btn_right);
		rightBtn.setText("关闭");
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(300);
				ChooseCityActivity.this.finish();
			}
		});

		handler = new Handler();
		disapearThread = new DisapearThread();
		// The overlay is a separate 140x140 window that cannot take focus or touches, so touches
		// still reach the list beneath it; it starts hidden until a scroll begins.
		txtOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.popup_choose_city_hint, null);
		txtOverlay.setVisibility(View.INVISIBLE);

		// 窗体的布局样式
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(140, 140, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// 获取系统的窗口管理服务
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 将首字母提示视图添加到窗口管理器上
		windowManager.addView(txtOverlay, lp);

		listview = (ListView) findViewById(R.id.choose_city_listview);
		listview.addHeaderView(headerview);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(this);
		listview.setAdapter(new CityAdapter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the overlay window added in initView; without this the window would outlive the
		// activity.
		windowManager.removeView(txtOverlay);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
		// 释放地图事件
		app.bmgr.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
		// 重启地图事件
		app.bmgr.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The result is set to 200 before the branch, so on a header tap with no location the
		// screen stays open but the result is already 200.
		setResult(200);
		if (position == 0) {
			if (location != null) {
				ChooseCityActivity.this.finish();
			}
		} else {
			// The header takes position 0, so position 1 maps to cityArray[0], "A安吉", stored as
			// "安吉".
			String tempCityname = cityArray[position - 1];
			ConstData.cityName = tempCityname.substring(1, tempCityname.length());
			ChooseCityActivity.this.finish();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// When scrolling stops, any pending hide is cancelled and a new one is scheduled 1500 ms
		// later, so only the last stop counts. Any other state shows the overlay.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			handler.removeCallbacks(disapearThread);
			boolean b = handler.postDelayed(disapearThread, 1500);
			Log.d("ANDROID_INFO", "postDelayed=" + b);
		} else {
			txtOverlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		String visbleItem ;
		// The letter comes from the middle of the visible range: first 10 with 7 visible gives
		// index 10 + 3 = 13.
		int charPosition = firstVisibleItem + (visibleItemCount >> 1);
		visbleItem = String.valueOf(cityArray[charPosition].charAt(0));
		txtOverlay.setText(visbleItem);
	}

	private class DisapearThread implements Runnable {
		public void run() {
			// The state is checked again because scrolling may have restarted during the 1500 ms
			// delay.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				txtOverlay.setVisibility(View.INVISIBLE);
			}
		}
	}

	class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cityArray == null ? 0 : cityArray.length;
		}

		@Override
		public Object getItem(int position) {
			return cityArray == null ? null : cityArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.choose_city_list_item, null);

				holder = new ViewHolder();
				holder.firstCharHintTextView = (TextView) convertView.findViewById(R.id.choose_item_first_char_hint);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.choose_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Drops the index letter, so "B北京" shows as "北京".
			String name = cityArray[position].substring(1, cityArray[position].length());
			holder.nameTextView.setText(name);

			// A letter heading is shown only on the first row of each letter group. Row 0 is
			// compared with ' ', so it always shows one. Row 4 "B保定" differs from row 3 "A澳门", so
			// it shows B, while row 5 "B宝鸡" hides its heading.
			char previewChar = (position - 1) >= 0 ? cityArray[position - 1].charAt(0) : ' ';
			char currentChar = cityArray[position].charAt(0);

			if (currentChar != previewChar) {
				holder.firstCharHintTextView.setVisibility(View.VISIBLE);
				holder.firstCharHintTextView.setText(String.valueOf(currentChar));
			} else {
				holder.firstCharHintTextView.setVisibility(View.GONE);
			}
			if (position == 0) {
				convertView.setBackgroundColor(Color.WHITE);
			}
			return convertView;
		}

		public final class ViewHolder {
			public TextView firstCharHintTextView;
			public TextView nameTextView;
		}
	}

	/**
	 * The map manager lives on the application object and is created and initialized only once,
	 * but it is started on every call. The MKSearch object is bound to it and sends its results to
	 * MySearchListener.
	 */
	private void initMKSearch() {
		app = (BMapApp) this.getApplication();
		if (app.bmgr == null) {
			app.bmgr = new BMapManager(getApplication());
			app.bmgr.init(BMapApp.MAP_KEY, new BMapApp.GeneralListener());
		}
		app.bmgr.start();
		mMKSearch = new MKSearch();
		mMKSearch.init(app.bmgr, new MySearchListener());
	}

	/**
	 * Runs the utility's GPS check and then reads a last known location.
	 */
	private void checkGPSIsEnable() {
		LocationUtil.checkGPSIsEnable(c);
		getLocation();
	}

	@SuppressWarnings("deprecation")
	private void getLocation() {
		locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		// 创建选择位置提供者的条件
		Criteria criteria = new Criteria();
		// 要求高精度
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 不需要海拔信息
		criteria.setAltitudeRequired(false);
		// 不需要方位信息
		criteria.setBearingRequired(false);
		// 允许产生费用
		criteria.setCostAllowed(true);
		// 低功耗
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// 获取最合适的可用位置提供者
		String provider = locationManager.getBestProvider(criteria, true);
		try {
			location = locationManager.getLastKnownLocation(provider);
		} catch (Exception e) {
			e.printStackTrace();
			MobileProbe.onError(this, e.toString());
		}
		if (location != null) {
			ConstData.lat = location.getLatitude();
			ConstData.lng = location.getLongitude();
			mMKSearch.reverseGeocode(new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
		} else {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				ConstData.lat = location.getLatitude();
				ConstData.lng = location.getLongitude();
				mMKSearch.reverseGeocode(new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
			} else {
				poiName.setText("暂时无法获取您的位置， 请手动选择城市");
				layout.setClickable(false);
			}
		}
	}

	class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Only a non-null result is used. It overwrites ConstData.cityName with the resolved
			// city as soon as it arrives, even if the user never taps the header.
			if (res != null) {
				ConstData.cityName = res.addressComponents.city;
				poiName.setText(ConstData.cityName);
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		if (loc != null) {
			int lat = (int) (loc.getLatitude() * 1E6);
			int lng = (int) (loc.getLongitude() * 1E6);
			mMKSearch.reverseGeocode(new GeoPoint(lat, lng));
		}
	}

	@Override
	public void onClick(View v) {
		// The header's location layout is the only view handled here; it finishes with 200 just as
		// a tap on list position 0 does.
		switch (v.getId()) {
		case R.id.choose_city_positon_layout:
			setResult(200);
			ChooseCityActivity.this.finish();
			break;

		default:
			break;
		}
	}
}
