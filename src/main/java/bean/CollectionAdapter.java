/*
 * Backs a list view of the user's collected goods. getView binds each CollectBean to a recycled
 * row and shows or hides the buttons by status and stock. The delete button opens a confirm
 * dialog, and the cart button sends an add-to-cart request. Both requests go through
 * startRequestTask, which shows a progress dialog and posts form fields with Ion. Each callback
 * dismisses that dialog and treats JSON "code" 0 as success. The fields progressDialog, mydiaog
 * and pos are shared by all rows and are overwritten by each new request.
 */
package bean;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jack.jxshequ.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import fragment.Home_Shopping;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.MyLog;
import utils.Util;

public class CollectionAdapter extends BaseAdapter {

    /**
     * The list being shown. agendata swaps in a new list, and a successful delete removes the
     * element from this same list object, so the caller's list shrinks too.
     */
    private ArrayList<CollectBean> data;
    private Context context;
    /**
     * Confirm dialog, built again on each delete click; it is dismissed by its cancel button, by
     * post_dell_detalis and by delCallback.
     */
    private Dialog mydiaog;
    /**
     * Set only when startRequestTask finds a network; both callbacks dismiss whatever dialog this
     * field holds at that moment.
     */
    private ProgressDialog progressDialog;
    private boolean isboolean = false;
    /**
     * Stock of the row bound most recently; getView copies it into a final local so a click is not
     * affected by later rows.
     */
    private int number;
    private ArrayList<CollectBean> dataagen;
    public static final String TAG = "CollectionAdapter";
    /**
     * "#0.00" always keeps two decimals and at least one integer digit, e.g. 12.5 becomes "12.50"
     * and 0.5 becomes "0.50".
     */
    DecimalFormat df = new DecimalFormat("#0.00");

    /**
     * data must not be null, since its size is read here to log each item's status.
     */
    public CollectionAdapter(Context context, ArrayList<CollectBean> data) {
        for (int i = 0; i < data.size(); i++) {
            MyLog.d("lOOOOG===" + i, "=" + data.get(i).status);
        }
        this.data = data;
        this.context = context;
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
        // The row position doubles as the id, so ids shift when an item is removed.
        return position;
    }

    /**
     * Replaces the list reference and asks the view to redraw every row from it.
     */
    public void agendata(ArrayList<CollectBean> agendata) {
        data = agendata;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoleder viewholeder;
        // Holder pattern: a new view is inflated and its lookups are cached only once; recycled
        // views reuse the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.classification_item, null);
            viewholeder = new ViewHoleder();
            viewholeder.bindFind(convertView);
            convertView.setTag(viewholeder);
        } else {
            viewholeder = (ViewHoleder) convertView.getTag();
        }
        viewholeder.whole_title.setText(data.get(position).title);
        // The fixed texts and hidden state views are reset on every bind because a recycled row
        // can carry values from another item.
        viewholeder.bottom_on.setText("加入购物车");
        viewholeder.whole_determine.setText("立即购买");
        viewholeder.whole_item_state.setVisibility(View.GONE);
        viewholeder.whole_state.setVisibility(View.GONE);
        if (data.get(position).picPath != null) {
            Util.setImage(context, data.get(position).picPath, viewholeder.classification_item_img);
        }

        viewholeder.calssification_commodity.setText(data.get(position).remark);
        // marketPrice must be a number string: "12.5" shows as "￥12.50", while null or non-numeric
        // text throws out of getView.
        viewholeder.whole_price.setText("￥" + df.format(Double.parseDouble(data.get(position).marketPrice)));
        viewholeder.whole_original.setVisibility(View.GONE);
        number = data.get(position).stockNum;
        viewholeder.calssification_number.setText("x" + number);

