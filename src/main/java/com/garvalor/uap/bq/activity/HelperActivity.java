/*
 * Shows the help page in a web view built in code and placed into the layout's help_root
 * container; either of two controls closes the screen. The web view is created and loaded on first
 * request and reused after that. It points at the configured default URL with "/help" appended.
 */
package com.garvalor.uap.bq.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.WebViewEventProxy;
import com.garvalor.uap.bq.control.WKFrameWebView;
import com.garvalor.uap.bq.customconfig.AppConfigure;

public class HelperActivity extends BaseActivity {
	private WKFrameWebView webview = null;
	private ImageButton backImageBtn = null;
	private TextView back_btn = null;
	private LinearLayout helpRoot = null;
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		setContentView(R.layout.help_activity);
		initView();
	}
	
	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		
	}
	
	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
	}
	
	private void initView(){
		helpRoot = (LinearLayout) findViewById(R.id.help_root);
		// The layout must already be set, since help_root is looked up in it before the web view
		// is added.
		helpRoot.addView(getWebView());
		backImageBtn = (ImageButton) findViewById(R.id.help_back_iamge);
		backImageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				HelperActivity.this.finish();
			}
		});
		back_btn = (TextView) findViewById(R.id.help_back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HelperActivity.this.finish();
			}
		});
	}
	
	/**
	 * Builds the view lazily. initialize with the event proxy runs before loadUrl, and the layout
	 * params make it fill its container.
	 */
	private WKFrameWebView getWebView(){
		if (webview == null) {
			webview = new WKFrameWebView(this);
			webview.initialize(new WebViewEventProxy(this),this);
			webview.setLayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			webview.loadUrl(AppConfigure.getDefaultUrl()+"/"
					+ "help");
		}
		return webview;
	}
}
