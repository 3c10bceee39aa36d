/*
 * Supplies the mall home page's horizontal category strip with one cell per OrderhorizontalBean,
 * inflated from classificationfragment with an image and a name. Rows are recycled through a
 * ViewHolder kept in the view tag. The list is fixed at construction, because nothing here
 * replaces it or calls notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.OrderhorizontalBean;

import com.example.jack.jxshequ.R;

import java.util.ArrayList;

import utils.Util;

/**
 * 商城首页横向的商品分类：图片和分类名称
 */
public class OrderlHorizontal extends BaseAdapter {
    private Context context;
    private ArrayList<OrderhorizontalBean> data;

    public OrderlHorizontal(Context context, ArrayList<OrderhorizontalBean> data) {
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
        ViewHolder viewHolder;
        if (convertView == null) {
            // attachToRoot is false because the AdapterView attaches the cell itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.classificationfragment, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.calssification_tu);
            viewHolder.name = (TextView) convertView.findViewById(R.id.calssification_name);
            convertView.setTag(viewHolder);
        } else {
            // A recycled cell already holds its views in the tag, so only the content below
            // changes.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderhorizontalBean item = data.get(position);
        // The category name is taken from getOrderweek.
        viewHolder.name.setText(item.getOrderweek());
        // Image loading is left to Util.setImage, which gets the context and the target view.
        Util.setImage(context, item.getURl(), viewHolder.image);
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
    }
}
