/*
 * Lists delivery addresses and lets the user pick a default, edit one or delete one through server
 * calls. The constructor and add() fill map with one default flag per position from addrType, and
 * getView draws each row from that flag. Tapping the default control or the row body sends an
 * edit_Default request, and confirming the delete dialog sends a delete request. Both requests go
 * through startRequestTask, which shows a blocking progress dialog that the callbacks dismiss. The
 * requested position is kept in the shared field pos so the callback knows which row to mark or
 * remove.
 */
package adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.AddressBean;

import com.example.jack.jxshequ.AddressActivity;
import com.example.jack.jxshequ.R;
import com.example.jack.jxshequ.SetAddress;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.MyLog;
import utils.Util;

public class AddressAdapter extends BaseAdapter {
    public static final String TAG = "AddressAdapter";
    private Context context;
    private ArrayList<AddressBean> data;
    private ArrayList<AddressBean> agendata;
    /**
     * Default flag per row position: true draws the row as the current default, and false shows
     * the set-default label. Keys run from 0 to size-1 and must stay aligned with data, which is
     * why the delete callback shifts them.
     */
    private Map<Integer, Boolean> map;
    private boolean ischoice = false;
    /**
     * Position of the most recent set-default or delete request, read by addCallback and
     * delCallback when the response arrives; a second request started before the first returns
     * overwrites it.
     */
    private int pos;
    private ProgressDialog progressDialog;
    /**
     * Last response code parsed from the server; both callbacks treat 0 as success.
     */
    private int susse=0;
    public AddressAdapter(Context context, ArrayList<AddressBean> data) {
        this.context = context;
        this.data = data;
        init();
    }

    /*初始化数值*/
    private void init() {
        // An addrType of "0" marks a non-default address and any other value gives true, so types
        // "1","0","0" yield {0:true, 1:false, 2:false}.
        map = new HashMap<>();
        for (int i = 0; i < data.size(); i++) {
            if(data.get(i).addrType.equals("0")){
                map.put(i, false);
            }else{
                map.put(i, true);
            }
        }
    }

