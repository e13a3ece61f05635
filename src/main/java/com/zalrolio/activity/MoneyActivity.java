/*
 * Lists the user's saved discounts in a pull-to-refresh list, ten per page. Worker threads call
 * getList, which requests the page numbered by currentPage and leaves the parsed rows in tempList.
 * Message 104 on the main-thread handler then appends them to list, hands the row count to
 * MPageUtil and refreshes MoneyAdapter. A row's detail link fetches that discount and passes the
 * raw response to PreferentialActivity. Its use button opens CaptureActivity with a useDiscount
 * URL, going through Login_Activity first when no user name is set. currentPage, currentPageSize
 * and tempList are shared by the worker threads and the handler.
 */
package com.zalrolio.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.google.zxing.client.android.CaptureActivity;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.HttpUtil;
import com.zalrolio.util.LoadImageUtil;
import com.zalrolio.util.MPageUtil;
import com.zalrolio.util.StringUtil;
import com.zalrolio.util.ToastUtil;
import com.zalrolio.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱夹界面
 */
public class MoneyActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullRefreshListView.OnRefreshListener {

	private TextView titleText;// 顶部栏
	private Button leftBtn, rightBtn;// 顶部栏按钮

	private PullRefreshListView listview;
	private MoneyAdapter adapter;

	/**
	 * currentPage is the next page number to request: getList advances it after each non-empty
	 * page and onRefresh resets it to 1. currentPageSize holds the row count of the last page
	 * fetched until message 104 reads it and sets it back to 0.
	 */
	private int currentPage = 1, currentPageSize = 0;
	private MPageUtil page = null;
	/**
	 * list holds the rows MoneyAdapter shows. tempList carries the newest page from getList to
	 * message 104, and is null when the fetch or the parse gave nothing usable.
	 */
	private List<Map<String, String>> list = null;
	private List<Map<String, String>> tempList = null;

