/*
 * Holds a ListView row's inflated view and caches its child views by id, so repeated lookups skip
 * findViewById. A holder is created once per new row, stored as the row view's tag, and fetched
 * back through get when the row is recycled; its setters return the holder for chaining.
 */
package sg.com.m1.m1eload.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {
    private View convertView;
    private SparseArray<View> views;
    private int position;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        views = new SparseArray<>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again when the same view comes back as convertView.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
        int position) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled holder keeps its cached views but takes the new position, which
            // setOnClickListener then passes to clicks.
            holder.position = position;
        }
        return holder;
    }

    public <T extends View> T findView(int id) {
        View v = views.get(id);
        // An id that findViewById cannot find caches null, so it is searched for again on every
        // call.
        if (v == null) {
            v = convertView.findViewById(id);
            views.put(id, v);
        }
        // Unchecked cast: the caller's expected type must match the view, or a ClassCastException
        // occurs where the result is used.
        return (T) v;
    }

    public View getConvertView() {
        return convertView;
    }

    public ViewHolder setText(int id, String text) {
        TextView tv = findView(id);
        tv.setText(text);
        return this;
    }

    public ViewHolder setOnClickListener(ItemClickListener.ItemClickCallback listener,
            int... ids) {
        // One listener is shared by all the given ids and carries this holder as its data, along
        // with the position current at this call.
        ItemClickListener itemClickListener = new ItemClickListener(position, this);
        itemClickListener.setListener(listener);
        for (int id : ids) {
            findView(id).setOnClickListener(itemClickListener);
        }
        return this;
    }

    public ViewHolder setWidth(int id, int width) {
        // The view must be a ViewGroup that already has layout params; they are edited in place.
        ViewGroup.LayoutParams params = ((ViewGroup) findView(id)).getLayoutParams();
        params.width = width;
        return this;
    }
}
