/*
 * Shows a route on a Baidu map from the device's first location fix to a shop whose coordinates
 * arrive in the launching intent as "lat:lng:name". The driving, walking and bus buttons start an
 * MKSearch, whose results come back through the onGet…Result callbacks and redraw the map
 * overlays. Transit results also fill three lists, kept in step by plan index: summaries,
 * comma-separated step text and step points. Picking a plan shows its steps; picking a step flips
 * the container with a 3D rotation back to the map and then pans to that step's point through the
 * Handler, which also carries the location callback's UI work.
 */
package com.zalrolio.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.application.BMapApp;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.LocationUtil;
import com.zalrolio.util.StringUtil;
import com.zalrolio.util.ToastUtil;
import com.zalrolio.view.MOverlayItem;
import com.zalrolio.view.anim.Rotate3dAnimation;

import java.util.ArrayList;
import java.util.List;

public class MapNavigationActivity extends MapActivity implements LocationListener,MKSearchListener, View.OnClickListener,AdapterView.OnItemClickListener{
	
	private MapView mapview;
	private MapController mapController;
	/**
	 * Shop latitude and longitude in degrees, parsed from the intent; they stay 0 when the extra
	 * is absent.
	 */
	private double dlat;
	private double dlng;
	private String dname;
	private LayoutInflater inflater;
	private RelativeLayout detail,scheme;
	private ListView schemeDetailListview;
	private DetailAdapter detailAdapter;
	private ImageView schemeDetailImg;
	private TextView schemeDetailName;
	private TextView schemeDetailTime;
	private RelativeLayout navScheme;
	private ViewGroup container;
	private Button leftBtn;
	private Button rightBtn;
	private Activity activity;
	private MKSearch mSearch;
	private MyLocationOverlay mLocationOverlay;
	/**
	 * mLocationPoint stays null until the first location fix; shopPoint stays null when the intent
	 * has no point, and every search method checks that before searching.
	 */
	private GeoPoint mLocationPoint,shopPoint;
	private ListView listview;
	private SchemeAdapter adapter;
	private ArrayList<String> list;
	private LinearLayout pointTips;
	private ImageView navTypeimg;
	private TextView navName,navFare;
	
	private Button drivingBtn,busBtn,walkBtn;
	
	
	/**
	 * Message codes for the Handler below; SCROLL_TO_MAP_POINT carries the step index in arg1 and
	 * the step text in obj.
	 */
	private final int GET_POSITION_POINT_DONE = 200;
	private final int SET_FARE = 201;
	private final int SCROLL_TO_MAP_POINT = 202;
	/**
	 * Latch so that only the first location fix is used; later fixes are ignored for the life of
	 * the activity.
	 */
	private boolean isPosition = false;
	private BMapApp app;
	
	/**
	 * Filled only by transit results, one entry per plan at the same index as list and
	 * schemeDetailGeoPointList, so a plan index picked in the list selects all three.
	 */
	private ArrayList<String> schemesDetailList = new ArrayList<String>();
	private ArrayList<ArrayList<GeoPoint>> schemeDetailGeoPointList = new ArrayList<ArrayList<GeoPoint>>();
	private ArrayList<GeoPoint> tempschemeDetailGeoPointList = null;
	
	
	
