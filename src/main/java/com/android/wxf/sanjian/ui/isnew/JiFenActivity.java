/*
 * Shows the points-mall goods for the resident's area and lets the user pick a category and a sort
 * option from dialogs. onCreate wires the views and starts two requests: an Ion request for the
 * category list and an AsyncHttpHelper request for the goods. Each callback replaces a list field
 * that the dialogs and JiFenAdapter read later. The chosen category id and sort key live in type1
 * and type2, and every reload reuses them, whether it comes from a dialog's confirm button or a
 * swipe refresh. Tapping a row opens JiFenItemActivity with that good, and the toolbar's right
 * text opens JiFenHistoryActivity.
 */
package com.android.wxf.sanjian.ui.isnew;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.data.model.JiFenGood;
import com.android.wxf.sanjian.data.model.JiFenType;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.ui.activity.ToolbarActivity;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class JiFenActivity extends ToolbarActivity {

    public static final String TAG = "JiFenActivity";

    ListView listView;
    SwipeRefreshLayout refreshLayout;
    TextView fenlei1, fenlei2;
    TextView tvHint;

    /**
     * Starts at "0", the id that the category dialog puts at index 0 for "全部分类", so the first load
     * asks for all categories.
     */
    String type1 = "0";
    /**
     * Starts at "", which is type2s[0], the default "智能排序" option.
     */
    String type2 = "";

    List<JiFenGood> jiFenGoodList = new ArrayList<>();
    List<JiFenType> jiFenTypeList = new ArrayList<>();
    /**
     * type2s and type2sName are parallel arrays: the sort dialog lists type2sName and stores the
     * type2s entry at the same index, so picking index 4 "价格降序" sets type2 to "priceDesc".
     */
    String[] type2s = {"", "timeAsc", "timeDesc", "priceAsc", "priceDesc", "hotAsc", "hotDesc", "my"};
    String[] type2sName = {"智能排序", "发布时间升序", "发布时间降序",
            "价格升序", "价格降序", "热度升序", "热度降序", "我能兑换的"};
    /**
     * Index into the category dialog's titles and cids arrays, where 0 is the added "all" entry
     * and i+1 is jiFenTypeList entry i.
     */
    int typeChecked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifen);
        // initView must run first, because addListener and getData dereference refreshLayout and
        // tvHint, which stay null until they are found here.
        initView();
        addListener();
        // getType1 and getData run at the same time, and the category dialog lists whatever
        // jiFenTypeList holds when it opens, so opening it before the category reply arrives shows
        // only "全部分类".
        getType1();
        getData(type1, type2);

        ((TextView) mToolbar.findViewById(R.id.righttext)).setText("兑换记录");
        ((TextView) mToolbar.findViewById(R.id.righttext)).setTextColor(getResources().getColor(R.color.black));
        ((TextView) mToolbar.findViewById(R.id.righttext)).setBackgroundResource(R.drawable.btn_white_bg);
        ((TextView) mToolbar.findViewById(R.id.righttext)).setPadding(10, 10, 10, 10);
        mToolbar.findViewById(R.id.righttext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "兑换记录");
                goToWithData(JiFenHistoryActivity.class, bundle);
            }
        });
    }

    /**
     * Fetches the categories with the stored owner's token in the Authorization header; a reply
     * flagged invalid shows its msg and leaves jiFenTypeList unchanged.
     */
    private void getType1() {
        Ion.with(this)
                .load("https://mall.example/api/mall/integral/find")
                .setHeader("Authorization", Owner.getOwnerFromDb().token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e(TAG, "商品分类：" + result);
                        }
                        JiFenType.JiFenTypeResult jiFenTypeResult = GsonUtils.fromJson(result, JiFenType.JiFenTypeResult.class);
                        // On a null or unparsable result jiFenTypeList keeps its previous contents.
                        if (jiFenTypeResult != null) {
                            if (!jiFenTypeResult.isValid()) {
                                ToastUtil.show(JiFenActivity.this, jiFenTypeResult.msg);
                                return;
                            }
                            jiFenTypeList = jiFenTypeResult.list;
                        }
                    }
                });
    }

    /**
     * Reloads the goods for category type1 and the room's area id. The hint is hidden up front and
     * shown again only after a valid reply with no goods, so a failed or unparsable reply leaves
     * the hint hidden while the old list stays on screen.
     */
    private void getData(String type1, final String type2) {
        tvHint.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("typeId", type1);
        params.put("residentialId", Room.getRoomFromDb().areaId);
        AsyncHttpHelper.get("api/mall/integral/find_by_TypeId", params, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String s) {
                if (s != null) {
                    Log.e(TAG, "商品列表：" + s);
                }

                // Stops the swipe spinner on every reply, including invalid ones, so a
                // pull-to-refresh never keeps spinning after a response.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                JiFenGood.JiFenGoodResult jiFenGoodResult = GsonUtils.fromJson(s, JiFenGood.JiFenGoodResult.class);
                if (jiFenGoodResult != null) {
                    if (!jiFenGoodResult.isValid()) {
                        ToastUtil.show(JiFenActivity.this, jiFenGoodResult.msg);
                        return;
                    }
                    // Replacing the field reference is enough, because the adapter reads
                    // jiFenGoodList on every call and notifyDataSetChanged then picks up the new
                    // list.
                    jiFenGoodList = jiFenGoodResult.list;
                    // The adapter is created on the first valid reply and reused after that.
                    if (jiFenAdapter == null) {
                        jiFenAdapter = new JiFenAdapter();
                        listView.setAdapter(jiFenAdapter);
                    } else {
                        jiFenAdapter.notifyDataSetChanged();
                    }

                    if (jiFenGoodList.size() == 0) {
                        tvHint.setVisibility(View.VISIBLE);
                    } else {
                        tvHint.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        tvHint = ((TextView) findViewById(R.id.tv_hint));
        fenlei1 = ((TextView) findViewById(R.id.fenlei1));
        fenlei1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes one extra slot so index 0 holds the synthetic "all" entry with id "0";
                // with 3 categories both arrays have length 4, and typeChecked 2 maps to the
                // second category.
                final String titles[] = new String[jiFenTypeList.size() + 1];
                final String cids[] = new String[jiFenTypeList.size() + 1];
                titles[0] = "全部分类";
                cids[0] = "0";
                for (int i = 0; i < jiFenTypeList.size(); i++) {
                    titles[i + 1] = jiFenTypeList.get(i).category;
                    cids[i + 1] = jiFenTypeList.get(i).id;
                }
                // Brings the label and type1 back in line with the stored selection before the
                // dialog shows that entry as checked.
                fenlei1.setText(titles[typeChecked] + "  ▼");
                type1 = cids[typeChecked];
                new AlertDialog.Builder(JiFenActivity.this).setTitle("分类").setSingleChoiceItems(titles, typeChecked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        type1 = cids[which];
                        typeChecked = which;
                    }
                }).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fenlei1.setText(titles[typeChecked] + "  ▼");
                        getData(type1, type2);
                    }
                }).show();
            }
        });
        fenlei2 = ((TextView) findViewById(R.id.fenlei3));
        fenlei2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each opening resets the sort to "智能排序" and preselects index 0, so an earlier
                // choice is not carried into the dialog.
                fenlei2.setText("智能排序  ▼");
                type2 = "";
                new AlertDialog.Builder(JiFenActivity.this).setTitle("排序方式").setSingleChoiceItems(type2sName, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label changes on tap, before confirm is pressed.
                        fenlei2.setText(type2sName[which] + "  ▼");
                        type2 = type2s[which];

                    }
                }).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reloads with the current category and the sort key that was just chosen.
                        getData(type1, type2);

                    }
                }).show();
            }
        });
    }

    private void addListener() {
        // A pull reloads with whatever category and sort are stored at that moment.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(type1, type2);
            }
        });
    }

    JiFenAdapter jiFenAdapter;

    /**
     * Binds jiFenGoodList rows to item_jifengood views and reuses recycled rows through a
     * ViewHolder kept in the view's tag.
     */
    class JiFenAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return jiFenGoodList.size();
        }

        @Override
        public Object getItem(int position) {
            return jiFenGoodList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change when a reload reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(JiFenActivity.this).inflate(R.layout.item_jifengood, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.shichangjia = (TextView) convertView.findViewById(R.id.shichangjia);
                // The strike-through flag is set once per inflated view and stays on when the row
                // is recycled.
                viewHolder.shichangjia.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.money = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final JiFenGood jiFenGood = jiFenGoodList.get(position);
            viewHolder.name.setText(jiFenGood.title);
            viewHolder.money.setText(jiFenGood.integral + "积分");
            // The image URL is the fixed host plus defaultPicPath, and the image is resized and
            // center-cropped to 200x200.
            Picasso.with(JiFenActivity.this).load("http://mall.example/" + jiFenGood.defaultPicPath).resize(200, 200).centerCrop().into(viewHolder.imageView);
            // The listener is set again on every bind because the row may have been recycled from
            // another position; it captures this row's good and passes it as a Serializable extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "积分兑换");
                    bundle.putSerializable("good", jiFenGood);
                    goToWithData(JiFenItemActivity.class, bundle);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView name, shichangjia, money;
        }
    }
}
