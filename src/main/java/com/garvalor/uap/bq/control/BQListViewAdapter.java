/*
 * Binds a JSONArray of server objects to list rows, reading each object's name, URL and reserve
 * flag by the keys defined in AppConfigure. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.garvalor.uap.bq.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.customconfig.CustomConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器列表的适配器. Each row (layout serveritem) shows the server's name and address, and its
 * check box is checked for the reserved (in use) server.
 */
public class BQListViewAdapter extends BaseAdapter {
	private Context context;
	private JSONArray items;

	/**
	 * @param cfg not read: the servers come from AppConfigure
	 */
	public BQListViewAdapter(Context context, JSONArray items, CustomConfig cfg) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Only replaces the array; the list redraws once the caller calls notifyDataSetChanged.
	 */
	public void setItems(JSONArray items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int position) {
		// opt returns null for a position outside the array instead of throwing.
		return items.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three views are looked up once; a recycled row reuses them
		// from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.serveritem, null);
			holder = new ViewHolder();
			holder.serverName = (TextView) convertView.findViewById(R.id.sername);
			holder.serverAddress = (TextView) convertView.findViewById(R.id.seraddress);
			holder.usedCheck = (CheckBox) convertView.findViewById(R.id.uercheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// A missing name or URL throws a JSONException, which is logged. The reserve flag is
			// read with optBoolean, so a missing flag leaves the box unchecked.
			JSONObject item = items.getJSONObject(position);
			holder.serverName.setText(item.getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_NAME));
			holder.serverAddress.setText(item.getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_URL));
			holder.usedCheck.setChecked(item.optBoolean(AppConfigure.APP_CONTEXT_SERVICE_LIST_RESERVE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		TextView serverName;
		TextView serverAddress;
		CheckBox usedCheck;
	}
}
