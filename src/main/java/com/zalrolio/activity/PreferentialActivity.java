/*
 * Shows one discount offer whose JSON arrives in the launching Intent's "result" extra, with a
 * countdown to its end, its shops, and collect, redeem and share actions. onCreate calls initView,
 * which builds a header view and adds it above the shop ListView, and then getdataAndSet fills
 * that header. getdataAndSet also sets the fields the click handlers later read: discountId,
 * urlHuodong, isfavorite, name, intro and picUrl. Network requests and the countdown run on plain
 * threads and report back through Message codes, sent to the local handler or to baseHandler from
 * the base class, so views change only on the main thread. The list field is shared by the
 * adapter, getdataAndSet and the 104 message, and timeGrap is shared by the countdown thread and
 * onDestroy.
 */
package com.zalrolio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.util.HttpUtil;
import com.zalrolio.util.LoadImageUtil;
import com.zalrolio.util.StringUtil;
import com.zalrolio.util.ToastUtil;
import com.zalrolio.view.CustomDialog;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the header buttons and as item listener for the shop list.
 */
public class PreferentialActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ImageView img_preferential_icon;
	private TextView txt_totalPrice,txt_nowPrice,txt_scanNumber,txt_tips,txt_ktvShop,header_top_title,txt_time;
	private Button header_btn_right,header_btn_left,btn_collect,btn_business;
	private WebView wv_content;
	/**
	 * Tracks whether layout_txt is expanded; bigOrLittle flips it, starting from collapsed.
	 */
	private boolean flag=false;
	private String discountId,shopId;
	/**
	 * urlHuodong decides what btn_collect does: empty means collect or redeem, non-empty means
	 * open that URL. isfavorite holds the server's "0" or "1" string and becomes "1" after a
	 * successful collect.
	 */
	private String phoneOrEmail,pwd,urlHuodong,isfavorite,intro = "",name,picUrl;
	private AlertDialog alertDialog;
	private RelativeLayout layout_preferential;
	private ListView list_ktvShop;
	private LinearLayout layout_txt,layout_wv;
	private ktvShopAdapter ktvShopAdapter;
	/**
	 * Rows shown by ktvShopAdapter; the 104 message can replace this reference, so the adapter
	 * reads the field on every call rather than keeping its own copy.
	 */
	private List<Map<String, String>> list;
	private CustomDialog shareDialog;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Remaining milliseconds to the end time; volatile because the countdown thread decrements it
	 * while onDestroy sets it from the main thread.
	 */
	private volatile long timeGrap;
	private SimpleDateFormat sdf;
	private Calendar calEndTime;
	/**
	 * The products are computed in int and fit: a day is 86,400,000 ms, well under the int limit.
	 */
	private long A_DAY_TIME = 1000*60*60*24, A_HOUR_TIME = 1000*60*60, A_MINUTE_TIME = 1000*60, A_SECOND_TIME = 1000;//毫秒为单位
	
	private View headerView;
	/**
	 * what codes for the local handler; the literal 104 is also handled there, while baseHandler
	 * is sent its own numeric codes.
	 */
	private final int SET_COLLECT_STATE = 200;
	private final int CHANGE_TEXT_COLOR = 201;
	private final int LOCK_BUTTON = 202;
	private final int UNLOCK_BUTTON = 203;
	private final int REFRESH_TIME = 204;
	private final int LOGIN_STATUE = 205;
	private final int SET_SELECTION = 206;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferential_layout);
		
		initView();
		getdataAndSet();
	}
	/**
	 * Must run before getdataAndSet, which writes into the views and uses sdf and calEndTime set
	 * up here.
	 */
	private void initView(){
		// Views from this layout live in the list header, so they are looked up on headerView
		// rather than on the activity.
		View headerView = inflater.inflate(R.layout.preferential_list_head_item, null);
		
		// refreshTime parses a date plus " 24:00"; SimpleDateFormat is lenient by default, so hour
		// 24 rolls over to midnight at the start of the next day.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		calEndTime = Calendar.getInstance();
		layout_wv = (LinearLayout) headerView.findViewById(R.id.layout_wv);
		wv_content = (WebView) headerView.findViewById(R.id.wv_content);
		txt_tips = (TextView) headerView.findViewById(R.id.txt_tips);
		header_btn_right = (Button) findViewById(R.id.header_btn_right);
		header_btn_left = (Button)findViewById(R.id.header_btn_left);
		header_btn_left.setText("返回");
		header_btn_right.setBackgroundResource(R.drawable.main_menu_btn_share);
		header_btn_left.setOnClickListener(this);
		header_btn_right.setOnClickListener(this);
		header_top_title = (TextView) findViewById(R.id.header_top_title);
		img_preferential_icon = (ImageView) headerView.findViewById(R.id.img_preferential_icon);
		
		txt_totalPrice = (TextView) headerView.findViewById(R.id.txt_totalPrice);
		txt_nowPrice = (TextView) headerView.findViewById(R.id.txt_nowPrice);
		txt_scanNumber = (TextView) headerView.findViewById(R.id.txt_scanNumber);
		txt_time =  (TextView) headerView.findViewById(R.id.txt_time);
		
		btn_collect = (Button) headerView.findViewById(R.id.btn_collect);
		btn_business = (Button) headerView.findViewById(R.id.btn_businessInfo);
		
		layout_txt = (LinearLayout) headerView.findViewById(R.id.layout_txt);
		layout_preferential = (RelativeLayout) headerView.findViewById(R.id.layout_preferential);
		
		txt_ktvShop = (TextView) headerView.findViewById(R.id.txt_ktvShop);
		list_ktvShop = (ListView) findViewById(R.id.list_ktvShop);
		
		// Holds the Weibo token and its expiry between runs; weiboShare checks the token here.
		sharedPreferences = getSharedPreferences("AuthoSharePreference", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		list = new ArrayList<Map<String,String>>();
		// The header takes list position 0 and is not selectable, which is why onItemClick
		// subtracts one and SET_SELECTION selects position 1.
		list_ktvShop.addHeaderView(headerView, null, false);
		ktvShopAdapter = new ktvShopAdapter();
		list_ktvShop.setAdapter(ktvShopAdapter);
		list_ktvShop.setOnItemClickListener(this);
		btn_business.setOnClickListener(this);
		layout_txt.setOnClickListener(this);
		btn_collect.setOnClickListener(this);
	}
	private void getdataAndSet() {
		// The caller must supply a JSON string holding a "kd" object and a top-level "isFavorite".
		String result = this.getIntent().getExtras().getString("result");
		try {
			JSONObject obj;
			obj = new JSONObject(result);
			JSONObject kdObj = obj.getJSONObject("kd");
			
			// JSONObject.get throws JSONException for a missing key, so a missing "content" ends
			// parsing in the catch before any view is set.
			kdObj.get("content").toString(); 
			name = kdObj.get("name").toString();
			header_top_title.setText(name);
			if(!StringUtil.isNull(kdObj.get("intro").toString()))
				intro = kdObj.get("intro").toString();
			// An offer tied to one shop lists it directly and hides the button that would fetch
			// all shops.
			if(!kdObj.isNull("ktvShop")){
				JSONObject ktvShop = kdObj.getJSONObject("ktvShop");
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", ktvShop.get("id").toString());
				map.put("phone", ktvShop.get("phone").toString());
				map.put("addr", ktvShop.get("addr").toString());
				map.put("name", ktvShop.get("name").toString());
				list.add(map);
				ktvShopAdapter.notifyDataSetChanged();
				btn_business.setVisibility(View.GONE);
			}
			//设置折价
			if(!StringUtil.isNull(kdObj.get("totalPrice").toString())){
				txt_totalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				txt_totalPrice.setText(kdObj.get("totalPrice").toString() + " 元");
			}else{
				layout_preferential.setVisibility(View.GONE);
			}
			//设置现价
			if(!StringUtil.isNull(kdObj.get("nowPrice").toString())){
				txt_nowPrice.setText("¥:" + kdObj.get("nowPrice").toString() + " 元");	
			}else{
				layout_preferential.setVisibility(View.GONE);
			}
			
			// With a null base URL and MIME type, the content string is rendered as HTML text.
			if(!StringUtil.isNull( kdObj.get("content").toString()))
				wv_content.loadDataWithBaseURL(null, kdObj.get("content").toString(), null, "UTF-8", null); 
			else{
				layout_wv.setVisibility(View.GONE);
			}
			if(!StringUtil.isNull(kdObj.get("tips").toString())){
				txt_tips.setText(kdObj.get("tips").toString());
			}else{
				layout_txt.setVisibility(View.GONE);
			}
			
			txt_scanNumber.setText(kdObj.get("scanNum").toString() + "人");
			
			if(!StringUtil.isNull(kdObj.get("picture").toString())){
				LoadImageUtil.loadImage(img_preferential_icon, kdObj.get("picture")
						.toString());
				picUrl = kdObj.get("picture")
						.toString();
			}
			else{
				img_preferential_icon.setVisibility(View.GONE);}
			// The countdown starts only when an end time is given; otherwise txt_time keeps its
			// layout text.
			if(!StringUtil.isNull(kdObj.get("endTime").toString())){
				refreshTime(kdObj.get("endTime").toString());
			}
			// A non-empty url turns btn_collect into a join button that opens the URL; only an
			// empty one reads isFavorite, so isfavorite otherwise stays null.
			urlHuodong = kdObj.get("url").toString();
			if(StringUtil.isNull(urlHuodong)){
				isfavorite = obj.get("isFavorite").toString();
				// Example: isFavorite "1" shows the collected image, while "0" or any other value
				// shows the collect image.
				if("0".equals(isfavorite)){
					this.btn_collect.setBackgroundResource(R.drawable.btn_qianjia);
				}	
				else if("1".equals(isfavorite))
					this.btn_collect.setBackgroundResource(R.drawable.cell_getted);
				else
					this.btn_collect.setBackgroundResource(R.drawable.btn_qianjia);
			}else{
				this.btn_collect.setText("参加");
				this.btn_collect.setBackgroundResource(R.drawable.main_menu_btn_bg);
			}
				
			discountId = kdObj.get("id").toString();
			String tempNumber = kdObj.get("favouriteNum").toString();
			if("null".equals(tempNumber)){
				
			}else{
				if("".equals(tempNumber)){
					
				}else{
					
				}
			}
		} catch (JSONException e) {
			// Views filled before the failing key keep their values; the rest stay as the layout
			// defines them.
			e.printStackTrace();
			ToastUtil.getDataError(this, true);
		}
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.header_btn_left:	activityFinish();	break;
		case R.id.header_btn_right:	share();	break;
		case R.id.btn_collect:	collect();	break;
		case R.id.layout_txt: bigOrLittle(); break;
		case R.id.btn_businessInfo: selectBusiness(); break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the countdown thread at its next tick.
		timeGrap = 0;
	}
	private void activityFinish(){
		this.finish();
	}
	/**
	 * shareDialog is kept in a field because the item listener dismisses it after a pick; create
	 * assigns it before the dialog can be clicked.
	 */
	private void share(){
		CustomDialog.Builder builder = new CustomDialog.Builder(c)
		.setTitle("分享")
		.setItem(new String[]{"短信分享","邮件分享","新浪微博"},
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position){
						case 0: smsShare();shareDialog.dismiss();break;
						case 1: emailShare();shareDialog.dismiss();break;
						case 2: weiboShare();shareDialog.dismiss();break;
						}
					}
				})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		shareDialog = builder.create();
		shareDialog.show();
	}
	
	private void smsShare(){
		Intent intent = new Intent(Intent.ACTION_VIEW);   
		// This type opens the messaging app with sms_body prefilled.
		intent.setType("vnd.android-dir/mms-sms");   
		intent.putExtra("sms_body", "我正在使用“玩转KTV”\nhttp://share.example " + name + "。你也一起来吧！");  
		startActivity(intent); 
	}
	private void emailShare(){
		Intent mailIntent = new Intent(Intent.ACTION_SEND);     
		mailIntent.setType("text/plain");     
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, "分享玩转“玩转KTV”");     
		mailIntent.putExtra(Intent.EXTRA_TEXT, "我正在使用“玩转KTV”\nhttp://share.example " + name + "。你也一起来吧！");     
		// The chooser lets the user pick any app that handles ACTION_SEND with plain text.
		startActivity(Intent.createChooser(mailIntent, "发送邮件")); 
	}
	private void weiboShare(){
		// An empty stored token leads to OAuth authorization first; a stored token is reused
		// without asking again.
		if("".equals(sharedPreferences.getString("token", ""))){
			weiboAuthroized();
		}
		else{
			login();
		}	
	}
	
	public void goPlayActivity(){
		final Intent i =new Intent(getApplicationContext(), PlayWeiboActivity.class);
		// The Weibo singleton must already hold an access token, set by login or
		// AuthDialogListener.onComplete, before this runs.
		i.putExtra("com.weibo.android.accesstoken", Weibo.getInstance().getAccessToken().getToken());
		i.putExtra("com.weibo.android.token.secret", Weibo.getInstance().getAccessToken().getSecret());
		// The offer's intro, empty by default, becomes the post text.
		i.putExtra("com.weibo.android.content", this.intro);
		// The picture may have to be fetched, so it is found off the main thread and the share
		// screen is then started through baseHandler.
		new Thread() {
			public void run() {
				i.putExtra("com.weibo.android.pic.uri", findLogoPicUri());
				// onItemClick uses the same code 105 with an Intent as obj.
				baseHandler.obtainMessage(105, i).sendToTarget();
			}
		}.start();
	}
	/**
	 * Returns the path of a 100x100 share image, or null when external storage is not mounted or
	 * the picture cannot be loaded.
	 */
	private String findLogoPicUri() {
		String imagepath = null;
		String sDStateString = Environment.getExternalStorageState();
		if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {
			// Images are cached under ConstData.SAVE_IMG_PATH on external storage; mkdir creates
			// only the last directory level.
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ ConstData.SAVE_IMG_PATH;
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			// Replacing "/" turns the whole picture URL into one file name, so each picture URL
			// gets its own cache file; without a picture the app icon is cached under the name
			// "icon".
			if (this.picUrl != null)
				imagepath = path + "/"
						+ this.picUrl.replace("/", "-");
			else
				imagepath = path + "/" + "icon";
			File file = new File(imagepath);
			// An existing cached file is returned as is, without loading the picture again.
			if (!file.exists()) {
				Bitmap bitmap = null;
				if (this.picUrl != null)
					bitmap = LoadImageUtil.LoadImageFromServer(this.picUrl);
				else {
					Resources res = getResources();
					bitmap = BitmapFactory.decodeResource(res,
							R.drawable.icon);
				}
				if (bitmap == null) {
					return null;
				}
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int newWidth = 100;
				int newHeight = 100;
				// Each axis is scaled on its own to 100 px, so the aspect ratio is not kept: a
				// 400x200 picture gets factors 0.25 and 0.5 and becomes 100x100.
				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width,
						height, matrix, true);
				LoadImageUtil.saveImageToFile(file, resizeBmp);
			}
		}
		return imagepath;
	}
	public void login(){
	    AccessToken accessToken;
	    
	    // Selects the OAuth2 header form for Weibo requests before the token is set.
	    Utility.setAuthorization(new Oauth2AccessTokenHeader());
	    
	    String token = sharedPreferences.getString("token", "");
	   
	    accessToken = new AccessToken(token,ConstData.CONSUMER_SECRET);
        Weibo.getInstance().setAccessToken(accessToken);
        
        goPlayActivity();
	}
	private void weiboAuthroized(){
		Weibo weibo = Weibo.getInstance();
	    // Configures the singleton before authorize opens its dialog; the outcome arrives in
	    // AuthDialogListener.
	    weibo.setupConsumerConfig(ConstData.CONSUMER_KEY, ConstData.CONSUMER_SECRET);
	    weibo.setRedirectUrl(ConstData.REDIRECT_URL);
	    weibo.authorize(this, new AuthDialogListener());
	}
	/**
	 * Receives the authorization result; only onComplete continues the share, while the other
	 * three callbacks only show a toast.
	 */
	class AuthDialogListener implements WeiboDialogListener{
		public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            AccessToken accessToken = new AccessToken(token,ConstData.CONSUMER_SECRET);
            accessToken.setExpiresIn(expires_in);
            Weibo.getInstance().setAccessToken(accessToken);    
            // Saving the token lets the next weiboShare skip authorization and go through login;
            // commit writes synchronously.
            editor.putString("token", token);
            editor.putString("expires_in", expires_in);
            editor.commit();
            goPlayActivity();
	    }
		public void onError(DialogError e) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_LONG).show();
	    }
		
		public void onCancel() {
            Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_LONG).show();
	    }
		
		public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_LONG).show();
	    }
	}
	private void selectBusiness(){
		// Hidden at once so a second tap cannot start another request.
		this.btn_business.setVisibility(View.GONE);
		if(ConstData.CAN_CONNECT_NETWORK){
			new Thread(){
				public void run(){
					baseHandler.sendEmptyMessage(100);
					// The new rows go with message 104, so the main thread assigns list and
					// refreshes the adapter together; a reply without a list keeps the rows shown.
					Object shops = getList();
					baseHandler.sendEmptyMessage(101);
					handler.obtainMessage(104, shops).sendToTarget();
				}
			}.start();	
		}else{
			ToastUtil.showTips(this, getString(R.string.no_any_network_connect));
		}
	}
	private List<Map<String, String>> getList() {
		List<Map<String, String>> tlist = new ArrayList<Map<String, String>>();
		// Asks for all shops of this discount, using the discountId set in getdataAndSet.
		String url = "phone/shopActivity!getKtvByActivity.do?id=" + this.discountId;
		String result = "" + HttpUtil.queryStringForGet(ConstData.BASE_URL + url,2);
		if ("".equals(result) && result.trim().length() < 10)
			return null;
		try {
			JSONObject obj = new JSONObject(result);
			// A reply without "list" returns null, which the 104 handler treats as keeping the
			// current rows.
			if (obj.isNull("list"))
				return null;
			JSONArray jsonArray = obj.getJSONArray("list");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempObj =(JSONObject) ((JSONObject) jsonArray
							.get(i)).get("ktvShop");
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", tempObj.get("id").toString());
					map.put("phone", tempObj.get("phone").toString());
					// Unlike the single shop in getdataAndSet, the address here is the name of the
					// shop's ktvCity object.
					map.put("addr", ((JSONObject)tempObj.get("ktvCity")).get("name").toString());
					map.put("name", tempObj.get("name").toString());
					// remark is optional per entry; rows without it get no key, and the adapter
					// then hides the remark view.
					if(!StringUtil.isNull(((JSONObject)jsonArray.get(i)).get("remark").toString())){
						map.put("remark", ((JSONObject)jsonArray.get(i)).get("remark").toString());
					}
					tlist.add(map);
				}
			}
		} catch (JSONException e) {
			// On a parse error the rows built before it are still returned.
			e.printStackTrace();
		}
		return tlist;
	}
	
	private void collect(){
		// Three outcomes: a URL opens OursActivity; isfavorite "0" sends a collect request; "1"
		// redeems through the scanner, after login if no user name is set. Any other isfavorite
		// value does nothing.
		if(StringUtil.isNull(this.urlHuodong)){
			if(ConstData.CAN_CONNECT_NETWORK){
				if("0".equals(this.isfavorite)){
					new Thread(){
						public void run(){
							baseHandler.sendEmptyMessage(100);
							// Concatenating with "" turns a null reply into the string "null", so
							// the handler never receives a null obj.
							String result = "" + HttpUtil.queryStringForGet(
									ConstData.BASE_URL + "phone/favorite!collectDiscount.do?userId=" + ConstData.USER_ID + "&discountId=" + discountId, 1);
							baseHandler.sendEmptyMessage(101);
							Message m = new Message();
							m.what = SET_COLLECT_STATE;
							m.obj = result;
							handler.sendMessage(m);
						}
					}.start();
				}
				else if("1".equals(this.isfavorite)){
					if(ConstData.USER_NAME.equals(""))
					{
						ToastUtil.showTips(c, getString(R.string.lock_vip_tips_need_login));
						
						Intent i = new Intent(c,Login_Activity.class);
						// Request code 300 is matched in onActivityResult, which opens the scanner
						// when login returns result 200.
						this.startActivityForResult(i, 300);
					}
					else
						goScanner();
				}
			}else{
				ToastUtil.showTips(this, getString(R.string.no_any_network_connect));
			}
		}else{
			Bundle b = new Bundle();
			b.putString("url", urlHuodong);
			Intent i = new Intent(c, OursActivity.class);
			i.putExtras(b);
			startActivity(i);	
		}	
	}

	/**
	 * Accepts either an email address, optionally surrounded by whitespace, or an 11-digit mobile
	 * number: 1, then 3, 5 or 8, then nine digits. For example "13812345678" passes and
	 * "12812345678" fails.
	 */
	private Boolean checkPhoneOrEmail(String phoneOrEmail) {  
		Pattern pattern = Pattern  
		.compile("^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
		Matcher matcher = pattern.matcher(phoneOrEmail);
		if (!matcher.matches()) {  
			pattern = Pattern  
				.compile("^1[358]\\d{9}$"); 
			matcher = pattern.matcher(phoneOrEmail);
			if (!matcher.matches()) {  
				return false;
			}  
		}  
		return true;  
	}
	
	/**
	 * Created on the main thread, so messages from the worker threads are handled there.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			switch(msg.what){
			case LOGIN_STATUE:
				loginState((Map)msg.obj);
				break;
			case LOCK_BUTTON:
				btn_collect.setClickable(false);
				break;
			case UNLOCK_BUTTON:
				btn_collect.setClickable(true);
				break;
			case SET_COLLECT_STATE:
				setCollectState(msg.obj.toString());
				break;
			case REFRESH_TIME:
				txt_time.setText(msg.obj.toString());
				break;
			// A null obj keeps the current list; when rows exist the label shows, the adapter
			// refreshes and a SET_SELECTION is queued.
			case 104:
				if(msg.obj != null){
					list = (List<Map<String, String>>) msg.obj;
				}
				if(list.size() != 0){
					txt_ktvShop.setVisibility(View.VISIBLE);
					ktvShopAdapter.notifyDataSetChanged();
					handler.sendEmptyMessage(SET_SELECTION);
				}
			// Case 104 has no break and also runs this case; position 1 is the first shop row
			// below the header.
			case SET_SELECTION:
				list_ktvShop.setSelection(1);
				break;
			}
		};
	};
	/**
	 * Server "1" marks a collect only while isfavorite is "0", so a repeated reply changes
	 * nothing; "0" or an empty reply shows the data error toast, and other values are ignored.
	 */
	private void setCollectState(String result){
		if(!StringUtil.isNull(result)){
			if("0".equals(result)){
				ToastUtil.getDataError(this, true);
			}	
			else if("1".equals(result)&&"0".equals(isfavorite)){
				isfavorite = "1";
				btn_collect.setBackgroundResource(R.drawable.cell_getted);
			}
		}else{
			ToastUtil.getDataError(this, true);
		}
	}
	/**
	 * Reads the outer list field on each call, so assigning a new list and calling
	 * notifyDataSetChanged is enough to show it.
	 */
	class ktvShopAdapter extends BaseAdapter{
		ViewHolder holder;
		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View v, ViewGroup parent) {
			if(v==null){
				// Inflates and caches the row's views once; recycled rows reuse the holder stored
				// in the tag.
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.preferential_list_item, null);
				holder.txt_ktvName = (TextView) v.findViewById(R.id.txt_ktvName);
				holder.txt_ktvAddress = (TextView) v.findViewById(R.id.txt_ktvAddress);
				holder.txt_ktvPhone = (TextView) v.findViewById(R.id.txt_ktvPhone);
				holder.txt_ktvRemark = (TextView) v.findViewById(R.id.txt_ktvRemark);
				v.setTag(holder);
			}else{
				holder = (ViewHolder) v.getTag();
			}
			holder.txt_ktvName.setText("店铺名："+list.get(position).get("name"));
			holder.txt_ktvAddress.setText("地址："+list.get(position).get("addr"));
			holder.txt_ktvPhone.setText("电话："+list.get(position).get("phone"));
			// Visibility is set both ways because a recycled row may come from a shop that had a
			// remark.
			if(!StringUtil.isNull(list.get(position).get("remark"))){
				holder.txt_ktvRemark.setVisibility(View.VISIBLE);
				holder.txt_ktvRemark.setText(list.get(position).get("remark"));
			}else{
				holder.txt_ktvRemark.setVisibility(View.GONE);
			}
			return v;
		}
		
		class ViewHolder{
			TextView txt_ktvName,txt_ktvAddress,txt_ktvPhone,txt_ktvRemark;
		}
	}

	/**
	 * Example: the first tap sets flag and lets the tips block wrap its content; the next tap
	 * clears it and restores a fixed 50 px height.
	 */
	private void bigOrLittle(){
		if(!flag){
			flag = true;
			layout_txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			flag = false;
			layout_txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,50));
		}
	}
	
	/**
	 * Handles the LOGIN_STATUE message on the main thread: status "1" stores the user globally and
	 * opens the scanner, "2" and "3" show an error toast, and other values are ignored.
	 */
	private void loginState(Map map) {
		String status = map.get("status").toString();
		if("1".equals(status)){
			ToastUtil.showTips(c, "登陆成功");
			map.get("userId").toString();
			ConstData.USER_NAME = phoneOrEmail;
			// userId must parse as an int, or Integer.parseInt throws NumberFormatException.
			ConstData.USER_ID = Integer.parseInt(map.get("userId").toString());
			alertDialog.dismiss();
			goScanner();
		}
		if("2".equals(status))
			ToastUtil.showTips(c, "账号不存在或未激活");
		else if("3".equals(status))
			ToastUtil.showTips(c, "密码错误");
	}
	private void refreshTime(String endTime){
		try {
			// Example: an end date string becomes that date with hour 24, which lenient parsing
			// moves to 00:00 of the next day, so the offer runs through the whole end date. On a
			// parse error calEndTime keeps the time set in initView, already past, so the gap is
			// not positive.
			calEndTime.setTime(sdf.parse(endTime + " 24:00"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calNow = Calendar.getInstance();
		timeGrap = calEndTime.getTimeInMillis() - calNow.getTimeInMillis();

		if(timeGrap <= 0){//已经结束
			String timeRemaining = "已经结束，谢谢！";
			txt_time.setText(timeRemaining);
		}
		// Splits the gap by taking off the larger units first: 90,061,000 ms gives 1 day, 1 hour,
		// 1 minute and 1 second, shown as "01天01小时01分01秒".
		int day = (int)(timeGrap / A_DAY_TIME);
		int hour = (int)((timeGrap - day*A_DAY_TIME) / A_HOUR_TIME);
		int minute = (int)((timeGrap-day*A_DAY_TIME-hour*A_HOUR_TIME) / A_MINUTE_TIME);
		int second = (int)((timeGrap - day*A_DAY_TIME - hour*A_HOUR_TIME - minute*A_MINUTE_TIME) / A_SECOND_TIME) ;
		// Pads single digits with a leading zero; day counts of 100 or more print in full.
		String dayStr = (day < 10) ? "0" + day : "" + day;
		String hourStr = (hour < 10) ? "0" + hour : "" + hour;
		String minuteStr = (minute < 10) ? "0" + minute : "" + minute;
		String secondStr = (second < 10) ? "0" + second : "" + second;
		String timeRemaining = dayStr + "天" + hourStr + "小时" + minuteStr + "分" + secondStr + "秒";
		txt_time.setText("剩余时间:" + timeRemaining);
		//设置时间
		
		new Thread(new Runnable(){
			public void run(){
				// Ticks once a second until the gap runs out or onDestroy sets it to 0, then posts
				// the ended text once. Every text goes through handler because txt_time must only
				// be set on the main thread.
				while(timeGrap > 0){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					timeGrap -= 1000;
					//刷新时间
					int day = (int)(timeGrap / A_DAY_TIME);
					int hour = (int)((timeGrap - day*A_DAY_TIME) / A_HOUR_TIME);
					int minute = (int)((timeGrap-day*A_DAY_TIME-hour*A_HOUR_TIME) / A_MINUTE_TIME);
					int second = (int)((timeGrap - day*A_DAY_TIME - hour*A_HOUR_TIME - minute*A_MINUTE_TIME) / A_SECOND_TIME) ;
					String dayStr = (day < 10) ? "0" + day : "" + day;
					String hourStr = (hour < 10) ? "0" + hour : "" + hour;
					String minuteStr = (minute < 10) ? "0" + minute : "" + minute;
					String secondStr = (second < 10) ? "0" + second : "" + second;
					String timeRemaining = "剩余时间:" + dayStr + "天" + hourStr + "小时" + minuteStr + "分" + secondStr + "秒";
					Message msg=new Message();
					msg.what = REFRESH_TIME;
					msg.obj = timeRemaining;
					handler.sendMessage(msg);
						
				}
				String timeRemaining = "已经结束，谢谢！";
				Message msg=new Message();
				msg.what = REFRESH_TIME;
				msg.obj = timeRemaining;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Opens the scanner with the redeem URL in extra "url", built from the global user id and name
	 * and this discountId.
	 */
	private void goScanner(){
		Intent i = new Intent(this,CaptureActivity.class);
		String url = ConstData.BASE_URL + "phone/discount!useDiscount.do?userId="+ ConstData.USER_ID + 
		"&userAccount=" + ConstData.USER_NAME+"&discountId="+ discountId+"&";
		i.putExtra("url",url);
		startActivity(i);
	}
	/**
	 * position counts the header as 0, so list entry position-1 is the tapped shop.
	 */
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if(ConstData.CAN_CONNECT_NETWORK){
			new Thread(){
				public void run(){
					baseHandler.sendEmptyMessage(100);
					String result = "" + HttpUtil.queryStringForGet(ConstData.BASE_URL + "phone/shop!shopDetail.do?id=" + list.get(position-1).get("id") + "&userId=" + ConstData.USER_ID,2);
					baseHandler.sendEmptyMessage(101);
					// An empty reply sends code 106; a reply with "shop" sends 105 with an Intent
					// for BusinessIndexActivity carrying the shop id; a reply without "shop" sends
					// nothing more.
					if(StringUtil.isNull(result)){
						baseHandler.sendEmptyMessage(106);
					}else{
						try {
							JSONObject obj = new JSONObject(result);
							if(!obj.isNull("shop")){
								JSONObject tempObj = obj.getJSONObject("shop");
								Message m = new Message();
								m.what = 105;
								Intent i = new Intent(c, BusinessIndexActivity.class);
								Bundle b = new Bundle();
								b.putString("id", tempObj.get("id").toString());
								i.putExtras(b);
								m.obj = i;
								baseHandler.sendMessage(m);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
				}
			}.start();		
		}
		else 
			ToastUtil.showTips(c, getString(R.string.no_any_network_connect));		
	}
	/**
	 * Continues the redeem flow from collect: only request 300 with result 200 opens the scanner.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 200){
			if(requestCode == 300){
				goScanner();
			}
		}
	}
}
