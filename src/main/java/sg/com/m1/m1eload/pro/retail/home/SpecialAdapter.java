/*
 * Shows the special top-up entries as a grid of tiles, one per SpecialModel. HomeAdapter builds it
 * when it binds the special section. onCreateViewHolder inflates item_special through
 * createHolder, and onBindViewHolder passes the model at that position to SpecialViewHolder.bind.
 * bind fills the tile, picks a background from the style and promo flag, and routes clicks to the
 * listener set through setListener.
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
import sg.com.m1.m1eload.pro.retail.model.SpecialModel;

/**
 * 特殊充值
 */
public class SpecialAdapter extends RecyclerView.Adapter {

    private List<SpecialModel> items;//列表项
    private SpecialModel boundItem;
    private Context context;//上下文参数
    private SpecialClickListener listener;//监听接口

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SpecialViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SpecialAdapter(Context context, List<SpecialModel> items) {
        this.context = context;
        this.items = items;
    }

    public SpecialViewHolder createHolder(ViewGroup parent, int viewType) {//动态绘制布局
        // Uses item_special, whose view ids differ from item_topup, so the ids looked up in
        // SpecialViewHolder must match this layout.
        return new SpecialViewHolder(View.inflate(context, R.layout.item_special, null));
    }

    public void bindHolder(SpecialViewHolder holder, int position) {
        // boundItem is overwritten on each bind and only reflects the last item bound.
        boundItem = items.get(position);
        holder.bind(boundItem);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(SpecialClickListener listener) {
        this.listener = listener;
    }

    class SpecialViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private RelativeLayout background;
        private TextView priceText;
        private TextView nameText;

        public SpecialViewHolder(View view) {
            super(view);

            this.view = view;
            background = (RelativeLayout) view.findViewById(R.id.specail_deno_bg);
            priceText = (TextView) view.findViewById(R.id.specail_money);
            nameText = (TextView) view.findViewById(R.id.specail_impot);
        }

        public void bind(final SpecialModel model) {

            // The deno name fills the price slot and the second line is always the fixed text "SIM
            // Bonus", so no price is shown.
            priceText.setText(model.getDenoName());
            nameText.setText("SIM Bonus");

            if (model.getStyle() == 2) {   //根据样式显示不同背景
                // Under style 2, only promo values 0 and 1 pick a drawable; any other value keeps
                // the background from the previous bind.
                if (model.getIsInPromoTopup() == 0) {
                    background.setBackgroundResource(R.drawable.bg_denoblue_nomal);
                } else if (model.getIsInPromoTopup() == 1) {
                    background.setBackgroundResource(R.drawable.bg_denoblue_promo);
                }
            } else {
                // Every style other than 2 gets bg_deno whatever the promo flag is.
                background.setBackgroundResource(R.drawable.bg_deno);//默认背景

            }

            // The model of this bind is captured, and the listener is looked up at click time, so
            // a listener set later still receives clicks.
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

    public interface SpecialClickListener {
        void onItemClick(View view, SpecialModel model);
    }
}