	/**
	 * Device position in degrees from the first fix, used as the walking start in distance strings
	 * and in the fare.
	 */
	private double tempLat,tempLng;	
	/**
	 * Current plan's step rows, from splitting the chosen entry of schemesDetailList on commas;
	 * null means the detail list shows no rows.
	 */
	private String[] detailScheme = null;
	/**
	 * Index of the plan last opened in the detail list, used by the Handler to pick its point
	 * list.
	 */
	private int firstPosition = 0;
	/**
	 * Straight-line distance in km between shop and device, written by setFare and read by both
	 * adapters' time and distance text.
	 */
	private float km = 0;
	
	
	ItemizedOverlay.OnFocusChangeListener itemizedFocusChgLis = new ItemizedOverlay.OnFocusChangeListener() {
		
		@Override
		public void onFocusChanged(ItemizedOverlay arg0, OverlayItem newFocus) {
			   if(newFocus != null){
				   MapView.LayoutParams geoLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						   MapView.LayoutParams.WRAP_CONTENT, newFocus.getPoint(), 10,10,
						   17);
				   TextView title = new TextView(MapNavigationActivity.this);
				   title.setText(dname);
				   title.setVisibility(View.GONE);
				   mapview.updateViewLayout(title, geoLP);
			   }
		}
	};
	   
    Handler handler = new Handler(){
		// Runs on the thread that built the activity, so the location callback and the sleeping
		// step thread both do their view work here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_POSITION_POINT_DONE:
				// The my-location overlay is added only once a fix exists, so the map first
				// animates to the user's position here.
				mapview.getOverlays().add(mLocationOverlay);
				mapview.getController().animateTo(mLocationPoint);
				break;
			case SET_FARE:
				setFare();
				break;
			case SCROLL_TO_MAP_POINT:
				// Removes the tip bubble before re-adding it, because the same pointTips view is
				// reused for every step and can have only one parent.
				mapview.removeView(pointTips);
				mapview.getController().animateTo(schemeDetailGeoPointList.get(firstPosition).get(msg.arg1));
				MapView.LayoutParams geoLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						   MapView.LayoutParams.WRAP_CONTENT, schemeDetailGeoPointList.get(firstPosition).get(msg.arg1),0,-60,
						   17);
				TextView t = (TextView)pointTips.findViewById(R.id.map_nav_point_tips_text);
				// Text longer than 18 characters is split after the 18th; a 25-character step
				// becomes 18 characters, a newline, and the remaining 7.
				String strMsg = msg.obj.toString();
				if(strMsg.length()>18){
					strMsg = strMsg.substring(0, 18)+"\n"+strMsg.substring(18, strMsg.length());
				}
				t.setText(strMsg);
				mapview.addView(pointTips, geoLP);
				// For a middle step, zooms to fit that point and the next one. The first and last
				// indexes are skipped, and the last-index check keeps arg1+1 inside the list.
				if(msg.arg1!=0 && msg.arg1!= schemeDetailGeoPointList.get(firstPosition).size()-1){
					ArrayList<GeoPoint> ls = new ArrayList<GeoPoint>();
					ls.add(schemeDetailGeoPointList.get(firstPosition).get(msg.arg1));
					ls.add(schemeDetailGeoPointList.get(firstPosition).get(msg.arg1+1));
					fitPoints(ls);
				}
				
				break;
			}
		};
	};
	
	
	
	

	@Override
	protected void onCreate(Bundle arg0) {
		// The probe is notified before super.onCreate, and requestWindowFeature must come before
		// setContentView or the no-title feature cannot be applied.
		MobileProbe.onCreate(this);
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_navigation_layout);
		// initView must run first: initMapview reads the intent and writes into navName and
		// schemeDetailName, which initView looks up.
		initView();
		initMapview();
	}


	@Override
	protected void onDestroy() {
		if (app.bmgr != null) {
			app.bmgr.destroy();
			app.bmgr = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
	    // Stops the map manager and location updates while paused; onResume restarts them in the
	    // reverse order.
	    if (app.bmgr != null) {
	          app.bmgr.stop();
	    }
	    mLocationOverlay.disableMyLocation();
	    app.bmgr.getLocationManager().removeUpdates(this);
	    super.onPause();
	    MobileProbe.onPause(this);
	}

	@Override
	protected void onResume() {
		if (app.bmgr != null) {
            app.bmgr.start();
        }
	    app.bmgr.getLocationManager().requestLocationUpdates(this);
	    mLocationOverlay.enableMyLocation();
		super.onResume();
		MobileProbe.onResume(this);
	}

	private void initView(){
		inflater = LayoutInflater.from(this);
		detailAdapter = new DetailAdapter();
		schemeDetailImg = (ImageView)findViewById(R.id.shop_nav_scheme_detail_type_img);
		schemeDetailName = (TextView)findViewById(R.id.shop_nav_scheme_detail_name);
		schemeDetailTime = (TextView)findViewById(R.id.shop_nav_scheme_detail_fare);
		// Tip bubble inflated once with no parent; the Handler attaches it to the map at a step's
		// point, and tapping it flips to the list side.
		pointTips = (LinearLayout)inflater.inflate(R.layout.map_point_tips_layout, null);
		pointTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotate3D();
			}
		});
		scheme = (RelativeLayout)findViewById(R.id.shop_nav_schemes_layout);
		detail = (RelativeLayout)findViewById(R.id.shop_nav_scheme_detail_layout);
		schemeDetailListview = (ListView)findViewById(R.id.shop_nav_scheme_detail_listview);
		schemeDetailListview.setOnItemClickListener(new SchemeDetailListOnItemClickListener());
		navTypeimg = (ImageView)findViewById(R.id.shop_nav_type_img);
		navName = (TextView)findViewById(R.id.shop_nav_name);
		navFare = (TextView)findViewById(R.id.shop_nav_fare);
		list  = new ArrayList<String>();
		adapter = new SchemeAdapter();
		listview = (ListView)findViewById(R.id.shop_nav_listview);
		listview.setOnItemClickListener(this);
		listview.setAdapter(adapter);
		navScheme = (RelativeLayout)findViewById(R.id.shop_nav_scheme_layout);
		container = (ViewGroup) findViewById(R.id.container);
        // Keeps the drawing cache for animations, since the container is rotated as a whole by
        // applyRotation and SwapViews.
        container.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		
		leftBtn = (Button)findViewById(R.id.header_btn_left);
		leftBtn.setOnClickListener(this);
		rightBtn = (Button)findViewById(R.id.header_btn_right);
		rightBtn.setOnClickListener(this);
		activity = MapNavigationActivity.this;
		
		drivingBtn = (Button)findViewById(R.id.shop_nav_title_driving_btn);
		walkBtn = (Button)findViewById(R.id.shop_nav_title_walk_btn);
		busBtn = (Button)findViewById(R.id.shop_nav_title_bus_btn);
		drivingBtn.setOnClickListener(this);
		walkBtn.setOnClickListener(this);
		busBtn.setOnClickListener(this);
		mapview = (MapView)findViewById(R.id.shop_nav_baidu_mapview);
		LocationUtil.checkGPSIsEnable(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the step detail is visible, Back returns to the plan list and skips super, so the
		// activity is not finished.
		if(keyCode== KeyEvent.KEYCODE_BACK && detail.isShown()){
			detail.setVisibility(View.GONE);
			scheme.setVisibility(View.VISIBLE);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Order matters: the intent is parsed so dlat and dlng are set, the map manager is created and
	 * started before initMapActivity, and only then can MKSearch be bound to the manager with this
	 * activity as its listener.
	 */
	private void initMapview(){
		getPointByIntent();
		app = (BMapApp) this.getApplication();
		app.bmgr = new BMapManager(getApplication());
		app.bmgr.init(BMapApp.MAP_KEY,new BMapApp.GeneralListener());
		app.bmgr.start();
		super.initMapActivity(app.bmgr);
		
		// Degrees are scaled to the microdegree ints GeoPoint takes; 39.9 becomes 39900000.
		GeoPoint point = new GeoPoint((int)(dlat*1E6),(int)(dlng*1E6));
		mapController = mapview.getController();
		mapview.getController().animateTo(point);
		mapview.getController().setZoom(12);
	    Drawable marker = getResources().getDrawable(R.drawable.overlay_marker); 
	    // Shop marker; it disappears when a route result clears the overlays.
	    mapview.getOverlays().add(new MOverlayItem(marker,point));
	   
		mLocationOverlay = new MyLocationOverlay(this, mapview);
		mSearch = new MKSearch();
	    mSearch.init(app.bmgr, this);
	}
	
	/**
	 * Transit search needs a city name, taken from ConstData.cityName. The result arrives in
	 * onGetTransitRouteResult, and the tip bubble is removed so it does not float over the new
	 * route.
	 */
	public void bus(){
		if(shopPoint==null){
			ToastUtil.showTips(activity, "没有商家经纬度，不能导航");
		}else{
			MKPlanNode startNode = new MKPlanNode();
			MKPlanNode endNode = new MKPlanNode();
			startNode.pt = mLocationPoint;
			endNode.pt = shopPoint;
			mSearch.transitSearch(ConstData.cityName, startNode, endNode);
			mapview.removeView(pointTips);
		}
		
	}
	
	public void driving(){
		if(shopPoint==null){
			ToastUtil.showTips(activity, "没有商家经纬度，不能导航");
		}else{
			MKPlanNode startNode = new MKPlanNode();
			MKPlanNode endNode = new MKPlanNode();
			startNode.pt = mLocationPoint;
			endNode.pt = shopPoint;
			// Driving and walking searches pass empty city strings and rely on the two plan-node
			// coordinates alone.
			mSearch.drivingSearch("", startNode, "", endNode);
			mapview.removeView(pointTips);
		}
		
	}
	
	public void walk(){
		if(shopPoint==null){
			ToastUtil.showTips(activity, "没有商家经纬度，不能导航");
		}else{
			MKPlanNode startNode = new MKPlanNode();
			MKPlanNode endNode = new MKPlanNode();
			startNode.pt = mLocationPoint;
			endNode.pt = shopPoint;
			mSearch.walkingSearch("", startNode, "", endNode);
			mapview.removeView(pointTips);
		}
	}
	
	/**
	 * Expects "lat:lng:name"; for "39.9:116.4:Shop" the shop point becomes (39900000, 116400000),
	 * and both header texts read "我的位置 -> Shop".
	 */
	private void getPointByIntent(){
		String point = getIntent().getStringExtra("strPoint");
		if(point!=null && point.trim().length()>0){
			String[] temp = point.split(":");
			dlat = Double.parseDouble(temp[0]);
			dlng = Double.parseDouble(temp[1]);
			dname = temp[2];
			navName.setText("我的位置 -> "+dname);
			schemeDetailName.setText("我的位置 -> "+dname);
			shopPoint = new GeoPoint((int)(dlat*1E6),(int)(dlng*1E6));
		}
	}



	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}


	@Override
	public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
		
	}



	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		if (error != 0 || res == null) {
			ToastUtil.showTips(activity, "抱歉，未找到结果");
			return;
		}
		RouteOverlay routeOverlay = new RouteOverlay(activity, mapview);
		// 此处仅展示一个方案作为示例
		routeOverlay.setData(res.getPlan(0).getRoute(0));
		// Clearing removes every overlay, including the shop marker and the my-location overlay,
		// before the route is added.
		mapview.getOverlays().clear();
		mapview.getOverlays().add(routeOverlay);
		mapview.invalidate();
		mapview.getController().animateTo(res.getStart().pt);
		// Zooms to fit the shop and the device position, not the route's own extent.
		fitPoints();
		list.clear();
		detailScheme = null;
		adapter.notifyDataSetChanged();
		detailAdapter.notifyDataSetChanged();
	}



	/**
	 * Same flow as the driving result: toast on failure, otherwise draw plan 0's first route and
	 * empty both transit lists.
	 */
	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		if (error != 0 || res == null) {
			Toast.makeText(activity, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		RouteOverlay routeOverlay = new RouteOverlay(activity, mapview);
		// 此处仅展示一个方案作为示例
		routeOverlay.setData(res.getPlan(0).getRoute(0));
		mapview.getOverlays().clear();
		mapview.getOverlays().add(routeOverlay);
		mapview.invalidate();
		mapview.getController().animateTo(res.getStart().pt);
		fitPoints();
		list.clear();
		detailScheme = null;
		adapter.notifyDataSetChanged();
		detailAdapter.notifyDataSetChanged();
	}



	@Override
	public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		
	}



	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		if (error != 0 || res == null) {
			ToastUtil.showTips(activity, "抱歉，未找到结果");
			return;
		}else{
			list.clear();
			schemesDetailList.clear();
			schemeDetailGeoPointList.clear();
			for (int i = 0; i < res.getNumPlan(); i++) {
				MKTransitRoutePlan routePlan = res.getPlan(i);
				int lineNum = routePlan.getNumLines();
				String startPointName = "";
				String endPointName = "";
				StringBuffer schemes = new StringBuffer();
				StringBuffer schemesDetail = new StringBuffer();
				// Points for this plan, one per step row: mLocationPoint is added twice so that
				// "我的位置" and the first walking step each have a point.
				tempschemeDetailGeoPointList = new ArrayList<GeoPoint>();
				for (int j = 0; j < lineNum; j++) {
					MKLine mkLine = routePlan.getLine(j);
					MKPoiInfo onstopInfo = mkLine.getGetOnStop();
					MKPoiInfo offstopInfo = mkLine.getGetOffStop();
					String lineName = mkLine.getTitle();
					String tempLinename = lineName;
					// Trims the line title after its first "路" or "线", so "12路(东站-西站)" is shown as
					// "12路" in the summary.
					if(tempLinename.contains("路")){
						tempLinename = tempLinename.substring(0, tempLinename.indexOf("路")+1);
					}
					if(tempLinename.contains("线")){
						tempLinename = tempLinename.substring(0, tempLinename.indexOf("线")+1);
					}
					schemes.append(tempLinename+"/");
					double lat2 = onstopInfo.pt.getLatitudeE6()/1e6;
					double lng2 = onstopInfo.pt.getLongitudeE6()/1e6;
					// Walk from the device to the boarding stop; distance2 below is from the shop
					// to the final alighting stop.
					String distance = StringUtil.getDistatce(tempLat, tempLng, lat2, lng2);
					startPointName = onstopInfo.name;
					endPointName = offstopInfo.name;
					
					double zdlat = offstopInfo.pt.getLatitudeE6()/1e6;
					double zdlng = offstopInfo.pt.getLongitudeE6()/1e6;
					String distance2 = StringUtil.getDistatce(dlat, dlng, zdlat, zdlng);
					if(lineNum == 1){
						// A one-line plan yields five comma-separated rows (start, walk, ride,
						// walk, shop name), matching the five points added below, so a row index
						// is also a point index.
						schemesDetail.append("我的位置,"+"步行"+distance+"到达"+startPointName+","+ "乘坐"+lineName+"经过"+mkLine.getNumViaStops()+"站到达"+endPointName+","+"步行"+distance2+"到达终点站"+","+dname);
						tempschemeDetailGeoPointList.add(mLocationPoint);
						tempschemeDetailGeoPointList.add(mLocationPoint);
						tempschemeDetailGeoPointList.add(onstopInfo.pt);
						tempschemeDetailGeoPointList.add(offstopInfo.pt);
						tempschemeDetailGeoPointList.add(shopPoint);
					}else{
						if(j==0){
							// The first line of a multi-line plan ends with a comma, so the next
							// line's text starts a new row.
							schemesDetail.append("我的位置,"+"步行"+distance+"到达"+startPointName+"站," + "乘坐"+lineName+"经过"+mkLine.getNumViaStops()+"站到达"+endPointName+"站,");
							tempschemeDetailGeoPointList.add(mLocationPoint);
							tempschemeDetailGeoPointList.add(mLocationPoint);
							tempschemeDetailGeoPointList.add(onstopInfo.pt);
							tempschemeDetailGeoPointList.add(offstopInfo.pt);
						}else if(j == lineNum-1){
							// Later lines measure the transfer walk from the previous line's
							// alighting stop to this line's boarding stop.
							MKLine tempmkLine1 = routePlan.getLine(j-1);
							double tempLat1 = tempmkLine1.getGetOffStop().pt.getLatitudeE6()/1e6;
							double tempLng1 = tempmkLine1.getGetOffStop().pt.getLongitudeE6()/1e6;
							double tempLat2 = onstopInfo.pt.getLatitudeE6()/1e6;
							double tempLng2 = onstopInfo.pt.getLongitudeE6()/1e6;
							schemesDetail.append("步行"+StringUtil.getDistatce(tempLat1, tempLng1, tempLat2, tempLng2)+"在"+onstopInfo.name+"上车"+",乘坐"+lineName+"经过"+mkLine.getNumViaStops()+"站在"+endPointName+"下车,步行"+StringUtil.getDistatce(zdlat, zdlng, dlat, dlng)+"到达终点"+","+dname);
							tempschemeDetailGeoPointList.add(onstopInfo.pt);
							tempschemeDetailGeoPointList.add(offstopInfo.pt);
							tempschemeDetailGeoPointList.add(shopPoint);
						}else{
							MKLine tempmkLine1 = routePlan.getLine(j-1);
							double tempLat1 = tempmkLine1.getGetOffStop().pt.getLatitudeE6()/1e6;
							double tempLng1 = tempmkLine1.getGetOffStop().pt.getLongitudeE6()/1e6;
							double tempLat2 = onstopInfo.pt.getLatitudeE6()/1e6;
							double tempLng2 = onstopInfo.pt.getLongitudeE6()/1e6;
							schemesDetail.append("步行 "+StringUtil.getDistatce(tempLat1, tempLng1, tempLat2, tempLng2)+"在"+onstopInfo.name+"上车"+",乘坐"+lineName+"经过"+mkLine.getNumViaStops()+"站在"+endPointName+"下车");
						}
						
					}
					
				}
				schemeDetailGeoPointList.add(tempschemeDetailGeoPointList);
				// The slash-joined line names are passed through StringUtil.removeLastAndReplace
				// with "/" and "→" to make the plan summary.
				String tScheme = StringUtil.removeLastAndReplace(schemes.toString(), "/", "→");
				schemesDetailList.add(schemesDetail.toString());
				list.add(tScheme);
			}
			adapter.notifyDataSetChanged();
			// 路线规划方案
			TransitOverlay routeOverlay = new TransitOverlay(activity, mapview);
			routeOverlay.setData(res.getPlan(0));
			mapview.getOverlays().clear();
			mapview.getOverlays().add(routeOverlay);	
			mapview.invalidate();
			mapview.getController().animateTo(res.getStart().pt);
			fitPoints();
			
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Frames the shop and the device position; both points are read as they are now.
	 */
	private void fitPoints(){
		ArrayList<GeoPoint> ls = new ArrayList<GeoPoint>();
		ls.add(shopPoint);
		ls.add(mLocationPoint);
		fitPoints(ls);
	}

	@Override
	public void onLocationChanged(Location arg0) {
		// Only the first non-null fix is stored; the two messages move the overlay and fare
		// updates onto the Handler.
		if(arg0!=null && !isPosition){
			mLocationPoint = new GeoPoint((int)(arg0.getLatitude()*1e6),(int)(arg0.getLongitude()*1e6));
			tempLat =  arg0.getLatitude();
			tempLng = arg0.getLongitude();
			handler.sendEmptyMessage(GET_POSITION_POINT_DONE);
			handler.sendEmptyMessage(SET_FARE);
			isPosition = true;
		}
	}
	
	/**
	 * Computes the shop-to-device distance string and the taxi fare, then writes both header
	 * texts.
	 */
	private void setFare(){
		String dis = StringUtil.getDistatce(dlat, dlng, tempLat, tempLng);
		String fare = "";
		// "km" is checked before "m" because "km" also contains "m". "3.5km" gives km 3.5 and
		// computeFare(3.5), while "800m" gives km 0.8 and computeFare(0).
		if(dis.contains("km")){
			km = Float.parseFloat(dis.substring(0, dis.indexOf("km")));
			fare = StringUtil.computeFare(km);
		}else if(dis.contains("m")){
			km = Float.parseFloat(dis.substring(0, dis.indexOf("m")));
			km = km /1000;
			fare = StringUtil.computeFare(0);
		}
		navFare.setText(km+"公里 / 打车约"+fare);
		schemeDetailTime.setText(StringUtil.getTimeBykm(km)+" / "+km+"公里 / 打车约"+fare);
	}
	
	/**
	 * Plan list rows, numbered from 1. Every row shows the same time and distance from km, the
	 * straight-line shop distance, not the plan's own length.
	 */
	class SchemeAdapter extends BaseAdapter {
		ViewHolder holder;
		class ViewHolder {
			TextView text1,text2,text3;
		}
		@Override
		public int getCount() {
			return list==null?0:list.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.shop_nav_list_item_layout, null);
				holder = new ViewHolder();
				holder.text1 = (TextView) v.findViewById(R.id.shop_nav_scheme_count);
				holder.text2 = (TextView) v.findViewById(R.id.shop_nav_scheme_name);
				holder.text3 = (TextView) v.findViewById(R.id.shop_nav_scheme_time);
				v.setTag(holder);
			} else {
				// A recycled row already carries its holder in the tag, so the lookups are not
				// repeated.
				holder = (ViewHolder) v.getTag();
			}
			holder.text1.setText("方案"+(position+1)+":");
			holder.text2.setText(list.get(position));
			holder.text3.setText(StringUtil.getTimeBykm(km)+" / "+km+"公里");
			return v;
		}
		
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.header_btn_left:
			finish();
			break;
		case R.id.header_btn_right:
			rotate3D();
			break;
		case R.id.shop_nav_title_driving_btn:
			driving();
			break;
		case R.id.shop_nav_title_bus_btn:
			bus();
			break;
		case R.id.shop_nav_title_walk_btn:
			walk();
			break;
		}
	}
	
	private boolean isListShown = true;
	
	/**
	 * When isListShown is true the flip ends on the plan list and the button offers "地图";
	 * otherwise it ends on the map. The flag is toggled at once, before the animation finishes.
	 */
	private void rotate3D(){
		if(isListShown){
			applyRotation(1, 0, 90);
			rightBtn.setText("地图");
		}else{
			applyRotation(-1, 360, 270);
			rightBtn.setText("列表");
        }
        isListShown = !isListShown;
	}
	
	
    // 翻转容器，动画结束后切换列表与地图
    private void applyRotation(int position, float start, float end) {
        // Rotates around the container's centre; the first half runs from start to end (0→90 or
        // 360→270) and then hands over to SwapViews.
        final float centerX = container.getWidth() / 2.0f;
        final float centerY = container.getHeight() / 2.0f;

        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(200);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position));

        container.startAnimation(rotation);
    }

	private final class DisplayNextView implements Animation.AnimationListener {
		
        private final int mPosition;


        private DisplayNextView(int position) {
            mPosition = position;
        }

        public void onAnimationStart(Animation animation) {
        }

        /**
         * Posts the swap rather than running it inside the animation callback, so the view changes
         * happen on a later pass of the UI loop.
         */
        public void onAnimationEnd(Animation animation) { 
            container.post(new SwapViews(mPosition));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }
	
	    private final class SwapViews implements Runnable {
        private final int mPosition;

        public SwapViews(int position) {
            mPosition = position;
        }

        public void run() {
            final float centerX = container.getWidth() / 2.0f;
            final float centerY = container.getHeight() / 2.0f;
            Rotate3dAnimation rotation;

            // A positive position shows the plan list and finishes with 270→360; -1 shows the map
            // and finishes with 90→0, so each half lands where the other began.
            if (mPosition > -1) {
            	navScheme.setVisibility(View.VISIBLE);
            	mapview.setVisibility(View.GONE);
                rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
            } else {
            	navScheme.setVisibility(View.GONE);
            	mapview.setVisibility(View.VISIBLE);
                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            }

            rotation.setDuration(200);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            container.startAnimation(rotation);
        }
    }
	
	    /**
	     * Fits the map to the points' bounding box in microdegrees. For latitudes 39900000 and
	     * 39950000 the centre is 39925000 and the span 50000, padded by 10% to 55000.
	     */
	    private void fitPoints(List<GeoPoint> points) {
	        // Start values are the opposite extremes, so the first point replaces each bound
	        // through max or min.
	        int nwLat = -90000000, nwLng = 180000000;
	        int seLat = 90000000, seLng = -180000000;
	        for (GeoPoint point : points) {
	            nwLat = Math.max(nwLat, point.getLatitudeE6());
	            nwLng = Math.min(nwLng, point.getLongitudeE6());
	            seLat = Math.min(seLat, point.getLatitudeE6());
	            seLng = Math.max(seLng, point.getLongitudeE6());
	        }
	        final GeoPoint center = new GeoPoint((nwLat + seLat) / 2, (nwLng + seLng) / 2);
	        int spanLatDelta = (int) (Math.abs(nwLat - seLat) * 1.1);
	        int spanLngDelta = (int) (Math.abs(seLng - nwLng) * 1.1);
	        mapController.animateTo(center);
	        mapController.zoomToSpan(spanLatDelta, spanLngDelta);
	    }

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Splitting on commas turns the chosen plan's detail string into rows; firstPosition
			// records the plan so a later step tap picks points from the same plan.
			detailScheme = schemesDetailList.get(position).split(",");
			schemeDetailListview.setAdapter(detailAdapter);
			detailAdapter.notifyDataSetChanged();
			scheme.setVisibility(View.GONE);
			detail.setVisibility(View.VISIBLE);
			firstPosition = position;
		}
		
		class DetailAdapter extends BaseAdapter {
			ViewHolder holder;
			class ViewHolder {
				ImageView img;
				TextView text;
			}
			@Override
			public int getCount() {
				// Zero rows until a plan is opened, and again after a driving or walking result
				// sets detailScheme to null.
				return detailScheme==null || detailScheme.length<=0?0:detailScheme.length;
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
			public View getView(int position, View v,
					ViewGroup parent) {
				if (v == null) {
					holder = new ViewHolder();
					v = inflater.inflate(R.layout.map_nav_scheme_detail_list_item, null);
					holder.img = (ImageView) v.findViewById(R.id.scheme_detail_list_img);
					holder.text = (TextView) v.findViewById(R.id.scheme_detail_list_text);
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}
				// The first and last rows get start and end icons; middle rows are matched on
				// "步行", then "地铁" or "轻轨", then "路".
				if(position==0){
					holder.img.setImageResource(R.drawable.map_nav_icon_start);
				}else if(position==detailScheme.length-1){
					holder.img.setImageResource(R.drawable.map_nav_icon_end);
				}else{
					if(detailScheme[position].contains("步行")){
						holder.img.setImageResource(R.drawable.map_nav_icon_foot);
					}else if(detailScheme[position].contains("地铁") ||
							 detailScheme[position].contains("轻轨")){
						holder.img.setImageResource(R.drawable.map_nav_icon_trans);
					}else if(detailScheme[position].contains("路")){
						holder.img.setImageResource(R.drawable.map_nav_icon_bus);
					}
				}
				
				holder.text.setText(detailScheme[position]);
				return v;
			}
			
		}
		
		class SchemeDetailListOnItemClickListener implements AdapterView.OnItemClickListener{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// Flips back to the map first; the row text is copied before the thread starts so
				// the message carries it.
				rotate3D();
				final String row = detailScheme[position];
				// 等待翻转动画结束后再定位到地图上的点
				new Thread(){
					@Override
					public void run() {
						try {
							// Waits one second, longer than the two 200 ms rotation halves, so the
							// map is visible before the Handler pans to the point.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.what = SCROLL_TO_MAP_POINT;
						m.arg1 = position;
						m.obj = row;
						handler.sendMessage(m);
					}
				}.start();
				
			}
			
		}
}
