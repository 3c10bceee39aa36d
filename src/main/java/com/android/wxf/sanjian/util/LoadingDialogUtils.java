/*
 * Shows and dismisses a blocking progress dialog. createLoadingDialog inflates dialog_loading,
 * sets the message, shows the dialog and returns it; the caller keeps that Dialog and passes it to
 * closeDialog when the work ends.
 */
package com.android.wxf.sanjian.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.wxf.sanjian.R;

/**
 * 加载中对话框
 */
public class LoadingDialogUtils {

    /**
     * Builds and shows a small dialog that the user cannot cancel; close it with closeDialog.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // The layout must contain loading_tip_text, or the setText below hits a null view.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView tipText = (TextView) view.findViewById(R.id.loading_tip_text);
        tipText.setText(msg);
        // Needs an Activity context, since showing a dialog adds a window.
        Dialog loadingDialog = new Dialog(context, R.style.my_dialog);
        loadingDialog.setContentView(view);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        return loadingDialog;
    }

    public static void closeDialog(Dialog dialog) {
        // Null-safe, and skips a dialog that is already hidden, so it can be called on every exit
        // path.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
