/*
 * Shows a roaming dialog with three public text rows, filled by the caller, plus Close and Confirm
 * buttons that share the caller's click listener. Views are bound in the constructor after the
 * layout is inflated, so the public fields can be used as soon as the dialog is built. While Close
 * is held down, Confirm takes a pale style and gets its normal style back on release.
 */
package sg.com.m1.m1eload.pro.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import sg.com.m1.m1eload.R;

public class RoamDialog extends Dialog {
    /**
     * Public and starts empty; nothing in this class reads it.
     */
    public String roamType = "";
    private Context context;

    /**
     * Public so that the caller can set the row texts and tell the buttons apart inside the shared
     * listener.
     */
    public TextView roamOneText, roamTwoText, roamThreeText,
            closeButton, confirmButton;
    private TextView titleText;
    private View.OnClickListener clickListener;

    public RoamDialog(Context context, View.OnClickListener clickListener) {
        super(context, R.style.MyDialogStyle);

        this.context = context;
        this.clickListener = clickListener;

        setContentView(R.layout.dialog_roam);
        bindViews();
    }

    private void bindViews() {
        titleText = findViewById(R.id.dialog_title);
        roamOneText = findViewById(R.id.dialog_roam_one);
        roamTwoText = findViewById(R.id.dialog_roam_two);
        roamThreeText = findViewById(R.id.dialog_roam_three);
        closeButton = findViewById(R.id.roam_close);
        confirmButton = findViewById(R.id.roam_aress);

        // A single listener handles both buttons, so it has to compare the clicked view with
        // closeButton or confirmButton.
        confirmButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // Pressing Close restyles the confirm button until release. Returning false keeps the
        // click going to the listener.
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
    }
}
