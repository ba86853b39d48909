/*
 * First step of phone registration: the user types a mobile number, which is checked locally
 * against an 11-digit pattern and then sent to the server to see whether it is already registered.
 * The verify-code button starts that check, and every server reply arrives in onHttpReceive, which
 * decides the next step. A 404 reply triggers sendVerifyCode2Phone. A 200 reply reading 短信发送成功
 * stores the cookies and opens VerifyCodeInputActivity with the number. The three DrawTextView
 * labels form a step header in which only the phone step takes the theme colour.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册后输入手机页面
 * 
 * 
 */
public class PhoneNumberAvtivity extends BaseActivity implements HttpHelper.IHttpResponse {
	private Button verifyCodebtn = null;
	private ImageButton backImageBtn = null;
	private TextView back_btn = null;
	private EditText phoneNumEdit = null; 	//输入手机号编辑框
	private TextView phoneSuccessText = null;//提示信息
	private DrawTextView phoneText = null; //整句自定义文本
	private DrawTextView verifyCodeText = null;//整句自定义文本
	private DrawTextView passText = null;//整句自定义文本
	private RelativeLayout phoneNumNavigation = null;
	
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		
	}

	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		// initView must run before setActivityTheme, because setActivityTheme dereferences
		// phoneNumNavigation and verifyCodebtn, and only initView assigns them.
		setContentView(R.layout.phonenumber_activity);
		initView();
		setActivityTheme();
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
		// The navigation bar colour comes from AppThemeUtil.getAppTheme(), which Color.parseColor
		// must be able to parse, or it throws IllegalArgumentException.
		phoneNumNavigation.setBackgroundColor(Color.parseColor(AppThemeUtil.getAppTheme()));
		// Theme type 0 selects the default button selector; any other value uses the red one.
		if(AppConfigure.getDefaultThemeType() ==0){
			verifyCodebtn.setBackgroundResource(R.drawable.login_button_selector);
		}else{
			verifyCodebtn.setBackgroundResource(R.drawable.login_button_red_selected);
		}
	}

	private void initView() {
		verifyCodebtn = (Button) findViewById(R.id.getverificode);
		verifyCodebtn.setOnClickListener(onclick);
		backImageBtn = (ImageButton)findViewById(R.id.phonenum_back_iamge);
        backImageBtn.setOnClickListener(onclick);
        back_btn = (TextView)findViewById(R.id.phonenum_back_btn);
        back_btn.setOnClickListener(onclick);
        phoneText = (DrawTextView) findViewById(R.id.phonenum);
        phoneText.setType(0);
        phoneText.setText("输入手机号");
        verifyCodeText = (DrawTextView) findViewById(R.id.phoneverficeode);
        // The two later steps get a light fill and grey text, while phoneText gets the theme
        // colour below, marking number entry as the current step.
        verifyCodeText.setTheme("#fcfcfc");
        verifyCodeText.setType(1);
        verifyCodeText.setText("输入验证码");
        verifyCodeText.setTextColor("#b1b1b1");
        passText = (DrawTextView) findViewById(R.id.phonepasstext);
        passText.setTheme("#fcfcfc");
        passText.setType(1);
        passText.setText("设置密码");
        passText.setTextColor("#b1b1b1");
        if(AppConfigure.getDefaultThemeType() ==0){
        	phoneText.setTheme("#63c2c2");
        	phoneText.setTextColor("#63c2c2");
		}else{
			phoneText.setTheme("#D65A54");
			phoneText.setTextColor("#D65A54");
		}
        phoneText = (DrawTextView)findViewById(R.id.phonenum);
        phoneNumEdit = (EditText)findViewById(R.id.phonenumedit);
        phoneSuccessText = (TextView)findViewById(R.id.phonesucesstext);
        phoneNumNavigation = (RelativeLayout)findViewById(R.id.phonenumbernavigation);
	}

	/**
	 * 事件监听
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phonenum_back_iamge:{
				finish();
				break;
			}
			case R.id.phonenum_back_btn:{
				finish();
				break;
			}
			case R.id.getverificode: {
				isRegistUser(); //--验证用户是否注册
				break;
			}
			}
		}
	};

	/**
	 * 手机号码正则
	 */
	private boolean isMobileNo(String mobile) {
		// The whole string must be 11 digits: a leading 1, a second digit from 2 to 8, then nine
		// more. For example 13812345678 passes, 19812345678 fails on the second digit, and
		// 1381234567 fails on length. A +86 prefix or spaces also fail, because matches() needs
		// the entire input to fit.
		String mobileStr = "[1][2345678]\\d{9}";
		Pattern p = Pattern.compile(mobileStr);
		Matcher mc = p.matcher(mobile);
		return mc.matches();
	}
	
	/**
	 * 验证手机号是否已注册
	 */
	private void isRegistUser(){
		if (!isMobileNo(phoneNumEdit.getText().toString())) {
			new AlertDialog.Builder(PhoneNumberAvtivity.this)
					.setTitle("提示")
					.setMessage("请输入正确的手机号码")
					.setPositiveButton("确定", null).show();
			return;
		}
		
		// Only a number that passed isMobileNo is sent, and the reply comes back through this
		// activity's onHttpReceive as the IHttpResponse.
		ServerRequestUtil.isRegistServer(AppConfigure.getDefaultUrl(), phoneNumEdit.getText().toString(), PhoneNumberAvtivity.this);
	}
	/**
	 * 发送验证码到手机号
	 */
	private void sendVerifyCode2Phone() {

		// The field may have been edited while the registration check was in flight, so the number
		// is checked again before the SMS request.
		if (!isMobileNo(phoneNumEdit.getText().toString())) {
			new AlertDialog.Builder(PhoneNumberAvtivity.this)
					.setTitle("提示")
					.setMessage("请输入正确的手机号码")
					.setPositiveButton("确定", null).show();
			return;
		}
		
		JSONObject mobileObj = new JSONObject();
		try {
			// The number is sent in a JSON body under the key user.
			mobileObj.put("user", phoneNumEdit.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		ServerRequestUtil.mobileRegistVerifyCodeServer(AppConfigure.getDefaultUrl(), mobileObj.toString(), PhoneNumberAvtivity.this);

	}
	/**
	 * 进入验证码页面
	 */
	private void openVerifyCodePage(){
		Intent intent = new Intent();
		// The number is read from the field again at this moment and handed to the next screen
		// under the extra key mobile.
		intent.putExtra("mobile", phoneNumEdit.getText().toString());
		intent.setClass(PhoneNumberAvtivity.this, VerifyCodeInputActivity.class);
		startActivity(intent);
	}

	@Override
	public void onHttpReceive(int status, final String data, final String cookies) {

		// Dialogs and views are touched inside runOnUiThread, so the response may be delivered on
		// any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both success cases compare the body with exact strings, so a 200 reply with any
				// other text falls through to the last branch and is shown as is.
				if (status == 200 && "用户存在".equals(data)){
					new AlertDialog.Builder(PhoneNumberAvtivity.this)
					.setTitle("提示")
					.setMessage(R.string.userexist)
					.setPositiveButton("确定", null).show();
				}else if (status == 200 && "短信发送成功".equals(data)){
					phoneSuccessText.setText(data);
					phoneSuccessText.setTextColor(Color.BLACK);
					// The cookies from the SMS reply are stored in AppConfigure before the
					// verify-code screen opens.
					AppConfigure.setAppCookies(cookies);
					openVerifyCodePage();
				}else if(status == 404){
					// A 404 is taken as the number not being registered yet, so the flow moves on
					// to requesting the SMS code.
					sendVerifyCode2Phone();
				}else{
					phoneSuccessText.setText(data);
				}
			}
		});
	}
}
