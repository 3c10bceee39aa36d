/*
 * Shows a vertical list of sections, each with a title and a nested grid of products. Each
 * inflated row gets its own GridViewAdapter in its holder, and binding hands that adapter the
 * section's bean list. Tapping a grid cell opens DetailsActivity with that product's fields, and
 * setData replaces the sections and redraws.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import bean.Home_AdaptervBean;

import com.example.jack.jxshequ.DetailsActivity;
import com.example.jack.jxshequ.R;

import java.util.ArrayList;
import java.util.List;

public class Home_Adapter extends BaseAdapter {
    private Context mContext;
    private List<Home_AdaptervBean> mList;
    private int mColumn = 2;

    public Home_Adapter(Context context) {
        this.mContext = context;
        mList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Home_AdaptervBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.list_title.setText(mList.get(position).getTitle());
        // The inner adapter stays with the recycled row and only receives the new list here, so
        // its grid shows the section at this position.
        holder.adapter_2.setmList(mList.get(position).getBean());

        // The listener is rebuilt on every bind so that position matches the section now shown;
        // positionlist indexes into that section's bean list.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positionlist, long id) {
                Intent intent = new Intent(mContext, DetailsActivity.class);
                // The keys are passed exactly as spelled here, so the receiving activity must use
                // the same strings; price and pricem carry getPeice and getOricem.
                intent.putExtra("titile", mList.get(position).getBean().get(positionlist).getTitle());
                intent.putExtra("onselling", mList.get(position).getBean().get(positionlist).onselling);
                intent.putExtra("subtiele", mList.get(position).getBean().get(positionlist).getRmarks());
                intent.putExtra("price", mList.get(position).getBean().get(positionlist).getPeice());
                intent.putExtra("pricem", mList.get(position).getBean().get(positionlist).getOricem());
                intent.putExtra("number", mList.get(position).getBean().get(positionlist).getNumber());
                intent.putExtra("setImageURl", mList.get(position).getBean().get(positionlist).getImurl());
                intent.putExtra("id", mList.get(position).getBean().get(positionlist).getId());
                mContext.startActivity(intent);

            }
        });

        return convertView;
    }

    public void setData(List<Home_AdaptervBean> data) {
        // A non-null list is kept by reference, and null empties whatever list is currently held,
        // which after an earlier call is the caller's own list.
        if (data != null) {
            mList = data;
        } else {
            mList.clear();
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView list_title;
        GridView gridView;

        public ViewHolder(View view) {
            list_title = (TextView) view.findViewById(R.id.list_title);
            gridView = (GridView) view.findViewById(R.id.gridview);
            // One inner adapter is created per inflated row and attached once, so recycling a row
            // keeps its adapter and grid.
            adapter_2 = new GridViewAdapter(mContext);
            gridView.setAdapter(adapter_2);
            view.setTag(this);
        }

        GridViewAdapter adapter_2;

    }
}
