/*
 * Edits the nickname and submits it as a full user-info update; the field is prefilled from the
 * "firstName" intent extra. onLoadContentView builds the views and then applies the theme colour
 * to the root layout. Complete copies the "user" object from the full-info extra, sets its
 * "nickName", and sends it with the tenant id from the short-info extra. onHttpReceive shows a
 * fixed success or failure toast on the UI thread, and on success the screen closes and returns
 * the new nickname.
 */
package com.garvalor.uap.bq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <功能描述>个人昵称修改
 */
@SuppressLint("ShowToast")
public class ModifyNickNameActivity extends BaseActivity implements HttpHelper.IHttpResponse{
	
	private ImageButton backImagebtn = null;
	private TextView modifySurName = null;
	private TextView back_btn = null;
	private String userInfo = null;
	private String userFullInfo = null;
	private EditText modifySurNameEdt = null;
	private RelativeLayout modifySurNameRoot = null;

	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		setContentView(R.layout.modify_surname_activity);
		// initView has to run first, because setActivityTheme colours modifySurNameRoot, which is
		// only assigned at the end of initView.
		initView();
		setActivityTheme();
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
	 * 设置主题
	 */
	@Override
	public void setActivityTheme(){
		super.setActivityTheme();
		// Color.parseColor throws IllegalArgumentException if the theme string is not a colour it
		// can parse, such as "#RRGGBB".
		modifySurNameRoot.setBackgroundColor(Color.parseColor(AppThemeUtil.getAppTheme()));
	}
	
	private void initView(){
		backImagebtn = (ImageButton)findViewById(R.id.person_surname_back_iamge);
		backImagebtn.setOnClickListener(onclick);
		back_btn = (TextView)findViewById(R.id.person_surname_back_btn);
		back_btn.setOnClickListener(onclick);
		modifySurName = (TextView)findViewById(R.id.modifysurname_compeltebtn);
		modifySurName.setOnClickListener(onclick);
		modifySurNameEdt = (EditText)findViewById(R.id.modifysurnameedittext);
		modifySurNameEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				/**
				 * 长度限制
				 */
				if(arg0.length() >= 30){
					Toast toast = Toast.makeText(ModifyNickNameActivity.this, "输入长度应为1到30个字符", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		// The text is set after the watcher is attached, so a prefilled name of 30 or more
		// characters shows the warning at once.
		modifySurNameEdt.setText(this.getIntent().getStringExtra("firstName"));
		modifySurNameRoot = (RelativeLayout)findViewById(R.id.modifysurname_root);
	}
	
	View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.person_surname_back_iamge:
				finish();
				break;
			case R.id.person_surname_back_btn:
				finish();
				break;
			case R.id.modifysurname_compeltebtn:
				/**
				 * 发送修改请求
				 */
				saveModifySurName();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Hands the new nickname back to the caller as {"nickName": ...} in the "context" extra, with
	 * CALLBACK_RESULT_CODE.
	 */
	private void close() {
		Intent intent = new Intent();
		JSONObject obj = new JSONObject();
		try {
			if (modifySurNameEdt != null) {
				obj.put("nickName", modifySurNameEdt.getText().toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("context", obj.toString());
		setResult(CALLBACK_RESULT_CODE, intent); // 返回的Result Code
		finish();
	}
	
	/**
	 * The edited "user" object and "userRegInfo" are each put into saveObj as JSON strings, and
	 * tenantUid comes from userInfo. If either extra is null or the JSON fails to parse, no
	 * request is sent and no toast appears.
	 */
	private void saveModifySurName(){
		if(userInfo != null && userFullInfo != null){
			try {
				JSONObject userInfoObj = new JSONObject(userInfo);
				JSONObject userFullInfoObj = new JSONObject(userFullInfo);
				JSONObject saveObj = new JSONObject();
				JSONObject userObj = userFullInfoObj.getJSONObject("user");
				userObj.put("nickName", modifySurNameEdt.getText().toString());
				saveObj.put("user", userObj.toString());
				saveObj.put("userRegInfo", userFullInfoObj.getJSONObject("userRegInfo").toString());
				ServerRequestUtil.modifyUserInfoServer(AppConfigure.getDefaultUrl(), 
						saveObj.toString(), userInfoObj.getString("tenantUid"), ModifyNickNameActivity.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onHttpReceive(int responseCode, final String data, String errInfo) {
		// The response body is only logged; the toast text is fixed and does not depend on what
		// the server returned.
		if(data != null && responseCode == 200){
			Log.e("data", data);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(ModifyNickNameActivity.this, "修改成功", Toast.LENGTH_LONG).show();
					close();
				}
			});
		}else{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(ModifyNickNameActivity.this, "修改失败", Toast.LENGTH_LONG).show();
				}
			});
		}
		
	}
	
}
