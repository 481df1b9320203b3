/*
 * A themed progress dialog whose layout holds a progress view and a message label, and which
 * refuses to show once its activity is finishing.
 */
package sg.com.m1.m1eload.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.view.UberProgressView;

public class LoadingDialog extends Dialog {

    private UberProgressView progressView;
    private TextView messageText;
    private Context context;

    public LoadingDialog(Context context) {
        // The one-argument form applies the LoadingDialogStyle theme.
        this(context, R.style.LoadingDialogStyle);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;

        setContentView(R.layout.loading_dialog_layout);

        progressView = (UberProgressView) findViewById(R.id.progress_bar);
        messageText = (TextView) findViewById(R.id.progress_dialog_tv);
    }

    @Override
    public void show() {
        // show does nothing when context is null or its activity is finishing; a non-null context
        // must be an Activity for the cast to succeed.
        if (context != null && !((Activity) context).isFinishing()) {
            super.show();
        }
    }
}
