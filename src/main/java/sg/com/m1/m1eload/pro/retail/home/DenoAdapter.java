/*
 * Shows the top-up denominations from HomeModel as a grid of price tiles, one per DenoInfoVOBean.
 * The framework creates holders through createHolder, which inflates item_topup, and binds them
 * through bindHolder, which passes the item at that position to DenoViewHolder.bind. bind writes
 * the price and the name, applies a special case for one id, and chooses a background from the
 * style and promo flag. A click forwards the bound item to the listener set by HomeAdapter.
 */
package sg.com.m1.m1eload.pro.retail.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.pro.retail.model.HomeModel;

public class DenoAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, used directly for both the count and the per-position lookup.
     */
    private List<HomeModel.DenoInfoVOBean> items;
    private HomeModel.DenoInfoVOBean boundItem;
    private Context context;
    private DenoClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DenoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DenoAdapter(Context context, List<HomeModel.DenoInfoVOBean> items) {
        this.context = context;
        this.items = items;
    }

    public DenoViewHolder createHolder(ViewGroup parent, int viewType) {
        return new DenoViewHolder(View.inflate(context, R.layout.item_topup, null));
    }

    public void bindHolder(DenoViewHolder holder, int position) {
        // boundItem is overwritten on each bind, so it is the last item bound, not the one
        // clicked.
        boundItem = items.get(position);
        holder.bind(boundItem);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(DenoClickListener listener) {
        this.listener = listener;
    }

    class DenoViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private RelativeLayout background;
        private TextView priceText;
        private TextView nameText;

        public DenoViewHolder(View view) {
            super(view);

            this.view = view;
            background = (RelativeLayout) view.findViewById(R.id.topup_deno_bg);
            priceText = (TextView) view.findViewById(R.id.topup_money);
            nameText = (TextView) view.findViewById(R.id.topup_impot);
        }

        public void bind(final HomeModel.DenoInfoVOBean model) {

            // The price slot always starts as "$" followed by getDenoPrice; a price of 20 reads
            // "$20" unless the id check below replaces it.
            priceText.setText("$" + model.getDenoPrice());

            // Only a display flag of 1 shows the name. Any other value writes an empty string,
            // which also clears a name left on a recycled view.
            if (model.getDisplayName() == 1) {
                nameText.setText(model.getDenoName());
            } else {
                nameText.setText("");
            }
            // id -99 shows its name in place of the price
            if (model.getId() == -99) {
                priceText.setText(model.getDenoName());
                nameText.setText("");
            }

            // Style 2 uses the blue drawables and every other style uses the plain deno drawables,
            // each with a normal and a promo variant.
            if (model.getStyle() == 2) {
                // A promo flag other than 0 or 1 sets no background, so the view keeps the one
                // from its previous bind.
                if (model.getIsInPromoTopup() == 0) {
                    background.setBackgroundResource(R.drawable.bg_denoblue_nomal);
                } else if (model.getIsInPromoTopup() == 1) {
                    background.setBackgroundResource(R.drawable.bg_denoblue_promo);
                }
            } else {
                if (model.getIsInPromoTopup() == 0) {
                    background.setBackgroundResource(R.drawable.bg_deno);
                } else if (model.getIsInPromoTopup() == 1) {
                    background.setBackgroundResource(R.drawable.bg_deno_promo);
                }
            }

            // The handler is replaced on every bind and does nothing while the listener is null.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, model);
                    }
                }
            });
        }
    }

    public interface DenoClickListener {
        void onItemClick(View view, HomeModel.DenoInfoVOBean model);
    }


}
