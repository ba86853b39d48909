package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.uap.bq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * 主题切换: the chosen theme recolours the theme screen and, on return, the login screen. The
 * stand-in is chosen in the server list first, so the login screen's request stays on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchThemeActivityTest extends BackendTestBase {

	@Test
	public void choosingAThemeRecoloursTheScreens() {
		// The controller is kept so the login screen can be stopped and restarted around each
		// choice.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();

		int red = Color.parseColor("#D65A54");
		// Red, then back to green, checks that a theme is replaced, not just applied once.
		choose(login, 1, red);
		assertTheme(login, red, R.drawable.login_button_red_selected);
		int green = Color.parseColor("#63c2c2");
		choose(login, 0, green);
		assertTheme(login, green, R.drawable.login_button_selector);
	}

	@Test
	public void aReusedRowSwitchesToTheThemeItShows() {
		SwitchThemeActivity theme = Robolectric.buildActivity(SwitchThemeActivity.class).setup().get();
		ListView list = (ListView) theme.findViewById(R.id.themelist);
		// Idling lets the list lay out its rows before getChildAt is used.
		shadowOf(Looper.getMainLooper()).idle();
		// the list hands the first row's view to the second theme, as when it rebinds
		View row = list.getAdapter().getView(1, list.getChildAt(0), list);
		// The click must apply the theme of position 1, not of the row the view was first made
		// for.
		row.findViewById(R.id.themeimagebtn).performClick();
		assertEquals(Color.parseColor("#D65A54"),
				((ColorDrawable) theme.findViewById(R.id.theme_root).getBackground()).getColor());
	}

	/** Opens the theme screen over the login screen, clicks the row and returns. */
	private static void choose(ActivityController<LoginActivity> login, int row, int colour) {
		// The login screen is stopped as when the theme screen covers it.
		login.pause().stop();
		ActivityController<SwitchThemeActivity> theme = Robolectric.buildActivity(SwitchThemeActivity.class).setup();
		ListView list = (ListView) theme.get().findViewById(R.id.themelist);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(row), row, row);
		assertEquals(colour, ((ColorDrawable) theme.get().findViewById(R.id.theme_root).getBackground()).getColor());
		theme.get().findViewById(R.id.switch_theme_back_iamge).performClick();
		// The theme screen is ended before the login screen restarts, so the new colours are read
		// on its return.
		theme.pause().stop().destroy();
		login.restart().start().resume();
	}

	private static void assertTheme(ActivityController<LoginActivity> login, int colour, int button) {
		assertEquals(colour, ((TextView) login.get().findViewById(R.id.register)).getCurrentTextColor());
		// getCreatedFromResId tells which drawable resource backs the button.
		assertEquals(button, shadowOf(login.get().findViewById(R.id.login).getBackground()).getCreatedFromResId());
	}
}
