/*
 * Popup offering camera, picture and cancel choices from the picture_select_popup layout. The
 * constructor inflates the layout, makes it focusable so the back key reaches it, and sizes the
 * window to its content. initView then gives all three entries the same caller-supplied listener,
 * which has to tell them apart by the clicked view.
 */
package com.garvalor.uap.bq.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvalor.uap.bq.R;

public class PictureSelectWindow extends PopupWindow {
	private Context context = null;
	private LayoutInflater inflater = null;
	private View.OnClickListener onclickListener = null;

	private TextView cameraText = null;

	private TextView pictureText = null;
	
	private TextView cancelText = null;
	
	public View mMenuView = null;

	public PictureSelectWindow(Context context, View.OnClickListener onclick) {
		this.context = context;
		this.onclickListener = onclick;
		inflater = LayoutInflater.from(this.context);
		mMenuView = inflater.inflate(R.layout.picture_select_popup, null);
		// 重要---使之能接受后退按钮消息
		mMenuView.setFocusableInTouchMode(true);
		mMenuView.setFocusable(true);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 初始化控件
		this.initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// If any of these ids is missing from the layout, findViewById returns null and the next
		// call throws.
		this.cameraText = (TextView)mMenuView.findViewById(R.id.fromcamera);
		this.cameraText.setOnClickListener(this.onclickListener);
		
		this.pictureText = (TextView)mMenuView.findViewById(R.id.frompicture);
		this.pictureText.setOnClickListener(this.onclickListener);
		
		this.cancelText = (TextView)mMenuView.findViewById(R.id.picturecancel);
		this.cancelText.setOnClickListener(this.onclickListener);
	}

}
