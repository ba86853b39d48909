/*
 * Builds a focusable, wrap-content popup window around the layout R.layout.sex_select_popup.
 */
package com.garvalor.uap.bq.control;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garvalor.uap.bq.R;

public class SearchHistoryPopupWindow extends PopupWindow {

	
	private Activity context = null ;

	private View.OnClickListener onclickListener = null;

	private LayoutInflater inflater = null;
	
	public View mMenuView = null ; 
	
	/**
	 * The context must be an Activity, or the cast throws ClassCastException. The click listener
	 * is stored, but no view is bound to it here.
	 */
	public SearchHistoryPopupWindow(Context context,View.OnClickListener onclick) {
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
	}
	
	
}
