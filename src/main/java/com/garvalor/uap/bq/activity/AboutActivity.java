/*
 * Shows an about screen with client and server version rows. Configuration first sends a server
 * version request, then sets the layout and wires the views. The HTTP callback writes the returned
 * text into the server version row, using the view that initView assigns. Tapping the client
 * version row flips between a fixed version label and the modify-time string. Tapping the check
 * row registers the Pgyer crash and update managers, which either offer a download dialog or show
 * a toast saying the app is current.
 */
package com.garvalor.uap.bq.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

public class AboutActivity extends BaseActivity implements HttpHelper.IHttpResponse{  
	private TextView backBtn = null;
	private ImageButton backImageBtn = null;
	private RelativeLayout clientVersionLayout = null;
	private TextView clientVersionText = null;
	private TextView serverVersionText = null;
	private RelativeLayout checkVersionLayout = null;
	/**
	 * Text shown on every other tap of the client version row.
	 */
	private String modifyTime = "v1.0.2-2016-3-9-10:00";
	/**
	 * Records which label the client version row shows: false means the fixed version label, true
	 * means modifyTime.
	 */
	private boolean isTime = false;
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
	}
	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		// The request is sent before the views exist, and its reply is delivered later through
		// onHttpReceive.
		onloadServerVersion();
		setContentView(R.layout.about_activity);
		initView();
	}

	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
	}
	
	@Override
	public void dataBind(){
		super.dataBind();
	}
	/**
	 * 加载服务器版本号
	 */
	private void onloadServerVersion(){
		ServerRequestUtil.serverVersionServer(AppConfigure.getDefaultUrl(),"",this);
	}
	
	private void initView(){
		backBtn = (TextView) findViewById(R.id.about_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		backImageBtn = (ImageButton) findViewById(R.id.about_back_iamge);
		backImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		// 点击在版本号和修改时间之间切换
		clientVersionLayout = (RelativeLayout) findViewById(R.id.clientersionlayoutroot);
		// This listener uses clientVersionText, which is assigned a few lines below; that works
		// because a click can only arrive after initView has returned. The first tap shows
		// modifyTime, and the second tap shows the version label again.
		clientVersionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isTime){
					isTime = true;
					clientVersionText.setText(modifyTime);
				}else{
					isTime = false;
					clientVersionText.setText("v1.0.0.1");
				}
			}
		});
				
		clientVersionText = (TextView) findViewById(R.id.clientversiontext);
		serverVersionText = (TextView) findViewById(R.id.serverversiontext);
		checkVersionLayout = (RelativeLayout) findViewById(R.id.checkversionlayoyt);
		checkVersionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//检查版本更新

				// 自动集成pgyer
				PgyCrashManager.register(AboutActivity.this);

				// 自动更新检查代码
				PgyUpdateManager.register(AboutActivity.this,
						new UpdateManagerListener() {
							@Override
							public void onUpdateAvailable(final String result) {
								// 将新版本信息封装到AppBean中

								final AppBean appBean = getAppBeanFromString(result);

								// Cancel has a null listener, so it only closes the dialog.
								// Download hands the URL taken from the parsed AppBean to
								// startDownloadTask.
								new AlertDialog.Builder(AboutActivity.this)
										.setTitle("更新提示")
										.setMessage("点击下载更新新版本")
										.setNegativeButton(
												"取消",
												null)
										.setPositiveButton(
												"下载",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
																		int which) {
														startDownloadTask(
																AboutActivity.this,
																appBean.getDownloadURL());
													}
												}).show();

							}

							@Override
							public void onNoUpdateAvailable() {
								Toast.makeText(AboutActivity.this,"已经是最新版本",Toast.LENGTH_LONG).show();
							}
						});

			}
		});
	}

	@Override
	public void onHttpReceive(int code,final String data,String cookies) {
		// Only a 200 reply with a non-null body updates the row; any other reply is dropped
		// without a message.
		if(code == 200 && data != null){
			// Posts the change to the UI thread so the view is touched there, whichever thread
			// delivers the reply.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					serverVersionText.setText(data);
				}
			});
		}
	}
}
