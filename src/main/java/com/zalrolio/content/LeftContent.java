/*
 * Builds the side menu page: the constructor wires a ListView to an inner adapter that pairs each
 * label with its icon by position. A click picks a screen class by position and starts it through
 * ScrollContent, except item 1, which slides the ScrollLayout set by setLayout to its page 1.
 */
package com.zalrolio.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrolio.R;
import com.zalrolio.activity.AccountMgrActivity;
import com.zalrolio.activity.HuodongActivity;
import com.zalrolio.activity.KtvPreordainActivity;
import com.zalrolio.activity.MoneyActivity;
import com.zalrolio.activity.SettingActivity;
import com.zalrolio.layout.ScrollContent;
import com.zalrolio.layout.ScrollLayout;

/**
 * The left menu: the account row (its text is rewritten by MainActivity), the latest discounts
 * (the home page), KTV booking, the VIP list, the wallet and more settings.
 */
public class LeftContent extends ScrollContent implements AdapterView.OnItemClickListener {
	/**
	 * Icons by menu position; it must hold as many entries as menuArray, since getView indexes
	 * both with the same position.
	 */
	private static final int[] ICONS = { R.drawable.left_0, R.drawable.left_1, R.drawable.left_2,
			R.drawable.left_3, R.drawable.left_4, R.drawable.left_5 };
	/**
	 * Order must match ICONS and the cases in onItemClick.
	 */
	public String[] menuArray = { "账号管理", "最新优惠", "KTV预定", "VIP专区", "我的钱包", "更多" };
	public BaseAdapter adapter;
	/**
	 * Null until setLayout is called, and item 1 needs it set.
	 */
	private ScrollLayout layout;

	public LeftContent(Activity activity, int layoutId) {
		super(activity, layoutId);
		ListView listView = (ListView) findViewById(R.id.left_main_listview);
		adapter = new MenuAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void setLayout(ScrollLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stays null for item 1, which moves the layout instead of opening a screen, and for any
		// position outside 0 to 5.
		Class<?> screen = null;
		switch (position) {
		case 0:
			screen = AccountMgrActivity.class;
			break;
		case 1:
			// Slides to page 1 of the layout, with no new activity.
			layout.snapToScreen(1);
			break;
		case 2:
			screen = KtvPreordainActivity.class;
			break;
		case 3:
			screen = HuodongActivity.class;
			break;
		case 4:
			screen = MoneyActivity.class;
			break;
		case 5:
			screen = SettingActivity.class;
			break;
		}
		if (screen != null) {
			startActivity(new Intent(activity, screen));
		}
	}

	class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return menuArray.length;
		}

		@Override
		public Object getItem(int position) {
			return menuArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				// Inflated only when there is no row to recycle; a recycled row has its icon and
				// text overwritten below.
				v = inflater.inflate(R.layout.simple_list_ite, null);
			}
			((ImageView) v.findViewById(R.id.simple_icon)).setImageResource(ICONS[position]);
			((TextView) v.findViewById(R.id.simple_text)).setText(menuArray[position]);
			return v;
		}
	}
}
