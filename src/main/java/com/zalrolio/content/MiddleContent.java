/*
 * Builds the discount screen, which has three tabs (newest, nearby and price) with a row list, a
 * temp list and a page counter for each. getData starts a worker thread that calls getList to
 * fetch and parse one JSON page into the tab's temp list. It then posts REFRESH, so handler
 * appends the rows on the main thread and LatestPreferntialAdapter redraws whichever tab
 * positionFlag selects. Pull-to-refresh reloads page one. The nearby tab first stores a last known
 * location fix in ConstData.lat/lng. Tapping a row fetches the detail text and opens
 * PreferentialActivity with it; setBaseHandler must be called before a nearby or price fetch or
 * any row click, since those post LOCK_TAB/UNLOCK_TAB to baseHandler.
 */
package com.zalrolio.content;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrolio.R;
import com.zalrolio.activity.PreferentialActivity;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.layout.ScrollContent;
import com.zalrolio.layout.ScrollLayout;
import com.zalrolio.util.DateUtil;
import com.zalrolio.util.HttpUtil;
import com.zalrolio.util.LoadImageUtil;
import com.zalrolio.util.MPageUtil;
import com.zalrolio.util.StringUtil;
import com.zalrolio.util.ToastUtil;
import com.zalrolio.view.CustomDialog;
import com.zalrolio.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中间内容布局
 * 
 */
