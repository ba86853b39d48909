/*
 * Shows the current user's organisation and lets the user leave it or open the organisation switch
 * page. onLoadConfigure inflates the layout, wires the views, parses the "userInfo" extra into
 * jsonUserInfo and requests the organisation by its tenantUid. The reply comes back to
 * onHttpReceive, which fills the views through dataBind(JSONObject) on the UI thread. Leaving goes
 * through a confirmation dialog and then exitOrganization; an array-shaped reply makes
 * onHttpReceive move the user to the personal tenant via switchOrganization. jsonUserInfo is
 * shared by the loading, leaving and switching paths, and DownloadImageTask fetches the logo off
 * the UI thread.
 */
package com.garvalor.uap.bq.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.ActivityUtil;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.ImageResizeUtil;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.model.OrganizationListAdapter;
import com.garvalor.uap.bq.server.HttpHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织信息Activity
 * 
 */
public class OrganizationInfoActivity extends BaseActivity implements HttpHelper.IHttpResponse {

	private Button exitOrganizationBtn = null;
	private ImageButton backImagebtn = null;

	private ImageButton orgLogoBtn = null;//组织信息logo
	private TextView orgNameText = null;//组织信息title组织名称
	private TextView orgShortNameText=null;
	private TextView back_btn=null;
	private TextView orgAddressText=null;//组织信息地址
	
	private JSONObject jsonUserInfo = null;
	private TextView switchOrganizateBtn = null;
	private RelativeLayout organizationRoot = null;
	
