/*
 * Share sheet for recommending the app, offering WeChat chat, WeChat Moments and QQ, plus a close
 * entry wired to the caller's listener. The constructor inflates the layout at full width with an
 * animation style and registers a WeChat API client. It also installs a touch handler that
 * dismisses the sheet when the finger lifts above its content. Each share button builds its own
 * request and hands it to the vendor SDK, and sharing does not dismiss the sheet. The context must
 * be an Activity, because the dismiss path changes that activity's window.
 */
package com.garvalor.uap.bq.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.shares.QQShares;
import com.garvalor.uap.bq.shares.listener.QQBaseUiListener;

/**
 * 推荐好友popupWindow
 * 
 */
public class RecommendFriendPopupWindow extends PopupWindow {

	private Activity context;
	private LayoutInflater inflater;
	public View.OnClickListener onclick;
	public View mMenuView;
	
	/** 微信的api */
	private IWXAPI wxApi = null;
	/** 新浪微博的api */
	private IWeiboShareAPI mWeiboShareAPI = null;
    
	private ImageButton weiXinShareBtn = null;
	
	private ImageButton weiXinCircleShareBtn = null;
	
	private ImageButton qqShareBtn = null;
	
	private TextView exitBtn = null;
	
	public RecommendFriendPopupWindow(final  Context context, View.OnClickListener onclick) {
		super();
		
		// Cast to Activity so the touch handler can reach getWindow; a plain Context throws
		// ClassCastException here.
		this.context = (Activity) context;
		this.onclick = onclick;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mMenuView = inflater.inflate(
				R.layout.recommended_friend_popupwindow, null);
		// 重要---使之能接受后退按钮消息
		this.mMenuView.setFocusableInTouchMode(true);
		this.mMenuView.setFocusable(true);
		//设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置popup的动画效果 
        this.setAnimationStyle(R.style.PopupAnimation);
        //mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
        this.mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of the root content is the boundary: an ACTION_UP with y above it counts
				// as a touch outside the sheet.
				int height = mMenuView.findViewById(R.id.recommend_friend_popupwindow_root).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
						// Sets the activity window's alpha back to 1, so any dimming applied while
						// the sheet was shown is cleared.
						WindowManager.LayoutParams lp = RecommendFriendPopupWindow.this.context.getWindow().getAttributes();
        		        		lp.alpha = 1f;
        		        RecommendFriendPopupWindow.this.context.getWindow().setAttributes(lp);
					}
				}				
				// Consumes every touch that reaches the root view, including those below the
				// boundary that do nothing.
				return true;
			}
		});
		
		// 初始化微信的
		this.wxApi = WXAPIFactory.createWXAPI(this.context,
				"YOUR_WECHAT_APP_ID", false);
		this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
		this.initView();
	}
	
	/**
	 * 渲染界面
	 */
	private void initView() {
		this.weiXinShareBtn = (ImageButton)mMenuView.findViewById(R.id.weixinshareimage);
		this.weiXinShareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Flag 0 sends to a single chat, and flag 1 on the next button sends to Moments.
				wechatShare(0, "BQ移动");
			}
		});
		
		this.weiXinCircleShareBtn = (ImageButton)mMenuView.findViewById(R.id.weixinchatmomentsimage);
		this.weiXinCircleShareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				wechatShare(1, "BQ移动");
			}
		});
		
		this.qqShareBtn = (ImageButton)mMenuView.findViewById(R.id.qqchatimage);
		this.qqShareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				qqShare();
			}
		});
		
		this.exitBtn = (TextView)this.mMenuView.findViewById(R.id.closerecommendpopup);
		this.exitBtn.setOnClickListener(this.onclick);
	}
	
	/**
	 * 
	 * 功能描述:qq分享
	 */
	private void qqShare(){
		// Builds the QQ share Bundle from a fixed title, summary, link, image and app name. It
		// sends the Bundle through the mTencent instance that QQShares holds, and a
		// QQBaseUiListener receives the outcome.
		QQShares share  = new QQShares(this.context);
		 final Bundle params = new Bundle(); 
		 params.putInt("req_type", 1);  
		 params.putString("title", "分享标题");//分享的标题
		 params.putString("summary",  "描述");//分享的描述
		 params.putString("targetUrl",  "http://share.example");//分享的调转地址
		 params.putString("imageUrl", "http://images.example:9217/portal/mobile/image/icon60.png");//分享的图片URL
		 params.putString("appName",  "BQ移动分");//手Q客户端顶部，替换“返回”按钮文字，如果为空，用返回代替 
		 params.putInt("cflag", 2);//分享额外选项
		 share.mTencent.shareToQQ(this.context, params,new QQBaseUiListener());
	
	}
	/**
	 * 微信分享
	 */
	public void wechatShare(int flag,String content) {
		try {
			// When WeChat is missing, only a toast is shown; the request is still built and sent
			// afterwards.
			if(!wxApi.isWXAppInstalled()){
				Toast.makeText(context,"你还没有安装微信", Toast.LENGTH_LONG).show();
			}
		 WXWebpageObject webpage = new WXWebpageObject();
		       WXMediaMessage msg = new WXMediaMessage(webpage);
		       webpage.webpageUrl = "http://share.example";
		       msg.title = content;
		       msg.description = content;
		       Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.app);
		       msg.setThumbImage(thumb);
		       thumb.recycle();
		       SendMessageToWX.Req req = new SendMessageToWX.Req();
		       // The current time in milliseconds serves as this request's transaction id.
		       req.transaction = String.valueOf(System.currentTimeMillis());
		       req.message = msg;
		       // Flag 0 selects a chat session, and any other value selects the Moments timeline.
		       req.scene = flag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;	
		       wxApi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
