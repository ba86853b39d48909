/*
 * Side panel that lists the saved servers and holds a collapsible form for adding one. Tapping a
 * row makes that server the selected one: the reserve flag is rewritten on each entry of
 * AppConfigure's server list, the host PaidLoginActivity's login fields are filled from the entry,
 * and its URL and type become the defaults before everything is saved. The add form validates name
 * and address, stores a new entry through AppConfigure, rebinds the list and collapses itself. The
 * host activity must be a PaidLoginActivity, because the click handler casts to it.
 */
package com.garvalor.uap.bq.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.activity.PaidLoginActivity;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.model.PaidServerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class LeftFragment extends Fragment {

	private ImageView openaddServerBtn = null;

	private ListView listview = null;

	private Button addServerBtn = null;

	public PaidServerAdapter adapter = null;

	// 添加服务器
	private LinearLayout addServerLayout = null;

	private EditText serverAddress = null;

	private EditText serverName = null;

	View view;

	/**
	 * Tracks whether the add-server form is shown; it starts false to match the GONE set in
	 * initView.
	 */
	private boolean isOpen = false;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.paid_left, null);
        initView();
		return view;
    }
	
	private void initView(){
		this.addServerLayout = (LinearLayout)view.findViewById(R.id.add_server_popup);
		this.addServerLayout.setVisibility(View.GONE);
		
		this.openaddServerBtn = (ImageView)view.findViewById(R.id.head_view);
		this.openaddServerBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LeftFragment.this.onClick();
			}});
        this.listview = (ListView)view.findViewById(R.id.serverlist);
		
		adapter = new PaidServerAdapter(getActivity(),AppConfigure.getServers());
		this.listview.setAdapter(adapter);
		this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject server = null;
				SlideView slideView = null;
				try {
					 server = adapter.getItems().getJSONObject(position);
					 slideView = (SlideView)server.get("view");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only a plain tap selects a server: a tap that ended a swipe is ignored, and
				// nothing is selected if close() returns false or if this row or the activity's
				// last opened row still has a scroll offset.
				if(!(slideView.ismIsMoveClick())){
					if(!slideView.close()){
						return;
					}
					if(((PaidLoginActivity)getActivity()).mLastSlideViewWithStatusOn != null && ((PaidLoginActivity)getActivity()).mLastSlideViewWithStatusOn.getScrollX() !=0 ){
						 return;
					}
					if(slideView.getScrollX() !=0){
						 return;
					}
					
					// The flag is rewritten on every entry so that only the tapped position ends
					// up marked reserved; the list is then written back and saved before the
					// adapter redraws.
					JSONArray list = AppConfigure.getServers();
						for(int i=0;i<list.length();i++){
							if(i!=position){
								try {
									JSONObject service = list.getJSONObject(i);
									service.put(AppConfigure.APP_CONTEXT_SERVICE_LIST_RESERVE, false);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								try {
									JSONObject service = list.getJSONObject(i);
									service.put(AppConfigure.APP_CONTEXT_SERVICE_LIST_RESERVE, true);
									((PaidLoginActivity)getActivity()).centerFragment.userText.setText(service.getString("loginName"));
									((PaidLoginActivity)getActivity()).centerFragment.passText.setText(service.getString("loginPass"));
									// The selected server's URL and type become the app defaults,
									// in addition to filling the login form.
									AppConfigure.setDefaultUrl(service.getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_URL));
									AppConfigure.setDefaultUrlType(service.getInt(AppConfigure.APP_CONTEXT_SERVICE_LIST_TYPE));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						AppConfigure.setServices(list);
						AppConfigure.save(getActivity());
						adapter.notifyDataSetChanged();
					}
			}
		});
		this.addServerBtn = (Button) view.findViewById(R.id.addserverbtn);
		this.addServerBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				addServer();
			}});
		serverName = (EditText) view.findViewById(R.id.server_name);
		serverAddress = (EditText) view.findViewById(R.id.server_address);
	}
	
	/**
	 * 添加服务器，增加配置
	 */
	private void addServer() {
		// The list is rebuilt and the form closed only when saveConfig actually stored a server.
		if (this.saveConfig()) {
			this.listBind();
			// The form is open here, so onClick closes it and resets isOpen and the icon.
			this.onClick();
		}
	}
	 
	/**
	 * Reloads the server list from AppConfigure so a newly added entry appears, then sets the
	 * adapter again so the list redraws from scratch.
	 */
	private void listBind() {
		JSONArray items = AppConfigure.getServers();
		this.adapter.setItems(items);
		this.adapter.notifyDataSetInvalidated();
		this.listview.setAdapter(adapter);
	}
	/**
	 * 保存服务器配置
	 */
	public boolean saveConfig() {
		boolean saved = false;
		// Checks run in order (both fields empty, then the name, then the address), each showing
		// its own alert and leaving saved false.
		if (TextUtils.isEmpty(serverName.getText().toString())
				&& TextUtils.isEmpty(serverAddress.getText().toString())) {
			new AlertDialog.Builder(getActivity()).setTitle("提示")
					.setMessage("服务器地址和名称不能为空")
					.setPositiveButton("确定", null).show();
		} else if (TextUtils.isEmpty(serverName.getText().toString())) {
			new AlertDialog.Builder(getActivity()).setTitle("提示")
					.setMessage("服务器名称不能为空")
					.setPositiveButton("确定", null).show();
		} else if (TextUtils.isEmpty(serverAddress.getText().toString())) {
			new AlertDialog.Builder(getActivity()).setTitle("提示")
					.setMessage("服务器地址不能为空")
					.setPositiveButton("确定", null).show();
		} else {
			int type = 0;
			if(serverAddress.getText().toString().endsWith("html")){
				type = 1;
			}
			if(!serverAddress.getText().toString().startsWith("http://")
					&& !serverAddress.getText().toString().startsWith("https://")){
				AppConfigure.addServer("http://"+serverAddress.getText().toString(), serverName.getText().toString(),type);
			}else{
				AppConfigure.addServer(serverAddress.getText().toString(), serverName.getText().toString(),type);
			}
			AppConfigure.save(getActivity());
			saved = true;
		}
		return saved;
	}
	
	 /**
     * 展开／收起 添加服务器背景
     */
    public void onClick() {
        // Toggles the form and swaps the header icon to match the new state.
        if (!isOpen) {
            this.addServerLayout.setVisibility(View.VISIBLE);
            openaddServerBtn.setBackgroundResource(R.drawable.ic_1);
            isOpen = true;
        } else {
            this.addServerLayout.setVisibility(View.GONE);
            openaddServerBtn.setBackgroundResource(R.drawable.addserver);
            isOpen = false;
        }

    }

}
