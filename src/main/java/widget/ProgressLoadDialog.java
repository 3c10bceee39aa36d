/*
 * Keeps the text apart from showing. setShowMessage fills the title and text and resets the count.
 * showProgress then shows the dialog and sends what = 1 to the caller's Handler, and
 * dismissProgress clears that message.
 */
package widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * 带标题和跳动省略号的加载框。setShowMessage 设置标题和提示文字，显示后由外部 Handler
 * 反复调用 handlerText() 刷新省略号；所属界面已结束时不再显示。
 */
public class ProgressLoadDialog {

    private static final int MSG_TEXT = 1;

    private ProgressDialog dialog;
    private Handler handler;
    private Activity activity;
    private String message = "";
    private int dots;

    public ProgressLoadDialog(Context context, Handler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    /**
     * @param title   标题
     * @param message 提示文字，后面跟跳动的省略号
     */
    public void setShowMessage(String title, String message) {
        dialog.setTitle(title);
        this.message = message == null ? "" : message;
        dots = 0;
        dialog.setMessage(this.message);
    }

    public void handlerText() {
        // The count goes 1, 2, 3, 0, and that many dots follow the text.
        dots = (dots + 1) % 4;
        StringBuilder text = new StringBuilder(message);
        for (int i = 0; i < dots; i++) {
            text.append('.');
        }
        dialog.setMessage(text.toString());
    }

    public void showProgress() {
        // A finishing activity gets no dialog and no message, so no animation starts.
        if (activity.isFinishing()) {
            return;
        }
        dialog.show();
        handler.removeMessages(MSG_TEXT);
        handler.sendEmptyMessage(MSG_TEXT);
    }

    public void dismissProgress() {
        // Removing pending messages first stops the handler from redrawing the text after
        // dismissal.
        handler.removeMessages(MSG_TEXT);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
