/*
 * Draws numeric items around the current one, shifted by a fractional offset for smooth motion.
 * Touch drags and scroll animations both go through moveTo. moveTo splits a movement into a
 * whole-item change, made via setCurrentItem, which notifies change listeners, and a leftover
 * offset used for drawing. Scroll listeners are told when each drag or animation starts and ends.
 * An adapter must be set before touch or scroll, because setCurrentItem and wrap read its count.
 */
package com.renrirex.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.LinkedList;
import java.util.List;

/**
 * 数字滚轮：显示当前项及其上下相邻项，可用手指拖动或以动画滚动
 */
public class WheelView extends View {
	/** 可见的项数 */
	private static final int VISIBLE_ITEMS = 3;

	private NumericWheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	/** 当前项偏离中心的距离，以项为单位 */
	private float offset = 0;
	private float lastTouchY;
	private Interpolator interpolator;
	private ValueAnimator animator;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，循环时首尾相接，否则限定在范围内；变化时通知监听
	 */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		// Cyclic mode wraps, so with 12 items index -1 becomes 11. Otherwise the index is clamped
		// to 0 through count-1.
		index = isCyclic ? wrap(index) : Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		// Redraws even when the item is unchanged, because the offset may have moved.
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * 以动画滚动若干项
	 *
	 * @param itemsToScroll 滚动的项数，负数向前
	 * @param time 动画时长（毫秒）
	 */
	public void scroll(final int itemsToScroll, int time) {
		if (animator != null) {
			// Cancels any running animation so two animations never drive the wheel at once.
			animator.cancel();
		}
		// Each update is measured from this fixed start, so the animated values are absolute and
		// never add up.
		final int start = currentItem;
		animator = ValueAnimator.ofFloat(0, itemsToScroll);
		animator.setDuration(time);
		animator.setInterpolator(interpolator);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo(start, (Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Finishes at the exact target, leaving a zero offset.
				moveTo(start, itemsToScroll);
				notifyScrolling(false);
			}
		});
		notifyScrolling(true);
		animator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (animator != null) {
				// Touching stops a running animation so the drag continues from where the wheel
				// is.
				animator.cancel();
			}
			lastTouchY = event.getY();
			notifyScrolling(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指上移时转到后面的项
			moveTo(currentItem, offset + (lastTouchY - event.getY()) / getItemHeight());
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps straight to the current item, with no animation.
			offset = 0;
			invalidate();
			notifyScrolling(false);
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float itemHeight = getItemHeight();
		paint.setTextSize(itemHeight * 0.6f);
		// With 3 visible items, i runs from -2 to 2. The extra row on each side shows items that
		// are partly scrolled into view.
		for (int i = -1 - VISIBLE_ITEMS / 2; i <= 1 + VISIBLE_ITEMS / 2; i++) {
			int index = isCyclic ? wrap(currentItem + i) : currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting offset shifts every row by the partial scroll. Adding a third of the
			// text size drops the baseline so the text sits near the row's centre.
			float y = getHeight() / 2f + (i - offset) * itemHeight + paint.getTextSize() / 3;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
		}
	}

	/**
	 * 从start起移动items项：整数部分换项，余下部分作为偏移绘制
	 */
	private void moveTo(int start, float items) {
		// Half an item or more switches to the neighbouring item.
		int whole = Math.round(items);
		offset = items - whole;
		setCurrentItem(start + whole);
	}

	private void notifyScrolling(boolean started) {
		for (OnWheelScrollListener listener : scrollingListeners) {
			if (started) {
				listener.onScrollingStarted(this);
			} else {
				listener.onScrollingFinished(this);
			}
		}
	}

	private int wrap(int index) {
		int count = adapter.getItemsCount();
		// The double modulo handles negatives: -1 % 12 is -1, and (-1 + 12) % 12 gives 11.
		return (index % count + count) % count;
	}

	private float getItemHeight() {
		// Integer division of the view height. The floor of 1 keeps the drag math from dividing by
		// zero when the view is shorter than 3 px.
		return Math.max(getHeight() / VISIBLE_ITEMS, 1);
	}
}
