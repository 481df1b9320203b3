/*
 * RecyclerView adapter that shows each RecyModel as a row with a dollar amount and an expiry line.
 * onCreateViewHolder inflates item_base_recy for each new holder, and onBindViewHolder picks the
 * model by position and lets RecyHolder.bind write its text.
 */
package sg.com.m1.m1eload.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.model.RecyModel;
import sg.com.m1.m1eload.utils.DateUtils;

public class RecyModelAdapter extends RecyclerView.Adapter<RecyModelAdapter.RecyHolder> {
    private Context context;
    private List<RecyModel> items;
    /**
     * Holds the model bound last; each bind overwrites it.
     */
    private RecyModel currentModel;

    public RecyModelAdapter(Context ctx, List<RecyModel> items) {
        this.context = ctx;
        this.items = items;
    }


    @Override
    public RecyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_width and layout_height of the item's root are not
        // applied.
        View view = View.inflate(context, R.layout.item_base_recy, null);
        return new RecyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyHolder holder, int position) {
        currentModel = items.get(position);
        holder.bind(currentModel);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //内部类
    class RecyHolder extends RecyclerView.ViewHolder {
        private TextView moneyText, baseText;

        public RecyHolder(View view) {
            super(view);
            this.moneyText = (TextView) view.findViewById(R.id.base_recy_money);
            this.baseText = (TextView) view.findViewById(R.id.base_recy_base);
        }

        public void bind(RecyModel model) {
            // getMoney must hold a numeric string, as parseDouble throws on anything else; for
            // "10" the text becomes " $" plus formatAmount(10.0).
            moneyText.setText(" $" + DateUtils
                .formatAmount(Double.parseDouble(model.getMoney())));
            baseText.setText("Expiry: " + model.getExpiredTime());
        }
    }
}
