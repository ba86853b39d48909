/*
 * Fragment that inflates a list layout and fills it through ImageListAdapter with ten copies of
 * one fixed string built locally. initView runs inside onCreateView after rootView is inflated,
 * because it looks the list up in that view.
 */
package com.garvalor.uap.bq.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.model.ImageListAdapter;

import org.json.JSONArray;

public class ImageListFragmentPage extends Fragment{
	private ImageListAdapter adapter = null;
	private ListView listView = null;
	private View rootView = null;
	/**
	 * Empty public constructor, which Android needs in order to recreate the fragment.
	 */
	public ImageListFragmentPage() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the framework attaches the returned view to the container
		// itself.
		rootView = inflater.inflate(R.layout.imagelistfragmentpage, container, false);
		initView();
		return rootView;
	}
	@Override
	public void onStart() {
		super.onStart();
		
	}
	private void initView(){
		listView = (ListView) rootView.findViewById(R.id.imagelistview);
		JSONArray data = new JSONArray();
		for(int i=0;i<10;i++){
			data.put("aabbcc");
		}
		adapter = new ImageListAdapter(getActivity(),data);
		listView.setAdapter(adapter);
	}
}
