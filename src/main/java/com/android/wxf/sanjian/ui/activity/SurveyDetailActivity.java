/*
 * Loads one survey's subjects by the id passed in the intent and shows each subject as an
 * always-expanded group, with its options as children. The user ticks options and submits them as
 * a vote. The selection state lives in the isChecked field of the option beans inside subList:
 * onChildClick writes it, SurveyOptionAdapter draws from it, and onViewClicked scans it to build
 * the comma-separated option ids. The flag of the SurveyBean handed over from the list screen
 * decides whether rows show vote counts instead of check marks. A successful vote closes the
 * screen.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.SurveyBean;
import com.android.wxf.sanjian.data.model.SurveyDetail;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷调查详情
 */

public class SurveyDetailActivity extends ToolbarActivity {

  @BindView(R.id.exListView)
  ExpandableListView exListView;
  @BindView(R.id.btn_submit)
    Button btnSubmit;
  @BindView(R.id.tv_empty)
  TextView tvEmpty;
  private SurveyOptionAdapter surveyOptionAdapter;
  private String id;
  /**
   * Starts empty and is replaced as a whole by a successful detail response. The adapter reads
   * this field on every call, so the new list shows after notifyDataSetChanged.
   */
  private List<SurveyDetail.SubjectsBean> subList = new ArrayList<>();
  /**
   * Required: onCreate and getChildView read it and its flag without a null check.
   */
  private SurveyBean surveyBean;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_survey_detail);
    ButterKnife.bind(this);
    id = getIntent().getStringExtra("id");
    surveyBean = (SurveyBean) getIntent().getSerializableExtra("SurveyBean");
    // A flag of "1" marks the survey as already voted: the button text changes and getChildView
    // shows ballot counts in place of check marks.
    if (surveyBean.flag.equals("1")) {
        btnSubmit.setText("已投票");
        btnSubmit.setBackground(getResources().getDrawable(R.drawable.btn_gray));
        btnSubmit.setClickable(false);
    } else {
        btnSubmit.setText("提交问卷");
        btnSubmit.setBackground(getResources().getDrawable(R.drawable.btn_gray));
        btnSubmit.setClickable(true);
    }
    getData();
    setListener();
  }

  private void getData() {
    Map<String, String> map = new HashMap<>();
    map.put("id", id);
    startRequestTask("http://abc.api-host.example/api/v1/qs/get", map, detailCallback, true);
  }

  private FutureCallback<String> detailCallback = new FutureCallback<String>() {
    @Override
    public void onCompleted(Exception e, String s) {
      if (s != null) {
        Log.e("问卷调查详情===》", s);
      }
      loadingDialog.dismiss();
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
          SurveyDetail.SurveyDetailResult surveyDetailResult = GsonUtils.fromJson(s, SurveyDetail.SurveyDetailResult.class);
          // On a non-zero code subList keeps its previous contents; on the first load that is the
          // empty list, so the empty hint shows.
          subList = surveyDetailResult.data.subjects;
        } else {
          ToastUtil.show(getActivity(), jsonObject.optString("msg"));
        }
        // With no subjects the submit button is hidden as well, so onViewClicked cannot be reached
        // for an empty survey.
        if (subList.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.VISIBLE);
        }
          // The adapter is created on the first response only; later responses just notify it.
          if (surveyOptionAdapter == null) {
            surveyOptionAdapter = new SurveyOptionAdapter();
            exListView.setAdapter(surveyOptionAdapter);
          } else {
            surveyOptionAdapter.notifyDataSetChanged();
          }
          // 全部展开
          for (int i = 0; i < surveyOptionAdapter.getGroupCount(); i++) {
            // Groups are collapsed after setAdapter, so each one is expanded explicitly;
            // onGroupClick returning false still lets the user collapse them.
            exListView.expandGroup(i);
          }
      } catch (JSONException e1) {
        e1.printStackTrace();
        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
      }
    }
  };

  @OnClick(R.id.btn_submit)
  public void onViewClicked() {
    // Rebuilt from scratch on every tap so repeated presses don't accumulate ids.
    optionIdList.clear();
      for (int i = 0; i < subList.size(); i++) {
          for (int j = 0; j < subList.get(i).hkQsOptions.size(); j++) {
              SurveyDetail.SubjectsBean.HkQsOptionsBean optionsBean = subList.get(i).hkQsOptions.get(j);
              if (optionsBean.isChecked) {
                  optionIdList.add(optionsBean.id);
              }
          }
      }
      // Only counts are compared: with 3 subjects, 2 checked options show the alert, while 3 or
      // more go ahead.
      if (optionIdList.isEmpty() || optionIdList.size() < subList.size()) {
          Utils.showAlert(this,"请完成选项");
      } else {
        Log.e("选定的选项id===》", optionIdList.size() + " " + optionIdList.toString());
        // Joins the ids with commas, so "a", "b", "c" become "a,b,c"; a single id is sent as it
        // is.
        String options = optionIdList.get(0);
          if (optionIdList.size() > 1) {
              for (int i = 1; i < optionIdList.size(); i++) {
                  options = options + "," + optionIdList.get(i);
              }
          }
          Map<String, String> map = new HashMap<>();
          map.put("qsId", id);
          map.put("options", options);
          startRequestTask("http://abc.api-host.example/api/v1/qs/vote", map, voteCallback, true);
      }
  }
    private FutureCallback<String> voteCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String s) {
            if (s != null) {
                Log.e("问卷提交结果===》", s);
            }
            loadingDialog.dismiss();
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
                    // Success closes the screen, and SurveyActivity's onResume then reloads the
                    // list; the server message is toasted on success and failure alike.
                    finish();
                }
                ToastUtil.show(getActivity(), jsonObject.optString("msg"));
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
            }
        }
    };
    /**
     * Ids of the checked options; filled only by onViewClicked, which clears it first.
     */
    private List<String> optionIdList = new ArrayList<>();

    private void setListener() {
    exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        return false;   // true: 点击后列表不会展开
      }
    });
    exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // subjectType "r" acts as single choice: the tapped option is checked and every other
        // option of that subject is cleared. "c" toggles only the tapped option. Any other type
        // changes nothing.
        String type = subList.get(groupPosition).subjectType;
        List<SurveyDetail.SubjectsBean.HkQsOptionsBean> hkQsOptionsBeanList = subList.get(groupPosition).hkQsOptions;
        SurveyDetail.SubjectsBean.HkQsOptionsBean optionsBean = hkQsOptionsBeanList.get(childPosition);
        if (type.equals("r")) {
          for (int i = 0; i < hkQsOptionsBeanList.size(); i++) {
            if (i == childPosition) {
              optionsBean.isChecked = true;
            } else {
              hkQsOptionsBeanList.get(i).isChecked = false;
            }
          }
        } else if (type.equals("c")) {
          if (!optionsBean.isChecked) {
            optionsBean.isChecked = true;
          } else {
            optionsBean.isChecked = false;
          }
        }
        // Redraws so the check icons follow the new isChecked values.
        surveyOptionAdapter.notifyDataSetChanged();
        return false;
      }
    });
  }
  /**
   * Groups are subjects and children are that subject's hkQsOptions. Every method indexes subList
   * directly, so the counts it reports always match the current field.
   */
  private class SurveyOptionAdapter extends BaseExpandableListAdapter {
    @Override
    public Object getChild(int groupPosition, int childPosition) {
      return subList.get(groupPosition).hkQsOptions.get(childPosition);
    }
    @Override
    public int getChildrenCount(int groupPosition) {
      return subList.get(groupPosition).hkQsOptions.size();
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getActivity(), R.layout.item_survey_child, null);
            holder.childText = (TextView) convertView.findViewById(R.id.tv_option);
            holder.childCheck = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.childCheckLabel = (ImageView) convertView.findViewById(R.id.iv_check_label);
            holder.ballotNumTv = (TextView) convertView.findViewById(R.id.tv_ballotNum);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.childText.setText(subList.get(groupPosition).hkQsOptions.get(childPosition).optionTitle);
        // Voted surveys show each option's ballotNum with the label icon; otherwise the check icon
        // follows isChecked and the count is hidden.
        if (surveyBean.flag.equals("1")) {
            holder.ballotNumTv.setText(subList.get(groupPosition).hkQsOptions.get(childPosition).ballotNum + "票");
            holder.ballotNumTv.setVisibility(View.VISIBLE);
            holder.childCheck.setVisibility(View.GONE);
            holder.childCheckLabel.setVisibility(View.VISIBLE);
        } else {
            boolean isChecked = subList.get(groupPosition).hkQsOptions.get(childPosition).isChecked;
            if (!isChecked) {
                holder.childCheck.setImageResource(R.drawable.ic_circle_unchecked1);
            } else {
                holder.childCheck.setImageResource(R.drawable.ic_circle_checked1);
            }
            holder.childCheck.setVisibility(View.VISIBLE);
            holder.childCheckLabel.setVisibility(View.GONE);
            holder.ballotNumTv.setVisibility(View.GONE);
        }
        return convertView;
    }
    @Override
    public Object getGroup(int groupPosition) {
      return subList.get(groupPosition);
    }
    @Override
    public int getGroupCount() {
      return subList.size();
    }
    @Override
    public long getGroupId(int groupPosition) {
      return groupPosition;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = View.inflate(getActivity(), R.layout.item_survey_group, null);
        holder.groupText = (TextView) convertView.findViewById(R.id.tv_title);
        holder.type = (TextView) convertView.findViewById(R.id.tv_type);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      holder.groupText.setText(subList.get(groupPosition).subjectTitle);
      String type = subList.get(groupPosition).subjectType;
      // The label only distinguishes "r" (单选) and "c" (多选), the same two types that onChildClick
      // handles.
      if(type.equals("r")) {
        holder.type.setText("单选");
      } else if (type.equals("c")) {
        holder.type.setText("多选");
      }
      return convertView;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }
    @Override
    public boolean hasStableIds() {
      return true;
    }
  }
  /**
   * Shared by group and child rows: group views fill type and groupText, and child views fill the
   * other four fields.
   */
  private class ViewHolder {
    TextView type;
    TextView groupText;
    TextView childText;
    ImageView childCheck;
      ImageView childCheckLabel;
      TextView ballotNumTv;
  }}
