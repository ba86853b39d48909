/*
 * Search screen whose list is backed by the search history held in AppConfigure. The back button
 * closes the screen and the cancel button empties the input. The clear button wipes the history
 * both in the list and in AppConfigure, then saves it.
 */
package com.garvalor.uap.bq.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.model.SearchListViewAdapter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
	
	/**
	 * Search screen listing the stored search history (AppConfigure's search list); 清除搜索记录
	 * clears it.
	 */
	private Button backImageBtn = null;
	private EditText searchInput = null;
	private Button btn_cancle = null;
	private ListView listView = null;
	private List<String> data = new ArrayList<String>();
	private Button clearBtn = null;
	private final String[] mStrings =new String[] {
		"aaaaa", "bbbbbb", "cccccc", "cbbb","清空历史记录"
	};
	private SearchListViewAdapter adapter = null;
	
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		
	}

	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		setContentView(R.layout.search_activity);
		// The views are looked up and wired only after setContentView, so this order must stay.
		initView();
	}

	@Override
	public void onRestConfigure() {
		super.onRestConfigure();

	}

	@Override
	public void dataBind() {
		super.dataBind();
	}

	private void initView(){
		backImageBtn = (Button)findViewById(R.id.search_iamge);
		backImageBtn.setOnClickListener(onclick);
		clearBtn = (Button)findViewById(R.id.clearhistry);
		clearBtn.setOnClickListener(onclick);
		searchInput = (EditText)findViewById(R.id.et_input);		
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				TextUtils.isEmpty(searchInput.getText().toString());
			}			
			@Override
			public  void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}	
			@Override
			public  void afterTextChanged(Editable s) {
			}
		});
		btn_cancle = (Button)findViewById(R.id.btn_cancel);
		btn_cancle.setOnClickListener(onclick);	
		listView = (ListView)findViewById(R.id.searchListview);		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				adapter.getItem(arg2);
			}
		});
		for (int i = 0; i < mStrings.length; i++) {
			data.add(mStrings[i]);
		}
		// The adapter reads its items from AppConfigure.getSearchHistory(), so the list shows
		// whatever history AppConfigure holds when the screen opens.
		adapter = new SearchListViewAdapter(this, AppConfigure.getSearchHistory());
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
		
	}

	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_iamge:{
				finish();
				break;
			}
			case R.id.btn_cancel:{
				// This clears only the typed text and leaves the history untouched.
				searchInput.setText("");				
				break;
			}
			case R.id.clearhistry:{
				// The empty array is given to the adapter first and then read back from it, so
				// AppConfigure stores the same emptied items the list shows. save is then called
				// with this activity, and notifyDataSetChanged redraws the now empty list.
				adapter.setItems(new JSONArray());
				AppConfigure.setSearchHistory(adapter.getItems());
				AppConfigure.save(SearchActivity.this);
				adapter.notifyDataSetChanged();
				break;
			}
			
			}

		}
	};

}
