/*
 * Shows the selectable themes, each row with a preview from a fixed drawable array, the entry's
 * "themeName" and a checkbox marking the entry whose "usedTheme" is true. Tapping the preview, or
 * checking the box, calls switchTheme with the row position kept in that view's tag. switchTheme
 * leaves only that entry marked as used, stores its index as AppConfigure's theme type, paints the
 * SwitchThemeActivity root with the entry's "theme" color, saves the array and redraws. The
 * context must therefore be a SwitchThemeActivity.
 */
package com.garvalor.uap.bq.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.activity.SwitchThemeActivity;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchThemeListAdapter extends BaseAdapter {
	private Context context;
	private JSONArray data;
	/**
	 * Previews are picked by row position, so the JSON array may hold at most two entries; a third
	 * row would index 2 here and throw outside getView's JSON catch.
	 */
	private int [] themes = {R.drawable.bluetheme,
			                R.drawable.redthemem};
	public SwitchThemeListAdapter(Context context,JSONArray data){
	   this.context = context;
	   this.data = data;
	}
	@Override
	public int getCount() {
		return data.length();
	}
	
	public JSONArray getItems(){
		return this.data;
	}

	@Override
	public Object getItem(int position) {
		JSONObject item =  null;
		try {
			item = (JSONObject)data.get(position);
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
	public View getView(final int position, View contextView, ViewGroup parent) {
		CacheView itemTheme;
		if(contextView == null){
			contextView = LayoutInflater.from(context).inflate(R.layout.switch_theme_list, null);
			itemTheme = new CacheView();
			itemTheme.themeImage = (ImageButton)contextView.findViewById(R.id.themeimagebtn);
			// Both listeners are set only when the row is created; they act on the position that
			// the row shows now, which each bind keeps in their views' tags.
			itemTheme.themeImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switchTheme((Integer) v.getTag());
				}
			});
			itemTheme.themeName = (TextView)contextView.findViewById(R.id.themenametext);
			itemTheme.themeCBox = (CheckBox)contextView.findViewById(R.id.themecheckbox);
			itemTheme.themeCBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(((CheckBox)v).isChecked()){
						  switchTheme((Integer) v.getTag());
					}
				}
			});
			contextView.setTag(itemTheme);
		}else{
			itemTheme = (CacheView)contextView.getTag();
		}
		JSONObject itemObj = (JSONObject)getItem(position);
		try {
			itemTheme.themeImage.setBackgroundResource(themes[position]);
			itemTheme.themeImage.setTag(position);
			itemTheme.themeCBox.setTag(position);
			itemTheme.themeName.setText(itemObj.getString("themeName"));
			// The used theme's box is locked, so it cannot be unchecked from the list.
			if(itemObj.getBoolean("usedTheme")){
				itemTheme.themeCBox.setClickable(false);
			}else{
				itemTheme.themeCBox.setClickable(true);
			}
			// Theme type 0 picks the default checkbox selector and any other value the red one,
			// using the index that switchTheme stores.
			if(AppConfigure.getDefaultThemeType() == 0){
				itemTheme.themeCBox.setBackgroundResource(R.drawable.checkbox_selector);
			}else{
				itemTheme.themeCBox.setBackgroundResource(R.drawable.checkbox_selector_red);
			}
			itemTheme.themeCBox.setChecked(itemObj.getBoolean("usedTheme"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return contextView;
	}
	
   /**
    * Index i doubles as the theme type, so the array's order must match the themes array and the
    * selector choice in getView; an unparsable "theme" color throws IllegalArgumentException,
    * which the JSONException catch does not handle.
    */
   private void switchTheme(int position){
	   for(int i = 0; i < data.length();i++){
		   if(i != position){
			   try {
				data.getJSONObject(i).put("usedTheme", false);
			   } catch (JSONException e) {
				e.printStackTrace();
			   }
		   }else{
			   JSONObject item;
			try {
				item = data.getJSONObject(i);
				item.put("usedTheme", true);
			    AppConfigure.setDefaultThemeType(i);
			    ((SwitchThemeActivity)context).switchThemeRoot.setBackgroundColor(Color.parseColor(item.getString("theme")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		   }
	   }
	   // The whole array with its updated flags is stored in AppConfigure and saved before the
	   // redraw.
	   AppConfigure.setThemeArray(data);
	   AppConfigure.save(context);
	   notifyDataSetChanged();
   }
	  /**
	     * 缓存View数据，保证滑动流畅
	     *
	     */
	    class CacheView{
	    	ImageButton themeImage;
	    	TextView themeName;
	    	CheckBox themeCBox;
	    }

}
