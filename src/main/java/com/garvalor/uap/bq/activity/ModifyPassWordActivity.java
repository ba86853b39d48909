/*
 * Changes the user's password after checking the three input fields locally. The short user-info
 * JSON from the intent is parsed once in onLoadConfigure and reused for the tenant and user ids in
 * the request. Complete validates the fields and then sends the old password, new password,
 * tenantUid and uid. onHttpReceive reports the outcome in a dialog on the UI thread, and the
 * screen stays open in both cases.
 */
package com.garvalor.uap.bq.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <功能描述>修改密码
 */
public class ModifyPassWordActivity extends BaseActivity implements HttpHelper.IHttpResponse{
	
	private ImageButton backImagebtn = null;
	private TextView modifyPassTextView = null;
	private TextView back_btn = null;
	private String userInfo = null;
	/**
	 * Set in onLoadConfigure; it stays null when the extra is absent or not valid JSON.
	 * sendModifyPassRequest reads tenantUid and uid from it.
	 */
	private JSONObject userInfoObj = null;
	private EditText oldPassword = null;
	private EditText newPassword = null;
	private EditText secondPassword = null;
	private RelativeLayout modifyPassRoot = null;

	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		setContentView(R.layout.modify_password_activity);
		initView();
		// initView comes first, because setActivityTheme colours modifyPassRoot, which is assigned
		// inside initView.
		setActivityTheme();
	}

	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		userInfo = getIntent().getStringExtra("userInfo");
		if(userInfo != null){
			try {
				userInfoObj = new JSONObject(userInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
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
		modifyPassRoot.setBackgroundColor(Color.parseColor(AppThemeUtil.getAppTheme()));
	}
	
	private void initView(){
		backImagebtn = (ImageButton)findViewById(R.id.modifypass_back_iamge);
		backImagebtn.setOnClickListener(onclick);
		back_btn = (TextView)findViewById(R.id.modifypass_back_btn);
		back_btn.setOnClickListener(onclick);
		modifyPassTextView = (TextView)findViewById(R.id.modifypass_compeltebtn);
		modifyPassTextView.setOnClickListener(onclick);
		oldPassword = (EditText)findViewById(R.id.oldpassword);
		newPassword = (EditText)findViewById(R.id.newpassword);
		secondPassword = (EditText)findViewById(R.id.secondpassword);
		modifyPassRoot = (RelativeLayout)findViewById(R.id.modifypass_root);
	}
	
	View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modifypass_back_iamge:
				finish();
				break;
			case R.id.modifypass_back_btn:
				finish();
				break;
			case R.id.modifypass_compeltebtn:
				sendModifyPassRequest();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * The checks run in order and stop at the first failure: empty old password, then empty new
	 * password, then a mismatch between the new and repeated password. The repeat field is never
	 * checked for emptiness on its own. For example, "abc" and "abc" passes, while "abc" and ""
	 * fails at the mismatch check.
	 */
	private void sendModifyPassRequest(){
		if(TextUtils.isEmpty(oldPassword.getText())){
			new AlertDialog.Builder(ModifyPassWordActivity.this).setTitle("提示信息")
			.setMessage("请输入原始密码").setPositiveButton("确定", null).show();
			return;
		}
		if(TextUtils.isEmpty(newPassword.getText())){
			new AlertDialog.Builder(ModifyPassWordActivity.this).setTitle("提示信息")
			.setMessage("请输入新密码").setPositiveButton("确定", null).show();
			return;
		}
		if(!newPassword.getText().toString().equals(secondPassword.getText().toString())){
			new AlertDialog.Builder(ModifyPassWordActivity.this).setTitle("提示信息")
			.setMessage("两次输入密码不一致").setPositiveButton("确定", null).show();
			return;
		}
		try {
			JSONObject modifypassObj = new JSONObject();
			modifypassObj.put("newPassword", newPassword.getText());
			modifypassObj.put("oldPassword", oldPassword.getText());
			// tenantUid is read from userInfoObj twice: once into the body, and once as the
			// separate tenant argument to the request.
			modifypassObj.put("tenantUid", userInfoObj.getString("tenantUid"));
			modifypassObj.put("userId", userInfoObj.getString("uid"));
			// This activity is the callback, so the reply arrives in onHttpReceive.
			ServerRequestUtil.modifyPassWordServer(AppConfigure.getDefaultUrl(), 
					modifypassObj.toString(), userInfoObj.getString("tenantUid"), ModifyPassWordActivity.this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHttpReceive(int responseCode, final String data, String errInfo) {
		// Only the response code decides the outcome; data is not inspected. String.valueOf logs
		// "null" when no body came back.
		if(responseCode == 200){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					new AlertDialog.Builder(ModifyPassWordActivity.this).setTitle("提示信息")
					.setMessage("密码修改成功").setPositiveButton("确定", null).show();
				}
			});
			Log.e("data", String.valueOf(data));
		}else{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					new AlertDialog.Builder(ModifyPassWordActivity.this).setTitle("提示信息")
					.setMessage("密码修改失败").setPositiveButton("确定", null).show();
				}
			});
		}
	}
	
}
