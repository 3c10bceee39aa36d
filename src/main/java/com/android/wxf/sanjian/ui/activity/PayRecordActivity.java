/*
 * Shows the user's payment records grouped by year in an expandable list. initView installs
 * collapse and expand listeners, then initData posts the stored user's uid and parses the reply
 * into PayRecordResult. A missing or empty list lays a large centred text over the whole content.
 * Otherwise the first reply creates the adapter, a later one only notifies it, and group 0 is
 * expanded. The listeners copy each group's open state into PayRecord.isExpand, which getGroupView
 * reads to pick the arrow icon.
 */
package com.android.wxf.sanjian.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.HandyResponseHandler;
import com.android.wxf.sanjian.data.model.PayRecord;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.util.GsonUtils;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PayRecordActivity extends ToolbarActivity {
  /**
   * The expand and collapse listeners index this field by group position; the adapter keeps the
   * reference it was given when it was built.
   */
  private List<PayRecord> payRecords;
  private ExpandableListView expandableListView;
  private ExAdapter exAdapter;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payrecord);
    initView();
    initData();
  }

  private void initData() {
    // The uid is sent under the parameter name "ukey".
    RequestParams params = new RequestParams("ukey",
        User.getUserFromDb().uid);
    AsyncHttpHelper.post("api/get_payHistory.ashx",params, new HandyResponseHandler() {
      @Override public void onResponseString(String responseString) {
        // A null body is treated as a network failure, and nothing else runs.
        if (responseString==null){
          Toast.makeText(PayRecordActivity.this,"网络错误...",Toast.LENGTH_SHORT).show();
          return;
        }
        PayRecord.PayRecordResult payrecordresult =
            GsonUtils.fromJson(responseString, PayRecord.PayRecordResult.class);
        payRecords = payrecordresult.list;
        // addContentView stacks the text on top of the existing layout with MATCH_PARENT in both
        // directions, and the adapter is never set in this case.
        if (payRecords==null||payRecords.isEmpty()){
          Toast.makeText(PayRecordActivity.this,"暂无数据...",Toast.LENGTH_SHORT).show();
          TextView textView = new TextView(PayRecordActivity.this);
          textView.setText("暂无缴费历史");
          textView.setTextSize(30);
          textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
          addContentView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));
          return;
        }
        // The adapter is created once, with the list from the first reply; later replies only call
        // notifyDataSetChanged.
        if (exAdapter==null){
          exAdapter=new ExAdapter(payRecords,PayRecordActivity.this);
          expandableListView.setAdapter(exAdapter);
        }else{
          exAdapter.notifyDataSetChanged();
        }
        // expandGroup fires the expand listener, which sets isExpand on group 0 and redraws its
        // arrow. Any exception here is only printed.
        try{
        expandableListView.expandGroup(0);
        }catch (Exception e){
          e.printStackTrace();
        }
      }
    });
  }

  private void initView() {
    expandableListView = (ExpandableListView) findViewById(R.id.expand_listview);

    //设置组列表是否关闭
    expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
      // notifyDataSetChanged is what redraws the group row so the arrow matches the new isExpand
      // value; the expand listener below does the same for true.
      @Override public void onGroupCollapse(int groupPosition) {
        payRecords.get(groupPosition).isExpand = false;
        exAdapter.notifyDataSetChanged();
      }
    });
    //设置组是否显示
    expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
      @Override public void onGroupExpand(int groupPosition) {
        payRecords.get(groupPosition).isExpand = true;
        exAdapter.notifyDataSetChanged();
      }
    });
  }

  /**
   * Each group is one PayRecord, titled by its year. Its children are the DatalistBean entries in
   * its datalist, so group and child positions index straight into those lists.
   */
  class ExAdapter extends BaseExpandableListAdapter {
    Context context;
    List<PayRecord> payRecords;

    public ExAdapter(List<PayRecord> pList, Context context) {
      this.context = context;
      this.payRecords = pList;
    }

    @Override public int getGroupCount() {
      return payRecords.size();
    }

    @Override public int getChildrenCount(int groupPosition) {
      // The count comes straight from datalist.size() for that group.
      return payRecords.get(groupPosition).datalist.size();
    }

    @Override public Object getGroup(int groupPosition) {
      return payRecords.get(groupPosition);
    }

    @Override public Object getChild(int groupPosition, int childPosition) {
      return payRecords.get(groupPosition).datalist.get(childPosition);
    }

    @Override public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    @Override public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    /**
     * Ids are plain positions, so they are reported as unstable.
     */
    @Override public boolean hasStableIds() {
      return false;
    }

    @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
        ViewGroup parent) {
      GViewHolder gViewHolder;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_pr_exlist_g,null);
        gViewHolder = new GViewHolder();
        gViewHolder.yearTextView =
            (TextView) convertView.findViewById(R.id.year);
        gViewHolder.imageView = (ImageView) convertView.findViewById(R.id.icon);
        convertView.setTag(gViewHolder);
      } else {
        gViewHolder = (GViewHolder) convertView.getTag();
      }

      // The year text carries a suffix, and the arrow follows the stored isExpand flag, not the
      // isExpanded argument.
      gViewHolder.yearTextView.setText(payRecords.get(groupPosition).year + "年");
      if (payRecords.get(groupPosition).isExpand) {
        gViewHolder.imageView.setImageResource(R.drawable.down_arrow);
      } else {
        gViewHolder.imageView.setImageResource(R.drawable.right_arrow);
      }
      return convertView;
    }

    @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent) {
      CViewHolder cViewHolder;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_pr_exlist_c,null);
        cViewHolder = new CViewHolder();
        cViewHolder.dateTextView = (TextView) convertView.findViewById(R.id.date);
        cViewHolder.yearTextView = (TextView) convertView.findViewById(R.id.year);
        cViewHolder.tilteTextView = (TextView) convertView.findViewById(R.id.title);
        cViewHolder.payIdTextView =
            (TextView) convertView.findViewById(R.id.payid);
        cViewHolder.summaryTextView = (TextView) convertView.findViewById(R.id.summary);
        convertView.setTag(cViewHolder);
      } else {
        cViewHolder = (CViewHolder) convertView.getTag();
      }
      //获取当前对象的内容
      PayRecord.DatalistBean listBean = payRecords.get(groupPosition).datalist.get(childPosition);
      // Both branches set all three colours. A recycled row would otherwise keep the previous
      // entry's colour, while payid and summary keep their layout colours.
      if (listBean.iselectir) {
        cViewHolder.dateTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        cViewHolder.yearTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        cViewHolder.tilteTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
      } else {
        cViewHolder.dateTextView.setTextColor(getResources().getColor(R.color.gray));
        cViewHolder.yearTextView.setTextColor(getResources().getColor(R.color.gray));
        cViewHolder.tilteTextView.setTextColor(getResources().getColor(R.color.gray));
      }
      //转换日期的格式
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
      try {
        Date date = sdf.parse(listBean.time);
        Log.d("a", date.toString());
        SimpleDateFormat gsdf = new SimpleDateFormat("dd.MM");
        cViewHolder.dateTextView.setText(gsdf.format(date));
      } catch (ParseException e) {
        e.printStackTrace();
      }

      // The empty-string concatenation turns the year into text with no suffix, unlike the group
      // header.
      cViewHolder.yearTextView.setText("" + payRecords.get(groupPosition).year);
      // Each "&nbsp;" entity in the title is shown as two plain spaces.
      cViewHolder.tilteTextView.setText(listBean.title.replace("&nbsp;","  "));
      // The pay name is shown inside square brackets after a fixed label.
      cViewHolder.payIdTextView
          .setText("支付账号：[" + listBean.payname + "]");
      cViewHolder.summaryTextView.setText(listBean.summary);
      return convertView;
    }

    /**
     * Child rows cannot be selected, so taps on them do not select anything.
     */
    @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
      return false;
    }

    class GViewHolder {
      TextView yearTextView;
      ImageView imageView;
    }

    class CViewHolder {
      TextView dateTextView;
      TextView yearTextView;
      TextView tilteTextView;
      TextView payIdTextView;
      TextView summaryTextView;
    }

  }
}
