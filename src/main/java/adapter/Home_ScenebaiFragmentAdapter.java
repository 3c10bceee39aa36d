/*
 * Binds category rows, each showing the category name and a picture loaded from the server. The
 * list passed to the constructor is used as is, so its size and contents decide the rows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.Home_ScenebaiFragmentBean;

import com.example.jack.jxshequ.R;

import java.util.List;

import org.xutils.image.ImageOptions;

import utils.Util;

public class Home_ScenebaiFragmentAdapter extends BaseAdapter {
    private Context context;
    private List<Home_ScenebaiFragmentBean> data;
    private ImageOptions options;

    /**
     * The list is kept by reference with no setter, so the caller's changes to it appear after
     * notifyDataSetChanged.
     */
    public Home_ScenebaiFragmentAdapter(Context context, List<Home_ScenebaiFragmentBean> data) {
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
        ViewHoleder viewHoleder;
        if(convertView==null){
            // The layout is inflated without a parent, and the holder is created once per new view
            // and kept in its tag for reuse.
            convertView= LayoutInflater.from(context).inflate(R.layout.classificationfragment,null);
            viewHoleder=new ViewHoleder();
            viewHoleder.bindFind(convertView);
            convertView.setTag(viewHoleder);
        }else{
            viewHoleder= (ViewHoleder) convertView.getTag();
        }

        // The name comes from the bean's category field and is set on every bind.
        viewHoleder.calssification_name.setText(data.get(position).category);
        // picPath is appended to the server base from Util.getUrl. Items without one show the
        // default picture, so a recycled row does not keep the previous item's picture.
        if(data.get(position).picPath!=null){
            Util.setImage(context,Util.getUrl(context)+data.get(position).picPath,viewHoleder.calssification_tu);
        }else{
            Util.setImage(context,null,viewHoleder.calssification_tu);
        }

        return convertView;
    }

    class ViewHoleder{
        private ImageView calssification_tu;
        private TextView calssification_name;
        public void bindFind(View convertView) {
            calssification_tu = (ImageView) convertView.findViewById(R.id.calssification_tu);
            calssification_name = (TextView) convertView.findViewById(R.id.calssification_name);
        }
    }
}
