/*
 * Backs a list of the user's orders. Each row shows the order id, a status text, the order's goods
 * in a nested list, a total line, and action buttons chosen by that status. Some buttons open
 * another screen (pay, evaluate, goods detail, or a screen given the whole order). Confirm-receipt
 * and cancel go through one shared confirmation dialog, and remind-delivery goes straight to the
 * server; each of these three sends an authenticated request carrying the order id, and its
 * callback toasts the result and refreshes the host. Payment and every success path cast the
 * Context to Activity_Order, so the host must be that activity.
 */
package adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.MyOrderBean;

import com.example.jack.jxshequ.Activity_Order;
import com.example.jack.jxshequ.DetailsActivity;
import com.example.jack.jxshequ.EvaluateActivity;
import com.example.jack.jxshequ.Goods_ReceiptActivity;
import com.example.jack.jxshequ.PayActivity;
import com.example.jack.jxshequ.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.MyLog;
import utils.Util;

public class MyOrderAdapter extends BaseAdapter {

    /**
     * Rows come from this list. The constructor and add() both point it at the caller's list, so
     * click handlers that read data.get(position) index whatever list is current when they run.
     */
    private List<MyOrderBean> data = new ArrayList<MyOrderBean>();
    private Context context;
    /**
     * Holds the display text of the row bound last. getView overwrites it and switches on it at
     * once, so its value means nothing between calls.
     */
    private String status;
    /**
     * A single dialog, built in the constructor, is reused for every confirmation. operateDialog
     * swaps its content each time, and both the request methods and the success callbacks dismiss
     * it.
     */
    private Dialog mydiaog;
    private List<MyOrderBean> agendatas;
    /**
     * Two decimals with at least one integer digit; for example, 0.5 gives "0.50" and 12 gives
     * "12.00".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * Each request method replaces this before sending, and whichever callback completes dismisses
     * it, so all three requests share the one field.
     */
    private ProgressDialog progressDialog;

    public MyOrderAdapter(Context context, List<MyOrderBean> data) {
        this.context = context;
        this.data = data;
        mydiaog = new Dialog(context, R.style.my_dialog);
    }

