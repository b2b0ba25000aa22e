/*
 * Builds one list row in code: a thumbnail with a corner badge, a title above five stars, a count
 * and size line, an action button, a description under a separator, and an optional tag icon over
 * the top-left corner. The constructor creates every child view once and keeps references in
 * fields. The setters afterwards change only text, images, visibility and the button's look on
 * those kept views, so rebinding a row never touches its layout. Each show method sets the
 * button's label and background together.
 */
package com.al.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.al.kun.search.ThumbnailView;
import com.al.kun.util.AssetImageLoader;
import com.al.kun.util.SyntheticIcons;

import java.util.ArrayList;

public class DownloadItemView extends LinearLayout
{
    private TextView titleView;
    private TextView descView;
    private TextView sizeView;
    private LinearLayout starsRow;
    /**
     * Raw list of ImageView, so every read in setStars needs a cast.
     */
    private ArrayList stars;
    private TextView countView;
    private Button actionButton;
    /**
     * Overlaid on the row's top-left corner and GONE until setTagIcon gets a non-blank name.
     */
    private ImageView tagIcon;
    /**
     * Sits over the thumbnail's top-right corner; hidden with INVISIBLE, so its space stays
     * reserved.
     */
    private ImageView badgeView;
    private Context context;
    private ThumbnailView thumbnail;
    /**
     * Loaded once here and shown in the thumbnail until a setter replaces it.
     */
    private Drawable placeholder;
    private int state;

