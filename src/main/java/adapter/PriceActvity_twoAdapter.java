/*
 * Shows a list of ShoppingCarBean entries, each with title, price, quantity and first picture. It
 * hides the subtitle and original-price views that its layout contains. The list is passed once in
 * the constructor and used as given; this adapter offers no way to replace it.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.ShoppingCarBean;

import com.example.jack.jxshequ.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import utils.Util;

public class PriceActvity_twoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ShoppingCarBean> data;
    /**
     * Formats prices to two decimals with at least one integer digit.
     */
    DecimalFormat df = new DecimalFormat("#0.00");

    public PriceActvity_twoAdapter(Context context, ArrayList<ShoppingCarBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.priceactivity_two_item, null);
            viewHolder = new ViewHolder();
            viewHolder.bindFind(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Subtitle and per_Original are hidden on every bind, so these rows never show them.
        viewHolder.whole_title.setText(data.get(position).title);
        viewHolder.whole_subtitle.setVisibility(View.GONE);
        // marketPrice is held as text and parsed here: "9.9" shows as "￥9.90". Text that is not a
        // number throws NumberFormatException out of getView.
        viewHolder.whole_per_num.setText("￥" + df.format(Double.parseDouble(data.get(position).marketPrice)));
        viewHolder.per_Original.setVisibility(View.GONE);
        viewHolder.per_number.setText("x" + data.get(position).num);
        // Only the first comma-separated path is loaded, appended to the base URL. A value of only
        // commas gives an empty array and no load.
        if (!TextUtils.isEmpty(data.get(position).picPath)) {
            String[] picPaths = data.get(position).picPath.split(",");
            if (picPaths.length > 0) {
                Util.setImage(context, Util.getUrl(context) + picPaths[0], viewHolder.priceactivity_image);
            }
        }
        return convertView;
    }

    /**
     * The holder is static because it needs nothing from the adapter. bindFind must run before any
     * field is used, which getView does right after inflating.
     */
    private final static class ViewHolder {
        private TextView whole_title, whole_subtitle, whole_per_num, per_Original, per_number;
        private ImageView priceactivity_image;

        public void bindFind(View convertView) {
            whole_title = (TextView) convertView.findViewById(R.id.whole_title);
            whole_subtitle = (TextView) convertView.findViewById(R.id.whole_subtitle);
            whole_per_num = (TextView) convertView.findViewById(R.id.whole_per_num);
            per_Original = (TextView) convertView.findViewById(R.id.per_Original);
            per_number = (TextView) convertView.findViewById(R.id.per_number);
            priceactivity_image = (ImageView) convertView.findViewById(R.id.priceactivity_image);
        }
    }
}
