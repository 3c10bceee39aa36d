/*
 * Lists neighbourhood posts and lets the user filter them by category and by their own posts.
 * onCreate sets up the views and the swipe-refresh listener, then calls getType to load the
 * categories. Only after that load succeeds are the category picker wired to fenlei and the first
 * list fetched. getData sends the current type and mine filters, asks for indices 0 to 999 in one
 * request, replaces linLiItems with the result and refreshes So2Adapter, which reads that field.
 * Picking a category, toggling "mine", pulling to refresh and coming back from the compose screen
 * each call getData again.
 */
package com.android.wxf.sanjian.ui.isnew;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.LinLiItem;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.ui.activity.DefaultWebViewActivity;
import com.android.wxf.sanjian.ui.activity.SendActivity;
import com.android.wxf.sanjian.ui.activity.ToolbarActivity;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Social2Activity extends ToolbarActivity {

    TextView fenlei;
    TextView wode;
    ListView listView;
    private SwipeRefreshLayout refreshLayout;
    So2Adapter so2Adapter;
    private TextView tvEmpty;
    /**
     * Index 0 is always the "all categories" entry with an empty id, followed by the server's
     * categories in order, so a dialog position is also an index into this list.
     */
    List<Type> types = new ArrayList<>();
    /**
     * Selected category id, sent as "bordid"; empty means all categories.
     */
    String type = "";
    /**
     * Either "" or "send", switched by the wode button and sent as the "mine" parameter.
     */
    String mine = "";
    /**
     * Replaced, not appended to, by each successful getData; the adapter reads this field on every
     * call.
     */
    List<LinLiItem> linLiItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socical2);
        tvEmpty = Utils.hintView(this, "这里还什么都没有\n敬请期待~");
        initView();
        addListener();
        // Runs last because its callback uses fenlei and listView, which initView sets.
        getType();
    }

    private void getType() {
        // Clearing and re-adding the "all" entry keeps repeated calls from stacking duplicate
        // entries.
        types.clear();
        Type typeTmep = new Type();
        typeTmep.id = "";
        typeTmep.title = "所有分类";
        types.add(typeTmep);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载...");
        // The dialog can't be dismissed, so it blocks input until the category request returns.
        progressDialog.setCancelable(false);
        progressDialog.show();
        Ion.with(this)
                .load("http://portal.example//api/get_linqbbstype.ashx")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "网络错误...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // For this endpoint success is code 1 and the error text is under
                            // "message".
                            if (jsonObject.optInt("code") != 1) {
                                Toast.makeText(mContext, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Type type = new Type();
                                type.id = jsonArray.optJSONObject(i).optString("id");
                                type.title = jsonArray.optJSONObject(i).optString("title");
                                types.add(type);
                            }
                            // The picker is wired only here, so it is set up only after the
                            // categories load successfully.
                            fenlei.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Titles are copied in list order, so the dialog's which
                                    // argument indexes types directly; which 0 picks the "all"
                                    // entry and sets type to "".
                                    String[] s = new String[types.size()];
                                    for (int i = 0; i < s.length; i++) {
                                        s[i] = types.get(i).title;
                                    }
                                    new AlertDialog.Builder(mContext).setItems(s, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            type = types.get(which).id;
                                            fenlei.setText(types.get(which).title);
                                            getData();
                                        }
                                    }).setNeutralButton(R.string.cancel, null).show();
                                }
                            });
                            // The first list fetch happens only after the categories arrive.
                            getData();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    private void getData() {
        // Removes the empty hint so it doesn't stay on screen while reloading.
        listView.removeFooterView(tvEmpty);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载数据...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Ion.with(this)
                .load("http://portal.example/api/get_linqbbs.ashx")
                .setBodyParameter("ukey", User.getUserFromDb().uid)
                .setBodyParameter("startindex", "0")
                .setBodyParameter("endindex", "999")
                .setBodyParameter("mine", mine)
                .setBodyParameter("bordid", type)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        // Stops the swipe spinner whether the request succeeded or failed.
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "网络错误...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Log.e("邻里互动", result);
                        LinLiItem.LinLiItemResult linliresult = GsonUtils.fromJson(result, LinLiItem.LinLiItemResult.class);
                        // When parsing gives null, the current list and adapter are left as they
                        // were.
                        if (null != linliresult) {
                            // An invalid result shows the server message and keeps the old list on
                            // screen.
                            if (!linliresult.isValid()) {
                                Toast.makeText(Social2Activity.this, linliresult.message, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The field is reassigned, and the adapter's getCount and getView read
                            // it each time, so notifyDataSetChanged is enough to show the new
                            // list.
                            linLiItems = linliresult.list;
                            if (linLiItems.size() == 0) {
                                listView.addFooterView(tvEmpty);
                            } else {
                                listView.removeFooterView(tvEmpty);
                            }
                            if (null == so2Adapter) {
                                so2Adapter = new So2Adapter();
                                listView.setAdapter(so2Adapter);
                            } else {
                                so2Adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 44 is the request code used when the camera button opens SendActivity, so the list
        // reloads after composing, whatever the resultCode.
        if (requestCode == 44) {
            getData();
        }
    }

    private void initView() {
        findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "邻里互动");
                goToWithDataForResult(SendActivity.class, bundle, 44);
            }
        });
        fenlei = (TextView) findViewById(R.id.type);
        wode = (TextView) findViewById(R.id.wode);
        wode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between all posts ("") and the user's own ("send"), updates the label,
                // then reloads with the new filter.
                if (TextUtils.isEmpty(mine)) {
                    mine = "send";
                    wode.setText("我的信息");
                } else {
                    mine = "";
                    wode.setText("所有信息");
                }
                getData();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listview);
        // 底部加个分割线，其实就是个View
        View view = new View(this);
        // This spacer is added once as the first footer, so the empty hint added later by getData
        // appears below it.
        view.setMinimumHeight(120);
        view.setBackgroundColor(getResources().getColor(R.color.light_gray2));
        listView.addFooterView(view);
    }

    private void addListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    class So2Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return linLiItems.size();
        }

        @Override
        public Object getItem(int position) {
            return linLiItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (null == convertView) {
                // Inflated without a parent; each row view is reused through the ViewHolder kept
                // in its tag.
                convertView = getLayoutInflater().inflate(R.layout.item_so2, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.type = (TextView) convertView.findViewById(R.id.textView7);
                viewHolder.sum = (TextView) convertView.findViewById(R.id.sum);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.huifu = (TextView) convertView.findViewById(R.id.huifu);
                viewHolder.photo = (ImageView) convertView.findViewById(R.id.imageView6);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final LinLiItem linLiItem = linLiItems.get(position);
            viewHolder.type.setText(linLiItem.bordname);
            // bordopt1 is read as a colour string; if it is null or not a valid colour, the
            // exception is caught and the row keeps its previous background.
            try {
                viewHolder.type.setBackgroundColor(Color.parseColor(linLiItem.bordopt1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.title.setText(linLiItem.title);
            viewHolder.sum.setText(linLiItem.content);
            viewHolder.time.setText(linLiItem.pubdt_str);
            // Prefixing "" turns replycount into a String, so setText shows its value.
            viewHolder.huifu.setText("" + linLiItem.replycount);
            // Picasso loads a 100x100 centre-cropped image and uses the app icon both while
            // loading and on error.
            Picasso.with(mContext).load(linLiItem.pic).resize(100, 100).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).centerCrop().into(viewHolder.photo);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putString("title", "邻里互动");
                    // The detail URL is built from the post's bbsid with an empty ukey.
                    data.putString("url", "http://portal.example//Linqbbs/view.aspx?ukey=&id=" + linLiItem.bbsid);
                    goToWithData(DefaultWebViewActivity.class, data);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView type;
            TextView sum;
            TextView time;
            TextView huifu;
            ImageView photo;
        }
    }

    /**
     * Category entry: id is sent as "bordid" and title is shown in the picker; the "all" entry has
     * an empty id.
     */
    class Type {
        String id, title;
    }

}
