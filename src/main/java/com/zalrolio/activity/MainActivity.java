/*
 * Runs the main screen, where a ScrollLayout holds the left menu page and the middle content page
 * and opens on the middle one. On creation it stores the screen width in ConstData.common_num and
 * seeds ConstData.lat and lng from the last known location. It keeps those coordinates current
 * through this activity's LocationListener callbacks and registers a connectivity receiver;
 * onDestroy releases both. Back returns to the left page from any other page, and on the left page
 * it asks for confirmation before killing the process. onResume refreshes the first menu entry
 * with the signed-in user's name.
 */
package com.zalrolio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.broadcast.NetworkBroadcastReeceiver;
import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zalrolio.R;
import com.zalrolio.constdata.ConstData;
import com.zalrolio.content.LeftContent;
import com.zalrolio.content.MiddleContent;
import com.zalrolio.layout.ScrollLayout;
import com.zalrolio.listener.LayoutChangeListener;
import com.zalrolio.util.PageUtil;
import com.zalrolio.view.CustomDialog;

public class MainActivity extends BaseActivity implements View.OnClickListener, LayoutChangeListener, LocationListener
{
    LayoutChangeListener listener;

    private LeftContent leftContent;
    private MiddleContent middleContent;

    DisplayMetrics dm;

    /**
     * Message code for which handler dismisses the exit dialog.
     */
    private final int EXIT_SYSTEM = 300;

    private NetworkBroadcastReeceiver mNetworkStateReceiver;

    private CustomDialog dialog;
    private CustomDialog exitDialog;
    PageUtil page;
    ImageView imageview;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        MobileProbe.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        leftContent = new LeftContent(this, R.layout.left_main_content_layout);
        middleContent = new MiddleContent(this, R.layout.latest_preferential_layout);
        layout = (ScrollLayout) findViewById(R.id.scroll);
        layout.setIsmain(true);
        layout.addChangeListener(this);
        // Pages are indexed in the order they are added, so the left menu is page 0 and the middle
        // content is page 1, the one shown first.
        layout.addView(leftContent.getView());
        layout.addView(middleContent.getView());
        layout.setToScreen(1);
        middleContent.setScroll(layout);
        // 设置滚动监听
        leftContent.setLayout(layout);
        middleContent.setBaseHandler(baseHandler);

        // 动态获取屏幕宽度
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width in pixels of the default display, e.g. 720 on a 720 x 1280 screen, shared
        // through ConstData.
        ConstData.common_num = dm.widthPixels;

        getTLocation();

        mNetworkStateReceiver = new NetworkBroadcastReeceiver(this);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered here for each connectivity change and unregistered in
        // onDestroy.
        registerReceiver(mNetworkStateReceiver, myIntentFilter);
    }

    private LocationManager locationManager;

    private void getTLocation()
    {// 定位技术API
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 定位的标准选项
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);// 高精度
        criteria.setAltitudeRequired(false);// 是否提供海拔
        criteria.setBearingRequired(false);// 是否提供方向
        criteria.setCostAllowed(true);// 是否收费
        criteria.setPowerRequirement(Criteria.POWER_LOW);// 定位功耗要求
        // With enabledOnly true, getBestProvider returns null when no provider matching the
        // criteria is enabled, so the network provider is used as a fallback.
        String bestProvider = locationManager.getBestProvider(criteria, true);// 最佳的定位方式
        if (bestProvider == null)
        {
            bestProvider = LocationManager.NETWORK_PROVIDER;
        }
        Location loc = null;
        try
        {
            // Failures here, such as a missing permission or an unknown provider, are logged and
            // reported through MobileProbe and leave the coordinates unchanged.
            loc = locationManager.getLastKnownLocation(bestProvider);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // 捕获错误
            MobileProbe.onError(this, e.toString());
        }

        // A null last location leaves ConstData.lat and lng at whatever values they held before.
        if (loc != null)
        {
            ConstData.lat = loc.getLatitude();
            ConstData.lng = loc.getLongitude();
        }
        try
        {
            // A 1 ms, 1 m threshold asks for updates about as often as the provider delivers them,
            // and each one goes to onLocationChanged on this activity.
            locationManager.requestLocationUpdates(bestProvider, 1, // 间隔的时间
                                                                    // (单位为毫秒)
                    1, // 距离间隔(单位为米)
                    this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // 捕获错误
            MobileProbe.onError(this, e.toString());
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobileProbe.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobileProbe.onResume(this);
        // This runs on every resume, so returning from the login screen after ConstData.USER_NAME
        // has been set shows the greeting at once. A null or empty name shows the
        // account-management label instead.
        if (ConstData.USER_NAME != null && !"".equals(ConstData.USER_NAME))
        {
            leftContent.menuArray[0] = ConstData.USER_NAME + " , 欢迎您！";
        }
        else
        {
            leftContent.menuArray[0] = "账号管理";
        }
        // The adapter must be notified, or the list keeps showing the old first entry.
        leftContent.adapter.notifyDataSetChanged();
    }

    /**
     * 添加监听对象
     */
    public void addChangeListener(LayoutChangeListener lis)
    {
        listener = lis;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.header_btn_left:
                layout.snapToScreen(0);
                break;
            case R.id.header_btn_right:
                layout.snapToScreen(2);
                break;
            default:
                break;
        }
    }

    /**
     * Page-change notifications from the layout are received but cause no action.
     */
    @Override
    public void doChange(int lastIndex, int currentIndex)
    {

    }

    public ScrollLayout getScroll()
    {
        return this.layout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key never reaches super. Off the left page it slides back to page 0, and on
        // page 0 it opens the exit prompt instead of finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (layout.getCurScreen() != 0)
            {
                layout.snapToScreen(0);
                return false;
            }
            else
            {
                isExit();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    private void isExit()
    {
        // A fresh confirmation dialog is built on each call; Cancel only dismisses it, while OK
        // dismisses it and runs exitSystem.
        this.dialog = new CustomDialog.Builder(this).setTitle("提示").setMessage("确定退出吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        exitSystem();
                    }
                }).create();
        dialog.show();
    }

    private void exitSystem()
    {
        // The dialog is shown, the calling thread then sleeps one second, reports the exit, and
        // then the process is killed.
        exitDialog = new CustomDialog.Builder(c).setAnim(true, "正在退出   ...").create();
        exitDialog.show();

        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // MobileProbe is told of the exit before the activity finishes and the process is killed.
        MobileProbe.onExit(c);
        exitDialog.dismiss();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            // what EXIT_SYSTEM (300) dismisses the exit dialog, and what 1019 slides back to the
            // left page.
            switch (msg.what)
            {
                case EXIT_SYSTEM:
                    exitDialog.dismiss();
                    break;
                case 1019:
                    layout.snapToScreen(0);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(mNetworkStateReceiver);
        // Stops the location callbacks registered in getTLocation so they no longer reach this
        // activity.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Each update overwrites the shared coordinates, and a null location is ignored.
        if (location != null)
        {
            ConstData.lat = location.getLatitude();
            ConstData.lng = location.getLongitude();
        }
    }

    /**
     * Provider enable, disable and status events are ignored.
     */
    @Override
    public void onProviderDisabled(String provider)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }
}
