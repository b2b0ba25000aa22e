/*
 * Runnable that passes the adapter's own items back into refreshItems and then redraws the list.
 */
package com.al.data;

class AdapterRefreshTask implements Runnable
{
    final AppListAdapter adapter;
    AdapterRefreshTask(AppListAdapter adapter)
    {
        super();
        this.adapter = adapter;
    }

    public void run()
    {
        adapter.refreshItems(adapter.items);
        adapter.notifyDataSetChanged();
    }
}
