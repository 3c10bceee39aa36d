/*
 * Loads up to 99 product categories in one request sent with the user's token, and lists them
 * under the title 商品分类. The reply is first checked as a JSON object with org.json and then mapped
 * by Gson into ResultDataBean. A code of 0 replaces data with the returned list and binds a new
 * adapter and item-click handler. Tapping a row opens ClassificationActivity with that category's
 * id as the homeid extra, and requests are tagged with the fragment so onDestroy can release them.
 */
package fragment;

import adapter.Home_ScenebaiFragmentAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.Home_ScenebaiFragmentBean;
import bean.ResultDataBean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.jack.jxshequ.ClassificationActivity;
import com.example.jack.jxshequ.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HeaderStringRequest;
import utils.MyLog;
import utils.Util;

public class Home_ScenebaiFragment extends Fragment{
    public static final String TAG = "Home_ScenebaiFragment";
    private TextView title;
    private ListView home_pagecalssification;
    private List<Home_ScenebaiFragmentBean> data;
    private RequestQueue newRequestQueue;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home_pageclassification, container, false);
        home_pagecalssification = (ListView) v.findViewById(R.id.home_pagecalssification);
        title = (TextView) v.findViewById(R.id.title);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // data starts as an empty list and is replaced as a whole when a successful reply arrives.
        data = new ArrayList<Home_ScenebaiFragmentBean>();
        intn();
    }
    private void intn() {
        title.setText("商品分类");
        personal_home();
    }

    private void personal_home() {

        // Fixed query: empty conditions, first page, limit 99, so no more than 99 categories are
        // requested.
        final String URL = Util.getUrl(getActivity()) + "/api/v1/mallCategory/find?conditions=&page=1&limit=99";
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(getActivity());
        // Besides the URL, the request is given the token returned by Util.getToken.
        HeaderStringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, URL, Util.getToken(getActivity()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null reply shows the no-data toast and stops.
                        if (response!=null){
                            MyLog.e(TAG, "获取商品分类："+ response);
                        }else {
                            Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            //解析json
                            JSONObject jsonObjecttotal = new JSONObject(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //GSON解析
                        ResultDataBean<Home_ScenebaiFragmentBean> dataResult = new Gson().fromJson(response, new TypeToken<ResultDataBean<Home_ScenebaiFragmentBean>>(){}.getType());
                        if (dataResult == null){
                            Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Success here means code 0; any other code shows the server's msg and
                        // leaves the list as it was.
                        if (dataResult.code != 0) {
                            Toast.makeText(getActivity(), dataResult.msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The click handler below reads this field when a row is clicked, so it
                        // indexes the same list the adapter shows.
                        data = dataResult.data;
                        Home_ScenebaiFragmentAdapter homeadapter = new Home_ScenebaiFragmentAdapter(getActivity(), data);
                        home_pagecalssification.setAdapter(homeadapter);

                        // The listener is installed again on every successful load.
                        home_pagecalssification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(getActivity(), ClassificationActivity.class);
                                intent.putExtra("homeid", data.get(position).id);
                                startActivity(intent);
                            }
                        });

                    }
                }, new Response.ErrorListener() {
            // Network failures show nothing; the list keeps its previous content or stays empty.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 10000 ms timeout, one retry and a backoff multiplier of 1.0.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        stringRequest.setTag(this);
        newRequestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the queue together with the tag set on the request.
        Util.releaseRequests(newRequestQueue, this);
    }
}
