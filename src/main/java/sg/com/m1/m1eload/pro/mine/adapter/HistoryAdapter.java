/*
 * Binds transaction entries to item_history rows, one per list element: reformatted time,
 * counterpart number, a type label from tradeType and valueType, a signed dollar amount, the
 * serial number and a status word. The adapter holds the caller's list itself, so later changes to
 * it reach the rows only after the adapter is notified or replaced.
 */
package sg.com.m1.m1eload.pro.mine.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.MyApp;
import sg.com.m1.m1eload.pro.mine.model.HistoryModel;
import sg.com.m1.m1eload.utils.DateUtils;

public class HistoryAdapter extends RecyclerView.Adapter{

    private Context  context;
    private List<HistoryModel.DatasetBean>  beans;
    /**
     * Holds the entry bound last; every bind overwrites it.
     */
    private HistoryModel.DatasetBean  bean;
    private SharedPreferences preferences;

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public HistoryAdapter(Context context,  List<HistoryModel.DatasetBean> beans){
        preferences = MyApp.getUserInfoPrefs(context);
        this.context=context;
        this.beans=beans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from newHolder, so the cast holds.
        bindHolder((HistoryViewHolder) holder,position);
    }

    /**
     * Inflated without a parent, so the inflater does not turn the row root's layout attributes
     * into layout params.
     */
    public HistoryViewHolder newHolder(ViewGroup parent, int viewType){
        return new HistoryViewHolder(View.inflate(context, R.layout.item_history,null));
    }

    public void bindHolder(HistoryViewHolder holder, int position) {
        bean=beans.get(position);
        holder.bind(bean);
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder{
        private TextView timeView;
        private TextView typeView;
        private TextView contextView;
        private TextView moneyView;
        private TextView numbersView;
        private TextView resultView;

        public HistoryViewHolder(View view) {
            super(view);
            timeView=(TextView) view.findViewById(R.id.history_time);
            contextView= (TextView) view.findViewById(R.id.history_context);
            typeView= (TextView) view.findViewById(R.id.history_type);
            moneyView= (TextView) view.findViewById(R.id.history_money);
            numbersView= (TextView) view.findViewById(R.id.history_numbers);
            resultView=(TextView)view.findViewById(R.id.history_result);
        }

        public void bind(HistoryModel.DatasetBean bean){

            // Reset first because type 3 with a valueType outside 1–4 sets no label, and a reused
            // holder would show its old one.
            typeView.setText("");

            // An empty time shows none, so a reused holder keeps no previous time. Any other value
            // goes to formatTradeTime, which needs at least 10 characters.
            if(!"".equals(bean.getTradeTime())) {
                timeView.setText(formatTradeTime(bean.getTradeTime()));
            }else{
                timeView.setText("");
            }
            // The payee is the default counterpart; transfer types replace it for credits only.
            contextView.setText(bean.getPayeeNumber());

            // Types 9 and 10 and types 1, 7 and 8 pick the counterpart the same way and differ
            // only in label: a credit with a sub-account id shows the sub-account number, a credit
            // without one shows the payer, and a debit keeps the payee.
            if(bean.getTradeType()==9||bean.getTradeType()==10){
                typeView.setText("MD to D transfer");
                if(bean.getSubAccountId()!=null&&!bean.getSubAccountId().equals("0")&&!bean.getSubAccountId().equals("")){
                    if (!bean.getMoney().contains("-")){
                        contextView.setText(bean.getSubAccountNumber());
                    }
                }else{
                    if (!bean.getMoney().contains("-")){
                        contextView.setText(bean.getPayerNumber());
                    }
                }
            }
            else if(bean.getTradeType()==11){
                typeView.setText("SIM Act Bonus");
            }else if(bean.getTradeType()==1||bean.getTradeType()==7||bean.getTradeType()==8){
                if(bean.getSubAccountId()!=null&&!bean.getSubAccountId().equals("0")&&!bean.getSubAccountId().equals("")){
                    if (!bean.getMoney().contains("-")){
                        contextView.setText(bean.getSubAccountNumber());
                    }
                }else{
                    if (!bean.getMoney().contains("-")){
                        contextView.setText(bean.getPayerNumber());
                    }
                }

                typeView.setText("Transfer");
            }else if(bean.getTradeType()==3){
                if(bean.getValueType()==1||bean.getValueType()==4){
                    typeView.setText("Top-Up");
                }else if(bean.getValueType()==2){
                    typeView.setText("Data Packs");
                }else if(bean.getValueType()==3){
                    typeView.setText("Roaming Packs");
                }
            }else if(bean.getTradeType()==2){
                typeView.setText("Adjustment");
            }
            else if(bean.getTradeType()==6){
                typeView.setText("PO");
            }else{
                typeView.setText("");
            }

            // The sign goes before the $: "-12.5" drops its first character to "12.5" and shows as
            // "-$" plus the formatted amount. A '-' anywhere triggers this, but only the first
            // character is cut.
            if(bean.getMoney().contains("-")){
               String unsignedMoney= bean.getMoney().substring(1,bean.getMoney().length());
                moneyView.setText("-$"+ DateUtils.formatAmount(Double.parseDouble(unsignedMoney)));
            }else{
                moneyView.setText("$"+ DateUtils.formatAmount(Double.parseDouble(bean.getMoney())));
            }

            numbersView.setText(bean.getSerialNumber());
            // Statuses other than 1, 2 and 3 leave the text a reused holder had before.
            if (bean.getStatus()==1){
                resultView.setText("Successful");
            }else if(bean.getStatus()==2){
                resultView.setText("Fail");
            }else if(bean.getStatus()==3){
                resultView.setText("Back");
            }
        }
    }

    /** Turns "yyyy.MM.dd rest" into "dd/MM/yyyy rest". */
    public  String formatTradeTime(String tradetime){
        // The first ten characters are the date and the rest is appended after one added space, so
        // "YYYY.MM.DD hh:mm" becomes "DD/MM/YYYY  hh:mm" with two spaces; a date part with fewer
        // than two dots throws.
        String date=tradetime.substring(0,10);
        String[] dates=date.split("\\.");
        String time=tradetime.substring(10,tradetime.length());
        String day=dates[2];
        String month=dates[1];
        String year=dates[0];
        return day+"/"+month+"/"+year+" "+time;
    }

}
