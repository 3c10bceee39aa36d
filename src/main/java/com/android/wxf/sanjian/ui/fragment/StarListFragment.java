/*
 * Shows service-star entries from a form-encoded POST, with a loading view while the request runs
 * and swipe-to-refresh to repeat it. The "status" argument read in onViewCreated is sent with the
 * request and also decides in StarAdapter whether a row shows a vote button or a highlighted vote
 * count. fillDataFromNet hides the list in onStart, waits 1.5 seconds after a non-empty answer,
 * parses it with Stars.fromJson and sets a fresh StarAdapter each time, adding an empty-hint
 * footer when nothing came back. Tapping a row's vote button calls startVote, which posts the vote
 * and reports the outcome in a toast.
 */
package com.android.wxf.sanjian.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.data.PreferenceManager;
import com.android.wxf.sanjian.data.model.Star;
import com.android.wxf.sanjian.data.model.Stars;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.ui.adapter.BaseListAdapter;
import com.android.wxf.sanjian.util.Utils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StarListFragment extends BaseFragment {

    private ListView mListView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private View mLoadingView;
    /**
     * Sent as the status parameter and read by StarAdapter; 0 shows the vote button, and any other
     * value hides it and styles the vote count.
     */
    private int status=0;
    /**
     * Hint footer shown under the list after a load that returns no entries.
     */
    TextView textView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_star_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
         textView=Utils.hintView(getActivity(),"暂无评选活动...");
        // The fragment needs arguments carrying an int under "status"; with no arguments
        // getArguments() returns null and this line throws.
        status=getArguments().getInt("status");
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mLoadingView = view.findViewById(R.id.loading);
        mListView = (ListView) view.findViewById(R.id.list_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A swipe runs the same load as the first one, and each outcome path turns the spinner off
        // again.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fillDataFromNet();
            }
        });
        fillDataFromNet();
    }

    public void fillDataFromNet() {
        // Without a stored user there is no ukey to send, so nothing is requested and the list
        // stays as it was.
        if (User.getUserFromDb() == null) {
            return;
        }

        RequestParams params = new RequestParams();
        // Asks for entries 1 through 100 in one request; nothing past that range is ever fetched.
        params.put("startindex", "1");
        params.put("endindex", "100");
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("seasonid", 0);
        params.put("status",status);
        params.put("ukey",User.getUserFromDb().uid);
        AsyncHttpHelper.post("api/get_service-star.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Stops the spinner only if a swipe started this load; the first load from
                // onActivityCreated has no spinner running.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mListView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);

                // The answer can arrive after the fragment is detached, when getActivity() is
                // null, so the toast is skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取失败，请检查网络连接", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                // An empty body is not parsed and adds no hint; the list is just shown again with
                // whatever adapter it had.
                if (TextUtils.isEmpty(responseString)) {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    mListView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    return;
                }
                Log.e("StarFragment", "列表数据：" + responseString);
                // 延迟 1.5 秒后再显示列表
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        mListView.setVisibility(View.VISIBLE);
                        mLoadingView.setVisibility(View.GONE);
                        // A null or empty result falls through to the no-data branch below.
                        final ArrayList<Star> stars = Stars.fromJson(responseString);

                        if (stars != null && stars.size() != 0) {
                            // Takes off a hint left by an earlier empty load before the filled
                            // adapter is set.
                            mListView.removeFooterView(textView);
                            Log.d("StarFragment", "stars.size=" + stars.size());
                            if (getActivity() != null) {
                                // A new adapter is built for every load, replacing the old rows in
                                // one step instead of updating a shared list.
                                StarAdapter starAdapter = new StarAdapter(getActivity(), stars);
                                mListView.setAdapter(starAdapter);
                            }
                            return;
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "暂无数据..", Toast.LENGTH_LONG).show();

                            // The footer is added before setAdapter, because on older Android
                            // versions a footer added after setAdapter is not shown. The hint
                            // of an earlier empty load is taken off first, so it shows once.
                            mListView.removeFooterView(textView);
                            mListView.addFooterView(textView);
                            StarAdapter starAdapter = new StarAdapter(getActivity(), stars);
                            mListView.setAdapter(starAdapter);
                        }
                    }
                }, 1500);
            }

            @Override
            public void onStart() {
                // Hides the list behind the loading view until the delayed task, an empty answer
                // or onFailure shows it again.
                mListView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Relies on BaseListAdapter for getItem, mInflater and mContext; only getView is defined here.
     */
    private class StarAdapter extends BaseListAdapter {

        public StarAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                // Inflates a row only when none is recycled, and keeps its child views in a Holder
                // set as the row's tag.
                convertView = mInflater.inflate(R.layout.item_service_star, null);
                holder = new Holder();
                holder.titleName = (TextView) convertView.findViewById(R.id.title_name);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.jobNumber = (TextView) convertView.findViewById(R.id.title_job_number);
                holder.telNumber = (TextView) convertView.findViewById(R.id.title_tel);
                holder.voteBut = (TextView) convertView.findViewById(R.id.vote_but);
                holder.seasonname = (TextView) convertView.findViewById(R.id.seasonname);
                holder.descriptionTev = (TextView) convertView.findViewById(R.id.description_tev);
                holder.numberTev = (TextView) convertView.findViewById(R.id.number_tev);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final Star star = (Star) getItem(position);
            // Drops Picasso's cached copy of this URL before loading, so a changed photo at the
            // same path is fetched again on each bind instead of served from memory.
            Picasso.with(mContext).invalidate("http://service.example/" + star.photo);

            Picasso.with(mContext)
                    .load("http://service.example/" + star.photo)
                    .error(R.drawable.ic_launcher)
                    .placeholder(R.drawable.ic_launcher)
                    .into(holder.avatar);
            holder.titleName.setText(star.YGXM);
            // Concatenating an empty string hands setText a String whatever YGID's type is.
            holder.jobNumber.setText(star.YGID + "");
            holder.telNumber.setText(star.YGZH);
            holder.descriptionTev.setText("描述：" + star.Content);
            holder.seasonname.setText("评选活动：" + star.SeasonName);
            holder.numberTev.setText("得票数：" + star.voteNum);
            holder.voteBut.setText("给TA投票");
            // The listener is replaced on each bind, so a recycled row votes for the star it shows
            // now.
            holder.voteBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVote(star);
                }
            });
            // Both branches set every style the other one changes, so a recycled row's look
            // depends only on status and never on what it showed before.
            if(status==0) {
                holder.voteBut.setVisibility(View.VISIBLE);
                holder.numberTev.setTextColor(Color.parseColor("#3E3A39"));
                holder.numberTev.setPadding(0,0,0,0);
                holder.numberTev.setBackground(null);
            }else{
                holder.numberTev.setBackgroundResource(R.drawable.btn_fuwumingxing);
                holder.numberTev.setTextColor(Color.WHITE);
                // Padding is in raw pixels: 20 on the left and right, 5 on top and bottom.
                holder.numberTev.setPadding(20,5,20,5);
                holder.voteBut.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private void startVote(Star star) {
        RequestParams params = new RequestParams();
        // Takes the star and season from the tapped entry, and the project id and user key from
        // local storage; rows exist only after fillDataFromNet found a stored user, so the user
        // lookup here expects one.
        params.put("starId", star.ID);
        params.put("seasonId", star.SeasonID);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("ukey",User.getUserFromDb().uid);

        AsyncHttpHelper.post("api/post_service-star-vote.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("StarFragment", "onFailure" + responseString);
                Toast.makeText(getActivity(), "投票失败，请检查网络连接", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("StarFragment", "onSuccess" + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // optString turns a numeric code into text too, so both 1 and "1" count as
                    // success; any other code shows the server's message if it has one, and
                    // otherwise nothing.
                    if (jsonObject.optString("code").equals("1")) {
                        Toast.makeText(getActivity(), "投票成功", Toast.LENGTH_SHORT).show();
                    } else {
                        String text = jsonObject.optString("message");
                        if (!TextUtils.isEmpty(text)) {
                            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Caches a row's child views; StarAdapter sets it as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    private class Holder {
        public TextView titleName;
        public TextView jobNumber;
        public TextView telNumber;
        public ImageView avatar;
        public TextView voteBut;
        public TextView seasonname;
        public TextView descriptionTev;
        public TextView numberTev;
    }

}
