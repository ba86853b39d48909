/*
 * Last step of phone registration: the user sets a password twice, and the account is created on
 * the server with the mobile number and verification code from the starting intent. The register
 * button runs a length check and then an equality check before posting the data. onHttpReceive
 * either opens LoginActivity with the new credentials or shows the server text. The step header
 * mirrors the earlier screen, except that only the password label takes the theme colour.
 */
package com.garvalor.uap.bq.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.control.DrawTextView;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import org.json.JSONObject;

/**
 * 注册用户，成功后进入到登录页面
 * 
 * 
 */
public class RegistActivity extends BaseActivity implements HttpHelper.IHttpResponse {
	private Button registBtn = null;
	private ImageButton backImageBtn = null;
	private TextView back_btn = null;
	private String verifyCode = "";
	private EditText phonepasswordedit = null;
	private EditText phoneresetpasswordedit = null;
	private TextView successText = null;
	private DrawTextView phoneText = null; //整句自定义文本
	private DrawTextView verifyCodeText = null;//整句自定义文本
	private DrawTextView passText = null;//整句自定义文本
	private RelativeLayout registNavigation = null;
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		
	}

	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		setContentView(R.layout.regist_activity);
		initView();
		setActivityTheme();
		// The code is read from the verifyCode extra after the views are built, and it stays in
		// this field until regist sends it.
		verifyCode = getIntent().getStringExtra("verifyCode");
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
		registNavigation.setBackgroundColor(Color.parseColor(AppThemeUtil.getAppTheme()));
		// Theme type 1 picks the red button and every other value uses the default selector, so
		// types 0 and 1 map the same way as on the phone screen.
		if(AppConfigure.getDefaultThemeType() ==1){
		    registBtn.setBackgroundResource(R.drawable.login_button_red_selected);				
		}else{
			registBtn.setBackgroundResource(R.drawable.login_button_selector);		
		}	
	}

	private void initView() {
		registBtn = (Button)findViewById(R.id.registbtn);
		registBtn.setOnClickListener(onclick);
		backImageBtn = (ImageButton)findViewById(R.id.regist_back_iamge);
		backImageBtn.setOnClickListener(onclick);
		back_btn = (TextView)findViewById(R.id.regist_back_btn);
		back_btn.setOnClickListener(onclick);
		phonepasswordedit = (EditText)findViewById(R.id.phonepasswordedit);
		phoneresetpasswordedit = (EditText)findViewById(R.id.phoneresetpasswordedit);
		successText = (TextView)findViewById(R.id.registsucesstext);
		registNavigation = (RelativeLayout)findViewById(R.id.registNavigation);
		phoneText = (DrawTextView) findViewById(R.id.phonenum2);
        phoneText.setTheme("#fcfcfc");
        phoneText.setType(2);
        phoneText.setText("输入手机号");
        phoneText.setTextColor("#b1b1b1");
        verifyCodeText = (DrawTextView) findViewById(R.id.phoneverficeode2);
        verifyCodeText.setTheme("#fcfcfc");
        verifyCodeText.setType(1);
        verifyCodeText.setText("输入验证码");
        verifyCodeText.setTextColor("#b1b1b1");
        passText = (DrawTextView) findViewById(R.id.phonepasstext2);
        passText.setText("设置密码");
        // Here the password step is the active one, so passText takes the theme colour while the
        // two earlier steps are greyed.
        passText.setType(3);
        if(AppConfigure.getDefaultThemeType() ==0){
        	passText.setTheme("#63c2c2");
        	passText.setTextColor("#63c2c2");
		}else{
			passText.setTheme("#D65A54");
			passText.setTextColor("#D65A54");
		}
        
	}

	/**
	 * 事件监听
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.regist_back_iamge:{
				finish();
				break;
			}
			case R.id.regist_back_btn:{
				finish();
				break;
			}
			case R.id.registbtn: {
				regist();
				break;
			}
			}
		}
	};
	/**
	 * 验证密码
	 * @param pass 密码
	 * @return 长度是否合格
	 */
	private boolean passwordMatch(String pass) {
		boolean result = true;
		// Lengths below 6 are refused, so exactly 6 characters pass and 5 fail. The dialog is
		// shown here, and the caller only sees false.
		if(pass.length() < 6){
			new AlertDialog.Builder(RegistActivity.this).setTitle("提示")
			.setMessage("密码长度必须大于6").setPositiveButton("确定", null)
			.show();
			
			result = false;
		}
		return result;		
	}
	/**
	 * 注册
	 */
	private void regist() {
		if(passwordMatch(phonepasswordedit.getText().toString())){
			// This runs only after the length check passes, so a short password gets one dialog
			// and never reaches the equality test.
			if (!phonepasswordedit.getText().toString().equals(phoneresetpasswordedit.getText().toString())) {
				new AlertDialog.Builder(RegistActivity.this).setTitle("提示")
						.setMessage("两次密码必须一致").setPositiveButton("确定", null)
						.show();

			} else {
				try {
					JSONObject registObj = new JSONObject();
					registObj.put("checkcode",verifyCode);
					// The server field email carries the mobile number from the mobile extra, and
					// checkcode carries the code read in onLoadConfigure.
					registObj.put("email", getIntent().getStringExtra("mobile"));
					registObj.put("password", phonepasswordedit.getText().toString());
					ServerRequestUtil.userRegistServer(AppConfigure.getDefaultUrl(), registObj.toString(),RegistActivity.this);
				} catch (Exception e) {
					
				}						
			}			
		}
	}
	
	@Override
	public void onHttpReceive(int status, final String data, String cookies) {
	    if(status == 200){
	    	// On 200 the registration flag in AppConfigure is set, and LoginActivity receives the
	    	// mobile number as email plus the typed password.
	    	AppConfigure.isRegistLogin = true;
	    	Intent intent = new Intent();
	    	intent.putExtra("email", getIntent().getStringExtra("mobile").toString());
	    	intent.putExtra("password", phonepasswordedit.getText().toString());
	    	intent.setClass(RegistActivity.this, LoginActivity.class);
			startActivity(intent);
	    }else{
	    	// Only the failure branch posts to the UI thread, where it writes the server text into
	    	// successText.
	    	runOnUiThread(new Runnable() {		
	    		@Override
	    		public void run() {
	    			successText.setText(data);		    	
	    		}
	    	});	    	
	    }
	}
}
