/*
 * List adapter for inbox messages that fills each swipeable row with a subject, a reformatted
 * time, a checkbox shown only in select mode, and bold text for messages whose status is not 1.
 * Selection changes are copied into the static InboxActivity.selectedMessages list, and taps on a
 * row or its delete button go to an OnInboxItemListener. The adapter also records which row's
 * slide menu is open, so touching another row closes it and only one stays open.
 */
package sg.com.m1.m1eload.pro.inbox.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.adapter.BaseListAdapter;
import sg.com.m1.m1eload.base.adapter.ItemClickListener;
import sg.com.m1.m1eload.base.adapter.ViewHolder;
import sg.com.m1.m1eload.pro.inbox.activity.InboxActivity;
import sg.com.m1.m1eload.pro.inbox.model.InformModel;
import sg.com.m1.m1eload.utils.DateUtils;
import sg.com.m1.m1eload.utils.DisplayUtils;
import sg.com.m1.m1eload.view.SlideItemView;

public class InboxAdapter extends BaseListAdapter<InformModel.DatasetBean>
    implements SlideItemView.IonSlidingButtonListener{

    /**
     * The row whose slide menu is open, or null when none is.
     */
    private SlideItemView openedItem = null;
    private InboxCallback slideListener;
    private OnInboxItemListener listener;
    /**
     * Compared with View.VISIBLE to decide whether checkboxes show, and passed on as the operation
     * argument of onItemSelect.
     */
    private int mode;

    public InboxAdapter(Context context, List<InformModel.DatasetBean> data, int pos, int mode) {
        super(context, data, R.layout.item_promotion);
        this.mode = mode;
    }

    @Override
    public void setItems(List<InformModel.DatasetBean> items) {
        super.setItems(items);
    }

    @Override
    public void convert(ViewHolder holder, final InformModel.DatasetBean item) {
        final CheckBox checkBox = (CheckBox) holder.findView(R.id.promotion_check);
        SlideItemView slideItem = (SlideItemView)holder.findView(R.id.slide_all);

        if(mode == View.VISIBLE) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        LinearLayout linear = (LinearLayout) holder.findView(R.id.linear);
        TextView content = (TextView) holder.findView(R.id.promotion_content);
        TextView time = (TextView) holder.findView(R.id.promotion_time);

        // The checkbox is set from the model on each bind because the row view may be recycled
        // from another message.
        checkBox.setChecked(item.getCheck());
        content.setText(item.getSubject());
        // Only an empty string skips the reformat; null is still passed on. When skipped, the time
        // text is cleared, so a recycled row shows no earlier message's time.
        if (!"".equals(item.getCreateTime())) {
            holder.setText(R.id.promotion_time, DateUtils.reformatDottedDate(item.getCreateTime()));
        } else {
            time.setText("");
        }
        // Status 1 draws in normal weight; any other value draws bold.
        if (1 == item.getStatus()) {
            content.setTypeface(Typeface.DEFAULT);
            time.setTypeface(Typeface.DEFAULT);
        }else {
            content.setTypeface(Typeface.DEFAULT_BOLD);
            time.setTypeface(Typeface.DEFAULT_BOLD);
        }

        ((SlideItemView)holder.getConvertView()).setSlidingButtonListener(this);
        // The content area is sized to the screen width, so it fills the row on its own.
        holder.setWidth(R.id.linear, DisplayUtils.getScreenWidth(context));

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the checkbox has already toggled, so isChecked is the
                // new state, copied to the model and the selection list.
                if(checkBox.isChecked()) {
                    checkBox.setChecked(true);
                    item.setCheck(true);
                    updateSelection(true, item);
                } else {
                    checkBox.setChecked(false);
                    item.setCheck(false);
                    updateSelection(false, item);
                }
            }
        });

        holder.setOnClickListener(new ItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // In select mode a tap on the content toggles the checkbox, model and selection
                // list just as tapping the box does.
                if (checkBox.getVisibility() == View.VISIBLE) {
                    if(item.getCheck()) {
                        checkBox.setChecked(false);
                        item.setCheck(false);
                        updateSelection(false, item);
                    } else {
                        checkBox.setChecked(true);
                        item.setCheck(true);
                        updateSelection(true, item);
                    }
                }
                // With a slide menu open, the tap only closes it; otherwise onItemSelect receives
                // the row position, item and mode.
                if (isMenuOpen()) {
                    closeMenu();
                } else if (listener != null) {
                    listener.onItemSelect(view, position, item, mode);
                }
            }
        }, new int[]{R.id.linear});

        holder.setOnClickListener(new ItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                if (listener != null) {
                    // Only the message id is reported; the adapter itself removes nothing from its
                    // list.
                    listener.onItemDelete(view, position, item.getId());
                }
            }
        }, new int[]{R.id.btn_delete});
    }

    /**
     * Adding appends without checking, so a repeated add leaves two entries; removal compares ids
     * with equals, so getId must not be null.
     */
    public void updateSelection(boolean selected, InformModel.DatasetBean item) {
        if(selected) {
            InboxActivity.selectedMessages.add(item);
        } else {
            for (int i = 0; i < InboxActivity.selectedMessages.size(); i++) {
                if (item.getId().equals(InboxActivity.selectedMessages.get(i).getId())) {
                    InboxActivity.selectedMessages.remove(i);
                }
            }
        }
    }

    @Override
    public void onMenuIsOpen(View v) {
        // Called by a row when its menu opens; remembering it lets the next touch on another row
        // close it.
        openedItem = (SlideItemView) v;
    }

    @Override
    public void onDownOrMove(SlideItemView slideItemView) {
        // A touch on a different row while a menu is open closes that menu, while touches on the
        // open row leave it alone.
        if (isMenuOpen()) {
            if (openedItem != slideItemView) {
                closeMenu();
            }
        }
    }

    public Boolean isMenuOpen() {
        // True exactly when some row's menu is recorded as open.
        return (openedItem != null) ? true : false;
    }

    public void closeMenu() {
        // Callers must check isMenuOpen first, since openedItem is null when no menu is open.
        openedItem.closeMenu();
        openedItem = null;
    }

    public void setOnInboxItemListener(OnInboxItemListener listener) {
        this.listener = listener;
    }

    public void setSlideListener(InboxCallback slideListener) {
        this.slideListener = slideListener;
    }

    public interface InboxCallback {

    }

    public interface OnInboxItemListener {
        void onItemSelect(View v, int position, InformModel.DatasetBean item, int operation);

        void onItemDelete(View v, int position, String id);
    }

}
