/*
 * Binds product cells for a grid, where each cell shows an image, a title, the current price and
 * the original price struck through. Both prices are formatted to two decimals. The rows come from
 * the list passed to setmList.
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

import bean.HomeGridviewBean;

import com.example.jack.jxshequ.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import utils.Util;

public class GridViewAdapter extends BaseAdapter {
    private List<HomeGridviewBean> mList = new ArrayList<>();
    /**
     * 设置金额格式
     */
    DecimalFormat df = new DecimalFormat("#0.00");
    private Context mContext;

    public GridViewAdapter(Context context) {
        this.mContext = context;
    }

    public List<HomeGridviewBean> getmList() {
        return mList;
    }

    public void setmList(List<HomeGridviewBean> mList) {
        // Stores the reference only and does not call notifyDataSetChanged; Home_Adapter sets it
        // while binding its outer row.
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public HomeGridviewBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Image loading is delegated to Util.setImage and is only attempted when the item has a
        // URL.
        if (mList.get(position).getImurl() != null) {
            Util.setImage(mContext, mList.get(position).getImurl(), holder.home_im_one);
        }
        holder.title.setText(mList.get(position).getTitle());
        // df keeps two decimals and at least one integer digit, so 5 becomes "5.00" and 3.456
        // becomes "3.46".
        holder.priceone.setText("原价：" + df.format(mList.get(position).getOricem()));
        holder.time_perice.setText(df.format(mList.get(position).getPeice()) + "");
        // The paint flags are set to strike-through on every bind, replacing any other flags on
        // that paint, so the original price shows crossed out.
        holder.priceone.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        return convertView;
    }

    class ViewHolder {
        TextView title, time_perice, priceone;
        ImageView home_im_one;

        public ViewHolder(View view) {
            home_im_one = (ImageView) view.findViewById(R.id.home_im_one);
            title = (TextView) view.findViewById(R.id.gridview_titile);
            time_perice = (TextView) view.findViewById(R.id.time_perice);
            priceone = (TextView) view.findViewById(R.id.priceone);
            // The holder stores itself as the view's tag, and getView reads that tag back for
            // recycled views.
            view.setTag(this);
        }

    }
}
