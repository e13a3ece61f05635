/*
 * Binds an expandable list whose groups are string maps with name and logoImg keys and whose
 * children are string maps with name, cityName, lat and lng keys, with each child list indexed by
 * its group's position. The caller owns all three lists, and the adapter reads them on every bind.
 * Groups whose position is in changPositionList are drawn in name_gray, the others in black. Group
 * logos are fetched on background threads and kept in bitmapMap, keyed by the URL that
 * imageUrlAddm returns; the ImageView tag set in getGroupView lets cacheLogoImg drop results for
 * rows that were reused in the meantime.
 */
package com.zalrolio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrolio.R;
import com.zalrolio.util.LoadImageUtil;
import com.zalrolio.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RightAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> groupList;
	private ArrayList<ArrayList<Map<String, String>>> childList;
	private ArrayList<Integer> changPositionList;
	/**
	 * Each holds only the holder of the row bound most recently; every getChildView or
	 * getGroupView call overwrites it.
	 */
	ChildHolder childHolder;
	GroupHolder groupHolder;
	/**
	 * Synchronized because loader threads put entries while the UI thread reads them.
	 */
	private Map<String, Bitmap> bitmapMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public RightAdapter(Context context,
			ArrayList<HashMap<String, String>> groupList,
			ArrayList<ArrayList<Map<String, String>>> childList,
			ArrayList<Integer> changPositionList) {
		this.groupList = groupList;
		this.childList = childList;
		this.inflater = LayoutInflater.from(context);
		this.changPositionList = changPositionList;
	}

	@Override
	public Map<String, String> getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so they are unique only within one group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = inflater.inflate(R.layout.child_item, null);
			childHolder.name = (TextView) convertView
					.findViewById(R.id.child_item_name);
			childHolder.range = (TextView) convertView
					.findViewById(R.id.child_item_range);
			childHolder.distance = (TextView) convertView
					.findViewById(R.id.child_item_distance);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}

		childHolder.name.setText(childList.get(groupPosition).get(childPosition)
				.get("name"));
		// String concatenation turns a missing cityName into (null).
		childHolder.range.setText("("
				+ childList.get(groupPosition).get(childPosition)
						.get("cityName") + ")");
		String tempDistance = StringUtil.getDistatce( childList.get(groupPosition).get(childPosition)
				.get("lat"),childList.get(groupPosition).get(childPosition)
				.get("lng"));
		childHolder.distance.setText( tempDistance);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public HashMap<String, String> getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.group_item, null);
			groupHolder.textview = (TextView) convertView
					.findViewById(R.id.groupname);
			groupHolder.logoImg = (ImageView) convertView
					.findViewById(R.id.group_item_logo_img);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.textview.setText(groupList.get(groupPosition).get("name"));
		// contains boxes groupPosition to an Integer, so it matches equal values in the list.
		if (changPositionList.contains(groupPosition)) {
			groupHolder.textview.setTextColor(inflater.getContext()
					.getResources().getColor(R.color.name_gray));
		} else {
			groupHolder.textview.setTextColor(Color.BLACK);
		}
		// Visibility is set on both branches, so a reused view that showed a logo is hidden again
		// when this group has none.
		if (StringUtil.isNull(groupList.get(groupPosition).get("logoImg"))) {
			groupHolder.logoImg.setVisibility(View.GONE);
		} else {
			groupHolder.logoImg.setVisibility(View.VISIBLE);
			String newImageUrl = imageUrlAddm(groupList.get(groupPosition).get(
					"logoImg"));
			// The view remembers the logo it now shows, so a late load for an earlier group is dropped.
			groupHolder.logoImg.setTag(newImageUrl);
			// A failed load stores null, so this lookup misses and the load runs again on the next
			// bind.
			if (bitmapMap.get(newImageUrl) != null) {
				groupHolder.logoImg.setImageBitmap(bitmapMap.get(newImageUrl));
			} else {
				cacheLogoImg(groupHolder.logoImg, newImageUrl);
			}

		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {
		TextView textview;
		ImageView logoImg;
	}

	class ChildHolder {
		TextView name;
		TextView range;
		TextView distance;
	}

	/**
	 * The handler is created on the calling thread, so the bitmap is set there, unless the view
	 * has been bound to another logo meanwhile. A null bitmap falls back to R.drawable.icon. Blank
	 * URLs load nothing.
	 */
	private void cacheLogoImg(final ImageView imageView, final String imageUrl) {
		if (imageUrl != null && imageUrl.trim().length() > 0) {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {

					Bitmap bitmap = (Bitmap) message.obj;
					if (!imageUrl.equals(imageView.getTag())) {
						return;
					}
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(R.drawable.icon);
					}
				}
			};

			new Thread() {
				public void run() {
					Bitmap bitmap = LoadImageUtil.load(imageUrl);
					// Put before the message is sent, so a bind that comes after this point finds
					// the bitmap without starting another thread.
					bitmapMap.put(imageUrl, bitmap);
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);

				}
			}.start();
		}
	}

	/**
	 * Passes the URL through StringUtil.getImagePrefixName with prefix m; the rewritten string
	 * serves as both the cache key and the view tag.
	 */
	private String imageUrlAddm(String imageUrl) {
		return StringUtil.getImagePrefixName("m", imageUrl);
	}
}
