package com.garvalor.uap.bq.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 邀请邮箱列表 (invite_friend2_activity); its height is set by the activity.
 */
public class InviteMailListView extends ListView {

	/**
	 * The two-argument constructor is the one layout inflation calls.
	 */
	public InviteMailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
