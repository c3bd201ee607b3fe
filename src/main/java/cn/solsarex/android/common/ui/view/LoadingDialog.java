package cn.solsarex.android.common.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.solsarex.android.common.R;

/**
 * A small modal box with a spinner and a line of text. initDialog(context) makes it and returns the
 * dialog itself; then setTitle, show(), close() or dismiss() on this object or the dialog.
 */
public class LoadingDialog {
    private Dialog dialog;
    private TextView tvTitle;

    public LoadingDialog() {
    }

    public Dialog initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.base_dialog_loading, null);
        tvTitle = view.findViewById(R.id.base_loading_text);
        dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    public LoadingDialog setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        return this;
    }

    public void show() {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        // A finishing activity has no window left to show in.
        Activity activity = findActivity(context);
        if (activity != null && activity.isFinishing()) {
            return;
        }
        dialog.show();
    }

    public void close() {
        dismiss();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window was already gone with its activity
            }
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
