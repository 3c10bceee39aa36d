/*
 * Shows a paged list of notices for the owner stored in the local database, ten per page, and
 * opens a tapped notice's content in a web view screen. getData builds the request from owner and
 * currentPage, and startRequestTask hands the reply to noticeCallback. The callback appends rows
 * to nList, shows or hides an empty-list hint footer, creates or refreshes the adapter, and sets
 * the load-more state. Pull-to-refresh resets the page and list before fetching, and load-more
 * advances the page first, so the callback steps the page back when a request fails. A row tap
 * calls noticeDetail, which fetches that notice and starts DefaultWebViewActivity.
 */
package com.android.wxf.sanjian.ui.isnew;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.data.model.NoticeBean;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.ui.activity.DefaultWebViewActivity;
import com.android.wxf.sanjian.ui.activity.ToolbarActivity;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告
 */

public class TZGGActivity extends ToolbarActivity {
    private ListView listView;
    private TextView textView;
    private NoticeAdapter noticeAdapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * Rows shown by NoticeAdapter. Only the callback adds to it and only onRefresh clears it, so
     * the list grows page by page until a refresh.
     */
    private List<NoticeBean> nList = new ArrayList<>();
    private Owner owner;

    /**
     * One-based page number sent with each request. It is changed before a request and stepped
     * back when that request fails.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tzgg);
        // Must run before getData, which reads owner.userId and owner.areaId.
        owner=Owner.getOwnerFromDb();
        initView();
        // Comes after initView because the listener is attached to the refreshLayout found there.
        addListener();
        getData();
    }

    private void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listview);
        // Hint view that is added as a list footer only while no notices have loaded.
        textView= Utils.hintView(this,"这里还什么都没有\n敬请期待~");
    }

    private void getData(){
        // Drops any hint footer left from an earlier empty result; the callback adds it again if
        // the list is still empty.
        listView.removeFooterView(textView);
        Map<String,String> map = new HashMap<>();
        map.put("title","");
        map.put("userId",owner.userId);
        map.put("page", String.valueOf(currentPage));
        // The page size here must match the 10 that the callback compares against to detect the
        // last page.
        map.put("limit","10");
        map.put("areaId",owner.areaId);
        startRequestTask("http://api.example/api/v1/notice/find", map, noticeCallback,true);
    }

    private FutureCallback<String> noticeCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("获取通知公告列表===》", result);
            }
            // These three calls run before any branching, so the loading dialog and both refresh
            // animations are stopped whichever gesture started the request and whatever the
            // outcome.
            loadingDialog.dismiss();
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            if (e != null) {
                e.printStackTrace();
                // Undoes the increment from load-more so that the next attempt asks for the same
                // page; for example, a failed page 3 sets currentPage back to 2, and the next
                // load-more asks for 3 again.
                currentPage--;
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                return;
            }

            try {
                JSONObject jsonObject=new JSONObject(result);
                if(jsonObject.optInt("code")==0){
                    NoticeBean.NoticeResult noticeResult= GsonUtils.fromJson(result, NoticeBean.NoticeResult.class);
                    // Appends rather than replaces; a refresh has already cleared nList, so page 1
                    // becomes the whole list.
                    nList.addAll(noticeResult.list);
                    if(nList.size()==0){
                        listView.addFooterView(textView);
                    }else {
                        listView.removeFooterView(textView);
                    }

                    // The adapter is created lazily on the first successful reply, so it is still
                    // null during the first refresh.
                    if(noticeAdapter==null){
                        noticeAdapter=new NoticeAdapter();
                        listView.setAdapter(noticeAdapter);
                    }else {
                        noticeAdapter.notifyDataSetChanged();
                    }

                    // A short page ends paging only past page 1. If page 1 returns 4 items,
                    // load-more stays enabled. If page 3 returns 7 items, paging is marked
                    // finished.
                    if(noticeResult.list.size()<10&&currentPage>1){
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }else {
                        refreshLayout.resetNoMoreData();
                    }

                }else {
                    // A nonzero code from the server also rolls back the page, and the server's
                    // msg is shown.
                    currentPage--;
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };

    private void addListener(){
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                currentPage++;
                getData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                currentPage=1;
                // Clears rows and notifies at once so that old notices disappear before the new
                // page 1 arrives.
                nList.clear();
                if(noticeAdapter!=null){
                    noticeAdapter.notifyDataSetChanged();
                }
                getData();
            }
        });
    }

    /**
     * Posts the notice id and user id. When the reply has code 0, its data.content is passed under
     * "data" with a fixed title to DefaultWebViewActivity. A failed request is only logged.
     */
    private void noticeDetail(String id){
        RequestParams params=new RequestParams();
        params.put("id",id);
        params.put("userId",owner.userId);
        AsyncHttpHelper.post("api/v1/notice/find_by_id", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("detail","onFailure"+responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null) {
                    Log.e("通知公告详情===》", responseString);
                }
                try {
                    JSONObject response=new JSONObject(responseString);
                    int code=response.optInt("code");
                    if(code==0){
                        JSONObject data=response.getJSONObject("data");
                        Bundle bundle=new Bundle();
                        bundle.putString("title","通知公告");
                        bundle.putString("data",data.optString("content"));
                        goToWithData(DefaultWebViewActivity.class,bundle);
                    }else {
                        ToastUtil.show(getActivity(),response.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Binds nList to item_tzgg rows through a view holder stored in each row's tag. Item ids are
     * simply positions.
     */
    private class NoticeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return nList.size();
        }

        @Override
        public Object getItem(int i) {
            return nList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            if (view == null) {
                view = getLayoutInflater().inflate( R.layout.item_tzgg,null);
                viewHolder = new ViewHolder();
                viewHolder.title= (TextView) view.findViewById(R.id.title);
                viewHolder.content= (TextView) view.findViewById(R.id.content);
                viewHolder.xin=(TextView) view.findViewById(R.id.xin);
                viewHolder.time= (TextView) view.findViewById(R.id.time);
                view.setTag(viewHolder);
            }else {
                viewHolder= (ViewHolder) view.getTag();
            }
            final NoticeBean notice = nList.get(i);
            viewHolder.title.setText(notice.title);
            // Renders the notice content's HTML markup as styled text instead of showing raw tags.
            viewHolder.content.setText(Html.fromHtml(notice.content));
            viewHolder.time.setText(notice.sendTime);

            //未读
            if (notice.recordStatus.equals("0")) {
                viewHolder.xin.setVisibility(View.VISIBLE);
            } else if (notice.recordStatus.equals("1")) {
                //已读
                viewHolder.xin.setVisibility(View.GONE);
            }
            // The listener is set again on every bind, so a recycled row always opens the notice
            // it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noticeDetail(notice.id);
                }
            });

            return view;
        }

        class ViewHolder{
            TextView title,content,xin,time;
        }
    }
}
