/*
 * Shows a list of DatePackModel entries as tiles in a RecyclerView, one tile per list element. The
 * framework calls onCreateViewHolder, which goes through createHolder to inflate item_topup, and
 * onBindViewHolder, which casts the holder and hands the model at that position to
 * DatePackViewHolder.bind. bind sets the text, the text colour and the background from the model's
 * datapack type and promo flag, then attaches a click handler. That handler reads the listener
 * field only when the tile is clicked, so setListener works whether it is called before or after
 * binding.
 */
package sg.com.m1.m1eload.pro.retail.datapack;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.pro.retail.model.DatePackModel;

public class DatePackAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept by reference; its size is what getItemCount reports.
     */
    private List<DatePackModel> items;
    private DatePackModel boundItem;
    private Context context;
    private DatePackClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DatePackViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DatePackAdapter(Context context, List<DatePackModel> items) {
        this.context = context;
        this.items = items;
    }

    public DatePackViewHolder createHolder(ViewGroup parent, int viewType) {
        // The null root means the layout_ attributes on item_topup's root element are not applied,
        // so the RecyclerView gives each tile its default layout params.
        return new DatePackViewHolder(View.inflate(context, R.layout.item_topup, null));
    }

    public void bindHolder(DatePackViewHolder holder, int position) {
        // boundItem is overwritten on every bind, so it holds the last item bound while
        // scrolling, not the item the user picked.
        boundItem = items.get(position);
        holder.bind(boundItem);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(DatePackClickListener listener) {
        this.listener = listener;
    }

    class DatePackViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private RelativeLayout background;
        private TextView moneyText;
        private TextView nameText;
        private TextView roamText;

        public DatePackViewHolder(View view) {
            super(view);

            this.view = view;
            background = (RelativeLayout) view.findViewById(R.id.topup_deno_bg);
            moneyText = (TextView) view.findViewById(R.id.topup_money);
            nameText = (TextView) view.findViewById(R.id.topup_impot);
            roamText = (TextView) view.findViewById(R.id.topup_roam);
        }

        public void bind(final DatePackModel model) {

            // Type 3 shows roamText, a price prefixed with "$" and the topupRoam colour, so a
            // price of 10 shows "$10". Any other type hides roamText and shows getDisplayData in
            // the same slot.
            if (model.getDatapackType() == 3) {
                roamText.setVisibility(View.VISIBLE);
                moneyText.setText("$" + model.getDatapackPrice());
                nameText.setTextColor(context.getResources().getColor(R.color.topupRoam));

                // Only promo values 0 and 1 set a background; any other value leaves whatever
                // background the recycled tile had from its previous bind.
                if (model.getIsInPromoDataPack() == 0) {
                    background.setBackgroundResource(R.drawable.bg_datapack_nomal);
                } else if (model.getIsInPromoDataPack() == 1) {
                    background.setBackgroundResource(R.drawable.bg_datapack_promo);
                }
            } else {
                // Hiding roamText explicitly matters because holders are recycled, and a tile last
                // bound to a type-3 model would otherwise keep it visible.
                roamText.setVisibility(View.GONE);
                moneyText.setText(model.getDisplayData());
                nameText.setTextColor(context.getResources().getColor(R.color.topupImpot));

                if (model.getIsInPromoDataPack() == 0) {
                    background.setBackgroundResource(R.drawable.bg_datapack_nomal2);
                } else if (model.getIsInPromoDataPack() == 1) {
                    background.setBackgroundResource(R.drawable.bg_datapack_promo2);
                }
            }

            nameText.setText(model.getDatapackName());

            // A new click handler is attached on every bind, so a click reports the model of the
            // latest bind rather than one from an earlier use of this recycled view.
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

    /**
     * Receives the clicked tile's view together with the model bound to it.
     */
    public interface DatePackClickListener {
        void onItemClick(View view, DatePackModel model);
    }
}
