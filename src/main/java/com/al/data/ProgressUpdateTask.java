package com.al.data;

import java.util.List;

/**
 * Marks the record matching on both id and kind as state 1 and stores the progress;
 * only the first match changes.
 */
class ProgressUpdateTask implements Runnable
{
    final AppRecord item;
    final int progress;
    final AppListAdapter adapter;
    ProgressUpdateTask(AppListAdapter adapter, AppRecord item, int progress)
    {
        super();
        this.adapter = adapter;
        this.item = item;
        this.progress = progress;
    }

    public void run()
    {
        for (AppRecord record : (List<AppRecord>) adapter.items)
        {
            // A record matches only when id and kind are both equal; if none matches,
            // nothing is redrawn.
            if (item.id == record.id && item.kind == record.kind)
            {
                record.state = 1;
                record.progress = progress;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
