/*
 * Wraps a ProgressDialog the user cannot cancel, keeping the base text and a dot count that
 * showProgress resets. Its Handler must react to what = 1, the code that both show and dismiss
 * use.
 */
package widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * 带跳动省略号的加载框。显示后由外部 Handler 每次收到消息时调用 handlerText() 刷新文字，
 * 关闭时移除该 Handler 的消息以停止刷新。
 */
public class BBProgressDialog {

    private static final int MSG_TEXT = 1;

    private ProgressDialog dialog;
    private Handler handler;
    private String message = "";
    private int dots;

    public BBProgressDialog(Context context, Handler handler) {
        this.handler = handler;
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    /**
     * 省略号在 0 到 3 个点之间循环
     */
    public void handlerText() {
        // With message "加载中" the count goes 1, 2, 3, 0, showing "加载中.", "加载中..", "加载中..." and then
        // the bare text.
        dots = (dots + 1) % 4;
        StringBuilder text = new StringBuilder(message);
        for (int i = 0; i < dots; i++) {
            text.append('.');
        }
        dialog.setMessage(text.toString());
    }

    public void showProgress(String message) {
        this.message = message == null ? "" : message;
        dots = 0;
        dialog.setMessage(this.message);
        dialog.show();
        // Clearing first means repeated shows leave only one pending message.
        handler.removeMessages(MSG_TEXT);
        handler.sendEmptyMessage(MSG_TEXT);
    }

    public void dismissProgress() {
        handler.removeMessages(MSG_TEXT);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
