/*
 * Shows a tab bar of information categories and a paged list of items for the stored room's area.
 * initType fetches the categories, initTab builds one equal-width tab per category, and the first
 * category is then loaded. Tab clicks, refresh and load-more all reset or advance page and call
 * initData with a category id. initData's callback appends the results to ggxxes, which
 * GGXXAdapter renders. The field type holds the selected category id, and initData's callback
 * ignores replies whose id no longer matches it. Every request sends the stored owner's token as
 * the Authorization header.
 */
package com.android.wxf.sanjian.ui.isnew;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.GGXXBean;
import com.android.wxf.sanjian.data.model.GgxxCategaryBean;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.ui.activity.ToolbarActivity;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GGXXActivity extends ToolbarActivity {
    public static final String TAG = "GGXXActivity";
    private SmartRefreshLayout refreshLayout;
    ListView listView;
    private LinearLayout loading;

    GGXXAdapter ggxxAdapter;
    /**
     * 1-based page within the selected category. It resets to 1 on a tab change or refresh and is
     * stepped back on a failed request.
     */
    private int page = 1;
    /**
     * Page size sent to the server, and also the threshold for detecting the last page.
     */
    private int limit = 10;
    /**
     * Tab views in the same order as guid, so index i of each refers to the same category.
     */
    List<TextView> textViews = new ArrayList<>();
    /**
     * Category ids, indexed like textViews. Stays null until the category reply arrives.
     */
    String[] guid;
    /**
     * Items collected across the loaded pages of the selected category. GGXXAdapter reads it by
     * position.
     */
    List<GGXXBean> ggxxes = new ArrayList<>();
    String title = "";
    /**
     * Id of the selected category. Empty until the categories load; load-more and refresh send it
     * as categoryId.
     */
    String type = "";
    TextView tvEmpty;
    LinearLayout topTvLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ggxx);
        // The hint must exist before initData runs, because initData removes it as a footer.
        tvEmpty = Utils.hintView(GGXXActivity.this, "这里还什么都没有\n敬请期待~");
        initView();
        addListener();
        // Categories must arrive before the first list request, because that request needs a
        // category id from guid.
        initType();
    }



    private void initType() {
        Ion.with(this)
                .load("https://portal.example/api/v1/cultureCategory/find")
                .setHeader("Authorization",Owner.getOwnerFromDb().token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.e(TAG, "类别结果：" + result);
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "网络错误...", Toast.LENGTH_SHORT).show();
                        } else {
                            GgxxCategaryBean.GgxxCategaryResult ggxxCategaryResult=GsonUtils.fromJson(result,GgxxCategaryBean.GgxxCategaryResult.class);
                            // A reply that cannot be mapped ends here silently, with no tabs and
                            // no message.
                            if(ggxxCategaryResult ==null){
                                return;
                            }
                            if (ggxxCategaryResult.code==0) {
                                List<GgxxCategaryBean> categaryBeanList = new ArrayList<>();
                                categaryBeanList.addAll(ggxxCategaryResult.list);
                                // Tabs are built only for a non-empty category list. An empty list
                                // only shows a message.
                                if (categaryBeanList != null && categaryBeanList.size() > 0) {
                                    // guid is sized before initTab because initTab creates one tab
                                    // for each slot.
                                    guid = new String[categaryBeanList.size()];
                                    initTab();
                                    // Each label and id is written at the same index, so tab i
                                    // later loads guid[i].
                                    for (int i = 0; i < guid.length; i++) {
                                        textViews.get(i).setText(categaryBeanList.get(i).name);
                                        guid[i] = categaryBeanList.get(i).id;
                                    }
                                    // The first tab starts selected, which matches the darker
                                    // colour initTab gives index 0.
                                    title = textViews.get(0).getText().toString();
                                    // type is assigned just after this call. The check in the
                                    // callback still matches because the reply is delivered later,
                                    // not inside initData.
                                    initData(guid[0]);
                                    type = guid[0];
                                } else {
                                    ToastUtil.show(GGXXActivity.this, "未获取到信息类别，请联系管理员后台添加。");
                                }
                            }else{
                                ToastUtil.show(getActivity(),ggxxCategaryResult.msg);
                            }
                        }
                    }
                });

    }
    /**
     * Creates one tab per guid entry, each with layout weight 1 so the tabs share the row equally;
     * for example, four categories get a quarter each. Index 0 gets the selected colour gray3, and
     * the others get gray4.
     */
    private void initTab() {
        for (int i = 0; i < guid.length; i++) {
            TextView textView = new TextView(this);
            textView.setTextSize(13);
            textView.setBackground(getResources().getDrawable(R.drawable.btn_baoxiu));
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            textView.setLayoutParams(p);
            if (i == 0)
                textView.setTextColor(getResources().getColor(R.color.gray3));
            else
                textView.setTextColor(getResources().getColor(R.color.gray4));
            topTvLayout.addView(textView);
            textViews.add(textView);
        }
        for (int i = 0; i < textViews.size(); i++) {
            final int finalI = i;
            // Each listener captures its own index in finalI, so a click always selects the
            // matching guid entry.
            textViews.get(finalI).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All tabs are reset to the unselected colour first, and the clicked one is
                    // coloured last.
                    for (TextView textView : textViews) {
                        textView.setTextColor(getResources().getColor(R.color.gray4));
                    }
                    title = textViews.get(finalI).getText().toString();
                    page = 1;
                    // Items from the previous category are cleared and the adapter notified before
                    // the new reply arrives.
                    ggxxes.clear();
                    if (ggxxAdapter != null) {
                        ggxxAdapter.notifyDataSetChanged();
                    }
                    initData(guid[finalI]);
                    // Changing type makes initData's callback drop any reply still pending for the
                    // previously selected category.
                    type = guid[finalI];
                    ((TextView) v).setTextColor(getResources().getColor(R.color.gray3));
                }
            });

        }
    }

    /**
     * Requests one page of categoryId, filtered by the stored room's areaId. The callback checks,
     * in order, for a stale category, a transport error, a null body, non-JSON text, a failed
     * mapping and a non-zero server code. Only after passing all of these does it append the
     * items.
     */
    private void initData(String categoryId) {
        listView.removeFooterView(tvEmpty);
        // The loading bar is hidden only by a reply for the current category. A reply for an older
        // tab leaves it visible for the newer request.
        loading.setVisibility(View.VISIBLE);
        Ion.with(this)
                .load("https://portal.example/api/v1/culture/find")
                .setHeader("Authorization",Owner.getOwnerFromDb().token)
                .addQuery("conditions", "")
                .addQuery("page", "" + page)
                .addQuery("limit", "" + limit)
                .addQuery("areaId", Room.getRoomFromDb().areaId)
                .addQuery("categoryId", categoryId)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e("信息列表：===》", result);
                        }
                        // A reply for a category the user has since left is dropped.
                        if (!categoryId.equals(type)) {
                            return;
                        }
                        loading.setVisibility(View.GONE);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (e != null) {
                            e.printStackTrace();
                            // A transport failure steps the page back so the next load-more
                            // retries the same page.
                            page--;
                            ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                            return;
                        }
                        // A null body without an error shows the no-data message and leaves page
                        // unchanged.
                        if (result == null) {
                            ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                            return;
                        }
                        try {
                            // Parsed only to reject text that is not JSON before it reaches the
                            // Gson mapping.
                            JSONObject jsonObject = new JSONObject(result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                            return;
                        }
                        GGXXBean.GGXXBeanResult ggxxBeanResult=GsonUtils.fromJson(result,GGXXBean.GGXXBeanResult.class);
                        if(ggxxBeanResult == null){
                            ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                            return;
                        }
                        // A non-zero code steps the page back and shows the server's msg. Code 0
                        // falls through to append.
                        if(ggxxBeanResult.code != 0){
                            page--;
                            ToastUtil.show(getActivity(), ggxxBeanResult.msg);
                        }else {
                            ggxxes.addAll(ggxxBeanResult.list);
                            // The hint depends on everything collected for this category, so an
                            // empty later page keeps the existing rows.
                            if(ggxxes.size() == 0){
                                listView.addFooterView(tvEmpty);
                            }else {
                                listView.removeFooterView(tvEmpty);
                            }
                            if (ggxxAdapter == null) {
                                ggxxAdapter = new GGXXAdapter();
                                listView.setAdapter(ggxxAdapter);
                            } else {
                                ggxxAdapter.notifyDataSetChanged();
                            }
                            // Fewer than limit items after page 1 marks the end of the data. For
                            // example, page 2 returning 7 of 10 stops load-more. Page 1 always
                            // resets the flag.
                            if (ggxxBeanResult.list.size() < limit && page > 1) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                refreshLayout.resetNoMoreData();
                            }
                        }
                    }
                });
    }

    private void initView() {
        topTvLayout = (LinearLayout) findViewById(R.id.top_tv_layout);
        refreshLayout = ((SmartRefreshLayout) this.findViewById(R.id.refreshLayout));
        loading = (LinearLayout) findViewById(R.id.loading);
        listView = (ListView) findViewById(R.id.list_view);
    }

    /**
     * Both actions pass type, so they always act on the selected category.
     */
    private void addListener() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request; initData's callback steps it back on failure.
                page++;
                initData(type);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                // Clearing the list and notifying the adapter removes the old rows before page 1
                // reloads.
                ggxxes.clear();
                if (ggxxAdapter != null) {
                    ggxxAdapter.notifyDataSetChanged();
                }
                initData(type);
            }
        });
    }

    /**
     * Renders ggxxes. Clicking a row opens GGXXInfoActivity with the row's item.
     */
    class GGXXAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ggxxes.size();
        }

        @Override
        public Object getItem(int position) {
            return ggxxes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View-holder recycling: child views are looked up once per inflated row and reused
            // through the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_ggxx, null);
                viewHolder = new ViewHolder();
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.content = (TextView) convertView.findViewById(R.id.content);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final GGXXBean ggxx = ggxxes.get(position);
            // createTime must be in "yyyy-MM-dd HH:mm:ss" form; it is reformatted with Chinese
            // year, month and day markers. If parsing fails, the time view keeps whatever text the
            // recycled row last had.
            try {
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdf1.parse(ggxx.createTime);
                SimpleDateFormat sf= new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
                String timestr= sf.format(date);
                viewHolder.time.setText(timestr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            viewHolder.title.setText(ggxx.title);
            // content holds HTML, which is rendered as styled text.
            viewHolder.content.setText(Html.fromHtml(ggxx.content));
            // getView runs again for recycled rows, so the base address is only prepended once
            if(TextUtils.isEmpty(ggxx.indexPic)){
                // The normalised address is written back into the item in ggxxes, so later binds
                // and the detail screen see the full address.
                ggxx.indexPic = "http://portal.example/";
            }else if (!ggxx.indexPic.startsWith("http://portal.example/")) {
                ggxx.indexPic = "http://portal.example/" + ggxx.indexPic;
            }
            // The image is resized to fit within 200x200. The launcher icon is shown while it
            // loads and if the load fails.
            Picasso.with(mContext)
                    .load(ggxx.indexPic)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .resize(200, 200)
                    .centerInside()
                    .into(viewHolder.img);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The whole item travels as a Serializable under "ggxxinfo", the key that
                    // GGXXInfoActivity reads from its intent.
                    bundle.putSerializable("ggxxinfo", ggxx);
                    bundle.putString("title", ggxx.categoryName);
                    goToWithData(GGXXInfoActivity.class, bundle);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView time;
            ImageView img;
            TextView title;
            TextView content;
        }
    }

}
