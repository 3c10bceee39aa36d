/*
 * Shows the user's collected goods as a paged pull-to-refresh list and opens a goods detail screen
 * when a row is tapped. onCreate binds the views, then intn sends the first page request and wires
 * pull-down (clear and reload page 1) and pull-up (next page unless the last page was reached) to
 * personal_home. Each reply is checked, given full image URLs and appended to the shared data
 * list; page 1 wraps that list in a new CollectionAdapter and later pages pass it to the existing
 * adapter. page and isLastPage are the state shared between the refresh listeners and the reply
 * callback. The pull indicator is closed separately by a one-second GetDataTask.
 */
package com.example.jack.jxshequ;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.CollectBean;
import bean.CollectionAdapter;
import bean.ResultDataBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.MyLog;
import utils.Util;

public class CollectionActivity extends BaseActivity {
    public static final String TAG = "CollectionActivity";
    private PullToRefreshListView pullToRefreshListView;
    private CollectionAdapter shopping;
    private ArrayList<CollectBean> data;
    private TextView title;    //标题名称
    private TextView tvEmpty;
    private int index = 0;
    private int getconte = 0;
    private int number = 0;
    private boolean isLastPage = false;    //是否最后一页
    /**
     * Page number starts at 1 and is sent with each request. Pull-down resets it to 1; a request
     * that fails steps it back, so the next pull-up asks for the same page again.
     */
    private int page = 1;
    /**
     * Page size sent as "limit"; on page 2 or later, a reply with fewer items than this marks the
     * end of the list.
     */
    private int limit = PAGE_SIZE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before intn runs, because intn writes to title and
        // pullToRefreshListView straight away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collectionactivity);
        bindFind();
        intn();
    }

    private void bindFind() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.item_listview);
        title = (TextView) findViewById(R.id.title);
    }

    private void intn() {
        tvEmpty = Util.getEmptyView(this, "暂无收藏信息...");
        title.setText("收藏");

        data = new ArrayList<>();

        // The first page is requested before the listeners exist; Mode.BOTH turns on both pull
        // directions.
        personal_home();
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing data and notifying the adapter empties the rows on screen at once;
                // shopping stays null until a non-empty page 1 reply creates it.
                data.clear();
                if (shopping != null)
                    shopping.notifyDataSetChanged();
                page = 1;
                personal_home();
                // The task only ends the pull animation after about a second, whether or not the
                // request has answered by then.
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // On the last page no request is sent, but the task below still runs so the
                // indicator closes.
                if (isLastPage) {
                    showShortToast("数据加载完毕");
                } else {
                    page++;
                    personal_home();
                }
                new GetDataTask().execute();
            }
        });

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Side margin scales with screen width by integer division: a 1080-pixel-wide screen gives
        // 1080 / 360 = 3 px per side, and anything under 360 px gives 0.
        int mar = metric.widthPixels / 360;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(mar, 0, mar, 0);
        pullToRefreshListView.setLayoutParams(linearParams);

        //listview点击事件详情页
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The clicked position is mapped to index position - 1 in data, treating the
                // list's first row as a non-data row. Both price extras carry marketPrice, and
                // stockNum is sent as a String.
                Intent intent = new Intent(CollectionActivity.this, DetailsActivity.class);
                intent.putExtra("titile", data.get(position - 1).title);
                intent.putExtra("id", data.get(position - 1).id);
                intent.putExtra("subtiele", data.get(position - 1).remark);
                intent.putExtra("price", data.get(position - 1).marketPrice);
                intent.putExtra("pricem", data.get(position - 1).marketPrice);
                intent.putExtra("number", "" + data.get(position - 1).stockNum);
                intent.putExtra("setImageURl", data.get(position - 1).picPath);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void data_add(ArrayList<CollectBean> listdata) {
        // Used for page 1: builds a fresh adapter over the shared data list and binds it to the
        // list view.
        shopping = new CollectionAdapter(this, listdata);
        pullToRefreshListView.setAdapter(shopping);
    }

    private void agen_add(ArrayList<CollectBean> agendata) {
        // Used for later pages: hands the whole accumulated list, not just the new page, to the
        // adapter created by data_add.
        shopping.agendata(agendata);
    }

    private void personal_home() {
        // Requests the current page; the callback below does all list updates, so page must
        // already hold the wanted number when this is called.
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", limit + "");
        String url = Util.getUrl(this) + "/api/v1/mallCollect/find_by_user_id";
        startRequestTask(url, map, new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                if (result != null)
                    MyLog.e(TAG, "收藏列表：" + result);
                // Dismissed before any branch, so every outcome, failed or not, closes the dialog.
                CollectionActivity.this.progressDialog.dismiss();
                if (e != null) {
                    e.printStackTrace();
                    page--;
                    CollectionActivity.this.showShortToast("获取数据失败...");
                    return;
                }
                if (result == null) {
                    Toast.makeText(CollectionActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Parsed only as a check: text that is not a JSON object ends with the no-data
                    // toast instead of reaching Gson.
                    new JSONObject(result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(CollectionActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                ResultDataBean<CollectBean> dataResult = new Gson().fromJson(result, new TypeToken<ResultDataBean<CollectBean>>() {
                }
                        .getType());
                if (dataResult == null) {
                    Toast.makeText(CollectionActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A non-zero code shows the server's message and steps page back so the same page
                // is asked for again.
                if (dataResult.code != 0) {
                    page--;
                    Toast.makeText(CollectionActivity.this, dataResult.msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                List<CollectBean> collectBeanList = dataResult.data;
                // An empty first page shows tvEmpty and returns before any adapter is set, so
                // shopping can stay null.
                if (page == 1 && collectBeanList.size() == 0) {
                    pullToRefreshListView.setEmptyView(tvEmpty);
                    return;
                }
                pullToRefreshListView.removeView(tvEmpty);
                for (CollectBean collectBean : collectBeanList) {
                    // picPath
                    if (!TextUtils.isEmpty(collectBean.defaultPicPath)) {
                        collectBean.picPath = Util.getUrl(CollectionActivity.this) + collectBean.defaultPicPath;
                    } else {
                        collectBean.picPath = "";
                    }
                    data.add(collectBean);
                }
                // Page 1 always gets a new adapter; any later page reuses the one already set.
                if (page == 1)
                    data_add(data);
                else
                    agen_add(data);

                // Page 1 never marks the end. On page 3, fewer items than limit sets isLastPage;
                // exactly limit items leaves it false, so the next pull-up asks for page 4. The
                // toast shows only when that page came back empty.
                if (dataResult.data.size() < limit && page > 1) { //代表最后一页
                    isLastPage = true;
                    if (collectBeanList.size() == 0) {
                        CollectionActivity.this.showShortToast("数据加载完毕");
                    }
                } else {
                    isLastPage = false;
                }
            }
        });
    }

    /**
     * 下啦刷新
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The sleep runs on the background thread, so the UI keeps working during the
                // delay.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, where closing the refresh header must happen.
            pullToRefreshListView.onRefreshComplete();
        }
    }
}
