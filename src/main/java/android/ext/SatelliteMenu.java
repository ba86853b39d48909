package android.ext;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 卫星菜单 (layout suspension_button). Only its type is used by the app, so it is a plain frame
 * for its children.
 */
public class SatelliteMenu extends FrameLayout {

	/**
	 * Adds no behaviour of its own; children are laid out as by FrameLayout.
	 */
	public SatelliteMenu(Context context) {
		super(context);
	}
}
