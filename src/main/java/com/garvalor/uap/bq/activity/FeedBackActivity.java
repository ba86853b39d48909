/*
 * Collects a feedback message and contact details, checks them, and posts them as JSON to the
 * default server. The request has the form
 * {"type":"0","content":{"message":…,"images":[…],"contact":…}}, where images holds a single
 * entry: a Base64 PNG screenshot of the window minus the status bar, taken at the moment commit is
 * tapped. One shared click listener routes the back and commit views by id. The server reply is
 * parsed in onHttpReceive, and its "body" string is shown as a toast.
 */
package com.garvalor.uap.bq.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements HttpHelper.IHttpResponse{
	private TextView backBtn;
	private ImageButton backImageBtn;
	private EditText feedBackText,contactText;
	private TextView commitBtn;
	
	
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
	}

	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		setContentView(R.layout.feedback_activity);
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
	
	private void initView(){
		backBtn = (TextView) findViewById(R.id.feedback_back_btn);
		backBtn.setOnClickListener(onclick);
		backImageBtn = (ImageButton) findViewById(R.id.feedback_back_iamge);
		backImageBtn.setOnClickListener(onclick);
		feedBackText = (EditText) findViewById(R.id.feedbackedittext);
		contactText = (EditText) findViewById(R.id.contacttext);
		commitBtn = (TextView) findViewById(R.id.feedbackcommit);
		commitBtn.setOnClickListener(onclick);
	}
	
	/**
	 * Created when the field is initialized, so it already exists when initView attaches it to the
	 * three views.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.feedback_back_iamge:
				finish();
				break;
			case R.id.feedback_back_btn:
				finish();
				break;
			case R.id.feedbackcommit:
				sendOpinion();
				break;
			default:
				break;	
			}
		}
	};
	/**发送用户建议与反馈*/
	//{"type":"0","content":{"message":"xxxxxxx","images":["base64",...],"contact":"xxxxxx"}}
	private void sendOpinion(){
		// The checks run in this order: empty message, message too long, contact too long. An
		// empty contact passes and is sent as an empty string.
		if(TextUtils.isEmpty(feedBackText.getText().toString())){
			new AlertDialog.Builder(FeedBackActivity.this)
			.setTitle("提示")
			.setMessage("反馈内容不能为空")
			.setPositiveButton("确定",null)
			.show();
		}else if(feedBackText.getText().toString().length()>500){
			// length() counts UTF-16 units, so 501 characters reach this branch and exactly 500
			// pass.
			new AlertDialog.Builder(FeedBackActivity.this)
			.setTitle("提示")
			.setMessage("您输入的反馈内容过长")
			.setPositiveButton("确定",null)
			.show();
		}else if(contactText.getText().toString().length()>70){
			// The limit is 70 units: a 71-character contact is rejected here.
			new AlertDialog.Builder(FeedBackActivity.this)
			.setTitle("提示")
			.setMessage("您输入的联系方式过长")
			.setPositiveButton("确定",null)
			.show();
		}else{
        	JSONObject requestObj = new JSONObject();
        	JSONObject content = new JSONObject();
        	try {
        		requestObj.put("type","0");
        		content.put("message",feedBackText.getText().toString());
        		JSONArray images = new JSONArray();
        		// The screenshot is taken here, at send time, so it shows this feedback screen.
        		images.put(getBitmapString(takeScreenShot()));
        		content.put("images",images);
				content.put("contact",contactText.getText().toString());
				requestObj.put("content",content);
				// The JSON text is the request payload; the reply comes back through
				// onHttpReceive.
				ServerRequestUtil.sendOpinion(AppConfigure.getDefaultUrl(),requestObj.toString(),this);
			} catch (JSONException e) {
				e.printStackTrace();
        	}
		}
	}
	private String getBitmapString(Bitmap photo){ 
		 ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		 // PNG is lossless, so the quality value has no effect on the output.
		 photo.compress(Bitmap.CompressFormat.PNG, 100, baos); 
		 byte[] bitmapBytes = baos.toByteArray(); 
		 // NO_WRAP keeps the Base64 text on one line, so no line breaks are embedded in the JSON
		 // string.
		 return Base64.encodeToString(bitmapBytes, Base64.NO_WRAP); 
	}
	
	/**
	 * Writes the bitmap as a PNG to the given path; a missing path or a write error is only
	 * printed.
	 */
	private static void savePic(Bitmap b, String strFileName) {
	    FileOutputStream fos = null;
	    try {
	        fos = new FileOutputStream(strFileName);
	        if (null != fos) {
	            b.compress(Bitmap.CompressFormat.PNG, 90, fos);
	            fos.flush();
	            fos.close();
	        }
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }}
	/**生成图片*/
	private Bitmap takeScreenShot(){
	      //获取屏幕
	      View dView = getWindow().getDecorView();
	      // The decor view's drawing cache supplies a bitmap of the whole window.
	      dView.setDrawingCacheEnabled(true);
	      dView.buildDrawingCache();
	      Bitmap b = dView.getDrawingCache();
		  // 获取状态栏高度  
	      Rect frame = new Rect();  
          getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
          // The top of the visible display frame is taken as the status bar height, and rows above
          // it are cut off.
          int statusBarHeight = frame.top;  
          Log.i("TAG", "" + statusBarHeight);  
          
          // 获取屏幕长和高  
          int width = getWindowManager().getDefaultDisplay().getWidth();  
          // The crop below uses the display size. For example, 1080×1920 with a top of 72 gives a
          // 1080×1848 bitmap starting at row 72.
          int height = getWindowManager().getDefaultDisplay().getHeight();  
          // 去掉状态栏  
         Bitmap replaceBitmap = Bitmap.createBitmap(b, 0, statusBarHeight, width, height - statusBarHeight); 
         
	      // The cache is released only after the cropped bitmap has been made from it.
	      dView.destroyDrawingCache();

	      return replaceBitmap;
    }

	@Override
	public void onHttpReceive(int code,final String data,String cookies) {
		// Replies with any code other than 200 are ignored.
		if(code == 200){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only text that looks like a JSON object is parsed. A reply without a "body"
					// string throws, and the error is printed with no toast shown.
					if(data.startsWith("{") && data.endsWith("}")){
						try {
							 JSONObject allObj = new JSONObject(data);
							 //建议发送的结果
							 String result = allObj.getString("body");
							 Toast.makeText(FeedBackActivity.this, result, Toast.LENGTH_LONG).show();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
}
