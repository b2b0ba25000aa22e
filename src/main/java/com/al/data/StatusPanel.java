/*
 * Builds a panel with a rounded gradient header holding a title over a white body that first shows
 * only a spinner. bindInfo brings the panel to life: it may repaint the header from the record's
 * colour text, hides the spinner, shows the keyword list, hands it the record and its query, and
 * sets the title. Until bindInfo runs, the list stays GONE.
 */
package com.al.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class StatusPanel extends LinearLayout implements RefreshCallback
{
    private Context context;
    private KeywordListLayout contentView;
    /**
     * Replaced on each bindInfo by the split colour list, which may be null.
     */
    private ArrayList gradientColors = new ArrayList();
    private GradientDrawable headerBackground = null;
    private LinearLayout headerView;
    private LinearLayout loadingContainer;
    private TextView titleView;

    public StatusPanel(Context context)
    {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        headerView = new LinearLayout(context);
        // The default header shades between two fixed colours from top to bottom until bindInfo
        // supplies its own.
        headerBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]
        {  0xFFFF4200, 0xFFFF1800 });
        // The eight radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the top two corners are rounded, by 20 px.
        headerBackground.setCornerRadii(new float[]
        { 20.0F, 20.0F, 20.0F, 20.0F, 0.0F, 0.0F, 0.0F, 0.0F });
        headerView.setBackgroundDrawable(headerBackground);
        titleView = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int titlePadding = Utils.dpToPx(context, 10);
        titleView.setPadding(0, titlePadding, 0, titlePadding);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(22.0F);
        titleView.setText(Constants.PANEL_TITLE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        headerView.addView(titleView, titleParams);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(headerView, headerParams);
        LinearLayout contentContainer = new LinearLayout(context);
        contentContainer.setGravity(Gravity.CENTER);
        contentContainer.setOrientation(VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        addView(contentContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingContainer = new LinearLayout(context);
        loadingContainer.setGravity(Gravity.CENTER);
        loadingContainer.setOrientation(VERTICAL);
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentContainer.addView(loadingContainer, loadingParams);
        ProgressBar progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pbParams.gravity = Gravity.CENTER;
        loadingContainer.addView(progressBar, pbParams);
        // The panel passes itself to the list; its own onRefresh is empty.
        contentView = new KeywordListLayout(this.context, this, 13);
        contentView.setVisibility(View.GONE);
        contentContainer.addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Swaps the spinner for content and, when the colors field splits into colours, repaints the
     * header gradient.
     */
    public void bindInfo(TaskInfo taskInfo)
    {
        gradientColors = Utils.splitRecords(taskInfo.colors);
        // The header is repainted only when the split result is non-null; otherwise the current
        // gradient stays.
        if (gradientColors != null)
        {
            // With fewer than two entries the first colour fills both ends, giving a flat header;
            // with more, only the first two are used. Color.parseColor throws on text it cannot
            // read, and since the spinner swap comes later, that exception leaves the spinner
            // showing.
            if (gradientColors.size() < 2)
            {
                headerBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]
                { Color.parseColor((String) gradientColors.get(0)), Color.parseColor((String) gradientColors.get(0)) });
            } else
            {
                headerBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]
                { Color.parseColor((String) gradientColors.get(0)), Color.parseColor((String) gradientColors.get(1)) });
            }
            // A new drawable has no corner radii, so they are set again before it replaces the old
            // background.
            headerBackground.setCornerRadii(new float[]
            { 20.0F, 20.0F, 20.0F, 20.0F, 0.0F, 0.0F, 0.0F, 0.0F });
            headerView.setBackgroundDrawable(headerBackground);
        }
        // The spinner and the list are swapped only after any header change.
        loadingContainer.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        contentView.setTaskInfo(taskInfo);
        contentView.reload(taskInfo.query);
        titleView.setText(taskInfo.title);
    }

    /**
     * Empty, so a refresh request through this callback changes nothing in the panel.
     */
    @Override
    public void onRefresh()
    {
    }
}
