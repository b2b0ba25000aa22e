package com.al.data;

import java.util.List;

/**
 * Marks the record matching on both sortOrder and downloads as state 1 and stores the position;
 * only the first match changes.
 */
class ProgressUpdateTask implements Runnable
{
    final AppRecord item;
    final int position;
    final AppListAdapter adapter;
    ProgressUpdateTask(AppListAdapter adapter, AppRecord item, int position)
    {
        super();
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    public void run()
    {
        for (AppRecord record : (List<AppRecord>) adapter.items)
        {
            // A record matches only when sortOrder and downloads are both equal; if none matches,
            // nothing is redrawn.
            if (item.sortOrder == record.sortOrder && item.downloads == record.downloads)
            {
                record.retryCount = 1;
                record.index = position;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
