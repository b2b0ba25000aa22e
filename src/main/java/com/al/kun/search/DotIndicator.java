/*
 * Draws a row of small filled circles, one per item of the source list or three when there is no
 * source, and a highlight circle offset by the last reported scroll position. Each setSource or
 * setPosition call restarts a DelayTask countdown when delayTicks is positive. When the countdown
 * ends, a fade-out runs and onAnimationEnd hides the view with GONE. setPosition also cancels a
 * running fade and shows the view again.
 */
package com.al.kun.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.al.data.Utils;

public class DotIndicator extends View implements IndicatorListener, AnimationListener {
 
	private float dotRadius = 4;
	private float dotSpacing = 4;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SelectableList source;
	private int position = 0;
	private int count = 0;
	/**
	 * Length of the fade-out countdown in DelayTask ticks. At 0, the default, startDelay never
	 * launches a task, so the indicator never fades.
	 */
	int delayTicks = 0;
	private DelayTask delayTask;
	Animation animation;
	/**
	 * DelayTask puts this listener on the fade it starts, so by default the fade's end arrives at
	 * onAnimationEnd here.
	 */
	public AnimationListener listener = this;
	private boolean pending = false;
	
	public DotIndicator(Context context) {
		super(context);
		setPaintStyles(0xFF00CF1A,0xFF9C9A99,1,1);
		this.dotRadius = Utils.dpToPx(context, 4);
		this.dotSpacing = Utils.dpToPx(context, 4);
	}
	
	private void setPaintStyles(int highlightColor, int fillColor, int highlightStyle, int fillStyle) {
		// fillStyle 1 fills and any other value strokes; highlightStyle works the other way round,
		// where 0 strokes and anything else fills.
		switch(fillStyle) {
			case 1:
				fillPaint.setStyle(Paint.Style.FILL);
				break;
			default:
				fillPaint.setStyle(Paint.Style.STROKE);
				break;
		}
		fillPaint.setColor(fillColor);
		switch(highlightStyle) {
		case 0:
			highlightPaint.setStyle(Paint.Style.STROKE);
			break;
		default:
			highlightPaint.setStyle(Paint.Style.FILL);
			break;
		}
		highlightPaint.setColor(highlightColor);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = (source != null) ? source.getItemCount() : 3;
		float spacing = 2*dotRadius + dotSpacing;
		float top = 0;
		int paddingLeft = getPaddingLeft();
		for (int i=0;i<n;++i) {
			canvas.drawCircle(paddingLeft + dotRadius + i * spacing, top + getPaddingTop() + dotRadius,dotRadius, fillPaint);
		}
		float pos = 0;
		if (count != 0) {
			// Moves the highlight right by position/count of one dot pitch. Example: radius 4 and
			// spacing 4 give a 12 px pitch, so position 50 of count 100 shifts it 6 px.
			pos = position*(2*dotRadius + dotSpacing)/count;
		}
		canvas.drawCircle(paddingLeft + dotRadius + pos, top + getPaddingTop() + dotRadius, dotRadius, highlightPaint);
	}


	@Override
	public void setSource(SelectableList source) {
		startDelay();
		this.source = source;
		this.count = this.source.getWidth();
		invalidate();
	}

	@Override
	public void setPosition(int position, int time, int max, int step) {
		// Every position update stops a running fade, whose end would hide the view, shows the
		// view again and restarts the fade countdown.
		if (animation != null)
			animation.setAnimationListener(null);
		this.clearAnimation();
		this.setVisibility(VISIBLE);
		startDelay();
		this.position = position;
		// Reads the width from the source, so setSource has to have been called before the first
		// setPosition.
		this.count = this.source.getWidth();
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),measureHeight(heightMeasureSpec));
	}
	
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			int n = (source != null) ? source.getItemCount() : 3;
			// Content width is n dots plus n-1 gaps plus one pixel. Example: 3 dots, radius 4,
			// spacing 4 and no padding give 24 + 8 + 1 = 33.
			result = (int) (getPaddingLeft() + getPaddingRight() + 2*n*dotRadius + (n-1)*dotSpacing + 1);
			if (specMode == MeasureSpec.AT_MOST) {
	            result = Math.min(result, specSize);
	        }
		}
		return result;
	}
	
	
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
	
		if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		}
		else
		{
			result = (int) (getPaddingTop() + getPaddingBottom() + 2*dotRadius + 1);
			if (specMode == MeasureSpec.AT_MOST)
			{
				result = Math.min(result, specSize);
			}
		}
	
		return result;
	}
	
	private void startDelay() {
		// A countdown that is still running is only rewound, so repeated updates push the fade
		// back instead of stacking tasks. A finished task is replaced, since an AsyncTask can run
		// only once.
		if (delayTicks > 0) {
			if (this.delayTask != null && this.delayTask.running) {
				this.delayTask.reset();
			} else {
				this.delayTask = new DelayTask(this);
				this.delayTask.execute();
			}
		}
	}

	@Override
	public void onItemSelected(int n) {}

	@Override
	public void onSelectionChanged(int start, int end) {}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.setVisibility(GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onItemClick(View child, int pos) {}
	
}
