package com.garvalor.uap.bq.control;

import android.content.Context;
import android.widget.ListView;

/**
 * 邀请码详情列表, created in code by InvateDetialInfoActivity.
 */
public class InviteListView extends ListView {

	/**
	 * Only the code constructor exists, so this list cannot be inflated from XML.
	 */
	public InviteListView(Context context) {
		super(context);
	}
}
