package com.al.kun.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Horizontal pager: the adapter's item views side by side, each the list's own size, scrolled so
 * that one child shows at a time.
 */
public class SelectableList extends ViewGroup {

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
		currentIndex = selectedChildIndex = selectedPosition;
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
		scrollTo(index * getWidth(), 0);
		currentIndex = selectedChildIndex = selectedPosition = index;
		if (itemListener != null) {
			itemListener.onItemSelected(index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		scrollTo(currentIndex * width, 0);
	}
}
