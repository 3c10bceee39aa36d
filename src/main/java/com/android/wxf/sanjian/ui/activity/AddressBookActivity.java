/*
 * Shows a paged, pull-to-refresh list of contact phone numbers for the area of the locally stored
 * room, and lets the user call any entry. getData posts one page request. phoneCallback appends
 * the page to list, toggles the empty-state footer and tells the refresh layout whether more pages
 * exist. AddressBookAdapter renders list. Dialing goes through the generated
 * AddressBookActivityPermissionsDispatcher, which calls back into the annotated permission
 * methods.
 */
package com.android.wxf.sanjian.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.AddressBean;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class AddressBookActivity extends ToolbarActivity {

    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.activity_listview)
    LinearLayout activityListview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Footer shown under the list only while no entries have loaded.
     */
    private TextView tvEmpty;
    private AddressBookAdapter addressBookAdapter;
    /**
     * All loaded pages, kept in order; the callback and the adapter share this list.
     */
    private List<AddressBean> list = new ArrayList<AddressBean>();
    /**
     * 1-based page number sent to the server; refresh, load-more and failed requests all change
     * it.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tzgg);
        ButterKnife.bind(this);
        activityListview.setBackgroundColor(getResources().getColor(R.color.bg_color_gray));
        tvEmpty =  Utils.hintView(getActivity(),"暂无本类数据...");
        addressBookAdapter = new AddressBookAdapter();
        listview.setAdapter(addressBookAdapter);
        getData();
        addListener();
    }

    private void getData() {
        // The footer is taken off before each request so an earlier empty state does not linger
        // while data loads; the callback adds it back if the list is still empty.
        listview.removeFooterView(tvEmpty);
        Map<String, String> map = new HashMap<>();
        map.put("title", "");
        map.put("page",String.valueOf(currentPage));
        // Page size 10; the callback compares each page with this same number to detect the last
        // page.
        map.put("limit", "10");
        map.put("areaId", Room.getRoomFromDb().areaId);
        startRequestTask("https://community.example/api/v1/phone-book/find", map, phoneCallback, true);
    }

    private void addListener() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more advances the page, and the callback appends the results to list
                // (or takes the page back if the request fails).
                currentPage++;
                getData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts from page 1 and empties the adapter's data first, so the new
                // page 1 replaces the old list instead of extending it.
                currentPage = 1;
                list.clear();
                addressBookAdapter.notifyDataSetChanged();
                getData();
            }

        });
    }

    private FutureCallback<String> phoneCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("一键拨号列表===》", result);
            }
            // Both the refresh and the load-more animations are stopped, since this callback
            // serves either gesture.
            loadingDialog.dismiss();
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            if (e != null) {
                e.printStackTrace();
                // Taking the page back keeps the next load-more on the same page. A failed request
                // for page 3 leaves currentPage at 2, so the retry asks for 3 again. Page 1 is
                // never decremented.
                if (currentPage > 1) currentPage--;
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 0 is parsed into entries. Any other code shows the server's msg,
                    // leaves list unchanged and takes back the page it asked for.
                    if (jsonObject.optInt("code") == 0) {
                        // The full reply is parsed again into AddressResult, whose list field
                        // holds this page's entries.
                        AddressBean.AddressResult addressResult = GsonUtils.fromJson(result, AddressBean.AddressResult.class);
                        list.addAll(addressResult.list);
                        // The check is on the whole list, so the empty footer appears only when
                        // nothing has loaded at all.
                        if (list.size() == 0) {
                            listview.addFooterView(tvEmpty);
                        } else {
                            listview.removeFooterView(tvEmpty);
                        }
                        if (addressBookAdapter == null) {
                            addressBookAdapter = new AddressBookAdapter();
                            listview.setAdapter(addressBookAdapter);
                        } else {
                            addressBookAdapter.notifyDataSetChanged();
                        }
                        // Example: page 2 returning 4 entries (fewer than 10) turns load-more off,
                        // while a full page of 10, or any page 1, turns it back on.
                        if (addressResult.list.size() < 10 && currentPage > 1) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.resetNoMoreData();
                        }
                    } else {
                        if (currentPage > 1) currentPage--;
                        ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                    }
                } catch (JSONException e1) {
                    // A body that is not JSON is only logged.
                    e1.printStackTrace();
                }
            }

        }
    };

    /**
     * Adapter over the activity's list field, so the callback's changes appear after
     * notifyDataSetChanged.
     */
    private class AddressBookAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and reused; the ViewHolder in the tag avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_address, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.area = (TextView) convertView.findViewById(R.id.tv_area);
                viewHolder.floor = (TextView) convertView.findViewById(R.id.tv_floor);
                viewHolder.content = (TextView) convertView.findViewById(R.id.tv_remark);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tel = (TextView) convertView.findViewById(R.id.tv_phone);
                viewHolder.call = (ImageView) convertView.findViewById(R.id.iv_call);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The click listener is set anew on every bind, so a recycled row dials the number of
            // the entry it now shows.
            final AddressBean item = list.get(position);
            viewHolder.area.setText(item.areaName);
            viewHolder.content.setText(item.remarkContent);
            viewHolder.name.setText(item.contactName);
            viewHolder.tel.setText(item.tel);
            viewHolder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddressBookActivityPermissionsDispatcher.callPhoneWithPermissionCheck(AddressBookActivity.this,item.tel);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView area;
            TextView floor;
            TextView name;
            TextView tel;
            TextView content;
            ImageView call;
        }
    }

    /**
     * Runs only once CALL_PHONE is granted, either directly from the dispatcher or through the
     * pending request after the user allows it.
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    void callPhone(String phone) {
        Utils.callUp(this, phone);
    }

    /**
     * Shown when the system reports that a rationale is due; proceed() then asks for the
     * permission.
     */
    @OnShowRationale(Manifest.permission.CALL_PHONE)
    void showWhy(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage("需要提供此权限才可拨打电话")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .show();
    }

    /**
     * Called when the user refuses but can still be asked again later.
     */
    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    void denied() {
        ToastUtil.show(this, "无此权限将导致无法拨打电话");
    }

    /**
     * Called when the refusal comes with no rationale due, which the dispatcher treats as "never
     * ask again".
     */
    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    void notAsk() {
        Utils.showAlert(this, "因您拒绝提供电话权限，所以将无法拨打电话");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        AddressBookActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

}
