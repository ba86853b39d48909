/*
 * Edits the name and address of one saved server entry. Both fields are prefilled from intent
 * extras, and the entry index comes from the "selectedID" extra. On Complete, if both fields are
 * filled, the entry is updated through AppConfigure and saved, and the screen closes. Otherwise a
 * dialog names which field is empty.
 */
package com.garvalor.uap.bq.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.customconfig.AppConfigure;

/**
 * 
 * <功能描述>
 * 修改服务
 */
public class ModifyServerActivity extends BaseActivity{
	
	private EditText serverName = null;
	private EditText serverAddress = null;
	private TextView completeBtn = null;
	private TextView back_btn = null;
	private ImageButton backImage = null;
	private RelativeLayout modifyServerNavigation = null;

	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		
	}

	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		// The layout and views are set up here, because onLoadContentView only calls super.
		// initView must still run before setActivityTheme, which colours modifyServerNavigation.
		setContentView(R.layout.modify_server_activity);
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
	
	/**
	 * 设置主题
	 */
	@Override
	public void setActivityTheme(){
		super.setActivityTheme();
		modifyServerNavigation.setBackgroundColor(Color.parseColor(AppThemeUtil.getAppTheme()));
	}
	
	private void initView(){
		serverName = (EditText)findViewById(R.id.modifyservername);
		serverName.setText(getIntent().getStringExtra(AppConfigure.APP_CONTEXT_SERVICE_LIST_NAME));
		serverAddress = (EditText)findViewById(R.id.modifyserveraddress);
		serverAddress.setText(getIntent().getStringExtra(AppConfigure.APP_CONTEXT_SERVICE_LIST_URL));		
		completeBtn = (TextView)findViewById(R.id.modifyservercompeltebtn);
		completeBtn.setOnClickListener(onclick);
		back_btn = (TextView)findViewById(R.id.modify_server_back_btn);
		back_btn.setOnClickListener(onclick);
		backImage = (ImageButton)findViewById(R.id.modify_server_back_iamge);
		backImage.setOnClickListener(onclick);
		modifyServerNavigation = (RelativeLayout)findViewById(R.id.modifyservernavigation);
	}
	
	View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_server_back_iamge:
				finish();
				break;
			case R.id.modify_server_back_btn:
				finish();
				break;
			case R.id.modifyservercompeltebtn:
				modifyServer();
				break;
			default:
				break;
			}
		}
	};
	
	private void modifyServer(){
		// Exactly one branch runs. If both fields are filled, the entry is saved. Otherwise the
		// checks go both empty, then name empty, then address empty, so a field pair that is empty
		// on both sides gets the combined message.
		if(!TextUtils.isEmpty(serverName.getText().toString()) && !TextUtils.isEmpty(serverAddress.getText().toString())){
			/**
			 * 更新数据
			 */
			int selected = getIntent().getIntExtra("selectedID", 1);
			// The type is 1 when the address ends with "html" (for example ".../index.html") and 0
			// otherwise. endsWith is case-sensitive, so "INDEX.HTML" gives 0.
			int type = 0;
			if(serverAddress.getText().toString().endsWith("html"))
				type = 1;
			AppConfigure.modifyServer(serverAddress.getText().toString(), 
					serverName.getText().toString(), 
					type, 
					selected);
			// Runs after modifyServer, so it saves the entry already updated with the new name,
			// address and type.
			AppConfigure.save(this);
			finish();
		}else if(TextUtils.isEmpty(serverName.getText().toString()) && TextUtils.isEmpty(serverAddress.getText().toString())){
			new AlertDialog.Builder(ModifyServerActivity.this).setTitle("提示")
			.setMessage("服务名称和地址不能为空").setPositiveButton("确定", null).show();
		}else if(TextUtils.isEmpty(serverName.getText().toString())){
			new AlertDialog.Builder(ModifyServerActivity.this).setTitle("提示")
			.setMessage("服务名称不能为空").setPositiveButton("确定", null).show();
		}else if(TextUtils.isEmpty(serverAddress.getText().toString())){
			new AlertDialog.Builder(ModifyServerActivity.this).setTitle("提示")
			.setMessage("服务地址不能为空").setPositiveButton("确定", null).show();
		}
	}
}
