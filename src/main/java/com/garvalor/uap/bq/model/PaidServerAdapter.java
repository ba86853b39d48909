/*
 * Shows the saved server entries on the paid login screen, one swipeable SlideView row per JSON
 * object, and lets the user pick, edit or delete one. Checking a row marks it as the reserved
 * entry, copies its login name, password, URL and type into the PaidLoginActivity form and
 * AppConfigure, and saves the whole array. Deleting asks for confirmation, then removes the entry
 * from this adapter's array and from AppConfigure by the same index, so both lists must keep the
 * same order. Modifying hands the entry to ModifyServerActivity, and the context must be a
 * PaidLoginActivity because rows use it as slide listener and form owner.
 */
package com.garvalor.uap.bq.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.activity.ModifyServerActivity;
import com.garvalor.uap.bq.activity.PaidLoginActivity;
import com.garvalor.uap.bq.control.SlideView;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaidServerAdapter extends BaseAdapter{
	
	  private Context context;
	  /**
	   * Shared across calls and overwritten on every bind; it only points at the holder of the row
	   * being bound.
	   */
	  ViewHolder viewHolder;
      private JSONArray data;
	public PaidServerAdapter(Context context,JSONArray data){
	       this.context = context;
	       this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.length();
	}
	
	/**
	 * Returns the live array, so a caller's changes to it show after notifyDataSetChanged.
	 */
	public JSONArray getItems(){
		return data;
	}
	
	public void setItems(JSONArray data){
		this.data = data;
	}
	
	@Override
	public Object getItem(int position) {
		 Object item = null;
	        try {
				item = data.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final  int position, View contextView, ViewGroup parent) {
		// Recycled rows come back as the SlideView wrapper built below, whose tag holds the
		// ViewHolder.
		SlideView slideView = (SlideView)contextView;
		if(slideView == null){
			View itemView = LayoutInflater.from(context).inflate(R.layout.paidserveritem, null);
			slideView = new SlideView(context);
			slideView.setContentView(itemView);
		    viewHolder = new ViewHolder();
			viewHolder.usedCheck = (CheckBox)slideView.findViewById(R.id.usercheck);
			viewHolder.serverName = (TextView)slideView.findViewById(R.id.sername);
			viewHolder.itemLayout = (RelativeLayout)slideView.findViewById(R.id.selected_item);
			viewHolder.serverAddress = (TextView)slideView.findViewById(R.id.seraddress);
			// This listener is set only when the row is created; it acts on the position that the
			// row shows now, which each bind keeps in the checkbox's tag.
			viewHolder.usedCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int checkedPosition = (Integer) v.getTag();
					// Only a check acts: the reserved row's box is made unclickable on bind, so it
					// cannot be unchecked from the list.
					if(((CheckBox)v).isChecked()){
						// Walks every entry so that only the checked one stays reserved; for
						// example, checking row 2 of 3 leaves the flags false, false, true.
						for(int i = 0; i < data.length();i++){
							if(i != checkedPosition){
								try {
									JSONObject item = data.getJSONObject(i);
									item.put(AppConfigure.APP_CONTEXT_SERVICE_LIST_RESERVE, false);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								try {
									JSONObject item = data.getJSONObject(i);
									item.put(AppConfigure.APP_CONTEXT_SERVICE_LIST_RESERVE, true);
									((PaidLoginActivity)context).centerFragment.userText.setText(item.getString("loginName"));
									((PaidLoginActivity)context).centerFragment.passText.setText(item.getString("loginPass"));
									// The chosen entry becomes AppConfigure's default URL and
									// type; a missing key throws, skipping the remaining steps for
									// that entry while the loop goes on.
									AppConfigure.setDefaultUrl(item.getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_URL));
									AppConfigure.setDefaultUrlType(item.getInt(AppConfigure.APP_CONTEXT_SERVICE_LIST_TYPE));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// The full array with its updated reserve flags replaces AppConfigure's
						// service list and is saved before the redraw.
						AppConfigure.setServices(data);
						AppConfigure.save(context);
						notifyDataSetChanged();
					}
					
				}
			});
			viewHolder.deletedBtn = (TextView)slideView.findViewById(R.id.delete);
			viewHolder.modifyBtn = (TextView)slideView.findViewById(R.id.delete1);
			slideView.setOnSlideListener((PaidLoginActivity)context);
			 slideView.setTag(viewHolder);
		}else{
			 viewHolder = (ViewHolder) slideView.getTag();
		}
		try {
			JSONObject item = data.getJSONObject(position);
			slideView.reset();
			// Stores the row view inside the entry under "view"; since rows are recycled, one view
			// can stay stored in entries it no longer shows.
			item.put("view", slideView);
			viewHolder.serverName.setText(item.getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_NAME));
			viewHolder.serverAddress.setText(item.getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_URL));
			// The reserved entry is drawn in the darker gray with an unclickable box, all others
			// in the lighter gray; a missing reserve key throws and leaves the rest of this bind
			// undone.
			if(item.getBoolean(AppConfigure.APP_CONTEXT_SERVICE_LIST_RESERVE)){
				 slideView.setBackgroundColor(Color.parseColor("#464646"));
				 viewHolder.itemLayout.setBackgroundColor(Color.parseColor("#464646"));
				 viewHolder.usedCheck.setClickable(false);
			}else{
				 slideView.setBackgroundColor(Color.parseColor("#757575"));
				 viewHolder.itemLayout.setBackgroundColor(Color.parseColor("#757575"));
				 viewHolder.usedCheck.setClickable(true);
			}
			viewHolder.usedCheck.setChecked(item.getBoolean(AppConfigure.APP_CONTEXT_SERVICE_LIST_RESERVE));
			// Read by the listener built at creation time; it must be refreshed on each bind
			// because a recycled row may now show another position.
			viewHolder.usedCheck.setTag(position);
			// These listeners are replaced on each bind so they capture the row's current
			// position.
			viewHolder.deletedBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deletedServer(position);
				}
			});
			viewHolder.modifyBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					modifyServer(position);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return slideView;
	}
	
	/**
	 * 点击父类选项选删除服务
	 * @param position
	 */
	private void deletedServer(final int position){
		 new AlertDialog.Builder(context).setTitle("\u63d0\u793a").setMessage("\u786e\u5b9a\u5220\u9664\u8be5\u670d\u52a1")
		            .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The adapter's array and AppConfigure's list are both trimmed at the
							// same index and saved, which relies on the two holding entries in the
							// same order.
							data = deletedItem(position);
							AppConfigure.deleteServer(position);
							AppConfigure.save(context);
							notifyDataSetChanged();
						}
					}).setNegativeButton("\u53d6\u6d88", null).show();
	}
	
	/**
	 * 修改服务：打开服务修改页面，带上该条目的地址、名称和下标
	 * @param position
	 */
	private void modifyServer(int position){
		try {
			// A missing URL or name key aborts the launch and only logs the exception.
			JSONObject item = data.getJSONObject(position);
			Intent intent = new Intent(context, ModifyServerActivity.class);
			intent.putExtra(AppConfigure.APP_CONTEXT_SERVICE_LIST_URL, item.getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_URL));
			intent.putExtra(AppConfigure.APP_CONTEXT_SERVICE_LIST_NAME, item.getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_NAME));
			intent.putExtra("selectedID", position);
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 删除数据
     * @param position
     * @return 删除后的数据
     */
    private JSONArray deletedItem(int position){
    	// Copies every entry except position, keeping order, and leaves data untouched; for
    	// example, deleting 1 from [A, B, C] gives [A, C], and a position out of range yields a
    	// full copy.
    	JSONArray deletedArray = new JSONArray();
		for(int i = 0; i < data.length(); i++){
			if(i != position){
				try {
					JSONObject obj =  data.getJSONObject(i);
					deletedArray.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		return deletedArray;
    }
	
    /**
     * 付费登录使用
     *
     */
	class ViewHolder{
		RelativeLayout itemLayout;
		CheckBox usedCheck; 
	    TextView  deletedBtn;
	    TextView  serverName;
	    TextView  serverAddress;
	    TextView modifyBtn;
	}

}