	/**
	 * Set by the use button of the pressed row; goScanner reads it, including after the login
	 * round trip through onActivityResult.
	 */
	private String tempDiscountId = "";// 折扣id

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileProbe.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_layout);
		// initView must run first, because initPage hands listview to MPageUtil and listview has
		// to be looked up already.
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


	/**
	 * Created with the activity on the main thread, so these cases run there. 104 merges a fetched
	 * page, 105 opens a discount's detail with the response in msg.obj, and 106 reports a failed
	 * detail request.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 104: {// 分页展示

				// A null tempList adds nothing, but MPageUtil is still given currentPageSize,
				// which is then 0 because getList left it untouched.
				if (tempList != null) {
					list.addAll(tempList);
				}
				page.nextPage(list, currentPageSize, null);
				// Cleared so that a later failed fetch does not report this page's row count
				// again.
				currentPageSize = 0;
				adapter.notifyDataSetChanged();
				break;
			}
			case 105: // 进入折扣详情
				Intent i = new Intent(c, PreferentialActivity.class);
				Bundle b = new Bundle();
				// msg.obj is the response text from goDiscountDetail that already passed its
				// length check.
				b.putString("result", msg.obj.toString());
				b.putInt("type", 0);
				i.putExtras(b);
				startActivity(i);
				break;
			case 106:
				ToastUtil.showTips(c, getString(R.string.read_internet_data_error));
				break;
			default:
				break;
			}
		}
	};

	/* 列表分页数据初始化 */
	private void initPage() {
		adapter = new MoneyAdapter();
		// Page size 10 matches the pageSize=10 that getList puts in every request URL.
		page = new MPageUtil(MoneyActivity.this, adapter, listview, 10);
		page.init(null, null, R.drawable.vip_list_item_bg, 0);
		page.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping MPageUtil's layout loads more only while page.tag is set. getData then
				// requests currentPage, which was already advanced past the last loaded page.
				if (page.tag) {
					page.currentPage(null);
					getData();
				}
			}
		});
		// Loads the first page, since currentPage is still 1 here.
		getData();
	}

	private void getData() {
		// Without a connection only a toast is shown and nothing is requested.
		if (ConstData.CAN_CONNECT_NETWORK) {
			new Thread() {
				@Override
				public void run() {

					// Messages 100 and 101 to baseHandler bracket the blocking request. 104 is
					// sent last, so the merge runs on the main thread after tempList is assigned.
					baseHandler.sendEmptyMessage(100);
					tempList = getList();
					baseHandler.sendEmptyMessage(101);
					handler.sendEmptyMessage(104);
				}
			}.start();
		} else {
			ToastUtil.showTips(this, getString(R.string.no_any_network_connect));
		}
	}

	private void initView() {

		titleText = (TextView) findViewById(R.id.header_top_title);
		titleText.setText("我的钱夹");

		leftBtn = (Button) findViewById(R.id.header_btn_left);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightBtn = (Button) findViewById(R.id.header_btn_right);
		rightBtn.setVisibility(View.INVISIBLE);

		// Both lists exist before any fetch, so getCount and the handler's addAll have a list to
		// work on.
		list = new ArrayList<Map<String, String>>();
		tempList = new ArrayList<Map<String, String>>();

		listview = (PullRefreshListView) findViewById(R.id.money_listview);
		listview.setAdapter(adapter);
		// Pulling the list down calls onRefresh on this activity.
		listview.setonRefreshListener(this);
	}

	/**
	 * 点击进入活动详情
	 * 
	 * @param id
	 *            活动ID
	 */
	private void goDiscountDetail(final String id) {
		if (ConstData.CAN_CONNECT_NETWORK) {

			new Thread() {
				@Override
				public void run() {

					Message m = new Message();
					baseHandler.sendEmptyMessage(100);
					// Prefixing "" turns a null return from HttpUtil into the text "null". That
					// text is 4 characters long, so it fails the length test below and leads to
					// message 106.
					String result = "" + (HttpUtil.queryStringForGet(ConstData.BASE_URL + "phone/discount!discountDetail.do?id=" + id + "&userId=" + ConstData.USER_ID, 2));
					baseHandler.sendEmptyMessage(101);

					// A response shorter than 10 characters after trimming counts as a failure, as
					// does one that StringUtil.isNull rejects.
					if (!StringUtil.isNull(result) && result.trim().length() >= 10) {
						m.what = 105;
						m.obj = result;
						handler.sendMessage(m);
					} else {
						handler.sendEmptyMessage(106);
					}
				}
			}.start();
		} else {
			ToastUtil.showTips(this, getString(R.string.no_any_network_connect));
		}
	}

	/**
	 * 启动扫描 走支付流程,需要传递四个参数的地址，点击确认跳入此界面
	 */
	private void goScanner() {
		Intent i = new Intent(c, CaptureActivity.class);
		// Built from the current user and tempDiscountId, which must already hold the pressed
		// row's id. The query is left open with a trailing '&'.
		String url = ConstData.BASE_URL + "phone/discount!useDiscount.do?userId=" + ConstData.USER_ID + "&userAccount=" + ConstData.USER_NAME + "&discountId=" + tempDiscountId + "&";
		i.putExtra("url", url);
		startActivity(i);
	}

	/* 确认后返回 再次执行扫描 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 300, which the use button starts when no user name is set, together with
		// result 200, resumes the scan for tempDiscountId.
		if (resultCode == 200 && requestCode == 300) {
			goScanner();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	private List<Map<String, String>> getList() {
		List<Map<String, String>> tlist = new ArrayList<Map<String, String>>();

		// spage comes from currentPage, so currentPage must hold the wanted page before this runs;
		// type, timeOrder and pageSize are fixed.
		String url = "phone/favorite!discountList.do?id=" + ConstData.USER_ID + "&type=1&timeOrder=1&spage=" + currentPage + "&pageSize=10";
		String result = "" + (HttpUtil.queryStringForGet(ConstData.BASE_URL + url, 2));

		// Returns null rather than an empty list when the response is empty or has no list field;
		// the handler then appends nothing.
		if (StringUtil.isNull(result)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.isNull("list")) {
				return null;
			}
			JSONArray jsonArray = obj.getJSONArray("list");

			// An empty array returns an empty list and leaves currentPage and currentPageSize as
			// they were, so the same page is requested again next time.
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tObj = (JSONObject) jsonArray.get(i);
					Map<String, String> map = new HashMap<String, String>();
					// Every row gets time, but the discount fields are added only when ktvDiscount
					// is present; otherwise the adapter reads null for those keys.
					map.put("time", tObj.get("time").toString());
					if (!tObj.isNull("ktvDiscount")) {
						JSONObject tempObj = tObj.getJSONObject("ktvDiscount");
						map.put("endTime", tempObj.get("endTime").toString());
						map.put("favouriteNum", tempObj.get("favouriteNum").toString());
						map.put("intro", tempObj.get("intro").toString());
						map.put("id", tempObj.get("id").toString());

						// ktvShop_id and ktvShop_logoImg are set only when ktvShop exists. A
						// missing ktvBrand stores the text "null" as the logo.
						if (!tempObj.isNull("ktvShop")) {
							map.put("ktvShop_id", tempObj.getJSONObject("ktvShop").get("id").toString());
							if (!tempObj.isNull("ktvBrand")) {
								map.put("ktvShop_logoImg", tempObj.getJSONObject("ktvBrand").get("logoImg").toString());
							} else {
								map.put("ktvShop_logoImg", "null");
							}
						}
						map.put("name", tempObj.get("name").toString());
						map.put("nowPrice", tempObj.get("nowPrice").toString());
						map.put("picture", tempObj.get("picture").toString());
						map.put("scanNum", tempObj.get("scanNum").toString());
						map.put("totalPrice", tempObj.get("totalPrice").toString());
						map.put("type", tempObj.get("type").toString());
					}

					tlist.add(map);
				}

				// Example: 10 items fetched for page 1 set currentPageSize to 10 and currentPage
				// to 2.
				currentPageSize = jsonArray.length();
				currentPage++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MobileProbe.onError(this, e.toString());
			return null;
		}

		return tlist;
	}

	/**
	 * Rows come straight from list; getItem and getItemId both return the position itself.
	 */
	class MoneyAdapter extends BaseAdapter {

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

		/**
		 * One holder reference, reassigned on each getView call from either a new holder or the
		 * recycled view's tag.
		 */
		ViewHolder viewHolder;
		@Override
		public View getView(final int position, View v, ViewGroup parent) {

			// A recycled row view already carries its ViewHolder as its tag, so child views are
			// looked up only when a row is inflated.
			if (v == null) {
				v = inflater.inflate(R.layout.money_item_layout, null);
				viewHolder = new ViewHolder();

				viewHolder.parent = (RelativeLayout) v.findViewById(R.id.money_item_parent);
				viewHolder.img = (ImageView) v.findViewById(R.id.money_logo_img);
				viewHolder.name = (TextView) v.findViewById(R.id.money_name);
				viewHolder.endtime = (TextView) v.findViewById(R.id.money_endtime);
				viewHolder.scanNum = (TextView) v.findViewById(R.id.money_scan_num);
				viewHolder.favoriteNum = (TextView) v.findViewById(R.id.money_favorite_num);
				viewHolder.price = (TextView) v.findViewById(R.id.money_price);
				viewHolder.intro = (TextView) v.findViewById(R.id.money_intro);
				viewHolder.seeDetail = (TextView) v.findViewById(R.id.money_see_detail_text);
				viewHolder.use = (Button) v.findViewById(R.id.money_use_btn);

				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			// Type "4" rows get their own background. Every other type, including a missing one,
			// uses the default background.
			if ("4".equals(list.get(position).get("type"))) {// 外部折扣
				viewHolder.parent.setBackgroundResource(R.drawable.fav_active_item_bg);
			} else {
				viewHolder.parent.setBackgroundResource(R.drawable.vip_list_item_bg);
			}

			LoadImageUtil.loadImage(viewHolder.img, list.get(position).get("picture"));

			viewHolder.name.setText(list.get(position).get("name"));
			viewHolder.endtime.setText("有效期:" + list.get(position).get("endTime"));
			viewHolder.scanNum.setText(list.get(position).get("scanNum") + "人");// 浏览人数
			viewHolder.favoriteNum.setText(list.get(position).get("favouriteNum") + "人");// 收藏人数
			// An empty price is shown as 0.
			if (StringUtil.isNull(list.get(position).get("nowPrice"))) {
				viewHolder.price.setText("0");
			} else {
				viewHolder.price.setText(list.get(position).get("nowPrice"));
			}
			viewHolder.intro.setText(list.get(position).get("intro"));

			// position is final, so each listener acts on its own row and reads list again at
			// click time.
			viewHolder.use.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					tempDiscountId = (list.get(position).get("id"));
					
					// An empty USER_NAME starts login with request 300, so that onActivityResult
					// can go on to goScanner afterwards.
					if (ConstData.USER_NAME.equals("")) {
						ToastUtil.showTips(c, "登录");
						Intent i = new Intent(c, Login_Activity.class);
						startActivityForResult(i, 300);
					} else {
						goScanner();// 走扫描
					}
				}
			});

			// The row id is stored in the tag and read back by the click listener.
			viewHolder.seeDetail.setTag(list.get(position).get("id"));
			viewHolder.seeDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goDiscountDetail(v.getTag().toString());// 查看详情
				}
			});

			return v;
		}

		class ViewHolder {
			RelativeLayout parent;
			ImageView img;
			TextView name, endtime, scanNum, favoriteNum, price, intro, seeDetail;
			Button use;
		}

	}

	@Override
	public void onRefresh() {
		if (ConstData.CAN_CONNECT_NETWORK) {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					// Starts again from page 1 off the main thread. clearForRefresh receives the
					// old and new rows before message 104 merges tempList into list.
					currentPage = 1;
					tempList = getList();
					page.clearForRefresh(handler, list, tempList);
					handler.sendEmptyMessage(104);
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// Runs on the main thread after the fetch has finished, ending the refresh
					// indicator there.
					listview.onRefreshComplete();
				}
			}.execute(null, null, null);

		} else {
			ToastUtil.showTips(this, getString(R.string.no_any_network_connect));
		}
	}
}
