/*
 * Builds, entirely in code, a 55dp header bar with two modes that share one row: a title mode,
 * with left and right icon buttons around a scrolling title, and a search mode, with a rounded
 * text field that has a search icon laid over its right end. The bar starts in title mode with the
 * search row GONE. showTitle and showSearch switch modes by swapping which row is GONE, and
 * showSearch also resets and focuses the field, raises the soft keyboard and plays a short slide.
 * The three clickable views share one listener from setClickListener and carry distinct integer
 * tags.
 */
package com.al.kun.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.al.data.StringDecoder;
import com.al.data.Utils;
import com.al.kun.util.AssetImageLoader;

public class SearchBar extends LinearLayout {

	private Context context;

	private LinearLayout root;

	private LinearLayout titleLayout;

	private LinearLayout searchLayout;

	private LinearLayout leftButton;

	private TextView titleView;

	private LinearLayout rightButton;

	private RelativeLayout searchContainer;

	/**
	 * showSearch clears this field's text every time the search row is shown.
	 */
	public EditText searchInput;

	private ImageView searchIcon;

	public SearchBar(Context context) {
		super(context);
		this.context = context;
		// context must be assigned before this call, because every child view is built from it.
		initViews();
	}

	private void initViews() {
		// The LinearLayout default orientation is horizontal, and both rows are added at full
		// width, so visibility decides which row fills the bar.
		root = new LinearLayout(context);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setBackgroundColor(0xffeaeaea);
		{
			titleLayout = new LinearLayout(context);
			root.addView(titleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			{
				leftButton = new LinearLayout(context);
				leftButton.setTag(10086);
				// The second colour matches the bar background, so the button only stands out in
				// its other drawable state.
				leftButton.setBackgroundDrawable(Utils.createStateDrawable(context, 0xffd6d6d6, 0xffeaeaea));
				{
					final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					layoutParams.gravity = Gravity.CENTER_VERTICAL;
					titleLayout.addView(leftButton, layoutParams);

					ImageView icon = new ImageView(context);
					icon.setImageDrawable(AssetImageLoader.loadHighDensityDrawable(context, 1));

					final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					iconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
					// The 15dp margins on each side widen the wrap-content button, and with it the
					// tap area, beyond the icon itself.
					iconParams.leftMargin = Utils.dpToPx(context, 15);
					iconParams.rightMargin = Utils.dpToPx(context, 15);
					leftButton.addView(icon, iconParams);
				}
			}

			{
				titleView = new TextView(context);
				titleView.setText(StringDecoder.defaultTitle);

				final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				// Weight 1 gives the title all the width left over, which pushes the right button
				// to the far end; if the left button is hidden, the title grows into that space.
				layoutParams.weight = 1;
				titleView.setTextColor(0xff424242);
				titleView.setTextSize(23);

				// A marquee needs a single line; -1 repeats it without limit; and being focusable
				// lets the TextView take the focus that starts the scrolling.
				titleView.setSingleLine();
				titleView.setEllipsize(TruncateAt.MARQUEE);
				titleView.setMarqueeRepeatLimit(-1);
				titleView.setFocusableInTouchMode(true);
				// Margins are 15dp left, 10dp right and 11dp top and bottom.
				layoutParams.setMargins(Utils.dpToPx(context, 15), Utils.dpToPx(context, 11), Utils.dpToPx(context, 10),
						Utils.dpToPx(context, 11));

				titleLayout.addView(titleView, layoutParams);
			}
			{
				rightButton = new LinearLayout(context);
				rightButton.setTag(10087);
				rightButton.setBackgroundDrawable(Utils.createStateDrawable(context, 0xffd6d6d6, 0xffeaeaea));
				{
					final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
					titleLayout.addView(rightButton, layoutParams);

					ImageView icon = new ImageView(context);
					icon.setPadding(0, 0, Utils.dpToPx(context, 3), 0);
					// Uses the same asset index as the search icon, so both modes show the same
					// icon on the right.
					icon.setImageDrawable(AssetImageLoader.loadHighDensityDrawable(context, 39));

					final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					iconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
					iconParams.rightMargin = Utils.dpToPx(context, 15);
					iconParams.leftMargin = Utils.dpToPx(context, 15);
					rightButton.addView(icon, iconParams);
				}
			}
		}

		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(context, 55));
		layoutParams.gravity = Gravity.CENTER;
		addView(root, layoutParams);

		searchLayout = new LinearLayout(context);
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		searchLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Starts hidden, so a new bar always opens in title mode.
		searchLayout.setVisibility(View.GONE);
		{
			searchContainer = new RelativeLayout(context);

			searchContainer.setGravity(Gravity.CENTER_VERTICAL);
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(Utils.dpToPx(context, 20), 0, Utils.dpToPx(context, 20), 0);
			searchLayout.addView(searchContainer, lp);
			{
				final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				// Added to root, beside titleLayout, rather than to the bar itself; this is what
				// lets visibility switch modes.
				root.addView(searchLayout, layoutParams2);

				searchInput = new EditText(context);
				searchInput.setId(100);
				searchInput.setTextSize(15);
				searchInput.setTextColor(0xff313131);
				searchInput.setSingleLine();
				searchInput.setHint("输入要搜索的游戏或应用");
				searchInput.setHintTextColor(0xff919191);
				searchInput.setGravity(Gravity.CENTER_VERTICAL);
				// The fill and border colours are the same, so no outline is visible.
				final GradientDrawable searchBg = Utils.createRoundedDrawable(context, 0xffeceff6, 0xffeceff6);
				searchInput.setBackgroundDrawable(searchBg);

				final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layout.addRule(RelativeLayout.CENTER_VERTICAL);
				searchContainer.addView(searchInput, layout);

				searchIcon = new ImageView(context);
				final Drawable searchIconDrawable = AssetImageLoader.loadHighDensityDrawable(context, 39);
				searchIcon.setImageDrawable(searchIconDrawable);
				searchIcon.setTag(10088);

				final RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Inside the RelativeLayout the icon is drawn on top of the field's right end
				// rather than beside it.
				iconLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				iconLayout.addRule(RelativeLayout.CENTER_VERTICAL);
				iconLayout.rightMargin = Utils.dpToPx(context, 15);
				searchContainer.addView(searchIcon, iconLayout);
				// The right padding is the icon width plus 30dp. The icon sits 15dp from the edge,
				// so typed text stops 15dp short of the icon.
				searchInput.setPadding(Utils.dpToPx(context, 20), Utils.dpToPx(context, 10), searchIconDrawable
						.getIntrinsicWidth()
						+ Utils.dpToPx(context, 30), Utils.dpToPx(context, 10));
			}
		}
	}

