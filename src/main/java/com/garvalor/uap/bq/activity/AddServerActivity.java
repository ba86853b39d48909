/*
 * Lets the user enter a server name and address, prefilled from the currently set server in
 * AppConfigure, and stores them as a server entry. The complete button calls saveConfig and closes
 * the screen only when it returns true, so a failed check keeps the user's input on screen. Both
 * back controls close the screen without saving.
 */
package com.garvalor.uap.bq.activity;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.customconfig.CustomConfig;

/**
 * 增加服务地址Activity
 */
public class AddServerActivity extends BaseActivity {
	CustomConfig cfg = new CustomConfig(this);
	private EditText serverName;
	private EditText serverAddress;
	private ImageButton back_btn;
	private TextView back_text;
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		setContentView(R.layout.add_server_activity);
		initView();
	}

	private void initView(){
		getBackButton();
		getCompleteBtn();
		getServerName();
		getServerAddress();
	}

	private void getServerName() {
		serverName = (EditText) findViewById(R.id.servername);
		// Keeps each field to one line, so the Enter key cannot put a line break into the name or
		// the address.
		serverName.setSingleLine();
		serverName.setText(AppConfigure.getSettedname());
	}

	private void getServerAddress() {
		serverAddress = (EditText) findViewById(R.id.serveraddress);
		serverAddress.setSingleLine();
		serverAddress.setText(AppConfigure.getSettedUrl());
	}

	/**
	 * 用于返回的button
	 */
	private void getBackButton() {
		back_btn = (ImageButton) findViewById(R.id.back_to_server_iamge);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddServerActivity.this.finish();
			}
		});
		back_text = (TextView) findViewById(R.id.add_server_back_btn);
		back_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddServerActivity.this.finish();
			}
		});
	}

	/**
	 * 完成的事件
	 */
	private void getCompleteBtn() {
		TextView completeBtn = (TextView) findViewById(R.id.compeltebtn);
		completeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(saveConfig()){
					AddServerActivity.this.finish();
				}
			}
		});
	}

	/**
	 * 校验输入并保存服务器配置
	 * @return 保存成功返回true
	 */
	public boolean saveConfig() {
		// Every validation branch leaves this false, so only a completed save closes the screen.
		boolean returnValue=false;
		// The both-empty case is tested first so that it gets its own message; with the branches
		// in the other order, the name-only message would show instead.
		if(TextUtils.isEmpty(serverName.getText().toString())
				&& TextUtils.isEmpty(serverAddress.getText().toString())){
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("服务器地址和名称不能为空")
					.setPositiveButton("确定",null)
					.show();
		}else if(TextUtils.isEmpty(serverName.getText().toString())){
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("服务器名称不能为空")
					.setPositiveButton("确定",null)
					.show();
		}else if(TextUtils.isEmpty(serverAddress.getText().toString())){
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("服务器地址不能为空")
					.setPositiveButton("确定", null)
					.show();
		}else{
			int isPhone=0;
			if(serverAddress.getText().toString().endsWith("html")){
				isPhone=1;
			}
			AppConfigure.addServer(serverAddress.getText().toString(), serverName.getText().toString(), isPhone);
			// addServer only changes the in-memory configuration; save writes it out, so the entry
			// survives a restart.
			AppConfigure.save(AddServerActivity.this);
			returnValue=true;
		}
		return returnValue;
	}

}
