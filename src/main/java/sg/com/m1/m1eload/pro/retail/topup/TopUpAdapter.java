/*
 * Shows each TopUpModel as a tile with its price, an optional name and a background chosen by its
 * style and promo flags. Taps are passed to the ItemClickListener with the model of the tile that
 * was tapped. MainAdapter creates it inside its grid row and supplies both the list and the
 * listener.
 */
package sg.com.m1.m1eload.pro.retail.topup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.pro.retail.model.TopUpModel;

public class TopUpAdapter extends RecyclerView.Adapter<TopUpAdapter.TopUpViewHolder>
{
    /**
     * The list is the caller's own reference, so the count and items follow whatever that list
     * holds when the adapter reads it.
     */
    private List<TopUpModel> items;
    private Context context;
    private TopUpModel boundItem;
    /**
     * The listener may be null or set after binding, because each tap reads it at that moment.
     */
    private ItemClickListener itemClickListener;

    public interface ItemClickListener
    {
        void onItemClick(View view, TopUpModel topUpModel);
    }

    public TopUpAdapter(Context context, List<TopUpModel> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public TopUpViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        return new TopUpViewHolder(View.inflate(context, R.layout.item_topup, null));
    }

    @Override
    public void onBindViewHolder(TopUpViewHolder topUpViewHolder, int position)
    {
        // boundItem is overwritten on every bind, so it holds the last item bound, whatever the
        // user tapped.
        boundItem = items.get(position);
        topUpViewHolder.bind(boundItem);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    class TopUpViewHolder extends RecyclerView.ViewHolder
    {
        private View itemView;

        private RelativeLayout backgroundLayout;
        private TextView priceText;
        private TextView nameText;

        public TopUpViewHolder(View itemView)
        {
            super(itemView);

            this.itemView = itemView;

            backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.topup_deno_bg);
            priceText = (TextView) itemView.findViewById(R.id.topup_money);
            nameText = (TextView) itemView.findViewById(R.id.topup_impot);
        }

        public void bind(final TopUpModel model)
        {
            // The price is prefixed with "$", so a price of "10" shows as "$10".
            priceText.setText("$"+model.getDenoPrice());

            // displayName 1 shows the name and any other value clears it, so a recycled view never
            // keeps a previous item's name.
            if (model.getDisplayName() == 1)
            {
                nameText.setText(model.getDenoName());
            }else {
                nameText.setText("");
            }

            // Checked after the displayName rule so it overrides it: id -99 puts the name in the
            // price slot and leaves the name line empty.
            if(model.getId()==-99){
                priceText.setText(model.getDenoName());
                nameText.setText("");
            }

            // Style 2 picks the blue backgrounds and any other style picks the default ones.
            // Within each, isInPromoTopup 0 selects the normal background and 1 the promo one.
            // Other values leave the background from this recycled view's previous bind.
            if (model.getStyle() == 2)
            {
                if (model.getIsInPromoTopup() == 0)
                {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_denoblue_nomal);
                } else if (model.getIsInPromoTopup() == 1)
                {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_denoblue_promo);
                }
            } else
            {
                if (model.getIsInPromoTopup() == 0)
                {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_deno);
                } else if (model.getIsInPromoTopup() == 1)
                {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_deno_promo);
                }
            }

            // The listener captures this bind's final model, so a tap reports the tapped tile's
            // item rather than boundItem.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (itemClickListener != null)
                    {
                        itemClickListener.onItemClick(v, model);
                    }
                }
            });
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }
}
