/*
 * Backs the first-page list with a JSONArray, one JSONObject per row. getView inflates a row
 * layout only when no recycled view is offered and caches its child views in a
 * FirstPageListCacheView stored as the view tag. It then fills the title, time and description
 * from the item's "name", "time" and "description" keys. Every row gets the same drawable, turned
 * into a rounded bitmap.
 */
package com.garvalor.uap.bq.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.ImageResizeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页listview的adapter
 *
 */
public class FirstPageListViewAdapter extends BaseAdapter {
	
	private Context context;
	
	private JSONArray data;
	
	public FirstPageListViewAdapter (Context context, JSONArray data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return this.data.length();
	}

	@Override
	public Object getItem(int position) {
		// If the position holds something that is not a JSONObject, the exception is printed and
		// null is returned instead of thrown.
		JSONObject obj = null;
		try {
			obj = this.data.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FirstPageListCacheView viewCache = new FirstPageListCacheView();
		if(convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.firstpagelistview, null);
			viewCache.listImage = (ImageButton)convertView.findViewById(R.id.listimage);
			viewCache.itemTitle = (TextView)convertView.findViewById(R.id.listitemtitle);
			viewCache.description = (TextView) convertView.findViewById(R.id.listitemdescription);
			viewCache.time = (TextView) convertView.findViewById(R.id.listitemtime);
			viewCache.shareBox = (CheckBox) convertView.findViewById(R.id.listcheckbox);
			convertView.setTag(viewCache);
		}
		else {
			// A recycled view carries the holder set when it was inflated, so no findViewById call
			// is needed on this path.
			viewCache = (FirstPageListCacheView)convertView.getTag();
		}
		
		// A missing key stops the remaining setters, so those fields keep whatever the recycled
		// view showed before.
		try {
			JSONObject item = this.data.getJSONObject(position);
			viewCache.itemTitle.setText(item.getString("name"));
			viewCache.time.setText(item.getString("time"));
			viewCache.description.setText(item.getString("description"));
			
			//为按钮设置圆角图片
			Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.datavizs);
			// The drawable is decoded and rounded again on each call, with 30 passed as the corner
			// argument.
			Bitmap backBit = ImageResizeUtil.toRoundCorner(b, 30);
			viewCache.listImage.setImageBitmap(backBit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}



}
