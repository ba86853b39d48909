package com.garvalor.uap.bq.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalor.uap.bq.R;

/**
 * 加载进度框: a frame animation with a message. It can be cancelled with the back key, and
 * dismiss() may be called from any thread.
 */
public class CustomProgressDialog extends Dialog {
	private AnimationDrawable animation;

	/**
	 * @param animRes an animation-list drawable, e.g. R.anim.frame
	 */
	public CustomProgressDialog(Context context, String message, int animRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		// The transparent window shows only the layout's content, without the dialog's default
		// box.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ImageView loadingIv = (ImageView) findViewById(R.id.loadingIv);
		loadingIv.setBackgroundResource(animRes);
		// animRes must be an animation-list, or this cast fails.
		animation = (AnimationDrawable) loadingIv.getBackground();
		TextView loadingTv = (TextView) findViewById(R.id.loadingTv);
		loadingTv.setText(message);
		setCancelable(true);
		// Only the back key cancels; a tap outside the dialog does not.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the dialog is shown, and onStop stops the frames while it is hidden.
		animation.start();
	}

	@Override
	protected void onStop() {
		animation.stop();
		super.onStop();
	}
}
