/*
 * Shows the user's shopping cart, requested with the stored token, as a paged pull-to-refresh
 * list, and sends the selected items to a checkout screen. onViewCreated binds the views, then
 * onActivityCreated creates the backing list and calls init. init starts the first load and wires
 * the refresh, item-click and margin handling, so it must run after bindFind. personal_home
 * fetches the page held in the page field and appends it to shoppingCarBeanList. ispersonal_home
 * reloads page one and replaces both the list and the adapter. The static isagen flag picks
 * between them, and isxuanze holds the select-all state shared with each adapter.
 */
package fragment;

import adapter.Home_ShoppingCar_Adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.ResultDataBean;
import bean.ShoppingCarBean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.jack.jxshequ.DetailsActivity;
import com.example.jack.jxshequ.PriceActivity_two;
import com.example.jack.jxshequ.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HeaderStringRequest;
import utils.MyLog;
import utils.Util;

public class Home_Shopping extends Fragment implements View.OnClickListener {
    public static final String TAG = "Home_Shopping";
    private PullToRefreshListView pullToRefreshListView;
    private List<ShoppingCarBean> shoppingCarBeanList;
    private Home_ShoppingCar_Adapter shopping;
    private TextView shopping_settlement;
    /**
     * Static, so it is shared by every instance. When true, init skips its own load and the next
     * onResume reloads page one through ispersonal_home, whose success callback sets it back to
     * false.
     */
    public static boolean isagen = false;
    /**
     * Select-all state. It is passed into each new adapter, toggled by the select button, and
     * written back by the adapter through onSelectAll.
     */
    private boolean isxuanze = false;
    private boolean isnmber = true;
    private TextView shopping_select;
    private TextView home_shopping_total;
    private TextView per_text;
    private View home_View;
    private TextView title;
    private RelativeLayout home_relat;
    private TextView home_shopll_tv;
    private Home_ShoppingCar_Adapter.OnSelectAll onSelectAll;
    /**
     * Becomes true only when a page after the first returns fewer than limit rows. While it is
     * true, pull-up shows a toast instead of sending a request.
     */
    private boolean isLastPage = false;
    /**
     * One-based page number. personal_home reads it when building the URL and again when its
     * response arrives; its error paths step it back by one.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * Created on the first request and reused afterwards. onDestroy releases the requests tagged
     * with this fragment from it.
     */
    private RequestQueue newRequestQueue;

