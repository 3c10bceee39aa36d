/*
 * Shows the current room's payment bills in a pull-to-refresh list. onCreate binds the views and
 * sets an adapter that reads the activity's list field. It then loads the data, and every
 * pull-to-refresh reloads it through getData. getData empties the list and removes the empty-hint
 * footer, then posts the room id with hisCallback as the handler. hisCallback stops the loading
 * dialog and the refresh spinner, and swaps in the parsed list when the reply code is 0. It adds
 * the hint footer when no rows remain; errors, non-zero codes and unparsable replies end in a
 * toast.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.PayHistory;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHistoryActivity extends ToolbarActivity {
  @BindView(R.id.listview) ListView listview;
  @BindView(R.id.refreshLayout) SmartRefreshLayout refreshLayout;
  private TextView tvEmpty;
  private PayHistoryAdapter payHistoryAdapter;
  /**
   * Fees always show at least one integer digit and exactly two decimals, so 5 becomes "5.00" and
   * 1234.5 becomes "1234.50".
   */
  private DecimalFormat df = new DecimalFormat("#0.00");
  private List<PayHistory> list = new ArrayList<>();
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tzgg);
    ButterKnife.bind(this);
    // There is no paging, because each refresh reloads the whole list through getData.
    refreshLayout.setEnableLoadMore(false);
    // The hint view is built once and only ever added or removed as a list footer.
    tvEmpty=Utils.hintView(getActivity(),"暂无本类数据...");
    payHistoryAdapter=new PayHistoryAdapter();
    listview.setAdapter(payHistoryAdapter);
    getData();
    addListener();
  }

  private void getData() {
    // Clearing first leaves the list empty while the request runs. Removing the footer here keeps
    // a second empty reply from adding it a second time.
    list.clear();
    payHistoryAdapter.notifyDataSetChanged();
    listview.removeFooterView(tvEmpty);
    Map<String, String> map = new HashMap<>();
    // The request is keyed by the stored room's houseId, sent under the name roomId.
    map.put("roomId",Room.getRoomFromDb().houseId);
    startRequestTask("http://api.example/api/v1/fa/find_history", map, hisCallback, true);
  }

  private void addListener() {
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getData();
      }
    });
  }
  private class PayHistoryAdapter extends BaseAdapter {
    @Override public int getCount() {
      return list.size();
    }

    @Override public Object getItem(int position) {
      return list.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    /**
     * Holder pattern: a new row is inflated and its TextViews are cached in the tag, while a
     * recycled row reuses that tag.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder = null;
      if (convertView == null) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_pay_history, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.room = (TextView) convertView.findViewById(R.id.tv_room);
        viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
        viewHolder.range = (TextView) convertView.findViewById(R.id.tv_range);
        viewHolder.fee = (TextView) convertView.findViewById(R.id.tv_fee);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      PayHistory item = list.get(position);
      viewHolder.room.setText(item.positionName);
      viewHolder.name.setText(item.categoryName);
      viewHolder.range.setText("缴费月份：" + item.month);
      viewHolder.fee.setText(df.format(item.billFee));
      return convertView;
    }

    class ViewHolder {
      TextView room;
      TextView name;
      TextView range;
      TextView fee;
    }
  }
  /**
   * Handles both the first load and every refresh. e and result are checked in turn: an exception,
   * then a body, then neither.
   */
  private FutureCallback<String> hisCallback = new FutureCallback<String>() {
    @Override public void onCompleted(Exception e, String result) {
      if (result != null) {
        Log.e("历史账单===》", result);
      }
      // These run before any branch, so the dialog and the spinner stop on success, on error and
      // on an empty reply alike.
      loadingDialog.dismiss();
      refreshLayout.finishRefresh();
      if (e != null) {
        e.printStackTrace();
        ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
      } else if (result != null) {
        try {
          JSONObject jsonObject = new JSONObject(result);
          int code = jsonObject.optInt("code");
          // Only code 0 carries rows. Any other code shows the server's msg and keeps the list
          // that getData cleared.
          if (code == 0) {
            PayHistory.PayHistoryResult  payHistoryResult = GsonUtils.fromJson(result, PayHistory.PayHistoryResult.class);
              // The adapter reads the outer list field on every call, so replacing the reference
              // here is enough for the new rows to show; a reply without a list keeps it empty.
              if (payHistoryResult.list != null) list = payHistoryResult.list;
          } else {
            ToastUtil.show(getActivity(), jsonObject.optString(("msg")));
          }
          // This check runs after either code branch, so a non-zero code also leaves the empty
          // hint showing.
          if (list.size()==0){
          listview.addFooterView(tvEmpty);
          }else{
            listview.removeFooterView(tvEmpty);
          }
          payHistoryAdapter.notifyDataSetChanged();
        } catch (JSONException e1) {
          e1.printStackTrace();
          ToastUtil.show(getActivity(), R.string.temporarily_no_data);
        }
      } else {
        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
      }
    }
  };
}
