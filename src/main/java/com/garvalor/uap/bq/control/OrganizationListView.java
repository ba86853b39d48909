package com.garvalor.uap.bq.control;

import android.content.Context;
import android.widget.ListView;

/**
 * 单位列表, created in code by SwitchOrganizationActivity.
 */
public class OrganizationListView extends ListView {

	/**
	 * Only the code constructor exists, so this list cannot be inflated from XML.
	 */
	public OrganizationListView(Context context) {
		super(context);
	}
}
