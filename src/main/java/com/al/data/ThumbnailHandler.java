/*
 * Handles messages whose Bundle carries a row tag and a file path. On the Handler's thread it
 * finds the row view with that tag in the adapter's list, decodes the file, and shows the bitmap
 * as that row's thumbnail.
 */
package com.al.data;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.al.kun.util.FileBitmapLoader;

import java.io.File;

public class ThumbnailHandler extends Handler
{
    private DownloadItemView itemView;
    final AppListAdapter adapter;
    public ThumbnailHandler(AppListAdapter adapter, DownloadItemView itemView)
    {
        super();
        this.adapter = adapter;
        this.itemView = itemView;
    }

    public void handleMessage(Message msg)
    {
        Bundle data = msg.getData();
        int position = data.getInt(Constants.TAG_KEY);
        // Any exception, for example a missing path string, is dropped and the thumbnail stays as
        // it was.
        try
        {
            // The int is boxed, so this matches a row whose tag equals that Integer; with no such
            // row the bitmap is still decoded but never shown.
            DownloadItemView itemView = (DownloadItemView)adapter.listView.findViewWithTag(position);
            String filePath = data.getString(Constants.PATH_KEY);
            File file = new File(filePath);
            if (file.exists())
            {
                Bitmap bitmap = null;
                bitmap = FileBitmapLoader.loadBitmap(adapter.context, file.getAbsolutePath());
                if ((bitmap != null) && (itemView != null))
                {
                    itemView.setThumbnail(FileBitmapLoader.toDrawable(adapter.context, bitmap));
                }
            }
        }
        catch (Exception e)
        {
            
        }
    }
}
