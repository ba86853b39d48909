/*
 * Shows a JSONArray of invited mail addresses, one JSONObject per row with "email" and "isregist"
 * keys. getView reuses a ViewCache kept in each row's tag and shows the address and the
 * registration text. It also picks a row icon from the mail domain: getMailImage cuts out the
 * label between the "@" and the next dot, and setMailBackGround maps known labels to drawables.
 * setItems swaps in a new array.
 */
package com.garvalor.uap.bq.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvalor.uap.bq.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteMailListViewAdapter extends BaseAdapter {
	
	
	private Context context;
	
	private JSONArray mailList;
	
	/**
	 * This shared field is overwritten on every getView call and only holds the holder of the row
	 * currently being bound.
	 */
	ViewCache viewcache=null;
	
	public InviteMailListViewAdapter(Context context,JSONArray mailList){
		this.context = context;
		this.mailList = mailList;
	}
	
	/**
	 * This does not notify the list; a caller must call notifyDataSetChanged for the rows to show
	 * the new array.
	 */
	public void setItems(JSONArray mailList){
		this.mailList = mailList;
	}

	@Override
	public int getCount() {
		return this.mailList.length();
	}

	@Override
	public Object getItem(int position) {
		Object ob=null;
		try {
			ob = this.mailList.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ob;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contextview, ViewGroup parent) {
		if(contextview == null){
			contextview = LayoutInflater.from(context).inflate(R.layout.invite_listview, null);
			viewcache = new ViewCache();
			viewcache.mailImage = (ImageButton)contextview.findViewById(R.id.listmailbtn);
			viewcache.mail = (TextView)contextview.findViewById(R.id.listmailtext);
			viewcache.isregister = (TextView)contextview.findViewById(R.id.listregisttext);
			contextview.setTag(viewcache);
		}else{
			viewcache = (ViewCache)contextview.getTag();
		}
		
		// getMailImage reads "email" from this same object, so the icon and the shown address come
		// from one value.
		JSONObject mailinfo = (JSONObject)getItem(position);
		
		try {
			//根据邮箱域名设置图标
			String imagename = getMailImage(mailinfo);
			setMailBackGround(viewcache.mailImage, imagename);
			viewcache.mail.setText(mailinfo.getString("email"));
			viewcache.isregister.setText(mailinfo.getString("isregist"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contextview;
	}
	class ViewCache{
		ImageButton mailImage;
		TextView mail;
		TextView isregister;
	}
	/**
	 * Labels are compared case-sensitively; any other label, including a whole address when no
	 * domain was cut out, sets no background.
	 */
	private void setMailBackGround(ImageButton image,String mail){
		if("galnovex".equals(mail)){
			image.setBackgroundResource(R.drawable.galnovex_mail);
		}
		else if("qq".equals(mail)){
			image.setBackgroundResource(R.drawable.qq_mail);
		}
		else if("sina".equals(mail)){
			image.setBackgroundResource(R.drawable.sina_mail);
		}
		else if("yahoo".equals(mail)){
			image.setBackgroundResource(R.drawable.yahoo_mail);
		}
		else if("gmail".equals(mail)){
			image.setBackgroundResource(R.drawable.gmail);
		}
		else if("126".equals(mail)){
			image.setBackgroundResource(R.drawable.mail_126);
		}
		else if("263".equals(mail)){
			image.setBackgroundResource(R.drawable.mail_263);
		}
		else if("163".equals(mail)){
			image.setBackgroundResource(R.drawable.mail_163);
		}
		else if("foxmail".equals(mail)){
			image.setBackgroundResource(R.drawable.foxmail);
		}
	}
	private String getMailImage(JSONObject ob){
		String image ="";
		try {
			image = ob.getString("email");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int start = image.indexOf("@");
		//域名中第一个点，@之前的点不算
		int end = image.indexOf(".", start + 1);
		// With no @, or no dot after it, the whole address is returned and matches no icon label;
		// a missing key yields "".
		if(-1 != start&&-1!=end){
			image = (String) image.subSequence(start+1, end);
		}
		return image;
		
	}


}
