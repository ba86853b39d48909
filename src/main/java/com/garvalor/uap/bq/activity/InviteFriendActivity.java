/*
 * Shows how many invitation codes the signed-in user holds and how many led to a registration, and
 * sends email invitations. On configure, the "userInfo" intent extra is parsed into jsonUserInfo
 * and the code list is requested; both requests later read fields from that object. Replies come
 * back through onHttpReceive, which tells them apart by shape: a JSON array is the code list and a
 * JSON object is the result of an invitation. The code list is wrapped as {"codes": [...]} and
 * bound on the UI thread, and the same object is what the detail button passes on to the next
 * screen.
 */
package com.garvalor.uap.bq.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请朋友界面
 */
public class InviteFriendActivity extends BaseActivity implements HttpHelper.IHttpResponse {

	/*邀请码次数*/
	private TextView inviteCodeCountTextView = null; 
	/*注册用户次数*/
	private TextView registeCodeCountTextView = null; 
	/*邀请朋友邮箱*/
	private EditText inviteUserMailTextView = null; 
	/*邀请内容*/
	private EditText inviteMessageTextView = null; 
	/*返回按钮*/
	private ImageButton backImagebtn = null;
	/*用户信息*/
	private JSONObject jsonUserInfo;
	/*邀请码集合*/
	private JSONObject jsonInvitationCodes;
	/*邀请请求按钮*/
	private TextView sendInviteTextView = null;
	/*明细*/
	private TextView detail;
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		setContentView(R.layout.invite_friend_activity);
		initView();
	
	}

	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		String userInfo = getIntent().getStringExtra("userInfo");
		// Only text that starts with "{" is parsed; otherwise jsonUserInfo keeps its previous
		// value, which is null on first load.
		if(userInfo != null && userInfo.startsWith("{")){
			try{
				jsonUserInfo = new JSONObject(userInfo);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		// The code list is fetched again on every configure and on rest configure, so the counts
		// follow the server.
		loadInvitationInfo();
	}

	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
		this.loadInvitationInfo();
	}

	@Override
	public void dataBind() {
		super.dataBind();
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		/*获取界面顶部邀请朋友*/
		TextView textContxt = (TextView)this.findViewById(R.id.inviteintroduce);
		textContxt.setText(R.string.inviteintroduce);
		
		/*获取界面返回按钮*/
		backImagebtn = (ImageButton)this.findViewById(R.id.invite_back_iamge); 
		backImagebtn.setOnClickListener(onclick);

		/*获取明细按钮*/
		detail = (TextView)this.findViewById(R.id.detial); 
		detail.setOnClickListener(onclick);
		
		/*获取邀请码数量*/
		inviteCodeCountTextView = (TextView)this.findViewById(R.id.allnum);
		
		/*获取邀请成功的数量*/
		registeCodeCountTextView = (TextView)this.findViewById(R.id.regiestnum);
		
		/*获取邀请人的邮箱*/
		inviteUserMailTextView = (EditText)this.findViewById(R.id.inviteinfo);
		// Asks for an email-address keyboard; the field may still hold several addresses separated
		// by ";".
		inviteUserMailTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		/*获取邀请消息*/
		inviteMessageTextView = (EditText)this.findViewById(R.id.invitemassage);
		
		/*获取邀请回调按钮*/
		sendInviteTextView = (TextView)this.findViewById(R.id.invite_compeltebtn);
		sendInviteTextView.setOnClickListener(onclick);
	}
	
	/**
	 * 发送邀请请求
	 * 上报用户邮件等
	 */
	private void sendInvite(){
		try{
			JSONObject runTime = AppConfigure.getRunTimeProperties();
			// An empty address field shows a prompt instead of sending anything.
			if(!TextUtils.isEmpty(inviteUserMailTextView.getText().toString())){
				/*发起邀请的页面*/
				JSONObject inviteFriend = runTime.getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_INVITATION);
				// The service URL is the default base plus the relative path configured for the
				// invitation service.
				String url = AppConfigure.getDefaultUrl()+inviteFriend.getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL);
				String action = inviteFriend.getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
				if(url != null & action != null){
					// Every "&&" is removed from the stored cookies before they go into the
					// request.
					String cookie = AppConfigure.getAppCookies().replace("&&", "");
					HttpHelper helper = new HttpHelper(cookie);
					JSONObject parameters = new JSONObject();
					try{
						// The message is URL-decoded as GBK before sending; text that is no valid
						// escape, such as a "%" not followed by two hex digits, is sent as typed.
						parameters.put("invitationInfo", URLDecoder.decode(inviteMessageTextView.getText().toString(),"gbk"));
					}catch(UnsupportedEncodingException e){
						e.printStackTrace();
					}catch(IllegalArgumentException e){
						parameters.put("invitationInfo", inviteMessageTextView.getText().toString());
					}
					/*多个邮箱以分号分隔*/
					JSONArray jsonArray = new JSONArray();
					for(String email:inviteUserMailTextView.getText().toString().split(";")){
						JSONObject jsonArrayItem = new JSONObject();
						jsonArrayItem.put("address", email);
						jsonArrayItem.put("addressName", email);
						jsonArray.put(jsonArrayItem);
					}
					parameters.put("invitees", jsonArray);
					// The organisation id comes from the "tenantUid" field of the user info passed
					// in the intent.
					parameters.put("orgUid", jsonUserInfo.getString("tenantUid"));
					// The reply goes to onHttpReceive; an object reply there is reported as the
					// invitation result.
					helper.synchronizeRequest(url, parameters.toString(), action, this);
				}
			}else{
				new AlertDialog.Builder(this).setTitle("提示信息").setMessage("请输入邀请人").setPositiveButton("确定", null).show();
			}
		
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 打开邀请码集合详细信息
	 * 传递该界面的所用资源
	 */
	private void open(){
		// The codes come with the first reply; until then there is nothing to show.
		if(jsonInvitationCodes == null){
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("codes", jsonInvitationCodes.toString());
		intent.setClass(this, InvateDetialInfoActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 从服务器端获取邀请码统计信息
	 */
	private void loadInvitationInfo(){
		try{
			JSONObject runTime = AppConfigure.getRunTimeProperties();
			JSONObject invitationCodes = runTime.getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_INVITATIONCODES);
			// The user's "uid" is appended directly to the configured path, with no separator
			// added.
			String url = AppConfigure.getDefaultUrl()+invitationCodes.getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL)+jsonUserInfo.getString("uid");
			String action = invitationCodes.getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION);
			if(url != null){
				String cookies = AppConfigure.getAppCookies().replace("&&", "");
				HttpHelper helper = new HttpHelper(cookies);
				// No body is sent; the reply is expected to be a JSON array of codes.
				helper.synchronizeRequest(url, null, action, this);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 数据绑定
	 * @param jsonObject 保存本次绑定的数据
	 */
	protected void dataBind(JSONObject jsonObject){
		try{
			// The object is kept before it is read, so the detail screen can still receive it if
			// counting fails partway.
			jsonInvitationCodes = jsonObject;
			JSONArray codes = jsonObject.getJSONArray("codes");
			/*绑定邀请码数量*/
			inviteCodeCountTextView.setText(String.valueOf(codes.length()));
			int count = 0;
			for(int i=0;i<codes.length();i++){
				// Codes whose status is 3 count as registrations; with statuses 1, 3 and 3 the
				// screen shows 3 codes and 2 registrations.
				if(codes.getJSONObject(i).getInt("status") == 3){
					count++;
				}
			}
			/*绑定成功注册的数量*/
			registeCodeCountTextView.setText(String.valueOf(count));
		}catch(JSONException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/*邀请朋友界面所有控件点击事件*/
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The same listener serves three views, so the action is chosen by the clicked view's
			// id.
			switch(view.getId()){
				case R.id.invite_back_iamge://回退邀请朋友界面
					finish();
					break;
				case R.id.invite_compeltebtn://发出邀请请求
					sendInvite();
					break;
				case R.id.detial://查询邀请详细信息
					open();
					break;	
			}
		}
	};

	@Override
	public void onHttpReceive(int code, String msg, String cookies) {
		if(msg != null){
			// The reply type is judged only by its first and last characters; text that starts
			// with neither "[" nor "{" is ignored.
			if((msg.startsWith("[")
					&& msg.endsWith("]"))){
				/*从服务器端获取到的邀请码集合*/
				try{
					final JSONObject result = new JSONObject();
					// The array is wrapped under "codes" because dataBind reads it from that key.
					result.put("codes", new JSONArray(msg));
					// Views and dialogs are touched only from inside runOnUiThread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dataBind(result);
						}
					});
				}catch(JSONException e){
					e.printStackTrace();
				}
			}else if((msg != null && msg.startsWith("{") && msg.endsWith("}"))){/*返回邀请结果*/
				// Only HTTP 200 counts as success; any other code with an object body shows the
				// failure message.
				final boolean sent = code == 200;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						new AlertDialog.Builder(InviteFriendActivity.this).setTitle("提示信息").setMessage(sent ? "邀请成功" : "邀请失败").setPositiveButton("确定", null).show();
					}
				});
			}
		}
	}


}
