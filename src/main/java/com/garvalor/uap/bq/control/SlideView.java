package com.garvalor.uap.bq.control;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.garvalor.uap.bq.R;

/**
 * 可滑动删除的列表项 (layout slide_view_merge): the row content fills the width and the actions in
 * right_holder (delete, delete1) lie beyond its right edge. A horizontal drag scrolls them in; on
 * release the row opens fully if more than half of them shows, else it closes. The view handles
 * its own touches, so it works inside a plain ListView: a tap that no child takes is passed to the
 * list as an item click.
 */
public class SlideView extends LinearLayout {
	/** 关闭 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** 开始滑动 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 展开 */
	public static final int SLIDE_STATUS_ON = 2;

	private static final int SCROLL_DURATION = 200;

	/**
	 * 滑动状态的监听
	 */
	public interface OnSlideListener {
		/**
		 * @param status SLIDE_STATUS_OFF, SLIDE_STATUS_START_SCROLL or SLIDE_STATUS_ON
		 */
		void onSlide(View view, int status);
	}

	private FrameLayout viewContent;
	private View holder;
	private Scroller scroller;
	private OnSlideListener onSlideListener;
	private int touchSlop;

	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;
	private boolean downHandled;
	private boolean mIsMoveClick;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View.inflate(context, R.layout.slide_view_merge, this);
		viewContent = (FrameLayout) findViewById(R.id.view_content);
		holder = findViewById(R.id.right_holder);
	}

	/** 设置列表项的内容 */
	public void setContentView(View view) {
		viewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/** 最后一次触摸是否为滑动 */
	public boolean ismIsMoveClick() {
		return mIsMoveClick;
	}

	/** 立即关闭 */
	public void reset() {
		scroller.abortAnimation();
		scrollTo(0, 0);
	}

	/** 滑动关闭 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * 关闭. Returns true if the row was already closed; an open row starts closing and false is
	 * returned.
	 */
	public boolean close() {
		if (getScrollX() == 0) {
			return true;
		}
		shrink();
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The content is measured at exactly the row width, so the actions start just past the
		// visible edge.
		viewContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		int height = viewContent.getMeasuredHeight();
		// The actions keep the width their layout gives them, beyond the row's width.
		holder.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
				holder.getLayoutParams().width), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		viewContent.layout(0, 0, width, height);
		// The actions are laid out past the right edge; scrollX from 0 to their width brings them
		// into view.
		holder.layout(width, 0, width + holder.getMeasuredWidth(), height);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running open or close animation where it is.
			scroller.abortAnimation();
			downX = x;
			downY = y;
			lastX = x;
			dragging = false;
			mIsMoveClick = false;
			// Records whether a child took the down. If none did, a later ACTION_UP becomes a list
			// item click.
			downHandled = super.dispatchTouchEvent(ev);
			// Taken in any case, so that the moves of a drag come here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop
					&& Math.abs(x - downX) > Math.abs(y - downY)) {
				dragging = true;
				mIsMoveClick = true;
				ViewParent parent = getParent();
				if (parent != null) {
					// Keeps the parent list from taking the rest of the gesture as a scroll.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				// The children lose the gesture once it is a drag.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				notifySlide(SLIDE_STATUS_START_SCROLL);
			}
			if (dragging) {
				// Moving the finger left raises scrollX. The value is kept between 0 (closed) and
				// the actions' width (open).
				int scrollX = getScrollX() + (int) (lastX - x);
				scrollTo(Math.max(0, Math.min(scrollX, holder.getWidth())), 0);
				lastX = x;
				return true;
			}
			lastX = x;
			return super.dispatchTouchEvent(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Example: with 160px of actions, a row released at scrollX 81 opens and one
				// released at 80 closes.
				boolean open = getScrollX() > holder.getWidth() / 2;
				smoothScrollTo(open ? holder.getWidth() : 0);
				notifySlide(open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
				return true;
			}
			boolean handled = super.dispatchTouchEvent(ev);
			// Only ACTION_UP clicks; ACTION_CANCEL never does.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && !downHandled) {
				performListItemClick();
			}
			return handled;
		default:
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Each frame requests another draw, so computeScroll keeps running until the scroller
			// finishes.
			postInvalidate();
		}
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		scroller.startScroll(scrollX, 0, destX - scrollX, 0, SCROLL_DURATION);
		invalidate();
	}

	private void notifySlide(int status) {
		if (onSlideListener != null) {
			onSlideListener.onSlide(this, status);
		}
	}

	private void performListItemClick() {
		ViewParent parent = getParent();
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			// A row that is no longer in the list gives INVALID_POSITION and no click.
			int position = list.getPositionForView(this);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(this, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
