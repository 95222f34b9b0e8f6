/*
 * A blocking progress dialog: every constructor builds the same untitled, non-cancelable window
 * from R.layout.app_dialog_progress, 85% of the device width wide over a transparent background.
 * After that, callers change only its message text or whether it can be cancelled.
 */
package py.com.linco.abitapp.helpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import py.com.linco.abitapp.R;

public class ProgressDialog extends Dialog {
    private TextView tvMessage;
    private Context context;

    public ProgressDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initViews();
    }

    protected ProgressDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // This must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        setContentView(R.layout.app_dialog_progress);
        // On a device 1080 px wide the width is (int) 918.0, so 918 px; the height wraps the
        // content.
        getWindow().setLayout((int) (0.85 * HelperMethod.Companion.getDeviceWidth(context)), WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Both setMessage overloads write into this view: one shows the given text, the other
        // loads a string resource.
        tvMessage = findViewById(R.id.tvMessage);
    }

    public void isCancelable(boolean isCancelable) {
        setCancelable(isCancelable);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setMessage(@StringRes int message) {
        tvMessage.setText(message);
    }
}
