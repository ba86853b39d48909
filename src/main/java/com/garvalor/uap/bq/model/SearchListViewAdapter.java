/*
 * Lists saved search terms, each row showing an entry's "search-name" with a delete button.
 * Deleting rebuilds the array without that entry, makes it both the adapter's data and
 * AppConfigure's search history, saves it and redraws.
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
import com.garvalor.uap.bq.customconfig.AppConfigure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListViewAdapter extends BaseAdapter{
     private JSONArray data;
     private Context context;
     public SearchListViewAdapter(Context context,JSONArray data){
    	 this.data = data;
    	 this.context = context;
     }
     
	@Override
	public int getCount() {
		return data.length();
	}
	
	public void setItems(JSONArray data){
		this.data = data;
	}
	
	public JSONArray getItems(){
		return this.data;
	}
	
	@Override
	public Object getItem(int position) {
		JSONObject item = null;
        try {
			// The cast requires every entry to be a JSON object; a missing index returns null.
			item = (JSONObject) data.get(position);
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
		// A new holder is made on each call but kept only for freshly inflated rows.
		ViewCache viewCache = new ViewCache();
		if(contextView == null){
			contextView = LayoutInflater.from(context).inflate(R.layout.search_list, null);
			viewCache.titleView = (TextView)contextView.findViewById(R.id.searchtext);
			viewCache.deleteSearch = (ImageButton)contextView.findViewById(R.id.deletesearch);
			contextView.setTag(viewCache);
		}else{
			viewCache = (ViewCache)contextView.getTag();
		}
		//复用的行也要按当前位置删除
		viewCache.deleteSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deletedItem(data,position);
				notifyDataSetChanged();
			}
		});
		try {
			JSONObject item = (JSONObject)data.get(position);
			// A row whose entry lacks "search-name" keeps the text left from its previous use.
			viewCache.titleView.setText(item.getString("search-name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contextView;
	}
	
	 /**
     * 删除数据
     * @param position
     * @return 删除后的数据
     */
    private JSONArray deletedItem(JSONArray Items,int position){
    	// Copies every entry except position in order, then swaps the copy in as data; for
    	// example, deleting 0 from [a, b, c] leaves [b, c], and that same array is what gets
    	// persisted.
    	JSONArray deletedArray = new JSONArray();
		for(int i = 0; i < Items.length(); i++){
			if(i != position){
				try {
					JSONObject obj =  Items.getJSONObject(i);
					deletedArray.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		this.data = deletedArray;
		AppConfigure.setSearchHistory(this.data);
		AppConfigure.save(this.context);
		return this.data;
    }
	
	/**
     * 缓存View数据，保证滑动流畅
     *
     */
    public class ViewCache{
    	 TextView titleView;
    	 ImageButton deleteSearch;
    }

}
