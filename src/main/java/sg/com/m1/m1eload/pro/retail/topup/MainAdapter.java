/*
 * Builds an outer RecyclerView list with exactly three fixed rows: a heading, a two-column grid of
 * top-up items driven by TopUpAdapter, and an "other amount" row. The item list and the item click
 * listener pass unchanged into the inner grid adapter, so taps on grid items go straight to the
 * caller's ItemClickListener. Taps on the other-amount row go to the listener set through
 * setOtherAmountListener.
 */
package sg.com.m1.m1eload.pro.retail.topup;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.pro.retail.model.TopUpModel;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    private List<TopUpModel> items;

    private OtherAmountListener otherAmountListener;
    /**
     * viewType is public and every getItemViewType call overwrites it. For a position outside 0 to
     * 2 it returns whatever value was stored last.
     */
    public int viewType = 0;
    private TopUpAdapter.ItemClickListener itemClickListener;
    /**
     * hideOtherAmount is fixed at construction, so it applies to every bind of the other-amount
     * row.
     */
    private boolean hideOtherAmount = false;

    public MainAdapter(Context context, List<TopUpModel> items, TopUpAdapter.ItemClickListener itemClickListener, boolean hideOtherAmount)
    {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.hideOtherAmount = hideOtherAmount;
    }

    public interface OtherAmountListener
    {
        void onOtherAmountClick(View view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        // The types match getItemViewType: 0 for the heading, 1 for the grid, 2 for other amount.
        // Any other type returns null.
        if (viewType == 0)
        {
            viewHolder = new TextViewHolder(View.inflate(context, R.layout.item_text, null));
        } else if (viewType == 1)
        {
            viewHolder = new GridViewHolder(View.inflate(context, R.layout.item_recy, null));
        } else if (viewType == 2)
        {
            viewHolder = new OtherAmountViewHolder(View.inflate(context, R.layout.item_otheramount, null));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (getItemViewType(position) == 0)
        {
            ((TextViewHolder) holder).bind();
        } else if (getItemViewType(position) == 1)
        {
            ((GridViewHolder) holder).bind();
        } else if (getItemViewType(position) == 2)
        {
            ((OtherAmountViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemCount()
    {
        // The count is always three whatever the list size, because the list is shown only inside
        // the grid row.
        return 3;
    }

    @Override
    public int getItemViewType(int position)
    {
        switch (position)
        {
            case 0:
                viewType = 0;
                break;
            case 1:
                viewType = 1;
                break;
            case 2:
                viewType = 2;
                break;
        }
        return viewType;
    }

    class OtherAmountViewHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout otherAmountLayout;

        public OtherAmountViewHolder(View view)
        {
            super(view);

            otherAmountLayout = (RelativeLayout) view.findViewById(R.id.other_amount);
        }

        /**
         * When hideOtherAmount is set the row is hidden, and nothing here makes it visible again.
         * The listener is read at tap time, so setOtherAmountListener works even after binding,
         * and a null listener makes taps do nothing.
         */
        public void bind()
        {
            if (hideOtherAmount)
            {
                otherAmountLayout.setVisibility(View.GONE);
            }
            otherAmountLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (otherAmountListener != null)
                    {
                        otherAmountListener.onOtherAmountClick(v);
                    }
                }
            });
        }
    }

    class GridViewHolder extends RecyclerView.ViewHolder
    {
        private RecyclerView recyclerView;
        private TopUpAdapter innerAdapter;

        public GridViewHolder(View view)
        {
            super(view);

            recyclerView = (RecyclerView) view.findViewById(R.id.item_recy);
            // Each grid holder creates one inner adapter with two columns, sharing the list and
            // the click listener given to the constructor.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            innerAdapter = new TopUpAdapter(context, items);
            innerAdapter.setItemClickListener(itemClickListener);
            recyclerView.setAdapter(innerAdapter);
        }

        /**
         * The grid keeps the adapter it got at construction, so bind has nothing to refresh.
         */
        public void bind()
        {

        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder
    {
        private TextView textView;

        public TextViewHolder(View view)
        {
            super(view);

            textView = (TextView) view.findViewById(R.id.popular_txt);
        }

        public void bind()
        {
            // The heading shows the main_topup string.
            textView.setText(R.string.main_topup);
        }
    }

    public void setOtherAmountListener(OtherAmountListener otherAmountListener)
    {
        this.otherAmountListener = otherAmountListener;
    }
}
