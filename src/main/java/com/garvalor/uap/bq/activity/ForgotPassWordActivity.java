/*
 * Sends a password-reset verification code, by SMS when the entered account is all digits and by
 * email otherwise, and opens the reset screen on a successful reply. Sends are limited to one per
 * 60 seconds through sendTime and the resend flag. A background SendTimeCounter thread raises
 * sendTime once per second. Replies arrive in onHttpReceive and are handled on the UI thread. A
 * 200 with a body shows that body and moves on, while a JSON error body becomes a toast and sets
 * sendTime to 60 so the next tap can send at once.
 */
package com.garvalor.uap.bq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassWordActivity extends BaseActivity implements HttpHelper.IHttpResponse {
	private ImageView verificateCode = null;
	private ImageButton backBtn = null;
	private TextView sendEmailBtn = null;
	private EditText mailEditText = null;
	private EditText verificateEditText = null;
	private TextView mailSuccess = null;
	private TextView back_btn = null;
	private String imageUrl = null;
	/**
	 * Bound to the thread that builds the activity, so runnables posted from the counter thread
	 * run there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Seconds counted since the last send, starting at 0. A value of 60 or more allows a new send.
	 */
	private int sendTime = 0;
	private RelativeLayout forgotNavigation = null;

	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		setContentView(R.layout.forgot_password_activity);
		initView();
		setActivityTheme();
	}
	
	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		AppConfigure.runTimeProperties();
	}
	
	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
	}
	
	@Override
	public void setActivityTheme() {
		super.setActivityTheme();
		forgotNavigation.setBackgroundColor(Color.parseColor(AppThemeUtil.getAppTheme()));
	}


	/**
	 * Milliseconds since the epoch, as a decimal string.
	 */
	private String getCurrentTime() {
		Date currentdate = new Date();
		return String.valueOf(currentdate.getTime());
	}

	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.forgot_pass_back_iamge);
		backBtn.setOnClickListener(onclick);
		back_btn = (TextView) findViewById(R.id.forgot_pass_back_btn);
		back_btn.setOnClickListener(onclick);
		sendEmailBtn = (TextView) findViewById(R.id.forgotpass_compeltebtn);
		sendEmailBtn.setOnClickListener(onclick);
		mailSuccess = (TextView) findViewById(R.id.mailsucesstext);
		mailEditText = (EditText) findViewById(R.id.accountedit);
		forgotNavigation = (RelativeLayout) findViewById(R.id.forgotnavigation);
	}
	/**
	 * Three cases. A first send (under 60, resend false) starts the counter and sends. A tap after
	 * the window (60 or more) resets the count to 0, starts a new counter thread and sends. A tap
	 * inside the window after a send shows a toast saying sends can't repeat within a minute. For
	 * example, a tap 20 seconds after the first send finds sendTime 20 and resend true, so only
	 * the toast appears.
	 */
	private void sendMail(){
		if(sendTime < 60 && resend == false){
			new Thread(new SendTimeCounter()).start();
			// An all-digit entry is taken as a phone number. The pattern also matches an empty
			// field, so empty input goes the phone path.
			if (isNumeric(mailEditText.getText().toString())) {
				sendVerifyCode2Phone();
			} else {
				sendMail2User();
			}
			resend = true;
		}else if(sendTime >= 60){
			resend = true;
			sendTime = 0;
			new Thread(new SendTimeCounter()).start();
			if (isNumeric(mailEditText.getText().toString())) {
				sendVerifyCode2Phone();
			} else {
				sendMail2User();
			}
		}else if(sendTime < 60 && resend == true){
			Toast.makeText(this, "一分钟内不能重复发送", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * True from the first send on; while the counter is under 60 it stops repeated sends within
	 * the window.
	 */
	boolean resend = false; 
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.forgotpass_compeltebtn:
				sendMail();
				break;
			case R.id.forgot_pass_back_iamge:
				finish();
				break;
			case R.id.forgot_pass_back_btn:
				finish();
				break;
			}
		}
	};
	/**
	 * Raises sendTime by one each second while it is at most 60. Starting from 0 it runs 61 times
	 * and stops at 61.
	 */
	class SendTimeCounter implements Runnable {

		public void run() {
			while (sendTime <= 60) {
				sendTime++;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});

		}
	}

	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|"
				+ "(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	/** 
	 * 判断字符串是否是数字 
	 */  
	public boolean isNumeric(String str){
		// The star allows zero digits, so an empty string counts as numeric; signs and decimal
		// points do not match.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}
	
	private void sendVerifyCode2Phone(){
		JSONObject mobileObj = new JSONObject();
		try {
			mobileObj.put("mobile", mailEditText.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sends the mobile JSON to the server; the reply comes back through onHttpReceive.
		ServerRequestUtil.sendVerifyCode2PhoneServer(AppConfigure.getDefaultUrl(), mobileObj.toString(), this);
	}

	private void sendMail2User() {
		JSONObject forgotObj = new JSONObject();
		try {
			forgotObj.put("email", mailEditText.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ServerRequestUtil.sendVerifyCode2Mail(AppConfigure.getDefaultUrl(), forgotObj.toString(), this);
	}
	
	
	private void openRestPassWord(){
		Intent intent = new Intent();
		// The reset screen receives the entered account under the "account" extra.
		intent.putExtra("account", mailEditText.getText().toString());
		intent.setClass(this, RestPasswordActivity.class);
		startActivity(intent);
	}
	@Override
	public void onHttpReceive(final int status, final String data, final String cookies) {
		// Views and toasts are touched only inside runOnUiThread, so this callback works from any
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(status == 200 && data != null){
					mailSuccess.setText(data);
					mailSuccess.setTextColor(Color.parseColor("#000000"));
					openRestPassWord();
				}else {
					// Only bodies framed in braces are parsed, and their "body" field is shown. A
					// null body, non-JSON text or a parse error produces no message.
					if(data != null && data.startsWith("{") && data.endsWith("}")){
						try {
							JSONObject messageObj = new JSONObject(data);
							Toast toast = Toast.makeText(ForgotPassWordActivity.this, messageObj.getString("body"), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, -100);
							toast.show();
							// Setting 60 reopens the send window, so the user can retry right
							// after an error.
							sendTime = 60;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		
	}
}
