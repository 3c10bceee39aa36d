/*
 * Static helpers for the shop. String settings live in SharedPreferences, with the file and the
 * key both named after the setting. Alongside them are a connectivity check, Picasso image
 * loading, height fixing for nested lists, an empty-list label and order status text. Only getId
 * needs an instance, which carries the Context it reads with.
 */
package utils;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.example.jack.jxshequ.R;
import com.squareup.picasso.Picasso;

/**
 * 商城公用方法。服务器地址、token、用户等由主程序进入商城前写入同名的偏好文件（文件名与键名相同）。
 */
public class Util {

    private Context context;

    public Util(Context context) {
        this.context = context;
    }

    /**
     * 当前选择的地区，作为请求参数追加在地址后面，例如 "&pid=1&cid=2"
     */
    public String getId() {
        // Unset values read as empty strings, which gives "&pid=&cid=".
        return "&pid=" + read(context, "pid") + "&cid=" + read(context, "cid");
    }

    /**
     * Cancels the requests tagged with tag, whose replies would find their screen gone, and stops
     * the queue. A queue that was never made is left alone.
     */
    public static void releaseRequests(RequestQueue queue, Object tag) {
        if (queue != null) {
            queue.cancelAll(tag);
            queue.stop();
        }
    }

    private static String read(Context context, String name) {
        // A missing file or key yields "", never null.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, "");
    }

    private static void save(Context context, String name, String value) {
        // commit writes the value before returning, on the calling thread.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(name, value).commit();
    }

    /**
     * 服务器地址
     */
    public static String getUrl(Context context) {
        return read(context, "url");
    }

    public static String getToken(Context context) {
        return read(context, "token");
    }

    public static String getUid(Context context) {
        return read(context, "uid");
    }

    /**
     * 小区ID
     */
    public static String getAreaId(Context context) {
        return read(context, "areaId");
    }

    /**
     * 用户信息的 JSON，没有保存时返回 null
     */
    public static String getUser(Context context) {
        // Unlike read, a missing value gives null here.
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user", null);
    }

    public static void setPid(Context context, String pid) {
        save(context, "pid", pid);
    }

    public static void setCid(Context context, String cid) {
        save(context, "cid", cid);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, also gives false.
        return info != null && info.isConnected();
    }

    /**
     * 加载网络图片，地址为空时显示默认图
     */
    public static void setImage(Context context, String url, ImageView imageView) {
        // A null or empty URL skips Picasso entirely.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.defult_pic);
            return;
        }
        // defult_pic shows while the image loads, and placeholder shows if the load fails.
        Picasso.with(context).load(url).placeholder(R.mipmap.defult_pic).error(R.mipmap.placeholder).into(imageView);
    }

    /**
     * 按适配器当前全部子项的高度设置 ListView 的高度，用于嵌在其他滚动控件中的列表。
     * 同时通知适配器刷新，使列表显示的正是量过的这些子项。
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is built fresh, with no recycled view. measure(0, 0) passes UNSPECIFIED
            // specs, so only the item's own size counts.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        // Expects the ListView to already carry layout params.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of items: three items of 100 px with 2 px dividers
        // give 300 + 2 × 2 = 304. An empty adapter gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * 列表没有数据时显示的提示
     */
    public static TextView getEmptyView(Context context, String text) {
        TextView textView = new TextView(context);
        // Fills its parent and centres the text, so the label sits in the middle of the empty list
        // area.
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(16);
        textView.setText(text);
        return textView;
    }

    /**
     * 订单状态码对应的文字
     */
    public static String getStatus(int status) {
        // Codes 0 to 8 map to fixed labels; any other value, negatives included, gives 未知状态.
        switch (status) {
            case 0:
                return "待付款";
            case 1:
                return "待发货";
            case 2:
                return "待收货";
            case 3:
                return "待评价";
            case 4:
                return "已完成";
            case 5:
                return "已取消";
            case 6:
                return "退款中";
            case 7:
                return "已退款";
            case 8:
                return "已关闭";
            default:
                return "未知状态";
        }
    }
}
