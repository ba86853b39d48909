package com.garvalor.uap.bq.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 侧滑菜单: the left view lies under the centre view; showLeftView() slides the centre view right
 * to uncover the left view, and a second call slides it back.
 */
public class SlidingMenu extends RelativeLayout {
	private static final long SLIDE_DURATION = 250;

	private View leftView;
	private View centerView;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 左侧菜单, 4/5 of the screen width */
	public void setLeftView(View view) {
		leftView = view;
		// Example: a 1080px wide screen gives a menu 864px wide.
		int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
		// Call this before setCenterView. Children added later are drawn on top, which keeps the
		// centre view above the menu.
		addView(view, new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 中间内容, above the left view */
	public void setCenterView(View view) {
		centerView = view;
		addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 显示或隐藏左侧菜单 */
	public void showLeftView() {
		// setLeftView must have run first. Any translation other than 0, including one partway
		// through a slide, slides the view back to 0.
		float target = centerView.getTranslationX() == 0 ? leftView.getLayoutParams().width : 0;
		centerView.animate().translationX(target).setDuration(SLIDE_DURATION).start();
	}
}
