/*
 * Builds a download detail screen in code and keeps it updated. A vertical root holds the search
 * bar, a scrolling body (icon, count and type rows, five stars, menu button, screenshot strip,
 * description) and a bottom download button. A translucent gallery overlay is stacked over the
 * whole view. Callers fill the screen through the setters, then drive the button label and the
 * icon's progress through onStateChanged. Clicks from the download button and the popup menu
 * entries go through onClick to the one listener given to setClickListener, which also receives
 * the search bar's clicks. Picking a thumbnail opens the gallery at that image, and Back closes it
 * again.
 */
package com.al.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.al.kun.search.ImageGallery;
import com.al.kun.search.SearchBar;
import com.al.kun.search.ThumbnailView;
import com.al.kun.util.AssetImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DownloadView extends RelativeLayout implements OnClickListener, OnThumbSelectedListener
{
	/**
	 * Supplies bottomGradient, the background of the button area.
	 */
	private GradientStyle gradient;

	/**
	 * Receives every click this view forwards from onClick; while it is null, those clicks are
	 * dropped.
	 */
	private OnClickListener clickListener;

	/**
	 * Vertical column of search bar, scroll body and button area; the gallery overlay is a sibling
	 * added after it.
	 */
	private LinearLayout rootLayout;
	
	private RelativeLayout scrollContent;
	
	/**
	 * Public so callers can reach the search bar directly; setFileName and setClickListener also
	 * pass data to it.
	 */
	public SearchBar searchBar;
	
	private ThumbnailView iconView;

	private TextView actionText;

	private TextView countText;

	private TextView typeText;

	private TextView descriptionText;

	private LinearLayout downloadButton;

	private ThumbBar thumbBar;

	/**
	 * Raw size fed to formatSize; it stays 0 until setFileSize is called.
	 */
	private float fileSize;

	/**
	 * Bitmap handed to iconView during progress; iconDrawable is its drawable form, restored on
	 * the error state.
	 */
	private Bitmap icon;

	private Drawable iconDrawable;

	private String title;

	private Handler handler;

	private Context context;

	/**
	 * The five star ImageViews in display order, redrawn by updateStars.
	 */
	private ArrayList starViews;

	/**
	 * Set by the first showTip call and never cleared here, so the toast and the badge animation
	 * happen at most once per view.
	 */
	private boolean tipShown = false;

	/**
	 * Badge inside the share entry; it is null until showMenu first builds the menu, and each
	 * showMenu call builds a new one.
	 */
	private ImageView tipIcon;

	/**
	 * Popup from the last showMenu call; hideMenu dismisses it and clears the reference.
	 */
	private PopupWindow popupWindow;

	private ImageView menuButton;

	/**
	 * Slot count last passed to setImageCount.
	 */
	private int count;

	/**
	 * Full-size overlay holding the gallery; it stays GONE until a thumbnail is selected.
	 */
	LinearLayout galleryContainer;

	ImageGallery gallery;
	
	ImageView preview;
	
	/**
	 * Holds the scale part of the most recent gallery open or close animation.
	 */
	private ScaleAnimation scaleAnimation;
	
	private boolean ready = false;

	public DownloadView(Context context, int gradientStyle)
	{
		super(context);

		handler = new ProgressHandler(this);

		this.context = context;
		gradient = new GradientStyle(this, gradientStyle);
		
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		// Both dimensions fill this view, so the column spans all the space the view is given.
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		addView(rootLayout, rootLayoutParams);
		
		searchBar = new SearchBar(context);
		LinearLayout.LayoutParams searchBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				Utils.dpToPx(this.context, 55));
		searchBarParams.gravity = Gravity.CENTER;
		rootLayout.addView(searchBar, searchBarParams);

		ScrollView scroll = new ScrollView(context);
		scroll.setBackgroundColor(Color.WHITE);
		// Weight 1 with wrap height gives the scroll view all the height left over by the 55 dp
		// search bar and the button area, which keeps the button area at the bottom.
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		rootLayout.addView(scroll, scrollParams);

		scrollContent = new RelativeLayout(context);
		// scrollContent is the single direct child a ScrollView accepts; everything that scrolls
		// goes inside it.
		scroll.addView(scrollContent, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 窗体内容
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(0, 0, 0, Utils.dpToPx(this.context, 10));
		scrollContent.addView(content, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout summaryArea = new LinearLayout(context);
		summaryArea.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams saParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		saParams.setMargins(Utils.dpToPx(this.context, 15), Utils.dpToPx(this.context, 15),
				Utils.dpToPx(this.context, 15), Utils.dpToPx(this.context, 15));
		content.addView(summaryArea, saParams);

		iconView = new ThumbnailView(context);
		// Bundled bitmap shown until setIcon supplies one; if it does not load, iconView is left
		// without an image.
		icon = AssetImageLoader.loadBitmap(context, 16);
		if (icon != null)
		{
			iconDrawable = AssetImageLoader.toLowDensityDrawable(context, icon);
			iconView.setImage(iconDrawable);
		}

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		iconParams.rightMargin = Utils.dpToPx(this.context, 15);
		summaryArea.addView(iconView, iconParams);

		LinearLayout summaryText = new LinearLayout(context);
		summaryText.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 lets the text column take the width between the icon and the menu button.
		LinearLayout.LayoutParams stParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		stParams.gravity = Gravity.CENTER_VERTICAL;
		summaryArea.addView(summaryText, stParams);

		// download count row
		LinearLayout row1 = new LinearLayout(context);
		row1.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams row1Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		row1Params.gravity = Gravity.CENTER_VERTICAL;
		summaryText.addView(row1, row1Params);

		TextView count = new TextView(context);
		count.setText("下载");
		count.setTextColor(0xFF9E9E9E);
		count.setTextSize(16);
		row1.addView(count, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		countText = new TextView(context);
		countText.setTextColor(Color.BLACK);
		countText.setTextSize(16);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = Utils.dpToPx(context, 5);
		row1.addView(countText, layoutParams);

		// type row
		LinearLayout row2 = new LinearLayout(context);
		row2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams row2Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		row2Params.gravity = Gravity.CENTER_VERTICAL;
		row2Params.topMargin = Utils.dpToPx(context, 3);
		summaryText.addView(row2, row2Params);

		TextView type = new TextView(context);
		type.setText("类型");
		type.setTextColor(0xFF9E9E9E);
		type.setTextSize(16);
		row2.addView(type, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		typeText = new TextView(context);
		typeText.setTextSize(16);
		typeText.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		typeParams.leftMargin = Utils.dpToPx(this.context, 5);
		row2.addView(typeText, typeParams);
		// Hidden until setType receives a non-empty type.
		typeText.setVisibility(View.GONE);

		// stars
		LinearLayout stars = new LinearLayout(this.context);
		stars.setOrientation(LinearLayout.HORIZONTAL);
		stars.setGravity(Gravity.CENTER);
		starViews = new ArrayList();
		// Each star starts with the same drawable that updateStars gives a star at or beyond c,
		// and its tag records its index 0 to 4.
		for (int i = 0; i < 5; i++)
		{
			ImageView starView = new ImageView(this.context);
			starView.setImageDrawable(AssetImageLoader.loadDrawable(this.context, 30));
			starView.setTag(i);
			starView.setPadding(0, 0, Utils.dpToPx(this.context, 2), 0);
			starViews.add(starView);
			stars.addView(starView);
		}
		LinearLayout.LayoutParams starsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		starsParams.topMargin = Utils.dpToPx(context, 3);
		summaryText.addView(stars, starsParams);

		menuButton = new ImageView(context);
		menuButton.setImageDrawable(AssetImageLoader.loadHighDensityDrawable(this.context, 5) );
		LinearLayout.LayoutParams menuButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		summaryArea.addView(menuButton, menuButtonParams);

		menuButton.setOnClickListener(new ClickDelegate(this));

		ImageView line = new ImageView(context);
		line.setBackgroundColor(0xFFB9BCBD);
		// The height is 1 raw pixel, not dp, so the divider is one device pixel thick on every
		// density.
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 1);
		content.addView(line, lineParams);
		
		Bitmap pageIndicator = AssetImageLoader.loadBitmap(context, 26);
		Bitmap currentPageIndicator = AssetImageLoader.loadBitmap(context, 27);
		
		// screenshot thumbnails
		thumbBar = new ThumbBar(this.context);
		// Tapping a thumbnail calls onThumbSelected with its index, which opens the gallery
		// overlay.
		thumbBar.setListener(this);
		LinearLayout.LayoutParams thumbBarParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		thumbBarParams.topMargin = Utils.dpToPx(this.context, 5);
		content.addView(thumbBar, thumbBarParams);

		// description area
		LinearLayout descArea = new LinearLayout(context);
		descArea.setOrientation(LinearLayout.VERTICAL);

		content.addView(descArea, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		descArea.setGravity(Gravity.CENTER_HORIZONTAL);
		
		ImageView descHelp = new ImageView(context);
		descHelp.setBackgroundColor(0xFFB9BCBD);
		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 1);
				descArea.addView(descHelp, descParams);

		LinearLayout descLabel = new LinearLayout(context);
		descLabel.setGravity(Gravity.CENTER_VERTICAL);
		descLabel.setOrientation(LinearLayout.HORIZONTAL);
		descLabel.setPadding(Utils.dpToPx(this.context, 10), Utils.dpToPx(this.context, 10), Utils.dpToPx(this.context, 10), Utils.dpToPx(this.context, 10) );
		descArea.addView(descLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
		
		TextView summaryLabel = new TextView(context);
		summaryLabel.setText("软件介绍");
		summaryLabel.setTextSize(17);
		summaryLabel.setTextColor(Color.BLACK);
		descLabel.addView(summaryLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
		
		ImageView descLine = new ImageView(context);
		descLine.setBackgroundColor(0xFFB9BCBD);
		// The width fills what the label leaves in this row, so the rule runs from the label to
		// the right edge.
		LinearLayout.LayoutParams descLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
		descLineParams.leftMargin = Utils.dpToPx(context, 5);
		descLabel.addView(descLine, descLineParams);
		
		descriptionText = new TextView(context);
		descriptionText.setTextSize(15);
		descriptionText.setLineSpacing(Utils.dpToPx(this.context, 5), 1.0f);
		descriptionText.setTextColor(0xFF6F746D);
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = layoutParams.rightMargin = Utils.dpToPx(this.context, 10);
		descArea.addView(descriptionText, layoutParams);

		// button area
		FrameLayout buttonArea = new FrameLayout(context);
		buttonArea.setBackgroundColor(0xFFEAEAEA);
		LinearLayout.LayoutParams buttonAreaParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonAreaParams.gravity = Gravity.BOTTOM;
		// Added to rootLayout after the scroll view, so it sits below the scrolling body rather
		// than scrolling with it.
		rootLayout.addView(buttonArea, buttonAreaParams);
		
		LinearLayout buttonCont = new LinearLayout(context);
		buttonCont.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout downloadArea = new LinearLayout(context);
		buttonCont.addView(downloadArea);
		
		FrameLayout.LayoutParams bparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bparams.gravity = Gravity.CENTER;
		buttonArea.addView(buttonCont, bparams);
		
		// The background comes from the gradient style chosen in the constructor argument.
		buttonArea.setBackgroundDrawable(gradient.bottomGradient);

		// download file button
		downloadButton = new LinearLayout(context);
		downloadButton.setGravity(Gravity.CENTER);
		downloadButton.setBackgroundDrawable( Utils.createDefaultButtonDrawable(this.context) );
		// Tag 1 identifies this button to the click listener, because onClick forwards the view as
		// is; the menu entries use 21 and 22.
		downloadButton.setTag(1);
		downloadButton.setOnClickListener(this);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		buttonParams.setMargins(Utils.dpToPx(this.context, 30), Utils.dpToPx(this.context, 10),
				Utils.dpToPx(this.context, 30), Utils.dpToPx(this.context, 10));
		// Weight 1 lets the button stretch across the row inside its 30 dp side margins.
		buttonParams.weight = 1;
		buttonParams.gravity = Gravity.CENTER;
		downloadArea.addView(downloadButton, buttonParams);

		actionText = new TextView(context);
		// fileSize is still 0 here, so the label reads formatSize(0), that is 0 with byteUnit,
		// until onStateChanged(0, ...) redraws it after setFileSize.
		actionText.setText("下载 " + formatSize(fileSize));
		actionText.setTextColor(Color.WHITE);
		actionText.setTextSize(20);
		layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = Utils.dpToPx(this.context, 10);
		layoutParams.bottomMargin = Utils.dpToPx(this.context, 10);
		downloadButton.addView(actionText, layoutParams);
		
		galleryContainer = new LinearLayout(context);
		galleryContainer.setGravity(Gravity.CENTER);
		galleryContainer.setVisibility(GONE);
		galleryContainer.setBackgroundColor(0xD0000000);
		RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		galleryParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		galleryParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		// Added after rootLayout, so when visible this mostly opaque black layer covers the search
		// bar, the body and the button area alike.
		addView(galleryContainer, galleryParams);
		
		gallery = new ImageGallery(context, ViewGroup.LayoutParams.FILL_PARENT);
		gallery.setSpacing(Utils.dpToPx(context, 20) );
		gallery.setPadding(Utils.dpToPx(this.context, 20), Utils.dpToPx(this.context, 20), Utils.dpToPx(this.context, 20), Utils.dpToPx(this.context, 20) );
		// Passes the two indicator bitmaps loaded earlier to the gallery.
		gallery.setBitmaps(pageIndicator, currentPageIndicator);
		LinearLayout.LayoutParams galleryParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		galleryContainer.addView(gallery, galleryParams2);
		
		gallery.setUnselectedAlpha(1.1f);
		gallery.setOnItemClickListener(new GalleryClickListener(this));
	}

	@SuppressWarnings("deprecation")
	protected void showMenu()
	{
		// Builds a fresh two-entry popup on every call; each entry is an image background with an
		// image label, tagged 21 for share and 22 for settings so the listener behind onClick can
		// tell them apart.
		LinearLayout popMenu = new LinearLayout(context);
		popMenu.setOrientation(LinearLayout.VERTICAL);

		FrameLayout shareLayout = new FrameLayout(context);
		shareLayout.setTag(21);
		shareLayout.setOnClickListener(this);
		LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		shareParams.rightMargin = Utils.dpToPx(context, 10);
		popMenu.addView(shareLayout, shareParams);

		ImageView shareBg = new ImageView(context);
		shareBg.setImageDrawable(AssetImageLoader.loadHighDensityDrawable(context, 7));
		shareLayout.addView(shareBg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView shareText = new ImageView(context);
		shareText.setImageDrawable(AssetImageLoader.loadHighDensityDrawable(context, 8));
		FrameLayout.LayoutParams shareTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		shareTextParams.gravity = Gravity.CENTER_VERTICAL;
		shareTextParams.leftMargin = Utils.dpToPx(context, 15);
		shareLayout.addView(shareText, shareTextParams);

		tipIcon = new ImageView(context);
		tipIcon.setImageDrawable(AssetImageLoader.loadHighDensityDrawable(context, 9));
		// Hidden unless showTip has already run.
		if (!tipShown)
			tipIcon.setVisibility(View.GONE);
		FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tipParams.gravity = Gravity.CENTER_VERTICAL;
		tipParams.leftMargin = Utils.dpToPx(context, 15);
		shareLayout.addView(tipIcon, tipParams);

		FrameLayout settingsLayout = new FrameLayout(context);
		settingsLayout.setTag(22);
		settingsLayout.setOnClickListener(this);
		LinearLayout.LayoutParams settingsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		settingsParams.rightMargin = Utils.dpToPx(context, 10);
		popMenu.addView(settingsLayout, settingsParams);

		ImageView settingsBg = new ImageView(context);
		settingsBg.setImageDrawable(AssetImageLoader.loadHighDensityDrawable(context, 10));
		settingsLayout.addView(settingsBg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView settingsText = new ImageView(context);
		settingsText.setImageDrawable(AssetImageLoader.loadHighDensityDrawable(context, 11));
		FrameLayout.LayoutParams settingsTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		settingsTextParams.gravity = Gravity.CENTER_VERTICAL;
		settingsTextParams.leftMargin = Utils.dpToPx(context, 15);
		settingsLayout.addView(settingsText, settingsTextParams);

		popupWindow = new PopupWindow(popMenu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background drawable for outside touches to dismiss it; an empty
		// BitmapDrawable meets that without drawing anything.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The negative offsets move the popup left by the button's width and up by its height, so
		// its top edge lines up with the button's top instead of hanging below it.
		popupWindow.showAsDropDown(menuButton, -menuButton.getWidth(), -menuButton.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Focus and outside-touch settings made after showAsDropDown only take effect once
		// update() runs.
		popupWindow.update();
	}

	public void hideMenu()
	{
		if (popupWindow != null)
		{
			// A popup already dismissed by an outside touch is not showing, so its reference stays
			// until the next showMenu replaces it.
			if (popupWindow.isShowing())
			{
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void showTip(String tip)
	{
		if (!tipShown)
		{
			tipShown = true;
			Toast.makeText(context, StringDecoder.tipPrefix + tip + StringDecoder.tipSuffix, 1500).show();
			// Before the menu was ever opened there is no badge yet; showMenu shows it once tipShown is set.
			if (tipIcon == null)
				return;
			AnimationSet animSet = new AnimationSet(true);
			AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
			alphaAnim.setDuration(500);
			animSet.addAnimation(alphaAnim);
			tipIcon.setVisibility(View.VISIBLE);
			// The badge fades in over 500 ms while shrinking from 1.5 times to normal size around
			// its center; the shrink starts 100 ms late and speeds up.
			ScaleAnimation sa = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			sa.setFillAfter(true);
			sa.setDuration(500);
			sa.setStartOffset(100);
			sa.setInterpolator(new AccelerateInterpolator());
			animSet.addAnimation(sa);
			// setAnimation only attaches the set, which then runs when the badge is next drawn.
			tipIcon.setAnimation(animSet);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The download button and both menu entries all report here, and without a listener their
		// taps do nothing.
		if (clickListener != null)
			clickListener.onClick(v);
	}

	public void setIcon(Bitmap bmp, String title)
	{
		icon = bmp;
		this.title = title;
		// A null bitmap still clears icon and sets title, but the previous image stays shown and
		// iconDrawable keeps the old drawable for the error state.
		if (icon != null)
		{
			iconDrawable = AssetImageLoader.toLowDensityDrawable(context, bmp);
			iconView.setImage(iconDrawable);
		}
	}

	public void setVersion(String version)
	{
	}

	public void setFileName(String fileName)
	{
		searchBar.setTitle(fileName);
	}

	public void setCount(int count)
	{
		// For example, a count of 12 shows as 12 followed by 次.
		countText.setText(count + "次");
	}

	public void setType(String type)
	{
		// Null or empty input keeps the current text and visibility, so a type once shown is not
		// hidden again here.
		if (type != null && !"".equals(type))
		{
			typeText.setText(type);
			typeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the first c of the five stars and sets the rest back to empty.
	 */
	protected void updateStars(int c)
	{
		// A c at or below 0 leaves all five empty, and a c at or above 5 fills them all; for c =
		// 3, indices 0 to 2 get asset 29 and indices 3 to 4 get asset 30.
		for (int i = 0; i < starViews.size(); i++)
		{
			ImageView v = (ImageView) starViews.get(i);
			v.setImageDrawable(AssetImageLoader.loadDrawable(context, i < c ? 29 : 30));
		}
	}

	public void setFileSize(float size)
	{
		fileSize = size;
	}

	public void setImages(List<Bitmap> images)
	{
		// Each bitmap's density is set to the screen density divided by 0.8, so 240 dpi becomes
		// 300 and density-scaled drawing shows it at 240/300 = 0.8 of its pixel size. The same
		// list then goes to both the strip and the gallery, so their positions match.
		for (Bitmap b : images)
		{
			DisplayMetrics outMetrics = new DisplayMetrics();
            WindowManager winManager = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
            winManager.getDefaultDisplay().getMetrics(outMetrics);
            b.setDensity( (int) (outMetrics.densityDpi / 0.8f));
		}
		thumbBar.addThumbs(images);
		gallery.setItems(images);
	}

	public void setImageCount(int imageCount)
	{
		count = imageCount;
		// One placeholder bitmap object fills every slot, so setImageAt can later swap a real
		// image in at a given position while the other slots keep the placeholder.
		Bitmap placeholder = AssetImageLoader.loadBitmap(getContext(), 25);
		DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager winManager = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
        winManager.getDefaultDisplay().getMetrics(outMetrics);
        placeholder.setDensity( (int) (outMetrics.densityDpi / 0.8f));
		List<Bitmap> placeholders = new ArrayList<Bitmap>(imageCount);
		for (int i = 0; i < imageCount; i++)
			placeholders.add(placeholder);

		setImages(placeholders);
	}

	public void setImageAt(Bitmap image, int position)
	{
		// The replacement gets the same 0.8 density scaling as setImages, then goes into the same
		// position in both the strip and the gallery.
		DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager winManager = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
        winManager.getDefaultDisplay().getMetrics(outMetrics);
        image.setDensity( (int) (outMetrics.densityDpi / 0.8f));
		thumbBar.setThumb(image, position);
		gallery.replaceItem(image, position);
	}

	private String formatSize(float size)
	{
		// Above 1024 the value is divided by 1024 and cut, not rounded, to two decimals: 1500
		// gives 1.46484375, then 146.48, then 146, then 1.46 with kbUnit. Otherwise it is rounded
		// up to a whole number: 100.2 gives 101 with byteUnit, and exactly 1024 takes this branch
		// and stays 1024.
		if (size > 1024)
		{
			float f = size / 1024;
			f *= 100;
			f = (int) f;
			f /= 100;
			return f + StringDecoder.kbUnit;
		}
		else
		{
			return ((int) Math.ceil(size)) + StringDecoder.byteUnit;
		}
	}

	public void setDescription(String description)
	{
		descriptionText.setText(description);
	}

	public void setClickListener(OnClickListener l)
	{
		clickListener = l;
		searchBar.setClickListener(l);
	}

	public void onStateChanged(int state, int progress)
	{
		// State 0 redraws the download label with the current fileSize. State 1 shows
		// progressLabel and passes progress to the icon overlay. State 2 shows errorLabel and
		// restores the plain icon. State 4 shows doneLabel without touching the icon. State 3 and
		// any other value change nothing.
		switch (state)
		{
		case 0:
			actionText.setText("下载 " + formatSize(fileSize));
			break;
		case 1:
			actionText.setText(StringDecoder.progressLabel);
			iconView.showProgress(progress);
			// The icon bitmap and title are sent again with every progress update.
			iconView.setBitmap(icon, title);
			break;
			
		case 2:
			actionText.setText(StringDecoder.errorLabel);
			iconView.hideProgress();
			iconView.setImage(iconDrawable);
			break;

		case 4:
			actionText.setText( StringDecoder.doneLabel );
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is consumed only while the gallery overlay is visible, and it closes the
			// overlay; otherwise false lets the caller handle Back, and any other key also returns
			// false.
			if( galleryContainer.getVisibility() == VISIBLE )
			{
				hideGallery();
				rootLayout.setVisibility( View.VISIBLE );
				return true;
			}
			else return false;
		}
		return false;
	}
	
	final void hideGallery()
	{
		// Shrinks the gallery to nothing around its center while fading it out over 500 ms;
		// fill-after keeps it at scale 0 and alpha 0 once the run ends.
		AnimationSet animSet = new AnimationSet(true);
		scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setInterpolator(new AccelerateInterpolator());
		animSet.addAnimation(scaleAnimation);
		AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
		alphaAnim.setDuration(500);
		alphaAnim.setFillAfter(true);
		animSet.addAnimation(alphaAnim);
		gallery.startAnimation(animSet);
		
		// HideAnimationListener receives this set's animation events.
		animSet.setAnimationListener(new HideAnimationListener(this));
	}
	
	@Override
	public void onThumbSelected( int selectedIndex )
	{
		// The overlay is made visible first so the zoom-in can be seen; the index fits the gallery
		// because the strip and the gallery were given the same list.
		galleryContainer.setVisibility( VISIBLE );
		gallery.setSelection( selectedIndex );
		
		// Grows from scale 0 to full size around the center while fading in over 500 ms; without
		// fill-after, the gallery ends untransformed, which clears the scale 0 left by
		// hideGallery.
		AnimationSet animSet = new AnimationSet(true);
		scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		scaleAnimation.setInterpolator(new AccelerateInterpolator());
		animSet.addAnimation(scaleAnimation);
		AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
		alphaAnim.setDuration(500);
		animSet.addAnimation(alphaAnim);
		gallery.startAnimation(animSet);
	}
	
	public void refreshProgress()
	{
		iconView.bindStatusText(actionText);
	}
}