        viewholeder.rela_shopping.setVisibility(View.VISIBLE);
        final String status = data.get(position).status;
        // 本行的库存，点击时使用
        final int stockNum = number;
        // Status "0" or stock 0 makes the cart and buy buttons INVISIBLE, so they keep their
        // layout space, and leaves only delete usable. Any other status with stock above 0 shows
        // all three buttons.
        if ("0".equals(status)) {
            viewholeder.bottom_on.setVisibility(View.INVISIBLE);
            viewholeder.whole_determine.setVisibility(View.INVISIBLE);
            viewholeder.bottom_dell.setVisibility(View.VISIBLE);
        } else {
            if (number == 0) {
                viewholeder.bottom_on.setVisibility(View.INVISIBLE);
                viewholeder.whole_determine.setVisibility(View.INVISIBLE);
                viewholeder.bottom_dell.setVisibility(View.VISIBLE);
            } else {
                viewholeder.bottom_on.setVisibility(View.VISIBLE);
                viewholeder.whole_determine.setVisibility(View.VISIBLE);
                viewholeder.bottom_dell.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are set again on every bind, so a recycled view always acts on the position it
        // was last bound to.
        viewholeder.bottom_dell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dellCollection(data.get(position).id, position);
            }
        });

        viewholeder.bottom_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the bind-time checks using the status and stock captured when this row
                // was bound.
                if ("0".equals(status)) {
                    Toast.makeText(context, "此商品已下架...", Toast.LENGTH_SHORT).show();
                } else {
                    if (stockNum == 0) {
                        Toast.makeText(context, "库存不足...", Toast.LENGTH_SHORT).show();
                    } else {
                        // The item id is sent as goodsId for one unit.
                        post_add_shopping("" + data.get(position).id);
                    }
                }

            }
        });
        return convertView;
    }

    private final class ViewHoleder {
        TextView whole_title;
        TextView whole_determine;
        TextView bottom_on;
        private TextView whole_item_state, whole_state, whole_price, calssification_number,
                calssification_commodity, whole_original;
        private ImageView classification_item_img;
        private RelativeLayout rela_shopping;
        private TextView bottom_dell;

        /**
         * Must run once per inflated view before setTag, since getView reads every field of the
         * holder without null checks.
         */
        public void bindFind(View convertView) {
            whole_title = (TextView) convertView.findViewById(R.id.whole_title);
            bottom_on = (TextView) convertView.findViewById(R.id.bottom_on);
            whole_determine = (TextView) convertView.findViewById(R.id.whole_determine);
            whole_item_state = (TextView) convertView.findViewById(R.id.whole_item_state);
            whole_state = (TextView) convertView.findViewById(R.id.whole_state);
            // 是商品图片
            classification_item_img = (ImageView) convertView.findViewById(R.id.classification_item_img);
            calssification_commodity = (TextView) convertView.findViewById(R.id.calssification_commodity);
            // 现价
            whole_price = (TextView) convertView.findViewById(R.id.whole_price);
            // 原价
            whole_original = (TextView) convertView.findViewById(R.id.whole_original);
            // 数量
            calssification_number = (TextView) convertView.findViewById(R.id.calssification_number);
            bottom_dell = (TextView) convertView.findViewById(R.id.bottom_dell);
            rela_shopping = (RelativeLayout) convertView.findViewById(R.id.rela_shopping);
        }
    }

    /**
     * The confirm dialog holds the id and row position captured at bind time; only its OK button
     * starts the cancel request.
     */
    private void dellCollection(String strfavodi, int pos) {
        mydiaog = new Dialog(context, R.style.my_dialog);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.sign_out_windou, null);
        TextView textViewdiss = (TextView) root.findViewById(R.id.ppoin_add_et_diss);
        TextView textViewok = (TextView) root.findViewById(R.id.ppoin_add_et_ok);
        mydiaog.setContentView(root);
        textViewdiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mydiaog.dismiss();
            }
        });
        textViewok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post_dell_detalis(strfavodi, pos);
            }
        });
        mydiaog.show();
    }

    /**
     * Row index read by delCallback; only the latest value is kept, so the callback removes
     * whichever row was confirmed last.
     */
    private int pos;

    /**
     * 取消收藏
     *
     * @param shoopingdell 商品id
     */
    private void post_dell_detalis(String shoopingdell, int posd) {
        MyLog.e("取消收藏", shoopingdell);
        // The confirm dialog closes before the request starts; if there is no network the request
        // is not sent and pos stays set.
        mydiaog.dismiss();

        pos = posd;
        Map<String, String> map = new HashMap<String, String>();
        map.put("goodsId", shoopingdell);

        String url = Util.getUrl(context) + "/api/v1/mallCollect/cancel_collect";
        startRequestTask(url, map, delCallback);
    }

    /**
     * 删除收藏的回调函数
     */
    private FutureCallback<String> delCallback = new FutureCallback<String>() {

        // The progress dialog is dismissed before the result is checked, so it closes on errors as
        // well. A body that is not JSON or has no int "code" only prints a stack trace and shows
        // no message.
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                MyLog.e(TAG, "列表取消收藏：" + result);
            }
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(context, "获取数据失败...", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {

                        isboolean = true;
                        // Removal shifts later rows down, e.g. deleting index 2 of 5 leaves 4
                        // items and the old index 3 becomes 2. notifyDataSetChanged then rebinds
                        // the rows so their listeners get the new positions.
                        data.remove(pos);
                        Toast.makeText(context, "取消成功！", Toast.LENGTH_SHORT).show();
                        mydiaog.dismiss();
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    /**
     * 加入购物车
     *
     * @param shoopingdell 商品id
     */
    private void post_add_shopping(String shoopingdell) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("goodsId", shoopingdell);
        // The quantity is always "1"; "type" is sent as the fixed string "1".
        map.put("num", "1");
        map.put("type", "1");

        String url = Util.getUrl(context) + "/api/v1/mallCart/add_cart";
        startRequestTask(url, map, addCallback);
    }

    /**
     * 添加购物车的回调函数
     */
    private FutureCallback<String> addCallback = new FutureCallback<String>() {

        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                MyLog.e(TAG, "加入购物车：" + result);
            }

            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(context, "获取数据失败...", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Toast.makeText(context, "成功加入购物车！", Toast.LENGTH_SHORT).show();
                        // Sets the static flag Home_Shopping.isagen only after a successful add.
                        Home_Shopping.isagen = true;
                    } else {
                        Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        }
    };

    /**
     * 启动通用的异步请求任务
     *
     * @param url      请求地址
     * @param map      请求参数
     * @param callback 返回回调
     */
    public void startRequestTask(String url, Map<String, String> map, FutureCallback<String> callback) {
        // 检测网络是否为连接的
        if (!Util.isNetworkConnected(context)) {
            Toast.makeText(context, "请检查网络链接...", Toast.LENGTH_SHORT).show();
            // Without a network it returns before showing a dialog or sending anything, so the
            // callback never runs.
            return;
        }

        // 弹出加载提示
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据请求中...");
        // Not cancellable, so only the callbacks can close it; a request that never completes
        // would leave it open.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Ion's body parameters take lists, so each value is wrapped in a one-element list, e.g.
        // {goodsId:"7"} becomes {goodsId:["7"]}. A null map sends no fields.
        Map<String, List<String>> mMap = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                List<String> list = new ArrayList<>();
                list.add(entry.getValue());
                mMap.put(entry.getKey(), list);
            }
        }

        // Times out after 30000 ms (30 s), sends the token from Util.getToken as Authorization,
        // and decodes the reply as UTF-8. The callback gets either an exception or the string.
        Ion.with(context).load(url).setTimeout(30000)
                .setHeader("Authorization", Util.getToken(context)).setBodyParameters(mMap)
                .asString(Charset.forName("utf-8"))
                .setCallback(callback);
    }
}
