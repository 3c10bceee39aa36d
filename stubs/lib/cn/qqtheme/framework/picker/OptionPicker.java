// Stand-in for AndroidPicker's OptionPicker (cn.qqtheme.framework): a single-choice list dialog.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class OptionPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    private final Activity activity;
    private final List<String> items;
    private OnOptionPickListener listener;
    private String titleText;
    private int cancelTextRes = android.R.string.cancel;
    private int submitTextRes = android.R.string.ok;
    private int offset;
    private int selectedIndex;
    private int textSize;
    private int animationStyle;

    public OptionPicker(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    /** Rows shown above the selected one when the list opens. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /** Text size of the rows, in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setCancelText(int resId) {
        this.cancelTextRes = resId;
    }

    public void setSubmitText(int resId) {
        this.submitTextRes = resId;
    }

    /** A list dialog never wraps around from the last row to the first, so there is nothing to switch. */
    public void setCycleDisable(boolean cycleDisable) {
    }

    public void setAnimationStyle(int styleRes) {
        this.animationStyle = styleRes;
    }

    /** May be set after show(): the listener is read when the submit button is pressed. */
    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    /**
     * The library shows a wheel picker, but this stub shows an AlertDialog with a single-choice
     * list. So here setOffset only scrolls the list on opening, where in the library it sets how
     * many wheel rows are visible.
     */
    public void show() {
        if (items == null || items.isEmpty()) {
            return;
        }
        final int[] checked = {Math.max(0, Math.min(selectedIndex, items.size() - 1))};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_single_choice, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                if (textSize > 0) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }
                return view;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleText)
                .setSingleChoiceItems(adapter, checked[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checked[0] = which;
                    }
                })
                .setNegativeButton(cancelTextRes, null)
                .setPositiveButton(submitTextRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onOptionPicked(checked[0], items.get(checked[0]));
                        }
                    }
                })
                .create();
        if (animationStyle != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(animationStyle);
        }
        dialog.show();
        dialog.getListView().setSelection(Math.max(0, checked[0] - offset));
    }
}
