/*
 * Password reset screen for the account passed in the account extra. The send button calls the
 * forgot-password service for the displayed address, and the complete button posts the check code
 * with a new password typed twice. Both requests go through HttpHelper.synchronizeRequest with
 * this activity as callback, so both replies share onHttpReceive. A 200 reply with a body shows
 * that body and, once confirmed, opens LoginActivity. Other non-null replies are read as JSON, and
 * their body field is shown.
 */
package com.garvalor.uap.bq.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码界面
 * 
 */
public class RestPasswordActivity extends BaseActivity implements HttpHelper.IHttpResponse 
 {
	private ImageButton resetpassBackBtn = null;//返回键图片
	private TextView back_btn = null; //返回键
    private TextView resetPassCompleteBtn = null;//完成键
    private EditText verifiCodeEdit = null;//验证码编辑框
    private Button resetSendBtn = null;//发送，发送邮件到用户的邮箱
    private EditText newpassEdit = null;//新密码
    private EditText againnewPassEdit = null;//再次输入密码
    private String account = null;//用户账号
    private TextView mailText = null;//发送邮箱提示
    private RelativeLayout resetPassWordNavigation = null;

	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		// The layout and views are built here rather than in onLoadConfigure, and setActivityTheme
		// needs initView to have run first.
		setContentView(R.layout.reset_password_activity);
		initView();
		setActivityTheme();
	}
	public void onLoadConfigure() {
		super.onLoadConfigure();	
		// mailText is filled from account inside initView, so the address shown is whatever
		// account holds when onLoadContentView runs.
		account = getIntent().getStringExtra("account");	
	}

	public void onRestConfigure() {
		super.onRestConfigure();
	}
	
	public void dataBind() {
		super.dataBind();
		
	}
	
	public void setActivityTheme() {
		super.setActivityTheme();
		// The theme string is parsed once and applied to both the navigation bar and the send
		// button.
		String theme = AppThemeUtil.getAppTheme();
		resetPassWordNavigation.setBackgroundColor(Color.parseColor(theme));
		resetSendBtn.setBackgroundColor (Color.parseColor(theme));
	}	
	/**
	 * 为控件注册事件
	 */
	private void initView() {
		
		resetPassWordNavigation = (RelativeLayout)findViewById(R.id.resetpassnavigation);
		resetpassBackBtn = (ImageButton)findViewById(R.id.reset_pass_back_iamge);
		resetpassBackBtn.setOnClickListener(onclick);
		back_btn = (TextView)findViewById(R.id.reset_pass_back_btn);
		back_btn.setOnClickListener(onclick);
		resetPassCompleteBtn = (TextView)findViewById(R.id.resetpass_compeltebtn);
		resetPassCompleteBtn.setOnClickListener(onclick);
		verifiCodeEdit = (EditText)findViewById(R.id.verificodeedittext);
		resetSendBtn = (Button)findViewById(R.id.resetsendbtn);	
		resetSendBtn.setOnClickListener(onclick);
		newpassEdit = (EditText)findViewById(R.id.inputnewpass);
		againnewPassEdit = (EditText)findViewById(R.id.againinputnewpassedit);
		mailText = (TextView)findViewById(R.id.restemail);
		//传入忘记密码的EMAIL
		mailText.setText(account);
	}
	/**
	 * 点击事件监听
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reset_pass_back_iamge:{
				finish();		
				break;
			}
			case R.id.reset_pass_back_btn:{
				finish();		
				break;
			}			
			case R.id.resetpass_compeltebtn:{
				getPassWord();//确保密码正确后，点击完成，进入登录界面
				break;
			}	
			case R.id.resetsendbtn:{
				sendMail2User(); //发送邮件到用户邮箱
				break;
			}		
			}
		}
	};
	
	/**
	 * 发送邮件到用户邮箱
	 */
	private void sendMail2User(){
		String url = null;
		String action = null;		
		try {
			// The URL is the default server URL followed by the url of the forgot-password entry
			// in the runtime properties. The action comes from that same entry.
			url = new StringBuilder(String.valueOf(AppConfigure.getDefaultUrl()))
					.append(AppConfigure
							.getRunTimeProperties()
							.getJSONObject(
									AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICES_FORGOTPASSWORD)
							.getString(
									AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL))
					.toString();
			action = AppConfigure
							.getRunTimeProperties()
							.getJSONObject(
									AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICES_FORGOTPASSWORD)
							.getString(
									AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		JSONObject forgotObj = new JSONObject();
		try {
			// The address sent is the one displayed in mailText; it is not read again from the
			// intent.
			forgotObj.put("email",mailText.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		HttpHelper httpHelp = new HttpHelper();
		
		// action fills the argument in which getPassWord passes post.
		httpHelp.synchronizeRequest(url,forgotObj.toString(),action, this);

	}
	
	/**
	 * 是否密码一致
	 */
	private boolean isSamePassWord() {
		//如果密码不一致
		if(!newpassEdit.getText().toString().equals(againnewPassEdit.getText().toString())){
			new AlertDialog.Builder(RestPasswordActivity.this).setTitle("提示")
			.setMessage("两次密码不一致").setPositiveButton("确定", null).show();
			return false; 
	    	}
		// Only equality is checked, so two empty fields pass, and no minimum length applies here.
		return true;
	}
	
	/**
	 * 获取登录密码---即如果两次密码一致，用户输入的内容没有问题则进入登录页面，否则提示用户
	 */
	private void getPassWord(){
		if (!isSamePassWord()) {//验证两次密码是否一致
			return;
		}
		// Unlike sendMail2User, this path is fixed rather than taken from the runtime properties.
		String url = new StringBuilder(String.valueOf(AppConfigure.getDefaultUrl()))
		.append("/selfservice/mobile/passwordreset").toString();
		JSONObject getPassObj = new JSONObject();
		try {
			// The displayed address, the typed check code and the new password go under email,
			// checkCode and password.
			getPassObj.put("email",mailText.getText());
			getPassObj.put("checkCode",verifiCodeEdit.getText());
			getPassObj.put("password",newpassEdit.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		HttpHelper httpHelp = new HttpHelper();
		httpHelp.synchronizeRequest(url,getPassObj.toString(),"post", this);
		

	}

	@Override
	public void onHttpReceive(final int status, final String data,String cookies) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A 200 reply needs a non-null body. The dialog shows that body, and only its OK
				// button starts LoginActivity.
				if(status == 200 && data!= null ){
					new AlertDialog.Builder(RestPasswordActivity.this)
					.setTitle("提示")
					.setMessage(data)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
				    		intent.setClass(RestPasswordActivity.this, LoginActivity.class);
				    		startActivity(intent);
						}
					}).show();
				}else if(data != null){
					// Any other non-null reply is parsed as JSON and its body field is shown. A
					// reply that is not JSON, or that lacks body, only prints the exception, and a
					// null reply shows nothing.
					try {
						JSONObject errorObj = new JSONObject(data);
					    new AlertDialog.Builder(RestPasswordActivity.this).setTitle("提示")
						.setMessage(errorObj.getString("body")).setPositiveButton("确定", null).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			}
		});			
	}

}
