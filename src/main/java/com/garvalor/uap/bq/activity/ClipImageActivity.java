/*
 * Lets a caller crop a picture: startActivity passes the file path as an extra, dataBind decodes
 * it scaled down and gives it to the ClipImageLayout found by onLoadContentView, and the OK
 * button's saveCropImage writes the clipped square to the cache directory and finishes with its
 * path. dataBind needs onLoadContentView to have run first, because it uses clipImageLayout. A
 * picture that cannot be read ends the screen with RESULT_CANCELED.
 */
package com.garvalor.uap.bq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.control.ClipImageLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片: shows the picture at the given path with a square frame. OK saves the framed part as
 * a PNG file and returns RESULT_OK with its path in the extra "crop_image"; cancel returns
 * RESULT_CANCELED.
 */
public class ClipImageActivity extends BaseActivity {
	private static final String EXTRA_PATH = "path";
	private static final String EXTRA_CROP_IMAGE = "crop_image";
	/** 读入图片的最大边长, so that a camera picture fits in memory */
	private static final int MAX_SIDE = 1280;

	private ClipImageLayout clipImageLayout;

	/**
	 * Starts this screen for a result, so the caller's onActivityResult receives requestCode and,
	 * on success, the saved path.
	 */
	public static void startActivity(Activity activity, String imagePath, int requestCode) {
		Intent intent = new Intent(activity, ClipImageActivity.class);
		intent.putExtra(EXTRA_PATH, imagePath);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		setContentView(R.layout.crop_image_layout);
		clipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
		findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCropImage();
			}
		});
		findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	public void dataBind() {
		super.dataBind();
		Bitmap bitmap = decodeImage(getIntent().getStringExtra(EXTRA_PATH));
		if (bitmap == null) {
			// A missing or unreadable path closes the screen at once, so the caller gets a cancel
			// rather than an empty crop frame.
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		clipImageLayout.setImageBitmap(bitmap);
	}

	/** 读入图片, scaled down by a power of two until no side is longer than MAX_SIDE */
	private Bitmap decodeImage(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size until both sides fit. Because of integer division, a side of
		// exactly 2560 stops at 2. For 4000 x 3000 the size goes 1, 2, 4, which gives 1000 x 750.
		while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	private void saveCropImage() {
		Bitmap crop = clipImageLayout.clip();
		// The name is fixed, so each crop overwrites the previous file in the cache directory.
		File file = new File(getCacheDir(), "crop_image.png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			crop.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
			// The finally block still closes the stream, and no result is set, so the screen stays
			// open.
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_CROP_IMAGE, file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
