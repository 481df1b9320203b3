/*
 * One notice or confirmation dialog serves many flows by reusing a single layout. The constructor
 * stores the listener and messageType, inflates the layout and binds the views. bindViews then
 * picks exactly one show method from messageType, and that method sets the title, button texts and
 * which rows or buttons are visible. Callers fill the public text views with the actual content
 * afterwards. They can also call showTopUpDialog, or setValue followed by updateButtons, to change
 * the button arrangement after construction. The same click listener receives Close, Confirm and
 * the single OK button.
 */
package sg.com.m1.m1eload.pro.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.com.m1.m1eload.R;

public class MessageDialog extends Dialog {
    //通用
    public TextView contentText, contentOneText, contentTwoText, contentThreeText,
            closeButton, confirmButton;

    //标题
    private TextView titleText;

    //内容条目
    private LinearLayout lineOneLayout;
    /**
     * content1Text, content2Text and content3Text hold the row labels set by the show methods,
     * while the public contentOneText to contentThreeText are left for the caller to fill.
     */
    private TextView content1Text;
    private LinearLayout lineTwoLayout;
    private TextView content2Text;
    private LinearLayout lineThreeLayout;
    private TextView content3Text;

    /**
     * Holds the Close and Confirm pair; layouts that offer only one OK button hide it and show
     * okButton.
     */
    private LinearLayout buttonLayout;
    private TextView okButton;

    /**
     * Read only once, inside bindViews during construction, so assigning it later does not change
     * the dialog.
     */
    public String messageType = "";
    /**
     * Starts empty; updateButtons uses it to pick between a single OK button and the Close plus
     * More Info pair.
     */
    private String value = "";

    private View.OnClickListener clickListener;
    private Context context;

    public MessageDialog(Context context, View.OnClickListener clickListener, String messageType) {
        super(context, R.style.MyDialogStyle);

        this.context = context;
        this.messageType = messageType;
        this.clickListener = clickListener;

        setContentView(R.layout.dialog_gps);
        bindViews();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String message) {
        value = message;
    }

    /**
     * Makes all three rows visible; the two-row confirmations call this and then hide the third
     * row.
     */
    public void showAllLines() {
        lineOneLayout.setVisibility(View.VISIBLE);
        lineTwoLayout.setVisibility(View.VISIBLE);
        lineThreeLayout.setVisibility(View.VISIBLE);
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.dialog_title);
        contentText = (TextView) findViewById(R.id.dialog_content);
        lineOneLayout = (LinearLayout) findViewById(R.id.dialog_line_one);
        content1Text = (TextView) findViewById(R.id.dialog_content1);
        contentOneText = (TextView) findViewById(R.id.dialog_content_one);
        lineTwoLayout = (LinearLayout) findViewById(R.id.dialog_line_two);
        content2Text = (TextView) findViewById(R.id.dialog_content2);
        contentTwoText = (TextView) findViewById(R.id.dialog_content_two);
        lineThreeLayout = (LinearLayout) findViewById(R.id.dialog_line_three);
        content3Text = (TextView) findViewById(R.id.dialog_content3);
        contentThreeText = (TextView) findViewById(R.id.dialog_content_three);
        buttonLayout = (LinearLayout) findViewById(R.id.gps_buttom);
        okButton = (TextView) findViewById(R.id.gps_ok);
        closeButton = (TextView) findViewById(R.id.gps_close);
        confirmButton = (TextView) findViewById(R.id.gps_aress);

        closeButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        // Pressing Close gives the confirm button the pale style, and releasing restores it.
        // Returning false lets the click listener still receive the tap.
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        confirmButton.setBackgroundResource(R.drawable.bg_btn_gps_close);
                        confirmButton.setTextColor(context.getResources().getColor(R.color.gray_one));
                        break;
                    case MotionEvent.ACTION_UP:
                        confirmButton.setBackgroundResource(R.drawable.bg_login);
                        confirmButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Matching uses exact, case-sensitive strings, and a null type matches nothing. For an
        // unmatched type no show method runs and the layout's defaults stay.
        if ("gps".equals(messageType)) {
            showGpsMessage();
        } else if ("transfer_succful".equals(messageType)) {
            showTransferConfirm();
        } else if ("inbox".equals(messageType)) {
            showInboxMessage();
        } else if ("condition".equals(messageType)) {
            showTermsMessage();
        } else if ("login".equals(messageType)) {
            showLoginMessage();
        } else if ("roaming".equals(messageType)) {
            showRoamingConfirm();
        }else if ("otherMoney".equals(messageType)) {
            showOtherMoneyConfirm();
        }else if ("datepack".equals(messageType)) {
            showDataPackConfirm();
        }else if ("update".equals(messageType)) {
            showUpdateMessage();
        }else if ("rooted".equals(messageType)){
            showRootedMessage();
        }
    }

    /**
     * Close is hidden, so the confirm button is the only way out.
     */
    private void showRootedMessage(){
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(R.string.rooted_dilog_content);
        closeButton.setText(R.string.close);
        closeButton.setVisibility(View.GONE);
        confirmButton.setText(R.string.ok);
        titleText.setText(R.string.gps_notice);
    }

    /**
     * Only the value "topup" configures anything; any other value leaves the dialog as it is.
     */
    public void showTopUpDialog(String type) {
        if("topup".equals(type)){
            showTopUpConfirm();
        }else if("topup".equals(type)){
            showTopUpConfirm();
        }
    }

    private void showGpsMessage() {
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(R.string.gps_content);

        closeButton.setText(R.string.close);
        confirmButton.setText(R.string.agree);

        titleText.setText(R.string.gps_notice);
    }

    /**
     * The Close and Confirm pair is replaced by the lone OK button, so OK is the only choice.
     */
    private void showLoginMessage() {
        buttonLayout.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
        contentText.setText("This account has logged on another device. Please login again to resume service.");
        titleText.setText(R.string.gps_notice);
    }

    /**
     * The title is set and the content area made visible, but its text is left for the caller to
     * supply.
     */
    private void showInboxMessage() {
        contentText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.gps_notice);
    }

    /**
     * Must run after setValue. With the default empty value, e.g. "", the pair is hidden and OK is
     * shown; with any other text, e.g. "abc", the pair stays and Confirm reads More Info.
     */
    public void updateButtons() {
        if (getValue().equals("")) {
            buttonLayout.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setText(R.string.close);
            confirmButton.setText(R.string.more_info);
        }
    }

    /**
     * Close is hidden, as in the rooted notice, so confirming is the only way to dismiss.
     */
    private void showUpdateMessage(){
        contentText.setVisibility(View.VISIBLE);
        contentText.setText("Download the latest version");
        closeButton.setText(R.string.close);
        closeButton.setVisibility(View.GONE);
        confirmButton.setText(R.string.ok);
        titleText.setText(R.string.gps_notice);
    }

    private void showTermsMessage() {
        // getDimension returns the dimension already converted to pixels, so the size is applied
        // in COMPLEX_UNIT_PX to avoid scaling it twice.
        contentText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dialog_condition_text_size));
        closeButton.setText(R.string.close);
        confirmButton.setText(R.string.agree);
        titleText.setText(R.string.teerms_and_condition);
    }

    private void showTransferConfirm() {
        showAllLines();

        content1Text.setText("Mobile No");
        content2Text.setText("Name");
        content3Text.setText("Amount");

        closeButton.setText(R.string.cancel);
        confirmButton.setText(R.string.confirm);
        titleText.setText(R.string.confirmation);
    }

    /**
     * Shows two rows, mobile and denomination, by hiding the third after showAllLines.
     */
    private void showTopUpConfirm() {
        showAllLines();
        lineThreeLayout.setVisibility(View.GONE);

        content1Text.setText(R.string.mobile);
        content2Text.setText("Deno");

        closeButton.setText(R.string.cancel);
        confirmButton.setText(R.string.confirm);
        titleText.setText(R.string.confirmation);
    }

    /**
     * Same two-row arrangement and texts as the top-up confirmation.
     */
    private void showOtherMoneyConfirm() {
        showAllLines();
        lineThreeLayout.setVisibility(View.GONE);

        content1Text.setText(R.string.mobile);
        content2Text.setText("Deno");

        closeButton.setText(R.string.cancel);
        confirmButton.setText(R.string.confirm);
        titleText.setText(R.string.confirmation);
    }

    /**
     * Same two-row arrangement, with the second row labelled for the data pack.
     */
    private void showDataPackConfirm(){
        showAllLines();
        lineThreeLayout.setVisibility(View.GONE);
        content1Text.setText(R.string.mobile);
        content2Text.setText("Data Pack");
        closeButton.setText(R.string.cancel);
        confirmButton.setText(R.string.confirm);
        titleText.setText(R.string.confirmation);
    }

    /**
     * The only confirmation besides transfer that keeps all three rows, the third labelled for the
     * begin date.
     */
    private void showRoamingConfirm() {

        showAllLines();

        content1Text.setText(R.string.mobile);
        content2Text.setText("Roamin gpack");
        content3Text.setText("Begin Date");

        closeButton.setText(R.string.cancel);
        confirmButton.setText(R.string.confirm);
        titleText.setText(R.string.confirmation);
    }
}
