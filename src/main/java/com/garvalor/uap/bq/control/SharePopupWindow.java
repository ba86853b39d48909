/*
 * Shows a full-screen share popup. Its icons and close label forward clicks to a single listener
 * from the caller. A touch released above the popup's pop_layout area dismisses the popup and
 * restores the host window's opacity.
 */
package com.garvalor.uap.bq.control;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvalor.uap.bq.R;

public class SharePopupWindow extends PopupWindow {

	private Activity context;

	private View.OnClickListener onclick;

	LayoutInflater inflater;

	public View mMenuView;
	
	private TextView closepopup;
	
	private ImageView qq_btn;
	
	private ImageView qq_zone;
	
	private ImageView weiXin;
	
	private ImageView weiFriend;
	
	private ImageView sinaWeibo;
	
	private ImageView mailShare;
	
	private ImageView messageShare;

	/**
	 * The context must be an Activity, since the touch handler changes its window attributes. The
	 * popup fills the parent and is focusable so it receives touches and key events.
	 */
	public SharePopupWindow(Context context, View.OnClickListener onclick) {
		super();
		this.context = (Activity) context;
		this.onclick = onclick;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_popupgae, null);
		mMenuView.setFocusableInTouchMode(true);
		mMenuView.setFocusable(true);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		initView();
		// Closes only on ACTION_UP when the touch y lies above the top of pop_layout. For example,
		// with pop_layout top at 600, releasing at y 300 dismisses and resets alpha to 1.0.
		// Returning true consumes every touch on the root.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
						// 取消半透明效果
						WindowManager.LayoutParams lp = SharePopupWindow.this.context.getWindow()
								.getAttributes();
						lp.alpha = 1.0f;
						SharePopupWindow.this.context.getWindow().setAttributes(lp);
					}
				}
				return true;
			}
		});
	}

	/**
	 * Six views are bound here, each to the same listener, which must tell them apart by id.
	 */
	void initView() {
		closepopup = (TextView)mMenuView.findViewById(R.id.closepopup);
		closepopup.setOnClickListener(onclick);
		
		qq_btn = (ImageView)mMenuView.findViewById(R.id.qq);
		qq_btn.setOnClickListener(onclick);
		
		qq_zone = (ImageView)mMenuView.findViewById(R.id.qqzone);
		qq_zone.setOnClickListener(onclick);
		
		weiXin = (ImageView)mMenuView.findViewById(R.id.wechat);
		weiXin.setOnClickListener(onclick);
		
		weiFriend = (ImageView)mMenuView.findViewById(R.id.wechatmoments);
		weiFriend.setOnClickListener(onclick);
		
		mailShare = (ImageView)mMenuView.findViewById(R.id.laiwang);
		mailShare.setOnClickListener(onclick);
	}

}