    /**
     * Installs a whole new list rather than appending to it, then has the ListView rebind its
     * visible rows.
     */
    public void add(List<MyOrderBean> agendata) {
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
        // The position serves as the id, so ids change whenever add() reorders or replaces rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh inflate builds a ViewHolder, whose constructor stores itself as the view's
        // tag. Recycled rows get their holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.myorder_item, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MyOrderBean myOrderBean = data.get(position);
        viewHolder.number.setText(myOrderBean.id + "");
        // Util.getStatus turns the bean's raw status into the text that the switch below matches
        // literally. Any text outside the five listed cases falls to default.
        status = Util.getStatus(myOrderBean.status);
        viewHolder.myorder_status.setText(status);
        // Listeners are set again on every bind because a recycled row still holds handlers for
        // the position it showed before. Each handler captures this call's position and bean.
        viewHolder.bottom_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog(position, 2, "确定取消订单吗？");
            }
        });
        viewHolder.whole_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog(position, 1, "是否确认收货？");
            }
        });
        viewHolder.bottom_fahuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remind-delivery does not ask for confirmation; the request is sent on the tap.
                orderRemindDelivery(data.get(position).getId());
            }
        });
        // This button is visible in every status branch below. It hands the whole bean to
        // Goods_ReceiptActivity, which putExtra only accepts if the bean is Serializable or
        // Parcelable.
        viewHolder.bottom_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Goods_ReceiptActivity.class);
                intent.putExtra("list", myOrderBean);
                context.startActivity(intent);
            }
        });
        // The payment amount includes the express fee; for example, totalPrice 12.5 plus
        // expressFee 3 gives "15.50". It is computed at bind time and captured by the pay
        // listener.
        final String amount = df.format(myOrderBean.totalPrice + myOrderBean.expressFee);
        viewHolder.bottom_immediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host to be Activity_Order, and 1113 is the request code
                // its result handling receives. Any exception here, including a failed cast, is
                // only printed, so the tap then does nothing.
                try {
                    String oId = myOrderBean.id;
                    Intent intent = new Intent(context, PayActivity.class);
                    intent.putExtra("Amount", amount);
                    intent.putExtra("productName", "商品购买");
                    intent.putExtra("orderId", oId);
                    ((Activity_Order) context).startActivityForResult(intent, 1113);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        viewHolder.bottom_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EvaluateActivity.class);
                // Unlike the pay handler, this one reads the bean at click time, so it sees
                // whatever list add() has installed by then.
                intent.putExtra("OrderBean", data.get(position));
                context.startActivity(intent);
            }
        });
        // Every branch sets all six buttons because a recycled row keeps the visibility left by
        // its previous status, so a new branch must do the same. For example, "待收货" leaves only
        // whole_determine and bottom_on visible.
        switch (status) {
            case "待付款":
                viewHolder.bottom_immediately.setVisibility(View.VISIBLE);
                viewHolder.bottom_cancel.setVisibility(View.VISIBLE);
                viewHolder.bottom_on.setVisibility(View.VISIBLE);
                viewHolder.bottom_fahuo.setVisibility(View.GONE);
                viewHolder.whole_determine.setVisibility(View.GONE);
                viewHolder.bottom_evaluate.setVisibility(View.GONE);
                break;
            case "待发货":
                viewHolder.bottom_fahuo.setVisibility(View.VISIBLE);
                viewHolder.bottom_on.setVisibility(View.VISIBLE);
                viewHolder.bottom_immediately.setVisibility(View.GONE);
                viewHolder.bottom_cancel.setVisibility(View.GONE);
                viewHolder.whole_determine.setVisibility(View.GONE);
                viewHolder.bottom_evaluate.setVisibility(View.GONE);
                break;
            case "待收货":
                viewHolder.whole_determine.setVisibility(View.VISIBLE);
                viewHolder.bottom_on.setVisibility(View.VISIBLE);
                viewHolder.bottom_immediately.setVisibility(View.GONE);
                viewHolder.bottom_cancel.setVisibility(View.GONE);
                viewHolder.bottom_fahuo.setVisibility(View.GONE);
                viewHolder.bottom_evaluate.setVisibility(View.GONE);
                break;
            case "待评价":
                viewHolder.bottom_evaluate.setVisibility(View.VISIBLE);
                viewHolder.bottom_on.setVisibility(View.VISIBLE);
                viewHolder.whole_determine.setVisibility(View.GONE);
                viewHolder.bottom_immediately.setVisibility(View.GONE);
                viewHolder.bottom_cancel.setVisibility(View.GONE);
                viewHolder.bottom_fahuo.setVisibility(View.GONE);
                break;
            case "已完成":
                viewHolder.bottom_on.setVisibility(View.VISIBLE);
                viewHolder.bottom_immediately.setVisibility(View.GONE);
                viewHolder.bottom_cancel.setVisibility(View.GONE);
                viewHolder.bottom_fahuo.setVisibility(View.GONE);
                viewHolder.whole_determine.setVisibility(View.GONE);
                viewHolder.bottom_evaluate.setVisibility(View.GONE);
                break;
            // Any status text not listed above shows only bottom_on.
            default:
                viewHolder.bottom_immediately.setVisibility(View.GONE);
                viewHolder.bottom_cancel.setVisibility(View.GONE);
                viewHolder.bottom_fahuo.setVisibility(View.GONE);
                viewHolder.whole_determine.setVisibility(View.GONE);
                viewHolder.bottom_on.setVisibility(View.VISIBLE);
                viewHolder.bottom_evaluate.setVisibility(View.GONE);
                break;
        }
        // The fee is compared exactly to 0.0. A zero fee prints the goods total with a
        // free-shipping note. Any other fee is added into the total, and the fee itself is
        // concatenated unformatted: a total of 20 with a fee of 5 prints "合计:25.00" and the note
        // shows "5.0".
        if (myOrderBean.expressFee == 0.0) {
            viewHolder.whole_per_num.setText("共" + myOrderBean.goodsSum + "件商品  合计:" + df.format(myOrderBean.totalPrice) + "  (免运费)");
        } else {
            viewHolder.whole_per_num.setText("共" + myOrderBean.goodsSum + "件商品  合计:" + df.format(myOrderBean.totalPrice + myOrderBean.expressFee) + "  (含运费" + myOrderBean.expressFee + ")");
        }
        // The nested adapter gets this order's items and is notified here, because its setList
        // does not notify on its own.
        viewHolder.order_goods_adapter.setList(myOrderBean.orderItems);
        viewHolder.order_goods_adapter.notifyDataSetChanged();
        // The inner list position picks the tapped goods from this order's items, and its goodsId
        // opens the detail screen.
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positionlist, long id) {
                Intent intent = new Intent(context, DetailsActivity.class);
                intent.putExtra("id", myOrderBean.orderItems.get(positionlist).goodsId);
                context.startActivity(intent);
            }
        });
        // This runs after the inner adapter holds the new items, so the nested ListView's height
        // is worked out from this order's goods.
        Util.setListViewHeightBasedOnChildren(viewHolder.listView);
        return convertView;
    }

    /**
     * Routes the OK button by type: 1 confirms receipt and 2 cancels the order; any other type
     * leaves OK doing nothing. The dialog stays open after OK until the request method dismisses
     * it.
     */
    private void operateDialog(final int position, final int type, String msg) {
        // Each call inflates a fresh layout and sets it as the dialog's content, replacing the
        // previous view together with its listeners.
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.sign_out_windou, null);
        TextView textViewdiss = (TextView) root.findViewById(R.id.ppoin_add_et_diss);
        TextView textViewok = (TextView) root.findViewById(R.id.ppoin_add_et_ok);
        TextView ppoin_add_tv = (TextView) root.findViewById(R.id.ppoin_add_tv);
        ppoin_add_tv.setText(msg);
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
                switch (type) {
                    // 1 确认收货
                    case 1:
                        // The order id is read when OK is tapped, from the list that is current at
                        // that moment.
                        orderConfirmReceipt(data.get(position).getId());
                        break;
                    // 2 取消订单
                    case 2:
                        post_updat_address(data.get(position).getId());
                        break;
                }
            }
        });
        mydiaog.show();
    }

    /**
     * Caches the row's child views and the row's own goods adapter. The class is non-static so it
     * can hand the outer context to that adapter.
     */
    class ViewHolder {
        TextView number;
        ListView listView;
        TextView myorder_status;
        TextView whole_per_num;
        TextView whole_determine;
        TextView bottom_on;
        TextView bottom_cancel;
        TextView bottom_fahuo;
        TextView bottom_immediately;
        TextView bottom_evaluate;
        Order_Goods_Adapter order_goods_adapter;

        public ViewHolder(View view) {
            number = (TextView) view.findViewById(R.id.myorder_number);
            listView = (ListView) view.findViewById(R.id.myorder_listview);
            myorder_status = (TextView) view.findViewById(R.id.myorder_status);
            whole_per_num = (TextView) view.findViewById(R.id.whole_per_num);
            whole_determine = (TextView) view.findViewById(R.id.whole_determine);
            bottom_on = (TextView) view.findViewById(R.id.bottom_on);
            bottom_cancel = (TextView) view.findViewById(R.id.bottom_cancel);
            bottom_fahuo = (TextView) view.findViewById(R.id.bottom_fahuo);
            bottom_immediately = (TextView) view.findViewById(R.id.bottom_immediately);
            bottom_evaluate = (TextView) view.findViewById(R.id.bottom_evaluate);
            // Each row keeps one inner adapter for its whole life; getView only swaps that
            // adapter's list.
            order_goods_adapter = new Order_Goods_Adapter(context);
            listView.setAdapter(order_goods_adapter);
            // getView relies on this tag to reuse the holder when a row is recycled.
            view.setTag(this);
        }
    }

    public static final String TAG = "MyOrderAdapter";
    /**
     * The progress dialog is dismissed first. A transport error only shows a toast. Otherwise the
     * body must be JSON with an integer "code": 0 shows success, refreshes the host and closes the
     * dialog, and any other code toasts the server's "msg". Malformed JSON is only printed.
     */
    private FutureCallback<String> orderRemindCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                MyLog.e(TAG, "提醒发货：" + result);
            }
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(context, "获取数据失败...", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                        ((Activity_Order) context).refresh();
                        mydiaog.dismiss();
                    } else {
                        Toast.makeText(context, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    /**
     * Handles the confirm-receipt reply the same way the reminder callback handles its reply.
     */
    private FutureCallback<String> orderConfirmCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                MyLog.e(TAG, "确认收货：" + result);
            }
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(context, "获取数据失败...", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                        ((Activity_Order) context).refresh();
                        mydiaog.dismiss();
                    } else {
                        Toast.makeText(context, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };
    //提醒发货
    private void orderRemindDelivery(String id) {
        // The confirmation dialog is closed before anything else, so it is gone even if the
        // network check then fails.
        if (mydiaog.isShowing()) {
            mydiaog.dismiss();
        }
        // With no network the method returns before any progress dialog or request exists, so no
        // callback runs.
        if (!Util.isNetworkConnected(context)) {
            Toast.makeText(context, "请检查网络链接...", Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog cannot be cancelled, so only the callback's dismiss removes it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据请求中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The order id goes out as query parameter "id" with the stored token in the Authorization
        // header. The timeout is 30 seconds (30 * 1000 ms), and the body is decoded as UTF-8 text.
        Ion.with(context)
                .load(Util.getUrl(context) + "/api/v1/mallOrder/remind_delivery")
                .setTimeout(30 * 1000)
                .setHeader("Authorization", Util.getToken(context))
                .addQuery("id", id)
                .asString(Charset.forName("utf-8"))
                .setCallback(orderRemindCallback);
    }

    //确认收货
    private void orderConfirmReceipt(String id) {
        // The steps match orderRemindDelivery; only the confirm_receipt endpoint and the callback
        // differ.
        if (mydiaog.isShowing()) {
            mydiaog.dismiss();
        }
        if (!Util.isNetworkConnected(context)) {
            Toast.makeText(context, "请检查网络链接...", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据请求中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Ion.with(context)
                .load(Util.getUrl(context) + "/api/v1/mallOrder/confirm_receipt")
                .setTimeout(30 * 1000)
                .setHeader("Authorization", Util.getToken(context))
                .addQuery("id", id)
                .asString(Charset.forName("utf-8"))
                .setCallback(orderConfirmCallback);
    }


    /**
     * Handles the cancel_order reply with the same success and error rules as the other two
     * callbacks.
     */
    private FutureCallback<String> modifyCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                MyLog.e(TAG, "取消订单：" + result);
            }
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(context, "获取数据失败...", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                        ((Activity_Order) context).refresh();
                        mydiaog.dismiss();
                    } else {
                        Toast.makeText(context, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };
    //取消待付款订单
    private void post_updat_address(String id) {
        // Reached from the dialog's OK with type 2. It follows orderRemindDelivery's steps,
        // posting to cancel_order instead.
        if (mydiaog.isShowing()) {
            mydiaog.dismiss();
        }
        if (!Util.isNetworkConnected(context)) {
            Toast.makeText(context, "请检查网络链接...", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据请求中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Ion.with(context)
                .load(Util.getUrl(context) + "/api/v1/mallOrder/cancel_order")
                .setTimeout(30 * 1000)
                .setHeader("Authorization", Util.getToken(context))
                .addQuery("id", id)
                .asString(Charset.forName("utf-8"))
                .setCallback(modifyCallback);
    }
}
