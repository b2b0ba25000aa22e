/*
 * Builds a gray vertical panel: a 55 dp row holding a rounded EditText with a search icon laid
 * over its right end, and below it a KeywordListLayout that fills the rest. A tap on the icon goes
 * through SearchClickListener to search, and searchFor lets other code fill the box and search in
 * one call. A search starts only when none is pending; the keyword list's onRefresh callback
 * allows the next one.
 */
package com.al.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.al.kun.util.AssetImageLoader;

/**
 * Vertical search panel with a rounded input box and search icon above a keyword list; also
 * receives the list's refresh callback.
 */
public class SearchBar extends LinearLayout implements RefreshCallback{
	
	Context context;
	
	private RelativeLayout searchBox;

	EditText input;

	private KeywordListLayout keywordList = null;
	
	private Handler handler = new Handler();

	/**
	 * Set while a list reload is in flight and cleared only by onRefresh, so at most one search
	 * runs at a time.
	 */
	private boolean searching;

	
	public SearchBar(Context context) {
		super(context);
		
		this.context = context;
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		this.setBackgroundColor(0xffdcdcdc);
		
		LinearLayout ll = new LinearLayout(context);
		
		ll.setOrientation(LinearLayout.VERTICAL);
		
		this.addView(ll,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		
		//搜索区域
		
		LinearLayout searchBar = new LinearLayout(context);
		
		searchBar.setOrientation(LinearLayout.HORIZONTAL);
		
		searchBar.setGravity(Gravity.CENTER_VERTICAL);
		
		searchBox = new RelativeLayout(context);
		
		searchBox.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout.LayoutParams searchBoxLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		searchBoxLp.setMargins(Utils.dpToPx(context,20), 0, Utils.dpToPx(context,20), 0);
		
		searchBar.addView(searchBox,searchBoxLp);
		
		ll.addView(searchBar,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				Utils.dpToPx(context,55)));
		
		input = new EditText(context);
		
		input.setId(100);
		
		input.setTextSize(15f);
		
		input.setTextColor(0xff313131);
		
		input.setSingleLine();
		
		input.setHint("输入要搜索的游戏或应用");
		
		input.setHintTextColor(0xff919191);
		
		input.setGravity(Gravity.CENTER_VERTICAL);
		
		GradientDrawable bg = Utils.createRoundedDrawable(context, 0xffeceff6,0xffeceff6);
		
		input.setBackgroundDrawable(bg);
		
		RelativeLayout.LayoutParams inputLp = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		inputLp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		searchBox.addView(input,inputLp);
		
		ImageView rightIcon = new ImageView(context);
		
		Drawable rightIconBg= AssetImageLoader.loadHighDensityDrawable(context,39);
		
		rightIcon.setImageDrawable(rightIconBg);
		
		rightIcon.setOnClickListener(new SearchClickListener(this));
		
		RelativeLayout.LayoutParams rightIconLp = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The icon is pinned 15 dp in from the right edge. Because it shares the RelativeLayout
		// with the input and is added after it, the icon sits on top of the text field.
		rightIconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		rightIconLp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		rightIconLp.rightMargin = Utils.dpToPx(context,15);
		
		searchBox.addView(rightIcon,rightIconLp);
		
		// The right padding reserves the icon's width plus 30 dp, so typed text stops before it
		// reaches the overlaid icon.
		input.setPadding(Utils.dpToPx(context,20), Utils.dpToPx(context,10), rightIconBg.getIntrinsicWidth() + Utils.dpToPx(context,30), Utils.dpToPx(context,10));
		
		// The list gets this bar as its RefreshCallback, which is how searching gets reset.
		keywordList = new KeywordListLayout(context,this,9);
		
		ll.addView(keywordList,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Called when the list finishes a reload; re-enables search.
	 */
	@Override
	public void onRefresh() {
		
		searching = false;
		
	}

	/**
	 * A call made while searching is not queued: the keyword is dropped and
	 * Constants.SEARCH_BUSY_TIP is shown instead. Until onRefresh arrives, every later call is
	 * refused the same way.
	 */
	public void search(String keyWord){
		
		if(!searching){
			
			searching = true;
			
			keywordList.reload(keyWord);
			
		}else{
			
			Toast.makeText(context, Constants.SEARCH_BUSY_TIP, Toast.LENGTH_LONG).show();
		}
		
		
		
	}
	
	/**
	 * Puts the keyword in the box first so the user sees it, then searches the trimmed text.
	 * Unlike a tap on the icon, an empty result is passed on to search rather than rejected.
	 */
	public void searchFor(String keyWord) {
		
		input.setText(keyWord);
		
		search(input.getText().toString().trim());
		
	}
}
