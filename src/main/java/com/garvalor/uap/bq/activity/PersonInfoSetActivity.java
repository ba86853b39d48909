/*
 * Shows and edits the signed-in user's profile: avatar, nickname and sex, with a link to password
 * change. onLoadConfigure reads the "userInfo" JSON extra, shows it, and asks the server for the
 * full profile. onHttpReceive stores that reply in userFullInfo, which the nickname page and the
 * sex save need. A new avatar comes from the album or the camera, passes through the crop screen,
 * is shown rounded, and is uploaded as Base64 PNG. Its path goes back to the caller on close. Each
 * popup dims the window to alpha 0.6, and every dismiss path restores it to 1.
 */
package com.garvalor.uap.bq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.ActivityUtil;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.ImageResizeUtil;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.control.PictureSelectWindow;
import com.garvalor.uap.bq.control.SexPopupWindow;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoSetActivity extends BaseActivity implements HttpHelper.IHttpResponse {

	/**
	 * Request codes that onActivityResult uses to tell the album, camera and crop results apart.
	 */
	private final int START_ALBUM_REQUESTCODE = 1;
	private final int CAMERA_WITH_DATA = 2;
	private final int CROP_RESULT_CODE=3;	

	private TextView firstName=null;
	private TextView sex=null;
	private TextView back_btn=null;
	private RelativeLayout surNameLay=null;
	private RelativeLayout sexLay=null;
	private RelativeLayout modifyPassWordLayout=null;
	private RelativeLayout nameLayout=null;
	private RelativeLayout userPhoneLayout=null;
	private RelativeLayout personInfoRoot=null;

	private ImageButton backImageBtn=null;
	private SexPopupWindow sexPopup=null;
	private ImageButton imageSelect=null;
	private PictureSelectWindow picturePopup=null;
	/**
	 * Last avatar file path: first the picked or captured source, then the cropped file. close()
	 * returns it only when it is non-null.
	 */
	private String path=null;

	/**
	 * The basic user JSON from the "userInfo" extra. Later requests read "uid" and "tenantUid"
	 * from it.
	 */
	private JSONObject userInfoObj=null;
	/**
	 * The full profile from the server, with "user" and "userRegInfo" objects. It stays null until
	 * onHttpReceive parses a reply that contains "userRegInfo".
	 */
	private JSONObject userFullInfo=null;

	/**
	 * The camera writes its photo to this file name under the external storage root, and the crop
	 * step reads the same file.
	 */
	public static final String TMP_PATH = "clip_temp.jpg";
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		setActivityTheme();
	}

	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		AppConfigure.runTimeProperties();
		setContentView(R.layout.person_info_set_activity);
		initView();
		String userInfo=getIntent().getStringExtra("userInfo");
		if (userInfo!=null) {			
			try {
				userInfoObj=new JSONObject(userInfo);
				dataBind(new JSONObject(userInfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		getUserFullInfo();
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
		// Needs personInfoRoot, which initView assigns, to be set before this runs. Otherwise the
		// call fails on a null view.
		personInfoRoot.setBackgroundColor(Color.parseColor(AppThemeUtil.getAppTheme()));
	}

	@SuppressLint("NewApi")
	private void initView(){
		firstName=(TextView) findViewById(R.id.personnicknametext);
		sex=(TextView) findViewById(R.id.personsextext);
		personInfoRoot=(RelativeLayout) findViewById(R.id.personinfo_root);

		surNameLay=(RelativeLayout) findViewById(R.id.nicknamelayoyt);
		surNameLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// userFullInfo is null until onHttpReceive has parsed the full-info reply; a tap
				// before that reply arrives opens nothing.
				if (userFullInfo == null) {
					return;
				}
				JSONObject intentObj=new JSONObject();
				try {
					// The nickname page gets both user JSONs and the name currently shown, each as
					// a string.
					intentObj.put("userInfo", userInfoObj.toString());
					intentObj.put("userFullInfo", userFullInfo.toString());
					intentObj.put("firstName", firstName.getText().toString());
					ActivityUtil.openPage(PersonInfoSetActivity.this, ModifyNickNameActivity.class, intentObj,false, START_ALBUM_REQUESTCODE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		sexLay=(RelativeLayout) findViewById(R.id.sexlayoyt);
		sexLay.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				sexPopup=new SexPopupWindow(PersonInfoSetActivity.this,itemOnClickListener);
				sexPopup.showAtLocation(sexLay, Gravity.CENTER, 0, 0);
				sexPopup.mMenuView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Returns false even after handling back, so the key event still passes on
						// to other handlers.
						if (keyCode==KeyEvent.KEYCODE_BACK) {
							WindowManager.LayoutParams lp=getWindow().getAttributes();
							lp.alpha=1f;
							getWindow().setAttributes(lp);
							sexPopup.dismiss();
						}
						return false;
					}
				});

				WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.alpha=0.6f;
				getWindow().setAttributes(lp);
			}
		});

		backImageBtn=(ImageButton) findViewById(R.id.person_set_back_iamge);
		backImageBtn.setOnClickListener(itemOnClickListener);
		back_btn=(TextView) findViewById(R.id.person_set_back_btn);
		back_btn.setOnClickListener(itemOnClickListener);
		imageSelect=(ImageButton) findViewById(R.id.personsetnext);
		imageSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				picturePopup=new PictureSelectWindow(PersonInfoSetActivity.this,itemOnClickListener);
				picturePopup.showAtLocation(imageSelect, Gravity.CENTER, 0, 0);
				picturePopup.mMenuView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode==KeyEvent.KEYCODE_BACK) {
							WindowManager.LayoutParams lp=getWindow().getAttributes();
							lp.alpha=1f;
							getWindow().setAttributes(lp);
							picturePopup.dismiss();
						}
						return false;
					}
				});

				WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.alpha=0.6f;
				getWindow().setAttributes(lp);
			}
		});
		modifyPassWordLayout=(RelativeLayout) findViewById(R.id.modifylayoyt);
		modifyPassWordLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("userInfo", userInfoObj.toString());
				intent.setClass(PersonInfoSetActivity.this, ModifyPassWordActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Shared by both popups and both back controls. It first dismisses any popup that was created
	 * and resets the window alpha, then acts on the clicked view's id.
	 */
	View.OnClickListener itemOnClickListener=new View.OnClickListener() {
		@SuppressLint("NewApi")
		public void onClick(View v) {
			if (sexPopup!=null) {
				sexPopup.dismiss();
				WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.alpha=1f;
				getWindow().setAttributes(lp);
			}
			if (picturePopup!=null) {
				picturePopup.dismiss();
				WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.alpha=1f;
				getWindow().setAttributes(lp);
			}
			TextView sexText=(TextView) findViewById(R.id.personsextext);
			switch (v.getId()) {
			case R.id.person_set_back_iamge:
				close();
				break;
			case R.id.person_set_back_btn:
				close();
				break;
				// 提交操作--男
			case R.id.man_select:
				sexText.setText("男");
				// The text shown is set at once, but the server gets the code "1" here and "2"
				// below. Nothing is saved until userFullInfo has loaded.
				saveUserInfo("1");
				break;
				// 提交操作--女
			case R.id.wenman_select:
				sexText.setText("女");
				saveUserInfo("2");
				break;
				// 拍照设置
			case R.id.fromcamera:
				startCapture();
				break;
				// 打开相册
			case R.id.frompicture:
				startAlbum();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rounds dp to px by adding 0.5 before truncating. For example, 70 dp at density 2.0 gives
	 * 140.5, which becomes 140.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The inverse of dip2px with the same rounding. For example, 141 px at density 1.5 gives 94.0
	 * + 0.5, which becomes 94.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/** 拍照、相册返回后调用 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked apart from the RESULT_OK branch, so a page that returns CALLBACK_RESULT_CODE has
		// its "context" string passed to onCallback.
		if(resultCode == CALLBACK_RESULT_CODE && data != null){
			onCallback(data.getStringExtra("context"));
		}
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
			case START_ALBUM_REQUESTCODE:
				// The album result is resolved to a file path and then sent to the crop screen.
				startCropImageActivity(ImageResizeUtil.getFilePath(data.getData(),PersonInfoSetActivity.this));
				path=ImageResizeUtil.getFilePath(data.getData(),PersonInfoSetActivity.this);
				break;
			case CAMERA_WITH_DATA:
				// Same file that startCapture passed as EXTRA_OUTPUT, so the crop screen reads the
				// photo just taken.
				startCropImageActivity(Environment.getExternalStorageDirectory()+"/"+TMP_PATH);
				path=Environment.getExternalStorageDirectory()+"/"+TMP_PATH;
				break;
			case CROP_RESULT_CODE:
				// The cropped file replaces the source in path, and close() hands it back to the
				// caller.
				path=data.getStringExtra("crop_image");			
				Bitmap photo=BitmapFactory.decodeFile(path);
				// Scaled to the button's current size with corner radius 30. The old bitmap is
				// recycled only if it is not already recycled, and it is freed before the new one
				// replaces it.
				photo=ImageResizeUtil.resizeImage(photo,imageSelect.getWidth(),imageSelect.getHeight());
				photo=ImageResizeUtil.toRoundCorner(photo, 30);
				BitmapDrawable bitmapDraw = (BitmapDrawable) imageSelect.getDrawable();
				if (bitmapDraw!=null&&!bitmapDraw.getBitmap().isRecycled()) {
					bitmapDraw.getBitmap().recycle();
				}
				imageSelect.setImageBitmap(photo);							
				saveUserLogoImageData(photo);
				break;
			}
		}
	}

	/** 数据绑定 */
	protected void dataBind(JSONObject data) {
		try {
			// Android's JSONObject.getString returns the text "null" for a JSON null, so both a
			// null value and the literal string lead to the default avatar.
			if("null".equals(data.getString("headPhotoUrl")))
			{
				// The default avatar is scaled to 70 dp square and set as the background. A
				// downloaded photo is set as the image instead.
				float distance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
				Bitmap backBit=BitmapFactory.decodeResource(getResources(),R.drawable.userdefaultlogo);
				backBit=ImageResizeUtil.resizeImage(backBit,(int)distance,(int)distance);
				backBit=ImageResizeUtil.toRoundCorner(backBit, 30);
				imageSelect.setBackgroundDrawable(new BitmapDrawable(backBit));
			}
			else
			{
			    new DownloadImageTask(imageSelect).execute(data.getString("headPhotoUrl"));
			}
			if (!"null".equals(data.getString("nickName"))) {
				firstName.setText(data.getString("nickName"));
			}
			// A sex value of 1 shows "男". Any other number shows "女".
			sex.setText(data.getInt("sex")==1?"男":"女");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the avatar URL off the main thread. It keeps the button only through a
	 * WeakReference, so the task does not hold the view alive.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private WeakReference<ImageButton> refImageButton;
        public DownloadImageTask(ImageButton imageButton) {
            refImageButton = new WeakReference<ImageButton>(imageButton);
        }
        
        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap photo = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                photo = BitmapFactory.decodeStream(in);
            } catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
            // Null if the URL is malformed, the stream fails, or the bytes are not an image.
            // onPostExecute then leaves the button unchanged.
            return photo;
        }
        @Override
        protected void onPostExecute(Bitmap photo) {
        	if(refImageButton.get() != null && photo != null) {
				float distance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
				Bitmap backBit=ImageResizeUtil.resizeImage(photo,(int)distance,(int)distance);
				backBit = ImageResizeUtil.toRoundCorner(backBit, 30);
				refImageButton.get().setImageBitmap(backBit);
			}
        }		
    }
	private void startCropImageActivity(String path) {
		ClipImageActivity.startActivity(this, path ,CROP_RESULT_CODE);
	}

	private void getUserFullInfo(){
		try {
			// Builds the request path "tenantUid/uid". If either key is missing, the JSONException
			// is caught and no request is sent.
			String userFullInfoUrl=userInfoObj.getString("tenantUid")+"/"+userInfoObj.getString("uid");
			ServerRequestUtil.userFullInfoServer(AppConfigure.getDefaultUrl(), null, userFullInfoUrl, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 保存头像数据 */
	private void saveUserLogoImageData(Bitmap photo) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			// PNG is lossless, so the quality value of 100 has no effect. NO_WRAP keeps the Base64
			// text on one line inside the JSON body.
			photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte [] datas = baos.toByteArray();
			JSONObject imageObj=new JSONObject();
			imageObj.put("userId", userInfoObj.getString("uid"));
			imageObj.put("logoImageData", Base64.encodeToString(datas, Base64.NO_WRAP));
			ServerRequestUtil.userLogoImageUpServer(AppConfigure.getDefaultUrl(), imageObj.toString(), userInfoObj.getString("tenantUid"), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void saveUserInfo(String sex){
		if (userFullInfo == null) {
			return;
		}
		try {
			JSONObject saveObj=new JSONObject();
			// put changes the cached "user" object in place, so userFullInfo keeps the new sex for
			// later saves. Both objects are sent as nested JSON strings.
			JSONObject userObj=userFullInfo.getJSONObject("user");
			userObj.put("sex", sex);
			saveObj.put("user", userObj.toString());
			saveObj.put("userRegInfo", userFullInfo.getJSONObject("userRegInfo").toString());
			ServerRequestUtil.modifyUserInfoServer(AppConfigure.getDefaultUrl(), saveObj.toString(), userInfoObj.getString("tenantUid"), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void close(){
		Intent intent = new Intent();
		JSONObject obj=new JSONObject();
		try {
			// With no new avatar chosen, the page closes without setting a result. Otherwise the
			// caller gets {"headPhotoUrl": path} under "context". This value is a local file path.
			if(path==null)
			{
				finish();
				return;
			}
			obj.put("headPhotoUrl", path);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("context", obj.toString());			
		setResult(CALLBACK_RESULT_CODE, intent);
		finish();	
	}

	/** 打开相册选存 */
	private void startAlbum() {
		Intent intent = null;
		try {
			// Tries ACTION_GET_CONTENT first. If no activity handles it, falls back to ACTION_PICK
			// on the external MediaStore images.
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, START_ALBUM_REQUESTCODE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			intent = new Intent(Intent.ACTION_PICK, null);
			try {				
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent,START_ALBUM_REQUESTCODE);
			} catch (Exception e2) {
				e.printStackTrace();
			}			
		}
	}	

	/** 拍照 */
	private void startCapture() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),TMP_PATH)));
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	@Override
	public void onHttpReceive(int status, String data, String cookies) {
		// One callback serves every request in this page, so replies are told apart by content. A
		// JSON object that contains "userRegInfo" is taken as the full profile.
		if(data!=null&&data.startsWith("{")&&data.endsWith("}")&&data.contains("userRegInfo")){
			Log.e("data", data);
			try {
				userFullInfo=new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (data != null && data.startsWith("{") && data.endsWith("}") && data.contains("isAnonymous")) {
			// Defaults to "1", so a reply whose "isAnonymous" cannot be read is handled like an
			// anonymous one. Any value other than "0" opens LoginActivity.
			String isAnonymous="1";
			try {
				isAnonymous=new JSONObject(data).getString("isAnonymous");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!"0".equals(isAnonymous)) {
				Intent intent=new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}		
		}
	}

	@Override
	public void onCallback(String jsonString) {
		super.onCallback(jsonString);
		// firstName is null until initView runs, so a callback arriving earlier is ignored. A
		// "nickName" key updates the shown name.
		if (jsonString!=null && firstName!=null) {
			try {
				JSONObject nameObj=new JSONObject(jsonString);
				if (nameObj.has("nickName")) {
					firstName.setText(nameObj.getString("nickName"));
				}else if (nameObj.has("mobile")) {

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
