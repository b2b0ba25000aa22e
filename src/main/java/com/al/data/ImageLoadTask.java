package com.al.data;

import android.os.Environment;
import android.os.Handler;

import com.al.kun.task.DownloadTask;

/**
 * Runnable that queues a download of one record's image into external storage, with a listener
 * that reports back through the given handler.
 */
class ImageLoadTask implements Runnable
{
    final AppRecord item;
    final Handler handler;
    final AppListAdapter adapter;
    ImageLoadTask(AppListAdapter adapter, AppRecord item, Handler handler)
    {
        super();
        this.adapter = adapter;
        this.item = item;
        this.handler = handler;
    }

    public void run()
    {
        // Does nothing while external storage is not mounted, so no download is queued and the
        // thumbnail stays as it was.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // Local name is the last path segment of iconUrl plus ".dat"; with no "/"
            // lastIndexOf gives -1, so the whole iconUrl is used.
            String imageUrl = item.iconUrl.substring(item.iconUrl.lastIndexOf("/") + 1) + ".dat";
            DownloadTask task = new DownloadTask(item.iconUrl, Utils.getExternalDirFile(adapter.context, imageUrl, item.id, item.kind), 0);
            // Tag is the record's id, which later updates use to find the matching row.
            task.setTag(Integer.valueOf(item.id));
            // Replaces the adapter's shared loader, so only the most recently queued listener
            // stays referenced there.
            adapter.loader = new DownloadListener(adapter.context, item, handler);
            NetworkUtils.enqueueTask(adapter.context, task, adapter.loader);
        }
    }
}