public class MiddleContent extends ScrollContent implements PullRefreshListView.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Receives only LOCK_TAB and UNLOCK_TAB. It is supplied by setBaseHandler and is null until
	 * then; the first fetch in the constructor is for tab 0, which never touches it.
	 */
	private Handler baseHandler;
	/**
	 * Set through setScroll; the left header button calls snapToScreen(0) on it, so it must be set
	 * before that button is usable.
	 */
	private ScrollLayout scroll;// 水平滚动
	private Button header_btn_right, header_btn_left;// 头部左右按钮

	/**
	 * Created only when SHOW_LOCATION is handled and dismissed by SUCCEED_LOCATION or
	 * FAIL_LOCATION.
	 */
	protected CustomDialog dialog;
	private LocationManager locationManager;

	private TextView header_top_title, btn_latest, btn_nearby, btn_price;
	private LinearLayout layout_top;
	private ProgressBar progress;

	private ImageView img_alert;
	private ImageButton imgBtn_know;

	private ListView listview;
	private MPageUtil page = null;
	private LatestPreferntialAdapter adapter;

	/**
	 * One-based page numbers sent as spage, one per tab, each advanced by getList after a
	 * non-empty page. currentPageSize is shared by all tabs: it holds the row count of the last
	 * parsed page until REFRESH reads it and resets it to 0.
	 */
	private int currentPageLatest = 1, currentPageNearby = 1, currentPagePrice = 1, currentPageSize = 0;
	// 最新
	private List<Map<String, String>> listLatest = null;
	/**
	 * Each temp list holds the last page fetched for its tab. A worker thread writes it and the
	 * REFRESH case appends it; it is null after a failed fetch.
	 */
	private List<Map<String, String>> tempListLatest = null;
	// 附近
	private List<Map<String, String>> listNearby = null;
	private List<Map<String, String>> tempListNearby = null;
	// 价格
	private List<Map<String, String>> listPrice = null;
	private List<Map<String, String>> tempListPrice = null;

	/**
	 * Index of the shown tab: 0 newest, 1 nearby, 2 price. getCount, getView, onItemClick and
	 * onRefresh all branch on it.
	 */
	private int positionFlag = 0;

	/**
	 * These values, 202 to 206, are kept apart from the 100 to 106 codes because handler takes
	 * messages from both sets.
	 */
	private final int LOCK_BUTTON = 202, UNLOCK_BUTTON = 203, SHOW_LOCATION = 204, SUCCEED_LOCATION = 205,
			FAIL_LOCATION = 206;

	/**
	 * LOCK_TAB and UNLOCK_TAB reuse 100 and 101 without a clash, because they go to baseHandler
	 * and never to handler.
	 */
	private static final int PROGRESS_SHOW = 100, PROGRESS_GONE = 101, REFRESH = 104, NO_FOUND_RESULT = 106;
	// 发给 baseHandler 的消息
	private static final int LOCK_TAB = 100, UNLOCK_TAB = 101;

	private Boolean isFirst = false;

	public MiddleContent(Activity activity, int resourceID) {
		super(activity, resourceID);
		initView();
		initPage();
	}

	private void initView() {
		header_btn_right = (Button) findViewById(R.id.header_btn_right);
		header_btn_left = (Button) findViewById(R.id.header_btn_left);
		header_top_title = (TextView) findViewById(R.id.header_top_title);
		header_btn_left.setText("首页");
		header_btn_right.setText("重庆");
		header_top_title.setText("最新优惠");

		header_btn_left.setOnClickListener(this);
		header_btn_right.setOnClickListener(this);

		header_top_title = (TextView) findViewById(R.id.header_top_title);
		layout_top = (LinearLayout) findViewById(R.id.layout_top);
		listview = (ListView) findViewById(R.id.latest_preferential_listview);
		progress = (ProgressBar) findViewById(R.id.header_progressbar);

		btn_latest = (TextView) findViewById(R.id.btn_latest);
		btn_nearby = (TextView) findViewById(R.id.btn_nearby);
		btn_price = (TextView) findViewById(R.id.btn_price);

		img_alert = (ImageView) findViewById(R.id.img_alert);
		imgBtn_know = (ImageButton) findViewById(R.id.imgBtn_know);

		listLatest = new ArrayList<Map<String, String>>();
		tempListLatest = new ArrayList<Map<String, String>>();

		listNearby = new ArrayList<Map<String, String>>();
		tempListNearby = new ArrayList<Map<String, String>>();

		listPrice = new ArrayList<Map<String, String>>();
		tempListPrice = new ArrayList<Map<String, String>>();

		adapter = new LatestPreferntialAdapter();
		listview.setOnItemClickListener(this);

		btn_latest.setOnClickListener(this);
		btn_nearby.setOnClickListener(this);
		btn_price.setOnClickListener(this);

		// When the launching intent carries isFirst=true, every header button, tab and the list
		// are disabled under an overlay image until imgBtn_know is tapped and goneView undoes it.
		isFirst = activity.getIntent().getBooleanExtra("isFirst", false);

		if (!isFirst) {// 不是第一次登陆
			img_alert.setVisibility(View.GONE);
			imgBtn_know.setVisibility(View.GONE);
		} else { // 是第一次登陆
			header_btn_left.setEnabled(false);
			header_btn_right.setEnabled(false);
			btn_latest.setEnabled(false);
			btn_nearby.setEnabled(false);
			btn_price.setEnabled(false);
			listview.setEnabled(false);
			img_alert.setVisibility(View.VISIBLE);
			imgBtn_know.setVisibility(View.VISIBLE);
			imgBtn_know.setOnClickListener(this);
		}
	}

	private void initPage() {
		// The page size of 10 given here matches the pageSize=10 that getList puts in every
		// request.
		page = new MPageUtil(context, adapter, listview, 10);
		page.init(null, null, R.color.white, 0);
		// Tapping the paging row loads the next page of the current tab, but only while page.tag
		// allows it. getList has already advanced the counter, so the next spage is requested.
		page.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (page.tag) {
					page.currentPage(null);
					getData(positionFlag);
				}
			}
		});
		// Loads the first newest page as soon as the view is built; positionFlag is still 0 here.
		getData(positionFlag);
	}

	/**
	 * 读取数据
	 * 
	 * @param position
	 */
	public void getData(final int position) {
		// Without network only a toast is shown: no thread starts and no lock is taken.
		if (ConstData.CAN_CONNECT_NETWORK) {
			// The newest tab shows the header progress bar, while the other tabs lock the tab bar
			// through baseHandler. The matching release at the end of run uses the same split, so
			// each lock is undone.
			if (position == 0) {
				handler.sendEmptyMessage(PROGRESS_SHOW);
			} else {
				baseHandler.sendEmptyMessage(LOCK_TAB);
			}
			new Thread() {
				public void run() {
					if (position == 0) {
						tempListLatest = getList(position);
					}
					if (position == 1) {
						tempListNearby = getList(position);
					}
					if (position == 2) {
						tempListPrice = getList(position);
					}
					// REFRESH is posted even when getList returned null; the handler then skips
					// the append but still calls page.nextPage with the current currentPageSize.
					handler.obtainMessage(REFRESH, position, 0).sendToTarget();
					if (position == 0) {
						handler.sendEmptyMessage(PROGRESS_GONE);
					} else {
						baseHandler.sendEmptyMessage(UNLOCK_TAB);
					}
				}
			}.start();
		} else {
			ToastUtil.showTips(context, context.getString(R.string.no_any_network_connect));
		}
	}

	/**
	 * Builds the request URL for the given tab from its page counter, for example
	 * spage=3&pageSize=10 for newest page 3. It returns null if the answer is empty, has no list
	 * or fails to parse, and otherwise returns a list of string maps, one per item. The list may
	 * be empty when the array has no entries.
	 */
	private List<Map<String, String>> getList(final int position) {
		List<Map<String, String>> tlist = new ArrayList<Map<String, String>>();
		String url = "";
		if (position == 0) {
			url = "phone/discount!newestList.do?spage=" + currentPageLatest + "&pageSize=" + 10;
		}
		if (position == 1) {
			// Nearby rows are asked for around ConstData.lat/lng, so getTLocation has to run first
			// to fill them.
			url = "phone/discount!nearbyList.do?lat=" + ConstData.lat + "&lng=" + ConstData.lng + "&distance="
					+ ConstData.distance + "&spage=" + currentPageNearby + "&pageSize=" + 10;
		}
		if (position == 2) {
			url = "phone/discount!priceList.do?spage=" + currentPagePrice + "&pageSize=" + 10;
		}
		String result = String.valueOf(HttpUtil.queryStringForGet(ConstData.BASE_URL + url, 2));
		if (StringUtil.isNull(result)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.isNull("list")) {
				return null;
			}
			// If any item lacks a read key, JSONException stops the loop. No rows are returned
			// then, and neither the page counter nor currentPageSize moves.
			JSONArray jsonArray = obj.getJSONArray("list");
			// An empty array returns an empty list and leaves the page counter and currentPageSize
			// unchanged. Since REFRESH reset the size to 0, page.nextPage then receives 0.
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempObj = (JSONObject) jsonArray.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("favouriteNum", tempObj.get("favouriteNum").toString());
					map.put("intro", tempObj.get("intro").toString());
					map.put("id", tempObj.get("id").toString());
					// Rows whose item has no ktvShop carry no ktvShop_* keys at all. A shop
					// without a brand stores the literal text "null" as its logo.
					if (!tempObj.isNull("ktvShop")) {
						JSONObject shopObj = tempObj.getJSONObject("ktvShop");
						map.put("ktvShop_id", shopObj.get("id").toString());
						if (!shopObj.isNull("ktvBrand")) {
							map.put("ktvShop_logoImg", shopObj.getJSONObject("ktvBrand").get("logoImg").toString());
						} else {
							map.put("ktvShop_logoImg", "null");
						}
						map.put("ktvShop_lat", shopObj.get("lat").toString());
						map.put("ktvShop_lng", shopObj.get("lng").toString());
					}

					map.put("name", tempObj.get("name").toString());
					map.put("nowPrice", tempObj.get("nowPrice").toString());
					map.put("picture", tempObj.get("picture").toString());
					map.put("scanNum", tempObj.get("scanNum").toString());
					map.put("totalPrice", tempObj.get("totalPrice").toString());
					map.put("type", tempObj.get("type").toString());
					map.put("endTime", tempObj.get("endTime").toString());
					map.put("startTime", tempObj.get("startTime").toString());
					tlist.add(map);
				}
				// Counters move only after the whole array parsed. For example, 10 rows on newest
				// page 3 set currentPageSize to 10 and currentPageLatest to 4.
				currentPageSize = jsonArray.length();
				if (position == 0) {
					currentPageLatest++;
				}
				if (position == 1) {
					currentPageNearby++;
				}
				if (position == 2) {
					currentPagePrice++;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return tlist;
	}

	/**
	 * 获取剩余天数
	 * 
	 * @param endTime
	 * @return
	 */
	private int getRemaindDay(String endTime) {
		// Calendar.MONTH counts from zero, hence the +1, and no zero padding is added, so March 5
		// is sent as year-3-5. DateUtil.countDays compares that with endTime.
		Calendar cal = Calendar.getInstance();
		return DateUtil.countDays(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
				+ cal.get(Calendar.DATE), endTime, null);
	}

	/**
	 * 进入下一个页面
	 * 
	 * @param list
	 * @param position
	 */
	private void goToNext(final List<Map<String, String>> list, final int position) {
		// A click on any position past the data rows fetches nothing and only releases the list
		// lock that onItemClick set.
		if (position >= list.size()) {
			handler.sendEmptyMessage(UNLOCK_BUTTON);
			return;
		}
		final String id = list.get(position).get("id");
		new Thread() {
			public void run() {
				// The tab bar stays locked just for the network request. Every exit path below
				// posts UNLOCK_BUTTON, so the list that onItemClick disabled is always enabled
				// again.
				baseHandler.sendEmptyMessage(LOCK_TAB);
				String result = String.valueOf(HttpUtil.queryStringForGet(ConstData.BASE_URL
						+ "phone/discount!discountDetail.do?id=" + id + "&userId=" + ConstData.USER_ID, 2));
				baseHandler.sendEmptyMessage(UNLOCK_TAB);
				if (StringUtil.isNull(result)) {
					handler.sendEmptyMessage(NO_FOUND_RESULT);
					handler.sendEmptyMessage(UNLOCK_BUTTON);
					return;
				}
				// The detail screen receives the raw response text under the key "result" and does
				// its own parsing.
				Intent i = new Intent(context, PreferentialActivity.class);
				Bundle b = new Bundle();
				b.putString("result", result);
				i.putExtras(b);
				startActivity(i);
				handler.sendEmptyMessage(UNLOCK_BUTTON);
			}
		}.start();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (ConstData.CAN_CONNECT_NETWORK) {
			// Disabling the list first stops a second tap from starting another detail fetch
			// before goToNext finishes. goToNext picks the row from the list of the tab now shown.
			handler.sendEmptyMessage(LOCK_BUTTON);
			if (positionFlag == 0) {
				goToNext(listLatest, position);
			}
			if (positionFlag == 1) {
				goToNext(listNearby, position);
			}
			if (positionFlag == 2) {
				goToNext(listPrice, position);
			}
		} else {
			ToastUtil.showTips(context, context.getString(R.string.no_any_network_connect));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_left:// 首页
			scroll.snapToScreen(0);
			break;
		case R.id.header_btn_right:
			alert();
			break;
		case R.id.btn_latest:
			searchLatest();
			break;
		case R.id.btn_nearby:
			searchNearby();
			break;
		case R.id.btn_price:
			searchPrice();
			break;
		case R.id.imgBtn_know:
			goneView();
			break;
		default:
			break;
		}
	}

	/**
	 * 第一次登陆，滑动页面隐藏显示
	 */
	private void goneView() {
		img_alert.setVisibility(View.GONE);
		imgBtn_know.setVisibility(View.GONE);

		header_btn_left.setEnabled(true);
		header_btn_right.setEnabled(true);
		btn_latest.setEnabled(true);
		btn_nearby.setEnabled(true);
		btn_price.setEnabled(true);
		listview.setEnabled(true);
	}

	/**
	 * Offers no city choice: the right header button only shows a notice with one button that
	 * closes it.
	 */
	private void alert() {
		new CustomDialog.Builder(context).setTitle("提示").setMessage("目前仅支持重庆！")
				.setNegativeButton("好", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 搜索最新优惠数据
	 */
	private void searchLatest() {
		// Switching tabs only redraws. This tab's rows stay cached, and a fetch runs only if the
		// tab holds none yet.
		if (positionFlag != 0) {
			positionFlag = 0;
			layout_top.setBackgroundResource(R.drawable.tab_1);
			adapter.notifyDataSetChanged();
			if (listLatest.size() == 0) {
				getData(positionFlag);
			}
		}
	}

	/**
	 * 搜索附近优惠数据
	 */
	private void searchNearby() {
		// Unlike the other two tabs, nearby rows are always dropped and reloaded. getTLocation
		// fetches them again once a location fix succeeds, and the page counter is reset in
		// SUCCEED_LOCATION.
		if (positionFlag != 1) {
			positionFlag = 1;
			layout_top.setBackgroundResource(R.drawable.tab_2);
			listNearby.clear();
			adapter.notifyDataSetChanged();
			getTLocation();
		}
	}

	/**
	 * 搜索便宜优惠数据
	 */
	private void searchPrice() {
		// Same caching rule as searchLatest: the price rows persist across tab switches and load
		// only when empty.
		if (positionFlag != 2) {
			positionFlag = 2;
			layout_top.setBackgroundResource(R.drawable.tab_3);
			adapter.notifyDataSetChanged();
			if (listPrice.size() == 0) {
				getData(positionFlag);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Runs on an AsyncTask thread; positionFlag is read again at each check, so the tab shown
		// at the time decides which list is reloaded.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Each branch resets its counter to 1 before fetching, so page one is loaded
				// again. The old rows are cleared on the main thread only after a fetch that
				// answered, and REFRESH then appends the new page.
				if (positionFlag == 0) {
					currentPageLatest = 1;
					tempListLatest = getList(positionFlag);
					page.clearForRefresh(handler, listLatest, tempListLatest);
				}
				if (positionFlag == 1) {
					currentPageNearby = 1;
					tempListNearby = getList(positionFlag);
					page.clearForRefresh(handler, listNearby, tempListNearby);
				}
				if (positionFlag == 2) {
					currentPagePrice = 1;
					tempListPrice = getList(positionFlag);
					page.clearForRefresh(handler, listPrice, tempListPrice);
				}
				// arg1 takes positionFlag as it stands when the fetch is done, so REFRESH appends
				// to that tab's list.
				handler.obtainMessage(REFRESH, positionFlag, 0).sendToTarget();
				return null;
			}

			@Override
			protected void onPostExecute(String result) {

			}
		}.execute(null, null, null);
	}

	/**
	 * Serves the rows of whichever tab positionFlag selects, so every change of positionFlag must
	 * be followed by notifyDataSetChanged.
	 */
	public class LatestPreferntialAdapter extends BaseAdapter {

		ViewHolder holder;

		@Override
		public int getCount() {
			return positionFlag == 0 ? listLatest.size() : (positionFlag == 1 ? listNearby.size() : listPrice.size());
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; callers look rows up in the tab
			// lists by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Views are inflated once and their child views are cached in a ViewHolder kept as the
			// view's tag, then reused on scroll.
			if (v == null) {
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.main_list_item2, null);
				holder.productName = (TextView) v.findViewById(R.id.main_list_item_product_name);
				holder.collectNum = (TextView) v.findViewById(R.id.main_list_item_collect_number);
				holder.scanNum = (TextView) v.findViewById(R.id.main_list_item_scan_number);
				holder.intro = (TextView) v.findViewById(R.id.main_list_item_product_intro);
				holder.productIcon = (ImageView) v.findViewById(R.id.main_list_item_product_img);
				// The image width is fixed at two thirds of ConstData.common_num, using integer
				// division; for example 300 gives 200 and 100 gives 66.
				holder.productIcon.setMinimumWidth(ConstData.common_num * 2 / 3);
				holder.productIcon.setMaxWidth(ConstData.common_num * 2 / 3);
				holder.remainDay = (TextView) v.findViewById(R.id.main_list_remain_day);
				holder.productDistance = (TextView) v.findViewById(R.id.main_list_distance);
				holder.nowPrice = (TextView) v.findViewById(R.id.main_list_item_nowPrice);
				holder.layout_distance = (LinearLayout) v.findViewById(R.id.list_layout_distance);
				holder.layout_remainDay = (LinearLayout) v.findViewById(R.id.list_layout_remainDay);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Newest and price rows show the remaining days and hide distance, while nearby rows
			// do the reverse. A missing price hides the text as INVISIBLE so its space stays,
			// whereas a missing picture removes the image with GONE.
			if (positionFlag == 0) {
				if (StringUtil.isNull(listLatest.get(position).get("picture"))) {
					holder.productIcon.setVisibility(View.GONE);
				} else {
					holder.productIcon.setVisibility(View.VISIBLE);
					LoadImageUtil.loadImage(holder.productIcon, listLatest.get(position).get("picture"));
				}
				holder.intro.setText(listLatest.get(position).get("intro"));
				holder.collectNum.setText(listLatest.get(position).get("favouriteNum") + "人");
				holder.scanNum.setText(listLatest.get(position).get("scanNum") + "人");
				holder.productName.setText(listLatest.get(position).get("name"));
				holder.layout_remainDay.setVisibility(View.VISIBLE);
				holder.remainDay.setText(getRemaindDay(listLatest.get(position).get("endTime")) + "天");
				holder.layout_distance.setVisibility(View.GONE);
				if (!StringUtil.isNull(listLatest.get(position).get("nowPrice"))) {
					holder.nowPrice.setVisibility(View.VISIBLE);
					holder.nowPrice.setText("￥" + listLatest.get(position).get("nowPrice") + "元");
				} else {
					holder.nowPrice.setVisibility(View.INVISIBLE);
				}
			}

			if (positionFlag == 1) {
				if (StringUtil.isNull(listNearby.get(position).get("picture"))) {
					holder.productIcon.setVisibility(View.GONE);
				} else {
					holder.productIcon.setVisibility(View.VISIBLE);
					LoadImageUtil.loadImage(holder.productIcon, listNearby.get(position).get("picture"));
				}
				holder.intro.setText(listNearby.get(position).get("intro"));
				holder.collectNum.setText(listNearby.get(position).get("favouriteNum") + "人");
				holder.scanNum.setText(listNearby.get(position).get("scanNum") + "人");
				holder.productName.setText(listNearby.get(position).get("name"));
				holder.layout_remainDay.setVisibility(View.GONE);
				holder.layout_distance.setVisibility(View.VISIBLE);
				// The distance is computed by StringUtil from the shop's stored lat and lng. Rows
				// with no shop pass null for both.
				holder.productDistance.setText(StringUtil.getDistatce(listNearby.get(position).get(
						"ktvShop_lat"), listNearby.get(position).get("ktvShop_lng")));
				if (!StringUtil.isNull(listNearby.get(position).get("nowPrice"))) {
					holder.nowPrice.setVisibility(View.VISIBLE);
					holder.nowPrice.setText("￥" + listNearby.get(position).get("nowPrice") + "元");
				} else {
					holder.nowPrice.setVisibility(View.INVISIBLE);
				}
			}

			if (positionFlag == 2) {
				if (StringUtil.isNull(listPrice.get(position).get("picture"))) {
					holder.productIcon.setVisibility(View.GONE);
				} else {
					holder.productIcon.setVisibility(View.VISIBLE);
					LoadImageUtil.loadImage(holder.productIcon, listPrice.get(position).get("picture"));
				}
				holder.intro.setText(listPrice.get(position).get("intro"));
				holder.collectNum.setText(listPrice.get(position).get("favouriteNum") + "人");
				holder.scanNum.setText(listPrice.get(position).get("scanNum") + "人");
				holder.productName.setText(listPrice.get(position).get("name"));
				holder.layout_remainDay.setVisibility(View.VISIBLE);
				holder.remainDay.setText(getRemaindDay(listPrice.get(position).get("endTime")) + "天");
				holder.layout_distance.setVisibility(View.GONE);
				if (!StringUtil.isNull(listPrice.get(position).get("nowPrice"))) {
					holder.nowPrice.setVisibility(View.VISIBLE);
					holder.nowPrice.setText("￥" + listPrice.get(position).get("nowPrice") + "元");
				} else {
					holder.nowPrice.setVisibility(View.INVISIBLE);
				}
			}
			return v;
		}

		class ViewHolder {
			private TextView productName;
			private TextView collectNum;
			private TextView scanNum;
			private TextView intro;
			private TextView remainDay;
			private TextView productDistance;
			private ImageView productIcon;
			private TextView nowPrice;
			private LinearLayout layout_remainDay;
			private LinearLayout layout_distance;
		}
	}

	public void setScroll(ScrollLayout scroll) {
		this.scroll = scroll;
	}

	public void setBaseHandler(Handler baseHandler) {
		this.baseHandler = baseHandler;
	}

	/**
	 * 获取定位地址
	 */
	private void getTLocation() {
		// Runs on the main thread, so the dialog is built only after this method returns. The
		// result message is queued after SHOW_LOCATION, which means the dialog exists by the time
		// it is dismissed.
		handler.sendEmptyMessage(SHOW_LOCATION);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// Prefers the best enabled provider for fine accuracy at low power. If that lookup throws
		// or yields nothing, the last network fix is tried outside the try block.
		String provider = locationManager.getBestProvider(criteria, true);
		Location location = null;
		try {
			location = locationManager.getLastKnownLocation(provider);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (location != null) {
			// The fix is stored in the shared ConstData, which getList reads when it builds the
			// nearby URL.
			ConstData.lat = location.getLatitude();
			ConstData.lng = location.getLongitude();
			handler.sendEmptyMessage(SUCCEED_LOCATION);
		} else {
			handler.sendEmptyMessage(FAIL_LOCATION);
		}

	}

	/**
	 * Created as a field initializer, so it already exists when initView and initPage run in the
	 * constructor. Every UI change posted from worker threads goes through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_SHOW:
				progress.setVisibility(View.VISIBLE);
				break;
			case PROGRESS_GONE:
				progress.setVisibility(View.GONE);
				break;
			case REFRESH:
				// The temp list that gets appended is picked by the tab that started the fetch
				// (arg1), not by the tab shown when the message runs.
				if (msg.arg1 == 0) {
					if (tempListLatest != null) {
						listLatest.addAll(tempListLatest);
					}
					page.nextPage(listLatest, currentPageSize, null);
				}
				if (msg.arg1 == 1) {
					if (tempListNearby != null) {
						listNearby.addAll(tempListNearby);
					}
					page.nextPage(listNearby, currentPageSize, null);
				}
				if (msg.arg1 == 2) {
					if (tempListPrice != null) {
						listPrice.addAll(tempListPrice);
					}
					page.nextPage(listPrice, currentPageSize, null);
				}
				// Reset so that a later fetch which parses no page does not pass this page's row
				// count to page.nextPage.
				currentPageSize = 0;
				adapter.notifyDataSetChanged();
				break;
			case LOCK_BUTTON:
				listview.setEnabled(false);
				break;
			case UNLOCK_BUTTON:
				listview.setEnabled(true);
				break;
			case NO_FOUND_RESULT:
				ToastUtil.showTips(context, context.getString(R.string.read_internet_data_error));
				break;
			case SHOW_LOCATION:
				dialog = new CustomDialog.Builder(context).setAnim(true, "定位中，请稍后...").create();
				dialog.show();
				break;
			case SUCCEED_LOCATION:
				dialog.dismiss();
				ToastUtil.showTips(context, "定位成功!");
				// Nearby starts again at page 1 for the new position before its first page is
				// requested.
				currentPageNearby = 1;
				getData(positionFlag);
				break;
			case FAIL_LOCATION:
				dialog.dismiss();
				ToastUtil.showTips(context, "暂时无法获取您的位置!");
				break;

			default:
				break;
			}
		}

	};
}
