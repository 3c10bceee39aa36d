/*
 * Lets the user change their building number ("ldbh") or unit number ("dybh"). onCreate fetches
 * the building list; the "title" extra decides whether it is shown as buildings or as units
 * 1..unitcount of the building given in the "ldbh" extra. Tapping a row asks for confirmation,
 * then updateUserData posts the change. On success it deletes the stored user and after one second
 * opens LoginActivity.
 */
package com.android.wxf.sanjian.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.data.PreferenceManager;
import com.android.wxf.sanjian.data.model.BaseModel;
import com.android.wxf.sanjian.data.model.Ldbh;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.ui.adapter.BaseListAdapter;
import com.android.wxf.sanjian.util.GsonUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class EditListActivity extends ToolbarActivity {
    private static final String TAG = "EditListActivity";
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_list);
        mListView = (ListView) findViewById(R.id.list);
        fillDataFromNet(); //填充列表数据
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
                // The confirm action sits in the dialog's negative-button slot and cancel in the
                // positive slot. Cancel does nothing.
                new AlertDialog.Builder(mContext).setTitle(R.string.hint).setMessage("修改成功后，将会重新进行登录并审核，确定是否修改？").setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter type shows which list is on screen. The building adapter
                        // yields Ldbh items, sent as "ldbh"; the other yields unit-number strings,
                        // sent as "dybh".
                        if (mListView.getAdapter() instanceof EditListAdapter) {  //设置楼栋名称或单元栋
                            Ldbh ldbh = (Ldbh) mListView.getAdapter().getItem(position);  //返回位置上的数据
                            updateUserData("ldbh", String.valueOf(ldbh.ldbh));
                        } else {  //设置单元号
                            String unicout = (String) mListView.getAdapter().getItem(position);
                            updateUserData("dybh", unicout);
                        }
                    }
                }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {  //不做操作
                    }
                }).create().show();
            }
        });
    }


    private void fillDataFromNet() {
        // The query takes the stored user's uid and the project id from preferences; no body
        // params are sent.
        AsyncHttpHelper.get("api/get_ldbh.ashx?ukey=" + User.getUserFromDb().uid + "&xmid=" + PreferenceManager.getXMID(this), null, new ProgressResponseHandler(mContext, "正在获取") {

            @Override
            public void onResponseString(String responseString) {
                // An unparseable reply returns silently. An invalid result shows the server
                // message and builds no list.
                Ldbh.LdbhResult ldbhResult = GsonUtils.fromJson(responseString, Ldbh.LdbhResult.class);
                if (ldbhResult == null)
                    return;
                if (!ldbhResult.isValid()) {
                    Toast.makeText(mContext, ldbhResult.message, Toast.LENGTH_LONG).show();
                    return;
                }
                // The title the screen was started with decides which list is built.
                if ("单元号".equals(getIntent().getStringExtra("title"))) {
                    String ldbh = getIntent().getStringExtra("ldbh");
                    Log.d(TAG, "ldbh=" + ldbh);
                    // count stays 0 when no building matches, giving an empty list. If several
                    // match, the last one wins. E.g. unitcount 3 gives "1", "2", "3".
                    int count = 0;//设置单元号数据
                    for (int i = 0; i < ldbhResult.list.size(); i++) {//设置单元号数据
                        if (ldbh.equals(String.valueOf(ldbhResult.list.get(i).ldbh))) {//设置单元号数据
                            count = ldbhResult.list.get(i).unitcount;//设置单元号数据
                        }
                    }
                    List<String> unitcountList = new ArrayList<String>();//设置单元号数据
                    for (int i = 0; i < count; i++) {//设置单元号数据
                        String unit = String.valueOf(i + 1);//设置单元号数据
                        unitcountList.add(unit);
                    }
                    EditList2Adapter adapter = new EditList2Adapter(mContext, unitcountList);//设置单元号数据
                    mListView.setAdapter(adapter);//设置单元号数据
                } else {
                    EditListAdapter adapter = new EditListAdapter(mContext, ldbhResult.list);
                    mListView.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * Sends the user key plus one changed field.
     */
    private void updateUserData(String key, String data) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put(key, data);
        AsyncHttpHelper.post("Account/UserUpdate.ashx", params, new ProgressResponseHandler(mContext) {

            @Override
            public void onResponseString(String responseString) {
                BaseModel baseModel = GsonUtils.fromJson(responseString, BaseModel.class);
                if (baseModel == null)
                    return;
                if (baseModel.isValid()) {
                    Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                    //清空数据重新进行登录
                    User.deleteUser();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            //跳转到登录页
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            // With CLEAR_TOP, an existing LoginActivity in the back stack is
                            // brought forward and the activities above it are removed; this screen
                            // also finishes.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }, 1000);
                } else {
                    Toast.makeText(mContext, "" + baseModel.message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shows Ldbh items by their ldmc name, reusing row views through Holder.
     */
    private class EditListAdapter extends BaseListAdapter {

        @SuppressWarnings("unchecked")
        public EditListAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_edit_text, parent, false);
                holder = new Holder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Ldbh item = (Ldbh) getItem(position);
            holder.text.setText(item.ldmc);
            return convertView;
        }
    }

    /**
     * Shows unit-number strings with the unit suffix added to each.
     */
    private class EditList2Adapter extends BaseListAdapter {

        @SuppressWarnings("unchecked")
        public EditList2Adapter(Context context, List list) {
            super(context, list);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_edit_text, parent, false);
                holder = new Holder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String item = (String) getItem(position);
            holder.text.setText(item + "单元");
            return convertView;
        }
    }

    /**
     * Caches the row TextView so recycled rows skip findViewById.
     */
    private class Holder {
        public TextView text;
    }
}
