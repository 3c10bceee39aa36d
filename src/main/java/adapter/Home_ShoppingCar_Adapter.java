/*
 * Drives a shopping-cart list: it renders each ShoppingCarBean row, records which positions are
 * checked in isChecked, and keeps a selected item count (shoppNum) and price total (perice) shown
 * in labels owned by the caller. Row taps go through BtnListener, which updates the totals and the
 * select-all icon, then reports through OnSelectAll. The quantity buttons and the delete dialog
 * send form posts through startRequestTask. That method creates the shared progressDialog, which
 * modifyCallback or deleteCallback later dismisses. On a success code, both callbacks zero the
 * totals and call onClik on the context, so the context must be a Home_Page.
 */
package adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.ShoppingCarBean;

import com.example.jack.jxshequ.Home_Page;
import com.example.jack.jxshequ.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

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

public class Home_ShoppingCar_Adapter extends BaseAdapter
{
    public static final String TAG = "Home_ShoppingCar_Adapter";
    private Context context;
    private List<ShoppingCarBean> data;
    /**
     * Set only by the constructor; it decides whether init pre-checks rows and whether ischoice()
     * sums them. It shares its name with the isquanxuan() method below.
     */
    private boolean isquanxuan;
    private TextView perTextView;
    private String CartId;
    /**
     * Scratch value holding the quantity about to be sent, so both quantity buttons write the same
     * field.
     */
    private int listebernumber = 0;
    private boolean ischoice = true;
    /**
     * Running price of the checked rows, changed by plus or minus num * marketPrice on each toggle
     * and set to zero after a successful request.
     */
    public Double perice = 0.0;
    /**
     * Two decimals with at least one integer digit, e.g. 3.5 becomes "3.50" and .5 becomes "0.50".
     */
    DecimalFormat df = new DecimalFormat("#0.00");
    public ArrayList<ShoppingCarBean> addlist = new ArrayList<ShoppingCarBean>();
    /**
     * Sum of num over the checked rows, e.g. rows with num 2 and 3 give 5.
     */
    public int shoppNum = 0;
    private TextView shopp;
    /**
     * Keyed by list position rather than by bean, so entries must line up with the current order
     * of data.
     */
    public Map<Integer, Boolean> isChecked;
    private Dialog mydiaog;
    private TextView shopping_selectad;
    /**
     * A new dialog is created for each request; the callbacks dismiss whichever one was created
     * last.
     */
    private ProgressDialog progressDialog;
    private OnSelectAll onSelectAll;

