/*
 * Shows a styled dialog with an input for an IP address and port and two buttons. The caller's
 * single click listener is attached to both Close and Sure, so the caller has to tell them apart
 * by view and reads the entered text from the public ipPortInput. While Close is held down, Sure
 * takes a pale style and gets its normal style back on release.
 */
package sg.com.m1.m1eload.pro.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import sg.com.m1.m1eload.R;

public class IpDialog extends Dialog {
    /**
     * Public so that the caller's click listener can read what was entered.
     */
    public EditText ipPortInput;
    private TextView titleText, closeButton, sureButton;

    private View.OnClickListener clickListener;
    private Context context;

    /**
     * Views are bound in the constructor right after setContentView, so the fields are ready as
     * soon as the dialog is created.
     */
    public IpDialog(Context context, View.OnClickListener clickListener) {
        super(context, R.style.MyDialogStyle);

        this.context = context;
        this.clickListener = clickListener;

        setContentView(R.layout.dialog_ip);
        bindViews();
    }

    private void bindViews() {
        titleText = findViewById(R.id.dialog_title);
        ipPortInput = findViewById(R.id.dialog_ip_port);
        closeButton = findViewById(R.id.ip_close);
        sureButton = findViewById(R.id.ip_sure);
        closeButton.setOnClickListener(clickListener);
        sureButton.setOnClickListener(clickListener);

        // Touching Close restyles the Sure button: the grey background and text on ACTION_DOWN,
        // then the login background and white text on ACTION_UP. A cancelled gesture falls to
        // default and leaves the grey style.
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sureButton.setBackgroundResource(R.drawable.bg_btn_gps_close);
                        sureButton.setTextColor(context.getResources().getColor(R.color.gray_one));
                        break;
                    case MotionEvent.ACTION_UP:
                        sureButton.setBackgroundResource(R.drawable.bg_login);
                        sureButton.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch unconsumed, so the click listener on Close
                // still fires.
                return false;
            }
        });
    }
}
