/*
 * Lets the user pick a province and then a city, then returns that choice to the calling screen.
 * initView asks get_area.ashx for the provinces, sending the ukey parameter. Tapping a province
 * adds its id as pid to the same parameter map and asks again. Tapping a city finishes with
 * RESULT_OK and the extras pid, cid and city. Both requests share areaCallback, which replaces the
 * list with the new rows and uses whether pid is set to tell which level is showing.
 */
package com.example.jack.jxshequ;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.AreaBean;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

public class ChooseAreaActivity extends BaseActivity {

    private TextView title;
    /**
     * Request parameters reused across both requests, so the city request carries ukey as well as
     * pid.
     */
    private Map<String, String> aMap = new HashMap<String, String>();
    private ListView lvArea;
    private AreaAdapter areaAdapter;
    /**
     * Backing list of the adapter; its contents are replaced on each successful response.
     */
    private List<AreaBean> list = new ArrayList<AreaBean>();
    /**
     * False while provinces are listed, true once the chosen province's cities are listed. The
     * first request sets it to false.
     */
    private boolean isCity = true;
    private String pid;
    private String cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area);
        title = (TextView) findViewById(R.id.title);
        lvArea = (ListView) findViewById(R.id.lv_area);

        title.setText("选择省市");
        initView();
        addListener();
    }

    private void initView() {
        aMap.put("ukey", Util.getUid(this));
        // Marks the screen as showing provinces before the first request goes out.
        isCity = false;
        startRequestTask(Util.getUrl(this) + "Api/mall/get_area.ashx", aMap, areaCallback);
    }

    private void addListener() {
        lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A province tap only loads cities; the screen stays open until a city is chosen.
                if (!isCity) {
                    // Kept in a field because the later city tap returns it alongside cid.
                    pid = String.valueOf(list.get(position).getId());
                    aMap.put("pid", pid);
                    startRequestTask(Util.getUrl(ChooseAreaActivity.this) + "Api/mall/get_area.ashx", aMap, areaCallback);
                } else {
                    cid = String.valueOf(list.get(position).getId());
                    Intent intent = new Intent();
                    intent.putExtra("pid", pid);
                    intent.putExtra("cid", cid);
                    // city carries the tapped row's title.
                    intent.putExtra("city", list.get(position).getTitle());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    private FutureCallback<String> areaCallback = new FutureCallback<String>() {

        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null)
                Log.e("省市列表数据=====》", result);
            // progressDialog was opened by startRequestTask for this request, so it is closed
            // before any outcome is handled, error or not.
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(ChooseAreaActivity.this, R.string.failed_to_get_the_data, Toast.LENGTH_SHORT).show();
                return;
            }

            if (result == null) {
                Toast.makeText(ChooseAreaActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                return;
            }

            // A reply that is not a JSON object is treated as no data rather than being passed to
            // Gson.
            try {
                new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                Toast.makeText(ChooseAreaActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                return;
            }

            Gson gson = new Gson();
            AreaBean.AreaResult dataResult = gson.fromJson(result, AreaBean.AreaResult.class);

            if (dataResult == null) {
                Toast.makeText(ChooseAreaActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                return;
            }
            // This endpoint reports success as code 1. Any other code shows the server's message
            // and leaves the current list and level unchanged.
            if (dataResult.getCode() != 1) {
                Toast.makeText(ChooseAreaActivity.this, dataResult.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            list.clear();
            list.addAll(dataResult.data);
            // Set only once the city list has arrived, so after a failed city request the next
            // tap is still handled as a province choice.
            isCity = pid != null;
            // A new adapter is set on each response, bound to the same list field.
            areaAdapter = new AreaAdapter();
            lvArea.setAdapter(areaAdapter);
            areaAdapter.notifyDataSetChanged();
        }
    };

    private class AreaAdapter extends BaseAdapter {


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
            // Row ids are just positions; the click handler reads the item from list by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when convertView is null, otherwise its
            // ViewHolder is read back from the tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_area, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            AreaBean item = list.get(position);
            viewHolder.name.setText(item.getTitle());
            return convertView;
        }

        class ViewHolder {
            TextView name;
        }
    }
}
