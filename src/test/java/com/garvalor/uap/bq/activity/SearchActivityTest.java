/*
 * Checks that the search history kept by AppConfigure fills SearchActivity's list, and that both a
 * row's delete button and the clear button write their change back to the saved configuration.
 */
package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 搜索: the stored search history, its rows' delete buttons and 清除搜索记录.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void historyRowsAreDeletedOneAtATimeOrAllAtOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Loads the saved configuration before the three entries are added to it.
		AppConfigure.load(app);
		AppConfigure.addSearchHistory("sales");
		AppConfigure.addSearchHistory("stock");
		AppConfigure.addSearchHistory("staff");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.searchListview);
		assertEquals(3, list.getAdapter().getCount());

		// Row 1 holds "stock", so "sales" and "staff" are left.
		BackendTestBase.row(list, 1).findViewById(R.id.deletesearch).performClick();
		// Reloading reads what was saved instead of what is held in memory.
		AppConfigure.load(app);
		assertEquals(2, AppConfigure.getSearchHistory().length());
		assertEquals("staff", AppConfigure.getSearchHistory().getJSONObject(1).getString("search-name"));

		search.findViewById(R.id.clearhistry).performClick();
		// Clearing empties the shown list at once, without restarting the screen.
		assertEquals(0, list.getAdapter().getCount());
		// a search added after the next start goes to the cleared history
		AppConfigure.load(app);
		AppConfigure.addSearchHistory("stats");
		assertEquals(1, AppConfigure.getSearchHistory().length());
	}
}
