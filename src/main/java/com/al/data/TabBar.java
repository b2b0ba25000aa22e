/*
 * Draws a row of image tabs, three by default or four when hasThird is set, each a FrameLayout
 * tagged with its Integer index. Touching a tab shows a press mask on it, and lifting the finger
 * marks its button selected and asks the host SearchResultView to move its list to that index. The
 * list's selections come back through selectTab, which also swaps the frame backgrounds, so tab
 * indices must equal item positions. Only the three-argument constructor sets the host that a
 * finished tap needs.
 */
package com.al.data;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.al.kun.search.SelectableList;
import com.al.kun.util.AssetImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabBar extends LinearLayout implements OnTouchListener {
	
	private Context context;
	private LinearLayout buttonRow = null;
	private SelectableList tab = null;
	private SearchResultView host = null;
	private int tabCount = 0;
	private List tabs = new ArrayList();
	private boolean hasThird;
	
	public TabBar(Context context,boolean hasThird){
		
		super(context);
		this.context = context;
		this.hasThird = hasThird;
		
		this.buildLayout();
		
	}
	
	public void buildLayout(){
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(0xffeaeaea);
		buttonRow = new LinearLayout(this.context);
		this.addView(buttonRow, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		StateListDrawable bg0 = new StateListDrawable();
		bg0.addState(new int[] { android.R.attr.state_pressed }, AssetImageLoader.loadHighDensityDrawable(context,38));
		bg0.addState(new int[] { android.R.attr.state_selected }, AssetImageLoader.loadHighDensityDrawable(context,38));
		bg0.addState(new int[] { android.R.attr.state_enabled }, AssetImageLoader.loadHighDensityDrawable(context,37));
		this.addTab(0, bg0);
		
		StateListDrawable bg2 = new StateListDrawable();
		bg2.addState(new int[] { android.R.attr.state_pressed }, AssetImageLoader.loadHighDensityDrawable(context,3));
		bg2.addState(new int[] { android.R.attr.state_selected }, AssetImageLoader.loadHighDensityDrawable(context,3));
		bg2.addState(new int[] { android.R.attr.state_enabled }, AssetImageLoader.loadHighDensityDrawable(context,2));
		this.addTab(1, bg2);
		
		StateListDrawable bg1 = new StateListDrawable();
		bg1.addState(new int[] { android.R.attr.state_pressed }, AssetImageLoader.loadHighDensityDrawable(context,13));
		bg1.addState(new int[] { android.R.attr.state_selected }, AssetImageLoader.loadHighDensityDrawable(context,13));
		bg1.addState(new int[] { android.R.attr.state_enabled }, AssetImageLoader.loadHighDensityDrawable(context,12));
		this.addTab(2, bg1);
		
		if(hasThird){
			StateListDrawable bg3 = new StateListDrawable();
			bg3.addState(new int[] { android.R.attr.state_pressed }, AssetImageLoader.loadHighDensityDrawable(context,36));
			bg3.addState(new int[] { android.R.attr.state_selected }, AssetImageLoader.loadHighDensityDrawable(context,36));
			bg3.addState(new int[] { android.R.attr.state_enabled }, AssetImageLoader.loadHighDensityDrawable(context,35));
			
			this.addTab(3, bg3);
		}
		
	    //set padding
	    buttonRow.setPadding(0, 0, 0, 0);
	  }
	/**
	 * Each frame holds the button as child 0 and the mask as child 1; onTouch and selectTab read
	 * them back by that position. The index is stored in the frame's tag, not its id.
	 */
	public void addTab(int index, StateListDrawable selectedSetBg) {
		
		tabCount++;
		FrameLayout tabFrame = new FrameLayout(this.context);
		tabFrame.setId(11);
		Button button = new Button(this.context);
		button.setId(12);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
												LayoutParams.WRAP_CONTENT, 
												LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		
		button.setBackgroundDrawable(selectedSetBg);
		
		tabFrame.addView(button, lp);
		// The button neither takes focus nor handles clicks, so touches reach the frame's
		// listener. Its look changes only through setSelected.
		button.setFocusable(false);
		button.setClickable(false);
		tabFrame.setOnTouchListener(this);
		ImageView mask = new ImageView(this.context);
		lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		mask.setBackgroundDrawable(AssetImageLoader.loadDrawable(context,4));
		// The mask starts GONE and afterwards switches between VISIBLE and INVISIBLE.
		mask.setVisibility(FrameLayout.GONE);
		tabFrame.addView(mask, lp);
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		llp.weight = 1.0f;
		llp.gravity=Gravity.CENTER;
		buttonRow.addView(tabFrame, llp);
		tabFrame.setTag(index);
		
		tabFrame.setBackgroundDrawable(AssetImageLoader.loadHighDensityDrawable(context,42));
		
		tabs.add(tabFrame);
	}
	
	/**
	 * Returns true for every action, consuming the gesture so that ACTION_UP or ACTION_CANCEL
	 * reaches this listener after ACTION_DOWN.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		int pos = (Integer)view.getTag();
		switch(event.getAction()){
		// Press feedback: only the touched tab shows its mask.
		case MotionEvent.ACTION_DOWN:

			 for (Iterator it = tabs.iterator(); it.hasNext();) {
				 FrameLayout tab = (FrameLayout)it.next();
				 if(((Integer)tab.getTag()).intValue() == pos){
					  View mask = tab.getChildAt(1);
				      mask.setVisibility(VISIBLE);
				 }else{
					 
					  View mask = tab.getChildAt(1);
				      mask.setVisibility(INVISIBLE);
				 }
			 }
			 break;
		// On release, the touched tab's button becomes selected and all others are deselected,
		// then the host moves its list. The frame background is left for selectTab to change.
		case MotionEvent.ACTION_UP:
			for (Iterator it = tabs.iterator(); it.hasNext();) {
				FrameLayout tab = (FrameLayout)it.next();
				View mask = tab.getChildAt(1);
				mask.setVisibility(INVISIBLE);
			}
			for (Iterator it = tabs.iterator(); it.hasNext();) {
				FrameLayout tab = (FrameLayout)it.next();
				 if(((Integer)tab.getTag()).intValue() == pos){
						 
						 View button = tab.getChildAt(0);
					      
					      button.setSelected(true);
					      } else {
					    	
					    	View button = tab.getChildAt(0);
						      button.setSelected(false);
					      }
			}

			 // Needs host, which only the three-argument constructor sets.
			 host.selectItem(pos);
			 // falls through to hide the masks
		case MotionEvent.ACTION_CANCEL:
			for (Iterator it = tabs.iterator(); it.hasNext();) {
				FrameLayout tab = (FrameLayout)it.next();
				View mask = tab.getChildAt(1);
				mask.setVisibility(INVISIBLE);
			}
		}
		return true;
	}
	
	/**
	 * Highlights the tab whose tag equals pos with asset 43 and a selected button, and resets
	 * every other tab to asset 42. A pos with no matching tab clears every highlight. For example,
	 * selectTab(1) on four tabs highlights the second one.
	 */
	public void selectTab(int pos){
		for (Iterator it = tabs.iterator(); it.hasNext();) {
			 FrameLayout tab = (FrameLayout)it.next();
			 if(((Integer)tab.getTag()).intValue() == pos){
					 
					 View button = tab.getChildAt(0);
				      
				      tab.setBackgroundDrawable(AssetImageLoader.loadHighDensityDrawable(context,43));
				      
				      button.setSelected(true);
				      
				      } else {
				    	  
				    	  tab.setBackgroundDrawable(AssetImageLoader.loadHighDensityDrawable(context,42));
				    	  
				    	View button = tab.getChildAt(0);
					      button.setSelected(false);
				      }
		}
	}
	
	/**
	 * Use this constructor for a bar that drives a list. The host is assigned after the layout has
	 * been built.
	 */
	public TabBar(Context context,SearchResultView host,boolean hasThird) {
		this(context,hasThird);
		this.host = host;
	}

	public void onTabChanged(int index){
	}


}
