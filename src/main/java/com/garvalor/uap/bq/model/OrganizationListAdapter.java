/*
 * Backs a list of organizations the user can switch between. Row 0 is always drawn as the personal
 * space with a fixed tenant uid, and every later row takes its name from "tenant" and its uid from
 * "tenantRegInfo" in the JSON array. The row whose uid matches AppConfigure's tenant uid is
 * checked and locked. Checking another row sends a switch request through ServerRequestUtil, with
 * this adapter as the HTTP callback. onHttpReceive then commits the requested uid and redraws, so
 * the check mark moves only after the server accepts; the context must be a
 * SwitchOrganizationActivity, since rows read its logo list and the callback writes its
 * Organization field.
 */
package com.garvalor.uap.bq.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.activity.SwitchOrganizationActivity;
import com.garvalor.uap.bq.bq.util.ImageResizeUtil;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationListAdapter extends BaseAdapter 
                                    implements HttpHelper.IHttpResponse {
	private List<Bitmap> logoImageList;
	private Context context;
	private JSONArray dataList;
	/** The tenant asked for by the last switch, stored when the server answers it. */
	private String willOrgUid;
	/**
	 * Overwritten by every getView call, so it only refers to the holder of the row being bound.
	 */
	ViewCache viewCache;
	/**
	 * Used as row 0's uid, both when matching the active tenant and when requesting a switch to
	 * the personal space.
	 */
	public static final String PERSONTENANTUID = "000000000000000000000000000000000001";
	public OrganizationListAdapter(Context context,JSONArray dataList){
	   this.context = context;
	   this.dataList = dataList;
	}
	@Override
	public int getCount() {
		// Row 0 is counted here too, so the array's first entry belongs to the personal row; its
		// "uid" is also read as the current user's uid when switching.
		return dataList.length();
	}
	
	public void setLogoImageList(List<Bitmap> logoImageList){
		this.logoImageList = logoImageList;
	}
	/**
	 * 设置组的数据集合
	 * @param data update view
	 */
	public void setItems(JSONArray data){
		this.dataList = data;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when org.json has no value at the position.
		Object item = null;
		try {
			item = dataList.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	String logoUrl = null;
	JSONObject tenantRegInfo = null;
	@SuppressLint("NewApi") @Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A fresh holder is built on every call but kept only for newly inflated rows; recycled
		// rows reuse the one stored in their tag.
		viewCache = new ViewCache();
		if(contentView == null){
		    contentView = LayoutInflater.from(context).inflate(R.layout.switch_organzation_list, null);
		    viewCache.organizationImage = (ImageButton)contentView.findViewById(R.id.organizationimagebtn);
		    viewCache.organizationName = (TextView)contentView.findViewById(R.id.organizationnametext);
		    viewCache.organizationIsUsed = (CheckBox)contentView.findViewById(R.id.organizationcheckbox);
		    contentView.setTag(viewCache);
		 }else{
			 viewCache = (ViewCache)contentView.getTag();
		 }
		JSONObject listItem = (JSONObject)getItem(position);
		String organizationName = null;
		String uid = null;
		//如果显示的是个人空间内容
		if(position == 0){
			   organizationName = "\u4e2a\u4eba\u7528\u6237";
			   uid = PERSONTENANTUID;
		}else{
			try {
				// tenantRegInfo is a field, not a local, so for row 0 or a failed lookup it keeps
				// whatever the last bound row left; row 0's click path never reads it.
				tenantRegInfo = listItem.getJSONObject("tenantRegInfo");
				organizationName = listItem.getJSONObject("tenant").getString("name");
				uid = tenantRegInfo.getString("uid");
			} catch (JSONException e1) {
				e1.printStackTrace();
			} 
		}
		//本行对应的组织注册信息
		final JSONObject itemRegInfo = tenantRegInfo;
		// The logo comes from the activity's organizationImage list by position, so that list must
		// have at least getCount() entries and follow the same order.
		viewCache.organizationImage.setBackgroundDrawable(new BitmapDrawable(((SwitchOrganizationActivity)context).organizationImage.get(position)));
		viewCache.organizationName.setText(organizationName);
		// The listener is replaced on every bind, so it always uses the position and registration
		// info of the row currently shown.
		viewCache.organizationIsUsed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((CheckBox)v).isChecked()){
					// The first array entry's "uid" is sent as the current user id; with an empty
					// array it stays null.
					String userId = null;
					if(dataList.length() > 0){
						try {
							userId = ((JSONObject) dataList.get(0)).getString("uid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					try {
						// The tenant uid is stored once the server has answered the switch.
						if(position == 0){
							switchOrganization(userId, PERSONTENANTUID);
						}else{
							switchOrganization(userId,itemRegInfo.getString("uid"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Redraws at once, but AppConfigure's tenant uid has not changed yet, so the
					// box just clicked is drawn unchecked until a successful reply redraws it
					// checked.
					notifyDataSetChanged();
				}
			}
		});
		//标记当前使用的组织
		if(AppConfigure.getTenantUid().equals(uid)){
			viewCache.organizationIsUsed.setChecked(true);
			viewCache.organizationIsUsed.setClickable(false);
		}else{
			viewCache.organizationIsUsed.setChecked(false);
			viewCache.organizationIsUsed.setClickable(true);
		}
		return contentView;
	}
	
	  /**
     * 缓存View数据，保证滑动流畅
     *
     */
    private class ViewCache{
    	ImageButton organizationImage;
    	TextView organizationName;
    	CheckBox organizationIsUsed;
    }
	
    /**
     * 切换组织
     * @param curUserUid
     * @param willOrgUid
     */
    public void switchOrganization(String curUserUid,String willOrgUid){
    	// Recorded before the request so onHttpReceive can commit it; a second switch sent before
    	// the first reply replaces it, and that reply then commits the newer uid.
    	this.willOrgUid = willOrgUid;
    	JSONObject obj = new JSONObject();
    	try {
			obj.put("curUserUid", curUserUid);
			obj.put("willOrgUid", willOrgUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// The body holds curUserUid and willOrgUid; the reply arrives later through onHttpReceive
    	// on this adapter.
    	ServerRequestUtil.switchOrgServer(AppConfigure.getDefaultUrl(), obj.toString(), this);
    }
	@Override
	public void onHttpReceive(int status, String data, String cookies) {
		// Only status 200 with a body wrapped in braces counts as success; any other reply is told
		// as a failed switch. The UI work is posted to the main thread because the callback may run
		// off it.
		if(status == 200 && data != null && data.startsWith("{") && data.endsWith("}")){
			((Activity)context).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// On success the tenant uid is committed, the raw reply goes to the activity,
					// and the switch flag is raised before the redraw moves the check mark.
					AppConfigure.setTenantUid(willOrgUid);
					Toast.makeText(context, "\u7ec4\u7ec7\u5207\u6362\u6210\u529f", Toast.LENGTH_LONG).show();
					((SwitchOrganizationActivity)context).Organization = data;
					AppConfigure.setSwitch(true);
					notifyDataSetChanged();
				}
			});
		}else{
			((Activity)context).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(context, "\u7ec4\u7ec7\u5207\u6362\u5931\u8d25", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	//获取网络图片直接在按钮上显示
	private  class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Held weakly so a pending download does not keep a discarded button alive; onPostExecute
         * checks for null before each use.
         */
        private WeakReference<ImageButton> refImageButton;
     
        public DownloadImageTask(ImageButton target) {
        	this.refImageButton = new WeakReference<ImageButton>(target);
        }
     
        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                 URL url = new URL(urls[0]);
                 //从URL获取图片
                 return BitmapFactory.decodeStream(url.openStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
     
        @Override
        protected void onPostExecute(Bitmap photo) {
        	if(refImageButton.get() != null && photo != null){
        		// Scales the image to the button's current width and height and rounds its corners
        		// with radius 30 before showing it.
        		Bitmap backBit = ImageResizeUtil.toRoundCorner(ImageResizeUtil.resizeImage(photo, refImageButton.get().getWidth(),
        				                         refImageButton.get().getHeight()), 30);
        		refImageButton.get().setImageBitmap(backBit);
        	}
        }
    }

}
