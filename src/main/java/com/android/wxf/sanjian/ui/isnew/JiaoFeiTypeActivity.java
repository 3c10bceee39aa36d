/*
 * Lists four fee pages by name and opens the one tapped, passing its name as the title. NAMES and
 * TARGETS are parallel arrays indexed by list position, so an entry added to one must be added to
 * the other at the same index.
 */
package com.android.wxf.sanjian.ui.isnew;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.PayCoins;
import com.android.wxf.sanjian.ui.activity.PayHistoryActivity;
import com.android.wxf.sanjian.ui.activity.PayRecordActivity;
import com.android.wxf.sanjian.ui.activity.PaymentTwoActivity;
import com.android.wxf.sanjian.ui.activity.PrepayActivity;
import com.android.wxf.sanjian.ui.activity.ToolbarActivity;

import java.util.ArrayList;

/**
 * 费用缴纳：各缴费页面的入口
 */
public class JiaoFeiTypeActivity extends ToolbarActivity {
    private static final String[] NAMES = {"水电费预存", "物业缴费", "已缴账单", "缴费记录"};
    private static final Class<?>[] TARGETS = {PrepayActivity.class, PaymentTwoActivity.class,
            PayHistoryActivity.class, PayRecordActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaofei_type);
        ListView listView = (ListView) findViewById(R.id.jiaofei_list);
        // simple_list_item_1 shows each name as a single line of text.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, NAMES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("title", NAMES[position]);
                // Compared by class identity, so only this one target gets the extra.
                if (TARGETS[position] == PaymentTwoActivity.class) {
                    // PaymentTwoActivity reads the chosen fee items; none are chosen here.
                    bundle.putSerializable("jiaofei", new ArrayList<PayCoins>());
                }
                goToWithData(TARGETS[position], bundle);
            }
        });
    }
}
