package com.al.data;

import java.util.List;

/**
 * Marks the first record matching on id and kind as state 2; with no match the list is
 * not redrawn.
 */
class ErrorUpdateTask implements Runnable
{
    final AppRecord item;
    final AppListAdapter adapter;
    ErrorUpdateTask(AppListAdapter adapter, AppRecord item)
    {
        super();
        this.adapter = adapter;
        this.item = item;
    }

    public void run()
    {
        for (AppRecord record : (List<AppRecord>) adapter.items)
        {
            if (item.id == record.id && item.kind == record.kind)
            {
                record.state = 2;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
