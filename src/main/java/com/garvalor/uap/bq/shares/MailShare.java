/*
 * Opens the user's mail app for sharing. EmailShare sends a JSON item's title and url through
 * ACTION_SEND and waits for a result under MAILSHARE_REQUEST_CODE. ShareEmail opens a fixed,
 * pre-addressed message through ACTION_SENDTO. Both show a toast when no app can handle the
 * intent.
 */
package com.garvalor.uap.bq.shares;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件分享
 * 
 * 
 */
public class MailShare {
	/**
	 * The request code the hosting activity sees in onActivityResult after EmailShare.
	 */
	public static int MAILSHARE_REQUEST_CODE = 2222222; 
	private Context context;

	public MailShare(Context context) {
		super();
		this.context = context;
	}

	public  void EmailShare(JSONObject object) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        try {
			String str = "mailto:";
			intent.setData(Uri.parse(str));  
			intent.setType("text/html");  
			intent.setType("image/*");  
			intent.putExtra(Intent.EXTRA_SUBJECT, object.getString("title"));  
			// The url is parsed as HTML, so any tags in it become styled text and entities are
			// decoded. If title or url is missing, the catch leaves the intent partly filled and
			// it is still launched.
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(object.getString("url")));
		} catch (JSONException e) {
			e.printStackTrace();
		}  
        // The context must be an Activity here, because the result comes back through
        // startActivityForResult.
        if (intent.resolveActivity(context.getPackageManager())!=null) {  
	             ((Activity) context).startActivityForResult(intent, MAILSHARE_REQUEST_CODE);  
		}else{ 
				Toast.makeText(context, "没有邮件客户端", Toast.LENGTH_LONG).show();
			}
	}
	 /**
	 * 分享邮件
	 */
	 public void ShareEmail() {
	 	Intent data=new Intent(Intent.ACTION_SENDTO);
            	String str = "mailto:"+"share@mail.example";
             data.setData(Uri.parse(str));
             data.putExtra(Intent.EXTRA_SUBJECT, "BQCloud");
             data.putExtra(Intent.EXTRA_TEXT,"\ufffd\ufffd\u04ed\u02b9\ufffd\ufffdBQCloud");
             // Started without asking for a result, so no request code is involved.
             if (data.resolveActivity(context.getPackageManager()) != null) {
                 context.startActivity(data);
             } else {
                 Toast.makeText(context, "没有邮件客户端", Toast.LENGTH_LONG).show();
             }
	}
}
