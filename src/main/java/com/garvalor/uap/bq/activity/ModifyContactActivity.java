/*
 * Edits the user's contact text and submits it as a full user-info update. Two JSON strings arrive
 * as intent extras in onLoadConfigure. The Complete button merges the edited text into the "user"
 * object of the full info and sends it with the tenant id from the short info. onHttpReceive shows
 * the server's "body" message and, on success, closes the screen with a result for the caller.
 */
package com.garvalor.uap.bq.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <功能描述>个人联系方式修改
 */
public class ModifyContactActivity extends BaseActivity implements HttpHelper.IHttpResponse{
	
	private ImageButton backImagebtn = null;
	private TextView modifyContactName = null;
	private TextView back_btn = null;
	/**
	 * JSON strings taken from the launching intent; if either is null, the Complete button sends
	 * nothing.
	 */
	private String userInfo = null;
	private String userFullInfo = null;
	private EditText modifyContactEdt = null;

	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		setContentView(R.layout.modify_contact_activity);
		initView();
	}

	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		userInfo = getIntent().getStringExtra("userInfo");
		userFullInfo = getIntent().getStringExtra("userFullInfo");
	}

	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
	}

	@Override
	public void dataBind() {
		super.dataBind();
	}
	
	/**
	 * Must run after setContentView, since every lookup here reads the layout set there.
	 */
	private void initView(){
		backImagebtn = (ImageButton)findViewById(R.id.person_contact_back_iamge);
		backImagebtn.setOnClickListener(onclick);
		back_btn = (TextView)findViewById(R.id.person_contact_back_btn);
		back_btn.setOnClickListener(onclick);
		modifyContactName = (TextView)findViewById(R.id.modifycontact_compeltebtn);
		modifyContactName.setOnClickListener(onclick);
		modifyContactEdt = (EditText)findViewById(R.id.modifycontactedittext);
	}
	
	View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.person_contact_back_iamge:
				finish();
				break;
			case R.id.person_contact_back_btn:
				finish();
				break;
			case R.id.modifycontact_compeltebtn:
				/**
				 * 发送修改请求
				 */
				saveModifyContactName();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The edited text goes into the "description" key of the "user" object parsed from
	 * userFullInfo. "user" and "userRegInfo" are then stored in saveObj as JSON strings, not as
	 * nested objects. A missing key or bad JSON is printed, and no request is sent.
	 */
	private void saveModifyContactName(){
		if(userInfo != null && userFullInfo != null){
			try {
				JSONObject userInfoObj = new JSONObject(userInfo);
				JSONObject userFullInfoObj = new JSONObject(userFullInfo);
				JSONObject saveObj = new JSONObject();
				JSONObject userObj = userFullInfoObj.getJSONObject("user");
				userObj.put("description", modifyContactEdt.getText().toString());
				saveObj.put("user", userObj.toString());
				saveObj.put("userRegInfo", userFullInfoObj.getJSONObject("userRegInfo").toString());
				// This activity is passed as the callback, so the reply arrives in onHttpReceive.
				ServerRequestUtil.modifyUserInfoServer(AppConfigure.getDefaultUrl(), 
						saveObj.toString(), userInfoObj.getString("tenantUid"), ModifyContactActivity.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
		
	/**
	 * Returns the edited text to the caller under the key "mobile", as a JSON string in the
	 * "context" extra; if the field was never bound, the string is just "{}".
	 */
	private void close() {
		Intent intent = new Intent();
		JSONObject obj = new JSONObject();
		try {
			if (modifyContactEdt != null) {
				obj.put("mobile", modifyContactEdt.getText().toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("context", obj.toString());
		setResult(CALLBACK_RESULT_CODE, intent); // 返回的Result Code
		finish();
	}

	@Override
	public void onHttpReceive(int responseCode, final String data,
			String errInfo) {
			// Success needs both a 200 code and non-null data; anything else takes the failure
			// branch, which still reads "body" when data exists.
			if(responseCode == 200 && data != null){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						String message = null;
						try {
							message = new JSONObject(data).getString("body");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(ModifyContactActivity.this, message,Toast.LENGTH_LONG).show();
						close();
					}
				});
			}else{
				String message = null;
				try {
					if (data != null) {
						message = new JSONObject(data).getString("body");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Copied into a final local because the anonymous Runnable below can only capture
				// final locals.
				final String failMessage = message;
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ModifyContactActivity.this, failMessage,Toast.LENGTH_LONG).show();
					}
				});
			}
	}
	
}