    /**
     * Swaps in a new list, recomputes the default flags in map for it and redraws.
     */
    public void add(ArrayList<AddressBean> agen) {
        // Assigns the caller's list itself, so later removals in delCallback act on that same
        // list.
        data = agen;
        init();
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

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoleder viewHoleder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.address_item, null);
            viewHoleder = new ViewHoleder();
            viewHoleder.bindFind(convertView);
            convertView.setTag(viewHoleder);
        } else {
            viewHoleder = (ViewHoleder) convertView.getTag();
        }

        final AddressBean addressBean = data.get(position);

        viewHoleder.address_item_name.setText(addressBean.deliveryName);
        // The flag is unboxed straight from map, so map needs an entry for every position that
        // data holds.
        if (map.get(position)) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.choice);
            // setCompoundDrawables needs explicit bounds, here the drawable's minimum size; the
            // top slot places the icon above the text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHoleder.address_choice.setCompoundDrawables(null, drawable, null, null);
            viewHoleder.address_choice.setText("");
        } else {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.giveup);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHoleder.address_choice.setCompoundDrawables(null, drawable, null, null);
            // Non-default rows show the set-default label under the icon, while default rows clear
            // the text because the view may be recycled from a row that had the label.
            viewHoleder.address_choice.setText("设置默认");

        }
        // Both the icon label and the whole row body send the set-default request for this
        // position; new listeners are attached on each bind so recycled views carry the current
        // position.
        viewHoleder.address_choice.setOnClickListener(new TVLinster(position, viewHoleder.address_choice));
        viewHoleder.setaddrress.setOnClickListener(new TVLinster(position, viewHoleder.address_choice));

        viewHoleder.add_phone.setText(addressBean.tel);
        viewHoleder.address_address.setText(addressBean.userAddr);
        viewHoleder.address_item_enit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets a static flag on AddressActivity before opening the editor; SetAddress
                // receives the row's fields, with tel sent under both phone and telephone, and
                // bool set to true.
                AddressActivity.iscal = true;
                Intent intent = new Intent(context, SetAddress.class);
                intent.putExtra("name", addressBean.deliveryName);
                intent.putExtra("address", addressBean.userAddr);
                intent.putExtra("phone", addressBean.tel);
                intent.putExtra("telephone",  addressBean.tel);
                intent.putExtra("addressid",  addressBean.id);
                intent.putExtra("moren",  addressBean.addrType);
                intent.putExtra("bool",true);
                context.startActivity(intent);
            }
        });
        viewHoleder.address_dell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens a confirmation dialog first; nothing is sent until the user confirms.
               deleteAddress(addressBean.id,position);

            }
        });
        return convertView;
    }

    /**
     * Holds a row's views, looked up once per inflated layout and stored in the view's tag.
     */
    private final class ViewHoleder {
        TextView add_phone,address_address,address_item_name,address_choice;
        RelativeLayout address_item_enit,address_dell;
        LinearLayout setaddrress;

        public void bindFind(View convertView) {
            setaddrress = (LinearLayout) convertView.findViewById(R.id.setaddrress);
            address_item_name = (TextView) convertView.findViewById(R.id.address_item_name);
            address_choice = (TextView) convertView.findViewById(R.id.address_choice);
            add_phone = (TextView) convertView.findViewById(R.id.add_phone);
            address_address = (TextView) convertView.findViewById(R.id.address_address);
            address_item_enit = (RelativeLayout) convertView.findViewById(R.id.address_item_enit);
            address_dell = (RelativeLayout) convertView.findViewById(R.id.address_dell);
        }


    }

    /**
     * Click handler bound to one row position; it reads the bean when clicked, so it uses whatever
     * data holds at that position at that moment.
     */
    class TVLinster implements View.OnClickListener {
        private int pos;
        private TextView tv;

        public TVLinster(int posion, TextView textView) {
            this.tv = textView;
            this.pos = posion;
        }

        @Override
        public void onClick(View v) {
            AddressBean addressBean = data.get(pos);
            post_address(addressBean.id,pos);

        }
    }

    private void post_address( String id,int posd) {
        // Stored before the request so that addCallback can mark this position as the only
        // default.
        this.pos=posd;
        Map<String, String> mapp = new HashMap<>();
        mapp.put("id", String.valueOf(id));
        // The endpoint is built on the base URL from Util.getUrl, and the address id is the only
        // body field.
        String url = Util.getUrl(context) + "/api/v1/mallOwnerDelivery/edit_Default";
        startRequestTask(url,mapp,addCallback);

    }

    /**删除地址*/
    private void deleteAddress(final String id1,final int posd) {
        // Custom dialog with the my_dialog style: cancel only dismisses it, and confirm sends the
        // delete and dismisses at once without waiting for the response.
        final Dialog mydiaog = new Dialog(context, R.style.my_dialog);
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
               post_delladdress(id1,posd);
                mydiaog.dismiss();
            }
        });
        mydiaog.show();
    }
    private void post_delladdress( String id,int posd) {
        // Stored for delCallback, which removes this position from data and from map on success.
        this.pos=posd;
        Map<String, String> mapp = new HashMap<>();
        mapp.put("id", String.valueOf(id));
        String url = Util.getUrl(context) + "/api/v1/mallOwnerDelivery/delete";
        startRequestTask(url,mapp,delCallback);

    }


    private FutureCallback<String> addCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // The raw response is logged when present, and the progress dialog is dismissed on
            // every outcome because startRequestTask showed it before the call.
            if(result!=null){
                MyLog.e(TAG, "指定默认地址：" + result);
            }
            progressDialog.dismiss();
            // A transport failure or timeout arrives as e and leads to a toast, with no change to
            // the flags.
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(context, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject=new JSONObject(result);
                susse=jsonObject.getInt("code");
                // On code 0 exactly one flag becomes true: with pos 2 and four rows, map ends as
                // {0:false, 1:false, 2:true, 3:false}. Other codes show the server's msg, and a
                // malformed body only prints the JSONException.
                if(susse==0){
                    for (int j = 0; j < data.size(); j++) {
                        if(j==pos){
                            map.put(j, true);
                        }else{
                            map.put(j, false);
                        }
                    }
                    notifyDataSetChanged();
                    Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    };

    private FutureCallback<String> delCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if(result!=null){
                MyLog.e(TAG, "删除收货地址：" + result);
            }
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(context, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject=new JSONObject(result);
                susse=jsonObject.getInt("code");
                if(susse==0) {
                    // Example: deleting position 1 of four rows leaves three, the loop copies
                    // flags 2 and 3 down to keys 1 and 2, and key 3 is then removed.
                    data.remove(pos);
                    // keep the default flags aligned with the shifted positions
                    for (int j = pos; j < data.size(); j++) {
                        map.put(j, map.get(j + 1));
                    }
                    map.remove(data.size());
                    notifyDataSetChanged();
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    };


    /**
     * Shared by both requests: it posts the given fields as form body parameters and hands the
     * string response to the given callback.
     */
    public void startRequestTask(String url, Map<String, String> map, FutureCallback<String> callback) {
        // Without a network connection only a toast is shown; no dialog appears and the callback
        // is never called, so the list and the flags stay unchanged.
        if (!Util.isNetworkConnected(context)) {
            Toast.makeText(context, "请检查网络链接...", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each request creates a new non-cancelable progress dialog and stores it in the field
        // that the callbacks dismiss.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据请求中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Ion's body parameters take a list of values per key, so each single value is wrapped in
        // a one-element list; a null map sends no fields.
        Map<String, List<String>> mMap = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                List<String> list = new ArrayList<>();
                list.add(entry.getValue());
                mMap.put(entry.getKey(), list);
            }
        }
        // Uses a 30000 ms timeout and the token from Util.getToken as the Authorization header,
        // and decodes the response as UTF-8 text before the callback runs.
        Ion.with(context)
                .load(url)
                .setTimeout(30000)
                .setHeader("Authorization", Util.getToken(context))
                .setBodyParameters(mMap)
                .asString(Charset.forName("utf-8"))
                .setCallback(callback);

    }
}
