/*
 * Shows the data packs from HomeModel as tiles in a nested grid of the home screen, one tile per
 * DatapackInfoInfoVOBean. onCreateViewHolder goes through createHolder to inflate item_topup, and
 * onBindViewHolder passes the item at the given position to DatapackViewHolder.bind. bind chooses
 * the text, colour and background from the pack's type and promo flag. A click forwards the bound
 * item to the listener that HomeAdapter sets through setListener.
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

public class DatapackAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so its size at any moment is the row count RecyclerView asks for.
     */
    private List<HomeModel.DatapackInfoInfoVOBean> items;
    private HomeModel.DatapackInfoInfoVOBean boundItem;
    private Context context;
    private DatapackClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DatapackViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DatapackAdapter(Context context, List<HomeModel.DatapackInfoInfoVOBean> items) {
        this.context = context;
        this.items = items;
    }

    public DatapackViewHolder createHolder(ViewGroup parent, int viewType) {
        // Reuses the item_topup layout and view ids, so these tiles look like the other top-up
        // tiles apart from their data.
        return new DatapackViewHolder(View.inflate(context, R.layout.item_topup, null));
    }

    public void bindHolder(DatapackViewHolder holder, int position) {
        // boundItem is overwritten on every bind, so it is the last item bound, not the one the
        // user clicked.
        boundItem = items.get(position);
        holder.bind(boundItem);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(DatapackClickListener listener) {
        this.listener = listener;
    }

    class DatapackViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private RelativeLayout background;
        private TextView moneyText;
        private TextView nameText;
        private TextView roamText;

        public DatapackViewHolder(View view) {
            super(view);

            this.view = view;
            background = (RelativeLayout) view.findViewById(R.id.topup_deno_bg);
            moneyText = (TextView) view.findViewById(R.id.topup_money);
            nameText = (TextView) view.findViewById(R.id.topup_impot);
            roamText = (TextView) view.findViewById(R.id.topup_roam);
        }

        public void bind(final HomeModel.DatapackInfoInfoVOBean model) {

            // Both branches below set moneyText again, so the type check alone decides what this
            // slot finally shows.
            moneyText.setText(model.getDisplayData());

            // Type 3 shows roamText, "$" plus the price and the topupRoam colour; with a price of
            // 5 the tile reads "$5".
            if (model.getDatapackType() == 3) {
                roamText.setVisibility(View.VISIBLE);
                moneyText.setText("$" + model.getDatapackPrice());
                nameText.setTextColor(context.getResources().getColor(R.color.topupRoam));

                // Only the values 0 and 1 pick a drawable; any other value keeps the background
                // already on the recycled view.
                if (model.getIsInPromoDataPack() == 0) {
                    background.setBackgroundResource(R.drawable.bg_datapack_nomal);
                } else if (model.getIsInPromoDataPack() == 1) {
                    background.setBackgroundResource(R.drawable.bg_datapack_promo);
                }

            } else {
                // Hidden explicitly so that a view recycled from a type-3 pack does not keep
                // showing roamText.
                roamText.setVisibility(View.GONE);
                moneyText.setText(model.getDisplayData());
                nameText.setTextColor(context.getResources().getColor(R.color.topupImpot));

                // Non-type-3 packs use the "2" variants of the normal and promo drawables.
                if (model.getIsInPromoDataPack() == 0) {
                    background.setBackgroundResource(R.drawable.bg_datapack_nomal2);
                } else if (model.getIsInPromoDataPack() == 1) {
                    background.setBackgroundResource(R.drawable.bg_datapack_promo2);
                }
            }

            nameText.setText(model.getDatapackName());

            // The handler captures this bind's model but reads listener at click time, and a null
            // listener makes the click do nothing.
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

    public interface DatapackClickListener {
        void onItemClick(View view, HomeModel.DatapackInfoInfoVOBean model);
    }

}
