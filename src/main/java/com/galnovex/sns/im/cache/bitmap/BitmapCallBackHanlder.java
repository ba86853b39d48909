/*
 * Turns cached bytes into a Bitmap through the subclass's createBitmapFromByte and shows it in an
 * ImageView. onSuccess decodes on a new thread and posts the result to BitmapHandler. Because that
 * handler is created with no Looper argument, it is bound to the looper of the thread that
 * constructs this object, and the view is updated there. The view's tag holds the data of the
 * image it last showed, so a repeat delivery for the same data is skipped. When there are no bytes
 * or decoding yields null, the default icon is shown, or the loading bitmap if no icon is set.
 */
package com.galnovex.sns.im.cache.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.galnovex.sns.im.cache.ICacheCallBackHandler;
import com.galnovex.sns.im.log.YYIMLogger;

import java.lang.ref.WeakReference;

/**
 * 将缓存数据转换为Bitmap并显示到ImageView
 */
public abstract class BitmapCallBackHanlder implements ICacheCallBackHandler {
	private static final int LOAD_DEFAULT_BITMAP = 0;
	private static final int LOAD_SPECIAL_BITMAP = 1;
	private static final String BITMAP = "BITMAP";
	private static final String IMAGE_URL = "IMAGE_URL";
	/**
	 * The handler holds this callback only weakly, so queued messages do not keep it alive.
	 */
	private BitmapHandler handler = new BitmapHandler(this);
	private Bitmap mLoadingBitmap;
	/* 默认icon */
	private int defaultIconId = -1;

	@Override
	public void onStart(final Object respObject, final Object data) {
		// With a null buffer, onSuccess posts the default image, so a load starts with the
		// placeholder showing.
		onSuccess(respObject, data, null);
	}

	@Override
	public void onSuccess(final Object respObject, final Object data,
			final byte[] buffer) {
		// Decoding runs off the caller's thread; only the handler touches the view.
		new Thread() {
			@Override
			public void run() {
				super.run();
				if ((respObject != null) && (respObject instanceof ImageView)) {
					final ImageView targetImage = (ImageView) respObject;
					if (buffer != null) {
						/* 判断ImageView当前是否已显示该图片 */
						if ((targetImage.getTag() == null)
								|| (!targetImage.getTag().equals(data))) {
							// Exceptions are logged and swallowed, including a ClassCastException
							// from the String cast below.
							try {
								Bitmap retBitmap = createBitmapFromByte(buffer);
								if (retBitmap != null) {
									// The view travels as msg.obj, while the bitmap and the data
									// go in the bundle.
									Message msg = handler.obtainMessage(
											LOAD_SPECIAL_BITMAP, targetImage);
									Bundle bundle = new Bundle();
									bundle.putParcelable(BITMAP, retBitmap);
									// Data must be a String. It becomes the view's tag, so a later
									// onSuccess with an equal tag, for example "a.png" and
									// "a.png", does nothing.
									bundle.putString(IMAGE_URL, (String) data);
									msg.setData(bundle);
									handler.sendMessage(msg);
								} else {
									// retBitmap为null时显示默认图
									if ((mLoadingBitmap != null)
											|| (defaultIconId != -1))
										handler.obtainMessage(
												LOAD_DEFAULT_BITMAP,
												targetImage).sendToTarget();
								}
							} catch (Exception e) {
								/* 防止回调处理过程中存在异常导致例程崩溃 */
								YYIMLogger.d(e);
							}
						}
					} else {
						// buffer为null时显示默认图
						if ((mLoadingBitmap != null) || (defaultIconId != -1))
							handler.obtainMessage(LOAD_DEFAULT_BITMAP,
									targetImage).sendToTarget();
					}
				}
			}
		}.start();
	}

	/**
	 * 处理同步失败
	 */
	@Override
	public void onFailure(final Object respObject, final Object data) {
		// Runs on the calling thread and sets the view directly. Unlike the default path, it uses
		// only the loading bitmap and ignores defaultIconId.
		if ((respObject != null) && (respObject instanceof ImageView)) {
			ImageView mImageView = (ImageView) respObject;
			if (mLoadingBitmap != null) {
				this.setImageBitmap(mImageView, mLoadingBitmap);
			}
		}
	}

	/**
	 * 预览图
	 * 
	 * @param bitmap 加载中显示的图片
	 */
	@Override
	public void setLoadingImage(Bitmap bitmap) {
		this.mLoadingBitmap = bitmap;
	}

	@Override
	public void setLoadingImage(int defaultIconId) {
		this.defaultIconId = defaultIconId;
	}

	@Deprecated
	public void setLoadingImage(Context context, int resId) {
		// Decodes the resource right away and replaces any loading bitmap set before.
		this.mLoadingBitmap = BitmapFactory.decodeResource(
				context.getResources(), resId);
	}

	private void setImageBitmap(ImageView image, Bitmap loadedImage) {
		image.setImageBitmap(loadedImage);
	}

	private void setImageBitmap(ImageView image, int defaultIconId) {
		image.setImageResource(defaultIconId);
	}

	/**
	 * Returning null makes onSuccess show the default image.
	 */
	protected abstract Bitmap createBitmapFromByte(byte[] buffer);

	private static class BitmapHandler extends Handler {
		WeakReference<BitmapCallBackHanlder> reference;

		public BitmapHandler(BitmapCallBackHanlder cback) {
			reference = new WeakReference<BitmapCallBackHanlder>(cback);
		};

		public BitmapCallBackHanlder getBitmapCallBack() {
			return reference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The callback may have been collected while the message waited in the queue.
			if (getBitmapCallBack() == null) {
				return;
			}
			// When both are set, the icon resource takes priority over the loading bitmap.
			switch (msg.what) {
			case LOAD_DEFAULT_BITMAP:
				/* 设置默认图标，没有则显示预览图 */
				if (getBitmapCallBack().defaultIconId != -1) {
					getBitmapCallBack().setImageBitmap((ImageView) msg.obj,
							getBitmapCallBack().defaultIconId);

				} else {
					getBitmapCallBack().setImageBitmap((ImageView) msg.obj,
							getBitmapCallBack().mLoadingBitmap);
				}
				break;
			case LOAD_SPECIAL_BITMAP:
				((ImageView) msg.obj).setTag(msg.getData().getString(IMAGE_URL));
				// The tag is set before the image, which marks this data as shown for later
				// deliveries.
				getBitmapCallBack().setImageBitmap((ImageView) msg.obj,
						(Bitmap) msg.getData().getParcelable(BITMAP));
				break;
			default:
				break;
			}
		}
	}
}
