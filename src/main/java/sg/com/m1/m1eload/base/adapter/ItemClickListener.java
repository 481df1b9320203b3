/*
 * Click listener that remembers a row position and data object and forwards both, with the clicked
 * view, to an optional callback.
 */
package sg.com.m1.m1eload.base.adapter;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {
    private int position;
    private Object data;
    private ItemClickCallback listener;

    public ItemClickListener(int position, Object data) {
        this.position = position;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before setListener, or after a null listener is set, are ignored.
        if (listener != null) {
            listener.onItemClick(v, position, data);
        }
    }

    public void setListener(ItemClickCallback listener) {
        this.listener = listener;
    }

    public interface ItemClickCallback<T> {
        void onItemClick(View view, int position, T data);
    }
}
