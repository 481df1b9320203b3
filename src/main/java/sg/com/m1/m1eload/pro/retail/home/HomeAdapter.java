/*
 * Builds a home screen of exactly six rows: a title and a two-column grid for each of top-ups,
 * data packs and specials. getItemViewType maps each position to a view type, and
 * onCreateViewHolder turns types 0, 2 and 4 into TitleHolder, types 1 and 5 into
 * DenoSectionHolder, and type 3 into DatapackSectionHolder. onBindViewHolder then tells each
 * holder which section it shows. Each bind builds a new child adapter from the shared model,
 * specials and listeners, while hideDatapacks hides both the data-pack title and its grid.
 */
package sg.com.m1.m1eload.pro.retail.home;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.pro.retail.model.HomeModel;
import sg.com.m1.m1eload.pro.retail.model.SpecialModel;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private DenoAdapter.DenoClickListener denoListener;
    private DatapackAdapter.DatapackClickListener datapackListener;
    private SpecialAdapter.SpecialClickListener specialListener; //special监听
    private HomeModel model;
    private List<SpecialModel> specials;//special集合
    /**
     * This is a public field overwritten by every getItemViewType call, so it only holds the type
     * of the last position asked for.
     */
    public int itemViewType = 0;       // 0:denom title   1:denom recycler 2:datapack title 3:datapack recycler 4:special title 5:special recycler
    private boolean hideDatapacks;//隐藏datapacks标识

    public HomeAdapter(Context context, HomeModel model, List<SpecialModel> specials, DenoAdapter.DenoClickListener denoListener, DatapackAdapter.DatapackClickListener datapackListener, SpecialAdapter.SpecialClickListener specialListener, boolean hidedatapack) {
        this.context = context;
        this.denoListener = denoListener;
        this.datapackListener = datapackListener;
        this.model = model;
        this.hideDatapacks = hidedatapack;
        this.specialListener = specialListener;
        this.specials = specials;
        Log.e("log", "进入");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type outside 0 to 5 matches no case, and null is returned.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new TitleHolder(View.inflate(context, R.layout.item_text, null));
                break;
            // Rows 1 and 5 share one holder class because both are two-column grids; bind decides
            // whether it gets a DenoAdapter or a SpecialAdapter.
            case 1:
            case 5:
                holder = new DenoSectionHolder(View.inflate(context, R.layout.item_recy, null));
                break;
            case 2:
                holder = new TitleHolder(View.inflate(context, R.layout.item_text, null));
                break;
            case 3:
                holder = new DatapackSectionHolder(View.inflate(context, R.layout.item_recy, null));
                break;
            case 4:
                holder = new TitleHolder(View.inflate(context, R.layout.item_text, null));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch casts to the holder class that onCreateViewHolder built for the same type,
        // so the two switches must change together or a ClassCastException follows.
        if (getItemViewType(position) == 0) {

            ((TitleHolder) holder).bind("topup");

        } else if (getItemViewType(position) == 1) {

            ((DenoSectionHolder) holder).bind("topup");

        } else if (getItemViewType(position) == 2) {

            ((TitleHolder) holder).bind("data");

        } else if (getItemViewType(position) == 3) {

            ((DatapackSectionHolder) holder).bindDatapacks();

        } else if (getItemViewType(position) == 4) {

            ((TitleHolder) holder).bind("special");

        } else if (getItemViewType(position) == 5) {
            ((DenoSectionHolder) holder).bind("special");

        }
    }

    @Override
    public int getItemCount() {
        // The count stays at 6 whatever the list sizes are, so a section with no data still takes
        // its title row and grid row.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 5 map to the same number; any other position falls through and returns
        // whatever itemViewType held from the previous call.
        switch (position) {
            case 0:
                itemViewType = 0;
                break;
            case 1:
                itemViewType = 1;
                break;
            case 2:
                itemViewType = 2;
                break;
            case 3:
                itemViewType = 3;
                break;
            case 4:
                itemViewType = 4;
                break;
            case 5:
                itemViewType = 5;
                break;

            default:
                break;
        }
        return itemViewType;
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public TitleHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.popular_txt);
        }

        /**
         * The section is chosen by the strings "topup", "data" and "special"; any other string
         * leaves the title as it is.
         */
        public void bind(String text) {
            if ("topup".equals(text)) {
                title.setText(R.string.popular_denom);
            } else if ("data".equals(text)) {
                // When hideDatapacks is true, the title is set to GONE, and nothing in this class
                // makes it visible again.
                if (!hideDatapacks) {
                    title.setText(R.string.popular_data_pack);
                } else {
                    title.setVisibility(View.GONE);
                }
            } else if ("special".equals(text)) {
                // With no specials, no text is set, so the title keeps whatever text the inflated
                // or recycled view already had.
                if (specials.size() != 0) {// special List > 0 展示
                    title.setText(R.string.popular_special);
                }
            }

        }
    }

    class DenoSectionHolder extends RecyclerView.ViewHolder {
        private RecyclerView recycler;
        private DenoAdapter denoAdapter;
        private SpecialAdapter specialAdapter;//特殊充值

        public DenoSectionHolder(View view) {
            super(view);

            recycler = (RecyclerView) view.findViewById(R.id.item_recy);
            // The two-column layout manager is set once, when the holder is created, while the
            // adapter inside it is replaced on every bind.
            recycler.setLayoutManager(new GridLayoutManager(context, 2));
        }

        public void bind(String text) {
            if ("topup".equals(text)) {
                // Rebuilding the adapter on each bind means the grid always reflects the model's
                // current deno list at bind time.
                denoAdapter = new DenoAdapter(context, model.getDenoInfoVO());
                denoAdapter.setListener(denoListener);
                recycler.setAdapter(denoAdapter);
            } else if ("special".equals(text)) {  //充值适配器
                specialAdapter = new SpecialAdapter(context, specials);
                specialAdapter.setListener(specialListener);
                recycler.setAdapter(specialAdapter);
            }

        }
    }

    class DatapackSectionHolder extends RecyclerView.ViewHolder {
        private RecyclerView recycler;
        private DatapackAdapter datapackAdapter;

        public DatapackSectionHolder(View view) {
            super(view);

            recycler = (RecyclerView) view.findViewById(R.id.item_recy);
            recycler.setLayoutManager(new GridLayoutManager(context, 2));
        }

        public void bindDatapacks() {
            // Hiding only the inner recycler leaves row 3 in place, because getItemCount still
            // counts it.
            if (!hideDatapacks) {  //*****是否隐藏datapack****
                datapackAdapter = new DatapackAdapter(context, model.getDatapackInfoInfoVO());
                datapackAdapter.setListener(datapackListener);
                recycler.setAdapter(datapackAdapter);
            } else {
                recycler.setVisibility(View.GONE);
            }
        }
    }

}
