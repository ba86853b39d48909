/*
 * Builds a full-width popup from the add-server layout and exposes its two input fields, so the
 * caller's click listener can read them.
 */
package com.garvalor.uap.bq.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.garvalor.uap.bq.R;

/**
 * 添加服务器弹出框. The caller's listener gets the clicks of canceladdserver and addserverbtn and
 * reads the two fields.
 */
public class AddServerPopupWindow extends PopupWindow {
	public View mMenuView = null;
	public EditText serverName = null;
	public EditText serverAddress = null;

	public AddServerPopupWindow(Context context, View.OnClickListener onclick) {
		// Inflated without a parent, so the width and height set on the popup below decide its
		// size.
		mMenuView = LayoutInflater.from(context).inflate(R.layout.add_server_pupouwidow, null);
		// 使之能接受后退按钮消息
		mMenuView.setFocusableInTouchMode(true);
		mMenuView.setFocusable(true);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		serverName = (EditText) mMenuView.findViewById(R.id.server_name);
		serverAddress = (EditText) mMenuView.findViewById(R.id.server_address);
		// Both buttons share one listener, and the caller tells them apart by view id.
		mMenuView.findViewById(R.id.canceladdserver).setOnClickListener(onclick);
		mMenuView.findViewById(R.id.addserverbtn).setOnClickListener(onclick);
	}
}
