/*
 * Adapts a JSONArray of invite-code records to list rows built from the invite_info layout.
 * getCount and getItem read the array directly, and getView fills each row with the record's
 * invite code, login name, send time and use time.
 */
package com.garvalor.uap.bq.control;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalor.uap.bq.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取邀请码发送的信息
 * 
 */
public class InviteListViewAdapter extends BaseAdapter {
	
	private JSONArray detailCodesList = null;
	private Context context = null;
	
	public InviteListViewAdapter(Context context,JSONArray codes){
		this.context = context;
		this.detailCodesList = codes;
	}

	public int getCount() {
		// A null array gives an empty list instead of an exception.
		return detailCodesList==null?0:detailCodesList.length();
	}

	public Object getItem(int position) {
		// Returns null when the position holds no JSON object, since the JSONException is only
		// printed.
		JSONObject object = null;
		try {
			object = detailCodesList.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取单行数据
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取子项视图
		ViewCache cache = null;
		// TextViews are looked up once per new row and kept in the view tag; a recycled row gets
		// its cache back from that tag.
		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.invite_info, null);
			cache = new ViewCache();

			cache.userID = (TextView) convertView.findViewById(R.id.uerid);
			cache.register = (TextView) convertView
					.findViewById(R.id.isregister);
			cache.mail = (TextView) convertView.findViewById(R.id.mail);
			cache.sendTime = (TextView) convertView.findViewById(R.id.sendtime);
			cache.registerTime = (TextView) convertView
					.findViewById(R.id.registertime);
			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}
		try {
		JSONObject detailCode = this.detailCodesList.getJSONObject(position);
			cache.userID.setText(detailCode.getString("inviteCode"));
			
			// getString turns a JSON null into the text "null", so that value is shown as an empty
			// field.
			cache.mail.setText(detailCode.getString("userLoginName").equals("null")?"":detailCode.getString("userLoginName"));
			cache.sendTime.setText(DateFormat.format("yyyy-MM-dd kk:mm:ss",
					detailCode.getLong("sendTime")));
			// Checked as a string first because getLong would throw on a null useTime; an unused
			// code gets a blank time instead of the recycled row's old one.
			if(!"null".equals(detailCode.getString("useTime"))){
			cache.registerTime.setText(DateFormat.format("yyyy-MM-dd kk:mm:ss", detailCode.getLong("useTime")));
			}else{
				cache.registerTime.setText("");
			}
		} catch (JSONException e1) {
			// A missing key stops the row part way through, so later fields can keep text from the
			// record this view last showed.
			e1.printStackTrace();
		}
		return convertView;
	}

	class ViewCache {
		
		/** 用户编码 */
		TextView userID = null;
		/** 是否已注册 */
		TextView register = null;
		/** 邮箱 */
		TextView mail = null;
		/** 发送时间 */
		TextView sendTime = null;
		/** 注册时间 */
		TextView registerTime = null;
		
	}

}
