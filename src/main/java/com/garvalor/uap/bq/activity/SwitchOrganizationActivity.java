/*
 * Shows the organizations a user can switch to and returns the choice to the caller. The user info
 * arrives as a JSON string extra, its uid is sent to the server through ServerRequestUtil, and the
 * reply comes back in onHttpReceive. listDataBind puts the user's own entry first and then each
 * organization from the reply, keeping a logo bitmap for each entry in organizationImage, and then
 * builds a new adapter on the UI thread. Tapping row 0 switches to the personal tenant, and any
 * other row switches to that organization's tenantRegInfo uid. Leaving through either back control
 * sends the Organization field back as JSON under the "context" extra.
 */
package com.garvalor.uap.bq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.ImageResizeUtil;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.control.OrganizationListView;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.model.OrganizationListAdapter;
import com.garvalor.uap.bq.server.HttpHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchOrganizationActivity extends BaseActivity implements HttpHelper.IHttpResponse {
	private OrganizationListView list = null;
	private OrganizationListAdapter adapter = null;
	private LinearLayout switchOrganizationRoot = null;
	private JSONObject jsonUserInfo = null;
	private ImageButton BackImageBtn = null;
	private TextView back_btn = null;
	/**
	 * Public so other classes can set it; close sends it only when it is not null.
	 */
	public String Organization = null;
	private RelativeLayout switchOrganizationNavigation = null;

	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		setActivityTheme();
	}

	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		String userInfoString = getIntent().getStringExtra("userInfo");
		// The extra is parsed only when it looks like a JSON object; otherwise jsonUserInfo stays
		// null.
		if (userInfoString != null && userInfoString.startsWith("{") && userInfoString.endsWith("}")) {
			try {
				jsonUserInfo = new JSONObject(userInfoString);
				// The tenant uid is taken from the user info only when AppConfigure is not in
				// switch mode.
				if (!AppConfigure.isSwitch()) {
					AppConfigure.setTenantUid(jsonUserInfo.getString("tenantUid"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The request reads uid from jsonUserInfo, so it has to come after the parsing above. The
		// views are set up after the request is sent.
		onLoadOrganizationInfo();
		setContentView(R.layout.switch_organtion_activity);
		initView();
		// On API levels above 9, StrictMode can flag network access on the main thread. permitAll
		// lifts that for this thread, where logos may be downloaded.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

	}

	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
		// Reattaches the current adapter with the organizationList built so far.
		adapter.setItems(organizationList);
		((OrganizationListAdapter) list.getAdapter()).notifyDataSetChanged();
		list.setAdapter(adapter);
	}

	@Override
	public void dataBind() {
		super.dataBind();
	}

	@Override
	public void setActivityTheme() {
		super.setActivityTheme();
		switchOrganizationNavigation.setBackgroundColor(Color.parseColor(AppThemeUtil.getAppTheme()));
	}

	private void initView() {
		switchOrganizationNavigation = (RelativeLayout)findViewById(R.id.switchorganization_root);
		BackImageBtn = (ImageButton) findViewById(R.id.switchorganization_back_iamge);
		BackImageBtn.setOnClickListener(onclick);
		back_btn = (TextView) findViewById(R.id.switchorganization_back_btn);
		back_btn.setOnClickListener(onclick);
		switchOrganizationRoot = (LinearLayout) findViewById(R.id.switchorgation);
		// The list view is created in code and added to the layout container at the end of
		// initView.
		list = new OrganizationListView(
				this);
		list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String userId = null;
				// Entry 0 is the user's own info, so its uid identifies the user for every switch.
				if (organizationList.length() > 0) {
					try {
						userId = ((JSONObject) organizationList.get(0)).getString("uid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				try {
					// Row 0 is the personal entry; other rows carry the tenant uid inside
					// tenantRegInfo.
					if (arg2 == 0) {
						adapter.switchOrganization(userId,OrganizationListAdapter.PERSONTENANTUID);
					} else {
						JSONObject tenantRegInfo = ((JSONObject) organizationList.get(arg2)).getJSONObject("tenantRegInfo");
						adapter.switchOrganization(userId,tenantRegInfo.getString("uid"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		});
		switchOrganizationRoot.addView(list);
	}

	private void onLoadOrganizationInfo() {
		try {
			String uid = jsonUserInfo.getString("uid");
			ServerRequestUtil.loadOrgListServer(AppConfigure.getDefaultUrl(),
					"json", uid, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	

	private void close(){
		Intent intent = new Intent();
		JSONObject  obj = new JSONObject();
		try {
			if (Organization != null) {
				obj.put("Organization", Organization);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty JSON object is sent when no organization was set.
		intent.putExtra(("context"), obj.toString());
		setResult(CALLBACK_RESULT_CODE, intent);
		finish();
	}
	
	View.OnClickListener onclick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.switchorganization_back_iamge:
				close();
				break;
			case R.id.switchorganization_back_btn:
				close();
				break;
			}
		}
	};
	
	@Override
	public void onHttpReceive(int statusCode, final String data, String cookies) {
		// Only a JSON array reply is used. Any other reply, including null, leaves the list empty.
		// The logos are downloaded here, off the UI thread.
		if (data != null && data.startsWith("[") && data.endsWith("]")) {
			listDataBind(data);
		}
	}

	/**
	 * Scratch fields reused for each logo while the lists are built.
	 */
	String logoUrl;
	Bitmap backBit;
	/**
	 * Neither list is cleared in this class, so entries build up across calls.
	 */
	JSONArray organizationList = new JSONArray();
	public List<Bitmap> organizationImage = new ArrayList<Bitmap>();

	// Builds the organization list and logos from a JSONArray passed as the message object.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Starts with the user default logo. For each entry it downloads a logo when logoUrl
			// is not the text "null", and otherwise uses the organization default. A new adapter
			// is built and set after every entry, so the list refreshes item by item. A failed
			// download adds no bitmap for that entry.
			JSONArray otherOrganizationList = (JSONArray) msg.obj;
			organizationImage.add(BitmapFactory.decodeResource(getResources(), R.drawable.userdefaultlogo));
			for (int i = 0; i < otherOrganizationList.length(); i++) {
				try {
					JSONObject item = (JSONObject) otherOrganizationList.get(i);
					logoUrl = item.getJSONObject("tenantRegInfo").getString("logoUrl");
					if (!"null".equals(logoUrl)) {
						try {
							backBit = BitmapFactory.decodeStream(new URL(logoUrl).openStream());
							organizationImage.add(backBit);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						organizationImage.add(BitmapFactory.decodeResource(getResources(), R.drawable.orgdefaultlogo));
					}
					organizationList.put(item);
					adapter = new OrganizationListAdapter(SwitchOrganizationActivity.this,organizationList);
					list.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private void listDataBind(String data) {
		// The user's entry goes in before the reply is parsed, so it is kept even if parsing
		// fails, though then no adapter is built.
		if (data.startsWith("[") && data.endsWith("]")) {
			try {
				// Index i in organizationList matches index i in organizationImage. Each item adds
				// exactly one bitmap.
				organizationList.put(jsonUserInfo);
				organizationImage.add(BitmapFactory.decodeResource(getResources(), R.drawable.userdefaultlogo));
				JSONArray otherOrganizationList = new JSONArray(data);
				for (int i = 0; i < otherOrganizationList.length(); i++) {
					try {
						JSONObject item = (JSONObject) otherOrganizationList.get(i);
						logoUrl = item.getJSONObject("tenantRegInfo").getString("logoUrl");
						// The server sends the text "null" when there is no logo. That case, a bad
						// URL and a failed download each fall back to the organization default
						// logo, so each entry still gets exactly one bitmap.
						if (!"null".equals(logoUrl)) {
							try {
								backBit = BitmapFactory.decodeStream(new URL(logoUrl).openStream());
								// Downloaded logos are scaled to 150 by 150 pixels before they are
								// stored.
								backBit = ImageResizeUtil.resizeImage(backBit, 150, 150);
								organizationImage.add(backBit);
							} catch (MalformedURLException e) {
								organizationImage.add(BitmapFactory.decodeResource(getResources(), R.drawable.orgdefaultlogo));
								e.printStackTrace();
							} catch (IOException e) {
								organizationImage.add(BitmapFactory.decodeResource(getResources(), R.drawable.orgdefaultlogo));
								e.printStackTrace();
							}
						} else {
							organizationImage.add(BitmapFactory.decodeResource(getResources(), R.drawable.orgdefaultlogo));
						}
						// The item is added only after its bitmap. A JSONException while reading
						// the item happens before either add, so neither list grows.
						organizationList.put(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The adapter is rebuilt once with the complete list and logos, replacing any
				// earlier adapter, on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter = new OrganizationListAdapter(SwitchOrganizationActivity.this,organizationList);
					    adapter.setLogoImageList(organizationImage);
					    list.setAdapter(adapter);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