    /**
     * Handles the add_cart reply by logging it, closing the progress dialog, then either resetting
     * the totals on code 0 or showing the server's msg.
     */
    private FutureCallback<String> modifyCallback = new FutureCallback<String>()
    {

        @Override
        public void onCompleted(Exception e, String result)
        {
            if (result != null)
            {
                MyLog.e("修改商品数量返回======》", result);
            }
            // Dismissed before the error check, so the dialog also closes when the request fails.
            progressDialog.dismiss();
            if (e != null)
            {
                e.printStackTrace();
                Toast.makeText(context, "获取数据失败...", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                // getInt throws JSONException when "code" is absent or not numeric; the catch
                // below only prints it.
                if (jsonObject.getInt("code") == 0)
                {
                    ((Home_Page) context).onClik();
                    // The count and total go back to zero and both labels are redrawn, e.g. the
                    // total label shows "0.00".
                    perice = 0.0;
                    shoppNum = 0;
                    shopp.setText("已选" + shoppNum + "件商品 合计：");
                    perTextView.setText(df.format(perice) + "");
                    notifyDataSetChanged();
                } else
                {

                    Toast.makeText(context, jsonObject.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Handles the delete_cart reply the same way as modifyCallback, but on code 0 it also empties
     * the row list and shows a success toast.
     */
    private FutureCallback<String> deleteCallback = new FutureCallback<String>()
    {

        @Override
        public void onCompleted(Exception e, String result)
        {
            if (result != null)
            {
                MyLog.e(TAG, "删除商品返回======》" + result);
            }
            progressDialog.dismiss();
            if (e != null)
            {
                e.printStackTrace();
                Toast.makeText(context, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 0)
                {
                    // data is the same list the caller passed in, so clearing it also empties the
                    // caller's list.
                    data.clear();
                    ((Home_Page) context).onClik();
                    // The select-all icon is shown unchecked because no rows remain.
                    shopping_selectad
                            .setBackgroundResource(R.mipmap.shoppingcancel);
                    perice = 0.0;
                    shoppNum = 0;
                    shopp.setText("已选" + shoppNum + "件商品 合计：");
                    perTextView.setText(df.format(perice) + "");
                    notifyDataSetChanged();
                    Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
                } else
                {
                    Toast.makeText(context, jsonObject.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                    // The list is redrawn even when the server rejects the delete.
                    notifyDataSetChanged();
                }

            } catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }
    };

    /**
     * After every row toggle, receives true when all stocked rows with status "1" are checked, and
     * false otherwise.
     */
    public interface OnSelectAll
    {
        public void oSAll(boolean is);
    }

    /**
     * Keeps references to the caller's list and labels rather than copies, then builds isChecked,
     * so the list must be filled before construction.
     */
    @SuppressLint("UseValueOf")
    public Home_ShoppingCar_Adapter(Context context, List<ShoppingCarBean> data,
            boolean is, TextView per, TextView shopping,
            TextView shopping_select, OnSelectAll onSelectAll)
    {
        this.context = context;
        this.data = data;
        this.perTextView = per;
        this.isquanxuan = is;
        this.shopp = shopping;
        this.shopping_selectad = shopping_select;
        this.onSelectAll = onSelectAll;
        init(isquanxuan);
    }

    /**
     * Builds one Boolean per current position, 0 to data.size() - 1. With is true, exactly the rows
     * that ischoice() counts (stock above zero and status "1") are checked; otherwise none is.
     * getView and BtnListener unbox these values, so every position shown must have an entry.
     */
    private void init(boolean is)
    {
        isChecked = new HashMap<Integer, Boolean>();
        if (is)
        {
            isChecked.clear();
            for (int i = 0; i < data.size(); i++)
            {
                isChecked.put(i, data.get(i).stockNum > 0 && data.get(i).status.equals("1"));
            }
        } else
        {
            isChecked.clear();
            for (int i = 0; i < data.size(); i++)
            {
                isChecked.put(i, false);
            }
        }
    }

    /**
     * When isquanxuan is set, sums num * marketPrice over rows with stock above zero and status
     * "1", e.g. (num 2, "10.5") plus (num 1, "3") gives 24.0. Otherwise it clears the selection
     * and shows the select-all icon unchecked.
     */
    public void ischoice()
    {
        if (isquanxuan)
        {
            perice = 0.0;
            for (int i = 0; i < data.size(); i++)
            {
                if (data.get(i).stockNum > 0 && data.get(i).status.equals("1"))
                {
                    ShoppingCarBean shoppingCarBean = data.get(i);
                    Double currentTotalPrice = shoppingCarBean.num
                            * Double.parseDouble(shoppingCarBean.marketPrice);
                    perice = perice + currentTotalPrice;
                    addlist.add(data.get(i));
                    shoppNum = shoppNum + shoppingCarBean.num;

                }
                // Set on every pass of the loop, so the final text reflects the whole sum.
                shopp.setText("已选" + shoppNum + "件商品 合计:");
            }
        } else
        {
            addlist.clear();
            perice = 0.0;
            shoppNum = 0;
            shopp.setText("已选" + shoppNum + "件商品 合计:");
            shopping_selectad.setBackgroundResource(R.mipmap.shoppingcancel);

        }
        // Unlike BtnListener, this adds a label prefix and a ¥ sign, e.g. 24.0 shows as
        // "总计:¥24.00".
        perTextView.setText("总计:" + "\u00A5" + df.format(perice));
    }

    public int getCount()
    {
        return data.size();
    }

    public Object getItem(int position)
    {
        return data.get(position);
    }

    public long getItemId(int position)
    {
        // Uses the position as the id, so ids change when rows move.
        return position;
    }

    /**
     * Pads isChecked with false from its current size up to data.size(), e.g. size 3 with 5 rows
     * adds keys 3 and 4 unchecked. Call it after appending to data so getView finds an entry for
     * every row.
     */
    public void add(List<ShoppingCarBean> agendata)
    {

        data.size();
        for (int i = isChecked.size(); i < data.size(); i++)
        {
            isChecked.put(i, false);
        }
        notifyDataSetChanged();

    }

    /**
     * Reuses a recycled row through its ViewHoleder tag, then rebinds everything from the bean.
     * The click listeners are replaced on each bind, so a recycled view never acts on an earlier
     * row.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHoleder viewHoleder;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.home_shopping_item, null);
            viewHoleder = new ViewHoleder();
            viewHoleder.home_shopll_choice = (TextView) convertView
                    .findViewById(R.id.home_shopllchoice);
            viewHoleder.title_tv = (TextView) convertView
                    .findViewById(R.id.home_shopTitel);
            viewHoleder.titlesamll_tv = (TextView) convertView
                    .findViewById(R.id.home_shopllsmelltitle);
            viewHoleder.number_tv = (TextView) convertView
                    .findViewById(R.id.item_oreder_number);

            viewHoleder.item_oreder_reduce = (TextView) convertView
                    .findViewById(R.id.item_oreder_reduce);
            viewHoleder.item_oreder_add = (TextView) convertView
                    .findViewById(R.id.item_oreder_add);
            viewHoleder.shopping_dell = (TextView) convertView
                    .findViewById(R.id.home_shopping_dell);
            viewHoleder.original_tv = (TextView) convertView
                    .findViewById(R.id.home_shopping_original);
            viewHoleder.home_im = (ImageView) convertView
                    .findViewById(R.id.home_im);
            viewHoleder.home_Present = (TextView) convertView
                    .findViewById(R.id.home_Present);
            viewHoleder.item_gules_add = (TextView) convertView
                    .findViewById(R.id.item_gules_add);
            viewHoleder.home_fr = (FrameLayout) convertView
                    .findViewById(R.id.home_fr);
            viewHoleder.idview = convertView.findViewById(R.id.idview);
            viewHoleder.idviewtwo = convertView.findViewById(R.id.idviewtwo);
            convertView.setTag(viewHoleder);

        } else
        {
            viewHoleder = (ViewHoleder) convertView.getTag();
        }
        final ShoppingCarBean shoppingCarBean = data.get(position);
        // A status "0" row hides the check box and the quantity controls and shows item_gules_add
        // instead. Any other status shows the controls and hides item_gules_add.
        if (shoppingCarBean.status.equals("0"))
        {
            viewHoleder.home_shopll_choice.setVisibility(View.GONE);
            viewHoleder.item_gules_add.setVisibility(View.VISIBLE);
            viewHoleder.item_oreder_reduce.setVisibility(View.GONE);
            viewHoleder.number_tv.setVisibility(View.GONE);
            viewHoleder.item_oreder_add.setVisibility(View.GONE);
            viewHoleder.idview.setVisibility(View.GONE);
            viewHoleder.idviewtwo.setVisibility(View.GONE);
        } else
        {
            viewHoleder.idview.setVisibility(View.VISIBLE);
            viewHoleder.idviewtwo.setVisibility(View.VISIBLE);
            viewHoleder.item_oreder_reduce.setVisibility(View.VISIBLE);
            viewHoleder.number_tv.setVisibility(View.VISIBLE);
            viewHoleder.item_oreder_add.setVisibility(View.VISIBLE);
            viewHoleder.home_shopll_choice.setVisibility(View.VISIBLE);
            viewHoleder.item_gules_add.setVisibility(View.GONE);
        }
        viewHoleder.original_tv.setVisibility(View.GONE);
        viewHoleder.home_Present
                .setText("\uFFE5"
                        + df.format(Double
                                .parseDouble(shoppingCarBean.marketPrice)));
        viewHoleder.title_tv.setText(shoppingCarBean.title);
        if (!TextUtils.isEmpty(shoppingCarBean.defaultPicPath))
        {
            Util.setImage(context, Util.getUrl(context)
                    + shoppingCarBean.defaultPicPath, viewHoleder.home_im);
        }
        viewHoleder.titlesamll_tv.setVisibility(View.GONE);
        // Unboxing a missing key throws NullPointerException, which is why init and add fill every
        // position.
        if (isChecked.get(position))
        {
            MyLog.e(TAG, "msgischecked:" + isChecked.get(position).toString());
            viewHoleder.home_shopll_choice
                    .setBackgroundResource(R.mipmap.shoppingchioce);

        } else
        {
            viewHoleder.home_shopll_choice
                    .setBackgroundResource(R.mipmap.shoppingcancel);
        }
        viewHoleder.number_tv.setText(shoppingCarBean.num + "");

        viewHoleder.shopping_dell.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dellCollection(shoppingCarBean.id);

            }
        });
        viewHoleder.item_oreder_add.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                listebernumber = shoppingCarBean.num;
                // Blocks when num is at least stockNum, e.g. stock 5 with num 5 shows a toast,
                // while num 4 sends 5.
                if (listebernumber > shoppingCarBean.stockNum - 1)
                {
                    MyLog.e(TAG, "库存:" + shoppingCarBean.stockNum);
                    Toast.makeText(context, "已达到最大库存", Toast.LENGTH_SHORT).show();
                } else if (Util.isNetworkConnected(context))
                {
                    listebernumber = shoppingCarBean.num + 1;
                    // Sends the new absolute quantity, not a change; shoppingCarBean.num itself is
                    // left unchanged here.
                    post_updat_address(listebernumber, shoppingCarBean.goodsId);
                } else
                {
                    Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewHoleder.item_oreder_reduce.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                listebernumber = shoppingCarBean.num;

                // Keeps the quantity at one or more, e.g. num 1 shows a toast, while num 3 sends
                // 2.
                if (listebernumber < 2)
                {

                    Toast.makeText(context, "商品数量不能再减少了...",
                            Toast.LENGTH_SHORT).show();

                } else if (Util.isNetworkConnected(context))
                {

                    listebernumber = shoppingCarBean.num - 1;
                    MyLog.e(TAG, "数量11111：" + shoppingCarBean.num);
                    MyLog.e(TAG, "数量：" + listebernumber);

                    post_updat_address(listebernumber, shoppingCarBean.goodsId);
                } else
                {
                    Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // The whole frame acts as the check toggle, bound to this position and its choice icon.
        viewHoleder.home_fr.setOnClickListener(new BtnListener(position,
                viewHoleder.home_shopll_choice));

        return convertView;
    }

    /**
     * Caches the looked-up child views in the row's tag so recycled rows skip findViewById.
     */
    private static final class ViewHoleder
    {
        private TextView home_shopll_choice, number_tv, item_gules_add;// 选中按钮
        private FrameLayout home_fr;
        private TextView item_oreder_add, item_oreder_reduce;// 加加减减
        private TextView title_tv, titlesamll_tv, shopping_dell, original_tv;
        private TextView home_Present;// 优惠现价
        private ImageView home_im;// 图片
        private View idview, idviewtwo;
    }

    /**
     * True when every row that select-all checks (stock above zero and status "1") is checked.
     * Other rows are ignored, and an empty list gives true.
     */
    private Boolean isquanxuan()
    {
        boolean isc = true;
        for (int i = 0; i < data.size(); i++)
        {
            if (data.get(i).stockNum > 0 && data.get(i).status.equals("1"))
            {
                if (isChecked.get(i) == false)
                {
                    isc = false;
                }
            }
        }
        return isc;
    }

    /**
     * Toggles one row. Checking adds its num to shoppNum and num * marketPrice to perice;
     * unchecking subtracts both. For example, num 2 at "10.50" moves the total by 21.0. The
     * select-all icon and callback then follow isquanxuan().
     */
    class BtnListener implements View.OnClickListener
    {
        private int pos;
        private TextView item_oreder_nuber;

        public BtnListener(int position, TextView textView)
        {
            pos = position;
            item_oreder_nuber = textView;
        }

        @Override
        public void onClick(View v)
        {
            // Unboxes the stored flag, so the position needs an entry in isChecked.
            if (isChecked.get(pos) == false)
            {
                isChecked.put(pos, true);
                addlist.add(data.get(pos));
                shoppNum = shoppNum + (data.get(pos)).num;
                ischoice = true;
                shopp.setText("已选" + shoppNum + "件商品 合计:");
                item_oreder_nuber
                        .setBackgroundResource(R.mipmap.shoppingchioce);
                Double currentTotalPrice = (data.get(pos)).num
                        * Double.parseDouble(data.get(pos).marketPrice);
                perice = perice + currentTotalPrice;
                perTextView.setText(df.format(perice) + "");
                if (isquanxuan())
                {
                    shopping_selectad
                            .setBackgroundResource(R.mipmap.shoppingchioce);
                    onSelectAll.oSAll(true);
                } else
                {
                    shopping_selectad
                            .setBackgroundResource(R.mipmap.shoppingcancel);
                    onSelectAll.oSAll(false);
                }
            } else if (isChecked.get(pos))
            {
                ischoice = true;
                // Removes the first element of addlist that equals this bean according to
                // ShoppingCarBean's equals.
                addlist.remove(data.get(pos));
                isChecked.put(pos, false);

                shoppNum = shoppNum - (data.get(pos)).num;
                shopp.setText("已选" + shoppNum + "件商品 合计：");
                item_oreder_nuber
                        .setBackgroundResource(R.mipmap.shoppingcancel);
                Double currentTotalPrice = (data.get(pos)).num
                        * Double.parseDouble(data.get(pos).marketPrice);
                perice = perice - currentTotalPrice;
                perTextView.setText(df.format(perice) + "");
                if (isquanxuan())
                {
                    shopping_selectad
                            .setBackgroundResource(R.mipmap.shoppingchioce);
                    onSelectAll.oSAll(true);
                } else
                {
                    shopping_selectad
                            .setBackgroundResource(R.mipmap.shoppingcancel);
                    onSelectAll.oSAll(false);
                }
            }
            // Redraws every row so the check icons match isChecked.
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a confirmation dialog from sign_out_windou: the cancel view closes it, and the ok
     * view posts the delete for this id. Each call replaces mydiaog, which post_dell_address later
     * dismisses.
     */
    private void dellCollection(final String strfavodi)
    {
        mydiaog = new Dialog(context, R.style.my_dialog);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.sign_out_windou, null);
        TextView textViewdiss = (TextView) root
                .findViewById(R.id.ppoin_add_et_diss);
        TextView textViewok = (TextView) root
                .findViewById(R.id.ppoin_add_et_ok);
        mydiaog.setContentView(root);
        textViewdiss.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mydiaog.dismiss();
            }
        });
        textViewok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                post_dell_address(strfavodi);
            }
        });
        mydiaog.show();
    }

    /**
     * Posts num, goodsId and type "0" to add_cart, where num is the row's new total quantity.
     */
    private void post_updat_address(int Num, String cid)
    {
        Map<String, String> map = new HashMap<String, String>();

        map.put("num", String.valueOf(Num));
        map.put("goodsId", cid);
        map.put("type", "0");

        String url = Util.getUrl(context) + "/api/v1/mallCart/add_cart";
        startRequestTask(url, map, modifyCallback);
    }

    private void post_dell_address(String cid)
    {
        Map<String, String> map = new HashMap<String, String>();

        // Sends a single id in "ids".
        map.put("ids", cid);
        String url = Util.getUrl(context) + "/api/v1/mallCart/delete_cart";
        // The confirmation dialog closes before the request, even if startRequestTask stops for
        // lack of network.
        mydiaog.dismiss();
        startRequestTask(url, map, deleteCallback);
    }

    /**
     * Without network it shows a toast and returns before creating a dialog or starting a request,
     * so no callback runs. Otherwise it shows a non-cancelable progress dialog and sends the map
     * as form fields. The request carries the stored token as the Authorization header, has a
     * 30-second timeout and is decoded as UTF-8.
     */
    public void startRequestTask(String url, Map<String, String> map,
            FutureCallback<String> callback)
    {
        if (!Util.isNetworkConnected(context))
        {
            Toast.makeText(context, "请检查网络链接...", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据请求中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Ion expects every body parameter as a list of values
        Map<String, List<String>> mMap = new HashMap<String, List<String>>();
        if (map != null)
        {
            for (Map.Entry<String, String> entry : map.entrySet())
            {
                List<String> list = new ArrayList<String>();
                list.add(entry.getValue());
                mMap.put(entry.getKey(), list);
            }
        }
        Ion.with(context).load(url).setTimeout(30 * 1000)
                .setHeader("Authorization", Util.getToken(context))
                .setBodyParameters(mMap).asString(Charset.forName("utf-8"))
                .setCallback(callback);
    }
}
