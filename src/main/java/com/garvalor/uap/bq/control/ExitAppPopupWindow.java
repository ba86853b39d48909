/*
 * Popup offering exit-login, exit-app and cancel entries, built from the exitlogin_popup layout.
 * The constructor inflates the layout, makes it focusable so the popup can receive the back key,
 * and sizes the window to its content. initView then wires all three entries to the one listener
 * passed in, so that listener has to tell them apart by the clicked view.
 */
package com.garvalor.uap.bq.control;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvalor.uap.bq.R;

public class ExitAppPopupWindow extends PopupWindow{
	
    private Activity context=null;
    private LayoutInflater inflater = null;
    
    private View.OnClickListener onclickListener = null;
    
    private TextView exitLoginText=null;
    private TextView exitAppText=null;
    private TextView cancelText = null;
    
    public LinearLayout linear=null;
    public View mMenuView = null;
	
	public ExitAppPopupWindow(Context context,View.OnClickListener onclick){
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		this.context=(Activity)context;
		this.onclickListener = onclick;
		inflater = LayoutInflater.from(this.context);
		mMenuView = inflater.inflate(R.layout.exitlogin_popup, null);
		//重要---使之能接受后退按钮消息
		mMenuView.setFocusableInTouchMode(true);
		mMenuView.setFocusable(true);
		linear=(LinearLayout)mMenuView.findViewById(R.id.exit_popup_layout);
		linear.setFocusableInTouchMode(true);
		//设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        
        // Must run after mMenuView is inflated, because initView looks up its entries in that
        // view.
        initView();
	}
    //初始化界面
	private void initView(){
		//寻找控件元素
		this.exitLoginText = (TextView)mMenuView.findViewById(R.id.exitlogin);
		this.exitLoginText.setOnClickListener(this.onclickListener);
		this.exitAppText = (TextView)mMenuView.findViewById(R.id.exitapp);
		 this.exitAppText.setOnClickListener(this.onclickListener);
		this.cancelText = (TextView)mMenuView.findViewById(R.id.cancel);
		this.cancelText.setOnClickListener(this.onclickListener);
	}
	
	
	
}
