/*
 * Second step of phone registration. It shows the masked number from the "mobile" extra, lets the
 * user request an SMS code, and submits the typed code. Resend taps go through sendCode, which
 * starts a SendTimeCounter thread; that thread raises sendTime once a second, and sendTime
 * together with the resend flag blocks a second send within 60 seconds. On "checkSuccess",
 * onHttpReceive opens RegistActivity with the code and number; on "checkWrong" it shows an error
 * dialog.
 */
package com.garvalor.uap.bq.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.control.DrawTextView;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号验证码校验界面 
 *
 */
public class VerifyCodeInputActivity extends BaseActivity implements
		HttpHelper.IHttpResponse {
	private Button verifyCodeBtn = null;
	private ImageButton backImageBtn = null;
	private TextView back_btn = null;
	//手机号码
	private TextView registPhone = null;
	//验证码
	private EditText verifyCode = null;
	private Button reSendBtn = null;
	private DrawTextView phoneText = null;
	private DrawTextView verifyCodeText = null;
	private DrawTextView passText = null;
	private RelativeLayout verifyCodeNavigation = null;
	
	/**
	 * Seconds counted since the last send. The counter thread writes it and the UI thread reads it
	 * in sendCode.
	 */
	private int sendTime = 0;
	private Handler mHandler = new Handler();

	View.OnClickListener onclick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.verifycodeinput_back_iamge:
				VerifyCodeInputActivity.this.finish();
				break;
			case R.id.verifycodeinpute_back_btn:
				VerifyCodeInputActivity.this.finish();
				break;
			case R.id.resetsendverifycode:
				sendCode();
				break;
			case R.id.commitcodebtn:
				verifyCodeServer();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * False until the first send, so the first tap is never refused.
	 */
	boolean resend = false;

	@Override
	public void onLoadContentView() {
		super.onLoadContentView();

	}

	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		this.setContentView(R.layout.verificodeinput_activity);
		this.initView();
		this.setActivityTheme();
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
		this.reSendBtn.setBackgroundColor(Color.parseColor(theme));
		this.verifyCodeNavigation.setBackgroundColor(Color.parseColor(theme));
		if (AppConfigure.getDefaultThemeType() == 1) {
			this.verifyCodeBtn
					.setBackgroundResource(R.drawable.login_button_red_selected);
		} else {
			this.verifyCodeBtn
					.setBackgroundResource(R.drawable.login_button_selector);
		}
	}

	/***
	 * 初始化按钮
	 */
	private void initView() {
		// 提交验证码
		this.verifyCodeBtn = (Button) this.findViewById(R.id.commitcodebtn);
		this.verifyCodeBtn.setOnClickListener(onclick);
		this.backImageBtn = (ImageButton) this
				.findViewById(R.id.verifycodeinput_back_iamge);
		this.backImageBtn.setOnClickListener(this.onclick);
		this.back_btn = (TextView) this.findViewById(R.id.verifycodeinpute_back_btn);
		this.back_btn.setOnClickListener(this.onclick);
		this.reSendBtn = (Button) this.findViewById(R.id.resetsendverifycode);
		this.reSendBtn.setOnClickListener(this.onclick);
		this.registPhone = (TextView) this.findViewById(R.id.restephone);
		String phone = this.getIntent().getStringExtra("mobile");
		// Keeps the first three digits and everything from index 7 on, for example "12345678901"
		// becomes "123****8901". The extra must be at least 7 characters long.
		phone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
		this.registPhone.setText(phone);
		this.verifyCode = (EditText) this.findViewById(R.id.verifycodeedit);
		this.verifyCodeNavigation = (RelativeLayout) this
				.findViewById(R.id.verifycodenavigation);

		// Three step indicators. Only the verify-code step gets the theme accent; the phone and
		// password steps use grey.
		this.phoneText = (DrawTextView) this.findViewById(R.id.phonenum1);
		this.phoneText.setTheme("#fcfcfc");
		this.phoneText.setType(2);
		this.phoneText.setText("输入手机号");
		this.phoneText.setTextColor("#b1b1b1");

		this.verifyCodeText = (DrawTextView) this
				.findViewById(R.id.phoneverficeode1);
		this.verifyCodeText.setType(3);
		this.verifyCodeText.setText("输入验证码");

		this.passText = (DrawTextView) this.findViewById(R.id.phonepasstext1);
		this.passText.setTheme("#fcfcfc");
		this.passText.setType(1);
		this.passText.setText("设置密码");
		this.passText.setTextColor("#b1b1b1");

		// Theme type 0 picks one accent colour; any other type picks the red one.
		if (AppConfigure.getDefaultThemeType() == 0) {
			this.verifyCodeText.setTheme("#63c2c2");
			this.verifyCodeText.setTextColor("#63c2c2");
		} else {
			this.verifyCodeText.setTheme("#D65A54");
			this.verifyCodeText.setTextColor("#D65A54");
		}
	}

	/**
	 * Trace: the first tap (0, false) starts the counter, sends the code and sets resend. A tap at
	 * sendTime 30 shows the one-minute toast. Once the counter has passed 60, a tap resets
	 * sendTime to 0, starts a new counter and sends again.
	 */
	private void sendCode() {
		if (this.sendTime < 60 && !resend){		
			Thread th = new Thread(new SendTimeCounter());
			th.start();
			sendVerifyCode2Phone();
			resend = true;
		} else if (this.sendTime >= 60) {
			resend = true;
			this.sendTime = 0;
			Thread th = new Thread(new SendTimeCounter());
			th.start();
			sendVerifyCode2Phone();
		} else if (this.sendTime < 60 && resend) {
			Toast.makeText(this, "一分钟内不能重复发送", Toast.LENGTH_LONG)
			.show();
		}
			
	}

	/**
	 * Sends the typed code; the server's text reply arrives in onHttpReceive.
	 */
	private void verifyCodeServer() {
		ServerRequestUtil.verifyCodeIsRightServer(AppConfigure.getDefaultUrl(), this.verifyCode.getText().toString(), this);
	}
	
	/**
	 * Request body is {"user": mobile}, using the raw, unmasked number from the intent.
	 */
	private void sendVerifyCode2Phone() {
		JSONObject obj  = new JSONObject();
		try {
			obj.put("user", this.getIntent().getStringExtra("mobile"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ServerRequestUtil.mobileRegistVerifyCodeServer(AppConfigure.getDefaultUrl(), obj.toString(), this);
	}	
	
	private void openRegistPage() {
		Intent intent = new Intent();
		intent.putExtra("verifyCode", this.verifyCode.getText().toString());
		intent.putExtra("mobile", this.getIntent().getStringExtra("mobile"));
		intent.setClass(VerifyCodeInputActivity.this, RegistActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Only status 200 with the exact texts "checkSuccess" or "checkWrong" has any effect. The
	 * dialog is built on the UI thread because this callback is reached from the HTTP path.
	 */
	@Override
	public void onHttpReceive(int statusCode, String data,
			String cookie) {
		if (statusCode == 200) {
			if ("checkSuccess".equals(data)) {
				openRegistPage();
			} else if ("checkWrong".equals(data)) {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(VerifyCodeInputActivity.this)
								.setTitle("提示").setMessage("验证码错误").setPositiveButton(
										"确定", null).show();
					}
				});
						
			}
		}
	}

	class SendTimeCounter implements Runnable {
		@Override
		public void run() {
			// Runs while sendTime is at most 60, so from 0 it stops at 61 after about 61 seconds.
			// The posted runnables have empty bodies.
			while (VerifyCodeInputActivity.this.sendTime <= 60) {
				VerifyCodeInputActivity.this.sendTime = VerifyCodeInputActivity.this.sendTime + 1;
				VerifyCodeInputActivity.this.mHandler.post(new Runnable() {	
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
			VerifyCodeInputActivity.this.mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});

		}

	}
}
