/*
 * Contract a wheel view can call for its item count, a view per item index given a reusable view
 * and parent, an empty-item view, and data-change observers.
 */
package com.ixtato.paike.wheeladapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract interface WheelViewAdapter
{
    public abstract View getEmptyItem(View view, ViewGroup viewgroup);

    public abstract View getItem(int i, View view, ViewGroup viewgroup);

    public abstract int getItemsCount();

    public abstract void registerDataSetObserver(DataSetObserver dataSetObserver);

    public abstract void unregisterDataSetObserver(DataSetObserver dataSetObserver);
}
