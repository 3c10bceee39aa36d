/*
 * Shows the family members and tenants linked to the current room in a pull-to-refresh list, and
 * lets the user add, edit or delete them. getData clears the list and requests it for the stored
 * room; infoCallback swaps in the server's list and shows an empty-hint footer when it has no
 * rows. Add and edit both open AddFamilyMemberActivity with request code 1024, and a RESULT_OK
 * return triggers getData again. A delete is confirmed in a dialog, remembered in deletePos, and
 * deleteCallback removes that row locally once the server reports success.
 */
package com.android.wxf.sanjian.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.android.wxf.sanjian.data.model.FamilyBean;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 家庭
 */

public class FamilyManageActivity extends ToolbarActivity {
    private FamilyAdapter familyAdapter;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.activity_listview)
    LinearLayout activityListview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Shared by the adapter and both callbacks; infoCallback replaces the reference, which still
     * works because the adapter reads this field on every call.
     */
    private List<FamilyBean> list = new ArrayList<>();//数据源
    @BindView(R.id.righttext)
    TextView righttext;
    /**
     * Empty-state hint used as a list footer; it is added only when a load ends with zero rows.
     */
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tzgg);
        ButterKnife.bind(this);
        // Load-more is off because the whole list arrives in one request; only pull-to-refresh is
        // used.
        refreshLayout.setEnableLoadMore(false);
        tvEmpty = Utils.hintView(getActivity(), "暂无本类数据...");
        // The adapter must be set before getData runs, because getData calls notifyDataSetChanged
        // on it straight away.
        familyAdapter = new FamilyAdapter();
        listview.setAdapter(familyAdapter);
        initView();
        getData();
        addListener();

    }

    private void initView() {
        //背景色
        activityListview.setBackgroundColor(getResources().getColor(R.color.bg_color_gray));
        Drawable drawable = getResources().getDrawable(R.drawable.ic_add);
        // setCompoundDrawables draws the drawable at its own bounds, so without bounds the icon
        // would have zero size and not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //添加图片大小
        righttext.setCompoundDrawables(drawable, null, null, null);
        righttext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "添加家庭成员");
                // Request code 1024 is shared with the edit button, so onActivityResult reloads
                // after either screen returns RESULT_OK.
                goToWithDataForResult(AddFamilyMemberActivity.class, bundle, 1024);
            }
        });
    }

    /**
     * Row position of the last confirmed delete, written in the dialog's confirm handler and read
     * by deleteCallback; only one pending delete is tracked at a time.
     */
    private int deletePos;

    /**
     * listview adapter
     */
    private class FamilyAdapter extends BaseAdapter {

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
            // Ids are just positions, so they change whenever a row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are inflated once and then recycled, with their child views cached in a
            // ViewHolder kept as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_family, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_image);
                viewHolder.edit = (ImageView) convertView.findViewById(R.id.iv_edit);
                viewHolder.delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.role = (TextView) convertView.findViewById(R.id.tv_role);
                viewHolder.tel = (TextView) convertView.findViewById(R.id.tv_tel);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final FamilyBean item = list.get(position);

            final ImageView image = viewHolder.image;
            //头像
            Utils.setImage(getActivity(), "http://api.community.example/" + item.avatar, image);
            viewHolder.name.setText(item.realname);
            String tels = "tel：" + item.tel;
            viewHolder.tel.setText(tels);

            // ownerType "0" shows owner, "1" tenant and "2" family member, each with its own
            // background; any other value leaves the text and background the recycled row last
            // showed.
            String role = item.ownerType;
            if (role.equals("1")) {
                viewHolder.role.setText("租户");
                viewHolder.role.setBackgroundResource(R.drawable.bg_tv_self);
            } else if (role.equals("2")) {
                viewHolder.role.setText("家属");
                viewHolder.role.setBackgroundResource(R.drawable.bg_tv_husband);
            } else if (role.equals("0")) {
                viewHolder.role.setText("业主");
                viewHolder.role.setBackgroundResource(R.drawable.bg_tv_daughter);
            }

            // Listeners are set again on every bind so they capture the item and position now
            // shown, not those of the row the view was recycled from.
            viewHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "修改信息");
                    // The current member is passed as a Serializable so the editor can prefill its
                    // fields.
                    bundle.putSerializable("family", item);
                    goToWithDataForResult(AddFamilyMemberActivity.class, bundle, 1024);
                }
            });

            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.hint)
                            .setMessage("确定删除该条信息？")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()

                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The position is stored only when the user confirms, so a
                                    // cancelled dialog leaves deletePos unchanged.
                                    deletePos = position;
                                    Map<String, String> map = new HashMap<>();
                                    map.put("id", item.id);
                                    startRequestTask("http://api.community.example/api/v1/owner/delete", map, deleteCallback, true);
                                }
                            }

                            ).setNegativeButton(R.string.cancel, null).show();
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView image;
            ImageView edit;
            ImageView delete;
            TextView name;
            TextView role;
            TextView tel;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Clearing and notifying first makes old rows disappear while the request runs.
        list.clear();
        familyAdapter.notifyDataSetChanged();
        // The footer is removed so it is never added twice; infoCallback adds it back if the new
        // list is empty.
        listview.removeFooterView(tvEmpty);
        Map<String, String> map = new HashMap<>();
        // The query key is the houseId of the room read from the local database.
        map.put("roomId", Room.getRoomFromDb().houseId);
        startRequestTask("http://api.community.example/api/v1/owner/find_tenant", map, infoCallback, true);

    }

    private void addListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getData();
            }
        });
    }

    /**
     * Handles the list response. It always dismisses the loading dialog and ends the refresh
     * animation before any error check, so neither is left running.
     */
    private FutureCallback<String> infoCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("家属及租户信息===》", result);
            }
            loadingDialog.dismiss();
            refreshLayout.finishRefresh();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                return;
            }
            if (result == null) {
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                // Code 0 means success. On any other code the list stays as getData cleared it,
                // which is empty, so the footer is shown below.
                if (code == 0) {
                    FamilyBean.FamilyResult familyResult = GsonUtils.fromJson(result, FamilyBean.FamilyResult.class);
                    list = familyResult.list;
                } else {
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
                if (list.size() == 0)
                    listview.addFooterView(tvEmpty);
                else
                    listview.removeFooterView(tvEmpty);
                familyAdapter.notifyDataSetChanged();
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
            }
        }
    };

    /**
     * Handles the delete response. It does not finish the refresh layout, because a delete never
     * starts a pull-to-refresh.
     */
    private FutureCallback<String> deleteCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("删除结果===》", result);
            }
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                return;
            }
            if (result == null) {
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    // The row is removed locally instead of reloading. For example, deleting row 2
                    // of 5 leaves 4 rows, and the later rows shift up one position.
                    list.remove(deletePos);
                    familyAdapter.notifyDataSetChanged();
                }
                // The server's msg is shown whether or not the delete succeeded.
                ToastUtil.show(getActivity(), jsonObject.optString("msg"));
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for this screen's request code and only when the child screen reports
        // RESULT_OK.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            getData();
        }
    }
}
