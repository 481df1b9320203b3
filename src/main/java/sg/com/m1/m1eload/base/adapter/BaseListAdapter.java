/*
 * Generic ListView adapter that inflates one layout per row through ViewHolder and hands each
 * row's holder and item to convert, which subclasses implement to fill the views. setItems swaps
 * the backing list and refreshes the list view.
 */
package sg.com.m1.m1eload.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * The list is used as given; getCount assumes it is not null.
     */
    public List<T> items;
    /**
     * Holds the position most recently passed to getView, not a selected row.
     */
    public int position;

    private int layoutId;

    public BaseListAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = data;
        this.layoutId = layoutId;
    }

    public void setItems(List<T> items) {
        this.items = items;
        // Replacing the list calls notifyDataSetChanged so the ListView rebinds its rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView returns its existing holder, so convert must reset every view it
        // touches.
        final ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
        this.position = position;
        this.convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item);
}
