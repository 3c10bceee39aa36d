/*
 * A dialog in the my_dialog style built from dialog_common. The constructor wires both buttons to
 * a single OnClickBottomListener, and setters fill in the title line and message and choose one or
 * two buttons. The buttons do not dismiss the dialog themselves, so the listener has to.
 * setOnClickBottomListener returns the dialog for chaining.
 */
package com.android.wxf.sanjian.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.wxf.sanjian.R;

/**
 * 提示对话框：标题、内容，一个或两个按钮
 */
public class CommonDialog extends Dialog {

    private TextView mTitleTv;
    private TextView mMessageTv;
    private Button mNegativeBtn;
    private View mDivider;
    /**
     * May be null; then both buttons do nothing and the dialog stays open.
     */
    private OnClickBottomListener mOnClickBottomListener;

    public CommonDialog(Context context) {
        super(context, R.style.my_dialog);
        setContentView(R.layout.dialog_common);
        mTitleTv = (TextView) findViewById(R.id.common_dialog_title);
        mMessageTv = (TextView) findViewById(R.id.common_dialog_message);
        mNegativeBtn = (Button) findViewById(R.id.common_dialog_negative);
        mDivider = findViewById(R.id.common_dialog_divider);
        // Nothing else touches the positive button, so it always stays visible while setSingle
        // hides the other one.
        findViewById(R.id.common_dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickBottomListener != null) {
                    mOnClickBottomListener.onPositiveClick();
                }
            }
        });
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickBottomListener != null) {
                    mOnClickBottomListener.onNegtiveClick();
                }
            }
        });
    }

    /**
     * Sets the dialog's own title line, not the window title.
     */
    @Override
    public void setTitle(int titleId) {
        mTitleTv.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setMessage(String message) {
        mMessageTv.setText(message);
    }

    /**
     * @param single true shows only the 确定 button
     */
    public void setSingle(boolean single) {
        mNegativeBtn.setVisibility(single ? View.GONE : View.VISIBLE);
        // The divider goes with the negative button, so a single-button dialog has no stray line.
        mDivider.setVisibility(single ? View.GONE : View.VISIBLE);
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        mOnClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * Both methods are abstract, so callers of a single-button dialog still implement
     * onNegtiveClick.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
