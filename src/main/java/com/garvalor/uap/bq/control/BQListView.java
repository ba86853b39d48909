package com.garvalor.uap.bq.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.ListView;

/**
 * 服务器列表. A long press opens a context menu with 删除 (item id 0) and 修改 (item id 1); the
 * activity that registered the list for the context menu handles the chosen item.
 */
public class BQListView extends ListView {
	private static final int MENU_DELETE = 0;
	private static final int MENU_MODIFY = 1;

	public BQListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
		// The activity's onContextItemSelected compares these item ids. The order values place 删除
		// before 修改.
		menu.add(0, MENU_DELETE, 0, "删除");
		menu.add(0, MENU_MODIFY, 1, "修改");
	}
}
