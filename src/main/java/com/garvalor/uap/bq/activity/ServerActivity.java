/*
 * Lists the saved servers from AppConfigure in a BQListView and lets the user pick, add, delete or
 * edit one. Tapping a row marks that entry as the reserved one, copies its login name, password,
 * URL and type into AppConfigure, and saves. Adding goes through an AddServerPopupWindow whose
 * cancel and add buttons share the onclick listener. The window is dimmed to 0.4 alpha while the
 * popup is open and must be set back to 1.0 on every dismiss. Deleting updates both the adapter
 * and the stored list at the same index, and editing hands the entry to ModifyServerActivity,
 * after which onRestConfigure reloads the list.
 */
package com.garvalor.uap.bq.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.control.AddServerPopupWindow;
import com.garvalor.uap.bq.control.BQListView;
import com.garvalor.uap.bq.control.BQListViewAdapter;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.customconfig.CustomConfig;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerActivity extends BaseActivity {
	private RelativeLayout serverNavigation = null;
	private LinearLayout addServerLy = null;
	private ImageButton back_image;
	private TextView add_btn,back_btn;
	private BQListView list;
	private BQListViewAdapter adapter;
	/**
	 * Index of the row whose context menu was last used; it is set in onContextItemSelected.
	 */
	private int selectposition = 0;
	/**
	 * Context menu item ids that onContextItemSelected compares against item.getItemId().
	 */
	private static final int DELETE = 0;
	private static final int MODIFY = 1;
	private AddServerPopupWindow addServerPop = null;
	/**
	 * Built with this activity when the instance is constructed, and handed to the list adapter in
	 * initView.
	 */
	private CustomConfig cfg =new CustomConfig(this);
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		setContentView(R.layout.server_activity);
		initView();
		// setActivityTheme uses the views that initView looks up, so it has to run after initView.
		setActivityTheme();
	}

	
	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
	}
	
	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
		// 修改 changed the saved list while the edit screen was on top
		listBind();
	}
	

	@Override
	public void dataBind() {
		super.dataBind();
		listBind();
	}
	
	
	@Override
	public void setActivityTheme() {
		super.setActivityTheme();
		String theme = AppThemeUtil.getAppTheme();
		// The theme is a color string that Color.parseColor turns into the navigation bar
		// background.
		serverNavigation.setBackgroundColor(Color.parseColor(theme));
		if (AppConfigure.getDefaultThemeType() == 1) {
			addServerLy.setBackgroundResource(R.drawable.addserver_redlayout_border);
		} else {
			addServerLy.setBackgroundResource(R.drawable.addserverlayoutborder);
		}
		
	}
	/**
	 * Reloads the server array from AppConfigure and invalidates the views of the adapter that is
	 * attached now. It then sets the same adapter again, so every row is rebuilt from the new
	 * items.
	 */
	private void listBind(){
		JSONArray items = AppConfigure.getServers();
		adapter.setItems(items);
		((BQListViewAdapter)list.getAdapter()).notifyDataSetInvalidated();
		list.setAdapter(adapter);
	}
	
	// Reads the status bar height from the internal dimen resource, falling back to the visible display frame.
	private int getStatusBarHeight() { 
		int statusBarHeight = 0;
	       try {
		   Class<?> c = Class.forName("com.android.internal.R$dimen"); 
		   Object o = c.newInstance(); 
		   Field field = c.getField("status_bar_height"); 
		   int x = (Integer) field.get(o); 
		   statusBarHeight = getResources().getDimensionPixelSize(x); 
	    } catch (Exception e) { 
		     e.printStackTrace(); 
		     Rect frame = new Rect(); 
		     getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
		     statusBarHeight = frame.top; 
	    } 
	  
	       return statusBarHeight; 
		 } 
	
	private void initView(){
		serverNavigation = (RelativeLayout)findViewById(R.id.servernagizition);
		add_btn = (TextView)findViewById(R.id.add_server_btn);
		addServerLy = (LinearLayout)findViewById(R.id.addserverly);
		add_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				addServerPop = new AddServerPopupWindow(ServerActivity.this, onclick);
				// Places the popup below the status bar and the navigation bar with a 10 pixel
				// gap. For example, a 24 pixel status bar and a 48 pixel bar give 24 + 48 + 10 =
				// 82 pixels from the top.
				addServerPop.showAtLocation(arg0,Gravity.TOP, 0, getStatusBarHeight()+ serverNavigation.getHeight() + 10);
				addServerPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				addServerPop.mMenuView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
						// Back while the popup has focus restores full window alpha before
						// dismissing. Returning false lets the key event go on to other handlers.
						if(arg2.getAction() == KeyEvent.ACTION_DOWN && arg1 == KeyEvent.KEYCODE_BACK){
							changedWindowAtt(1.0f);
							addServerPop.dismiss();
						}
						return false;
					}
				});
           // Dims the activity behind the popup. Each path that dismisses the popup sets alpha
           // back to 1.0.
           changedWindowAtt(0.4f);
			}
		});
		
		back_image = (ImageButton)findViewById(R.id.back_iamge);
		back_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ServerActivity.this.finish();
			}
		});
		
		back_btn = (TextView)findViewById(R.id.server_back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ServerActivity.this.finish();
			}
		});
		
		list = (BQListView)findViewById(R.id.server_list);
		list.setDivider(new ColorDrawable(Color.parseColor("#e4e4e4")));
		list.setDividerHeight(12);
		registerForContextMenu(list);
		adapter = new BQListViewAdapter(this,AppConfigure.getServers(),cfg);
		list.setClickable(true);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Entries are updated in place: the tapped position gets the reserve flag true and
				// every other one false. For example, tapping row 1 of three leaves rows 0 and 2
				// false. A JSONException on one entry is logged and the loop goes on.
				JSONArray serverList = AppConfigure.getServers();
				for (int i = 0; i < serverList.length(); i++) {
					if (i != position) {
						try {
							JSONObject item = serverList.getJSONObject(i);
							item.put(AppConfigure.APP_CONTEXT_SERVICE_LIST_RESERVE, false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							JSONObject item = serverList.getJSONObject(i);
							item.put(AppConfigure.APP_CONTEXT_SERVICE_LIST_RESERVE, true);
							// The chosen server's login name, password, URL and type become the
							// AppConfigure defaults.
							AppConfigure.setUserName(item.getString("loginName"));
							AppConfigure.setPassWord(item.getString("loginPass"));
							AppConfigure.setDefaultUrl(item.getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_URL));
							AppConfigure.setDefaultUrlType(item.getInt(AppConfigure.APP_CONTEXT_SERVICE_LIST_TYPE));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// The changed array is written back and saved before the rows are redrawn with the
				// new reserve flags.
				AppConfigure.setServices(serverList);
				AppConfigure.save(ServerActivity.this);
			    adapter.notifyDataSetChanged();
			}
		});
		
	}
	
	
	public boolean saveConfig() {
		boolean saved = false;
		if (TextUtils.isEmpty(addServerPop.serverName.getText().toString())
				&& TextUtils.isEmpty(addServerPop.serverAddress.getText().toString())) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("服务器地址和名称不能为空")
					.setPositiveButton("确定", null).show();
		} else {
			if (TextUtils.isEmpty(addServerPop.serverName.getText().toString())) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("服务器名称不能为空")
						.setPositiveButton("确定", null).show();
			} else if (TextUtils.isEmpty(addServerPop.serverAddress.getText().toString())) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("服务器地址不能为空")
						.setPositiveButton("确定", null).show();
			} else {
				int type = 0;
				if (addServerPop.serverAddress.getText().toString().endsWith("html")) {
					type = 1;
				}
				if (!addServerPop.serverAddress.getText().toString().startsWith("http://")
						&& !addServerPop.serverAddress.getText().toString().startsWith("https://")) {
					AppConfigure.addServer("http://"+addServerPop.serverAddress.getText().toString(), 
							addServerPop.serverName.getText().toString(),type);
				} else {
					AppConfigure.addServer(addServerPop.serverAddress.getText().toString(),
							addServerPop.serverName.getText().toString(),type);
				}
				AppConfigure.save(this);
				saved  = true;
			}
		}
		return saved;
	}
	/**
	 * The list is reloaded and the popup closed with alpha restored only after a successful save.
	 * On failure the popup stays open so the input can be corrected.
	 */
	private void  addServer(){
		 if (saveConfig()) {
			 listBind();
			  changedWindowAtt(1.0f);
				addServerPop.dismiss();
		}
	}

	
	/**
	 * Shared by the popup's cancel and add buttons, which is why it is passed to
	 * AddServerPopupWindow.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.canceladdserver:
				changedWindowAtt(1.0f);
				addServerPop.dismiss();
				break;

			case R.id.addserverbtn:
				addServer();
				break;
			}
		}
	};
	 
	/**
	 * Sets the alpha of the whole activity window, from 0.0 transparent to 1.0 opaque.
	 */
	private void changedWindowAtt(float att){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = att;
		this.getWindow().setAttributes(lp);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		JSONArray items = AppConfigure.getServers();
		// The position comes from the context menu info of the row the menu was opened on.
		selectposition = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		switch (item.getItemId()) {
			case DELETE:
				// The adapter gets a copy without the row, and the stored list drops the same
				// index, so the two stay aligned.
				adapter.setItems(deletedItem(items,selectposition));
				AppConfigure.deleteServer(selectposition);
				AppConfigure.save(this);
				adapter.notifyDataSetChanged();
				list.setAdapter(adapter);
				Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();
				break;
			case MODIFY:
					try {
						// The edit screen gets the URL, name and index. Its changes are picked up
						// when onRestConfigure rebinds the list.
						JSONObject modifySer = items.getJSONObject(selectposition);
						String serverAddress = modifySer.getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_URL);
						String serverName = modifySer.getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_NAME);
						Intent intent = new Intent();
						intent.putExtra(AppConfigure.APP_CONTEXT_SERVICE_LIST_URL, serverAddress);
						intent.putExtra(AppConfigure.APP_CONTEXT_SERVICE_LIST_NAME, serverName);
						intent.putExtra("selectedID", selectposition);
						intent.setClass(this, ModifyServerActivity.class);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
			default:
				break;
		}
		// Returning false lets normal menu processing go on after this handler.
		return false;
	}

	/**
	 * Returns a copy of the array with the entry at position left out. An index out of range gives
	 * a full copy.
	 */
	private JSONArray deletedItem(JSONArray items, int position) {
			JSONArray deletedArray = new JSONArray();
			for (int i = 0; i < items.length(); i++) {
				if (i != position) {
					try {
						JSONObject obj = items.getJSONObject(i);
						deletedArray.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
			}
		return deletedArray;
	}
}
