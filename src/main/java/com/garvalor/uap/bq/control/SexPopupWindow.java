/*
 * Builds a focusable popup from R.layout.sex_select_popup and routes clicks on its three text
 * options to one listener supplied by the caller. That listener tells the options apart by view
 * id.
 */
package com.garvalor.uap.bq.control;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvalor.uap.bq.R;

public class SexPopupWindow extends PopupWindow {

	
	private Activity context = null ;
	
	private LayoutInflater inflater = null;
	
	public View mMenuView = null ; 
	
	private View.OnClickListener onclickListener = null;
	
	private TextView manText = null ;
	
	private TextView womanText = null;
	
	private TextView cancelSexSelected = null ;
	
	/**
	 * The context must be an Activity, or the cast throws. initView runs last because it needs
	 * mMenuView inflated and onclickListener set.
	 */
	public SexPopupWindow(Context context,View.OnClickListener onclick) {
		super();
		this.context = (Activity) context ;
		this.onclickListener = onclick;
		this.inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.sex_select_popup, null);
		mMenuView.setFocusableInTouchMode(true);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		initView();
	}
	
	/**
	 * All three views share the caller's listener. Each id must exist in the layout, or
	 * findViewById returns null and setOnClickListener throws.
	 */
	private void initView() {
		
		manText = (TextView)mMenuView.findViewById(R.id.man_select);
		manText.setOnClickListener(onclickListener);
		
		womanText = (TextView)mMenuView.findViewById(R.id.wenman_select);
		womanText.setOnClickListener(onclickListener);
		
		cancelSexSelected = (TextView)mMenuView.findViewById(R.id.cancel_sex_select);
		cancelSexSelected.setOnClickListener(onclickListener);
	}
	
	
}
