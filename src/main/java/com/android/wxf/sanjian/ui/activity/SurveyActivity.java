/*
 * Shows a paged list of surveys for the area of the stored room, and reloads from page one every
 * time the screen resumes. Pull-to-refresh and load-more both set currentPage and call getData.
 * qsCallback then appends the response to list, and SurveyAdapter renders list directly, so list
 * is the one piece of state shared by the network code and the view. Tapping a row passes that
 * survey and its id to SurveyDetailActivity.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.data.model.SurveyBean;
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

/**
 * 问卷调查列表
 */

public class SurveyActivity extends ToolbarActivity {

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
  @BindView(R.id.activity_listview)
  LinearLayout activityListview;
  @BindView(R.id.listview)
  ListView listview;

  private SurveyAdapter surveyAdapter;
  /**
   * Empty-state hint, attached as a non-selectable footer only while list is empty.
   */
  private TextView tvEmpty;
  /**
   * Backing store for SurveyAdapter. It grows by appending each page and is emptied only on resume
   * or refresh, always followed by notifyDataSetChanged so the ListView never reads stale
   * positions.
   */
  private List<SurveyBean> list = new ArrayList<>();
  /**
   * One-based page index sent as the page parameter; each page holds 10 items, as fixed by the
   * limit parameter.
   */
  private int currentPage = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tzgg);
    ButterKnife.bind(this);
    tvEmpty = Utils.hintView(getActivity(), "暂无本类数据...");
    activityListview.setBackgroundColor(getResources().getColor(R.color.bg_color_gray));
    surveyAdapter  = new SurveyAdapter();
    listview.setAdapter(surveyAdapter);
    addListener();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Resuming always starts over, so returning from the detail screen shows freshly fetched pages
    // rather than the old ones.
    currentPage = 1;
    list.clear();
    surveyAdapter.notifyDataSetChanged();
    getData();
  }

  private void getData() {
    // Removed before each request so the hint never sits under rows that arrive; the callback adds
    // it again if list is still empty.
    listview.removeFooterView(tvEmpty);
    Map<String, String> map = new HashMap<>();
    // getRoomFromDb must return a room here, since its areaId is read without a check; that areaId
    // scopes the survey list.
    map.put("areaId", Room.getRoomFromDb().areaId);
    map.put("page", String.valueOf(currentPage));
    map.put("limit", "10");
    startRequestTask("http://abc.api-host.example/api/v1/qs/page", map, qsCallback, true);
  }

  private FutureCallback<String> qsCallback = new FutureCallback<String>() {
    @Override
    public void onCompleted(Exception e, String s) {
      if (s != null) {
        Log.e("问卷调查列表===》", s);
      }
      loadingDialog.dismiss();
      // Both finish calls run for every outcome, errors included, so neither the refresh spinner
      // nor the load-more spinner is left running.
      refreshLayout.finishRefresh();
      refreshLayout.finishLoadMore();
      if (e != null) {
        e.printStackTrace();
        ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
        return;
      }
      if (s == null) {
        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
        return;
      }
      try {
        JSONObject jsonObject = new JSONObject(s);
        int code = jsonObject.optInt("code");
        if (code == 0) {
          SurveyBean.SurveyResult surveyResult = GsonUtils.fromJson(s, SurveyBean.SurveyResult.class);
          list.addAll(surveyResult.list);
          // Fewer than 10 rows on a later page means the end: page 3 returning 4 rows disables
          // load-more, while page 1 returning 4 rows still resets the no-more flag.
          if (surveyResult.list.size() < 10 && currentPage > 1) {
            refreshLayout.finishLoadMoreWithNoMoreData();
          } else {
            refreshLayout.resetNoMoreData();
          }
        } else {
          // A non-zero code keeps the existing rows and shows the server message; the empty check
          // below still runs.
          ToastUtil.show(getActivity(), jsonObject.optString("msg"));
        }
        if (list.size() == 0) {
          listview.addFooterView(tvEmpty, null, false);
        } else {
          listview.removeFooterView(tvEmpty);
        }

        surveyAdapter.notifyDataSetChanged();

      } catch (JSONException e1) {
        e1.printStackTrace();
        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
      }
    }
  };

  private void addListener() {
    refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
      @Override
      public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Advances before requesting; the callback appends, so earlier pages stay in list.
        currentPage++;
        getData();
      }

      @Override
      public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        currentPage = 1;
        list.clear();
        surveyAdapter.notifyDataSetChanged();
        getData();
      }
    });
    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "问卷调查");
        // position maps straight to list because the only footer is the empty hint, which is
        // non-selectable and present only when list is empty.
        bundle.putString("id", list.get(position).id);
        bundle.putSerializable("SurveyBean", list.get(position));
        goToWithData(SurveyDetailActivity.class, bundle);
      }
    });
  }

  /**
   * Reads list on every call and keeps no copy of it; ViewHolder tags on recycled rows avoid
   * repeated findViewById lookups.
   */
  private class SurveyAdapter extends BaseAdapter{

    @Override
    public int getCount() {
      return list.size();
    }
    @Override
    public Object getItem(int i) {
      return list.get(i);
    }
    @Override
    public long getItemId(int i) {
      return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      ViewHolder viewHolder;
      if (view == null) {
        view = getLayoutInflater().inflate(R.layout.item_list_qs, null);
        viewHolder = new SurveyAdapter.ViewHolder();
        viewHolder.title = (TextView) view.findViewById(R.id.tv_title);
        viewHolder.content = (TextView) view.findViewById(R.id.tv_content);
        viewHolder.date = (TextView) view.findViewById(R.id.tv_date);
        view.setTag(viewHolder);
      } else {
        viewHolder = (SurveyAdapter.ViewHolder) view.getTag();
      }
      SurveyBean survey = list.get(i);
      viewHolder.date.setText("结束时间：" + survey.endTime);
      viewHolder.title.setText(survey.title);
      viewHolder.content.setText(survey.remark);
      return view;
    }
    class ViewHolder {
      TextView title;
      TextView content;
      TextView date;
    }
  }
}