    /**
     * Must run before init or any request callback, because they use these views without null
     * checks.
     */
    private void bindFind(View view) {
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.item_listview);
        home_shopping_total = (TextView) view.findViewById(R.id.home_shopping_total);
        shopping_select = (TextView) view.findViewById(R.id.shopping_select);
        per_text = (TextView) view.findViewById(R.id.per_text);
        title = (TextView) view.findViewById(R.id.title);
        shopping_settlement = (TextView) view.findViewById(R.id.shopping_settlement);
        home_View = view.findViewById(R.id.home_View);
        home_relat = (RelativeLayout) view.findViewById(R.id.home_relat);
        home_shopll_tv = (TextView) view.findViewById(R.id.home_shopll_tv);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_pageshopping, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter calls oSAll when its own selection changes. This keeps isxuanze in step, so
        // the next adapter built here starts with the same state.
        onSelectAll = new Home_ShoppingCar_Adapter.OnSelectAll() {
            @Override
            public void oSAll(boolean b) {
                isxuanze = b;
            }
        };
        bindFind(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        shopping_select.setOnClickListener(this);
        // The first request from init appends into this list, so the list must exist before init
        // runs.
        shoppingCarBeanList = new ArrayList<>();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.isagen) {
            // Clearing and notifying first removes the stale rows from the screen while the reload
            // is in flight.
            shoppingCarBeanList.clear();
            if (shopping != null) {
                shopping.notifyDataSetChanged();
            }
            isxuanze = false;
            this.page = 1;
            ispersonal_home();
        }
    }

    private void init() {
        title.setText("购物车");
        shopping_settlement.setOnClickListener(this);
        // The select button's icon mirrors isxuanze: shoppingchioce when everything is selected,
        // shoppingcancel otherwise.
        if (isxuanze) {
            shopping_select.setBackgroundResource(R.mipmap.shoppingchioce);
        } else {
            shopping_select.setBackgroundResource(R.mipmap.shoppingcancel);
        }
        // When isagen is set, the load is left to onResume, which runs after onActivityCreated, so
        // the cart is not fetched twice.
        if (!isagen) {
            personal_home();
        }
        //刷新
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over: it empties the list, clears the selection and requests
                // page one, which rebuilds the adapter through data_add.
                shoppingCarBeanList.clear();
                if (shopping != null) {
                    shopping.notifyDataSetChanged();
                }
                isxuanze = false;
                page = 1;
                personal_home();
                // GetDataTask only waits one second and then closes the refresh indicator. It does
                // not wait for the network request.
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // On the last page no request is sent, but GetDataTask below still runs so the
                // pull-up indicator closes.
                if (isLastPage) {
                    Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT).show();
                } else {
                    page++;
                    personal_home();
                }

                new GetDataTask().execute();

            }
        });
        //列表左右边距
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The margin scales with screen width at 15 px per 360 px. A 1080 px wide screen gives
        // 1080 * 15 / 360 = 45 px on each side. Multiplying first keeps integer division from
        // rounding to zero.
        int mar = metric.widthPixels * 15 / 360;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(mar, 0, mar, 0);
        pullToRefreshListView.setLayoutParams(linearParams);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // The code maps row position i to list index i - 1, so position 1 opens the first
                // cart item.
                intent.putExtra("id", shoppingCarBeanList.get(i - 1).goodsId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to Fragment; no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //请求到的数据加载到适配器
    private void data_add(List<ShoppingCarBean> listdata) {
        // A new adapter is built for the current isxuanze and the shared views, then ischoice is
        // called before the list is redrawn.
        shopping = new Home_ShoppingCar_Adapter(getActivity(), listdata, isxuanze, per_text, home_shopping_total, shopping_select, onSelectAll);
        pullToRefreshListView.setAdapter(shopping);
        shopping.ischoice();
        shopping.notifyDataSetChanged();
    }

    private void agen_add(List<ShoppingCarBean> agendata) {
        // Later pages reuse the existing adapter, passing it the accumulated list.
        shopping.add(agendata);
        shopping.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //全选
            case R.id.shopping_select:
                if (isxuanze) {
                    shopping_select.setBackgroundResource(R.mipmap.shoppingcancel);
                    isxuanze = false;
                } else {
                    shopping_select.setBackgroundResource(R.mipmap.shoppingchioce);
                    isxuanze = true;
                }
                // Toggling select-all rebuilds the adapter over the same list so every row picks
                // up the new flag.
                shopping = new Home_ShoppingCar_Adapter(getActivity(), shoppingCarBeanList, isxuanze, per_text, home_shopping_total, shopping_select, onSelectAll);
                pullToRefreshListView.setAdapter(shopping);
                shopping.ischoice();
                break;
            //结算
            case R.id.shopping_settlement:
                // Checkout needs a network connection and an adapter reporting at least one
                // selected item; otherwise a toast explains why.
                if (!Util.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
                } else {
                    if (shopping == null || shopping.shoppNum == 0) {
                        Toast.makeText(getActivity(), "亲，您还没选择要结算的商品...", Toast.LENGTH_SHORT).show();
                    } else {
                        Settlement();
                    }
                }
                break;
        }
    }

    private void Settlement() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PriceActivity_two.class);
        // Hands the adapter's selected items, total price and item count to PriceActivity_two.
        intent.putExtra("data", shopping.addlist);
        intent.putExtra("perice", shopping.perice);
        intent.putExtra("shoppNum", shopping.shoppNum);
        startActivity(intent);
    }

    // 分页获取购物车列表
    public void personal_home() {
        // The page and limit fields are fixed into the URL here. For example, page 2 with limit 10
        // ends in ?page=2&limit=10.
        String URL = Util.getUrl(getActivity()) + "/api/v1/mallCart/find_by_user_id?page=" + page + "&limit=" + limit;
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(getActivity());
        // The stored token goes with the request through HeaderStringRequest. Both listeners run
        // later, when the response or error arrives.
        HeaderStringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, URL, Util.getToken(getContext()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    MyLog.e(TAG, "购物车列表：" + response);
                }
                if (response == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Parsing into a JSONObject only checks that the body is a JSON object. A body
                    // that isn't one stops here with a toast instead of reaching Gson.
                    new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                //code:0 成功; msg:返回的消息; data:返回的数据
                Type listType = new TypeToken<ResultDataBean<ShoppingCarBean>>() {
                }.getType();//获取Type
                // The TypeToken keeps the generic element type, so Gson fills data as a list of
                // ShoppingCarBean.
                ResultDataBean<ShoppingCarBean> dataResult = new Gson().fromJson(response, listType);
                if (dataResult == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any non-zero code shows the server's msg and leaves the list unchanged. A page
                // after the first was not received, so page steps back and the next pull-up asks
                // for it again.
                if (dataResult.code != 0) {
                    if (page > 1) page--;
                    Toast.makeText(getActivity(), dataResult.msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                List<ShoppingCarBean> shoppingCarBeans = dataResult.data;
                if (shoppingCarBeans == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Visibility is decided only on page one. An empty first page shows the empty-cart
                // text and hides the list, divider and bottom bar.
                if (page == 1) {
                    if (shoppingCarBeans.size() == 0) {
                        home_shopll_tv.setVisibility(View.VISIBLE);
                        pullToRefreshListView.setVisibility(View.GONE);
                        home_View.setVisibility(View.GONE);
                        home_relat.setVisibility(View.GONE);
                    } else {
                        home_shopll_tv.setVisibility(View.GONE);
                        pullToRefreshListView.setVisibility(View.VISIBLE);
                        home_View.setVisibility(View.VISIBLE);
                        home_relat.setVisibility(View.VISIBLE);
                    }

                }
                // Rows are appended to the list shared with the adapter, so earlier pages stay in
                // place.
                shoppingCarBeanList.addAll(shoppingCarBeans);

                if (page == 1) {
                    data_add(shoppingCarBeanList);
                } else {
                    agen_add(shoppingCarBeanList);
                }
                // For example, with limit 10, page 3 returning 4 rows sets isLastPage. Page 1
                // returning 4 rows leaves it false, so the next pull-up asks for page 2; if that
                // page is empty, the finished toast appears.
                if (shoppingCarBeans.size() < limit && page > 1) {
                    isLastPage = true;
                    if (shoppingCarBeans.size() == 0) {
                        Toast.makeText(getContext(), "数据加载完毕", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    isLastPage = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page after the first is stepped back so that the next pull-up requests
                // it again.
                if (page > 1) page--;
                Toast.makeText(getActivity(), R.string.failed_to_get_the_data, Toast.LENGTH_SHORT).show();
            }
        });
        // The first attempt has a 10 s timeout and there is one retry. With a multiplier of 1.0,
        // Volley raises the retry's timeout to 10000 + 10000 * 1.0 = 20000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        // Tagging with this fragment lets onDestroy cancel only this fragment's pending requests.
        stringRequest.setTag(this);
        newRequestQueue.add(stringRequest);
    }

    /*
     *  加载购物车
     *  */
    public void ispersonal_home() {
        // Always loads page one, whatever page was reached before.
        page = 1;
        String URL = Util.getUrl(getActivity()) + "/api/v1/mallCart/find_by_user_id?page=" + page + "&limit=" + limit;
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(getActivity());
        HeaderStringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, URL, Util.getToken(getContext()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyLog.e(TAG, "添加后加载购物车列表：" + response);
                if (response == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                //code:0 成功; msg:返回的消息; data:返回的数据
                Type listType = new TypeToken<ResultDataBean<ShoppingCarBean>>() {
                }.getType();//获取Type
                ResultDataBean<ShoppingCarBean> dataResult = new Gson().fromJson(response, listType);
                if (dataResult == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dataResult.code != 0) {
                    Toast.makeText(getActivity(), dataResult.msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dataResult.data == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The list reference is replaced by the parsed data rather than refilled, and the
                // adapter below is built on this new list.
                shoppingCarBeanList = dataResult.data;
                if (shoppingCarBeanList.size() == 0) {
                    home_shopll_tv.setVisibility(View.VISIBLE);
                    pullToRefreshListView.setVisibility(View.GONE);
                    home_View.setVisibility(View.GONE);
                    home_relat.setVisibility(View.GONE);
                } else {
                    home_shopll_tv.setVisibility(View.GONE);
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    home_View.setVisibility(View.VISIBLE);
                    home_relat.setVisibility(View.VISIBLE);
                }
                // Selection always restarts as false here, and the icon is reset to match below.
                shopping = new Home_ShoppingCar_Adapter(getActivity(), shoppingCarBeanList, false, per_text, home_shopping_total, shopping_select, onSelectAll);
                pullToRefreshListView.setAdapter(shopping);
                // Paging, the reload flag and the select icon are reset only after a successful
                // parse; on any failure path isagen stays set and the next onResume tries again.
                isLastPage = false;
                isagen = false;
                shopping_select.setBackgroundResource(R.mipmap.shoppingcancel);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), R.string.failed_to_get_the_data, Toast.LENGTH_SHORT).show();
            }
        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        stringRequest.setTag(this);
        newRequestQueue.add(stringRequest);
    }

    /**
     * Only delays the closing of the pull-to-refresh indicator. It loads no data.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the queue and this fragment, which is the tag set on every request.
        Util.releaseRequests(newRequestQueue, this);
    }
}