    public DownloadItemView(Context context)
    {
        super(context);
        this.context = context;
        setOrientation(HORIZONTAL);
        // The grey shows only in the 7 dp side padding set below, framing the white root.
        setBackgroundColor(0xFFEAEAEA);

        FrameLayout root = new FrameLayout(context);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPadding(Utils.dpToPx(context, 7), 0, Utils.dpToPx(context, 7), 0);

        // Pressed is added before enabled because a StateListDrawable uses the first state set
        // that matches, and a pressed row is also enabled; in the other order the pressed colour
        // would never show.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]
        { android.R.attr.state_pressed }, new ColorDrawable(0xFFD6E9C3));
        states.addState(new int[]
        { android.R.attr.state_enabled }, new ColorDrawable(Color.WHITE));
        root.setBackgroundDrawable(states);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        root.addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout topRow = new LinearLayout(context);
        topRow.setOrientation(HORIZONTAL);
        column.addView(topRow, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Added to root after column, so it is drawn on top of the row content at the top-left.
        tagIcon = new ImageView(context);
        tagIcon.setVisibility(View.GONE);
        FrameLayout.LayoutParams tagIconParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagIconParams.gravity = Gravity.LEFT | Gravity.TOP;
        root.addView(tagIcon, tagIconParams);

        placeholder = AssetImageLoader.loadDrawable(context, 16);

        FrameLayout thumbFrame = new FrameLayout(context);
        thumbFrame.setPadding(Utils.dpToPx(context, 10), Utils.dpToPx(context, 8), Utils.dpToPx(context, 7), Utils.dpToPx(context, 8));

        thumbnail = new ThumbnailView(context);
        thumbnail.setImage(placeholder);
        FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        thumbParams.gravity = Gravity.CENTER;
        thumbFrame.addView(thumbnail, thumbParams);

        // Stacks the padded thumbnail and the badge in one FrameLayout, so the badge overlaps the
        // thumbnail's top-right with a 3 dp drop.
        FrameLayout thumbContainer = new FrameLayout(context);
        thumbContainer.addView(thumbFrame, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        badgeView = new ImageView(context);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeParams.gravity = Gravity.RIGHT | Gravity.TOP;
        badgeParams.topMargin = Utils.dpToPx(context, 3);
        thumbContainer.addView(badgeView, badgeParams);
        badgeView.setVisibility(View.INVISIBLE);

        LinearLayout.LayoutParams thumbContainerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        thumbContainerParams.gravity = Gravity.CENTER;
        topRow.addView(thumbContainer, thumbContainerParams);

        // Filled here but attached to topRow only near the end of the constructor; topRow then
        // holds the thumbnail first and this column second.
        LinearLayout infoColumn = new LinearLayout(context);
        infoColumn.setPadding(Utils.dpToPx(context, 6), Utils.dpToPx(context, 7), Utils.dpToPx(context, 4), Utils.dpToPx(context, 7));
        infoColumn.setOrientation(VERTICAL);

        LinearLayout infoRow = new LinearLayout(context);
        infoRow.setOrientation(HORIZONTAL);
        infoColumn.addView(infoRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout titleColumn = new LinearLayout(context);
        titleColumn.setOrientation(VERTICAL);
        LinearLayout.LayoutParams titleColumnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the title column the spare width of infoRow, which pushes the action
        // button to its right end.
        titleColumnParams.weight = 1.0F;
        infoRow.addView(titleColumn, titleColumnParams);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF152013);
        titleView.setTextSize(16.0F);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleColumn.addView(titleView, titleParams);

        starsRow = new LinearLayout(context);
        starsRow.setOrientation(HORIZONTAL);
        starsRow.setGravity(Gravity.CENTER);
        stars = new ArrayList();
        // Always five stars, untagged, since the list finds a row by a tag that is its record's
        // id; setStars indexes this list.
        for (int i = 0; i < 5; i++)
        {
            ImageView starView = new ImageView(this.context);
            starView.setImageDrawable(AssetImageLoader.loadDrawable(this.context, 30));
            starView.setPadding(0, 0, Utils.dpToPx(context, 2), 0);
            stars.add(starView);
            starsRow.addView(starView);
        }

        LinearLayout.LayoutParams starsParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        starsParams.rightMargin = Utils.dpToPx(context, 5);
        titleColumn.addView(starsRow, starsParams);

        LinearLayout metaRow = new LinearLayout(context);
        metaRow.setOrientation(HORIZONTAL);
        metaRow.setGravity(Gravity.CENTER_VERTICAL);

        countView = new TextView(context);
        countView.setTextColor(0xFF9E9E9E);
        countView.setTextSize(12.0F);
        countView.setSingleLine(true);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        metaRow.addView(countView, countParams);

        // A 1 px wide bar (raw pixels, not dp) stretched to the meta row's height less 2 dp
        // margins, separating the count from the size.
        ImageView divider = new ImageView(context);
        divider.setBackgroundColor(0xFF3CAB24);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
        dividerParams.gravity = Gravity.CENTER_VERTICAL;
        dividerParams.leftMargin = Utils.dpToPx(context, 5);
        dividerParams.rightMargin = Utils.dpToPx(context, 5);
        dividerParams.topMargin = Utils.dpToPx(context, 2);
        dividerParams.bottomMargin = Utils.dpToPx(context, 2);
        metaRow.addView(divider, dividerParams);

        sizeView = new TextView(context);
        sizeView.setTextColor(0xFF9E9E9E);
        sizeView.setTextSize(12.0F);
        sizeView.setPadding(Utils.dpToPx(context, 2), 0, Utils.dpToPx(context, 2), 0);
        LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        metaRow.addView(sizeView, sizeParams);

        infoColumn.addView(metaRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // A 1 px high line across column with 10 dp insets, placed between the top row and the
        // description.
        ImageView separator = new ImageView(context);
        separator.setBackgroundColor(0xFFD2D2D2);
        LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        sepParams.gravity = Gravity.CENTER;
        sepParams.leftMargin = Utils.dpToPx(context, 10);
        sepParams.rightMargin = Utils.dpToPx(context, 10);
        column.addView(separator, sepParams);

        descView = new TextView(this.context);
        descView.setTextColor(0xFF9E9E9E);
        descView.setTextSize(14.0F);
        descView.setPadding(Utils.dpToPx(context, 10), Utils.dpToPx(context, 5), Utils.dpToPx(context, 10), Utils.dpToPx(context, 5));
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        column.addView(descView, descParams);

        LinearLayout.LayoutParams infoColumnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets infoColumn take the width left over beside the thumbnail.
        infoColumnParams.weight = 1.0F;
        topRow.addView(infoColumn, infoColumnParams);

        actionButton = new Button(context);
        actionButton.setText("\u4e0b\u8f7d");
        actionButton.setTextSize(16.0F);
        actionButton.setTextColor(0xFFFFFFFF);
        // Keeps the button from taking focus, so the row it sits in can still be pressed as a list
        // item.
        actionButton.setFocusable(false);
        actionButton.setPadding(Utils.dpToPx(context, 15), Utils.dpToPx(context, 3), Utils.dpToPx(context, 15), Utils.dpToPx(context, 3));
        // Starts with the same green background that showDownload sets.
        actionButton.setBackgroundDrawable(Utils.createGreenButton(this.context));
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        btnParams.rightMargin = Utils.dpToPx(context, 10);
        // Placed in infoRow beside the title column, so it lines up with the title and stars, not
        // with the meta line.
        infoRow.addView(actionButton, btnParams);
    }

    protected void setThumbnail(Drawable drawable)
    {
        thumbnail.setImage(drawable);
    }

    protected void clearThumbnail()
    {
        thumbnail.setView(null);
    }

    /**
     * The thumbnail methods only forward to ThumbnailView and keep no state of their own here.
     */
    protected void setThumbnailBitmap(Bitmap bitmap, String url)
    {
        thumbnail.setBitmap(bitmap, url);
    }

    protected void setThumbnailResource(int resId)
    {
        thumbnail.setResource(resId);
    }

    protected void resetThumbnail()
    {
        thumbnail.reset();
    }

    protected void setTitle(String title)
    {
        titleView.setText(title);
    }

    protected void setDescription(String desc)
    {
        descView.setText(desc);
    }

    /**
     * Turns the first count stars to the other image and the rest back to the empty one.
     */
    protected void setStars(int count)
    {
        // Loops over every star, so a count of 0 or less empties all five and a count of 5 or more
        // fills all five; each call loads a fresh drawable for each star.
        for (int i = 0; i < stars.size(); i++)
        {
            ((ImageView) stars.get(i)).setImageDrawable(AssetImageLoader.loadDrawable(context, i < count ? 29 : 30));
        }
    }

    protected void setCount(int count)
    {
        // Joins the number to COUNT_SUFFIX as plain text, with no grouping or rounding.
        countView.setText(count + Constants.COUNT_SUFFIX);
    }

    protected void setSize(int bytes)
    {
        // The int is widened to float on the way into formatSize.
        sizeView.setText(formatSize(bytes));
    }

    private String formatSize(float bytes)
    {
        // Above 1024 the value is shown in units of 1024, cut to two decimals rather than rounded:
        // 2000 gives 1.953125, times 100 is 195.3125, cast to 195, divided by 100 is 1.95. Exactly
        // 1024 is not above the limit and stays in bytes.
        if (bytes > 1024.0F) return (int) (bytes / 1024.0F * 100.0F) / 100.0F + Constants.KB_UNIT;
        // For a whole-number input ceil changes nothing; the cast just turns 512.0 into 512 before
        // the unit is appended.
        return (int) Math.ceil(bytes) + Constants.BYTE_UNIT;
    }

    protected void setBadge(Drawable drawable)
    {
        // A null drawable hides the badge with INVISIBLE, so the thumbnail area keeps its size.
        if (drawable != null)
        {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setImageDrawable(drawable);
        } else
        {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    protected void setTagIcon(String iconName)
    {
        // A null, empty or whitespace-only name hides the icon with GONE, which frees its space;
        // any other name is loaded through SyntheticIcons and passed as both arguments.
        if (iconName != null && !"".equals(iconName.trim()))
        {
            tagIcon.setVisibility(View.VISIBLE);
            Drawable drawable = SyntheticIcons.loadIcon(context, iconName, iconName);
            tagIcon.setImageDrawable(drawable);
        } else
        {
            tagIcon.setVisibility(View.GONE);
        }
    }

    protected void showWaiting()
    {
        // Like the other show methods, this replaces both the label and the background and builds
        // a new drawable on every call.
        actionButton.setText(Constants.WAITING_LABEL);
        actionButton.setBackgroundDrawable(Utils.createBlueButton(context));
    }

    protected void showPaused()
    {
        actionButton.setText(Constants.PAUSED_LABEL);
        actionButton.setBackgroundDrawable(Utils.createOrangeButton(context));
    }

    protected void showRetry()
    {
        actionButton.setText(Constants.RETRY_LABEL);
        actionButton.setBackgroundDrawable(Utils.createRedButton(context));
    }

    protected void setActionListener(OnClickListener listener)
    {
        // Only one listener is held, so a later call replaces the earlier one.
        actionButton.setOnClickListener(listener);
    }

    public void showDownload()
    {
        actionButton.setText(Constants.DOWNLOAD_LABEL);
        actionButton.setBackgroundDrawable(Utils.createGreenButton(context));
    }

    public void setState(int state)
    {
        this.state = state;
    }
}