	/**
	 * Must be called after construction, since the views only exist once initViews has run; the
	 * listener can tell the sources apart by their tags.
	 */
	public void setClickListener(OnClickListener onClickListener) {
		leftButton.setOnClickListener(onClickListener);
		rightButton.setOnClickListener(onClickListener);
		searchIcon.setOnClickListener(onClickListener);
	}

	/**
	 * Does not clear the field or hide the soft keyboard.
	 */
	public void showTitle() {
		searchLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.VISIBLE);
	}

	public void setTitle(String text) {
		titleView.setText(text);
	}

	/**
	 * The row is made visible before requestFocus, because a GONE view cannot take focus.
	 */
	public void showSearch() {
		titleLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
		searchInput.setText("");
		searchInput.setFocusableInTouchMode(true);
		searchInput.requestFocus();

		InputMethodManager im = (InputMethodManager) searchInput.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(searchInput, 0);

		// The container starts 1% of its own width to the right, while the field starts 1.5% to
		// the left. For example, a 300px container starts 3px right, and both slide back to rest
		// over 500ms.
		TranslateAnimation nudge = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.01f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		nudge.setDuration(500);
		searchContainer.startAnimation(nudge);

		nudge = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.015f, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		nudge.setDuration(500);
		searchInput.startAnimation(nudge);
	}

	/**
	 * GONE also frees the button's width, which the weighted title then takes.
	 */
	public void hideLeftButton() {
		leftButton.setVisibility(View.GONE);
	}
}
