/*
 * Binds a list of Order_Whole_Bean items to rows of the classificationactivity_item layout,
 * showing image, title, subtitle, price, struck-through market price and stock or an off-shelf
 * label. Each row keeps a ViewHolder in its tag, so findViewById runs only when a row is first
 * inflated and recycled rows are just refilled. add swaps the whole backing list and asks the view
 * to redraw. getCount and getView always read the current list, so it must never be null.
 */
package adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.Order_Whole_Bean;

import com.example.jack.jxshequ.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import utils.Util;

/**
 * 分类商品列表：图片、标题、副标题、价格、市场价、库存
 */
public class ClassificationActivityAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so edits the caller makes to this list show only after
     * notifyDataSetChanged runs.
     */
    private ArrayList<Order_Whole_Bean> data;
    /**
     * Always two decimals and at least one integer digit, so 5.5 becomes "5.50" and 0.456 becomes
     * "0.46".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");

    public ClassificationActivityAdapter(Context context, ArrayList<Order_Whole_Bean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * 换成新的列表并刷新
     */
    public void add(ArrayList<Order_Whole_Bean> agendata) {
        // Replaces the list rather than appending to it. The new list must not be null, because
        // getCount calls size on it.
        this.data = agendata;
        notifyDataSetChanged();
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
        // The id is just the position, so ids do not follow an item after add swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // attachToRoot is false because the AdapterView attaches the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.classificationactivity_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.classification_item_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.whole_title);
            viewHolder.subtitle = (TextView) convertView.findViewById(R.id.calssification_commodity);
            viewHolder.price = (TextView) convertView.findViewById(R.id.whole_price);
            viewHolder.original = (TextView) convertView.findViewById(R.id.whole_original);
            viewHolder.number = (TextView) convertView.findViewById(R.id.calssification_number);
            // Set once when the row is inflated; recycled rows keep the strike-through. setFlags
            // replaces all the paint's flags rather than adding one.
            viewHolder.original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Order_Whole_Bean item = data.get(position);
        Util.setImage(context, item.getImageURl(), viewHolder.image);
        viewHolder.title.setText(item.getTitle());
        viewHolder.subtitle.setText(item.getSubtitle());
        // A null price gives an empty text instead of "0.00", and 12.5 shows as "￥12.50". The
        // market price below follows the same rule.
        viewHolder.price.setText(item.getPrice() == null ? "" : "￥" + df.format(item.getPrice()));
        viewHolder.original.setText(item.getPricem() == null ? "" : "￥" + df.format(item.getPricem()));
        // An item that is on sale shows its stock, e.g. "库存3". Any other item shows only the
        // off-shelf text, and its stock is hidden.
        viewHolder.number.setText(item.onselling ? "库存" + item.getNumber() : "已下架");
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;
        TextView price;
        TextView original;
        TextView number;
    }
}
