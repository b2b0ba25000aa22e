/*
 * A Gallery of bitmaps, backed by ImageAdapter, that paints a row of indicator bitmaps over its
 * bottom edge and turns each fling into a single d-pad step. It also cross-fades items while they
 * scroll. ACTION_DOWN records the selected item's view, found by its position tag, along with the
 * view's window position and the screen width. onScrollChanged then compares the view's current
 * position with that start to set its alpha and the alpha of its neighbour.
 */
package com.al.kun.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

public class ImageGallery extends Gallery {
	
	int itemSize = LayoutParams.WRAP_CONTENT;
	private ImageAdapter adapter;
	private Bitmap normalBitmap;
	private Bitmap selectedBitmap;
	private int selectedIndex;
	private boolean touching = false;
	private ImageView selectedView;
	private ImageView prevView;
	private ImageView nextView;
	private Context context;
	private int[] startLocation;
	private int screenWidth;
	
	public ImageGallery(Context context, int itemSize) {
		this(context,null);
		// Runs after the other constructor has built the adapter; the size only reaches ImageViews
		// that the adapter creates afterwards.
		this.itemSize = itemSize;
		this.context = context;
	}

	public ImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		adapter = new ImageAdapter(this);
		setAdapter(adapter);
	}
	
	public void setBitmaps(Bitmap normalIndicator, Bitmap selectedIndicator) {
		this.normalBitmap = normalIndicator;
		this.selectedBitmap = selectedIndicator;
		this.normalBitmap.setDensity(240);
		this.selectedBitmap.setDensity(240);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawIndicators(canvas);
	}
	
	private void drawIndicators(Canvas canvas) {
		int n = getAdapter().getCount();
		int spacing = 10;
		if (n > 0 && normalBitmap != null && selectedBitmap != null) {
			int w = normalBitmap.getWidth();
			int h = normalBitmap.getHeight();
			int pos = getSelectedItemPosition();
			// Centres the row of n bitmaps with 10 px gaps. Example: width 480, bitmap width 20
			// and 3 items give (480 - 60 - 20) / 2 = 200, so the bitmaps sit at x 200, 230 and
			// 260, 10 px above the bottom.
			int left = (getWidth() - w * n - spacing * (n-1))/2;
			int top = getHeight() - h - spacing;
			int x = left;
			for (int i=0;i<n;++i) {
				if (i == pos) {
					canvas.drawBitmap(selectedBitmap, x, top, null);
				} else {
					canvas.drawBitmap(normalBitmap, x, top, null);
				}
				x+=w+spacing;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void setItems(@SuppressWarnings("rawtypes") List bitmaps) {
		((ImageAdapter)getAdapter()).setItems(bitmaps);
	}
	
	public void replaceItem(Bitmap bitmap, int idx) {
		ImageAdapter adapter = ((ImageAdapter)getAdapter()); 
		adapter.getItems().set(idx, bitmap);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
	    // A finger moving right means going back to the previous item. Handing a d-pad key to
	    // onKeyDown moves by one item, whatever the fling speed.
	    if(isMovingRight(e1,e2)) {
	        keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
	    } else {
	        keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
	    }
	    onKeyDown(keyCode, null);  
	    return true;
	}
	
	private boolean isMovingRight(MotionEvent e1, MotionEvent e2) {
		return (e2.getX() > e1.getX());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
           case MotionEvent.ACTION_UP:
               touching = false;
               break;
           case MotionEvent.ACTION_DOWN:
        	   selectedIndex = getSelectedItemPosition();
        	   // ImageAdapter tags every view with its position, so this finds the selected item's
        	   // view if it is currently laid out.
        	   selectedView = (ImageView)findViewWithTag(selectedIndex);
        	   // An empty gallery has no selected view, so there is nothing to fade.
        	   if (selectedView == null)
        		   break;
        	   startLocation = new int[2];
        	   selectedView.getLocationInWindow(startLocation);
        	   WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);	        	    
               Display display = wm.getDefaultDisplay();
               screenWidth = display.getWidth();
               touching = true;
        	   break;
        }
        return super.onTouchEvent(event);
    }
	
	private int offset;
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
        int[] location = new int[2];
   	    // Relies on the selectedView and startLocation captured by the last ACTION_DOWN.
   	    selectedView.getLocationInWindow(location);
   	    if (location[0] != startLocation[0]) {
	   	    if (location[0] > startLocation[0]) {
	   	    	offset = location[0] - startLocation[0];
			    // Scales the drift to 0-255 over the screen width minus twice the start x.
			    // Example: screen 480, start x 40 and drift 100 give 255*100/400 = 63, so the
			    // selected view gets alpha 192 and its neighbour 63.
			    offset = (255*offset)/(screenWidth - 2*startLocation[0]);
			    selectedView.setAlpha(255-offset);
			    prevView = (ImageView)findViewWithTag(selectedIndex-1);
			    if (prevView != null) {
			    	prevView.setAlpha(offset);
			    }
	   	    } else {
	   	    	offset = startLocation[0] - location[0];
			    offset = (255*offset)/(screenWidth - 2*startLocation[0]);
			    selectedView.setAlpha(255-offset);
			    nextView = (ImageView)findViewWithTag(selectedIndex+1);
			    if (nextView != null) {
			    	nextView.setAlpha(offset);
			    }
	   	    }
   	    }
   	    // Once the view sits at window x 0 with no finger down, the last neighbours that were
   	    // faded get full opacity back.
   	    if (location[0] == 0 && !touching) {
	   	    if (prevView != null)
	   	        prevView.setAlpha(255);
	   	    if (nextView != null)
	   	        nextView.setAlpha(255);
   	    }
	}
	
}