	private boolean isRestOrgationInfo = true;
	// 点击事件
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.organization_back_iamge:
				finish();
				break;
			case R.id.organization_back_btn:
				finish();
				break;
			case R.id.switcheorganizate:
				openSwitchPage();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		// setActivityTheme dereferences views that initView assigns in onLoadConfigure, so it only
		// works once those have been looked up.
		setActivityTheme();
	}
	
	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		setContentView(R.layout.organization_info_activity);
		
		
		// Views are looked up after setContentView so that findViewById can resolve them in this
		// layout.
		initView();
		
		String userInfoString = getIntent().getStringExtra("userInfo");
		// Only text framed by braces is parsed; anything else, or a parse failure, leaves
		// jsonUserInfo null.
		if(null != userInfoString && userInfoString.startsWith("{") && userInfoString.endsWith("}")){
			try {
				jsonUserInfo =  new JSONObject(userInfoString);				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The load request is sent only after jsonUserInfo is set, because the request needs its
		// tenantUid.
		loadOrganizationInfo();
		
		
	}
	
	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
	}
	
	@Override
	public void dataBind() {
		super.dataBind();
	}
	
	@Override
	public void setActivityTheme() {
		super.setActivityTheme();
		String theme = AppThemeUtil.getAppTheme();
		// The theme string goes through Color.parseColor, so it must be a colour form that method
		// accepts, such as "#RRGGBB".
		organizationRoot.setBackgroundColor(Color.parseColor(theme));
		switchOrganizateBtn.setBackgroundColor(Color.parseColor(theme));
		
		// Theme type 0 keeps the default button selector; any other type uses the red one.
		if(AppConfigure.getDefaultThemeType() == 0){
			exitOrganizationBtn.setBackgroundResource(R.drawable.login_button_selector);
		}else{
			exitOrganizationBtn.setBackgroundResource(R.drawable.login_button_red_selected);
		}
	}

	private void initView() {
		organizationRoot = (RelativeLayout)findViewById(R.id.organization_root);
		switchOrganizateBtn = (TextView)findViewById(R.id.switcheorganizate);
		switchOrganizateBtn.setOnClickListener(onclick);
		
		orgLogoBtn = (ImageButton) findViewById(R.id.organizationiamge);// 组织信息logo
		orgNameText = (TextView) findViewById(R.id.organizationname);// 组织信息title组织名称	
		orgShortNameText=(TextView)findViewById(R.id.organizationnameshort);
		orgAddressText=(TextView) findViewById(R.id.organizationdescript);//组织信息地址
		
		// 退出当前组织
		exitOrganizationBtn = (Button) findViewById(R.id.exitorganization);
		// The exit request is sent only after the user confirms in the dialog; cancelling just
		// closes it.
		exitOrganizationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 显示是否退出组织
				new AlertDialog.Builder(OrganizationInfoActivity.this).setTitle("提示").setMessage("确定退出组织")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// 退出组织
								exitOrganization();
							}
						}).setNegativeButton("取消", null).create().show();
			}
		});

		// 返回按钮
		backImagebtn = (ImageButton) findViewById(R.id.organization_back_iamge);
		backImagebtn.setOnClickListener(onclick);
		
		back_btn=(TextView)findViewById(R.id.organization_back_btn);
		back_btn.setOnClickListener(onclick);
	}

	private void exitOrganization() {
		try {
			// Builds the path tenantUid/uid, so "t1" and "u9" give "t1/u9"; a missing key throws
			// here and no request goes out.
			String url = new StringBuilder(jsonUserInfo.getString("tenantUid")).append("/")
					.append(jsonUserInfo.getString("uid")).toString();
			ServerRequestUtil.exitOrgServer(AppConfigure.getDefaultUrl(), "json", url, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void openSwitchPage() {
		//发送跳转数据
		JSONObject switchContext = new JSONObject();
		
		try {
			// userInfo is passed on as a string nested inside the switch context, not as a nested
			// object.
			switchContext.put("userInfo", jsonUserInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ActivityUtil.openPage(this, SwitchOrganizationActivity.class, switchContext, false, 1);
	}

	
	protected void loadOrganizationInfo() {
		try {
			// Without a tenantUid the exception is swallowed, no request is made, and the views
			// keep their layout defaults.
			String tenantUid = jsonUserInfo.getString("tenantUid");
			ServerRequestUtil.loadOrgInfoServer(AppConfigure.getDefaultUrl(), null, tenantUid, this);
		} catch (JSONException e) {
		}
	}
	
	@Override
	public void onCallback(String json){
		super.onCallback(json);
		if (null != json && json.startsWith("{") && json.endsWith("}")) {
			try {
				JSONObject organization = new JSONObject(json);
				if(organization.has("Organization")){
					isRestOrgationInfo = false;
					// 退出组织 leaves the organisation switched to, which the switch page stored
					jsonUserInfo.put("tenantUid", AppConfigure.getTenantUid());
					JSONObject obj = new JSONObject(organization.getString("Organization"));
									
					// Both tenant and tenantRegInfo reading as the text "null" marks a personal
					// user, who gets fixed placeholders and the bundled default logo.
					if("null".equals(obj.getString("tenant"))&&"null".equals(obj.getString("tenantRegInfo"))){
						orgNameText.setText("个人用户");
						orgShortNameText.setText("--");
						orgAddressText.setText("--");
						
						Bitmap bitMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.userdefaultlogo);
						orgLogoBtn.setImageBitmap(ImageResizeUtil.resizeImage(bitMap, orgLogoBtn.getWidth(), orgLogoBtn.getHeight()));
					}else{
						String logoUrl = obj.getString("logoUrl");
						String organizationName = obj.getJSONObject("tenant").getString("name");
						String shortName = obj.getJSONObject("tenant").getString("shortName");
						String address = obj.getJSONObject("tenantRegInfo").getString("address");
						
						// Fields that read as the text "null" are blanked rather than shown as
						// that word.
						if ("null".equals(organizationName)) {
							orgNameText.setText("");
						} else {
							orgNameText.setText(organizationName);
						}
						
						if("null".equals(shortName)){
							orgShortNameText.setText("");
						}else{
							orgShortNameText.setText(shortName);
						}
						if("null".equals(address)){
							orgAddressText.setText("");
						}else{
							orgAddressText.setText(address);
						}

						try {
							Bitmap bitMap = BitmapFactory.decodeStream(new URL(logoUrl)
									.openStream());
							// The decoded logo is scaled to the button's current width and height
							// before it is shown.
							orgLogoBtn.setImageBitmap(ImageResizeUtil.resizeImage(bitMap, orgLogoBtn.getWidth(), orgLogoBtn.getHeight()));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills the views from an organisation object. If both tenant and tenantRegInfo read "null",
	 * the personal-user defaults are shown. Otherwise the names and address come from those
	 * sub-objects and DownloadImageTask fetches the logo. Unlike onCallback, values are shown as
	 * given, without blanking "null". A missing key stops binding at that point and leaves the
	 * remaining views unchanged.
	 */
	protected void dataBind(JSONObject data) {
		try {
			String jsonTenantRegInfoStr = data.getString("tenantRegInfo");
			String jsonTenantStr = data.getString("tenant");
			if ("null".equals(jsonTenantRegInfoStr) && "null".equals(jsonTenantStr)) {
				// 个人用户使用本地默认值
				orgLogoBtn.setBackgroundResource(R.drawable.userdefaultlogo);
				
				Bitmap bitMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.userdefaultlogo);
				orgLogoBtn.setImageBitmap(ImageResizeUtil.resizeImage(bitMap, orgLogoBtn.getWidth(), orgLogoBtn.getHeight()));
				
				orgNameText.setText("个人用户");
				orgShortNameText.setText("--");
				orgAddressText.setText("--");

			} else {
				JSONObject jsonTenantRegInfo = data.getJSONObject("tenantRegInfo");
				JSONObject jsonTenant = data.getJSONObject("tenant");


				String logoUrl = data.getString("logoUrl");
				// The download runs off the UI thread, so the text fields below are filled before
				// the logo arrives.
				new DownloadImageTask(orgLogoBtn).execute(logoUrl);
				
				if (null != jsonTenant) {
					orgNameText.setText(jsonTenant.getString("name"));
					orgShortNameText.setText(jsonTenant.getString("shortName"));
				}
				if (null != jsonTenantRegInfo) {
					orgAddressText.setText(jsonTenantRegInfo.getString("address"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHttpReceive(int code, String data, String cookies) {
		final int status = code;

		// Every branch posts its work to the UI thread, because Android views and dialogs may only
		// be touched there.
		if (200 == status) {
			final String jsonString = data;
			runOnUiThread(new Runnable() {
				public void run() {
					// A reply framed as an object is bound as organisation info. A reply framed by
					// "[{" and "}]" is handled as a successful exit.
					if (null != jsonString && jsonString.startsWith("{") && jsonString.endsWith("}")) {

						try {
							dataBind(new JSONObject(jsonString));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (null != jsonString && jsonString.startsWith("[{") && jsonString.endsWith("}]")) {
						// The stored tenant is set to the personal tenant before the switch
						// request, and the user uid for that request comes from jsonUserInfo.
						AppConfigure.setTenantUid(OrganizationListAdapter.PERSONTENANTUID);
						try {
							switchOrganization(jsonUserInfo.getString("uid"),OrganizationListAdapter.PERSONTENANTUID);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// 显示是否退出组织成功
						new AlertDialog.Builder(OrganizationInfoActivity.this).setTitle("提示").setMessage("退出组织成功")
								.setPositiveButton("确定", null).show();
					}
				}
			});
		} else if (status == 404) {
			// A 404 only shows a fixed server-unreachable message.
			runOnUiThread(new Runnable() {
				public void run() {
					// 显示服务器不可以访问
					new AlertDialog.Builder(OrganizationInfoActivity.this).setTitle("提示").setMessage("服务器不能访问")
							.setPositiveButton("确定", null).show();
					return;
				}
			});
		} else {
			// Any other code shows the "body" field of a brace-framed error reply; replies in any
			// other form show nothing.
			runOnUiThread(new Runnable() {
				public void run() {
					// 服务器错误获取json数据
					if (data.startsWith("{") && data.endsWith("}")) {
						try {
							JSONObject message = new JSONObject(data);
							// 显示服务器返回的错误信息
							new AlertDialog.Builder(OrganizationInfoActivity.this).setTitle("提示")
									.setMessage(message.getString("body")).setPositiveButton("确定", null).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Sends both uids as a JSON string, with this activity passed as the response listener so the
	 * reply reaches onHttpReceive.
	 */
	public void switchOrganization(String curUserUid, String willOrgUid) {
		JSONObject switchOrganization = new JSONObject();

		try {
			switchOrganization.put("curUserUid", curUserUid);
			switchOrganization.put("willOrgUid", willOrgUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ServerRequestUtil.switchOrgServer(AppConfigure.getDefaultUrl(), switchOrganization.toString(), this);
	}
	
	
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Held weakly so that a pending download does not keep the button, and through it the
		 * screen, from being released.
		 */
		private WeakReference<ImageButton> refImageButton;
		

		public DownloadImageTask(ImageButton target) {
			refImageButton = new WeakReference<ImageButton>(target);

		}


		@Override
		protected Bitmap doInBackground(String... urls) {
			// Only the first URL is used; a bad URL or a failed read leaves the result null, which
			// onPostExecute ignores.
			Bitmap photo = null;

			try {
				photo = BitmapFactory.decodeStream(new URL(urls[0]).openStream());
			} catch (java.net.MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return photo;
		}

		@Override
		protected void onPostExecute(Bitmap photo) {
			// Sets the image only if the button is still reachable and decoding produced a bitmap,
			// scaling it to the button's current width and height.
			if ((null != refImageButton.get()) && (null != photo)) {
				refImageButton.get()
						.setImageBitmap(
								ImageResizeUtil.resizeImage(photo, refImageButton.get().getWidth(),
										refImageButton.get().getHeight()));
			}
		}
	}
}
