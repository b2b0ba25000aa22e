package com.al.kun.search;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Horizontal pager: the adapter's item views side by side, each the list's own size, scrolled so
 * that one child shows at a time.
 */
public class SelectableList extends ViewGroup {

	/**
	 * Fixed at construction and only reported by getItemCount; it does not follow the adapter's
	 * count.
	 */
	private int itemCount;
	private ItemListener itemListener;
	ListAdapter adapter;
	int currentIndex = 0;
	int selectedChildIndex = 0;
	int selectedPosition = 0;
	SelectionRestorer layoutListener = new SelectionRestorer(this);
	ScrollHandler scrollHandler = new ScrollHandler(this);
	int scrollInterval = 3000;
	boolean scrollingBack = false;
	private float downX;
	private float downY;
	private int downScrollX;
	private boolean dragging;

	public SelectableList(Context context, int itemCount) {
		super(context);
		this.itemCount = itemCount;
	}

	public void setAdapter(ListAdapter adapter, int position) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new ItemsChangedObserver(this));
		reloadItems();
		setSelection(position);
	}

	public void setItemListener(ItemListener listener) {
		this.itemListener = listener;
	}

	public int getItemCount() {
		return itemCount;
	}

	/**
	 * Rebuilds the children from the adapter and stays on selectedPosition.
	 */
	void reloadItems() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		// The rebuilt pages keep the pending position, so a reload stays on the same page.
		currentIndex = selectedChildIndex = selectedPosition;
		// onLayout scrolls to currentIndex once the new children are placed.
		requestLayout();
	}

	/**
	 * Before the first layout the list has no width to scroll by, so the position is kept and
	 * layoutListener selects it once the list is laid out.
	 */
	public void setSelection(int position) {
		if (getWidth() == 0) {
			selectedPosition = position;
			getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		} else {
			selectChild(position);
		}
	}

	void selectChild(int index) {
		// Page index times width, so page 2 on a 480-wide list scrolls to x 960.
		scrollTo(index * getWidth(), 0);
		currentIndex = selectedChildIndex = selectedPosition = index;
		if (itemListener != null) {
			// The listener fires on every selection, including a release that returns to the same
			// page.
			itemListener.onItemSelected(index);
		}
	}

	/**
	 * Takes the gesture from the pages once it moves sideways past the touch slop, so taps still
	 * reach them.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	/**
	 * The pages follow the finger; on release a drag past a quarter of the width goes to the next
	 * or previous page, and a shorter one back to the current page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (track(ev) && action == MotionEvent.ACTION_MOVE) {
			// The pages follow the finger from the scroll held at the down: a 50 px move left
			// scrolls 50 px further right.
			scrollTo(downScrollX + (int) (downX - ev.getX()), 0);
		} else if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			dragging = false;
			// This is the offset from the current page's start; on a 480-wide list, more than 120
			// goes to the next page.
			int moved = getScrollX() - currentIndex * getWidth();
			int index = currentIndex;
			if (moved > getWidth() / 4) {
				index++;
			} else if (moved < -getWidth() / 4) {
				index--;
			}
			// Clamped so the first and last pages never go past the ends; with no children the
			// index becomes 0.
			selectChild(Math.max(0, Math.min(getChildCount() - 1, index)));
		}
		// Always consumed, so the rest of a gesture keeps coming here.
		return true;
	}

	private boolean track(MotionEvent ev) {
		// Measured from the previous down point, so it matters only for a move.
		float dx = Math.abs(ev.getX() - downX);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downScrollX = getScrollX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !dragging) {
			// A drag needs more sideways than vertical travel and more than the slop. Once set, it
			// stays set until the next down, so later vertical wobble does not drop it.
			dragging = dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& dx > Math.abs(ev.getY() - downY);
		}
		return dragging;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is forced to exactly the list's size, whatever its own layout params ask.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children sit side by side, so on a 480-wide list child 2 spans 960 to 1440.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Scrolling again after layout keeps the current page in view when the width changes.
		scrollTo(currentIndex * width, 0);
	}
}
