/*
 * Renders the goods of one order inside a row of the order list: title, price with two decimals,
 * quantity and the first picture. MyOrderAdapter gives each row its own instance and pushes that
 * order's items in through setList, then calls notifyDataSetChanged itself.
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

import bean.MyOrderBean;

import com.example.jack.jxshequ.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import utils.Util;

public class Order_Goods_Adapter extends BaseAdapter {

    private List<MyOrderBean.orderItem> data = new ArrayList<MyOrderBean.orderItem>();
    private Context context;
    private DecimalFormat df = new DecimalFormat("#0.00");

    public Order_Goods_Adapter(Context context) {
        this.context = context;
    }

    /**
     * The list is replaced without notifying, so the caller must notify afterwards. The list must
     * not be null, since getCount calls size() on it.
     */
    public void setList(List<MyOrderBean.orderItem> mydata) {
        this.data = mydata;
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
        ViewHoleder viewholeder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.whole_order_item, null);
            viewholeder = new ViewHoleder();
            viewholeder.bindFind(convertView);
            convertView.setTag(viewholeder);
        } else {
            viewholeder = (ViewHoleder) convertView.getTag();
        }
        MyOrderBean.orderItem orderItem1 = data.get(position);
        viewholeder.whole_title.setText(orderItem1.title);
        // Shows marketPrice with two decimals; for example, 8 gives "￥8.00". The quantity follows
        // as "x" plus num.
        viewholeder.whole_price.setText("￥" + df.format(orderItem1.marketPrice));
        viewholeder.whole_number.setText("x" + orderItem1.num);
        // picPath is comma-separated, and only its first entry is loaded, appended to the server
        // base URL; "a.jpg,b.jpg" loads a.jpg. A value of only commas splits to an empty array,
        // which the length check skips.
        if (!TextUtils.isEmpty(orderItem1.picPath)) {
            String[] picPaths = orderItem1.picPath.split(",");
            if (picPaths.length > 0) {
                Util.setImage(context, Util.getUrl(context) + picPaths[0], viewholeder.whole_img);
            }
        }
        return convertView;
    }

    private final class ViewHoleder {
        TextView whole_title;
        private TextView whole_price, whole_number;
        private ImageView whole_img;

        public void bindFind(View convertView) {
            whole_title = (TextView) convertView.findViewById(R.id.whole_title);
            whole_price = (TextView) convertView.findViewById(R.id.whole_price);
            whole_number = (TextView) convertView.findViewById(R.id.whole_number);
            whole_img = (ImageView) convertView.findViewById(R.id.whole_img);
        }
    }

}
